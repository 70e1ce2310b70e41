// Stand-in for org.aviran.cookiebar2:cookiebar2 (CookieBar, a top/bottom notice bar), which no registry serves.
// Only the members the app calls; show() puts title and message into a toast.
package org.aviran.cookiebar2;

import android.app.Activity;
import android.widget.Toast;

public final class CookieBar {
    public static Builder build(Activity activity) {
        return new Builder(activity);
    }

    public static void dismiss(Activity activity) {
    }

    public static final class Builder {
        private final Activity activity;
        private String title = "";
        private String message = "";

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDuration(long duration) {
            return this;
        }

        public Builder setCustomView(int layoutId) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCookiePosition(int gravity) {
            return this;
        }

        public void show() {
            Toast.makeText(activity, title + " " + message, Toast.LENGTH_LONG).show();
        }
    }
}
