/*
 * Runs the app's start-up once as a single Robolectric test. Each activity is set up fully and
 * given time to settle before its next started activity is read. The loop follows that chain until
 * an activity starts nothing, and that last activity is the one whose texts are printed and whose
 * window is drawn.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubapi.StubApiServer;
import uk.co.calreno.teamfirst.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here. This starts the stand-in API, launches MainActivity
 * as the launcher does, starts each activity the app asks for in turn, then prints the screen that
 * ends up shown and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubApiServer.start();

        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a home screen sends, so code that reads
        // the start intent sees the same values here.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // settle must run before the next started activity is read, because API answers can be
        // what starts it.
        settle();

        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // The class is loaded by the name in the intent's component, so each followed intent
            // must name one. asSubclass throws ClassCastException for a class that is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            settle();
        }

        // Texts are gathered from the decor view, so text outside the content view, such as an
        // action bar title, is included too.
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + activity.getClass().getName() + "\n" + texts);

        // Each size is at least 1 because createBitmap rejects zero, as happens with a view that
        // was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Lets the API's answers arrive on the main thread. */
    private static void settle() throws InterruptedException {
        // 100 rounds of idling with a 10 ms sleep give background responses about a second to be
        // posted and run.
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is hidden, and returning here skips the
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
