/*
 * Launches SplashActivity, then builds and shows the activity named by the intent it starts. It
 * lays out the window's decor view at 480 by 800 pixels, draws it into a bitmap and writes that as
 * a PNG, then prints the texts on screen and the file's path. Native graphics mode is set so the
 * drawing produces real pixels.
 */
package com.dalvavik.qurantestbed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalvavik.qurantestbed.ui.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the host's part by launching SplashActivity, following the intent it starts
 * into the main screen, and writing that screen to target/screens/main.png with its texts printed.
 * Run with: mvn -q test -Dtest=StartMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain extends AppTest {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
        // The next activity is built from the class the intent names, with the intent itself, so
        // any extras the splash put on it arrive. visible() attaches the window so the decor view
        // can be drawn.
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
        idle();
        View screen = main.getWindow().getDecorView();
        // Exact measure specs force a 480 by 800 layout whatever the window size, and the bitmap
        // has the same size so the whole view fits.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File("target/screens/main.png");
        // mkdirs creates target/screens when absent; its return value is ignored, so an existing
        // directory does not stop the write.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(main.getClass().getSimpleName() + " on screen: " + texts(screen));
        System.out.println("Picture: " + out.getAbsolutePath());
    }
}
