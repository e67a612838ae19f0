package app.model;

import app.model.db.PromptItem;

/**
 * A change of the prompt list: type 0 load, 1 delete, 2 add, 3 update.
 */
public class ListEvent {
    /**
     * One of the four codes listed above; nothing here checks the range.
     */
    public int type;
    public int position;
    public PromptItem item;
}
