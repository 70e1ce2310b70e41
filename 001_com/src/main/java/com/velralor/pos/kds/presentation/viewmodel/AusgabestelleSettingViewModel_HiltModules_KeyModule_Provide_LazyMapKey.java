/*
 * KeyModule's key-set key. Its string equals the BindsModule key, so both entries name the same
 * class.
 */
package com.velralor.pos.kds.presentation.viewmodel;

public final class AusgabestelleSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AusgabestelleSettingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel";
}
