/*
 * Registers the ir.attachment model with the local ORM for one account, with name and model text
 * columns; the constructor turns mail chatter off for it.
 */
package com.branovex.base.addons.ir;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.support.OUser;

/**
 * Attachments of ir.attachment (registered, not synced).
 */
public class IrAttachment extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);
    OColumn res_model = new OColumn("Model", OVarchar.class);

    public IrAttachment(Context context, OUser user) {
        super(context, "ir.attachment", user);
        setHasMailChatter(false);
    }
}
