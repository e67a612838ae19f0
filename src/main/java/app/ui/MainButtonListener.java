package app.ui;

import android.view.View;

import com.veldatra.autoviewer.view.MainActivity;

/**
 * {@link MainActivity}的按钮点击监听器。
 */
public class MainButtonListener implements View.OnClickListener {

    public final MainActivity activity;

    public MainButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Every view using this listener opens the settings dialog, whichever was clicked.
        MainActivity.showSettingDialog(activity);
    }

}
