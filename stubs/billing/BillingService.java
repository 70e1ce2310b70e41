// Stand-in for Google Play's in-app billing service (IInAppBillingService, Play Billing v3 AIDL), which only a
// device with the Play Store provides. Nothing here talks to a store.
package billing;

public interface BillingService {
}
