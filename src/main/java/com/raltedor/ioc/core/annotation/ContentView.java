/*
 * Names the layout resource that Injector sets on an Activity or inflates for a Fragment; runtime
 * retention lets reflection read it.
 */
package com.raltedor.ioc.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout id of an Activity or Fragment; {@link com.raltedor.ioc.core.Injector} sets it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    int value();
}
