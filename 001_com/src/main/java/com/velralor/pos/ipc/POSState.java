/*
 * Packs the POS status into a Parcelable snapshot for other apps. The public constructor sets all
 * five values, writeToParcel writes them in a fixed order, and the parcel constructor reads them
 * back in that order. Only state and sessionState have getters; server, systemType and
 * retailTableId travel in the parcel but have no accessor in this class.
 */
package com.velralor.pos.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * State of the POS reported to other apps: server or client, POS state, session state, system type and retail table.
 */
public class POSState implements Parcelable {
    private boolean server;
    private int state;
    private int sessionState;
    private int systemType;
    private long retailTableId;

    public POSState(boolean server, int state, int sessionState, int systemType, long retailTableId) {
        this.server = server;
        this.state = state;
        this.sessionState = sessionState;
        this.systemType = systemType;
        this.retailTableId = retailTableId;
    }

    public int getState() {
        return state;
    }

    public int getSessionState() {
        return sessionState;
    }

    protected POSState(Parcel in) {
        // The boolean travels as an int, with 1 written for true; on reading, any nonzero value
        // counts as true.
        server = in.readInt() != 0;
        state = in.readInt();
        sessionState = in.readInt();
        systemType = in.readInt();
        // Read last with readLong to match writeLong. Any new field must be appended at the same
        // position on both sides.
        retailTableId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(server ? 1 : 0);
        out.writeInt(state);
        out.writeInt(sessionState);
        out.writeInt(systemType);
        out.writeLong(retailTableId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<POSState> CREATOR = new Creator<POSState>() {
        @Override
        public POSState createFromParcel(Parcel in) {
            return new POSState(in);
        }

        @Override
        public POSState[] newArray(int size) {
            return new POSState[size];
        }
    };
}
