/*
 * Declares a field annotation, kept at runtime for reflection, that gives a field its column name
 * and flags the key field.
 */
package com.raltedor.orm.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an entity as a column. The id column ({@code isId}) is the primary key; a
 * numeric id is assigned by the database.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    /**
     * Left out, this is false.
     */
    boolean isId() default false;
}
