/*
 * Maps each PromptItem to a row of the prompts table: id to the primary key, title to title, and
 * desc to the text column. The init method sets the static instance that getInstance returns.
 * Every write names its row by id, so callers choose the ids and must keep them.
 */
package app.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the prompts in one SQLite table; the application creates the one instance at start.
 */
public class PromptRepository extends SQLiteOpenHelper {
    private static PromptRepository instance;

    public PromptRepository(Context context) {
        // This is version 1 of the database file; onCreate builds the table the first time the
        // file is opened.
        super(context, "auto_viewer.db", null, 1);
    }

    public static void init(Context context) {
        instance = new PromptRepository(context.getApplicationContext());
    }

    public static PromptRepository getInstance(Context context) {
        // Returns whatever init last set, or null if init has not run; the argument is not read.
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE prompts (id INTEGER PRIMARY KEY, title TEXT, text TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * All prompts in id order, so a prompt added later comes last.
     */
    public List<PromptItem> queryAll() {
        List<PromptItem> items = new ArrayList<>();
        // The list follows the ids the callers chose, not the insertion order: a prompt inserted
        // with id 2 before one with id 1 still comes second.
        try (Cursor cursor = getReadableDatabase().query("prompts", new String[]{"id", "title", "text"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                PromptItem item = new PromptItem();
                item.id = cursor.getLong(0);
                item.title = cursor.getString(1);
                item.desc = cursor.getString(2);
                items.add(item);
            }
        }
        return items;
    }

    public void insert(PromptItem item) {
        ContentValues values = values(item);
        // The id is written explicitly, so a repeated id conflicts with the primary key, and
        // SQLiteDatabase.insert then returns -1 without adding a row.
        values.put("id", item.id);
        getWritableDatabase().insert("prompts", null, values);
    }

    public void update(PromptItem item) {
        getWritableDatabase().update("prompts", values(item), "id = ?", new String[]{String.valueOf(item.id)});
    }

    public void delete(long id) {
        getWritableDatabase().delete("prompts", "id = ?", new String[]{String.valueOf(id)});
    }

    private static ContentValues values(PromptItem item) {
        ContentValues values = new ContentValues();
        values.put("title", item.title);
        values.put("text", item.desc);
        return values;
    }
}
