/*
 * Saves one prompt from the edit screen, either updating the item being edited or inserting a new
 * one, then posts a ListEvent so list screens learn of the change. The refresh and the success
 * toast go through runOnUiThread, so run can execute on a worker thread. The edit activity is
 * finished last.
 */
package app.ui;

import android.widget.Toast;

import app.model.ListEvent;
import app.model.db.PromptItem;
import app.model.db.PromptRepository;

import com.veldatra.autoviewer.R;
import com.veldatra.autoviewer.view.EditActivity;
import com.veldatra.autoviewer.view.MainActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 保存文档提词内容的Task。
 */
public class SaveTask implements Runnable {

    public final EditActivity activity;
    public final String title;
    public final String desc;

    public SaveTask(EditActivity activity, String title, String desc) {
        this.activity = activity;
        this.title = title;
        this.desc = desc;
    }

    @Override
    public void run() {
        PromptItem item = new PromptItem();
        item.title = title;
        item.desc = desc;
        ListEvent event;
        // Editing keeps the existing id and posts an update with the list position; a new item
        // gets the current time in ms as id and posts an add.
        if (activity.editing) {
            item.id = activity.prompt.id;
            PromptRepository.getInstance(activity).update(item);
            event = new ListEvent();
            event.type = MainActivity.LIST_EVENT_UPDATE;
            event.item = item;
            // Position is the list row the update event refers to; the add event leaves it unset.
            event.position = activity.promptPosition;
        } else {
            item.id = System.currentTimeMillis();
            PromptRepository.getInstance(activity).insert(item);
            event = new ListEvent();
            event.type = MainActivity.LIST_EVENT_ADD;
            event.item = item;
        }
        // The event carries the newly built item, not the activity's old prompt object, so
        // receivers see the saved title and description.
        EventBus.getDefault().post(event);
        activity.runOnUiThread(new RefreshTask(activity));
        // The toast is queued after the refresh task, so both run on the UI thread in that order.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.toast_save_success, Toast.LENGTH_SHORT).show();
            }
        });
        activity.finish();
    }

}
