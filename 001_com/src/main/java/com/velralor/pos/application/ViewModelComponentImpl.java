package com.velralor.pos.application;

import androidx.lifecycle.SavedStateHandle;

import com.google.common.collect.ImmutableMap;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterViewModel_HiltModules_BindsModule_Binds_LazyMapKey;

import di.DaggerProvider;
import di.LazyKeyMap;
import di.ProviderFactory;

import java.util.Map;

/**
 * One instance per view model. It holds a provider for each of three view models and the scoped
 * providers they depend on.
 */
public final class ViewModelComponentImpl extends ViewModelEntryComponent {
  public final AppComponent singletonComponent;

  public final SavedStateHandle savedStateHandle;

  /**
   * The view-model providers are not memoized, so each get() builds a new view model.
   */
  public final SwitchingProvider ausgabestelleSettingViewModelProvider;

  // Scoped providers, initialized in switch id order before the view model that needs them.
  public final DaggerProvider viewModelScopedProvider2;

  public final DaggerProvider viewModelScopedProvider3;

  public final DaggerProvider viewModelScopedProvider4;

  public final DaggerProvider viewModelScopedProvider5;

  public final DaggerProvider viewModelScopedProvider6;

  public final DaggerProvider viewModelScopedProvider7;

  public final DaggerProvider viewModelScopedProvider8;

  public final DaggerProvider viewModelScopedProvider9;

  public final DaggerProvider viewModelScopedProvider10;

  public final DaggerProvider viewModelScopedProvider11;

  public final SwitchingProvider ausgabestelleViewModelProvider;

  public final DaggerProvider viewModelScopedProvider13;

  public final DaggerProvider viewModelScopedProvider14;

  public final DaggerProvider viewModelScopedProvider15;

  public final DaggerProvider viewModelScopedProvider16;

  public final DaggerProvider viewModelScopedProvider17;

  public final DaggerProvider viewModelScopedProvider18;

  public final SwitchingProvider kdsWaiterViewModelProvider;

  public ViewModelComponentImpl(AppComponent singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent,
      SavedStateHandle savedStateHandleParam) {
    this.singletonComponent = singletonComponent;
    this.savedStateHandle = savedStateHandleParam;
    // Switch ids 0, 1 and 12 are view models; ids 2 to 11 and 13 to 18 are scoped dependencies.
    // Each id must match a case that SwitchingProvider handles, and a reused id would return the
    // wrong binding.
    this.ausgabestelleSettingViewModelProvider = new SwitchingProvider(singletonComponent, this, 0);
    // this is passed out before the remaining fields are assigned, so no provider may be called
    // from inside this constructor.
    this.viewModelScopedProvider2 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 2));
    this.viewModelScopedProvider3 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 3));
    this.viewModelScopedProvider4 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 4));
    this.viewModelScopedProvider5 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 5));
    this.viewModelScopedProvider6 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 6));
    this.viewModelScopedProvider7 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 7));
    this.viewModelScopedProvider8 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 8));
    this.viewModelScopedProvider9 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 9));
    this.viewModelScopedProvider10 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 10));
    this.viewModelScopedProvider11 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 11));
    // Assigned after scoped ids 2 to 11, which keeps to the ordering rule above.
    this.ausgabestelleViewModelProvider = new SwitchingProvider(singletonComponent, this, 1);
    this.viewModelScopedProvider13 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 13));
    this.viewModelScopedProvider14 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 14));
    this.viewModelScopedProvider15 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 15));
    this.viewModelScopedProvider16 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 16));
    this.viewModelScopedProvider17 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 17));
    this.viewModelScopedProvider18 = ProviderFactory.memoize(new SwitchingProvider(singletonComponent, this, 18));
    // Assigned last even though its id 12 sits between 11 and 13, after the scoped providers 13 to
    // 18.
    this.kdsWaiterViewModelProvider = new SwitchingProvider(singletonComponent, this, 12);
  }

  @Override
  public final Map getHiltViewModelMap() {
    // A new map on each call over the same providers. Its three keys line up with the activity's
    // key map, and a view model missing from either map cannot be created.
    return new LazyKeyMap(ImmutableMap.of(AusgabestelleSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ausgabestelleSettingViewModelProvider, AusgabestelleViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ausgabestelleViewModelProvider, KdsWaiterViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, kdsWaiterViewModelProvider));
  }

  @Override
  public final Map getHiltViewModelAssistedMap() {
    // No view model here uses assisted injection, so the map is always empty.
    return ImmutableMap.of();
  }
}
