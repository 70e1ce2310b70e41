/*
 * Registers KdsWaiterViewModel with Hilt's view model lookup through two modules keyed by the same
 * class. BindsModule, installed in ViewModelComponent, binds the view model into the ViewModel
 * map. KeyModule, installed in ActivityRetainedComponent, adds a true entry to the key set that
 * marks the class as one Hilt can create.
 */
package com.velralor.pos.kds.presentation.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(
    topLevelClass = KdsWaiterViewModel.class
)
public final class KdsWaiterViewModel_HiltModules {
  /**
   * Never instantiated; only the nested modules are used.
   */
  private KdsWaiterViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(KdsWaiterViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(KdsWaiterViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(KdsWaiterViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
