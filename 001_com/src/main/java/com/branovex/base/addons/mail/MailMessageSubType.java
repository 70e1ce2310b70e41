/*
 * Registers mail.message.subtype with the local ORM for one account, with a single name text
 * column; the constructor turns mail chatter off for it.
 */
package com.branovex.base.addons.mail;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.support.OUser;

/**
 * Message subtypes of mail.message.subtype (registered, not synced).
 */
public class MailMessageSubType extends OModel {
    OColumn name = new OColumn("Name", OVarchar.class);

    public MailMessageSubType(Context context, OUser user) {
        super(context, "mail.message.subtype", user);
        setHasMailChatter(false);
    }
}
