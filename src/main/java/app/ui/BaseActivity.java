package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: holds the progress dialog and keeps the open activities so that
 * {@link #exit()} can finish them all.
 */
public class BaseActivity extends AppCompatActivity {
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * Set by ProgressRunnable and dismissed by RefreshTask; it is null until a dialog is first
     * shown.
     */
    public ProgressDialog progressDialog;

    public static void exit() {
        // Walks a copy, so removals made in onDestroy cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
    }

    @Override
    public void onDestroy() {
        activities.remove(this);
        super.onDestroy();
    }
}
