package app.ui;

/**
 * Dismisses the activity's progress dialog once its work has ended.
 */
public class RefreshTask implements Runnable {

    public final BaseActivity activity;

    public RefreshTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Null when no dialog was ever shown, and then nothing is dismissed.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
    }
}
