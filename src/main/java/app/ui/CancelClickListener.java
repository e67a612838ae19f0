/*
 * Dialog button listener that declines a pending permission request: any click calls cancel on the
 * stored PermissionRequest, whichever button or dialog raised it.
 */
package app.ui;

import android.content.DialogInterface;

import com.veldatra.autoviewer.view.EditActivity;

import permissions.dispatcher.PermissionRequest;

/**
 * 取消权限请求的对话框按钮监听器。
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    public final PermissionRequest callback;

    public CancelClickListener(EditActivity activity, PermissionRequest callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.cancel();
    }

}
