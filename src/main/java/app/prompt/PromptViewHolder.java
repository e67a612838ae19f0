/*
 * Holds one prompt row's views and handles its two kinds of click. Tapping the row opens
 * DisplayTextActivity with the bound PromptItem. Tapping the setting icon shows a two-entry
 * dialog. One entry deletes the prompt through PromptRepository and posts a ListEvent carrying the
 * row's adapter position. The other opens EditActivity with the item and that position. Both paths
 * take the item from itemView's tag, which PromptAdapter sets on each bind.
 */
package app.prompt;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import app.model.ListEvent;
import app.model.db.PromptItem;
import app.model.db.PromptRepository;

import com.veldatra.autoviewer.R;
import com.veldatra.autoviewer.view.DisplayTextActivity;
import com.veldatra.autoviewer.view.EditActivity;
import com.veldatra.autoviewer.view.MainActivity;

import org.greenrobot.eventbus.EventBus;

public class PromptViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView settingButton;

    public TextView titleText, descText;

    public PromptViewHolder(View itemView) {
        super(itemView);
        settingButton = itemView.findViewById(R.id.holder_text_prompt_setting);
        titleText = itemView.findViewById(R.id.holder_text_prompt_title);
        descText = itemView.findViewById(R.id.holder_text_prompt_desc);

        // The icon's click goes to this class's onClick, which opens the dialog. The row's own
        // click is the anonymous listener below.
        settingButton.setOnClickListener(this);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                PromptItem item = (PromptItem) itemView.getTag();
                Intent intent = new Intent(view.getContext(), DisplayTextActivity.class);
                intent.putExtra("INTENT_KEY_TEXT_PROMPT", item);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
                if (!(view.getContext() instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override public void onClick(final View view) {
        // The item is read from the tag at click time, so it is whatever the last bind stored on
        // this row.
        final PromptItem item = (PromptItem) itemView.getTag();
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());

        // The dialog passes the tapped index as which. Reordering this array therefore swaps which
        // entry deletes and which edits.
        final CharSequence[] items = {"删除", "编辑"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                // first entry deletes the prompt, the other opens the editor
                if (which == 0) {
                    PromptRepository.getInstance(view.getContext()).delete(item.id);
                    // A delete with the adapter position is posted so the list owner can remove
                    // that row after the repository delete.
                    ListEvent event = new ListEvent();
                    event.type = MainActivity.LIST_EVENT_DELETE;
                    // The position is taken when the entry is picked, not when the dialog opened.
                    // If the row has left the adapter by then, this is RecyclerView.NO_POSITION
                    // (-1).
                    event.position = getAdapterPosition();
                    EventBus.getDefault().post(event);
                } else {
                    Intent intent = new Intent(view.getContext(), EditActivity.class);
                    if (!(view.getContext() instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // The item and position travel under the same extra key names the row-tap path
                    // uses for its item.
                    intent.putExtra("INTENT_KEY_TEXT_PROMPT", item);
                    intent.putExtra("INTENT_KEY_TEXT_PROMPT_POSITION", getAdapterPosition());
                    view.getContext().startActivity(intent);
                }
            }
        });
        // A cancelable dialog closes on back or an outside tap without running either action.
        builder.setCancelable(true);
        builder.show();
    }
}
