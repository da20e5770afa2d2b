/*
 * Starts the app the way a launcher would, under Robolectric with native graphics, so the drawing
 * has real pixels. It finds this package's MAIN/LAUNCHER activity and builds it with that intent.
 * It then renders the window's decor view to target/launch.png and prints the text of each shown
 * text view. Nothing is asserted, so the test passes unless launching, drawing or writing the file
 * throws.
 */
package com.rentevel.ydt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): YdtApplication, then the manifest's launcher activity, as Android starts
 * them; saves a screenshot to target/launch.png and prints the texts on the screen. Plain test
 * runs leave it out; `mvn -q test -Dtest=Launch` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // If the manifest declared no launcher activity, resolveActivity would return null and the
        // next line would throw.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup takes the activity through create, start and resume and makes it visible; passing
        // the launch intent gives getIntent what a real launch would give.
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Runs the work posted to the main looper during startup, so the screenshot shows the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The relative path is resolved against the test's working directory, and opening the
        // stream fails if the target folder is missing.
        File file = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(app.getClass().getSimpleName() + " started " + cls.getSimpleName()
                + "; screenshot: " + file.getAbsolutePath());
        printTexts(decor);
    }

    /**
     * Walks the tree depth first and prints texts in tree order. isShown also checks every
     * ancestor, and buttons and edit fields print too, since they extend TextView.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("text: \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
