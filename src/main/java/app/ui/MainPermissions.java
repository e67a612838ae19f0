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
     * Storage request for the PDF picker; declining shows the denied state. Nothing happens if the
     * activity is gone.
     */
    public static final class PdfPermissionCallback implements PermissionRequest {

        public final WeakReference<MainActivity> activityRef;

        public PdfPermissionCallback(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, pdfPermissions, MainActivity.PERMISSION_REQ_CODE_PDF);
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
     * Storage request for the image picker, with its own code so the result can be told apart
     * from the PDF request.
     */
    public static final class ImagePermissionCallback implements PermissionRequest {

        public final WeakReference<MainActivity> activityRef;

        public ImagePermissionCallback(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, imagePermissions, MainActivity.PERMISSION_REQ_CODE_IMG);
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

    public static final String[] pdfPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Same contents as pdfPermissions; kept separate for the image request.
     */
    public static final String[] imagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

}
