/*
 * Opens Tische with a user in the session, picks the help menu entry, and checks that the started
 * WebHelpActivity loads the help_url page from the app's assets into its WebView.
 */
package com.velralor.pos.kds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.webkit.WebView;
import app.logout.UserSession;
import com.velralor.pos.PosTest;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.gui.Tische;
import com.velralor.pos.help.R;
import com.velralor.pos.help.presentation.WebHelpActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The help entry of a screen's menu opens the in-app help on the page the app's help address names (a local page). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class HelpTest {

    @Test
    public void helpMenuOpensLocalHelpPage() throws Exception {
        PosTest.startServer();
        DatenbankzugriffLokalAdmin admin = DatenbankzugriffLokalAdmin.getInstanceAndReset(PosTest.ctx);
        long anna = PosTest.user(admin, "Anna", 1234);
        PosTest.transfer(admin);
        // The user is set before Tische is built, using the id that PosTest.user returned for
        // Anna.
        UserSession.getInstance(PosTest.ctx).setUserId(anna);
        Tische tische = Robolectric.buildActivity(Tische.class).setup().get();
        PosTest.settle();
        // R is the help module's class, so menuHelp and help_url are that module's ids.
        PosTest.menu(tische, R.id.menuHelp);
        PosTest.settle();
        Intent intent = shadowOf(tische).getNextStartedActivity();
        assertEquals(WebHelpActivity.class.getName(), intent.getComponent().getClassName());

        WebHelpActivity help = Robolectric.buildActivity(WebHelpActivity.class, intent).setup().get();
        // The WebView is taken to be the content view's first child.
        WebView page = (WebView) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(help.getString(R.string.help_url), url);
        assertTrue(url, url.startsWith("file:///android_asset/"));
        // AssetManager.open throws when no asset has that path, so a missing page fails the test;
        // the stream is opened only to check this.
        help.getAssets().open(url.substring("file:///android_asset/".length())).close(); // the page is in the app
    }
}
