/*
 * Runs the app's start path on a phone-sized screen: launches the start activity, presses start,
 * checks that the licence reads as not active, logs in with PIN 1234 to reach Tische, prints that
 * screen's texts and saves a PNG of it.
 */
package com.velralor.pos.gui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.branovex.core.account.OdooLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Start command (README): mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        OrderUpActivity act = StartPath.launch();
        StartPath.pressStart(act);
        System.out.println("Licence check: " + ShadowToast.getTextOfLatestToast());
        assertEquals(OdooLogin.LICENSE_NOT_ACTIVE, OdooLogin.isLicenseActiv(act));

        // The decor view is the whole window, so the texts and the picture cover every view on the
        // screen.
        View screen = StartPath.toTische(act, 1234).getWindow().getDecorView();
        System.out.println("Screen after PIN login: Tische");
        for (String text : StartPath.texts(screen)) {
            System.out.println("  " + text);
        }
        // At 360 by 640 dp and xxhdpi (3x), a full-screen view is 1080 by 1920 pixels; a zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the NATIVE graphics mode makes this draw real pixels.
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
