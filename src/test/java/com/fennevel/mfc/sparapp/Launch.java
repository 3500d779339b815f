/*
 * Starts the app's launcher activity under Robolectric with native graphics, prints its visible
 * view tree and saves a PNG of its window. launch() gets the launch intent from the package
 * manager and builds that activity through the full setup lifecycle. It then drains the main
 * looper so that posted work has run. Only then does it hand the window's decor view first to dump
 * and then to screenshot. The image goes to the path in the system property shot.path, or to
 * target/launch.png when that property is unset.
 */
package com.fennevel.mfc.sparapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Not a test (its name is outside surefire's patterns): Start runs it for `mvn exec:java`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent's component names the launcher activity class, which is loaded by name on the
        // next lines so that no activity class is hard-coded here.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launch intent: " + intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible, so the decor view
        // is attached and laid out before it is dumped or drawn.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the tasks queued on the main thread so that the title and the tree reflect any work
        // the activity posted during startup.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started " + activity.getClass().getName() + " title=" + activity.getTitle());
        dump(activity.getWindow().getDecorView(), "");
        screenshot(activity, new File(System.getProperty("shot.path", "target/launch.png")));
    }

    static void dump(View v, String indent) {
        // Returning here skips an invisible or gone view together with its whole subtree, because
        // the recursion below is never reached.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String id = "";
        if (v.getId() > 0) {
            // getResourceName throws a Resources.NotFoundException, which is a RuntimeException,
            // for ids that are not in the resources, so such an id is printed in hex instead.
            try { id = " id=" + v.getResources().getResourceName(v.getId()); } catch (RuntimeException e) { id = " id=" + Integer.toHexString(v.getId()); }
        }
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level of nesting adds two spaces, so the printed indent mirrors the depth in
            // the tree.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this needs the decor to have been
        // laid out by setup() first.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // getAbsoluteFile comes first so that a bare relative file name still has a parent
        // directory to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + decor.getWidth() + "x" + decor.getHeight() + " -> " + file.getAbsolutePath());
    }
}
