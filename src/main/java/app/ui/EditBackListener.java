package app.ui;

import android.view.View;

import com.veldatra.autoviewer.view.EditActivity;

/**
 * {@link EditActivity}的Back事件监听器。
 */
public class EditBackListener implements View.OnClickListener {

    public final EditActivity activity;

    public EditBackListener(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Delegates Back to the edit screen's own back.
        activity.onBackPressed();
    }

}
