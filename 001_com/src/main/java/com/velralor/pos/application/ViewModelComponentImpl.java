/*
 * Per-view-model Hilt component that owns one provider per binding, each a SwitchingProvider given
 * this component and an integer id. Ids 0, 1 and 12 serve the three view models and stay
 * unwrapped. The rest are wrapped in DoubleCheck, so each yields one shared instance for the life
 * of this component. getHiltViewModelMap exposes the three view-model providers under their
 * class-key names.
 */
package com.velralor.pos.application;

import androidx.lifecycle.SavedStateHandle;

import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterViewModel_HiltModules_BindsModule_Binds_LazyMapKey;

import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Provider;

import java.util.Map;

public final class ViewModelComponentImpl extends ViewModelEntryComponent {
  /**
   * App-wide component handed to every SwitchingProvider built below.
   */
  public final AppComponent singletonComponent;

  /**
   * The handle from the builder, held for the lifetime of this component.
   */
  public final SavedStateHandle savedStateHandle;

  public final SwitchingProvider ausgabestelleSettingViewModelProvider;

  // Scoped providers, initialized in switch id order before the view model that needs them.
  public final Provider viewModelScopedProvider2;

  public final Provider viewModelScopedProvider3;

  public final Provider viewModelScopedProvider4;

  public final Provider viewModelScopedProvider5;

  public final Provider viewModelScopedProvider6;

  public final Provider viewModelScopedProvider7;

  public final Provider viewModelScopedProvider8;

  public final Provider viewModelScopedProvider9;

  public final Provider viewModelScopedProvider10;

  public final Provider viewModelScopedProvider11;

  public final SwitchingProvider ausgabestelleViewModelProvider;

  public final Provider viewModelScopedProvider13;

  public final Provider viewModelScopedProvider14;

  public final Provider viewModelScopedProvider15;

  public final Provider viewModelScopedProvider16;

  public final Provider viewModelScopedProvider17;

  public final Provider viewModelScopedProvider18;

  public final SwitchingProvider kdsWaiterViewModelProvider;

  public ViewModelComponentImpl(AppComponent singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent,
      SavedStateHandle savedStateHandleParam) {
    this.singletonComponent = singletonComponent;
    this.savedStateHandle = savedStateHandleParam;
    // Passing this before the constructor finishes means any get that read a field during
    // construction would see the later fields still null.
    this.ausgabestelleSettingViewModelProvider = new SwitchingProvider(singletonComponent, this, 0);
    // Each field suffix equals its switch id: viewModelScopedProvider2 wraps id 2, and so on up to
    // 11, then 13 to 18; id 12 goes to kdsWaiterViewModelProvider instead.
    this.viewModelScopedProvider2 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 2));
    this.viewModelScopedProvider3 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 3));
    this.viewModelScopedProvider4 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 4));
    this.viewModelScopedProvider5 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 5));
    this.viewModelScopedProvider6 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 6));
    this.viewModelScopedProvider7 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 7));
    this.viewModelScopedProvider8 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 8));
    this.viewModelScopedProvider9 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 9));
    this.viewModelScopedProvider10 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 10));
    this.viewModelScopedProvider11 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 11));
    // Id 1 is assigned here, after ids 2 to 11, matching the order of the field declarations.
    this.ausgabestelleViewModelProvider = new SwitchingProvider(singletonComponent, this, 1);
    this.viewModelScopedProvider13 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 13));
    this.viewModelScopedProvider14 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 14));
    this.viewModelScopedProvider15 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 15));
    this.viewModelScopedProvider16 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 16));
    this.viewModelScopedProvider17 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 17));
    this.viewModelScopedProvider18 = DoubleCheck.provider(new SwitchingProvider(singletonComponent, this, 18));
    // Assigned last, after ids 13 to 18.
    this.kdsWaiterViewModelProvider = new SwitchingProvider(singletonComponent, this, 12);
  }

  @Override
  public final Map getHiltViewModelMap() {
    // Built anew on each call with room for three entries; the values are the unwrapped providers,
    // so the map hands out providers, not instances.
    return LazyClassKeyMap.of(MapBuilder.<String, Object>newMapBuilder(3)
        .put(AusgabestelleSettingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ausgabestelleSettingViewModelProvider)
        .put(AusgabestelleViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ausgabestelleViewModelProvider)
        .put(KdsWaiterViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, kdsWaiterViewModelProvider)
        .build());
  }

  @Override
  public final Map getHiltViewModelAssistedMap() {
    // Empty, so no view model here is created through an assisted factory.
    return java.util.Collections.emptyMap();
  }
}
