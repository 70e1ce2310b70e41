/*
 * Registers res.currency with the local ORM for one account, with name and symbol text columns;
 * the constructor turns mail chatter off for it.
 */
package com.branovex.base.addons.res;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.support.OUser;

/**
 * Currencies of res.currency; res.company points at one.
 */
public class ResCurrency extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);
    OColumn symbol = new OColumn("Symbol", OVarchar.class);

    public ResCurrency(Context context, OUser user) {
        super(context, "res.currency", user);
        setHasMailChatter(false);
    }
}
