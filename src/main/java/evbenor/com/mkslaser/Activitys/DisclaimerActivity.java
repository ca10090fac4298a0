/*
 * Shows the disclaimer layout. Its back button only finishes the page, and BaseActivity then drops
 * the page from the app's list of open pages.
 */
package evbenor.com.mkslaser.Activitys;

import android.os.Bundle;
import android.view.View;

import evbenor.com.mkslaser.R;

/**
 * The disclaimer's text, with a back button.
 */
public class DisclaimerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        findViewById(R.id.re_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
