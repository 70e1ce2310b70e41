/*
 * Base activity that connects WaiterKdsControllerActivity to Hilt. It lazily creates one
 * ActivityComponentManager and exposes that manager's component. It routes default view model
 * creation through Hilt's factory. It fetches a SavedStateHandleHolder in onCreate and clears it
 * in onDestroy. It also closes the activity when the inherited login timeout expires.
 */
package com.velralor.pos.kds.presentation.view;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Hilt component base for {@link WaiterKdsControllerActivity}.
 */
public abstract class GeneratedComponentActivity extends MyFragmentActivityAuthentication implements GeneratedComponentManagerHolder {
    /**
     * Stays null unless onCreate fetched it, which happens only under an application that is a
     * GeneratedComponentManager.
     */
    public SavedStateHandleHolder savedStateHandleHolder;
    /**
     * Volatile, so the unlocked first check in componentManager sees a fully built manager or
     * null.
     */
    public volatile ActivityComponentManager componentManagerInstance;
    public final Object componentLock = new Object();
    public boolean injectionDone = false;

    public GeneratedComponentActivity() {
        // Casts this to WaiterKdsControllerActivity, so constructing any other subclass throws
        // ClassCastException.
        addOnContextAvailableListener(new ContextAvailableListener((WaiterKdsControllerActivity) this, 1));
    }

    @Override
    public void LoginTimeoutExpired() {
        // When the inherited login timeout expires, the activity closes itself.
        finish();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the inherited factory, so view models marked for Hilt injection are built by Hilt
        // and all others fall back to the default factory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The assignment inside the condition stores the holder for onDestroy. Extras are set only
        // while that holder is still invalid.
        if (getApplication() instanceof GeneratedComponentManager
                && (savedStateHandleHolder = componentManager().getSavedStateHandleHolder()).isInvalid()) {
            savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder holder = this.savedStateHandleHolder;
        // Null when onCreate never fetched a holder, so there is nothing to clear.
        if (holder != null) {
            holder.clear();
        }
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked lazy creation of the component manager.
        if (componentManagerInstance == null) {
            Object lock;
            lock = this.componentLock;
            synchronized (lock) {
                if (componentManagerInstance == null) {
                    componentManagerInstance = new ActivityComponentManager(this);
                }
            }
        }
        return componentManagerInstance;
    }
}
