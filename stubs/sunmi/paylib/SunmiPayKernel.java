// Stand-in for sunmi.paylib.SunmiPayKernel of the Sunmi pay SDK (vendor aar, binds the pay
// hardware service on Sunmi devices; not on Maven). There is no pay service here: initPaySDK
// never connects, so mReadCardOptV2 stays null and onConnectPaySDK is not called.
package sunmi.paylib;

import android.content.Context;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

public class SunmiPayKernel {
    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    private static final SunmiPayKernel sInstance = new SunmiPayKernel();
    public ReadCardOptV2 mReadCardOptV2 = null;

    public static SunmiPayKernel getInstance() {
        return sInstance;
    }

    public boolean initPaySDK(Context context, ConnectCallback callback) {
        return false;
    }

    public void destroyPaySDK() {
        mReadCardOptV2 = null;
    }
}
