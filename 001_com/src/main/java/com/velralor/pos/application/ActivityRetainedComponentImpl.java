/*
 * Activity-retained Hilt component: it keeps the app-wide component, hands both itself and that
 * component to each new activity component builder, and serves one lifecycle object per instance
 * through a cached provider built in the constructor.
 */
package com.velralor.pos.application;

import activities.ActivityCBuilder;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

public final class ActivityRetainedComponentImpl extends ActivityRetainedEntryComponent {
  public final ActivityRetainedComponentImpl selfComponent = this;

  public final AppComponent singletonComponent;

  public final Provider activityRetainedLifecycleProvider;

  public ActivityRetainedComponentImpl(AppComponent singletonComponent) {
    this.singletonComponent = singletonComponent;
    // Wrapped in DoubleCheck so getActivityRetainedLifecycle keeps returning the first lifecycle it
    // produced.
    this.activityRetainedLifecycleProvider = DoubleCheck.provider(new ActivityRetainedLifecycleProvider());
  }

  @Override
  public final ActivityComponentBuilder activityComponentBuilder() {
    // A new builder on every call; each activity component built from it shares this retained
    // component as its parent.
    return new ActivityCBuilder(singletonComponent, selfComponent);
  }

  @Override
  public final ActivityRetainedLifecycle getActivityRetainedLifecycle() {
    return (ActivityRetainedLifecycle) activityRetainedLifecycleProvider.get();
  }
}
