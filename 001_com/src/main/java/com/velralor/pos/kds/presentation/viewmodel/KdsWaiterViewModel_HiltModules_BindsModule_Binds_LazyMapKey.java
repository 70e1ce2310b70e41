/*
 * BindsModule's map key, held as the class's qualified name; keepFieldType references the type.
 */
package com.velralor.pos.kds.presentation.viewmodel;

public final class KdsWaiterViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static KdsWaiterViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velralor.pos.kds.presentation.viewmodel.KdsWaiterViewModel";
}
