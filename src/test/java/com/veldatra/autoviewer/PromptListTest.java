/*
 * These Robolectric tests store prompts through PromptRepository, start the main screen, and lay
 * out its RecyclerView to read the rows as title: text. They cover list order, and adding, editing
 * and deleting prompts with the database kept in step. They also cover importing text files in
 * several encodings, the storage permission flow on three menus, and leaving the editor without
 * saving.
 */
package com.veldatra.autoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.model.db.PromptItem;
import app.model.db.PromptRepository;

import com.veldatra.autoviewer.view.EditActivity;
import com.veldatra.autoviewer.view.MainActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromptListTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static PromptItem prompt(long id, String title, String desc) {
        PromptItem item = new PromptItem();
        item.id = id;
        item.title = title;
        item.desc = desc;
        return item;
    }

    /**
     * Drains pending work after the start so the list load has finished before rows are read.
     */
    private MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.drain();
        return main;
    }

    /** The list's rows, laid out, as title: text. */
    static RecyclerView list(MainActivity main) {
        // Measuring and laying out at a fixed 480 by 800 makes the RecyclerView create view
        // holders; without them findViewHolderForAdapterPosition returns null.
        RecyclerView list = main.findViewById(R.id.act_main_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String row(MainActivity main, int position) {
        View row = list(main).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.holder_text_prompt_title)).getText() + ": "
                + ((TextView) row.findViewById(R.id.holder_text_prompt_desc)).getText();
    }

    /**
     * Checks that the last started intent targets the editor, then builds EditActivity from that
     * intent so its extras carry over.
     */
    private EditActivity startEdit(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /**
     * Opens a row's menu from its settings icon and clicks the given list entry; in these tests
     * entry 0 deletes and entry 1 edits.
     */
    private static void rowMenu(MainActivity main, int position, int entry) {
        list(main).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.holder_text_prompt_setting).performClick();
        AlertDialog menu = (AlertDialog) TestUtil.dialog();
        menu.getListView().performItemClick(null, entry, entry);
    }

    /**
     * The prompts are inserted as id 2 and then id 1, yet they show as first and then second,
     * because the list follows id order; the loading dialog must also be closed.
     */
    @Test
    public void storedPromptsShowInOrderAndTheLoadingDialogCloses() throws Exception {
        PromptRepository.getInstance(app).insert(prompt(2, "second", "two"));
        PromptRepository.getInstance(app).insert(prompt(1, "first", "one"));
        MainActivity main = startMain();
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals("first: one", row(main, 0));
        assertEquals("second: two", row(main, 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addAppendsASavedPromptThatOutlivesARestart() throws Exception {
        PromptRepository.getInstance(app).insert(prompt(1, "first", "one"));
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_add);
        EditActivity edit = startEdit(main);
        assertEquals("", edit.titleEdit.getText().toString());

        edit.titleEdit.setText("talk");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        TestUtil.drain();
        // With only a title, saving shows the empty-input toast, keeps the editor open, and writes
        // nothing.
        assertEquals(app.getString(R.string.toast_input_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals(1, PromptRepository.getInstance(app).queryAll().size());

        edit.descEdit.setText("hello all");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        TestUtil.drain();
        assertTrue(edit.isFinishing());
        assertEquals(app.getString(R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
        // The open list now shows the new prompt as row 1, after the existing one, and a restarted
        // screen reads it back from the database.
        assertEquals("talk: hello all", row(main, 1));

        MainActivity restarted = startMain();
        assertEquals("talk: hello all", row(restarted, 1));
    }

    @Test
    public void editSavesTheSameRowWithItsNewText() throws Exception {
        PromptRepository.getInstance(app).insert(prompt(1, "first", "one"));
        PromptRepository.getInstance(app).insert(prompt(2, "second", "two"));
        MainActivity main = startMain();
        // Entry 1 of row 1's menu opens the editor filled with that prompt.
        rowMenu(main, 1, 1);
        EditActivity edit = startEdit(main);
        assertEquals("second", edit.titleEdit.getText().toString());
        assertEquals("two", edit.descEdit.getText().toString());

        edit.descEdit.setText("zwei");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        TestUtil.drain();
        assertEquals("second: zwei", row(main, 1));
        // Saving updates the row with id 2 in place: there are still two rows, and the second
        // carries the new text.
        List<PromptItem> stored = PromptRepository.getInstance(app).queryAll();
        assertEquals(2, stored.size());
        assertEquals(2, stored.get(1).id);
        assertEquals("zwei", stored.get(1).desc);
    }

    @Test
    public void deleteTakesTheRowOutOfListAndDatabase() throws Exception {
        PromptRepository.getInstance(app).insert(prompt(1, "first", "one"));
        PromptRepository.getInstance(app).insert(prompt(2, "second", "two"));
        MainActivity main = startMain();
        // Entry 0 on row 0 removes the prompt with id 1 from both the list and the table.
        rowMenu(main, 0, 0);
        TestUtil.drain();
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals("second: two", row(main, 0));
        List<PromptItem> stored = PromptRepository.getInstance(app).queryAll();
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).id);
    }

    /**
     * A file picked through a text/plain content request fills the title with the file name and
     * the text with the decoded content.
     */
    @Test
    public void importFillsTitleAndTextInTheDetectedEncoding() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        String text = "提词 prompt\n\nline three";
        // The same text is encoded as plain UTF-8, UTF-8 with its byte order mark, UTF-16LE and
        // UTF-16BE each with its mark, and GBK with no mark; each must decode to the original,
        // non-ASCII characters included.
        byte[][] files = {
                text.getBytes("UTF-8"),
                concat(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, text.getBytes("UTF-8")),
                concat(new byte[]{(byte) 0xFF, (byte) 0xFE}, text.getBytes("UTF-16LE")),
                concat(new byte[]{(byte) 0xFE, (byte) 0xFF}, text.getBytes("UTF-16BE")),
                text.getBytes(Charset.forName("GBK")),
        };
        for (int i = 0; i < files.length; i++) {
            File file = new File(app.getCacheDir(), "notes" + i + ".txt");
            Files.write(file.toPath(), files[i]);
            shadowOf(edit).clickMenuItem(R.id.action_import);
            Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            assertEquals("text/plain", picker.getType());
            // Hands the picker a successful result carrying the file's URI, as the system does
            // after a choice.
            shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            assertEquals("notes" + i + ".txt", edit.titleEdit.getText().toString());
            assertEquals(text, edit.descEdit.getText().toString());
        }
    }

    /**
     * Joins two arrays with a first, used here to put a byte order mark before the encoded text.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * For both main-screen menus and the editor's import, checks both denial toasts, then that the
     * rationale dialog's positive button asks again with the same request code and its negative
     * button gives the deny toast.
     */
    @Test
    public void storagePermissionIsAskedForWithItsRationaleAndDenials() throws Exception {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        MainActivity main = startMain();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        Object[][] screens = {{main, R.id.action_pdf}, {main, R.id.action_photo}, {edit, R.id.action_import}};
        for (Object[] screen : screens) {
            Activity activity = (Activity) screen[0];
            int menu = (Integer) screen[1];
            // When no rationale is due, a denial yields the never-show toast.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
            shadowOf(activity).clickMenuItem(menu);
            int code = shadowOf(activity).getLastRequestedPermission().requestCode;
            assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(app.getString(R.string.permission_sdcard_never_show), ShadowToast.getTextOfLatestToast());

            // When a rationale is due, a denial yields the plain deny toast instead.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(app.getString(R.string.permission_sdcard_deny), ShadowToast.getTextOfLatestToast());

            Object asked = shadowOf(activity).getLastRequestedPermission();
            // With the rationale due, the menu shows a dialog rather than asking at once, so the
            // last request stays the same object.
            shadowOf(activity).clickMenuItem(menu);
            assertSame(asked, shadowOf(activity).getLastRequestedPermission());
            TestUtil.press(AlertDialog.BUTTON_POSITIVE);
            assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
            assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);

            // Clearing the toasts first proves that the deny toast comes from the negative button.
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(menu);
            TestUtil.press(AlertDialog.BUTTON_NEGATIVE);
            assertEquals(app.getString(R.string.permission_sdcard_deny), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void toolbarBackClosesTheEditorWithoutSaving() throws Exception {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        edit.titleEdit.setText("talk");
        edit.descEdit.setText("hello");
        Toolbar toolbar = edit.findViewById(R.id.act_edit_toolbar);
        // Clicks the toolbar's ImageButton; the editor must finish, and the table must stay empty.
        TestUtil.find(toolbar, ImageButton.class).performClick();
        TestUtil.drain();
        assertTrue(edit.isFinishing());
        assertTrue(PromptRepository.getInstance(app).queryAll().isEmpty());
    }
}
