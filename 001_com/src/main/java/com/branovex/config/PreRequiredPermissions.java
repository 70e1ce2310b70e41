/*
 * Supplies DevicePermissionHelper with the permissions to request up front; the list holds only
 * external storage write access.
 */
package com.branovex.config;

import android.Manifest;

import com.branovex.core.tools.permissions.DevicePermissionHelper;

public class PreRequiredPermissions implements DevicePermissionHelper.DevicePermissionImpl {

    public static final String TAG = "PreRequiredPermissions";

    @Override
    public String[] permissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
