/*
 * Helpers for tests whose main looper is paused, where posted work runs only when a test idles the
 * looper. idleUntil idles it in a loop while other threads, such as the network client, make
 * progress, and idleFor, connect and disconnect all wait through it. connect drives the real
 * connect page and waits until NettyClient reports it is connected.
 */
package evbenor.com.mkslaser;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import evbenor.com.mkslaser.Activitys.ConnectActivity;
import evbenor.com.mkslaser.Common.Constants;
import evbenor.com.mkslaser.Models.LaserInfo;
import evbenor.com.mkslaser.netty.NettyClient;

/** Runs the paused main looper while other threads work, clicks, and takes screenshots. */
public final class TestUtil {

    private TestUtil() {
    }

    /**
     * Idles first and then tests the condition, so a condition that is already true returns after
     * one pass; otherwise it retries every 10 ms and fails after 15 s, naming what it waited for.
     */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for that long while other threads work. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Goes through idleUntil, so its 15 s limit applies: idleFor(20000) fails as timed out.
        idleUntil(millis + " ms", () -> System.currentTimeMillis() > end);
    }

    /** Connects through the connect page, as a user does. */
    public static void connect() {
        ActivityController<ConnectActivity> page = Robolectric.buildActivity(ConnectActivity.class).setup();
        ((EditText) page.get().findViewById(R.id.connect_ip)).setText("127.0.0.1");
        click(page.get().findViewById(R.id.connect_btn));
        // The click only starts the connection; this waits, for at most 15 s, until the client's
        // status turns true.
        idleUntil("connected", () -> NettyClient.getInstance(null).getConnectStatus());
        // Only the connect page is destroyed here; disconnect() is what ends the connection.
        page.pause().stop().destroy();
    }

    /** Connects as an app that has had no status report yet, with status polling off (EngraverTestBase turns it on again). */
    public static void connectWithoutStatus() {
        Constants.currentLaserInfo = new LaserInfo();
        NettyClient.getInstance(null).setGetStatus(false);
        connect();
    }

    public static void disconnect() {
        NettyClient.getInstance(null).handleDisconnect();
        // The status is polled with the looper running until it reads false.
        idleUntil("disconnected", () -> !NettyClient.getInstance(null).getConnectStatus());
    }

    public static void click(View view) {
        view.performClick();
        // Idling right after the click runs whatever the click posted, so callers can assert at
        // once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the activity must already be laid out,
        // as setup() does; on StartTest's 360 dp xhdpi screen that is 720 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; a second screenshot with the same name
        // overwrites the first.
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
