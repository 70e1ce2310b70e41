/*
 * Fragment-level Hilt component that stores only its activity component, taking the other two
 * parents without keeping them, and forwards view-model factory requests to that activity
 * component.
 */
package com.velralor.pos.application;

import com.velralor.pos.kds.presentation.view.AusgabestelleComposeFragment;

import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public final class ViewWithFragmentComponentImpl extends FragmentEntryComponent {
  public final ApplicationComponentImpl applicationComponent;

  public ViewWithFragmentComponentImpl(AppComponent singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent,
      ApplicationComponentImpl applicationComponent) {
    this.applicationComponent = applicationComponent;
  }

  @Override
  public final void injectAusgabestelleComposeFragment(AusgabestelleComposeFragment fragment) {
  }

  @Override
  public final ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
    return new ViewWithFragmentComponentBuilderImpl();
  }

  @Override
  public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // Delegating means view models in these fragments come from the same key set and builder as
    // the activity's.
    return applicationComponent.getHiltInternalFactoryFactory();
  }
}
