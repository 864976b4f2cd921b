/*
 * Reads an entity class once into a table description: the @Table name, every @Column field of the
 * class and its superclasses (made accessible), and the field marked as the id. DbManager and
 * Selector use it to name tables and columns, read and write field values, decide whether the
 * database assigns the id, and build the CREATE TABLE statement.
 */
package com.raltedor.orm;

import com.raltedor.orm.core.annotation.Column;
import com.raltedor.orm.core.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The table of an entity class: its name and columns, read from {@link Table} and {@link Column}.
 */
public class TableEntity<T> {

    private final Class<T> entityType;
    private final String name;
    private final List<Field> columns = new ArrayList<>();
    private Field id;

    TableEntity(Class<T> entityType) throws DbException {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null) {
            // A class without @Table cannot be mapped, so construction fails before any SQL runs.
            throw new DbException(entityType.getName() + " has no @Table");
        }
        this.entityType = entityType;
        this.name = table.name();
        // Subclass fields come first, then each superclass up to but not including Object, so
        // inherited columns become part of the table.
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                field.setAccessible(true);
                columns.add(field);
                // If more than one field is marked isId, the last one seen wins, which is the one
                // in the highest class.
                if (column.isId()) {
                    id = field;
                }
            }
        }
    }

    /** The table name. */
    public String getName() {
        return name;
    }

    Class<T> getEntityType() {
        return entityType;
    }

    List<Field> getColumns() {
        return columns;
    }

    Field getId() {
        return id;
    }

    static String columnName(Field field) {
        // Valid only for fields that carry @Column, which holds for every field in columns.
        return field.getAnnotation(Column.class).name();
    }

    /** True for an id the database assigns (an integer type). */
    boolean isAutoId() {
        Class<?> type = id.getType();
        // short is not counted, so a short id is declared INTEGER PRIMARY KEY without
        // AUTOINCREMENT and is never written back after save.
        return type == long.class || type == Long.class || type == int.class || type == Integer.class;
    }

    /** The id value of the entity, or null when it has none yet (null, or 0 for an integer id). */
    Object idValue(Object entity) throws DbException {
        Object value = get(id, entity);
        // Example: a long id of 0 returns null, so save leaves the column out and SQLite assigns
        // the id; a String id is always returned unchanged.
        if (value instanceof Number && isAutoId() && ((Number) value).longValue() == 0) {
            return null;
        }
        return value;
    }

    static Object get(Field field, Object entity) throws DbException {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    String createSql() {
        // Example: @Table(name = "user") with a long id field named "id" and a String column
        // "name" gives CREATE TABLE IF NOT EXISTS "user" ("id" INTEGER PRIMARY KEY AUTOINCREMENT,
        // "name" TEXT), with the columns in the order they were collected.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(columnName(field)).append("\" ").append(sqlType(field.getType()));
            if (field == id) {
                sql.append(isAutoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        // Integers of every width and booleans map to INTEGER, float and double map to REAL, and
        // any other type, such as String, maps to TEXT.
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }
}
