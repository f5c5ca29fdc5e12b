/*
 * Logs any exception that escapes a thread at error level with the thread's name, without
 * rethrowing it.
 */
package jp.co.a.adview;

final class UncaughtHandler
	implements java.lang.Thread.UncaughtExceptionHandler
{

	UncaughtHandler()
	{
	}

	@Override
    public final void uncaughtException(Thread thread, Throwable throwable)
	{
		AdLog.getLogger().error("AdControllerBase Thread", (new StringBuilder())
				.append("thread uncaught exception[params]").append("thread name:").append(thread.getName())
				.toString(), throwable);
	}
}
