/*
 * Shows and edits two saved settings through PrefUtil: "LaserMode", which is "M4" or otherwise
 * treated as "M3", and the boolean "LaserCool". Each change is written as soon as it is made, and
 * there is no save step.
 */
package evbenor.com.mkslaser.Activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.Utils.PrefUtil;

/**
 * Slicing options: the laser mode (M3 constant power, M4 dynamic power) and the cooling that
 * SliceService writes into the G-code.
 */
public class SliceSettingsOptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slice_settings_option);
        findViewById(R.id.re_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RadioGroup modeGroup = findViewById(R.id.option_laser_mode);
        // Any stored value other than "M4", including none at all, checks the M3 button.
        modeGroup.check(PrefUtil.getInstance().get("LaserMode", "M3").equals("M4") ? R.id.option_m4 : R.id.option_m3);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This listener is attached after the initial check, so restoring the saved mode
                // does not write it back. Any button other than M4 stores "M3".
                PrefUtil.getInstance().put("LaserMode", checkedId == R.id.option_m4 ? "M4" : "M3");
            }
        });
        CheckBox coolBox = findViewById(R.id.option_cool);
        // Read before the listener is attached, so setting the box here does not trigger a write.
        // The default is unchecked.
        coolBox.setChecked(PrefUtil.getInstance().get("LaserCool", false));
        coolBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtil.getInstance().put("LaserCool", isChecked);
            }
        });
    }
}
