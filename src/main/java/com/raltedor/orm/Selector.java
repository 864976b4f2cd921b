/*
 * Builds a SELECT over one table from two parts: a WHERE text in which each condition gets a ?
 * placeholder, and an args list holding the values in the same order. Offset and limit are kept
 * beside them. findAll joins these into SQL, runs it with the args, and reads each row into a new
 * entity through DbManager.read.
 */
package com.raltedor.orm;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;

/**
 * A query over one table: conditions joined with AND, then offset and limit. Condition values
 * are bound as parameters.
 */
public class Selector<T> {

    private final DbManager db;
    private final TableEntity<T> table;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private int offset;
    private int limit;

    Selector(DbManager db, TableEntity<T> table) {
        this.db = db;
        this.table = table;
    }

    /** First condition: {@code column op value}, e.g. ("pid", "=", 0). */
    public Selector<T> where(String column, String op, Object value) {
        return and(column, op, value);
    }

    /** Further condition, joined with AND. */
    public Selector<T> and(String column, String op, Object value) {
        // where and and do the same thing; the first condition differs only in that nothing comes
        // before it.
        if (where.length() > 0) {
            where.append(" AND ");
        }
        // A null value cannot be bound, so "=" becomes IS NULL and any other operator becomes IS
        // NOT NULL. For example, ("pid", "!=", null) gives "pid" IS NOT NULL and adds no argument.
        if (value == null) {
            where.append(DbManager.quote(column)).append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            where.append(DbManager.quote(column)).append(' ').append(op).append(" ?");
            // Values are bound as their string form, for example 0 becomes "0".
            args.add(String.valueOf(value));
        }
        return this;
    }

    /** Rows to skip. */
    public Selector<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** Most rows to return. */
    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** Every matching row. */
    public List<T> findAll() throws DbException {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(DbManager.quote(table.getName()));
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        // SQLite needs LIMIT before OFFSET, so an offset alone uses LIMIT -1, which means no
        // limit. Example: offset 20 with no limit gives LIMIT -1 OFFSET 20, and limit 10 with
        // offset 20 gives LIMIT 10 OFFSET 20, the third page of ten.
        if (limit > 0 || offset > 0) {
            sql.append(" LIMIT ").append(limit > 0 ? limit : -1).append(" OFFSET ").append(offset);
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.getDatabase().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                result.add(DbManager.read(table, cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
        return result;
    }

    /** The first matching row, or null. */
    public T findFirst() throws DbException {
        // Asks SQLite for one row only, so the rest of the result is never read.
        limit(1);
        List<T> rows = findAll();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
