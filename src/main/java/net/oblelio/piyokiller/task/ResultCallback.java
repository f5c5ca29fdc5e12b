/*
 * Receives, via ProcessListLoader's onPostExecute, the entries for processes MemoryUtils killed.
 */
package net.oblelio.piyokiller.task;

import java.util.List;

import net.oblelio.piyokiller.model.MemoryEntry;

public interface ResultCallback {
    public void onResult(List<MemoryEntry> memoryEntries);
}
