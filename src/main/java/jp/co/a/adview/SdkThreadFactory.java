/*
 * Creates threads named "Example SDK #" plus the next value of a shared counter, each with AdLog's
 * uncaught exception handler attached.
 */
package jp.co.a.adview;

import java.util.concurrent.ThreadFactory;

final class SdkThreadFactory
	implements ThreadFactory
{
	SdkThreadFactory()
	{
	}

	@Override
    public final Thread newThread(Runnable runnable)
	{
		Thread thread = new Thread(runnable, (new StringBuilder("Example SDK #"))
				.append(AdLog.threadCounter.incrementAndGet()).toString());
		thread.setUncaughtExceptionHandler(AdLog.uncaughtHandler);
		return thread;
	}
}
