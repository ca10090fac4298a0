/*
 * Manual control panel for the connected laser: jog X and Y, home, locate, and switch the light
 * and cooling on or off. Each button builds a CommandSetInfo with an option name plus the speed
 * and step chosen by the two checkbox groups. engraveUtils converts it to a command string, and
 * NettyClient sends it. isConnect gates every action except back. It is refreshed from NettyClient
 * on create and resume, and by the handler's status codes. While the screen is in the foreground,
 * code 5 refreshes the X, Y and power readouts from Constants.currentLaserInfo.
 */
package evbenor.com.mkslaser.Activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import evbenor.com.mkslaser.Common.Constants;
import evbenor.com.mkslaser.Models.CommandSetInfo;
import evbenor.com.mkslaser.Models.LaserInfo;
import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.Utils.CheckBoxUtil;
import evbenor.com.mkslaser.Utils.engraveUtils;
import evbenor.com.mkslaser.netty.NettyClient;

public class ControlActivity extends BaseActivity implements View.OnClickListener {
    private View re_back_btn;
    /**
     * Local copy of the connection state. It is refreshed in setSocketHandel, by handler codes 0,
     * 6 and 7, and by a non-empty status in dealMassage.
     */
    private boolean isConnect;//连接下位机标识
    private LaserInfo laserInfo;

    @BindViews({R.id.control_slow, R.id.control_mid, R.id.control_fast})
    List<CheckBox> speedRadios;//vector items

    @BindViews({R.id.control_s, R.id.control_m, R.id.control_l})
    List<CheckBox> disRadios;//vector items

    @BindView(R.id.x_add)
    View x_add_btn;
    @BindView(R.id.y_add)
    View y_add_btn;
    @BindView(R.id.x_sub)
    View x_sub_btn;
    @BindView(R.id.y_sub)
    View y_sub_btn;
    @BindView(R.id.control_home)
    View control_home_btn;
    @BindView(R.id.control_local)
    View control_local_btn;
    @BindView(R.id.control_lighton)
    View control_lighton_btn;
    @BindView(R.id.control_lightoff)
    View control_lightoff_btn;
    @BindView(R.id.control_coolon)
    View control_coolon_btn;
    @BindView(R.id.control_cooloff)
    View control_cooloff_btn;

    @BindView(R.id.control_x)
    TextView control_x_view;
    @BindView(R.id.control_y)
    TextView control_y_view;
    @BindView(R.id.control_s_text)
    TextView control_s_view;

    /**
     * Selected index tags as strings. Both start at "1", which sendCommand maps to speed 1000 and
     * step 10.
     */
    private String controlTag = "1";
    private String disTag = "1";
    /**
     * true between setSocketHandel (create and resume) and onPause. Status updates arriving while
     * paused are dropped.
     */
    private boolean isActive=false;
    /**
     * Static so that network code can post here. Each onCreate replaces it.
     */
    public static Handler mMainHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        // Must come first, because initWidget reads the speedRadios and disRadios lists that
        // binding fills.
        ButterKnife.bind(this);
        // Runs before mMainHandler is assigned below, so the status check passes whatever the
        // static field held before.
        setSocketHandel();
        // initWidget finds re_back_btn, which initWidgetListener then uses, so this order is
        // required.
        initWidget();
        initWidgetListener();
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0://连接失败
                        isConnect = false;
                        Toast.makeText(ControlActivity.this, R.string.connectFail, Toast.LENGTH_SHORT).show();
                        break;
                    case 6://连接成功
                        isConnect = true;
                        Toast.makeText(ControlActivity.this, R.string.connectSuccess, Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        isConnect = false;
                        Toast.makeText(ControlActivity.this, R.string.disconnect, Toast.LENGTH_SHORT).show();
                        break;
                    // Code 5 carries a reply string. It is applied only while active, so paused
                    // screens do not update views.
                    case 5:
                        if (isActive){
                            dealMassage(msg.obj.toString());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }
    @Override
    protected void onResume() {
        Log.i("ControlActivity", "onResume");
        super.onResume();
        setSocketHandel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }
    /**
     * Called from onCreate and onResume so the gate reflects connects or disconnects made on other
     * screens.
     */
    public void setSocketHandel() {
        isActive = true;
        isConnect = NettyClient.getInstance(mMainHandler).getConnectStatus();
    }
    private void dealMassage(String value) {
        // Reads the shared latest laser state rather than parsing value. Null fields leave the
        // matching text unchanged.
        laserInfo = Constants.currentLaserInfo;
        if (laserInfo.getStatus() != null &&!laserInfo.getStatus().isEmpty()) {
            isConnect = true;
        }
        if (laserInfo.getxPos() != null) {
            control_x_view.setText(laserInfo.getxPos());
        }
        if (laserInfo.getyPos() != null) {
            control_y_view.setText(laserInfo.getyPos());
        }
        if (laserInfo.getPower() != null){
            control_s_view.setText(laserInfo.getPower());
        }
        // Any reply containing "ok" counts as success and shows a toast.
        if (value.contains("ok")== true) {
            Toast.makeText(this, R.string.optSuccess, Toast.LENGTH_SHORT).show();
        }
    }

    private void initWidgetListener() {
        re_back_btn.setOnClickListener(this);
        x_add_btn.setOnClickListener(this);
        y_add_btn.setOnClickListener(this);
        x_sub_btn.setOnClickListener(this);
        y_sub_btn.setOnClickListener(this);
        control_home_btn.setOnClickListener(this);
        control_local_btn.setOnClickListener(this);
        control_lighton_btn.setOnClickListener(this);
        control_lightoff_btn.setOnClickListener(this);
        control_coolon_btn.setOnClickListener(this);
        control_cooloff_btn.setOnClickListener(this);
    }


    private void initWidget() {
        re_back_btn = findViewById(R.id.re_back_btn);
        // Checks the boxes matching the starting tags so the UI agrees with the defaults.
        CheckBoxUtil.checkOne(speedRadios, controlTag);
        CheckBoxUtil.checkOne(disRadios, disTag);
    }

    private void sendCommand(String cmd) {
        // Rechecked here although onClick already gates, so direct callers are covered too.
        if (!isConnect) {
            Toast.makeText(ControlActivity.this, R.string.connectFirst, Toast.LENGTH_SHORT).show();
            return;
        }
        String velo, step;
        CommandSetInfo cmdcs = new CommandSetInfo();
        cmdcs.setOption(cmd);
        // Speed tags "0", "1" and "2" give 500, 1000 and 2000, and the step tags give 1, 10 and
        // 50. Any other tag falls back to 1000 and 10. For example, tags "2" and "0" send speed
        // 2000 and distance 1.
        switch (controlTag) {
            case "0":
                velo = "500";
                break;
            case "1":
                velo = "1000";
                break;
            case "2":
                velo = "2000";
                break;
            default:
                velo = "1000";
        }
        cmdcs.setSpeed(velo);//设置速度
        switch (disTag) {
            case "0":
                step = "1";
                break;
            case "1":
                step = "10";
                break;
            case "2":
                step = "50";
                break;
            default:
                step = "10";
        }
        cmdcs.setDistance(step);
        // An empty result means the option produced no command, so nothing is sent.
        String cmdStr = engraveUtils.string2Command(cmdcs);
        if (!cmdStr.equals("")) {
            NettyClient.getInstance(mMainHandler).sendMsgToServer(cmdStr.getBytes(), null);
        }
    }

    @Override
    public void onClick(View v) {
        // Every button but back needs a connection. A toast is shown instead.
        if (!isConnect && v.getId() != R.id.re_back_btn) {
            Toast.makeText(ControlActivity.this, R.string.connectFirst, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.re_back_btn:
                finish();
                break;
            case R.id.x_add:
                sendCommand("x_add");
                break;
            case R.id.y_add:
                sendCommand("y_add");
                break;
            case R.id.x_sub:
                sendCommand("x_sub");
                break;
            case R.id.y_sub:
                sendCommand("y_sub");
                break;
            case R.id.control_home:
                sendCommand("home");
                break;
            case R.id.control_local:
                sendCommand("locat");
                break;
            case R.id.control_lighton:
                // The on and off buttons swap visibility at once, whether or not a command is
                // actually sent.
                control_lighton_btn.setVisibility(View.GONE);
                control_lightoff_btn.setVisibility(View.VISIBLE);
                sendCommand("weaklight");
                break;
            case R.id.control_lightoff:
                control_lighton_btn.setVisibility(View.VISIBLE);
                control_lightoff_btn.setVisibility(View.GONE);
                sendCommand("offlight");
                break;
            case R.id.control_coolon:
                control_coolon_btn.setVisibility(View.GONE);
                control_cooloff_btn.setVisibility(View.VISIBLE);
                sendCommand("oncool");
                break;
            case R.id.control_cooloff:
                control_coolon_btn.setVisibility(View.VISIBLE);
                control_cooloff_btn.setVisibility(View.GONE);
                sendCommand("offcool");
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.control_slow, R.id.control_mid, R.id.control_fast})
    void changeSpeedRadios(CheckBox cb) {
        // The checkboxes act as a radio group: all are cleared, the tapped one is checked, and the
        // tag is read back from the list.
        CheckBoxUtil.unCheck(speedRadios);
        cb.setChecked(true);
        controlTag = CheckBoxUtil.getOne(speedRadios);
    }

    @OnClick({R.id.control_s, R.id.control_m, R.id.control_l})
    void changeDisRadios(CheckBox cb) {
        CheckBoxUtil.unCheck(disRadios);
        cb.setChecked(true);
        disTag = CheckBoxUtil.getOne(disRadios);
    }

}
