/*
 * Dialog button listener that lets a pending permission request go ahead: any click calls proceed
 * on the stored PermissionRequest, whichever button or dialog raised it.
 */
package app.ui;

import android.content.DialogInterface;

import com.veldatra.autoviewer.view.EditActivity;

import permissions.dispatcher.PermissionRequest;

/**
 * 继续权限请求的对话框按钮监听器。
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final PermissionRequest callback;

    public ConfirmClickListener(EditActivity activity, PermissionRequest callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.proceed();
    }

}
