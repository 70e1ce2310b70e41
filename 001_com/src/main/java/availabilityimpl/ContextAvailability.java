package availabilityimpl;

import android.content.Context;

import availability.EntryPointHolder;

/**
 * Gives the help screens the application context (for the help url).
 */
public final class ContextAvailability implements EntryPointHolder {
    private final Context context;

    public ContextAvailability(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
