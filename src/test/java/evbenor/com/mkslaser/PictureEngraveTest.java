/*
 * Drives the picture path: the material grid into the filter and on to slice settings, the drawing
 * page, and slicing pictures into G-code that is uploaded to the engraver and started. Test
 * pictures are generated as PNGs in the cache directory and passed as file URIs in the "path"
 * extra, with "isDither" choosing dithering. SliceService's binder is registered before every test
 * so the slice page's bindService gets a working service. Uploaded G-code is read back from the
 * engraver under DLC32001.nc and checked by following its moves, or compared with the output of
 * the page's own horizonSlice. Native graphics mode gives real pixel access and real PNG encoding
 * and decoding.
 */
package evbenor.com.mkslaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evbenor.com.mkslaser.Activitys.ControlActivity;
import evbenor.com.mkslaser.Activitys.DrawActivity;
import evbenor.com.mkslaser.Activitys.FilterActivity;
import evbenor.com.mkslaser.Activitys.MaterialActivity;
import evbenor.com.mkslaser.Activitys.SliceSettingsActivity;
import evbenor.com.mkslaser.Activitys.SliceSettingsOptionActivity;
import evbenor.com.mkslaser.Common.Constants;
import evbenor.com.mkslaser.Service.SliceService;

/** Jobs 7 to 10: material, drawing, filter, slice settings, slicing, upload and engraving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureEngraveTest extends EngraverTestBase {

    @Before
    public void bindSliceService() {
        // The host's part of binding: hand SliceService's binder to bindService.
        Application app = RuntimeEnvironment.getApplication();
        // The service is created before onBind so that the binder handed out belongs to a fully
        // set-up instance; the page receives it when it binds to SliceService's component.
        SliceService service = Robolectric.buildService(SliceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SliceService.class), service.onBind(new Intent()));
    }

    /** A picture with a black rectangle over its middle half each way, white (-1) or transparent (-2) around, or all in one grey. */
    private static String picture(int width, int height, int grey) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // For 200 × 100 the black block covers columns 50 to 149 and rows 25 to 74; every
                // other pixel is white, or transparent when grey is -2.
                boolean inside = x >= width / 4 && x < width * 3 / 4 && y >= height / 4 && y < height * 3 / 4;
                bitmap.setPixel(x, y, grey >= 0 ? Color.rgb(grey, grey, grey) : inside ? Color.BLACK : grey == -2 ? Color.TRANSPARENT : Color.WHITE);
            }
        }
        // Each call writes a new temp file, so pictures from earlier calls in the same test stay
        // readable.
        File file = File.createTempFile("picture", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    private static SliceSettingsActivity sliceSettings(String path, boolean dither) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SliceSettingsActivity.class)
                .putExtra("path", path).putExtra("isDither", dither);
        // The page is built with setup(), so its creation and resume, including the service bind,
        // have run before it is returned.
        SliceSettingsActivity page = Robolectric.buildActivity(SliceSettingsActivity.class, intent).setup().get();
        // The always-true condition serves only to run queued main-looper work, such as the
        // service connection, before the page is used.
        TestUtil.idleUntil("service bound", () -> true);
        return page;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.pd_title)).getText().toString();
    }

    /**
     * item is the included settings row and field the EditText inside it; several rows reuse
     * param_name, so the row is needed to tell them apart.
     */
    private static void set(Activity page, int item, int field, String text) {
        ((EditText) page.findViewById(item).findViewById(field)).setText(text);
    }

    private static String get(Activity page, int item, int field) {
        return ((EditText) page.findViewById(item).findViewById(field)).getText().toString();
    }

    /** Engraves through the page and returns the G-code that reached the engraver. */
    private String engrave(SliceSettingsActivity page) {
        // An upload counts as done only once the latest dialog has the uploadSuccess title.
        TestUtil.click(page.findViewById(R.id.setting_grave));
        TestUtil.idleUntil("uploaded", () -> ShadowDialog.getLatestDialog() != null
                && page.getString(R.string.uploadSuccess).equals(title(ShadowDialog.getLatestDialog())));
        // The tests rely on each upload landing under this name, so each call reads the newest
        // G-code; a file that never arrived would give null and fail here.
        return new String(engraver.getFile("DLC32001.nc"), StandardCharsets.UTF_8);
    }

    @Test
    public void materialGridOpensTheFilterWhichGoesOnToSliceSettings() {
        // The grid has three rows, the third holding three items; tapping the first item of the
        // first row opens the filter with lib1 as a resource URI.
        MaterialActivity material = Robolectric.buildActivity(MaterialActivity.class).setup().get();
        ViewGroup grid = material.findViewById(R.id.material_list_recyclerView);
        assertEquals(3, grid.getChildCount());
        assertEquals(3, ((ViewGroup) grid.getChildAt(2)).getChildCount());
        TestUtil.click(((ViewGroup) grid.getChildAt(0)).getChildAt(0));
        Intent toFilter = shadowOf(material).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), toFilter.getComponent().getClassName());
        assertEquals("android.resource://evbenor.com.mkslaser/" + R.drawable.lib1, toFilter.getStringExtra("path"));

        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        ImageView image = filter.findViewById(R.id.filter_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The filter shows the picture 120 pixels wide; slice settings later read it as 12 by 9, a
        // tenth of its pixel size, just as 200 pixels read as 20 below.
        assertEquals(120, shown.getWidth());
        TestUtil.click(filter.findViewById(R.id.filter_dither));
        Bitmap dithered = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Every 7th column and every 5th row are sampled; after dithering each sampled pixel must
        // be pure black or pure white.
        for (int x = 0; x < dithered.getWidth(); x += 7) {
            for (int y = 0; y < dithered.getHeight(); y += 5) {
                int pixel = dithered.getPixel(x, y);
                assertTrue(pixel == Color.BLACK || pixel == Color.WHITE);
            }
        }
        // Next passes on the same path along with the dither flag the filter button set.
        TestUtil.click(filter.findViewById(R.id.filter_next));
        Intent toSlice = shadowOf(filter).getNextStartedActivity();
        assertEquals(SliceSettingsActivity.class.getName(), toSlice.getComponent().getClassName());
        assertEquals(toFilter.getStringExtra("path"), toSlice.getStringExtra("path"));
        assertTrue(toSlice.getBooleanExtra("isDither", false));

        SliceSettingsActivity slice = sliceSettings(toSlice.getStringExtra("path"), true);
        assertEquals("12", get(slice, R.id.param_setting_size, R.id.param_width));
        assertEquals("9", get(slice, R.id.param_setting_size, R.id.param_height));
    }

    private static void stroke(View view, float y) {
        // One horizontal stroke from x = 20 to x = 200 in steps of 10, all at the same event time,
        // so it always crosses column 100.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 30; x <= 200; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, y, 0));
    }

    /** The saved drawing's count of dark pixels down the column x = 100. */
    private static int savedThickness(DrawActivity page) {
        // Next saves the drawing and opens the filter with from = DRAW_CODE; the saved file is
        // decoded from the intent's path.
        TestUtil.click(page.findViewById(R.id.draw_next));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Constants.DRAW_CODE, next.getStringExtra("from"));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(Uri.parse(next.getStringExtra("path")).getPath())) {
            saved = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        int dark = 0;
        // Pixels whose red channel is below 128 count as ink; because the stroke is horizontal,
        // the count down column 100 is the stroke's thickness, and 0 after clearing.
        for (int y = 0; y < saved.getHeight(); y++) {
            dark += Color.red(saved.getPixel(100, y)) < 128 ? 1 : 0;
        }
        return dark;
    }

    @Test
    public void drawingPenSizesClearAndNext() {
        DrawActivity page = Robolectric.buildActivity(DrawActivity.class).setup().get();
        View surface = ((ViewGroup) page.findViewById(R.id.draw_layout)).getChildAt(0);
        // Strokes are only recorded once the surface has a size, so the first stroke waits for
        // layout.
        TestUtil.idleUntil("laid out", () -> surface.getWidth() > 0);
        stroke(surface, 100);
        int big = savedThickness(page);
        TestUtil.click(page.findViewById(R.id.draw_clear));
        assertEquals(0, savedThickness(page));
        TestUtil.click(page.findViewById(R.id.draw_tool_item_s));
        stroke(surface, 100);
        int small = savedThickness(page);
        TestUtil.click(page.findViewById(R.id.draw_tool_item_m));
        stroke(surface, 300);
        // The default pen has to draw more than three times as thick as the small pen, and the
        // small pen has to leave a visible mark.
        assertTrue("b " + big + " > s " + small, big > 3 * small && small > 0);
    }

    /** Follows the moves of the G-code sliced from picture(200, 100, -1) at power 500. */
    private static void assertDarkAreaBurnt(String gcode) {
        // Follows the moves: each row's burnt stretches, keyed by the row's Y in tenths.
        Map<Long, List<double[]>> burnt = new TreeMap<>();
        // x and y start at the origin, the position the moves are followed from.
        double x = 0;
        double y = 0;
        for (String line : gcode.split("\n")) {
            double toX = x;
            double power = 0;
            // Non-G lines are matched against an empty string and add nothing; only unsigned
            // numbers are read, and S counts only on the line that carries it, so a G1 without S
            // is taken as unburnt.
            Matcher word = Pattern.compile("([XYS])([0-9.]+)").matcher(line.startsWith("G") ? line : "");
            while (word.find()) {
                double value = Double.parseDouble(word.group(2));
                if (word.group(1).equals("X")) {
                    toX = value;
                } else if (word.group(1).equals("Y")) {
                    y = value;
                } else {
                    power = value;
                }
            }
            // Every burning feed move has to use exactly 500, the power given to the slicer; its
            // span goes to the row keyed by Y × 10, so Y2.6 lands under 26.
            if (line.startsWith("G1") && power > 0) {
                assertEquals(line, 500, power, 0);
                // Y is taken as fixed along the line, so each move is recorded as one horizontal
                // stretch from its start X to its end X.
                burnt.computeIfAbsent(Math.round(y * 10), row -> new ArrayList<>()).add(new double[]{Math.min(x, toX), Math.max(x, toX)});
            }
            x = toX;
        }
        // Rows 25 to 74 (Y2.6 to Y7.5), left to right and back, burn X5 to X15 whole and nothing else.
        assertEquals(50, burnt.size());
        for (long row = 26; row <= 75; row++) {
            double from = 99;
            double to = 0;
            double length = 0;
            for (double[] stretch : burnt.get(row)) {
                from = Math.min(from, stretch[0]);
                to = Math.max(to, stretch[1]);
                length += stretch[1] - stretch[0];
            }
            assertEquals("row " + row, 5.0, from, 1e-9);
            assertEquals("row " + row, 15.0, to, 1e-9);
            assertEquals("row " + row, 10.0, length, 1e-9);
        }
    }

    @Test
    public void darkAreaSlicesUploadsAndEngraves() throws Exception {
        TestUtil.connect();
        // A 200-pixel-wide picture defaults to a width of 20, the scale that the X5 to X15 check
        // depends on.
        SliceSettingsActivity page = sliceSettings(picture(200, 100, -1), false);
        assertEquals("20", get(page, R.id.param_setting_size, R.id.param_width));
        assertDarkAreaBurnt(engrave(page));
        // The page's own slicer, too.
        assertDarkAreaBurnt(read(page.horizonSlice("own.nc", "1000", "500", 200, 100)));

        // The dialog here is the upload-success one left by engrave; confirming it starts the
        // uploaded job, and one-second steps keep it in Run long enough to be seen.
        Dialog done = ShadowDialog.getLatestDialog();
        engraver.stepMillis = 1000;
        TestUtil.click(done.findViewById(R.id.confirm_btn));
        TestUtil.idleUntil("engraving", () -> engraver.getState().equals("Run"));
    }

    private static String read(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The service's G-code that reached the engraver, then the page's own slicer's. */
    private String[] sliceBoth(String picture, int width, int height) throws IOException {
        // The service's upload and horizonSlice are given the same picture and size, so each of
        // the two results can be compared on its own with the matching result of another picture.
        SliceSettingsActivity page = sliceSettings(picture, false);
        String uploaded = engrave(page);
        return new String[]{uploaded, read(page.horizonSlice("own.nc", "1000", "500", width, height))};
    }

    @Test
    public void transparentPartsSliceLikeWhitePaper() throws Exception {
        TestUtil.connect();
        // The same layout once with a white and once with a transparent surround has to give
        // identical G-code from both slicers.
        String[] white = sliceBoth(picture(40, 20, -1), 40, 20);
        String[] transparent = sliceBoth(picture(40, 20, -2), 40, 20);
        assertEquals(white[0], transparent[0]);
        assertEquals(white[1], transparent[1]);
    }

    @Test
    public void aPictureThatCantBeOpenedClosesTheSlicePage() {
        // No file exists under this name, so the picture cannot be opened: the page must close
        // itself and toast sliceError.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        SliceSettingsActivity page = sliceSettings(Uri.fromFile(gone).toString(), false);
        assertTrue(page.isFinishing());
        assertEquals(page.getString(R.string.sliceError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beforeAnyStatusReportEngraveControlAndOptionsWork() throws Exception {
        // Framing's commands are answered with "ok" and no status; after half a second more of
        // looper time, the control and option buttons and the upload must all still work.
        TestUtil.connectWithoutStatus();
        SliceSettingsActivity page = sliceSettings(picture(40, 20, -1), false);
        // Framing's commands are answered "ok": messages, still without a status.
        TestUtil.click(page.findViewById(R.id.setting_frame));
        TestUtil.idleUntil("framed", () -> engraver.getTrace().size() >= 5);
        TestUtil.idleFor(500);
        TestUtil.click(page.findViewById(R.id.setting_control));
        assertEquals(ControlActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        TestUtil.click(page.findViewById(R.id.sliceSettings_option));
        assertEquals(SliceSettingsOptionActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(engrave(page).contains("G1"));
    }

    @Test
    public void sizeFieldsDropATypedNonDigitAndKeepTheRatioWithinTheLimit() throws Exception {
        // A tall picture with its width typed, then a wide one with its height typed: ratio 1:6.
        int[][] cases = {{100, 600, R.id.param_width, R.id.param_height}, {600, 100, R.id.param_height, R.id.param_width}};
        for (int[] c : cases) {
            SliceSettingsActivity page = sliceSettings(picture(c[0], c[1], 0), false);
            EditText typed = page.findViewById(R.id.param_setting_size).findViewById(c[2]);
            typed.requestFocus();
            // The x is dropped, leaving 5, and the other field becomes 5 × 6 = 30.
            typed.setText("5x");
            TestUtil.idleUntil("the other follows", () -> "30".equals(get(page, R.id.param_setting_size, c[3])));
            assertEquals("5", typed.getText().toString());
            // 100 would make the other side 600, so that side is capped at 500 and the typed field
            // is set back to 500 / 6 = 83.33, shown as 83.
            typed.setText("100");
            TestUtil.idleUntil("the other at the limit", () -> "500".equals(get(page, R.id.param_setting_size, c[3])));
            assertEquals("83", typed.getText().toString());
        }
    }

    @Test
    public void emptyOrZeroFieldsAreRefusedAndFieldsFilterInput() throws Exception {
        TestUtil.connect();
        // Each case empties one field, expects that field's own refusal toast on engrave, then
        // puts the old text back so the next case tests only its own field.
        SliceSettingsActivity page = sliceSettings(picture(300, 200, -1), false);
        int[][] cases = {
                {R.id.param_setting_file_name, R.id.param_name, R.string.input_fileName},
                {R.id.param_setting_size, R.id.param_width, R.string.input_width},
                {R.id.param_setting_size, R.id.param_height, R.string.input_height},
                {R.id.param_setting_speed, R.id.param_name, R.string.input_speed},
                {R.id.param_setting_power, R.id.param_name, R.string.input_power}};
        for (int[] c : cases) {
            String before = get(page, c[0], c[1]);
            set(page, c[0], c[1], "");
            TestUtil.click(page.findViewById(R.id.setting_grave));
            assertEquals(page.getString(c[2]), ShadowToast.getTextOfLatestToast());
            set(page, c[0], c[1], before);
        }
        set(page, R.id.param_setting_speed, R.id.param_name, "0");
        TestUtil.click(page.findViewById(R.id.setting_grave));
        assertEquals(page.getString(R.string.input_speed_invalid), ShadowToast.getTextOfLatestToast());
        set(page, R.id.param_setting_speed, R.id.param_name, "60000");
        assertEquals("50000", get(page, R.id.param_setting_speed, R.id.param_name));
        set(page, R.id.param_setting_power, R.id.param_name, "0");
        TestUtil.click(page.findViewById(R.id.setting_grave));
        assertEquals(page.getString(R.string.input_power_invalid), ShadowToast.getTextOfLatestToast());
        set(page, R.id.param_setting_power, R.id.param_name, "1500");
        assertEquals("1000", get(page, R.id.param_setting_power, R.id.param_name));
        set(page, R.id.param_setting_file_name, R.id.param_name, "ab-");
        assertEquals("ab", get(page, R.id.param_setting_file_name, R.id.param_name));
        assertEquals(null, engraver.getFile("ab.nc"));

        // The ratio lock keeps 300:200 while the width is typed.
        EditText width = page.findViewById(R.id.param_setting_size).findViewById(R.id.param_width);
        // The width only drives the height while it has focus; with the ratio locked, 24 gives 24
        // × 200 / 300 = 16.
        width.requestFocus();
        width.setText("24");
        TestUtil.idleUntil("height follows", () -> "16".equals(get(page, R.id.param_setting_size, R.id.param_height)));
        // Clicking the lock releases the ratio, so typing 12 afterwards leaves the height at 16.
        TestUtil.click(page.findViewById(R.id.param_setting_size).findViewById(R.id.param_lock));
        width.setText("12");
        TestUtil.idleUntil("width kept", () -> "12".equals(get(page, R.id.param_setting_size, R.id.param_width)));
        assertEquals("16", get(page, R.id.param_setting_size, R.id.param_height));
    }

    @Test
    public void disconnectedEngraveAsksToConnect() throws Exception {
        // With no connection, engrave opens a connectFirst dialog, and confirming it opens the
        // connect page, which is named here by its class name.
        SliceSettingsActivity page = sliceSettings(picture(40, 20, -1), false);
        TestUtil.click(page.findViewById(R.id.setting_grave));
        assertEquals(page.getString(R.string.connectFirst), title(ShadowDialog.getLatestDialog()));
        TestUtil.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        assertEquals("evbenor.com.mkslaser.Activitys.ConnectActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelDuringTheUploadStopsIt() throws Exception {
        TestUtil.connect();
        // Three seconds per upload reply leaves time for the cancel button to appear before the
        // upload completes.
        engraver.uploadMillis = 3000;
        SliceSettingsActivity page = sliceSettings(picture(200, 100, -1), false);
        TestUtil.click(page.findViewById(R.id.setting_grave));
        Dialog progress = ShadowDialog.getLatestDialog();
        View cancel = progress.findViewById(R.id.CancelBtn);
        TestUtil.idleUntil("uploading", () -> cancel.getVisibility() == View.VISIBLE);
        TestUtil.click(cancel);
        assertFalse(progress.isShowing());
        // The stand-in's reply time.
        TestUtil.idleFor(4000);
        assertFalse(progress.isShowing());
        assertFalse(page.getString(R.string.uploadSuccess).equals(title(progress)));
    }

    @Test
    public void frameControlAndOptionsButtons() throws Exception {
        TestUtil.connect();
        SliceSettingsActivity page = sliceSettings(picture(200, 100, -1), false);
        TestUtil.click(page.findViewById(R.id.setting_frame));
        TestUtil.idleUntil("framed", () -> engraver.getTrace().size() >= 5);
        // Framing a picture of 200 × 100 pixels traces its rectangle from the origin out to 20 by
        // 10, at the size the page shows, closed back at the start; the laser is still on
        // afterwards.
        assertEquals(java.util.Arrays.asList("0.000,0.000", "20.000,0.000", "20.000,10.000", "0.000,10.000", "0.000,0.000"), engraver.getTrace());
        assertTrue(engraver.isLaserOn());
        TestUtil.click(page.findViewById(R.id.setting_control));
        assertEquals(ControlActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        TestUtil.click(page.findViewById(R.id.sliceSettings_option));
        assertEquals(SliceSettingsOptionActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionsSetLaserModeAndCoolingForTheNextSlice() throws Exception {
        SliceSettingsOptionActivity options = Robolectric.buildActivity(SliceSettingsOptionActivity.class).setup().get();
        // Both options are set before the slice page is built, and the next slice must use them:
        // the M4 S0 line followed by M7, no M3 anywhere, and a return to X0 Y0 followed by M9 at
        // the end.
        TestUtil.click(options.findViewById(R.id.option_m4));
        TestUtil.click(options.findViewById(R.id.option_cool));
        TestUtil.connect();
        String gcode = engrave(sliceSettings(picture(40, 20, -1), false));
        assertTrue(gcode.contains("\nM4 S0 \nM7\n"));
        assertFalse(gcode.contains("M3"));
        assertTrue(gcode.endsWith("G0 X0 Y0\nM9"));
    }

    /** The slicer's own rule: grey becomes a lower power, dithering burns full power dots only. */
    @Test
    public void ditheringSlicesBeautyUtilsDotsAtFullPower() throws Exception {
        TestUtil.connect();
        String grey = picture(60, 40, 128);
        // Grey 128 sliced without dithering must contain a burn at S249, below the full 500.
        String plain = engrave(sliceSettings(grey, false));
        assertTrue(plain, plain.contains(" S249\n"));
        // The same picture dithered may only burn at S500, with an optional ".0" and trailing
        // spaces, and must have more than 40 such moves.
        String dithered = engrave(sliceSettings(grey, true));
        int burns = 0;
        for (String line : dithered.split("\n")) {
            if (line.startsWith("G1")) {
                assertTrue(line, line.matches(".* S500(\\.0)?\\s*"));
                burns++;
            }
        }
        assertTrue(burns > 40);
    }
}
