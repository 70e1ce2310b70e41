/*
 * Gives a MyFragmentActivity Hilt injection. The constructor registers a ContextAvailableListener
 * that injects when the context becomes available, and a lazily created ActivityComponentManager
 * supplies the component. onCreate and onDestroy set up and clear the SavedStateHandleHolder that
 * Hilt view models use. The default view-model factory is wrapped by Hilt's activity factory.
 */
package com.velralor.pos.kds.presentation.view;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.velralor.pos.guihelper.MyFragmentActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class InjectedActivityBase extends MyFragmentActivity implements GeneratedComponentManagerHolder {
    public volatile ActivityComponentManager componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;
    public SavedStateHandleHolder savedStateHandleHolder;

    public InjectedActivityBase() {
        // Registered in the constructor because context-available listeners fire inside
        // super.onCreate. The cast requires the subclass to be
        // AusgabestelleSettingComposeFragment, which matches the listener's mode 0.
        addOnContextAvailableListener(new ContextAvailableListener((AusgabestelleSettingComposeFragment) this, 0));
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final ActivityComponentManager componentManager() {
        ActivityComponentManager double_check;
        // Uses the same double-checked locking as in the fragment base: lock only while the
        // manager is null, and check again inside the lock.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        double_check = this.componentManager;
        return double_check;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only when the application is a Hilt component holder, and the invalid holder then
        // gets this activity's default creation extras. Because the assignment sits inside the
        // condition, savedStateHandleHolder stays null when the application check fails.
        if ((getApplication() instanceof GeneratedComponentManager) && (this.savedStateHandleHolder = componentManager().getSavedStateHandleHolder()).isInvalid()) {
            this.savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder savedStateHandleHolder = this.savedStateHandleHolder;
        // Null when onCreate skipped the holder setup; otherwise the holder is cleared once the
        // activity is destroyed.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
