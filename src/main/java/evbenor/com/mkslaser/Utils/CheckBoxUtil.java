package evbenor.com.mkslaser.Utils;

import android.widget.CheckBox;

import java.util.List;

/**
 * Lets a list of check boxes act as one choice, each box tagged "0", "1", "2".
 */
public class CheckBoxUtil {

    public static void checkOne(List<CheckBox> boxes, String tag) {
        for (CheckBox box : boxes) {
            // tag must not be null. A tag that matches no box unchecks all of them.
            box.setChecked(tag.equals(box.getTag()));
        }
    }

    public static void unCheck(List<CheckBox> boxes) {
        for (CheckBox box : boxes) {
            box.setChecked(false);
        }
    }

    /**
     * The tag of the checked box, or null when none is checked.
     */
    public static String getOne(List<CheckBox> boxes) {
        // If several boxes are checked, the first in list order wins.
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                return (String) box.getTag();
            }
        }
        return null;
    }
}
