/*
 * Home screen of the laser app: it shows the laser head's X, Y and power readings, opens the other
 * screens from its buttons, and asks the user to accept a disclaimer. The static mMainHandler is
 * passed to NettyClient, and its message codes drive this screen: 0 marks a failed connection, 5
 * new data, 6 a connection and 7 a disconnect. On code 5, dealMassage copies
 * Constants.currentLaserInfo into the three readouts and offers to jump to PrintingActivity while
 * a job is PRINTING or PAUSE. isConnect is set by those messages and re-read from NettyClient in
 * onCreate and onResume; the grave button checks it before opening LaserFileActivity.
 */
package evbenor.com.mkslaser.Activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import evbenor.com.mkslaser.AppContext;
import evbenor.com.mkslaser.Common.Constants;
import evbenor.com.mkslaser.Models.LaserInfo;
import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.Utils.PrefUtil;
import evbenor.com.mkslaser.Utils.ToolUtil;
import evbenor.com.mkslaser.netty.NettyClient;
import evbenor.com.mkslaser.views.NormalDialog;

/*
* 类说明：  主页面
* */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * connect_btn and connect_btn_up both open ConnectActivity in onClick.
     */
    private View control_btn;
    private View draw_btn;
    private View material_btn;
    private View grave_btn;
    private View connect_btn;
    private View connect_btn_up;
    private View about_btn;
    /**
     * Replaced by Constants.currentLaserInfo on each data message, so the instance created in
     * onCreate is only read before the first one arrives.
     */
    private LaserInfo laserInfo;
    /**
     * Set true by message 6, by a data message with a non-empty status, or by NettyClient's
     * status; set false by messages 0 and 7.
     */
    private boolean isConnect;
    private TextView home_x_view;
    private TextView home_y_view;
    private TextView home_s_view;
    /**
     * True from the moment the disclaimer is shown until one of its buttons is pressed, so
     * repeated onResume calls do not stack a second dialog.
     */
    private boolean hasshowdialog=false;
    private AlertDialog.Builder builder;
    /**
     * Static so NettyClient can be given it; each onCreate replaces it with a handler bound to the
     * newest MainActivity.
     */
    public static Handler mMainHandler;
    /**
     * True between onCreate/onResume and onPause; data messages arriving while paused do not
     * update the screen, though codes 0, 6 and 7 are still handled.
     */
    private boolean isActive = false;
    /**
     * Kept in a field so a later PRINTING/PAUSE message can see that the prompt is already
     * showing.
     */
    private NormalDialog normalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with strings from the chosen
        // locale.
        setLanguage();
        setContentView(R.layout.activity_main);
        isActive = true;
        laserInfo = new LaserInfo();
        isConnect = false;
        initWidget();
        initWidgetListener();
        // Removed from the list again only when the user disagrees with the disclaimer.
        AppContext.Activitylist.add(this);  //把页面添加到全局list中

        // Created on the main thread with no Looper argument, so messages are handled on the UI
        // thread and may touch views and show toasts.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:/*连接失败*/
                        isConnect=false;
                        Toast.makeText(MainActivity.this, R.string.connectFail, Toast.LENGTH_SHORT).show();
                        break;
                    // The readouts are filled from Constants.currentLaserInfo, not by parsing
                    // msg.obj here.
                    case 5:
                        //收到网络数据
                        if(isActive==true)
                            dealMassage(msg.obj.toString());

                        break;
                    case 6:/*连接成功*/
                        isConnect=true;
                        Toast.makeText(MainActivity.this, R.string.connectSuccess, Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        isConnect = false;
                        Toast.makeText(MainActivity.this,R.string.disconnect,Toast.LENGTH_SHORT).show();

                    default:
                        break;
                }
            }
        };
        // Written each time this screen is created, so the stored mainboard value is "esp" from
        // then on.
        PrefUtil.getInstance().put("mainboard", "esp");
        // Hands the new mMainHandler to NettyClient and takes the current connection status.
        setSocketHandel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive=false;
    }

    /**
     * A null field leaves its view showing the previous text. A null or empty status returns after
     * the readouts are updated and leaves isConnect unchanged.
     */
    private void dealMassage(String content) {

        laserInfo = Constants.currentLaserInfo;
        if (laserInfo.getxPos() != null) {
            home_x_view.setText(laserInfo.getxPos());
        }
        if (laserInfo.getyPos() != null) {
            home_y_view.setText(laserInfo.getyPos());
        }
        if (laserInfo.getPower() != null) {
            home_s_view.setText(laserInfo.getPower());
        }

        /*显示断点提示*/
        if(laserInfo.getStatus()==null || laserInfo.getStatus().isEmpty())
            return;
        // Any non-empty status is taken as proof the link is up.
        isConnect=true;
        if (laserInfo.getStatus().equals("PRINTING") || laserInfo.getStatus().equals("PAUSE")) {
            //弹出界面拦截

            if (normalDialog != null) {
                // Status messages keep arriving during a job; without this check each one would
                // open another prompt on top of the first.
                if (normalDialog.isShowing()) {
                    return;
                }
            }
            normalDialog = ToolUtil.openDialog(this);
            normalDialog.setTitle(getResources().getString(R.string.gravingChange));
            normalDialog.setCancelText(getResources().getString(R.string.cancel));
            normalDialog.setOtherText(getResources().getString(R.string.confirm));
            // Sizes the prompt from the display size, e.g. 1080x1920 gives 1080*0.9 = 972 wide and
            // 1920*0.4 = 768 high; the casts drop any fraction.
            Point outSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(outSize);
            int width = (int) (outSize.x * 0.9f);
            int height = (int) (outSize.y * 0.4f);
            normalDialog.setSize(width, height);
            normalDialog.setTwoClickListener(new NormalDialog.TwoClickListener() {
                @Override
                public void Cancel() {
                    normalDialog.dismiss();
                }

                @Override
                public void Other() {
                    // Dismissed before starting PrintingActivity so the dialog does not stay
                    // attached to this activity's window.
                    normalDialog.dismiss();
                    startActivity(new Intent(MainActivity.this,PrintingActivity.class));
                }
            });
            normalDialog.show();
        }

    }


    /**
     * Must run after initWidget, since it calls methods on the views that initWidget looks up.
     */
    private void initWidgetListener() {
        control_btn.setOnClickListener(this);
        draw_btn.setOnClickListener(this);
        material_btn.setOnClickListener(this);
        grave_btn.setOnClickListener(this);
        connect_btn.setOnClickListener(this);
        connect_btn_up.setOnClickListener(this);
        about_btn.setOnClickListener(this);
    }

    private void initWidget() {
        control_btn = findViewById(R.id.control_btn);
        draw_btn = findViewById(R.id.draw_btn);
        material_btn = findViewById(R.id.material_btn);
        grave_btn = findViewById(R.id.grave_btn);
        connect_btn = findViewById(R.id.connect_option);
        connect_btn_up = findViewById(R.id.connect_option_btn);
        about_btn = findViewById(R.id.about_option);
        home_x_view = findViewById(R.id.home_x);
        home_y_view = findViewById(R.id.home_y);
        home_s_view = findViewById(R.id.home_s);
    }
	
	/*
	* 方法名： onClick
	* 方法作用： 响应页面组件的点击事件。
	* */
    @Override
    public void onClick(View v) {
		// Logs every click's view id at error level.
		Log.e("onclick----------","------"+v.getId());
        switch (v.getId()) {
            case R.id.control_btn:/*控制指令*/
                startActivity(new Intent(this, ControlActivity.class));
                break;
            case R.id.draw_btn:

                startActivity(new Intent(this, DrawActivity.class));
                break;
            case R.id.material_btn:/*材质库*/
                startActivity(new Intent(this, MaterialActivity.class));
                break;
            case R.id.grave_btn:
                // Without a known connection, the file screen is not opened and a toast asks the
                // user to connect first.
                if (isConnect) {
                    startActivity(new Intent(MainActivity.this, LaserFileActivity.class));
                } else {
                    Toast.makeText(this, R.string.connectFirst, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.connect_option:
            case R.id.connect_option_btn:
                startActivity(new Intent(this, ConnectActivity.class));
                break;
            case R.id.about_option:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {

        // Logs under the tag "WelcomingActivity", not this class's name.
        Log.i("WelcomingActivity","onResume");
        super.onResume();

        isActive=true;
        // The disclaimer is shown on every resume until the stored ACCEPT value contains "true"; a
        // missing value defaults to "false". One that is still open is not shown again.
        SharedPreferences preferencesa = getSharedPreferences("MKSLASER", Context.MODE_MULTI_PROCESS);
        // Checked with contains, so any stored text holding "true" counts as accepted.
        String str = preferencesa.getString("ACCEPT", "false");
        if(!str.contains("true") && !hasshowdialog)
        {
            builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getString(R.string.disclaimertitle));
            builder.setMessage(getString(R.string.disclaimermsg));
            // Not cancelable, so back or an outside tap cannot close it; one of the three buttons
            // must be pressed.
            builder.setCancelable(false);
            builder.setNeutralButton(getString(R.string.disclaimerread), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACCEPT is not written here, so returning to this screen shows the disclaimer
                    // again unless the stored value has changed meanwhile.
                    hasshowdialog=false;
                    startActivity(new Intent(MainActivity.this,DisclaimerActivity.class));
                }
            });
            builder.setNegativeButton(getString(R.string.disclaimerdisagree), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences preferences = getSharedPreferences("MKSLASER", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = preferences.edit();
                    // commit writes synchronously, so the refusal is stored before the activity
                    // finishes.
                    editor.putString("ACCEPT","false");
                    editor.commit();
                    hasshowdialog=false;
                    // Taken out of the global list before finishing, undoing the add in onCreate.
                    AppContext.Activitylist.remove(MainActivity.this);
                    MainActivity.this.finish();
                }
            });
            builder.setPositiveButton(getString(R.string.disclaimeragree), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hasshowdialog=false;
                    SharedPreferences preferences = getSharedPreferences("MKSLASER", Context.MODE_MULTI_PROCESS);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Stored synchronously so the next onResume reads "true" and skips the dialog.
                    editor.putString("ACCEPT","true");
                    editor.commit();

                }
            });
            builder.show();
            // Set after show() so the flag tracks the visible dialog.
            hasshowdialog=true;

        }
        // Re-reads the status on every resume and passes NettyClient the current mMainHandler
        // again.
        setSocketHandel();
    }


    public void setSocketHandel() {
        // Takes the status straight from NettyClient, replacing whatever the handler messages had
        // set.
        isConnect = NettyClient.getInstance(mMainHandler).getConnectStatus();
    }
	
	/*
	* 方法名： setLanguage
	* 方法作用： 实行语言切换。
	* */
    private void setLanguage(){
        SharedPreferences preferencesa = getSharedPreferences("MKSLASER", Context.MODE_MULTI_PROCESS);
        // An empty string is used when no LANGUAGE value has been stored.
        String lan = preferencesa.getString("LANGUAGE", "");
        Log.i("setLanguage-----", "----------"+lan);
        SharedPreferences preferences = getSharedPreferences("MKSLASER", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        Resources resources = getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        // ToolUtil.getLan turns the stored text into the Locale to apply and also receives the
        // editor; anything it writes there is saved by the commit below.
        config.locale = ToolUtil.getLan(lan, editor);
        // Changes the Resources shared by the app, so strings loaded after this use the new
        // locale.
        resources.updateConfiguration(config, dm);
        editor.commit();
    }

    private void oldsetLanguage() {

        SharedPreferences preferencesa = getSharedPreferences("MKSLASER", Context.MODE_MULTI_PROCESS);
        String lan = preferencesa.getString("LANGUAGE", "");
        Log.i("setLanguage-----", "----------"+lan);

        SharedPreferences preferences = getSharedPreferences("MKSLASER", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();

        if(lan.contains("auto"))
        {
            editor.putString("LANGUAGE", "auto");
            if (getResources().getConfiguration().locale.getLanguage().contains("zh")) {

                Resources resources = getResources();//获得res资源对象
                Configuration config = resources.getConfiguration();//获得设置对象
                DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。

                config.locale = Locale.SIMPLIFIED_CHINESE; //zh-rCN
                resources.updateConfiguration(config, dm);

            } else {
                Resources resources = getResources();//获得res资源对象
                Configuration config = resources.getConfiguration();//获得设置对象
                DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。

                config.locale = Locale.ENGLISH;
                resources.updateConfiguration(config, dm);

            }
        }
        else if(lan.contains("zh"))
        {
            editor.putString("LANGUAGE", "zh");
            Resources resources = getResources();//获得res资源对象
            Configuration config = resources.getConfiguration();//获得设置对象
            DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。

            config.locale = Locale.SIMPLIFIED_CHINESE; //zh-rCN
            resources.updateConfiguration(config, dm);
        }
        else if (lan.contains("en"))
        {
            Log.i("setLanguage-----", "-----lan.contains(\"en\")-----"+lan);
            editor.putString("LANGUAGE", "en");
            Resources resources = getResources();//获得res资源对象
            Configuration config = resources.getConfiguration();//获得设置对象
            DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。

            config.locale = Locale.ENGLISH;
            resources.updateConfiguration(config, dm);
        }
        else
        {
            if(Locale.getDefault().toString().contains("zh"))
            {
                Resources resources = getResources();//获得res资源对象
                Configuration config = resources.getConfiguration();//获得设置对象
                DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。

                config.locale = Locale.SIMPLIFIED_CHINESE; //zh-rCN
                resources.updateConfiguration(config, dm);
                editor.putString("LANGUAGE", "auto");
            }
            else
            {
                Resources resources = getResources();//获得res资源对象
                Configuration config = resources.getConfiguration();//获得设置对象
                DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。

                config.locale = Locale.ENGLISH;
                resources.updateConfiguration(config, dm);
                editor.putString("LANGUAGE", "auto");
            }
        }
        editor.commit();
    }
}
