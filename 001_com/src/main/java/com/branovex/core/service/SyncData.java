package com.branovex.core.service;

import com.branovex.core.orm.OModel;
import com.branovex.core.rpc.helper.ODomain;

/**
 * One step of a sync run: the Odoo model to sync with the server (or null), its extra domain,
 * and the POS model to sync it with on the POS side (or null).
 */
public class SyncData {
    public final Class<? extends OModel> mModel;
    public final ODomain mDomain;
    public final Class<?> mPOSModel;

    public SyncData(Class<? extends OModel> model, ODomain domain, Class<?> posModel) {
        mModel = model;
        mDomain = domain;
        mPOSModel = posModel;
    }
}
