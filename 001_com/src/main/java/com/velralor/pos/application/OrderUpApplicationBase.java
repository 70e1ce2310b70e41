/*
 * Application base that owns the lazily built app-wide Hilt component and runs a one-time
 * injection step in onCreate, before the parent App's own onCreate.
 */
package com.velralor.pos.application;

import com.branovex.App;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class OrderUpApplicationBase extends App implements GeneratedComponentManagerHolder {
  /**
   * The lambda runs only when a component is first requested, so no graph is built while the
   * application object is being constructed.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> new AppComponent(new ApplicationContextModule(this)));

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  public void hiltInternalInject() {
    // The flag keeps repeated calls from running the injection step twice.
    if (!injected) {
      injected = true;
      orderup_GeneratedInjector injector = (orderup_GeneratedInjector) generatedComponent();
      orderup application = (orderup) UnsafeCasts.unsafeCast(this);
    }
  }

  private boolean injected = false;

  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }
}
