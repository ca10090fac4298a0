/*
 * Robolectric tests of app start on a 360×640 dp xhdpi screen: the main screen's labels, the
 * disclaimer shown until the user agrees, and a language saved beforehand. Each test starts the
 * app as the launcher does, through launch(), then reads the dialog Robolectric last showed and
 * the "MKSLASER" preferences, where the tests expect the app to keep ACCEPT and LANGUAGE.
 */
package evbenor.com.mkslaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import evbenor.com.mkslaser.Activitys.DisclaimerActivity;
import evbenor.com.mkslaser.Activitys.MainActivity;

/** Job 1: the launcher start, the disclaimer and the saved language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MKSLASER", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is taken from the manifest rather than named, and the first test then
        // checks that it is MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher", intent);
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start and resume and makes the window visible, so views are laid
        // out and any dialog shown on start is already up.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    @Test
    public void launcherShowsHomeAndDisclaimerUntilAgreed() throws Exception {
        ActivityController<Activity> controller = launch();
        Activity main = controller.get();
        assertTrue(main instanceof MainActivity);
        // The label sits inside the control_btn item, so it is looked up within that view; with no
        // saved language the English text is expected.
        assertEquals("Control", ((TextView) main.findViewById(R.id.control_btn).findViewById(R.id.home_item_textview)).getText().toString());
        assertEquals("0.000", ((TextView) main.findViewById(R.id.home_x)).getText().toString());
        TestUtil.screenshot(main, "start");

        // No click has happened yet, so the latest dialog is the one the launch showed.
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        assertEquals(main.getString(R.string.disclaimermsg), shadowOf(disclaimer).getMessage().toString());

        TestUtil.click(disclaimer.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        TestUtil.click(disclaimer.getButton(AlertDialog.BUTTON_POSITIVE));
        // Agreeing stores the string "true", not a boolean.
        assertEquals("true", prefs().getString("ACCEPT", null));
        // Pausing and resuming repeats the start-up path; the latest dialog still being the old,
        // hidden one shows that no new disclaimer opened.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() == disclaimer && !disclaimer.isShowing());
    }

    @Test
    public void disagreeClosesTheApp() throws Exception {
        Activity main = launch().get();
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        TestUtil.click(disclaimer.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
        assertEquals("false", prefs().getString("ACCEPT", null));
    }

    @Test
    public void savedLanguageIsApplied() throws Exception {
        // commit() writes before the launch, so both values are there when the activity starts;
        // ACCEPT set to "true" keeps the disclaimer away.
        prefs().edit().putString("LANGUAGE", "zh").putString("ACCEPT", "true").commit();
        Activity main = launch().get();
        assertEquals("控制", ((TextView) main.findViewById(R.id.control_btn).findViewById(R.id.home_item_textview)).getText().toString());
        // Passes when no dialog was shown in this test, or the latest one is hidden.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
