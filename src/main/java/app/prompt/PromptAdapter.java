/*
 * Supplies RecyclerView rows from the public prompts list. Each bind shows the item's title and
 * description and stores the PromptItem as the row view's tag. PromptViewHolder reads that tag
 * back in its click handlers, so a row only works after it has been bound. getItemId reports each
 * item's own id.
 */
package app.prompt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veldatra.autoviewer.R;

import app.model.db.PromptItem;

import java.util.ArrayList;
import java.util.List;

public class PromptAdapter extends RecyclerView.Adapter<PromptViewHolder> {

    /**
     * Callers fill and change this list directly. Count and bind read it live, so a change must be
     * followed by the matching notify call before the rows show it.
     */
    public List<PromptItem> prompts = new ArrayList<>();

    public Context context;

    public PromptAdapter(Context context) {
        this.context = context;
    }

    @Override public long getItemId(int position) {
        return prompts.get(position).id;
    }

    @Override public int getItemCount() {
        return prompts.size();
    }

    @Override public void onBindViewHolder(PromptViewHolder holder, int position) {
        PromptItem item = prompts.get(position);
        holder.titleText.setText(item.title);
        holder.descText.setText(item.desc);
        // This must be set on every bind, not only the first. Recycled rows would otherwise keep
        // the previous item, and their clicks would act on the wrong prompt.
        holder.itemView.setTag(item);
    }

    @Override
    public PromptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View root = LayoutInflater.from(context).inflate(R.layout.holder_text_prompt, parent, false);
        return new PromptViewHolder(root);
    }
}
