/*
 * Gives a Compose fragment Hilt field injection. A lazily built FragmentComponentManager supplies
 * the generated component, and attach wraps the host context and injects the concrete
 * AusgabestelleComposeFragment. getContext and onGetLayoutInflater hand out component-aware
 * wrappers instead of the raw context, and the view-model factory is routed through Hilt's
 * fragment factory. Both onAttach overloads share the injected flag, so whichever runs first
 * injects and the other skips.
 */
package com.velralor.pos.kds.presentation.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Subclasses must be AusgabestelleComposeFragment, because both onAttach overloads cast this to
 * that type before injecting.
 */
public abstract class AusgabestelleComposeFragmentBase extends Fragment implements GeneratedComponentManagerHolder {
    /**
     * Volatile so the unlocked first read in componentManager sees a manager that another thread
     * has fully published.
     */
    public volatile FragmentComponentManager componentManager;
    public ContextWrapper contextWrapper;
    /**
     * Set from the Hilt get-context flag when the wrapper is built; when true, getContext keeps
     * returning the wrapper even after the base context is gone.
     */
    public boolean contextWrapperReady;
    public final Object componentLock = new Object();
    public boolean injected = false;

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final FragmentComponentManager componentManager() {
        FragmentComponentManager double_check;
        // Double-checked locking: the outer test skips the lock once a manager exists, and the
        // inner test stops two threads that both saw null from building two managers.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        double_check = this.componentManager;
        return double_check;
    }

    @Override // androidx.fragment.app.Fragment
    public final Context getContext() {
        // Returns null only when the fragment has no base context and the flag is false; otherwise
        // it returns the wrapper built on first attach.
        if (super.getContext() == null) {
            if (!this.contextWrapperReady) {
                return null;
            }
        }
        ensureContextWrapper();
        return this.contextWrapper;
    }

    public final void ensureContextWrapper() {
        // The wrapper is built only once and reads super.getContext(), so the first call must come
        // after attach, as both onAttach overloads ensure.
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.contextWrapperReady = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Context context) {
        super.onAttach(context);
        ensureContextWrapper();
        // Setting the flag first means a second onAttach for the same attach finds it set and does
        // not inject again.
        if (!this.injected) {
            this.injected = true;
            ((AusgabestelleComposeFragment_GeneratedInjector) generatedComponent()).injectAusgabestelleComposeFragment((AusgabestelleComposeFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override // androidx.fragment.app.Fragment
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Clones the inflater over a wrapper so that views inflated for this fragment resolve
        // against the Hilt component.
        return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override // androidx.fragment.app.Fragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // Throws if a wrapper already exists but belongs to a different activity, which means the
        // fragment was reattached to a new host.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        ensureContextWrapper();
        if (!this.injected) {
            this.injected = true;
            ((AusgabestelleComposeFragment_GeneratedInjector) generatedComponent()).injectAusgabestelleComposeFragment((AusgabestelleComposeFragment) UnsafeCasts.unsafeCast(this));
        }
    }
}
