/*
 * Performs view injection by reflection. For an activity or fragment, it first finds the layout
 * from a ContentView annotation on the class or any superclass, then sets or inflates that layout.
 * inject then walks the class chain, assigns each InjectView field the view found by id under the
 * root, and attaches a click listener that calls each OnClick method. The layout must exist before
 * inject runs, because ids are looked up only once, at injection time.
 */
package com.raltedor.ioc.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads {@link ContentView}, {@link InjectView} and {@link OnClick} at run time: sets the layout,
 * fills the view fields and wires the click methods.
 */
public final class Injector {

    private Injector() {
    }

    /**
     * Sets the class's {@link ContentView} layout, then injects from the window's decor view.
     */
    public static void injectActivity(Activity activity) {
        ContentView contentView = findContentView(activity.getClass());
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        // The decor view is the window's top view, so ids from the layout set just above are found
        // under it.
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Inflates the class's {@link ContentView} layout (not attached to the container), injects the
     * fragment from it and returns it; without the annotation it returns null.
     */
    public static View injectFragment(Object fragment, LayoutInflater inflater, ViewGroup container) {
        ContentView contentView = findContentView(fragment.getClass());
        if (contentView == null) {
            return null;
        }
        // attachToRoot is false: the container only supplies the layout params, and the view is
        // returned for the caller to add.
        View view = inflater.inflate(contentView.value(), container, false);
        inject(fragment, view);
        return view;
    }

    /**
     * Fills the {@link InjectView} fields and binds the {@link OnClick} methods of the target's
     * class and its superclasses below the android.* and java.* ones, looking the ids up in root.
     */
    public static void inject(Object target, View root) {
        // The walk stops at the first class whose name starts with android. or java., so framework
        // fields are never touched. Example: MainActivity extends BaseActivity extends
        // android.support.v7.app.AppCompatActivity scans only MainActivity and BaseActivity.
        for (Class<?> cls = target.getClass(); isOwnClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView != null) {
                    field.setAccessible(true);
                    try {
                        // findViewById returns null when the id is missing, and the field then
                        // receives that null.
                        field.set(target, root.findViewById(injectView.value()));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (Method method : cls.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    method.setAccessible(true);
                    for (int id : onClick.value()) {
                        // One listener is set per id, and each calls the same method with the
                        // clicked view, so one method can serve several views and tell them apart
                        // by id.
                        root.findViewById(id).setOnClickListener(v -> invoke(method, target, v));
                    }
                }
            }
        }
    }

    private static ContentView findContentView(Class<?> cls) {
        // Unlike inject, this walk includes framework classes and stops at the first annotation
        // found, so a subclass's layout wins over its parent's.
        for (; cls != null; cls = cls.getSuperclass()) {
            ContentView contentView = cls.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView;
            }
        }
        return null;
    }

    private static boolean isOwnClass(Class<?> cls) {
        if (cls == null) {
            return false;
        }
        String name = cls.getName();
        return !name.startsWith("android.") && !name.startsWith("java.");
    }

    private static void invoke(Method method, Object target, View view) {
        try {
            method.invoke(target, view);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // An unchecked exception from the handler is rethrown as it is; a checked one is
            // wrapped in a RuntimeException, since a click listener cannot throw it.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
