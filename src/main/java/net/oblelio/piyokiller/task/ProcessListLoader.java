/*
 * Runs MemoryUtils.findKillableProcesses in the background with the level passed as the first
 * execute argument, which kills matching processes as it goes. It then hands the list of killed
 * entries to the ResultCallback on the UI thread.
 */
package net.oblelio.piyokiller.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import net.oblelio.piyokiller.model.MemoryEntry;
import net.oblelio.piyokiller.util.MemoryUtils;

/**
 * レベルに応じたプロセスの終了処理
 */
public class ProcessListLoader extends AsyncTask<Integer, Void, Object> {

    private Context context;
    private ResultCallback callback;

    @Override
    protected Object doInBackground(Integer... integers) {
        return loadProcesses(integers);
    }

    @Override
    protected void onPostExecute(Object res) {
        deliverResult((List<MemoryEntry>) res);
    }

    public ProcessListLoader(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    protected List<MemoryEntry> loadProcesses(Integer... params) {
        // Only the first argument is read, so execute must be given at least one.
        int level = params[0];
        return MemoryUtils.findKillableProcesses(context, level);
    }

    protected void deliverResult(List<MemoryEntry> result) {
        callback.onResult(result);
    }

}
