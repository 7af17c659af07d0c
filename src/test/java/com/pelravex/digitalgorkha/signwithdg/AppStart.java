/*
 * Runs the launch path end to end: the splash is built, and the test waits for it to start the
 * login screen. It then collects that screen's visible text, saves a PNG of it and checks that one
 * of two expected headings shows.
 */
package com.pelravex.digitalgorkha.signwithdg;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelravex.digitalgorkha.sigmwithdg.splash.LoginRegActivity;
import com.pelravex.digitalgorkha.sigmwithdg.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the stand-in server runs, the launcher starts the splash, and the next screen shows. */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server at " + server.baseUrl());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits until the splash has started the login screen, then builds that screen from the
        // splash's own intent.
        Activity shown = next(LoginRegActivity.class);
        View screen = shown.getWindow().getDecorView();
        String text = visibleText(screen);
        System.out.println("Screen: " + shown.getClass().getName() + "\n" + text);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // The screen text is the failure message, so a failing run shows what was on screen.
        assertTrue(text, text.contains("Factory Login") || text.contains("Please select login"));
    }
}
