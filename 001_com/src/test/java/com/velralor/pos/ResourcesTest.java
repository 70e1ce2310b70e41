package com.velralor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;
import android.view.View;

import app.ui.helpers.AccessibleSnackbar;
import com.velralor.pos.gui.HelpPDF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources aapt links: an app activity inflates its layout and one the code names by its pinned number; theme attributes named by number. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void activityInflatesLayoutsWithPinnedIds() {
        HelpPDF activity = Robolectric.buildActivity(HelpPDF.class).setup().get();
        assertNotNull(activity.findViewById(android.R.id.content));
        // AuthenticationDialog inflates 2131558516 and looks up R.id.dlg_pin_bt_1 in it
        assertEquals(2131558516, R.layout.dialog_authentication);
        View pin = activity.getLayoutInflater().inflate(2131558516, null);
        assertNotNull(pin.findViewById(R.id.dlg_pin_bt_1));
        assertEquals("com.velralor.pos", activity.getPackageName());
    }

    @Test
    public void themeAttributesByNumberResolveToTheThemesValues() {
        // the snackbar's style attributes, which the code names by their numbers (attr type 0x04)
        TypedArray styles = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light)
                .obtainStyledAttributes(AccessibleSnackbar.THEME_ATTRS);
        assertEquals(R.style.Widget_MaterialComponents_Button_TextButton_Snackbar, styles.getResourceId(0, 0));
        assertEquals(R.style.Widget_MaterialComponents_Snackbar_TextView, styles.getResourceId(1, 0));
        styles.recycle();
    }
}
