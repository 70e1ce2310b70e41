/*
 * Passes its superclass constructor an empty String array and the result of r_2.x applied to a
 * one-element array holding matchIndex0's value. It adds no other state or behaviour.
 */
package com.velralor.pos.common;

import com.airbnb.deeplinkdispatch.a_2;

import javax.mail.internet.r_2;

//########################################################
//-- Class: AppDeepLinkModuleRegistry
//--
//-- Registry für Deep Links
//##########################################################
public final class AppDeepLinkModuleRegistry extends a_2 {
    public AppDeepLinkModuleRegistry() {
        super(new String[0], r_2.x(new String[]{matchIndex0()}));
    }

    private static String matchIndex0() {
        return "";
    }
}
