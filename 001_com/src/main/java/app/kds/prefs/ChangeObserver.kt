package app.kds.prefs

/** Binding type for the order change observer; implemented by OrderChangeObserver. */
interface ChangeObserver
