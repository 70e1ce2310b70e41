/*
 * Collects an activity and then builds the activity component, which here is an
 * ApplicationComponentImpl wired to the singleton and activity-retained components given to the
 * constructor. activity(...) must be called before build(), which rejects a builder whose activity
 * was never set; the activity is checked but not handed to the created component.
 */
package activities;

import android.app.Activity;

import com.velralor.pos.application.ActivityRetainedComponentImpl;
import com.velralor.pos.application.AppComponent;
import com.velralor.pos.application.ApplicationComponentImpl;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.internal.Preconditions;

/**
 * Builds the activity component (ApplicationComponentImpl) below an activity-retained component.
 */
public final class ActivityCBuilder implements ActivityComponentBuilder {
    public final AppComponent singletonComponent;
    public final ActivityRetainedComponentImpl activityRetainedComponent;
    public Activity activity;

    public ActivityCBuilder(AppComponent singletonComponent, ActivityRetainedComponentImpl activityRetainedComponent) {
        this.singletonComponent = singletonComponent;
        this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
        // Null is rejected at once, so build() can only fail when this setter was skipped.
        this.activity = Preconditions.checkNotNull(activity);
        return this;
    }

    @Override
    public ActivityComponent build() {
        // Dagger throws IllegalStateException here when activity(...) was never called.
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ApplicationComponentImpl(singletonComponent, activityRetainedComponent);
    }
}
