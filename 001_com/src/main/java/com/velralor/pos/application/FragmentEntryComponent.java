/*
 * Hilt component type for the fragment scope, joining FragmentComponent with
 * AusgabestelleComposeFragment's injector and the entry points for view-model factories and
 * fragment-bound view components.
 */
package com.velralor.pos.application;

import com.velralor.pos.kds.presentation.view.AusgabestelleComposeFragment_GeneratedInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Abstract and empty; every method it offers is inherited from these interfaces.
 */
public abstract class FragmentEntryComponent implements
      AusgabestelleComposeFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
}
