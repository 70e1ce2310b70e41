/*
 * Registers the ir.model model with the local ORM for one account, with name and model text
 * columns; the constructor turns mail chatter off for it.
 */
package com.branovex.base.addons.ir;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.support.OUser;

/**
 * Models of ir.model (registered, not synced).
 */
public class IrModel extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);
    OColumn model = new OColumn("Model", OVarchar.class);

    public IrModel(Context context, OUser user) {
        super(context, "ir.model", user);
        setHasMailChatter(false);
    }
}
