/*
 * A Callable that loads an ad with AdLoader.load. It reads the session's partner, media and spot
 * ids and the config's parameters when call runs, not when the task is constructed.
 */
package jp.co.a.adview;

import java.util.concurrent.Callable;

final class AdLoadTask
    implements Callable
{

    AdConfig config;
    AdSession session;

    AdLoadTask(AdSession session, AdConfig config)
    {
        this.session = session;
        this.config = config;
    }

    @Override
    public final Object call()
        throws AdException
    {
        return AdLoader.load(session.getPartnerId(), session.getMediaId(), session.getSpotId(), config.getParameters());
    }
}
