/*
 * Wraps the showing of the progress dialog in a Runnable. The dialog it creates is stored on the
 * activity, and RefreshTask later dismisses it from there.
 */
package app.ui;

import android.app.ProgressDialog;

/**
 * Shows the activity's progress dialog with a message.
 */
public class ProgressRunnable implements Runnable {

    public final BaseActivity activity;
    public final String message;

    public ProgressRunnable(BaseActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.progressDialog = ProgressDialog.show(activity, null, message);
    }
}
