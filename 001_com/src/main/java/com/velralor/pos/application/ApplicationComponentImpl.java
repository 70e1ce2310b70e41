/*
 * Activity-level Hilt component tied to one app-wide component and one retained component. It
 * creates fragment, view and view-model component builders, handing each the parent components it
 * needs. It also bundles the set of known view-model keys with a view-model builder into the
 * factory Hilt uses to create view models for the activity.
 */
package com.velralor.pos.application;

import com.velralor.pos.gui.Ausgabestelle;
import com.velralor.pos.help.presentation.WebHelpActivity;
import com.velralor.pos.kds.presentation.view.AusgabestelleSettingComposeFragment;
import com.velralor.pos.kds.presentation.view.WaiterKdsControllerActivity;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel_HiltModules;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel_HiltModules;
import com.velralor.pos.kds.presentation.viewmodel.AusgabestelleViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterViewModel_HiltModules;
import com.velralor.pos.kds.presentation.viewmodel.KdsWaiterViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import dispatch.ViewComponentBuilderImpl;
import fragments.FragmentCBuilder;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;

import java.util.Map;

public final class ApplicationComponentImpl extends ActivityEntryComponent {
  public final ApplicationComponentImpl selfComponent = this;

  public final AppComponent singletonComponent;

  public final ActivityRetainedComponentImpl activityRetainedComponent;

  public ApplicationComponentImpl(AppComponent singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent) {
    this.singletonComponent = singletonComponent;
    this.activityRetainedComponent = activityRetainedComponent;
  }

  /**
   * The four inject methods have empty bodies, so calling them sets nothing on the instance passed
   * in.
   */
  @Override
  public final void injectWebHelpActivity(WebHelpActivity webHelpActivity) {
  }

  @Override
  public final void injectAusgabestelle(Ausgabestelle ausgabestelle) {
  }

  @Override
  public final void injectAusgabestelleSettingComposeFragment(AusgabestelleSettingComposeFragment fragment) {
  }

  @Override
  public final void injectWaiterKdsControllerActivity(WaiterKdsControllerActivity activity) {
  }

  @Override
  public final FragmentComponentBuilder fragmentComponentBuilder() {
    // Fields are set directly rather than through a constructor; all three parents are passed so
    // fragments reach the same singleton, retained and activity-level instances.
    FragmentCBuilder builder = new FragmentCBuilder();
    builder.singletonComponent = singletonComponent;
    builder.activityRetainedComponent = activityRetainedComponent;
    builder.activityComponent = selfComponent;
    return builder;
  }

  @Override
  public final ViewComponentBuilder viewComponentBuilder() {
    // Built with no parent component, so nothing from this activity is handed to the view builder.
    return new ViewComponentBuilderImpl();
  }

  @Override
  public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // A fresh key map and a fresh builder are created on each call and bundled into Hilt's
    // factory.
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
        getViewModelKeys(), getViewModelComponentBuilder());
  }

  /**
   * The map is keyed by class-name strings, not Class objects; LazyClassKeyMap lets lookups by
   * class match those names. Each value comes from the view model's KeyModule.provide().
   */
  @Override
  public final Map getViewModelKeys() {
    // Keys for exactly three view models.
    return LazyClassKeyMap.of(MapBuilder.<String, Boolean>newMapBuilder(3)
        .put(AusgabestelleSettingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AusgabestelleSettingViewModel_HiltModules.KeyModule.provide())
        .put(AusgabestelleViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AusgabestelleViewModel_HiltModules.KeyModule.provide())
        .put(KdsWaiterViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, KdsWaiterViewModel_HiltModules.KeyModule.provide())
        .build());
  }

  @Override
  public final ViewModelComponentBuilder getViewModelComponentBuilder() {
    // The activity component itself is not passed, so view models can reach app-wide and
    // retained-scope objects but not activity-scoped ones.
    return new ViewModelComponentBuilderImpl(singletonComponent, activityRetainedComponent);
  }
}
