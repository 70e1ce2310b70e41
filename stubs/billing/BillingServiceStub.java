// Stand-in for the client side of Google Play's in-app billing service (IInAppBillingService.Stub). It answers
// unpaid: every buy request gets response code 3 (billing unavailable) and no buy intent.
package billing;

import android.os.Bundle;
import android.os.RemoteException;

public class BillingServiceStub implements BillingService {

    public Bundle getBuyIntent(String packageName, String sku) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 3);
        return bundle;
    }
}
