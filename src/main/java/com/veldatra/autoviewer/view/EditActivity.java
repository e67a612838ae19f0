/*
 * Lets the user write or change a prompt made of a title and a body, and can fill both fields from
 * a picked plain-text file. onCreate enters editing mode only when the starting intent carries
 * both a PromptItem and a position, and then prefills the two fields. Saving checks that neither
 * field is empty, shows a progress dialog and hands the text to SaveTask on the shared
 * BackgroundExecutor. Importing needs the storage permissions first; onRequestPermissionsResult
 * opens the picker after a grant. The file's name becomes the title and its decoded text the body.
 */
package com.veldatra.autoviewer.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.Toolbar;

import app.ui.ProgressRunnable;
import app.ui.BaseActivity;
import app.ui.EditBackListener;
import app.ui.SaveTask;
import app.ui.CancelClickListener;
import app.ui.ConfirmClickListener;
import app.ui.EditPermissions;

import app.model.db.PromptItem;
import app.viewer.core.task.BackgroundExecutor;

import com.veldatra.autoviewer.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

import permissions.dispatcher.PermissionUtils;

public class EditActivity extends BaseActivity {
    private static final String INTENT_KEY_TEXT_PROMPT = "INTENT_KEY_TEXT_PROMPT";
    private static final String INTENT_KEY_TEXT_PROMPT_POSITION = "INTENT_KEY_TEXT_PROMPT_POSITION";
    /**
     * Request code that onActivityResult matches to tell that a result came from openFilePicker.
     */
    private static final int INTENT_CODE_TXT = 1001;
    /**
     * Permission request code for the import action; onRequestPermissionsResult acts only on
     * results that carry it.
     */
    public static final int PERMISSION_REQ_CODE_IMPORT = 0;

    /**
     * Set once in onCreate, and true only when both a prompt and a position other than -1 arrived
     * in the intent.
     */
    public boolean editing = false;
    public EditText titleEdit;
    public EditText descEdit;
    public PromptItem prompt;
    /**
     * Position taken from the intent, or -1 when the extra is absent.
     */
    public int promptPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit);

        prompt = (PromptItem) getIntent().getSerializableExtra(INTENT_KEY_TEXT_PROMPT);
        // -1 marks a missing position, so a prompt that arrives without a position is not treated
        // as an edit.
        promptPosition = getIntent().getIntExtra(INTENT_KEY_TEXT_PROMPT_POSITION, -1);
        editing = prompt != null && promptPosition != -1;

        Toolbar toolbar = findViewById(R.id.act_edit_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new EditBackListener(this));

        titleEdit = findViewById(R.id.act_edit_title);
        descEdit = findViewById(R.id.act_edit_desc);

        if (editing) {
            titleEdit.setText(prompt.title);
            descEdit.setText(prompt.desc);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            String title = titleEdit.getText().toString();
            String desc = descEdit.getText().toString();
            // Both fields must hold at least one character; whitespace alone still passes, since
            // TextUtils.isEmpty only tests for null or zero length.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)) {
                // The progress dialog is posted before the save is queued, so it is already
                // showing while SaveTask runs off the main thread.
                runOnUiThread(new ProgressRunnable(this, getString(R.string.dialog_saving)));
                BackgroundExecutor.getInstance().execute(new SaveTask(this, title, desc));
            } else {
                Toast.makeText(this, R.string.toast_input_empty, Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.action_import) {
            // There are three paths. Permissions already held open the picker at once. If the
            // system says a rationale should be shown, a dialog explains the need, and its buttons
            // get a callback built for this activity. Otherwise the system request is made, and
            // the answer arrives in onRequestPermissionsResult.
            if (PermissionUtils.hasSelfPermissions(this, EditPermissions.storagePermissions)) {
                openFilePicker();
            } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, EditPermissions.storagePermissions)) {
                EditPermissions.EditPermissionCallback permissionCallback = new EditPermissions.EditPermissionCallback(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.permission_sdcard_desc);
                builder.setPositiveButton(R.string.confirm, new ConfirmClickListener(this, permissionCallback));
                builder.setNegativeButton(R.string.cancel, new CancelClickListener(this, permissionCallback));
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, EditPermissions.storagePermissions, PERMISSION_REQ_CODE_IMPORT);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQ_CODE_IMPORT) {
            // The picker opens only if every requested permission was granted.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                openFilePicker();
            } else {
                // After a denial, a rationale that is no longer offered means the user chose not
                // to be asked again, so a different message is shown; otherwise the plain denial
                // message appears.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, EditPermissions.storagePermissions)) {
                    Toast.makeText(this, R.string.permission_sdcard_never_show, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.permission_sdcard_deny, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void openFilePicker() {
        // ACTION_GET_CONTENT with a text/plain type asks an installed picker for one plain-text
        // document; the chosen URI comes back to onActivityResult under INTENT_CODE_TXT.
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        picker.setType("text/plain");
        try {
            // If no installed app can handle the intent, startActivityForResult throws
            // ActivityNotFoundException, and a toast is shown instead of the picker.
            startActivityForResult(picker, INTENT_CODE_TXT);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.toast_pick_file_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, empty results and results for other request codes are ignored.
        if (requestCode == INTENT_CODE_TXT && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String title = null;
                // For content URIs the provider's display name is used as the title; the cursor is
                // closed in finally even if reading it throws.
                if (uri.getScheme() != null && uri.getScheme().equals("content")) {
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    try {
                        // Only the first row is read; a null or empty cursor leaves title null, so
                        // the path fallback below runs.
                        if (cursor != null && cursor.moveToFirst()) {
                            title = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                // This fallback serves file URIs and providers that gave no name: it keeps the
                // last path segment, so /docs/notes/a.txt gives a.txt, and a path with no slash is
                // kept whole.
                if (title == null) {
                    title = uri.getPath();
                    if (title != null) {
                        int cut = title.lastIndexOf('/');
                        if (cut != -1) {
                            title = title.substring(cut + 1);
                        }
                    }
                }

                // Guess the charset from a byte order mark, then by scanning for a UTF-8 sequence; GBK otherwise
                String encoding = "GBK";
                // Three bytes are enough to recognise the two-byte UTF-16 marks and the three-byte
                // UTF-8 mark.
                byte[] first3Bytes = new byte[3];
                // A null stream from the resolver throws here and is caught below, so the encoding
                // stays GBK; the stream is closed however detection ends.
                try (BufferedInputStream bis = new BufferedInputStream(Objects.requireNonNull(getContentResolver().openInputStream(uri)))) {
                    boolean checked = false;
                    bis.mark(0);
                    // An empty file reads -1, skips all detection and keeps GBK.
                    int read = bis.read(first3Bytes, 0, 3);
                    if (read != -1) {
                        // The UTF-16 marks are two bytes long, so the third byte is not checked
                        // for them.
                        if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                            encoding = "UTF-16LE";
                            checked = true;
                        } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                            encoding = "UTF-16BE";
                            checked = true;
                        } else {
                            if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB && first3Bytes[2] == (byte) 0xBF) {
                                encoding = "UTF-8";
                                checked = true;
                            }
                        }
                        // Rewinds to the mark, so the scan below starts again at the first byte.
                        bis.reset();
                        if (!checked) {
                            // Without a byte order mark, bytes are scanned in order. Bytes below
                            // 0x80 are skipped, and a two-byte lead (0xC0 to 0xDF) followed by a
                            // continuation byte is skipped. The first three-byte lead (0xE0 to
                            // 0xEF) followed by two continuation bytes settles on UTF-8. A stray
                            // continuation byte, a lead of 0xF0 or above, or a broken sequence
                            // ends the scan and keeps GBK. So ASCII followed by E4 B8 AD gives
                            // UTF-8, while text holding only two-byte pairs stays GBK.
                            while ((read = bis.read()) != -1) {
                                if (read < 0xF0) {
                                    if (0x80 <= read && read <= 0xBF) {
                                        break;
                                    } else if (0xC0 <= read && read <= 0xDF) {
                                        // At end of stream read returns -1, which fails the range
                                        // test and stops the scan.
                                        read = bis.read();
                                        if (0x80 <= read && read <= 0xBF) {
                                            continue;
                                        } else {
                                            break;
                                        }
                                    } else if (0xE0 <= read && read <= 0xEF) {
                                        read = bis.read();
                                        if (0x80 <= read && read <= 0xBF) {
                                            read = bis.read();
                                            if (0x80 <= read && read <= 0xBF) {
                                                encoding = "UTF-8";
                                                break;
                                            } else {
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure during detection is only logged; the encoding found so far, GBK by
                    // default, is still used for reading.
                    e.printStackTrace();
                }

                // Collects the decoded text; whatever was read before an IOException is kept.
                StringBuilder stringBuilder = new StringBuilder();

                // The file is opened a second time so decoding starts from its first byte,
                // whatever the detection stream consumed; a byte order mark decodes to U+FEFF and
                // is skipped.
                try (InputStream inputStream = getContentResolver().openInputStream(uri);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(Objects.requireNonNull(inputStream), encoding))) {
                    // Marking one character lets reset put back a first character that is not
                    // U+FEFF.
                    reader.mark(1);
                    if (reader.read() != '\uFEFF') {
                        reader.reset();
                    }
                    String line;
                    String separator = "";
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line terminators, so each line after the first is put
                        // back on a line of its own.
                        stringBuilder.append(separator).append(line);
                        separator = "\n";
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // An empty file or a failed read gives an empty string, which leaves the body
                // field as it was.
                String content = stringBuilder.toString();
                // Fields are only overwritten with non-empty values, so a file without a name
                // keeps any title already typed.
                if (!TextUtils.isEmpty(title)) {
                    titleEdit.setText(title);
                }

                if (!TextUtils.isEmpty(content)) {
                    descEdit.setText(content);
                }
            }
        }
    }
}
