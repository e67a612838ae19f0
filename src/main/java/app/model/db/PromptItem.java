package app.model.db;

import java.io.Serializable;

/**
 * A stored text prompt; it is Serializable because it travels in intents.
 */
public class PromptItem implements Serializable {
    public long id;
    public String title;
    /**
     * Stored in the table's column named text, not desc.
     */
    public String desc;
}
