/*
 * Caches one DbManager per absolute database path in a static map. getDb opens the file when no
 * manager exists or the cached one was closed, runs the open callback, then reconciles the stored
 * SQLite version with the configured one. Both methods are synchronized, so concurrent callers
 * share one manager per file and one task controller.
 */
package com.raltedor.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the orm: opens (once per database file) the database that a configuration names,
 * and runs database work in the background.
 */
public final class DbHelper {

    private static final Map<String, DbManager> MANAGERS = new HashMap<>();
    private static TaskController taskController;

    private DbHelper() {
    }

    /** The database of this configuration, opened (again, if it was closed), created and upgraded on first use. */
    public static synchronized DbManager getDb(Context context, DaoConfig config) {
        File dir = config.getDbDir();
        // Without a folder, the file sits in the app's database directory, at the path that
        // Context.getDatabasePath gives.
        File file = dir != null ? new File(dir, config.getDbName()) : context.getDatabasePath(config.getDbName());
        String key = file.getAbsolutePath();
        // While a manager for this path stays open, it is returned with the configuration it was
        // first made with, and a different config for the same file is ignored.
        DbManager manager = MANAGERS.get(key);
        if (manager == null || !manager.getDatabase().isOpen()) {
            file.getParentFile().mkdirs();
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
            manager = new DbManager(database, config);
            MANAGERS.put(key, manager);
            if (config.getDbOpenListener() != null) {
                config.getDbOpenListener().onDbOpened(manager);
            }
            int oldVersion = database.getVersion();
            int newVersion = config.getDbVersion();
            if (oldVersion != newVersion) {
                // A stored version of 0 marks a database that SQLite has just created, so it is
                // stamped without an upgrade. Example: stored 2 and configured 3 calls
                // onUpgrade(db, 2, 3) and then sets 3; stored 0 only sets 3.
                if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                    config.getDbUpgradeListener().onUpgrade(manager, oldVersion, newVersion);
                }
                database.setVersion(newVersion);
            }
        }
        return manager;
    }

    /** Runs database work off the main thread and posts results back to it. */
    public static synchronized TaskController task() {
        // Created on first use, then shared by every caller.
        if (taskController == null) {
            taskController = new TaskController();
        }
        return taskController;
    }
}
