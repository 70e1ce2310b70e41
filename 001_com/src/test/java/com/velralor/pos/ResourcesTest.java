package com.velralor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.velralor.pos.gui.HelpPDF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The resources aapt links: an app activity inflates its layout and one the code names by its pinned number. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void activityInflatesLayoutsWithPinnedIds() {
        HelpPDF activity = Robolectric.buildActivity(HelpPDF.class).setup().get();
        assertNotNull(activity.findViewById(android.R.id.content));
        // AuthenticationDialog inflates 2131558516 and looks up R.id.btn_one in it
        assertEquals(2131558516, R.layout.dialog_authentication);
        View pin = activity.getLayoutInflater().inflate(2131558516, null);
        assertNotNull(pin.findViewById(R.id.btn_one));
        assertEquals("com.velralor.pos", activity.getPackageName());
    }
}
