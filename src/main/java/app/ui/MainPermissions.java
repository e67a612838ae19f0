package app.ui;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import com.veldatra.autoviewer.view.MainActivity;

import permissions.dispatcher.PermissionRequest;

import java.lang.ref.WeakReference;

/**
 * {@link MainActivity}的存储权限请求处理。
 */
public final class MainPermissions {

    /**
     * First storage request, code 1; declining shows the denied state. Nothing happens if the
     * activity is gone.
     */
    public static final class MainPermissionCallback implements PermissionRequest {

        public final WeakReference<MainActivity> activityRef;

        public MainPermissionCallback(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }

        @Override
        public void cancel() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showPermissionDenied();
        }
    }

    /**
     * Retry of the same permission, using code 2 so the result can be told apart from the first
     * attempt.
     */
    public static final class MainPermissionRetryCallback implements PermissionRequest {

        public final WeakReference<MainActivity> activityRef;

        public MainPermissionRetryCallback(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, storagePermissionsRetry, 2);
        }

        @Override
        public void cancel() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showPermissionDenied();
        }
    }

    public static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Same contents as storagePermissions; kept separate for the retry request.
     */
    public static final String[] storagePermissionsRetry = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

}
