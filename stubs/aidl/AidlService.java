// Stand-in for the Sunmi T2mini customer LCD service (woyou.aidlservice.jiuiv5.IWoyouService) as the
// app binds it; the device service is not available here.
package aidl;

import android.os.IInterface;

public interface AidlService extends IInterface {
}
