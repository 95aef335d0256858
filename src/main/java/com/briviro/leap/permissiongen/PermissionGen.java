/*
 * Wraps Android runtime permission requests around two method annotations. A caller builds a
 * request with with(), addRequestCode() and permissions(), then calls request(). If every
 * permission is already held, the activity's success method runs at once; otherwise the system is
 * asked for the missing ones. The system's answer reaches the activity, which must pass it to the
 * static onRequestPermissionsResult. That method picks success or fail and runs the target's
 * methods that carry the same request code.
 */
package com.briviro.leap.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Asks for runtime permissions and runs the activity's method annotated with
 * {@link PermissionSuccess} or {@link PermissionFail} for the request code. The activity hands the
 * system's answer back through {@link #onRequestPermissionsResult}.
 */
public class PermissionGen {
    private final Activity activity;
    private int requestCode;
    /**
     * Starts empty, so request() with no permissions set runs the success method straight away.
     */
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Runs the success method at once when everything is granted already, else asks the system
     * for the permissions still missing.
     */
    public void request() {
        ArrayList<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            invoke(activity, PermissionSuccess.class, requestCode);
        } else {
            // Only the refused permissions are asked for, and the answer comes back to the
            // activity, not to this object.
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Object target, int requestCode,
            String[] permissions, int[] grantResults) {
        // An empty result array counts as refused; otherwise a single refusal among the results is
        // enough to fail.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        invoke(target, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
        // Only methods declared on the target's own class are searched, private ones included, and
        // each one whose annotation carries the request code is run with no arguments.
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation == null) {
                continue;
            }
            int code = annotation instanceof PermissionSuccess
                    ? ((PermissionSuccess) annotation).requestCode()
                    : ((PermissionFail) annotation).requestCode();
            if (code == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
