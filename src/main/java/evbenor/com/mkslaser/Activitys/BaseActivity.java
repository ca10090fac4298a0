/*
 * Gives every page one shared teardown: when destroyed, it removes itself from AppContext's list
 * of open pages.
 */
package evbenor.com.mkslaser.Activitys;

import android.app.Activity;

import evbenor.com.mkslaser.AppContext;

/**
 * Base of every page.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.Activitylist.remove(this);
    }
}
