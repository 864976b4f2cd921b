/*
 * Maps annotated entity classes to the tables of one open SQLite database. Each public call first
 * gets the class's TableEntity through table(), which reads the annotations once, creates the
 * table if sqlite_master lacks it and caches the result per class. The call then turns fields into
 * ContentValues with values(), or reads rows back into new objects with read(), and rethrows
 * SQLException as DbException. saveOrUpdate groups the writes of a list in one transaction when
 * the configuration allows it.
 */
package com.raltedor.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One open database: saves, updates, deletes and selects entities whose classes carry
 * {@code @Table} and {@code @Column}. A table is created the first time its class is used.
 * Values always go to SQLite as parameters.
 */
public class DbManager {

    /** Called after a table was created. */
    public interface TableCreateListener {
        void onTableCreated(DbManager db, TableEntity<?> table);
    }

    /** Called when the database has been opened. */
    public interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    /** Called when the stored version differs from the configured one. */
    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    private final SQLiteDatabase database;
    private final DaoConfig config;
    /**
     * Per-class cache filled by table() and guarded by that method's lock.
     */
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<>();

    DbManager(SQLiteDatabase database, DaoConfig config) {
        this.database = database;
        this.config = config;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** A query over the table of this class. */
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, table(entityType));
    }

    /** Inserts the entity; a database-assigned id is written back into it. */
    public boolean save(Object entity) throws DbException {
        TableEntity<?> table = table(entity.getClass());
        try {
            // A missing id (null, or 0 for an integer id) is left out of the values so that SQLite
            // assigns one; an id that is already set is inserted as given.
            ContentValues values = values(table, entity, table.idValue(entity) != null);
            long rowId = database.insertOrThrow(quote(table.getName()), null, values);
            // Example: a User with id 0 is saved, SQLite returns row id 7, and 7 is written back
            // into the field, so the same object can later be updated or deleted.
            if (table.isAutoId() && table.idValue(entity) == null) {
                setId(table, entity, rowId);
            }
            return rowId != -1;
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Inserts, or replaces the row with the same id; a list saves each element. */
    public void saveOrUpdate(Object entityOrList) throws DbException {
        if (!(entityOrList instanceof List)) {
            saveOrReplace(entityOrList);
            return;
        }
        List<?> entities = (List<?>) entityOrList;
        // The setting is read on every call, so a changed configuration applies to the next list
        // save.
        boolean transaction = config.isAllowTransaction();
        if (transaction) {
            database.beginTransaction();
        }
        try {
            for (Object entity : entities) {
                saveOrReplace(entity);
            }
            if (transaction) {
                // The transaction is marked successful only after every element has been saved. An
                // exception skips this line, and endTransaction in finally then rolls back every
                // row of the list.
                database.setTransactionSuccessful();
            }
        } finally {
            if (transaction) {
                database.endTransaction();
            }
        }
    }

    private void saveOrReplace(Object entity) throws DbException {
        TableEntity<?> table = table(entity.getClass());
        // An entity without an id cannot collide with a row, so it takes the plain insert path and
        // gets its id written back.
        if (table.idValue(entity) == null) {
            save(entity);
            return;
        }
        try {
            // CONFLICT_REPLACE removes any existing row with the same primary key before
            // inserting, so an existing id overwrites the whole row and a new id adds one.
            database.insertWithOnConflict(quote(table.getName()), null, values(table, entity, true),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Writes every column of the entity to the row with its id. */
    public void update(Object entity) throws DbException {
        TableEntity<?> table = table(entity.getClass());
        try {
            // The id is kept out of the SET values and used only in the WHERE clause; an id that
            // matches no row changes nothing and raises no error.
            database.update(quote(table.getName()), values(table, entity, false), idClause(table), idArgs(table, entity));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        TableEntity<?> table = table(entity.getClass());
        try {
            // Uses the same id clause as update; an entity whose id matches no row deletes
            // nothing.
            database.delete(quote(table.getName()), idClause(table), idArgs(table, entity));
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Deletes every row of the table of this class. */
    public void deleteAll(Class<?> entityType) throws DbException {
        TableEntity<?> table = table(entityType);
        try {
            // A null where clause deletes every row but keeps the table.
            database.delete(quote(table.getName()), null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** The table of this class, created in the database if it is not there yet. */
    synchronized <T> TableEntity<T> table(Class<T> entityType) throws DbException {
        // The method is synchronized so that concurrent first uses of a class do not both build
        // the entity and fire the create callback.
        @SuppressWarnings("unchecked")
        TableEntity<T> table = (TableEntity<T>) tables.get(entityType);
        if (table != null) {
            return table;
        }
        table = new TableEntity<>(entityType);
        // The lookup in sqlite_master decides whether the create callback fires; the CREATE
        // statement itself also carries IF NOT EXISTS.
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table.getName()})) {
            if (!cursor.moveToFirst()) {
                database.execSQL(table.createSql());
                if (config.getTableCreateListener() != null) {
                    config.getTableCreateListener().onTableCreated(this, table);
                }
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        // The entity is cached only after the check succeeded, so a failed creation is tried again
        // on the next call.
        tables.put(entityType, table);
        return table;
    }

    static String quote(String name) {
        // Double quotes make the name an SQL identifier, so SQL keywords such as order can serve
        // as table and column names.
        return "\"" + name + "\"";
    }

    private static String idClause(TableEntity<?> table) throws DbException {
        // Update and delete need an id column; a class without one fails here with a DbException
        // that names the table.
        if (table.getId() == null) {
            throw new DbException(table.getName() + " has no id column");
        }
        return quote(TableEntity.columnName(table.getId())) + " = ?";
    }

    private static String[] idArgs(TableEntity<?> table, Object entity) throws DbException {
        // The id value is bound as its string form, for example 7 becomes "7".
        return new String[]{String.valueOf(TableEntity.get(table.getId(), entity))};
    }

    private static ContentValues values(TableEntity<?> table, Object entity, boolean withId) throws DbException {
        ContentValues values = new ContentValues();
        for (Field field : table.getColumns()) {
            // withId false drops the id column, so SQLite assigns it on insert and an update's SET
            // list leaves it out.
            if (field == table.getId() && !withId) {
                continue;
            }
            String name = TableEntity.columnName(field);
            Object value = TableEntity.get(field, entity);
            // Null becomes SQL NULL and booleans are passed as Boolean. Float and double widen to
            // double, other numbers such as int, short and long widen to long, and anything else,
            // such as a String, is stored through toString.
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                values.put(name, (Boolean) value);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(name, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(name, ((Number) value).longValue());
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private static void setId(TableEntity<?> table, Object entity, long rowId) throws DbException {
        Field id = table.getId();
        try {
            // The row id is a long, so an int or Integer id field needs the narrowing cast,
            // because Field.set does not narrow a Long into an int field.
            if (id.getType() == int.class || id.getType() == Integer.class) {
                id.set(entity, (int) rowId);
            } else {
                id.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    /** Reads the current row of the cursor into a new entity. */
    static <T> T read(TableEntity<T> table, Cursor cursor) throws DbException {
        try {
            // Entity classes need a no-argument constructor; it may be private, since it is made
            // accessible here.
            java.lang.reflect.Constructor<T> constructor = table.getEntityType().getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Field field : table.getColumns()) {
                int index = cursor.getColumnIndex(TableEntity.columnName(field));
                // Columns missing from the result or holding NULL are skipped, so those fields
                // keep the values the constructor gave them.
                if (index == -1 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == long.class || type == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    // A boolean is read from its integer column, where any non-zero value reads as
                    // true.
                    field.set(entity, cursor.getInt(index) != 0);
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else {
                    // Every other field type is read as text.
                    field.set(entity, cursor.getString(index));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }
}
