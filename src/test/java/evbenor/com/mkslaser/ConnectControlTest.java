package evbenor.com.mkslaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import evbenor.com.mkslaser.Activitys.ConnectActivity;
import evbenor.com.mkslaser.Activitys.ControlActivity;
import evbenor.com.mkslaser.Activitys.MainActivity;
import evbenor.com.mkslaser.Activitys.PrintingActivity;
import evbenor.com.mkslaser.Utils.PrefUtil;
import evbenor.com.mkslaser.netty.NettyClient;
import standin.Engraver;

/** Jobs 2 to 4: connecting, SSDP search, live status and manual control against the engraver stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectControlTest extends EngraverTestBase {

    @Test
    public void typedAddressConnectsAndDisconnects() {
        ConnectActivity page = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.connect_ip)).setText("127.0.0.1");
        TestUtil.click(page.findViewById(R.id.connect_btn));
        // The buttons swap once the connected message reaches the page.
        TestUtil.idleUntil("connected", () -> page.findViewById(R.id.disconnect_btn).getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.connectSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.connect_btn).getVisibility());
        // A successful connect stores the typed address.
        assertEquals("127.0.0.1", PrefUtil.getInstance().get("ipAddress", ""));

        TestUtil.click(page.findViewById(R.id.disconnect_btn));
        TestUtil.idleUntil("disconnected", () -> page.findViewById(R.id.connect_btn).getVisibility() == View.VISIBLE);
        assertEquals(page.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());
        // After the user's disconnect, the client reports not connected.
        assertFalse(NettyClient.getInstance(null).getConnectStatus());
    }

    @Test
    public void nothingListeningGivesConnectFail() throws Exception {
        // The running engraver is stopped and a new one is built but not started, so nothing
        // answers the connect.
        engraver.stop();
        engraver = new Engraver(8080, 80, 1900);
        ConnectActivity page = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.connect_ip)).setText("127.0.0.1");
        TestUtil.click(page.findViewById(R.id.connect_btn));
        TestUtil.idleUntil("connect fail toast", () -> page.getString(R.string.connectFail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.connect_btn).getVisibility());
        engraver.start();
    }

    @Test
    public void ssdpSearchListsTheEngraverOnceAndConnectsOnTap() {
        // ssdpAddress points the search at the local engraver.
        PrefUtil.getInstance().put("ssdpAddress", "127.0.0.1");
        ConnectActivity page = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        ViewGroup list = page.findViewById(R.id.IP_list_recyclerView);
        TestUtil.click(page.findViewById(R.id.ssdp_search));
        TestUtil.idleUntil("an answer", () -> list.getChildCount() == 1);
        // Idling ten more seconds lets the search finish. The list still holding one row shows
        // that repeated answers are not added twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(page.getString(R.string.ssdpFinish), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
        assertEquals("127.0.0.1", ((TextView) list.getChildAt(0).findViewById(R.id.ip_text)).getText().toString());

        TestUtil.click(list.getChildAt(0));
        Dialog ask = ShadowDialog.getLatestDialog();
        // Tapping a row asks for confirmation, with the address in the title.
        assertEquals(page.getString(R.string.confirm_connect) + "127.0.0.1?", ((TextView) ask.findViewById(R.id.pd_title)).getText().toString());
        TestUtil.click(ask.findViewById(R.id.confirm_btn));
        // Confirming connects to the tapped address.
        TestUtil.idleUntil("connected", () -> NettyClient.getInstance(null).getConnectStatus());
        TestUtil.idleUntil("buttons switch", () -> page.findViewById(R.id.disconnect_btn).getVisibility() == View.VISIBLE);
    }

    @Test
    public void controlButtonsMoveTheEngraverAndStatusShows() {
        TestUtil.connect();
        ControlActivity page = Robolectric.buildActivity(ControlActivity.class).setup().get();

        // The first jog moves X by 10. control_l then makes Y move 50, and control_s makes each
        // later move 1.
        TestUtil.click(page.findViewById(R.id.x_add));
        TestUtil.idleUntil("jog 10", () -> engraver.getX() == 10);
        TestUtil.click(page.findViewById(R.id.control_l));
        TestUtil.click(page.findViewById(R.id.y_add));
        TestUtil.idleUntil("jog 50", () -> engraver.getY() == 50);
        TestUtil.click(page.findViewById(R.id.control_s));
        TestUtil.click(page.findViewById(R.id.x_sub));
        TestUtil.idleUntil("jog -1", () -> engraver.getX() == 9);
        TestUtil.click(page.findViewById(R.id.y_sub));
        TestUtil.idleUntil("jog -1", () -> engraver.getY() == 49);
        // A report taken between the last two jogs shows X9 with Y50 still: wait for one after both.
        TestUtil.idleUntil("status X and Y", () -> "9.000".equals(((TextView) page.findViewById(R.id.control_x)).getText().toString())
                && "49.000".equals(((TextView) page.findViewById(R.id.control_y)).getText().toString()));

        // The light button turns the laser on at S 20, matching what engraveUtils builds for
        // weaklight. The status S field shows 20 once a report after it arrives.
        TestUtil.click(page.findViewById(R.id.control_lighton));
        TestUtil.idleUntil("weak light", () -> engraver.isLaserOn() && engraver.getS() == 20);
        assertEquals(View.VISIBLE, page.findViewById(R.id.control_lightoff).getVisibility());
        TestUtil.idleUntil("status S", () -> "20".equals(((TextView) page.findViewById(R.id.control_s_text)).getText().toString()));
        TestUtil.click(page.findViewById(R.id.control_lightoff));
        TestUtil.idleUntil("light off", () -> !engraver.isLaserOn());
        TestUtil.click(page.findViewById(R.id.control_coolon));
        TestUtil.idleUntil("cooling", () -> engraver.isCooling());
        TestUtil.click(page.findViewById(R.id.control_cooloff));
        TestUtil.idleUntil("cooling off", () -> !engraver.isCooling());

        // Homing returns both axes to 0.
        TestUtil.click(page.findViewById(R.id.control_home));
        TestUtil.idleUntil("home", () -> engraver.getX() == 0 && engraver.getY() == 0);
        TestUtil.click(page.findViewById(R.id.control_m));
        TestUtil.click(page.findViewById(R.id.control_fast));
        // After control_m and control_fast, a jog still moves X by 10.
        TestUtil.click(page.findViewById(R.id.x_add));
        TestUtil.idleUntil("jog 10", () -> engraver.getX() == 10);
        // control_local makes the current spot the origin, so X reads 0 without moving.
        TestUtil.click(page.findViewById(R.id.control_local));
        TestUtil.idleUntil("origin here", () -> engraver.getX() == 0);
    }

    @Test
    public void disconnectedControlOnlyAsksToConnect() {
        // Without a connection, the jog only shows connectFirst and the engraver does not move.
        ControlActivity page = Robolectric.buildActivity(ControlActivity.class).setup().get();
        TestUtil.click(page.findViewById(R.id.x_add));
        assertEquals(page.getString(R.string.connectFirst), ShadowToast.getTextOfLatestToast());
        assertEquals(0, engraver.getX(), 0);
    }

    @Test
    public void homeShowsStatusAndARunningJobPromptsToOpenPrinting() throws Exception {
        TestUtil.connect();
        // A short job whose first move goes to X12 Y7. stepMillis at 2000 slows it so it is still
        // running when the page checks.
        engraver.putFile("job.nc", "G90\nG0 X12 Y7\nM3 S300\nG1 X20\nG1 Y9\nG1 X12\nM5\n".getBytes(StandardCharsets.UTF_8));
        engraver.stepMillis = 2000;
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The job is started over a second socket in the [ESP220] form that engraveUtils builds
        // for checkAndEngraving, so the app learns of it from status reports.
        try (Socket other = new Socket("127.0.0.1", 8080)) {
            OutputStream out = other.getOutputStream();
            out.write("[ESP220]/job.nc\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // The socket stays open until the prompt shows.
            TestUtil.idleUntil("running prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.gravingChange), ((TextView) prompt.findViewById(R.id.pd_title)).getText().toString());
        // Home X and Y show the job's first position, 12 and 7.
        TestUtil.idleUntil("home X", () -> "12.000".equals(((TextView) main.findViewById(R.id.home_x)).getText().toString()));
        assertEquals("7.000", ((TextView) main.findViewById(R.id.home_y)).getText().toString());
        TestUtil.click(prompt.findViewById(R.id.confirm_btn));
        assertEquals(PrintingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Confirming opens PrintingActivity and dismisses the prompt.
        assertTrue(!prompt.isShowing());
    }

    @Test
    public void droppedConnectionIsTriedAgain() throws Exception {
        ConnectActivity page = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.connect_ip)).setText("127.0.0.1");
        TestUtil.click(page.findViewById(R.id.connect_btn));
        TestUtil.idleUntil("connected", () -> NettyClient.getInstance(null).getConnectStatus());
        // Stopping the engraver drops the link without handleDisconnect, so NettyClient's
        // reconnect loop runs; the connect button returns on message 7.
        engraver.stop();
        TestUtil.idleUntil("dropped", () -> page.findViewById(R.id.connect_btn).getVisibility() == View.VISIBLE);
        // A new engraver on the same port must come up within the reconnect tries, each 2 s apart,
        // for the link to return.
        engraver = new Engraver(8080, 80, 1900);
        engraver.start();
        TestUtil.idleUntil("connected again", () -> page.findViewById(R.id.disconnect_btn).getVisibility() == View.VISIBLE);
        assertTrue(NettyClient.getInstance(null).getConnectStatus());
    }
}
