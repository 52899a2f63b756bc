package com.talviria.badgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host: builds the activity that the manifest's launcher
 * intent names, as the launcher would, and saves a picture of its window to target/badgr.png.
 * It is the start, not a test: run it with mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * The cast is unchecked: the caller's T must match the manifest's launcher activity, or a
     * ClassCastException comes where the result is used.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher activity, which makes the next line throw a
        // NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());

        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    @Test
    public void launch() throws Exception {
        View window = start().get().getWindow().getDecorView();
        // Sized by the window that setup() laid out; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));

        try (FileOutputStream out = new FileOutputStream("target/badgr.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
