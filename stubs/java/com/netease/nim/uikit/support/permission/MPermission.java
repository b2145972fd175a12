/* Stand-in for the NetEase IM UI kit (not served): members the app calls, written from its callers. */
package com.netease.nim.uikit.support.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.netease.nim.uikit.support.permission.annotation.OnMPermissionDenied;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionGranted;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionNeverAskAgain;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for an activity or support fragment: request() asks for the missing ones, and
 * the outcome calls the target's method annotated with the request code.
 */
public class MPermission {
    private final Object target;
    private int requestCode;
    private String[] permissions = new String[0];

    private MPermission(Object target) {
        this.target = target;
    }

    public static MPermission with(Object activityOrFragment) {
        return new MPermission(activityOrFragment);
    }

    public MPermission setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        Activity activity = activity(target);
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            call(target, requestCode, 0);
        } else if (target instanceof Fragment) {
            ((Fragment) target).requestPermissions(missing.toArray(new String[0]), requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /** To be called from the target's onRequestPermissionsResult. */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = activity(target);
        boolean denied = false;
        boolean never = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) never = true;
            }
        }
        call(target, requestCode, !denied ? 0 : never ? 2 : 1);
    }

    /** Logs which of the permissions are granted. */
    public static void printMPermissionResult(boolean preRequest, Activity activity, String[] permissions) {
        for (String p : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            Log.i("MPermission", (preRequest ? "before request: " : "after request: ") + p + (granted ? " granted" : " denied"));
        }
    }

    private static Activity activity(Object target) {
        if (target instanceof Activity) return (Activity) target;
        if (target instanceof Fragment) return ((Fragment) target).getActivity();
        throw new IllegalArgumentException("MPermission needs an Activity or a support Fragment");
    }

    /** outcome 0 granted, 1 denied, 2 denied for good (falls back to the denied method). */
    private static void call(Object target, int requestCode, int outcome) {
        Method denied = null;
        Method never = null;
        Method granted = null;
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                OnMPermissionGranted g = m.getAnnotation(OnMPermissionGranted.class);
                OnMPermissionDenied d = m.getAnnotation(OnMPermissionDenied.class);
                OnMPermissionNeverAskAgain n = m.getAnnotation(OnMPermissionNeverAskAgain.class);
                if (g != null && g.value() == requestCode && granted == null) granted = m;
                if (d != null && d.value() == requestCode && denied == null) denied = m;
                if (n != null && n.value() == requestCode && never == null) never = m;
            }
        }
        Method m = outcome == 0 ? granted : outcome == 2 && never != null ? never : denied;
        if (m == null) return;
        try {
            m.setAccessible(true);
            m.invoke(target);
        } catch (Exception e) {
            throw new IllegalStateException("permission callback " + m.getName() + " failed", e);
        }
    }
}
