/*
 * Runs the conversion measure end to end through b.a().a(activity, code) against a StandInServer
 * that records request paths. After each call it waits for the MeasureThread workers, so every
 * request and started activity is in place before the checks. An OK answer opens the notice page
 * with ACTION_VIEW and keeps measuring, and once the measure ends the stored status stops all
 * later requests. A missing network, a refused connection and an NG answer all open nothing.
 */
package jp.co.belvevo.android.zucksmeasure.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import java.util.Arrays;

import jp.co.belvevo.android.zucksmeasure.b.b;
import jp.co.belvevo.android.zucksmeasure.db.MeasureDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The conversion measure as MainActivity.onResume runs it: b.a().a(activity, code). */
@RunWith(RobolectricTestRunner.class)
public class MeasureThreadTest {
    /**
     * Each test starts a fresh server in setUp and stops it in tearDown.
     */
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void okResumeSendsCodeAndOpensNoticeUrlUntilTheMeasureEnds() throws Exception {
        // resume returns only after the measure threads are joined, so the request list is
        // complete.
        resume("APP1");
        assertEquals(Arrays.asList("/measure/index.php?programCode=APP1"), server.requests());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The notice URL sits on the same server as the measure request and carries the same
        // programCode.
        assertEquals(server.baseUrl() + "/measure/notice.php?programCode=APP1",
                view.getDataString());
        // OK does not end the measure: the next resume asks again
        resume("APP1");
        // A second request went out, because OK leaves the measure running.
        assertEquals(2, server.requests().size());
    }

    @Test
    public void endIsRecordedAndLaterResumesSendNothing() throws Exception {
        resume("APP1_END");
        assertEquals(1, server.requests().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The end is stored as status 1 in measure_status; storedStatus would read 0 if no row
        // existed.
        assertEquals(1, storedStatus());
        resume("APP1_END");
        resume("APP2");
        // Still one request in total: once the end is stored, both later resumes send nothing,
        // even for the different code APP2.
        assertEquals(1, server.requests().size());
    }

    @Test
    public void networkOffSendsAndOpensNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        resume("APP1");
        assertEquals(0, server.requests().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedOrNgAnswerOpensNothingAndKeepsMeasuring() throws Exception {
        // Starting and stopping a second server makes the next resume fail to connect;
        // pointAppHere then sends requests back to server. That is why the failed attempt is
        // absent from the list checked below.
        StandInServer down = StandInServer.start();
        down.stop();
        resume("APP1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        server.pointAppHere();
        // An empty code is still sent, as an empty programCode, but its answer opens nothing.
        resume("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        resume("APP1");
        assertEquals(Arrays.asList("/measure/index.php?programCode=",
                "/measure/index.php?programCode=APP1"), server.requests());
        // After both failures the measure is still live, so APP1 gets the OK answer and opens the
        // view.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Joins every live MeasureThread for up to 20 s each. Threads that already ended no longer
     * appear in getAllStackTraces and are skipped.
     */
    private void resume(String code) throws InterruptedException {
        b.a().a(activity, code);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof MeasureThread) {
                t.join(20000);
            }
        }
    }

    /**
     * Reads the status column of the first measure_status row, giving 0 when the table is empty.
     * The database is closed in finally even if the query throws.
     */
    private int storedStatus() {
        MeasureDatabase db = new MeasureDatabase(activity);
        try {
            db.openDatabase();
            Cursor c = db.getDatabase().query("measure_status", new String[] { "status" },
                    null, null, null, null, null);
            int status = c.moveToFirst() ? c.getInt(0) : 0;
            c.close();
            return status;
        } finally {
            db.closeDatabase();
        }
    }
}
