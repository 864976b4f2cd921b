/*
 * Marks a method that Injector calls with the clicked View for each listed id; it is kept at
 * runtime so that reflection finds it.
 */
package com.raltedor.ioc.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The view ids whose clicks {@link com.raltedor.ioc.core.Injector} hands to the method; the method
 * takes the clicked View.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
