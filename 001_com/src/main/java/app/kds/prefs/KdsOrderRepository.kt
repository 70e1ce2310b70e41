package app.kds.prefs

/** Binding type for the waiter order repository; implemented by WaiterOrderRepository. */
interface KdsOrderRepository
