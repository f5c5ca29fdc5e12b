/*
 * An ad icon view that runs its session through a delayed task on a Handler. The task is started
 * and stopped when the view is attached, detached, gains or loses window focus, or changes window
 * visibility, and also when the client calls start or stop. Lifecycle starts pass through
 * startDelayed, which asks the run state's mode for permission. postStart then clears the stopped
 * flag and reposts delayedTask. Stops pass through stopRunning. The screen and connectivity
 * receivers are registered on attach and unregistered on detach, so detach expects a preceding
 * attach.
 */
package jp.co.a.adview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AdIconView extends BaseAdView
{

    private static final boolean ENABLED = true;
    private Context context;
    private AdSession session;
    private RequestListener requestListener;
    /**
     * All scheduling of delayedTask goes through this handler. Removing the task before posting it
     * keeps at most one run pending.
     */
    private Handler handler;
    RunState runState;
    private int interval;
    private ViewStateListener viewStateListener;
    /**
     * Holds the response that loadAd shows. When it is empty, loadAd does nothing.
     */
    private AtomicReference responseRef;
    private AtomicBoolean stopped;
    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver connectivityReceiver;
    private Runnable delayedTask;

    protected AdIconView()
    {
    }

    /**
     * Returns false and schedules nothing when the mode's canStart refuses. The lifecycle
     * callbacks call it with a 750 ms delay.
     */
    private boolean startDelayed(long delayMillis)
    {
        if (!runState.getMode().canStart(this))
        {
            AdLogger.debug("cancel adview start for run state", this);
            return false;
        } else
        {
            postStart(delayMillis);
            return true;
        }
    }

    // Clears the stop flag and reschedules the ad task after the given delay
    private void postStart(long delayMillis)
    {
        stopped.set(false);
        // For modes that are not resumable, restartPending is raised. compareAndSet leaves it true
        // if it was already pending.
        if (!runState.getMode().isResumable())
        {
            session.restartPending.compareAndSet(false, true);
        }
        // A timed session receives the view's current interval before each start, so a changed
        // interval takes effect on the next start.
        if (session instanceof TimedAdSession)
        {
            ((TimedAdSession)session).interval = interval;
        }
        // Repeated starts, such as an attach followed by a focus gain, collapse into one run that
        // fires delayMillis after the last call.
        handler.removeCallbacks(delayedTask);
        handler.postDelayed(delayedTask, delayMillis);
    }

    /**
     * Despite its name, this stops the session immediately when canStop allows it, and returns
     * false without acting when it does not.
     */
    private boolean scheduleStop()
    {
        if (!runState.getMode().canStop())
        {
            AdLogger.debug("cancel adview stop for run state", this);
            return false;
        } else
        {
            stopRunning();
            return true;
        }
    }

    /**
     * The order is to set the flag, stop the session, drop any pending delayedTask so a queued
     * start cannot fire afterwards, and then cancel the session.
     */
    private void stopRunning()
    {
        stopped.set(true);
        session.stop();
        handler.removeCallbacks(delayedTask);
        session.cancel();
    }

    @Override
    public final boolean start()
    {
        AdLogger.info("start adview by client called", this);
        try
        {
            // A client start checks canStartByClient rather than canStart and posts with no delay.
            // Any exception is logged and reported as false.
            if (!runState.getMode().canStartByClient(this))
            {
                AdLogger.debug("cancel adview start for run state", this);
                return false;
            }
            postStart(0L);
        }
        catch (Exception exception)
        {
            AdLogger.error("(IM)AdIconView:", exception);
            return false;
        }
        return true;
    }

    @Override
    public final boolean stop()
    {
        AdLogger.info("stop adview by client called", this);
        try
        {
            runState.getMode();
            // Unlike scheduleStop, a client stop does not consult canStop, so it stops the session
            // whatever the mode.
            stopRunning();
        }
        catch (Exception exception)
        {
            AdLogger.error("(IM)AdIconView:", exception);
            return false;
        }
        return true;
    }

    @Override
    final void loadAd()
    {
        AdResponse response = (AdResponse)responseRef.get();
        if (response != null)
        {
            // The listener is registered again before the response is shown, so callbacks from
            // showResponse reach the current listener.
            registerListener();
            session.showResponse(response);
        }
    }

    @Override
    final void registerListener()
    {
        if (requestListener != null)
        {
            session.setRequestListener(requestListener);
        }
    }

    @Override
    public final String getLogContents()
    {
        return (new StringBuilder()).append(",partnerId:").append(session.getPartnerId()).append(",mediaId:").append(session.getMediaId()).append(",spotId:").append(session.getSpotId()).append(",run state:").append(runState.getMode().toString()).toString();
    }

    @Override
    public final RunState getRunState()
    {
        return runState;
    }

    @Override
    protected final void onAttachedToWindow()
    {
        try
        {
            super.onAttachedToWindow();
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction("android.intent.action.SCREEN_ON");
            screenFilter.addAction("android.intent.action.SCREEN_OFF");
            context.registerReceiver(screenReceiver, screenFilter);
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(connectivityReceiver, networkFilter);
            AdLogger.debug("prepare view by onAttachedToWindow", this);
            // The start is delayed by 750 ms. A focus or visibility start arriving within that
            // time replaces this pending run.
            startDelayed(750L);
        }
        catch (Exception exception)
        {
            AdLogger.error("(IM)AdIconView:", exception);
        }
    }

    @Override
    protected final void onDetachedFromWindow()
    {
        try
        {
            super.onDetachedFromWindow();
            context.unregisterReceiver(screenReceiver);
            context.unregisterReceiver(connectivityReceiver);
            // When canStop refuses, the session is still cancelled below. When canStop allows it,
            // cancel runs twice, once in stopRunning and once here.
            scheduleStop();
            AdLogger.debug("clearn up view by onDetachedFromWindow", this);
            session.cancel();
        }
        catch (Exception exception)
        {
            AdLogger.error("(IM)AdIconView:", exception);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus)
    {
        try
        {
            super.onWindowFocusChanged(hasWindowFocus);
            if (hasWindowFocus)
            {
                AdLogger.debug("adview start window focus true", this);
                // The view-state listener is notified only if the session already holds an ad, and
                // this happens before the restart is posted.
                if (viewStateListener != null && session.hasAd())
                {
                    viewStateListener.onViewStateChanged(this);
                }
                startDelayed(750L);
            } else
            {
                AdLogger.debug("adview stop window focus false", this);
                scheduleStop();
            }
        }
        catch (Exception exception)
        {
            AdLogger.error("(IM)AdIconView:", exception);
        }
    }

    @Override
    protected final void onWindowVisibilityChanged(int visibility)
    {
        try
        {
            // GONE and any other value fall through to the stop below.
            switch (visibility)
            {
            case View.VISIBLE:
                AdLogger.debug("adview start for visible", this);
                startDelayed(750L);
                return;

            case View.INVISIBLE:
                AdLogger.debug("adview stop for invisible", this);
                scheduleStop();
                return;

            case View.GONE:
                AdLogger.debug("adview stop for gone", this);
                break;
            }
            scheduleStop();
        }
        catch (Exception exception)
        {
            AdLogger.error("(IM)AdIconView:", exception);
        }
    }

    @Override
    public final void setOnRequestListener(OnRequestListener listener)
    {
        if (listener != null)
        {
            try
            {
                // The client listener is wrapped in an AdRequestCallback bound to this view and
                // kept in requestListener, so registerListener can apply it again in loadAd. A
                // null listener is ignored and the previous one stays.
                session.cancel();
                requestListener = new AdRequestCallback(this, listener);
                session.setRequestListener(requestListener);
            }
            catch (Exception exception)
            {
                AdLogger.error("(IM)AdIconView:", exception);
            }
        }
    }

    @Override
    public final void setOnViewStateListener(ViewStateListener listener)
    {
        // A null listener is ignored, so the previous listener stays in place.
        if (listener != null)
        {
            try
            {
                viewStateListener = listener;
            }
            catch (Exception exception)
            {
                AdLogger.error("(IM)AdIconView:", exception);
            }
        }
    }

    @Override
    public final void setRunState(RunState state)
    {
        try
        {
            // The new state only affects later start and stop checks. Setting it neither starts
            // nor stops the session.
            runState = state;
            AdLogger.info("set run mode", this);
        }
        catch (Exception exception)
        {
            AdLogger.error("(IM)AdIconView:", exception);
        }
    }

    @Override
    public final void setTest(boolean test)
    {
        try
        {
            session.setTest(test);
        }
        catch (Exception exception)
        {
            AdLogger.error("(IM)AdIconView:", exception);
        }
    }
}
