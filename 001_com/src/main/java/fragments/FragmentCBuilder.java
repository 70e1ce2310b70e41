/*
 * Collects three ancestor components in public fields plus a fragment, then builds a
 * ViewWithFragmentComponentImpl from the ancestors. Callers set the fields, call fragment(), then
 * build().
 */
package fragments;

import androidx.fragment.app.Fragment;

import com.velralor.pos.application.ActivityRetainedComponentImpl;
import com.velralor.pos.application.AppComponent;
import com.velralor.pos.application.ApplicationComponentImpl;
import com.velralor.pos.application.ViewWithFragmentComponentImpl;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.internal.Preconditions;

/**
 * Builds the fragment component; the activity component sets the three ancestors.
 */
public final class FragmentCBuilder implements FragmentComponentBuilder {
    public AppComponent singletonComponent;
    public ActivityRetainedComponentImpl activityRetainedComponent;
    public ApplicationComponentImpl activityComponent;
    public Fragment fragment;

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
        // A null fragment throws here at once, not later in build.
        this.fragment = Preconditions.checkNotNull(fragment);
        return this;
    }

    @Override
    public FragmentComponent build() {
        // Throws if fragment() was never called. The fragment itself is not handed on, and the
        // three ancestor fields go to the constructor unchecked, null included.
        Preconditions.checkBuilderRequirement(fragment, Fragment.class);
        return new ViewWithFragmentComponentImpl(singletonComponent, activityRetainedComponent, activityComponent);
    }
}
