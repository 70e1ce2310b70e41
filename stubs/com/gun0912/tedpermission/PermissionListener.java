// Stand-in for gun0912 TedPermission (io.github.ParkSangGwon:tedpermission), which no registry here serves.
// Only the callback interface the app implements.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
