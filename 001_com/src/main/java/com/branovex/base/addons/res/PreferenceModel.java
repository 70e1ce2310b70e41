/*
 * Key/value model named preference.model with two text columns, key and value. Its two overrides
 * turn off both the write-date check and the create-date check.
 */
package com.branovex.base.addons.res;

import android.content.Context;


import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.support.OUser;

public class PreferenceModel extends OModel {

    public static final String TAG = "PreferenceModel";

    OColumn key = new OColumn("key", OVarchar.class);
    OColumn value = new OColumn("value", OVarchar.class);

    public PreferenceModel(Context context, OUser user) {
        super(context, "preference.model", user);
    }

    @Override
    public boolean checkForWriteDate() {
        return false;
    }

    @Override
    public boolean checkForCreateDate() {
        return false;
    }
}
