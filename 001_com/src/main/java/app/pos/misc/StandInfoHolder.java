/*
 * Mutable holder tying a timestamp to one CZwischenStandInfo and a raw list of items.
 */
package app.pos.misc;

import com.velralor.pos.common.CZwischenStandInfo;

import java.util.ArrayList;

public final class StandInfoHolder {
    public long timestamp;
    public CZwischenStandInfo standInfo;
    public ArrayList items;
}
