/*
 * Receives per-file completions from the media scan started in collectNewSongs. It queues indexed
 * .ape paths for MediaScanTask and restarts its MediaStore scan on the UI thread when the last
 * requested path completes.
 */
package app.actions;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.utility.DebugLog;

class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    final MediaScanTask task;
    final String targetPath;

    ScanCompletedListener(MediaScanTask task, String targetPath) {
        this.task = task;
        this.targetPath = targetPath;
    }

    private void refreshAfterScan() {
        task.startScan(false);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        DebugLog.logd("onScanCompleted:\n" + path + " uri: " + uri);
        // Only .ape paths that got a MediaStore uri are queued.
        if (path.toLowerCase().endsWith(".ape") && uri != null) {
            task.pendingPaths.add(path);
        }

        if (path.equals(targetPath) && task.context instanceof Activity) {
            ((Activity) task.context).runOnUiThread(this::refreshAfterScan);
        }
    }
}
