// Stand-in for library.model.BleGattProfile of the Android-BluetoothKit client (com.inuker.bluetooth.library,
// here under a new name; not on Maven); only the members the ble/notify and app code use.
package library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The services and characteristics of a connected device, as UUID strings. */
public class BleGattProfile implements Parcelable {
    public final List<String> services = new ArrayList<>();

    public BleGattProfile() {
    }

    protected BleGattProfile(Parcel in) {
        in.readStringList(services);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(services);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleGattProfile> CREATOR = new Creator<BleGattProfile>() {
        @Override
        public BleGattProfile createFromParcel(Parcel in) {
            return new BleGattProfile(in);
        }

        @Override
        public BleGattProfile[] newArray(int size) {
            return new BleGattProfile[size];
        }
    };
}
