/*
 * Declares the htspos.setmachines model that the machine relation columns of the other models here
 * point to, and declares no columns of its own. Its flags refuse creating, updating and deleting
 * on the server and allow deleting locally.
 */
package com.branovex.base.addons.res;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.support.OUser;

public class PosSetMachines extends OModel {
    public static final String AUTHORITY = "com.branovex.core.provider.content.sync.pos_setmachines";

    public PosSetMachines(Context context, OUser user) {
        super(context, "htspos.setmachines", user);
        setHasMailChatter(false);
    }

    @Override
    public boolean allowCreateRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowDeleteRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowUpdateRecordOnServer() {
        return false;
    }

    @Override
    public boolean allowDeleteRecordInLocal() {
        return true;
    }
}
