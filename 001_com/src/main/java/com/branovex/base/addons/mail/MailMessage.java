/*
 * Registers mail.message with the local ORM for one account, with only a subject text column; the
 * constructor turns mail chatter off for it.
 */
package com.branovex.base.addons.mail;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.orm.fields.OColumn;
import com.branovex.core.orm.fields.types.OVarchar;
import com.branovex.core.support.OUser;

/**
 * Messages of mail.message (registered, not synced).
 */
public class MailMessage extends OModel {
    OColumn subject = new OColumn("Subject", OVarchar.class);

    public MailMessage(Context context, OUser user) {
        super(context, "mail.message", user);
        setHasMailChatter(false);
    }
}
