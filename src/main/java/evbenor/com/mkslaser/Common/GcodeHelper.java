package evbenor.com.mkslaser.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evbenor.com.mkslaser.Models.PrinterFiles;

/**
 * Reads the engraver's replies.
 */
public class GcodeHelper {

    /**
     * Group 1 is the name without a leading "/", up to "|" or "]". Group 2 is the size text.
     */
    private static final Pattern ESP_FILE = Pattern.compile("\\[FILE:/?([^|\\]]+)\\|SIZE:([^\\]]*)\\]");

    /**
     * The files of an [ESP210] listing, from the text received so far; each entry reads
     * "[FILE:/name.nc|SIZE:1.2 KB]".
     */
    public static List<PrinterFiles> decodeFileListForESP(String text) {
        List<PrinterFiles> files = new ArrayList<>();
        Matcher matcher = ESP_FILE.matcher(text);
        // Only complete entries match, so a listing cut mid-entry yields the entries before the
        // cut. No match gives an empty list.
        while (matcher.find()) {
            files.add(new PrinterFiles(matcher.group(1), matcher.group(2).trim()));
        }
        return files;
    }
}
