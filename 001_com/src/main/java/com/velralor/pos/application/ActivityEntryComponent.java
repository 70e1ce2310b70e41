/*
 * Hilt component type for the activity scope. It joins ActivityComponent with the injector
 * interfaces of Ausgabestelle, WebHelpActivity, AusgabestelleSettingComposeFragment and
 * WaiterKdsControllerActivity, plus Hilt entry points for view-model factories and for building
 * fragment and view components.
 */
package com.velralor.pos.application;

import com.velralor.pos.gui.Ausgabestelle_GeneratedInjector;
import com.velralor.pos.help.presentation.WebHelpActivity_GeneratedInjector;
import com.velralor.pos.kds.presentation.view.AusgabestelleSettingComposeFragment_GeneratedInjector;
import com.velralor.pos.kds.presentation.view.WaiterKdsControllerActivity_GeneratedInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Declares no members of its own, so its whole contract is the union of the interfaces listed
 * here.
 */
public abstract class ActivityEntryComponent implements
      Ausgabestelle_GeneratedInjector,
      WebHelpActivity_GeneratedInjector,
      AusgabestelleSettingComposeFragment_GeneratedInjector,
      WaiterKdsControllerActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
}
