/*
 * Builds one Intent through a chain of setters and acts on it only in start(), which runs three
 * steps in a fixed order: launch the target, set the result, finish the caller. Every setter
 * changes the same instance and returns it, so extras added with putExtra serve both as the
 * launched activity's extras and as the result data. Calling start() again on the same chain
 * reuses the same Intent, flags included. The Context is cast from an Object, so from() throws
 * ClassCastException for anything that is not a Context.
 */
package com.raltedor.utils.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Starts activities and ends them with a result, as a chain:
 * {@code ActivityRouter.from(ctx).to(Target.class).putExtra("key", value).forResult(true).requestCode(code).start()}
 * starts Target for a result; {@code ActivityRouter.from(activity).finish(true).setResult(resultCode).putExtra("key", value).start()}
 * sets the result (with the extras) and finishes the activity; with a target, {@code .finish(true)}
 * finishes the caller after the start.
 */
public class ActivityRouter {

    private final Context context;
    /**
     * Shared by the launch and the result: the same Intent is started and, when a result is set,
     * passed to setResult.
     */
    private final Intent intent = new Intent();
    /**
     * Set only by to(); without it start() skips the launch and only sets the result or finishes.
     */
    private boolean hasTarget;
    private boolean forResult;
    /**
     * Stays 0 when requestCode() is not called.
     */
    private int requestCode;
    private boolean finish;
    private boolean hasResult;
    private int resultCode;

    /**
     * The cast happens here, so a non-Context argument fails at from() rather than at start().
     */
    private ActivityRouter(Object from) {
        context = (Context) from;
    }

    /**
     * Starts a chain from an Activity or another Context.
     */
    public static ActivityRouter from(Object from) {
        return new ActivityRouter(from);
    }

    /**
     * The activity to start.
     */
    public ActivityRouter to(Class<?> target) {
        intent.setClass(context, target);
        hasTarget = true;
        return this;
    }

    public ActivityRouter putExtra(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public ActivityRouter putExtra(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public ActivityRouter putExtra(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public ActivityRouter putExtra(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    /**
     * Whether the start waits for a result (under the request code).
     */
    public ActivityRouter forResult(boolean forResult) {
        this.forResult = forResult;
        return this;
    }

    public ActivityRouter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Whether the calling activity finishes.
     */
    public ActivityRouter finish(boolean finish) {
        this.finish = finish;
        return this;
    }

    /**
     * The result code that the calling activity sets, with the extras as its data.
     */
    public ActivityRouter setResult(int resultCode) {
        this.resultCode = resultCode;
        hasResult = true;
        return this;
    }

    /**
     * Runs the chain: starts the target if one is set, then sets the result and finishes the
     * calling activity as asked.
     */
    public void start() {
        if (hasTarget) {
            // The result path casts to Activity, so forResult(true) needs an Activity context; a
            // plain Context throws ClassCastException here.
            if (forResult) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                // A non-Activity Context, such as the application, has no task to start into, so
                // Android requires FLAG_ACTIVITY_NEW_TASK for startActivity from it.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
        // Runs after the launch, so with both a target and a result the result data is the Intent
        // already started, with its component and extras.
        if (hasResult) {
            ((Activity) context).setResult(resultCode, intent);
        }
        // Finishing comes last so the launch and setResult are issued while the activity is still
        // running; setResult and finish both need an Activity context.
        if (finish) {
            ((Activity) context).finish();
        }
    }
}
