package jp.co.belvevo.android.zucksmeasure.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import jp.co.belvevo.android.zucksmeasure.b.b;
import jp.co.belvevo.android.zucksmeasure.task.MeasureThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    @Test
    public void startingItRecordsTheEndAndFinishes() throws Exception {
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        // The activity is already finishing as soon as setup returns.
        assertTrue(empty.isFinishing());
        StandInServer server = StandInServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            b.a().a(activity, "APP1");
            // Same join as the measure tests: this waits up to 20 s for each live measure thread
            // before counting requests.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof MeasureThread) {
                    t.join(20000);
                }
            }
            // Zero requests: the end stored by EmptyActivity stops the measure before any request
            // goes out.
            assertEquals(0, server.requests().size());
        } finally {
            server.stop();
        }
    }
}
