/*
 * Declares a model with an empty model name and no columns or overrides of its own.
 */
package com.branovex.base.addons.res;

import android.content.Context;

import com.branovex.core.orm.OModel;
import com.branovex.core.support.OUser;

public class SessionLocation extends OModel {


    public SessionLocation(Context context, OUser user) {
        super(context, "", user);

    }
}
