package com.velralor.pos.application;

import android.view.View;

import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.internal.Preconditions;

/**
 * Builds the view-with-fragment component; no such view of the app is injected, so it carries no
 * bindings.
 */
public final class ViewWithFragmentComponentBuilderImpl implements ViewWithFragmentComponentBuilder {
    public View view;

    @Override
    public ViewWithFragmentComponentBuilder view(View view) {
        this.view = Preconditions.checkNotNull(view);
        return this;
    }

    @Override
    public ViewWithFragmentComponent build() {
        Preconditions.checkBuilderRequirement(view, View.class);
        return new ComponentMarker();
    }
}
