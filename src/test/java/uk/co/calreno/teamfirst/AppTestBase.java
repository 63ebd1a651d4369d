package uk.co.calreno.teamfirst;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubapi.StubApiServer;
import uk.co.calreno.teamfirst.models.User;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup: a fresh stand-in API, and helpers to wait for its answers on the main thread. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The seed's ready supporter (team 1, Thames University, London). */
    protected static final int USER_ID = 1;

    protected StubApiServer api;
    protected Application app;
    private final java.util.List<String> answered = new java.util.ArrayList<>();

    @Before
    public void startApi() {
        api = StubApiServer.start();
        api.reset();
        app = RuntimeEnvironment.getApplication();
        User.logout(app);
    }

    /** Makes the stand-in answer a path, and the paths under it, with this body until the test ends. */
    protected void answer(String path, int code, String body) {
        HttpServer server = (HttpServer) System.getProperties().get("stubapi.server");
        server.createContext(path, ex -> {
            byte[] b = body.getBytes("UTF-8");
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        answered.add(path);
    }

    @After
    public void removeAnswers() {
        for (String path : answered)
            ((HttpServer) System.getProperties().get("stubapi.server")).removeContext(path);
    }

    protected void signIn() {
        User.storeUserData(app, USER_ID, "alex@example.com", "password1", "alexkey0001");
        User.setHasSeenTutorial(app, true);
    }

    /** Runs the main looper until the condition holds (API answers arrive on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    protected static void idle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected MainActivity signedInMain() throws Exception {
        signIn();
        final MainActivity main = launch(MainActivity.class, null);
        waitFor(() -> main.userDetails != null);
        idle();
        return main;
    }

    /** Opens the activity that the given one asked for last, as the system would. */
    protected static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /** The list on the shown page of the main screen's pager (store, online, tickets). */
    protected static android.widget.ListView page(Activity a) {
        java.util.List<android.support.v4.app.Fragment> fs = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment).getChildFragmentManager().getFragments();
        for (android.support.v4.app.Fragment f : fs == null ? new java.util.ArrayList<android.support.v4.app.Fragment>() : fs)
            if (f != null && f.isAdded() && f.getUserVisibleHint() && f.getView() instanceof android.widget.ListView) return (android.widget.ListView) f.getView();
        return null;
    }

    /** Waits until the shown page lists a row with the text; returns the list. */
    protected static android.widget.ListView list(Activity a, String text) throws Exception {
        java.util.ArrayList<View> hits = new java.util.ArrayList<>();
        waitFor(() -> { android.widget.ListView l = page(a); if (l != null) l.findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT); return !hits.isEmpty(); });
        return page(a);
    }

    /** Shows the QR reader's camera a preview frame (NV21, 640x480) holding the text as a QR code. */
    protected static void scan(Activity qr, String text) throws Exception {
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((android.view.SurfaceView) view(qr, R.id.surface_preview)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceCreated(h);
        com.google.zxing.common.BitMatrix q = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 480, 480);
        byte[] d = new byte[640 * 720];
        java.util.Arrays.fill(d, (byte) 128);
        for (int i = 0; i < 640 * 480; i++) d[i] = (byte) (i % 640 >= 80 && i % 640 < 560 && q.get(i % 640 - 80, i / 640) ? 0 : 255);
        java.lang.reflect.Field f = qr.getClass().getDeclaredField("camera");
        f.setAccessible(true);
        shadowOf((android.hardware.Camera) f.get(qr)).invokePreviewCallback(d);
    }
}
