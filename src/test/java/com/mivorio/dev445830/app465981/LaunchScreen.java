/*
 * Starts one activity of the app inside Robolectric, either the one that resolves as the package's
 * launcher or the class the screen system property names. Setup brings it to resumed, and its
 * decor view is walked to print visible texts and drawn into a PNG. Native graphics mode makes the
 * drawing render real pixels.
 */
package com.mivorio.dev445830.app465981;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric, its host here: the manifest's MAIN/LAUNCHER screen, or the
 * screen that -Dscreen=<class> names. Prints the texts on the screen and draws it into
 * target/screen.png. Run it with: mvn -B test -Dtest=LaunchScreen [-Dscreen=Gallery58818]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "");
        Class<? extends Activity> activityClass;
        if (screen.isEmpty()) {
            // The launcher intent is limited to the app's package; if no activity resolves, info
            // is null and the test fails there.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            screen = info.activityInfo.name;
        } else if (!screen.contains(".")) {
            screen = "com.mivorio.dev445830.app465981." + screen;
        }
        // asSubclass throws ClassCastException when the named class is not an Activity.
        activityClass = Class.forName(screen).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(activityClass).setup().get();
        // Work that was posted during setup runs before the texts are read and the screen is
        // drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen + " \"" + activity.getTitle() + "\"");
        printTexts(root);

        // Bitmap.createBitmap rejects a width or height of zero, so this fails if the decor view
        // was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn into target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Every TextView subclass, such as Button or EditText, prints its non-empty text in
        // depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
