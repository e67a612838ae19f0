/*
 * Storage-permission handling for EditActivity. EditPermissionCallback is the PermissionRequest
 * type that the confirm and cancel dialog listeners call: it either asks the system for write
 * access under the import request code, or shows a denial toast.
 */
package app.ui;

import android.Manifest;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.veldatra.autoviewer.R;
import com.veldatra.autoviewer.view.EditActivity;

import permissions.dispatcher.PermissionRequest;

import java.lang.ref.WeakReference;

/**
 * {@link EditActivity}的存储权限请求处理。
 */
public final class EditPermissions {

    public static final class EditPermissionCallback implements PermissionRequest {

        /**
         * Held weakly so a pending dialog does not keep the activity alive; both methods do
         * nothing once it is collected.
         */
        public final WeakReference<EditActivity> activityRef;

        public EditPermissionCallback(EditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            EditActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storagePermissions, EditActivity.PERMISSION_REQ_CODE_IMPORT);
        }

        @Override
        public void cancel() {
            EditActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            Toast.makeText(activity, R.string.permission_sdcard_deny, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The single permission that proceed asks for.
     */
    public static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

}
