package providers;

import android.content.res.Resources;

import app.di.ResourcesHolder;

/**
 * The application resources for the order repositories (screen size, texts).
 */
public final class ResourceProvider implements ResourcesHolder {
    private final Resources resources;

    public ResourceProvider(Resources resources) {
        this.resources = resources;
    }

    @Override
    public Resources getResources() {
        return resources;
    }
}
