/*
 * Accessibility service that intercepts hardware key events from an input device whose name
 * contains "Addimat" and turns them into logout or login requests. The characters of a scan are
 * collected in scanBuffer until Enter is pressed. The collected text is then matched: exactly
 * "Out" clears the session user and sends a logout IPC message, any other text containing "out" is
 * sent as login data, and anything else is only logged. addimatEnabled is read from ConfigFile in
 * onServiceConnected. Events from other devices, or any events while orderup.mAddimatRelease is
 * set, get default handling.
 */
package com.velralor.pos.guiservice;

import app.log.AppLog;

import android.accessibilityservice.AccessibilityService;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import app.ipc.IpcHub;
import app.logout.UserSession;

import com.velralor.pos.application.orderup;
import com.velralor.pos.common.ConfigFile;

import java.util.ArrayList;

public class GlobalKeyListenerService extends AccessibilityService {
    /**
     * Boxed Unicode values of the characters received since the last Enter. Null means no scan is
     * in progress.
     */
    public ArrayList scanBuffer = null;
    /**
     * Set once in onServiceConnected from the config key "addimatEnabled". Until then it is false,
     * so every event is passed through.
     */
    public boolean addimatEnabled;

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public final void onInterrupt() {
        AppLog.log("GlobalKeyListener", "onServiceConnected()");
    }

    @Override
    public final boolean onKeyEvent(KeyEvent event) {

        // While orderup.mAddimatRelease is true, the whole Addimat branch is skipped and every
        // event falls through to the final super call.
        if (!orderup.mAddimatRelease) {
            // key events get the default handling while the Addimat reader is disabled
            if (!addimatEnabled)
                return super.onKeyEvent(event);
            // Only physical, non-virtual devices whose reported name contains "Addimat" are
            // handled here. All other keyboards reach the default handling at the end.
            if (!event.getDevice().isVirtual() && event.getDevice().getName().contains("Addimat")) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A scan is ended by the Enter key-down. Characters themselves are collected
                    // from events with any other action, such as key-up, so each key press adds
                    // one character.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (scanBuffer != null) {
                            // Rebuilds the scanned text by casting each stored code back to a
                            // char; for example, the codes 79, 117, 116 become "Out".
                            String addimatScan = "";
                            for (int i=0; i<scanBuffer.size(); i++) {
                                addimatScan += (char) ((Integer)scanBuffer.get(i)).intValue();
                            }
                            AppLog.log("GlobalKeyListener", "Addimat scanned: " + addimatScan);
                            // The match is exact and case-sensitive, so "Out" logs out. "out" in
                            // any other position, such as "xout1", is handled as a login and is
                            // passed on whole under "addimat_login_arg_data".
                            if (addimatScan.equals("Out")) {
                                AppLog.log("GlobalKeyListener", "Addimat logout");
                                UserSession userSession = UserSession.getInstance(getApplicationContext());
                                // The user id is set to 0 locally before the other components are
                                // notified through IpcHub. The send result is only logged.
                                userSession.setUserId(0L);
                                Bundle arguments = new Bundle();
                                int ret = IpcHub.instance.send(GlobalKeyListenerService.this, "com.velralor.pos.ipc.addimat_logout", arguments);
                                AppLog.log("GlobalKeyListener", "send Addimat logout, ret: " + ret);
                            }
                            else if (addimatScan.contains("out")){
                                AppLog.log("GlobalKeyListener", "Addimat login");
                                Bundle arguments = new Bundle();
                                arguments.putString("addimat_login_arg_data", addimatScan);
                                int ret = IpcHub.instance.send(GlobalKeyListenerService.this, "com.velralor.pos.ipc.addimat_login", arguments);
                                AppLog.log("GlobalKeyListener", "send Addimat login, ret: " + ret);
                            }
                            else {
                                AppLog.log("GlobalKeyListener", "Addimat undefined");
                            }
                        }
                        // The buffer is dropped after every Enter, whether the text was recognised
                        // or not, so the next scan starts empty.
                        scanBuffer = null;
                    }
                }
                else {
                    // The buffer is created lazily by the first character event. Once it holds
                    // more than 50 codes, the next event discards it and is consumed without being
                    // stored, so a scan longer than 51 characters loses its start.
                    if (scanBuffer == null)
                        scanBuffer = new ArrayList();
                    else if (scanBuffer.size()>50) {
                        scanBuffer = null;
                        return true;
                    }
                    // Only letters and digits are stored. Events whose Unicode value is not
                    // alphanumeric, such as modifier keys, add nothing.
                    if (Character.isLetterOrDigit((char)event.getUnicodeChar())) {
                        int keyData = event.getUnicodeChar();
                        AppLog.log("GlobalKeyListener", "Addimat char: " + keyData);
                        scanBuffer.add(keyData);
                    }
                }
                // Every event from the reader is consumed, stored or not, so scanned characters
                // never reach the foreground app.
                return true;
            }
        }

        return super.onKeyEvent(event);
    }

    @Override
    public final void onServiceConnected() {
        super.onServiceConnected();
        // Read here rather than in a constructor because the application context is available once
        // the service is connected.
        addimatEnabled = ConfigFile.getInstance(getApplicationContext()).getBooleanValue("addimatEnabled");
        AppLog.log("GlobalKeyListener", "onServiceConnected(), mAddimatEnabled: " + addimatEnabled);
    }
}
