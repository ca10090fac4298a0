/*
 * Robolectric tests of three parsing rules. NettyClient.parseStatus fills a LaserInfo from a
 * status report in angle brackets, and GcodeHelper.decodeFileListForESP turns a listing into
 * PrinterFiles. ToolUtil.getLan turns a language code into a Locale and saves "auto" for a code it
 * does not know.
 */
package evbenor.com.mkslaser.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import evbenor.com.mkslaser.Common.Constants;
import evbenor.com.mkslaser.Common.GcodeHelper;
import evbenor.com.mkslaser.Models.LaserInfo;
import evbenor.com.mkslaser.Models.PrinterFiles;
import evbenor.com.mkslaser.Utils.ToolUtil;

/** The rules the jobs rest on: status reports, file listings and language codes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void statusReportsMapStatesAndLeaveMissingFieldsNull() {
        // One LaserInfo is reused for all four reports, so each later check shows that a field
        // missing from the new report becomes null instead of keeping its old value.
        LaserInfo info = new LaserInfo();
        // Traced: Run gives PRINTING, MPos gives x and y, the second FS value 250 is the power, Ov
        // 90 and 120 are speed and power, and SD gives progress and the name without its leading
        // slash.
        NettyClient.parseStatus("<Run|MPos:1.500,-2.000,0.000|FS:800,250|Ov:90,100,120|SD:42.50,/sub dir/a.nc>", info);
        assertEquals("PRINTING", info.getStatus());
        assertEquals("1.500", info.getxPos());
        assertEquals("-2.000", info.getyPos());
        assertEquals("250", info.getPower());
        assertEquals("90", info.getPrintingSpeed());
        assertEquals("120", info.getPrintingPower());
        assertEquals("42.50", info.getProgress());
        assertEquals("sub dir/a.nc", info.getPrintName());

        // Hold with a suffix still maps to PAUSE.
        NettyClient.parseStatus("<Hold:0|MPos:1.500,-2.000,0.000|FS:0,0|Ov:90,100,120>", info);
        assertEquals("PAUSE", info.getStatus());
        assertNull(info.getProgress());
        assertNull(info.getPrintName());
        NettyClient.parseStatus("<Idle|MPos:0.000,0.000,0.000>", info);
        assertEquals("IDLE", info.getStatus());
        assertNull(info.getPower());
        assertNull(info.getPrintingSpeed());
        NettyClient.parseStatus("<Alarm>", info);
        assertEquals("ALARM", info.getStatus());
        assertNull(info.getxPos());
    }

    @Test
    public void fileListingReadsOnlyWholeEntries() {
        // The middle line is a card summary, not a file, and the last entry has no closing
        // bracket, so only a.nc counts.
        List<PrinterFiles> files = GcodeHelper.decodeFileListForESP(
                "[FILE:/a.nc|SIZE:1.20 KB]\n[SD Free:3.99 GB Used:1.20 KB Total:4.00 GB]\n[FILE:/b.nc|SIZE:2");
        assertEquals(1, files.size());
        assertEquals("a.nc", files.get(0).getFileName());
        assertEquals("1.20 KB", files.get(0).getFileSize());
        // Entries need no newline between them, and text after the last bracket is ignored.
        assertEquals(2, GcodeHelper.decodeFileListForESP("[FILE:/a.nc|SIZE:1 B][FILE:/b.nc|SIZE:2 B]ok").size());
    }

    @Test
    public void languageCodesGiveLocalesAndUnknownOnesFollowTheSystem() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MKSLASER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Known codes write no LANGUAGE, as the null after commit shows; Japanese is "jp" here.
        assertEquals(Locale.SIMPLIFIED_CHINESE, ToolUtil.getLan("zh", editor));
        assertEquals(Constants.Locale_RUSSIA, ToolUtil.getLan("ru", editor));
        assertEquals(Locale.JAPANESE, ToolUtil.getLan("jp", editor));
        editor.commit();
        assertNull(prefs.getString("LANGUAGE", null));
        // An empty code falls back to the system locale and stores "auto".
        assertEquals(Locale.getDefault(), ToolUtil.getLan("", editor));
        editor.commit();
        assertEquals("auto", prefs.getString("LANGUAGE", null));
    }
}
