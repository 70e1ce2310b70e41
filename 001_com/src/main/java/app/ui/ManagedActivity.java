/*
 * Lazily creates one ActivityComponentManager per activity and routes generatedComponent and the
 * default ViewModel factory through it. During onCreate it takes the SavedStateHandleHolder from
 * that manager and fills in creation extras if the holder reports itself invalid; onDestroy clears
 * the holder again, so its lifetime matches the activity's.
 */
package app.ui;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.velralor.pos.gui.Ausgabestelle;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.kds.presentation.view.ContextAvailableListener;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

// Hilt base activity providing the activity component manager
public abstract class ManagedActivity extends MyFragmentActivityAuthentication implements GeneratedComponentManagerHolder {

    /**
     * volatile so that the unlocked null check in componentManager sees a fully built manager
     * published by another thread.
     */
    public volatile ActivityComponentManager activityComponentManager;

    public final Object componentLock = new Object();

    public boolean injected = false;

    public SavedStateHandleHolder savedStateHandleHolder;

    public ManagedActivity() {
        // Registers a listener that runs once a context is available; it casts this to
        // Ausgabestelle, so a subclass has to be one.
        addOnContextAvailableListener(new ContextAvailableListener((Ausgabestelle) this, 2));
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the second check inside the lock stops two threads that both saw
        // null from creating two managers.
        if(activityComponentManager == null) {
            synchronized(componentLock) {
                if(activityComponentManager == null) {
                    activityComponentManager = new ActivityComponentManager(this);
                }
            }
        }
        return activityComponentManager;
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The holder is only set up when the application is a generated component manager;
        // otherwise the field stays null and onDestroy skips clearing.
        if(getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            if(savedStateHandleHolder.isInvalid()) {
                savedStateHandleHolder.setExtras(
                        getDefaultViewModelCreationExtras());
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
