/*
 * Ties a dialog to the task's main-thread callbacks. onPreExecute creates and shows it, each
 * progress update reaches it through the two-argument onProgressUpdate, and both onPostExecute and
 * onCancelled dismiss it. Context and dialog are held only weakly, so the task never keeps a
 * closed screen alive, and every use checks whether they are still there.
 */
package tasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that shows a dialog while it runs: the dialog made by {@link #createDialog(Context)}
 * is shown before the work starts, gets the progress updates, and is dismissed when the task
 * finishes or is cancelled.
 */
public abstract class DialogAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<Context> contextReference;
    private WeakReference<Dialog> dialogReference;

    public DialogAsyncTask(Context context) {
        this.contextReference = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Context context = getContext();
        // A context already collected, or a null dialog from createDialog, leaves the task running
        // without a dialog.
        if (context != null) {
            Dialog dialog = createDialog(context);
            if (dialog != null) {
                dialogReference = new WeakReference<>(dialog);
                try {
                    dialog.show();
                } catch (Exception e) {
                    // The window of a finishing activity is gone; the task runs without a dialog.
                    dialogReference = null;
                }
            }
        }
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(Progress... values) {
        super.onProgressUpdate(values);
        Dialog dialog = getDialog();
        if (dialog != null) {
            onProgressUpdate(dialog, values);
        }
    }

    /**
     * Progress published by the task, handed over together with the shown dialog.
     */
    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Dialog dialog, Progress... values) {
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        dismissDialog();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismissDialog();
    }

    protected abstract Dialog createDialog(Context context);

    protected Context getContext() {
        return contextReference.get();
    }

    protected Dialog getDialog() {
        // Null both when no dialog was shown and when it has been collected.
        return dialogReference == null ? null : dialogReference.get();
    }

    private void dismissDialog() {
        Dialog dialog = getDialog();
        // A dialog that was never shown, was already dismissed or has been collected is left
        // alone.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                // The window may already be gone when the activity finished first.
            }
        }
    }
}
