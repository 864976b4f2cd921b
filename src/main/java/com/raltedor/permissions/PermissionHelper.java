/*
 * Static helpers with no state over the support library's permission calls. A request goes out
 * through requestPermissions, perhaps after a rationale dialog. The activity then forwards the
 * platform's result to onRequestPermissionsResult, which splits it into granted and denied lists
 * for each receiver. On a full grant it runs the receiver's matching ApplyPermission methods, so a
 * guarded action can be retried without extra code.
 */
package com.raltedor.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions over the platform's own calls: check, request (with a rationale dialog
 * where the platform asks for one), and dispatch the result to {@link PermissionCallbacks} callbacks and to
 * {@link ApplyPermission} methods.
 */
public final class PermissionHelper {

    /** Result callbacks of a permission request. */
    public interface PermissionCallbacks {
        /** These permissions of the request were granted. */
        void onPermissionsGranted(int requestCode, List<String> perms);

        /** These permissions of the request were denied. */
        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private PermissionHelper() {
    }

    /** True when every permission is granted. */
    public static boolean hasPermissions(Context context, String... perms) {
        // Stops at the first missing permission. With no permissions given, the loop never runs
        // and the answer is true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the permissions. Where the platform says a rationale should be shown, the
     * rationale is shown first; declining it counts as a denial.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // OR-ed over all permissions, so if even one needs a rationale, the dialog is shown
            // for the whole batch.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!showRationale) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        // The dialog is not cancelable, so the user must press a button. OK sends the real request
        // with the same code and permissions.
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> ActivityCompat.requestPermissions(activity, perms, requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // Cancel reports every permission as denied, but only to an activity that
                    // implements the callbacks. No ApplyPermission method runs on this path.
                    if (activity instanceof PermissionCallbacks) {
                        ((PermissionCallbacks) activity).onPermissionsDenied(requestCode, Arrays.asList(perms));
                    }
                })
                .show();
    }

    /**
     * True when one of these (denied) permissions may no longer be asked for: the user chose
     * "don't ask again", so only the app settings screen can grant it.
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            // The platform also answers false for a permission never asked, so the list should
            // hold only denied ones. An empty list gives false.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands a request's result to each receiver: granted and denied lists to {@link PermissionCallbacks}
     * receivers, and, when all were granted, calls the receiver's {@link ApplyPermission}
     * methods with this request code.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] perms, int[] results, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // results are matched to perms by index. Example: perms [CAMERA, STORAGE] with results
        // [GRANTED, DENIED] gives granted [CAMERA] and denied [STORAGE].
        for (int i = 0; i < perms.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perms[i]);
            } else {
                denied.add(perms[i]);
            }
        }
        // Every receiver gets the same two list objects, not copies. A receiver that is not a
        // callback still gets its ApplyPermission methods.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            // Needs a full grant, so in the example above nothing runs. An empty result, with both
            // lists empty, calls nothing at all.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runApplyMethods(receiver, requestCode);
            }
        }
    }

    private static void runApplyMethods(Object receiver, int requestCode) {
        // Walks from the runtime class through its superclasses, stopping before Object.
        // getDeclaredMethods includes private methods, which is why setAccessible is needed.
        for (Class<?> type = receiver.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                ApplyPermission apply = method.getAnnotation(ApplyPermission.class);
                // A method is skipped when it is unannotated, carries another code, or takes any
                // parameter.
                if (apply == null || apply.value() != requestCode || method.getParameterTypes().length != 0) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    // An exception thrown inside the method is rewrapped from its cause, so the
                    // method's own error sits directly under the RuntimeException.
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
