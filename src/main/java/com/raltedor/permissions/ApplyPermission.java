/*
 * Declares a runtime method annotation that ties a method to one permission request code.
 */
package com.raltedor.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a no-argument method that {@link PermissionHelper#onRequestPermissionsResult(int, String[], int[], Object...)} calls again once
 * every permission of the request with this code has been granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApplyPermission {
    /**
     * Must equal the request code exactly, and annotated methods that take parameters are skipped.
     */
    int value();
}
