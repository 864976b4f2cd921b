/*
 * Marks a field that Injector fills with the view of this id under the root view; it is kept at
 * runtime for reflection.
 */
package com.raltedor.ioc.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The view id whose view {@link com.raltedor.ioc.core.Injector} puts into the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int value();
}
