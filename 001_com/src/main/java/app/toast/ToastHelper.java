/*
 * Every other method forwards to one of the two makeText overloads, which pass their arguments
 * unchanged to Toast.makeText, so names such as error, success or makeWarningToast add no styling
 * or duration of their own.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's toasts through android.widget.Toast. Each name takes the text, or the id of a
 * string resource, and a Toast.LENGTH_* duration; the caller shows the returned toast.
 */
public final class ToastHelper {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ToastHelper() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        // The toast is built but not shown; nothing is displayed until the caller calls show().
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        // resId is resolved by Toast.makeText, which throws Resources.NotFoundException when no
        // such resource exists.
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast makeToast(Context context, int resId, int duration) {
        return makeText(context, resId, duration);
    }

    public static Toast makeTextRes(Context context, int resId, int duration) {
        return makeText(context, resId, duration);
    }

    public static Toast fromResource(Context context, int resId, int duration) {
        return makeText(context, resId, duration);
    }

    /**
     * Builds the same plain toast as makeText; the duration is whatever the caller passes.
     */
    public static Toast error(Context context, int resId, int duration) {
        return makeText(context, resId, duration);
    }

    public static Toast makeTextFromString(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast fromString(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast fromText(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast make(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    /**
     * The warning variant differs from make only in name.
     */
    public static Toast makeWarningToast(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }

    public static Toast success(Context context, CharSequence text, int duration) {
        return makeText(context, text, duration);
    }
}
