package com.raltedor.utils.k;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Starts activities and ends them with a result, as a chain:
 * {@code a.a(ctx).a(Target.class).a("key", value).a(true).a(requestCode).a()} starts Target for a
 * result; {@code a.a(activity).b(true).b(resultCode).a("key", value).a()} sets the result (with the
 * extras) and finishes the activity; {@code .c(true)} finishes the caller after the start.
 * The readable names (from/with, to/target, put/putExtra, forResult, requestCode, finish,
 * setResult, start) are the same members.
 */
public class a {

    private final Context context;
    private final Intent intent = new Intent();
    private boolean hasTarget;
    private boolean forResult;
    private int requestCode;
    private boolean finish;
    private boolean hasResult;
    private int resultCode;
    private boolean finishAfterStart;

    private a(Object from) {
        context = (Context) from;
    }

    /**
     * Starts a chain from an Activity or another Context.
     */
    public static a a(Object from) {
        return new a(from);
    }

    public static a from(Object from) {
        return a(from);
    }

    public static a with(Object from) {
        return a(from);
    }

    /**
     * The activity to start.
     */
    public a a(Class<?> target) {
        intent.setClass(context, target);
        hasTarget = true;
        return this;
    }

    public a to(Class<?> target) {
        return a(target);
    }

    public a target(Class<?> target) {
        return a(target);
    }

    public a a(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public a a(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public a a(String key, boolean value) {
        intent.putExtra(key, value);
        return this;
    }

    public a a(String key, Serializable value) {
        intent.putExtra(key, value);
        return this;
    }

    public a put(String key, int value) {
        return a(key, value);
    }

    public a put(String key, String value) {
        return a(key, value);
    }

    public a putExtra(String key, int value) {
        return a(key, value);
    }

    public a putExtra(String key, String value) {
        return a(key, value);
    }

    public a putExtra(String key, Serializable value) {
        return a(key, value);
    }

    /**
     * Whether the start waits for a result (under the request code).
     */
    public a a(boolean forResult) {
        this.forResult = forResult;
        return this;
    }

    public a forResult(boolean forResult) {
        return a(forResult);
    }

    public a a(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public a requestCode(int requestCode) {
        return a(requestCode);
    }

    /**
     * Whether the calling activity finishes.
     */
    public a b(boolean finish) {
        this.finish = finish;
        return this;
    }

    public a finish(boolean finish) {
        return b(finish);
    }

    /**
     * The result code that the calling activity sets, with the extras as its data.
     */
    public a b(int resultCode) {
        this.resultCode = resultCode;
        hasResult = true;
        return this;
    }

    public a setResult(int resultCode) {
        return b(resultCode);
    }

    /**
     * Whether the calling activity finishes once the target is started.
     */
    public a c(boolean finishAfterStart) {
        this.finishAfterStart = finishAfterStart;
        return this;
    }

    /**
     * Runs the chain: starts the target if one is set, then sets the result and finishes the
     * calling activity as asked.
     */
    public void a() {
        if (hasTarget) {
            if (forResult) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
        if (hasResult) {
            ((Activity) context).setResult(resultCode, intent);
        }
        if (finish || finishAfterStart) {
            ((Activity) context).finish();
        }
    }

    public void start() {
        a();
    }
}
