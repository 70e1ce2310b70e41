/*
 * Implements every callback of the card check AIDL stub with an empty body, so it can be passed as
 * is or subclassed to override only the events needed; any found card or error is otherwise
 * ignored.
 */
package com.velralor.shareddb.fiscal.rksv;

import android.os.Bundle;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

public class CheckCardCallbackV2Wrapper extends CheckCardCallbackV2.Stub {
    @Override
    public void findMagCard(Bundle info) {

    }

    @Override
    public void findICCard(String atr) {

    }

    @Override
    public void findICCardEx(Bundle info) {

    }

    @Override
    public void findRFCard(String uuid) {

    }

    @Override
    public void findRFCardEx(Bundle info) {

    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onErrorEx(Bundle error) {

    }
}
