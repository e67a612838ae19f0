/*
 * Shows the saved prompts in a vertical list and is the starting point for adding a prompt or
 * opening a PDF or an image. onCreate shows a loading dialog, registers with the default EventBus
 * and runs MainLoadTask on the shared BackgroundExecutor. ListEvents then arrive on the main
 * thread, and onListEvent applies each load, delete, add or update to the adapter's list. A
 * protocol dialog appears on each launch until the user agrees. The PDF and image actions share
 * one permission flow and pass the picked URI to DisplayPdfActivity or DisplayPicActivity.
 */
package com.veldatra.autoviewer.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ListEvent;
import app.model.db.PromptItem;
import app.viewer.core.task.BackgroundExecutor;
import app.ui.ProgressRunnable;
import app.ui.BaseActivity;
import app.ui.MainButtonListener;
import app.ui.MainLoadTask;
import app.ui.MainPermissions;
import app.prompt.PromptAdapter;
import app.settings.SettingView;

import com.veldatra.autoviewer.R;
import com.veldatra.autoviewer.widget.ProtocolView;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * Request codes for the two pickers; onActivityResult uses them to choose the display
     * activity.
     */
    private static final int INTENT_CODE_IMG = 1001;
    private static final int INTENT_CODE_PDF = 1002;
    /**
     * Permission request codes that onRequestPermissionsResult matches, so each grant reopens the
     * right picker.
     */
    public static final int PERMISSION_REQ_CODE_PDF = 1;
    public static final int PERMISSION_REQ_CODE_IMG = 2;
    /**
     * These codes must match the type values carried by ListEvent; any other value is ignored by
     * onListEvent.
     */
    public static final int LIST_EVENT_LOAD = 0;
    public static final int LIST_EVENT_DELETE = 1;
    public static final int LIST_EVENT_ADD = 2;
    public static final int LIST_EVENT_UPDATE = 3;
    /**
     * Private preferences file holding KEY_AGREE_PROTO, which records whether the protocol was
     * accepted.
     */
    private static final String SP_NAME = "auto_viewer_setting";
    private static final String KEY_AGREE_PROTO = "KEY_AGREE_PROTO";
    /**
     * Extra key under which the picked file URI is passed to the display activities.
     */
    private static final String INTENT_KEY_FILE_URI = "INTENT_KEY_FILE_URI";

    /**
     * Created in onCreate before the EventBus registration; onListEvent drops events while it is
     * still null.
     */
    public PromptAdapter adapter;

    /**
     * Source list for LIST_EVENT_LOAD: on that event its current contents are copied into the
     * adapter.
     */
    public List<PromptItem> items = new ArrayList<>();

    // Shows the settings view in a cancelable dialog
    public static void showSettingDialog(MainActivity activity) {
        SettingView settingView = new SettingView(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(settingView);
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.act_main_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new MainButtonListener(this));

        RecyclerView recyclerView = findViewById(R.id.act_main_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(this.adapter = new PromptAdapter(this));

        // Registration happens before the load task starts because EventBus delivers only to
        // registered subscribers, so an event posted when the task finishes would otherwise be
        // lost.
        runOnUiThread(new ProgressRunnable(this, getString(R.string.dialog_loading)));
        EventBus.getDefault().register(this);
        BackgroundExecutor.getInstance().execute(new MainLoadTask(this));

        SharedPreferences sp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (!sp.getBoolean(KEY_AGREE_PROTO, false)) {
            // Until the protocol is agreed to, show it in a non-cancelable dialog; declining closes the activity
            Handler handler = new Handler();
            // The no-argument Handler binds to the main looper, since onCreate runs on the main
            // thread; the dialog appears 600 ms after onCreate.
            handler.postDelayed(() -> {
                // A screen closed within the delay shows no dialog.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ProtocolView protocolView = new ProtocolView(this);
                AlertDialog.Builder protoBuilder = new AlertDialog.Builder(this);
                protoBuilder.setView(protocolView);
                // Being non-cancelable, the dialog cannot be dismissed by a back press or an
                // outside touch; only its two buttons close it.
                protoBuilder.setCancelable(false);
                protoBuilder.setNegativeButton(R.string.disagree, (dialog, which) -> finish());
                protoBuilder.setPositiveButton(R.string.agree, (dialog, which) -> {
                    // apply writes the flag asynchronously, and once it is stored, later launches
                    // skip the dialog; disagreeing stores nothing, so the dialog returns next
                    // time.
                    sp.edit().putBoolean(KEY_AGREE_PROTO, true).apply();
                    dialog.dismiss();
                });
                Dialog protoDialog = protoBuilder.show();
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = protoDialog.getWindow().getAttributes();
                // The dialog is sized to 70 percent of the display height, for example 1400 px on
                // a display 2000 px tall; the attributes are set after show, once the window
                // exists.
                lp.height = (int) (display.getHeight() * 0.7);
                protoDialog.getWindow().setAttributes(lp);

            }, 600);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before the superclass teardown means the default EventBus no longer holds
        // this activity or delivers events to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // Starts EditActivity with no extras, so it opens to write a new prompt rather than
            // edit one.
            Intent editIntent = new Intent(this, EditActivity.class);
            startActivity(editIntent);
        } else if (item.getItemId() == R.id.action_pdf) {
            // The PDF and image actions follow the same three steps: open the picker if permitted,
            // otherwise show a rationale dialog whose buttons drive the callback, or else make the
            // system request.
            if (PermissionUtils.hasSelfPermissions(this, MainPermissions.pdfPermissions)) {
                openPdfPicker();
            } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, MainPermissions.pdfPermissions)) {
                showPermissionRationale(new MainPermissions.PdfPermissionCallback(this));
            } else {
                ActivityCompat.requestPermissions(this, MainPermissions.pdfPermissions, PERMISSION_REQ_CODE_PDF);
            }
        } else if (item.getItemId() == R.id.action_photo) {
            if (PermissionUtils.hasSelfPermissions(this, MainPermissions.imagePermissions)) {
                openImagePicker();
            } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, MainPermissions.imagePermissions)) {
                showPermissionRationale(new MainPermissions.ImagePermissionCallback(this));
            } else {
                ActivityCompat.requestPermissions(this, MainPermissions.imagePermissions, PERMISSION_REQ_CODE_IMG);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On denial, a rationale that is still offered gets the plain denial message; if none is
        // offered, the user chose not to be asked again.
        if (requestCode == PERMISSION_REQ_CODE_PDF) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                openPdfPicker();
            } else {
                if (PermissionUtils.shouldShowRequestPermissionRationale(this, MainPermissions.pdfPermissions)) {
                    showPermissionDenied();
                } else {
                    Toast.makeText(this, R.string.permission_sdcard_never_show, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PERMISSION_REQ_CODE_IMG) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                openImagePicker();
            } else {
                if (PermissionUtils.shouldShowRequestPermissionRationale(this, MainPermissions.imagePermissions)) {
                    showPermissionDenied();
                } else {
                    Toast.makeText(this, R.string.permission_sdcard_never_show, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Confirm resumes the pending request through proceed, and cancel abandons it through cancel.
     */
    public void showPermissionRationale(final PermissionRequest request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.permission_sdcard_desc);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                request.proceed();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                request.cancel();
            }
        });
        builder.show();
    }

    public void showPermissionDenied() {
        Toast.makeText(this, R.string.permission_sdcard_deny, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both pickers use ACTION_GET_CONTENT with their own MIME type and request code; if no app can
     * handle the intent, a toast is shown instead.
     */
    public void openPdfPicker() {
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        picker.setType("application/pdf");
        try {
            startActivityForResult(picker, INTENT_CODE_PDF);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.toast_pick_file_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void openImagePicker() {
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        picker.setType("image/*");
        try {
            startActivityForResult(picker, INTENT_CODE_IMG);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.toast_pick_file_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread even when the event is posted from
     * a background task, as adapter changes require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListEvent(ListEvent event) {
        if (this.adapter == null) {
            return;
        }
        switch (event.type) {
            case LIST_EVENT_LOAD: {
                // A load replaces the whole list and redraws every row.
                adapter.prompts.clear();
                adapter.prompts.addAll(items);
                adapter.notifyDataSetChanged();
                break;
            }
            case LIST_EVENT_DELETE: {
                // The position must be a valid index; remove(int) removes by index, not by item.
                int position = event.position;
                adapter.prompts.remove(position);
                adapter.notifyItemRangeRemoved(position, 1);
                break;
            }
            case LIST_EVENT_ADD: {
                adapter.prompts.add(event.item);
                // The new item is appended, so its position equals the old size, for example 3
                // after a list of three.
                int position = adapter.prompts.size() - 1;
                adapter.notifyItemRangeInserted(position, 1);
                break;
            }
            case LIST_EVENT_UPDATE: {
                int position = event.position;
                // Replaces the item in place and redraws only that row.
                adapter.prompts.set(position, event.item);
                adapter.notifyItemRangeChanged(position, 1);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers share this check; any other request code leaves intent null, and nothing
        // starts.
        if (resultCode == RESULT_OK && data != null) {
            Uri fileUri = data.getData();
            if (fileUri != null) {
                Intent intent = null;
                if (requestCode == INTENT_CODE_IMG) {
                    intent = new Intent(this, DisplayPicActivity.class);
                } else if (requestCode == INTENT_CODE_PDF) {
                    intent = new Intent(this, DisplayPdfActivity.class);
                }
                if (intent != null) {
                    intent.putExtra(INTENT_KEY_FILE_URI, fileUri);
                    startActivity(intent);
                }
            }
        }
    }
}
