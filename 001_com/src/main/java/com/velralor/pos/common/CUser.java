/*
 * Pairs a user id with a user name, both set by the constructor.
 */
package com.velralor.pos.common;

/**
 *  Hilfsklasse. Usereintrag
 */

public class CUser {

    public long mId;
    public String mUserName;

    public CUser( long aId, String aUserName) {
        mId = aId;
        mUserName = aUserName;
    }
}
