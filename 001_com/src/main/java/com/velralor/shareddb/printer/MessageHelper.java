package com.velralor.shareddb.printer;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.toast.ToastHelper;

/**
 * Shows a short message of a screen as a toast.
 */
public final class MessageHelper {
    private MessageHelper() {
    }

    public static void showMessage(Fragment fragment, int resId, Context context, int duration) {
        ToastHelper.makeText(context, fragment.getString(resId), duration).show();
    }
}
