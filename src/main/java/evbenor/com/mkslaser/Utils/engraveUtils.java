package evbenor.com.mkslaser.Utils;

import evbenor.com.mkslaser.Models.CommandSetInfo;

/**
 * Turns a CommandSetInfo into what is sent to the engraver (GRBL G-code, realtime override bytes
 * or an ESP command); "" when the option has no command.
 */
public class engraveUtils {

    /**
     * A null info throws; a null option gives "".
     */
    public static String string2Command(CommandSetInfo info) {
        String option = info.getOption();
        if (option == null) {
            return "";
        }
        switch (option) {
            case "x_add":
                // With distance 10 and speed 1000 this is "$J=G91 X10 F1000\n", a jog of 10 from
                // wherever the head is.
                return "$J=G91 X" + info.getDistance() + " F" + info.getSpeed() + "\n";
            case "x_sub":
                return "$J=G91 X-" + info.getDistance() + " F" + info.getSpeed() + "\n";
            case "y_add":
                return "$J=G91 Y" + info.getDistance() + " F" + info.getSpeed() + "\n";
            case "y_sub":
                return "$J=G91 Y-" + info.getDistance() + " F" + info.getSpeed() + "\n";
            case "home":
                return "$H\n";
            case "locat":
                return "G92 X0 Y0\n";
            case "weaklight":
                return "M3 S20\n";
            case "offlight":
                return "M5\n";
            case "oncool":
                return "M7\n";
            case "offcool":
                return "M9\n";
            case "power":
                // Laser power override: 0x9A/0x9B step 10 %, 0x9C/0x9D step 1 %.
                return overrideBytes(info.getCurrentPower(), info.getPower(), (char) 0x9A, (char) 0x9B, (char) 0x9C, (char) 0x9D);
            case "workSpeed":
                // Feed override: 0x91/0x92 step 10 %, 0x93/0x94 step 1 %.
                return overrideBytes(info.getCurrentSpeed(), info.getSpeed(), (char) 0x91, (char) 0x92, (char) 0x93, (char) 0x94);
            case "checkAndEngraving":
                return "[ESP220]/" + info.getPrintFileName() + "\n";
            default:
                return "";
        }
    }

    /**
     * The override steps that take the value from current % to target %, tens first.
     */
    private static String overrideBytes(String current, String target, char upTen, char downTen, char upOne, char downOne) {
        // Both must be whole-number strings or parseInt throws NumberFormatException. Example:
        // from 100 to 73 is -27, which is two down-ten steps and then seven down-one steps.
        int diff = Integer.parseInt(target) - Integer.parseInt(current);
        StringBuilder sb = new StringBuilder();
        // Only one tens loop and one ones loop can run, since each stops with diff between -9 and
        // 9.
        for (; diff >= 10; diff -= 10) sb.append(upTen);
        for (; diff <= -10; diff += 10) sb.append(downTen);
        for (; diff > 0; diff--) sb.append(upOne);
        for (; diff < 0; diff++) sb.append(downOne);
        // Equal values give "".
        return sb.toString();
    }
}
