/*
 * Unscoped Provider whose get delegates to Hilt's lifecycle factory; ActivityRetainedComponentImpl
 * wraps it in DoubleCheck so each component reuses one lifecycle.
 */
package com.velralor.pos.application;

import dagger.internal.Provider;

import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;

public final class ActivityRetainedLifecycleProvider implements Provider {
  @Override
  public final Object get() {
    return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
  }
}
