/*
 * Runs the about page under Robolectric: the version and language lines, the disclaimer and
 * agreement pages, language switching with an app restart, cache size and clearing, and the
 * version check against a local UpdateServer. Settings written through PrefUtil carry across the
 * steps of one test. The update base URL is pointed at the local server, so the check, the
 * download request and the error path all run without a remote host.
 */
package evbenor.com.mkslaser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import evbenor.com.mkslaser.Activitys.AboutActivity;
import evbenor.com.mkslaser.Activitys.DisclaimerActivity;
import evbenor.com.mkslaser.Activitys.MainActivity;
import evbenor.com.mkslaser.Activitys.UserAgreementActivity;
import evbenor.com.mkslaser.Utils.PrefUtil;
import evbenor.com.mkslaser.views.NormalDialog;
import standin.UpdateServer;

/** Job 11: the about page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.pd_title)).getText().toString();
    }

    /**
     * The control tile holds a shared item layout, so its label is looked up inside control_btn.
     */
    private static String homeTile(Activity main) {
        return ((TextView) main.findViewById(R.id.control_btn).findViewById(R.id.home_item_textview)).getText().toString();
    }

    @Test
    public void showsVersionAndLanguageAndOpensTheTextPages() {
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line keeps its leading space.
        assertEquals(" V 2.1.1", text(page, R.id.version_line));
        // With no stored language, the line shows the automatic choice.
        assertEquals(page.getString(R.string.language_auto), text(page, R.id.about_language));
        TestUtil.click(page.findViewById(R.id.disclaimer_line));
        // Each click starts its page. getNextStartedActivity consumes the intent, so the next call
        // sees only the second start.
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        TestUtil.click(page.findViewById(R.id.userAgreement_line));
        assertEquals(UserAgreementActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Both text pages close from their own back button.
        for (Class<? extends Activity> textPage : java.util.Arrays.asList(DisclaimerActivity.class, UserAgreementActivity.class)) {
            Activity opened = Robolectric.buildActivity(textPage).setup().get();
            TestUtil.click(opened.findViewById(R.id.re_back_btn));
            assertTrue(opened.isFinishing());
        }
    }

    @Test
    public void languageChoiceRestartsTheAppInThatLanguage() {
        PrefUtil.getInstance().put("ACCEPT", "true");
        Activity oldMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TestUtil.click(page.findViewById(R.id.language_line));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The tv_cancel_print entry of the language popup stores "zh".
        TestUtil.click(popup.getContentView().findViewById(R.id.tv_cancel_print));
        assertEquals("zh", PrefUtil.getInstance().get("LANGUAGE", ""));
        // A language change finishes both the running MainActivity and the about page, then
        // restarts MainActivity.
        assertTrue(oldMain.isFinishing() && page.isFinishing());
        Intent restart = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restarted home screen and a fresh about page both show text in the chosen language.
        assertEquals("控制", homeTile(Robolectric.buildActivity(MainActivity.class, restart).setup().get()));
        assertEquals("中文", text(Robolectric.buildActivity(AboutActivity.class).setup().get(), R.id.about_language));

        // A second change, to German, goes through the same popup on a new about page, and a
        // MainActivity built afterwards shows the German label.
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TestUtil.click(again.findViewById(R.id.language_line));
        TestUtil.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_Deutsch));
        assertEquals("de", PrefUtil.getInstance().get("LANGUAGE", ""));
        assertEquals("Control", homeTile(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void cacheSizeShowsAndClearingDropsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 5000 bytes in the cache give 5000 / 1024 ≈ 4.88, shown to two decimals as "4.88KB".
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "old.png"))) {
            out.write(new byte[5000]);
        }
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("4.88KB", text(page, R.id.cache_line_size));
        TestUtil.click(page.findViewById(R.id.cache_line));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.clearCache_confirm), title(ask));
        // Confirming empties the cache and refreshes the line to zero bytes.
        TestUtil.click(ask.findViewById(R.id.confirm_btn));
        assertEquals("0.00B", text(page, R.id.cache_line_size));
    }

    /**
     * Starts a local UpdateServer on a free port and points updateServerUrl at it. It then waits
     * until the check answers with a toast or a NormalDialog.
     */
    private AboutActivity checkVersion(String serverVersion) throws Exception {
        UpdateServer server = new UpdateServer(0, serverVersion);
        server.start();
        PrefUtil.getInstance().put("updateServerUrl", "http://127.0.0.1:" + server.getPort());
        try {
            AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
            TestUtil.click(page.findViewById(R.id.check_version_line));
            TestUtil.idleUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null
                    || ShadowDialog.getLatestDialog() instanceof NormalDialog);
            return page;
        } finally {
            // The server stops in finally even when the wait fails; on success the answer has
            // already arrived when the page is returned.
            server.stop();
        }
    }

    @Test
    public void newerVersionOffersTheDownloadAndItsInstall() throws Exception {
        // 2.2.0 is newer than the page's 2.1.1, so an offer dialog names it.
        AboutActivity page = checkVersion("2.2.0");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.find_new_version) + "2.2.0" + page.getString(R.string.is_atonce_download), title(offer));
        TestUtil.click(offer.findViewById(R.id.confirm_btn));
        DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download is requested from the base URL plus the server's download path.
        assertEquals(PrefUtil.getInstance().get("updateServerUrl", "") + UpdateServer.DOWNLOAD_PATH,
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // The completion broadcast brings up a second dialog offering the install.
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        TestUtil.idleUntil("install dialog", () -> ShadowDialog.getLatestDialog() != offer);
        assertEquals("MKSLaser" + page.getString(R.string.download_complete_install), title(ShadowDialog.getLatestDialog()));
        TestUtil.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        // Confirming starts an install intent with the package archive MIME type, pointing at
        // MKSLaser.apk under a files directory.
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/files/MKSLaser.apk"));
        // The downloaded file, where installApk reads it, opens through the install intent's URI.
        byte[] apk = "downloaded apk".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + page.getPackageName() + "/files/MKSLaser.apk"))) {
            out.write(apk);
        }
        try (InputStream in = page.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void sameOrOlderVersionIsLatestAndNoServerIsAnError() throws Exception {
        for (String version : new String[]{"2.1.1", "1.9.0"}) {
            // Reset before each check, because checkVersion stops waiting at the first toast and
            // an earlier one would end the wait at once.
            ShadowToast.reset();
            checkVersion(version);
            // Both an equal and an older server version count as already current.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.current_version_is_latest), ShadowToast.getTextOfLatestToast());
        }
        // The base URL now points at a local port where the check is expected to get no answer,
        // which must end in the network error toast.
        PrefUtil.getInstance().put("updateServerUrl", "http://127.0.0.1:9");
        AboutActivity page = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TestUtil.click(page.findViewById(R.id.check_version_line));
        TestUtil.idleUntil("error toast", () -> page.getString(R.string.net_connected_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
