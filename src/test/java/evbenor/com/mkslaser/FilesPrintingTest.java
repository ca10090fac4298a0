/*
 * Runs the app's engraver file list, its engrave and frame flows, and the printing screen against
 * the engraver that the base class starts on local ports. Each test connects through TestUtil (or
 * deliberately does not), builds activities with Robolectric and drives them by clicks, while
 * TestUtil.idleUntil keeps running the looper until a condition on the UI or on the engraver
 * holds. The shared state the tests read is the engraver's stored files, state string, framing
 * trace, laser flag and override values, plus Robolectric's latest dialog and toast. Jobs are
 * slowed through stepMillis so the Run and Hold states last long enough to be observed.
 */
package evbenor.com.mkslaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import evbenor.com.mkslaser.Activitys.LaserFileActivity;
import evbenor.com.mkslaser.Activitys.MainActivity;
import evbenor.com.mkslaser.Activitys.PrintingActivity;
import evbenor.com.mkslaser.Utils.PrefUtil;
import evbenor.com.mkslaser.views.MyProgressBar;

/** Jobs 5 and 6: the engraver's files, engraving and framing them, and the printing screen. */
@RunWith(RobolectricTestRunner.class)
public class FilesPrintingTest extends EngraverTestBase {

    /**
     * Absolute moves, laser on at S200, a rectangle from X5 Y5 to X25 Y15 and back to its start,
     * then laser off; its bounds are the five points the framing test expects.
     */
    private static final String SQUARE = "G90\nG0 X5 Y5\nM3 S200\nG1 X25 Y5\nG1 X25 Y15\nG1 X5 Y15\nG1 X5 Y5\nM5\n";

    @Before
    public void putFiles() {
        engraver.putFile("square.nc", SQUARE.getBytes(StandardCharsets.UTF_8));
        engraver.putFile("long.nc", longJob().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 120 feed moves with X rising 1 to 120 and Y cycling through i % 7 (0 to 6), so i = 8 gives
     * "G1 X8 Y1 F1200"; together with stepMillis this makes a job long enough to pause, steer and
     * stop.
     */
    private static String longJob() {
        StringBuilder sb = new StringBuilder("G90\nM3 S400\n");
        for (int i = 1; i <= 120; i++) {
            sb.append("G1 X").append(i).append(" Y").append(i % 7).append(" F1200\n");
        }
        return sb.append("M5\n").toString();
    }

    private static ViewGroup listOf(Activity page) {
        return page.findViewById(R.id.file_list_recyclerView);
    }

    /**
     * Only rows currently attached to the list are searched; a name not found fails the test, and
     * the dialog returned is whatever the row's click opened last.
     */
    private static Dialog tapFile(Activity page, String name) {
        ViewGroup list = listOf(page);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
                TestUtil.click(row);
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.pd_title)).getText().toString();
    }

    /**
     * Blocks until both stored files appear, so callers can index rows straight away.
     */
    private LaserFileActivity openFiles() {
        LaserFileActivity page = Robolectric.buildActivity(LaserFileActivity.class).setup().get();
        TestUtil.idleUntil("the listing", () -> listOf(page).getChildCount() == 2);
        return page;
    }

    @Test
    public void engraveTileNeedsAConnection() {
        // Before connecting, the engrave tile only toasts and starts no activity; a fresh
        // MainActivity is built after connecting and, on that one, the same tile opens the file
        // page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.click(main.findViewById(R.id.grave_btn));
        assertEquals(main.getString(R.string.connectFirst), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        TestUtil.connect();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestUtil.click(main.findViewById(R.id.grave_btn));
        assertEquals(LaserFileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsFilesAndEngravesOneThenOpensPrinting() {
        TestUtil.connect();
        LaserFileActivity page = openFiles();
        // The listing puts long.nc first; its size text is the byte count / 1024 with two
        // decimals, so 2048 bytes would read "2.00 KB".
        View first = listOf(page).getChildAt(0);
        assertEquals("long.nc", ((TextView) first.findViewById(R.id.file_name)).getText().toString());
        assertEquals(String.format(java.util.Locale.US, "%.2f KB", engraver.getFile("long.nc").length / 1024.0),
                ((TextView) first.findViewById(R.id.file_size)).getText().toString());

        // Cancelling has to close the dialog without starting anything, so the next tap can open a
        // fresh one.
        Dialog cancel = tapFile(page, "square.nc");
        TestUtil.click(cancel.findViewById(R.id.CancelBtn));
        assertFalse(cancel.isShowing());

        Dialog dialog = tapFile(page, "square.nc");
        assertEquals(page.getString(R.string.confirm_grave) + "square.nc?", title(dialog));
        // One second per step keeps the job in Run long enough for the page to notice it and show
        // its prompt.
        engraver.stepMillis = 1000;
        TestUtil.click(dialog.findViewById(R.id.confirm_btn));
        TestUtil.idleUntil("running", () -> engraver.getState().equals("Run"));
        // The wait needs a dialog other than the confirm dialog, because that one may still be the
        // latest when the job starts.
        TestUtil.idleUntil("printing prompt", () -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.gravingChange), title(prompt));
        TestUtil.click(prompt.findViewById(R.id.confirm_btn));
        assertEquals(PrintingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts a file as another client does, so the app sees only the job's status reports. */
    private void runFromAnotherClient(String file) throws Exception {
        // The socket stays open until the engraver reports Run, so the start command is processed
        // before this client goes away; the app's own connection then only sees the job's status
        // reports.
        try (java.net.Socket other = new java.net.Socket("127.0.0.1", 8080)) {
            other.getOutputStream().write(("[ESP220]/" + file + "\n").getBytes(StandardCharsets.UTF_8));
            TestUtil.idleUntil("running", () -> engraver.getState().equals("Run"));
        }
    }

    @Test
    public void busyEngraverShowsBusyAndRetryListsAgain() throws Exception {
        // While another client's job runs, the file page shows the busy dialog instead of a
        // listing; once the job has ended, confirming retries and the two files are listed.
        TestUtil.connect();
        engraver.stepMillis = 30;
        runFromAnotherClient("long.nc");
        LaserFileActivity page = Robolectric.buildActivity(LaserFileActivity.class).setup().get();
        TestUtil.idleUntil("busy dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && page.getString(R.string.deviceBusy).equals(title(ShadowDialog.getLatestDialog())));
        TestUtil.idleUntil("the job's end", () -> engraver.getState().equals("Idle"));
        TestUtil.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        TestUtil.idleUntil("the listing", () -> listOf(page).getChildCount() == 2);
    }

    @Test
    public void aRunningJobWhoseNameHoldsBoundsFramesNothing() throws Exception {
        // The file name contains "bounds", so each status report naming it can look like a bounds
        // reply; after 2.5 s the dialog must still be open, the page alive and isclosingLight
        // still false.
        engraver.putFile("bounds.nc", longJob().getBytes(StandardCharsets.UTF_8));
        TestUtil.connect();
        engraver.stepMillis = 30;
        runFromAnotherClient("bounds.nc");
        LaserFileActivity page = Robolectric.buildActivity(LaserFileActivity.class).setup().get();
        // Its status reports name the file, and the page looks in each for a bounds reply.
        TestUtil.idleFor(2500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());
        assertFalse(PrefUtil.getInstance().get("isclosingLight", false));
    }

    /**
     * Taps the file dialog's frame button and returns the loading dialog. It is taken before the
     * looper runs, since a reply handled at once may open another dialog over it (the last status
     * of an earlier connection can still read PRINTING).
     */
    private static Dialog confirmBounds(Dialog fileDialog) {
        fileDialog.findViewById(R.id.confirm_bound_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return loading;
    }

    @Test
    public void frameTracesTheFileBoundsRightAfterTheListing() {
        // The trace holds the corners of SQUARE's extent (X 5 to 25, Y 5 to 15) to three decimals,
        // closed back at the start; the loading dialog is gone and the laser is on while it
        // frames.
        TestUtil.connect();
        LaserFileActivity page = openFiles();
        Dialog dialog = tapFile(page, "square.nc");
        Dialog loading = confirmBounds(dialog);
        assertTrue(loading instanceof android.app.ProgressDialog);
        TestUtil.idleUntil("framed", () -> engraver.getTrace().size() >= 5);
        assertEquals(Arrays.asList("5.000,5.000", "25.000,5.000", "25.000,15.000", "5.000,15.000", "5.000,5.000"), engraver.getTrace());
        assertFalse(loading.isShowing());
        assertTrue(engraver.isLaserOn());
        // Moving the main looper's clock on two seconds lets delayed work run; after that the
        // engraver must see the laser switched off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestUtil.idleUntil("laser off", () -> !engraver.isLaserOn());
    }

    @Test
    public void framingAFileThatIsGoneShowsTheError() {
        TestUtil.connect();
        LaserFileActivity page = openFiles();
        // The file is deleted after the listing, so its row is still shown; the bounds request
        // then fails on the engraver, the toast must contain "error:60", the loading dialog closes
        // and nothing is traced.
        engraver.deleteFile("square.nc");
        Dialog dialog = tapFile(page, "square.nc");
        Dialog loading = confirmBounds(dialog);
        TestUtil.idleUntil("error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("error:60"));
        assertFalse(loading.isShowing());
        assertTrue(engraver.getTrace().isEmpty());
    }

    /**
     * The printing page is opened only after another client's job is running, and it is returned
     * once a status report has put the file name on screen.
     */
    private PrintingActivity printing(String file) throws Exception {
        TestUtil.connect();
        runFromAnotherClient(file);
        PrintingActivity page = Robolectric.buildActivity(PrintingActivity.class).setup().get();
        TestUtil.idleUntil("the name", () -> file.equals(((TextView) page.findViewById(R.id.print_name)).getText().toString()));
        return page;
    }

    @Test
    public void printingScreenFollowsPausesResumesAndSteersTheJob() throws Exception {
        // Steps of 150 ms give time to check progress, the 100% feed and power readouts and the
        // position before pausing.
        engraver.stepMillis = 150;
        PrintingActivity page = printing("long.nc");
        MyProgressBar bar = page.findViewById(R.id.printing_progress);
        TestUtil.idleUntil("progress", () -> bar.getProgress() > 0);
        assertEquals("100%", ((TextView) page.findViewById(R.id.print_f)).getText().toString());
        assertEquals("100%", ((TextView) page.findViewById(R.id.print_s)).getText().toString());
        assertFalse(((TextView) page.findViewById(R.id.print_x)).getText().toString().isEmpty());

        // While a job runs, both the on-screen back button and the back key are refused: onKeyDown
        // returns true and the page keeps running.
        TestUtil.click(page.findViewById(R.id.re_back_btn));
        assertEquals(page.getString(R.string.gravingNoExit), ShadowToast.getTextOfLatestToast());
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(page.isFinishing());

        // Pausing must move the engraver to a Hold state with the laser off before the resume
        // button shows; resuming returns it to Run and brings back the pause button.
        TestUtil.click(page.findViewById(R.id.print_pause));
        TestUtil.idleUntil("hold", () -> engraver.getState().startsWith("Hold"));
        TestUtil.idleUntil("laser off", () -> !engraver.isLaserOn());
        TestUtil.idleUntil("resume shown", () -> page.findViewById(R.id.print_resume).getVisibility() == View.VISIBLE);
        TestUtil.click(page.findViewById(R.id.print_resume));
        TestUtil.idleUntil("run", () -> engraver.getState().equals("Run"));
        TestUtil.idleUntil("pause shown", () -> page.findViewById(R.id.print_pause).getVisibility() == View.VISIBLE);

        TestUtil.click(page.findViewById(R.id.print_setting));
        View powerBar = page.findViewById(R.id.seekBar_power);
        assertEquals(View.VISIBLE, powerBar.getVisibility());
        // Power released at 150 must reach the engraver's power override and, after the next
        // status, appear as "150%" in print_s; speed 83 sets the feed override.
        release(powerBar.findViewById(R.id.seekBar_bar), 150);
        TestUtil.idleUntil("power override", () -> engraver.getPowerOverride() == 150);
        release(page.findViewById(R.id.seekBar_speed).findViewById(R.id.seekBar_bar), 83);
        TestUtil.idleUntil("feed override", () -> engraver.getFeedOverride() == 83);
        TestUtil.idleUntil("shown", () -> "150%".equals(((TextView) page.findViewById(R.id.print_s)).getText().toString()));

        // Stop only asks at first, so the engraver is still in Run; confirming resets it to Idle
        // and brings up the finish dialog.
        TestUtil.click(page.findViewById(R.id.print_stop));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.confirm_stop), title(ask));
        assertEquals("Run", engraver.getState());
        TestUtil.click(ask.findViewById(R.id.confirm_btn));
        TestUtil.idleUntil("reset", () -> engraver.getState().equals("Idle"));
        TestUtil.idleUntil("finish dialog", () -> ShadowDialog.getLatestDialog() != ask
                && page.getString(R.string.confirm_finish).equals(title(ShadowDialog.getLatestDialog())));
    }

    @Test
    public void beforeAnyStatusReportTheBarsAndBackStillWork() throws Exception {
        // With no status report yet, the override bars must still send their values, the pause
        // must still get its "ok" answer shown as optSuccess, and back must stay refused.
        TestUtil.connectWithoutStatus();
        PrintingActivity page = Robolectric.buildActivity(PrintingActivity.class).setup().get();
        TestUtil.click(page.findViewById(R.id.print_setting));
        release(page.findViewById(R.id.seekBar_power).findViewById(R.id.seekBar_bar), 150);
        TestUtil.idleUntil("power override", () -> engraver.getPowerOverride() == 150);
        release(page.findViewById(R.id.seekBar_speed).findViewById(R.id.seekBar_bar), 83);
        TestUtil.idleUntil("feed override", () -> engraver.getFeedOverride() == 83);
        // The pause's "M5" is answered "ok": a message, still without a status.
        TestUtil.click(page.findViewById(R.id.print_pause));
        TestUtil.idleUntil("the reply", () -> page.getString(R.string.optSuccess).equals(ShadowToast.getTextOfLatestToast()));
        TestUtil.click(page.findViewById(R.id.re_back_btn));
        assertEquals(page.getString(R.string.gravingNoExit), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    private static void release(SeekBar bar, int value) {
        // The drag is replayed as start tracking, set progress, stop tracking, so the listener
        // sees the same order as a real touch; idling the looper afterwards runs whatever the
        // release posted.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void jobEndShowsTheFinishDialog() throws Exception {
        // At 300 ms per step the short square job ends on its own; the finish dialog must appear,
        // and confirming it closes the page.
        engraver.stepMillis = 300;
        PrintingActivity page = printing("square.nc");
        TestUtil.idleUntil("finish dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && page.getString(R.string.confirm_finish).equals(title(ShadowDialog.getLatestDialog())));
        TestUtil.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        assertTrue(page.isFinishing());
    }
}
