/*
 * Supplies the KeyModule marker value through a Provider. create returns one shared instance, and
 * get boxes the boolean from KeyModule.provide.
 */
package com.velralor.pos.kds.presentation.viewmodel;

import dagger.internal.Provider;

public final class KdsWaiterViewModel_HiltModules_KeyModule_ProvideFactory implements Provider {
  @Override
  public Boolean get() {
    return provide();
  }

  public static KdsWaiterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return KdsWaiterViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: INSTANCE is built once, when create first touches this class, through JVM class
   * initialization.
   */
  public static final class InstanceHolder {
    static final KdsWaiterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KdsWaiterViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
