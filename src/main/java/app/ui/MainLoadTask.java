package app.ui;

import app.model.ListEvent;
import app.model.db.PromptRepository;

import com.veldatra.autoviewer.view.MainActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 从数据库加载数据的Task。
 */
public class MainLoadTask implements Runnable {

    public final MainActivity activity;

    public MainLoadTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads all prompts into the activity, posts a load event, then refreshes on the UI thread.
     */
    @Override
    public void run() {
        activity.items = PromptRepository.getInstance(activity).queryAll();
        ListEvent event = new ListEvent();
        event.type = MainActivity.LIST_EVENT_LOAD;
        EventBus.getDefault().post(event);
        activity.runOnUiThread(new RefreshTask(activity));
    }
}
