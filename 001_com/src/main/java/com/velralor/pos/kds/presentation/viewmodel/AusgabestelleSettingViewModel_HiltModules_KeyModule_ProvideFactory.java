/*
 * Supplies the KeyModule marker value through a Provider. create returns one shared instance, and
 * get boxes the boolean that KeyModule.provide returns.
 */
package com.velralor.pos.kds.presentation.viewmodel;

import dagger.internal.Provider;

public final class AusgabestelleSettingViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AusgabestelleSettingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AusgabestelleSettingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: INSTANCE is built once, when create first touches this class, through JVM class
   * initialization.
   */
  public static final class InstanceHolder {
    static final AusgabestelleSettingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AusgabestelleSettingViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
