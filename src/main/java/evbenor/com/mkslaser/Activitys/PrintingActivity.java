/*
 * Shows a running laser job and lets the user pause, resume or stop it and change the power and
 * speed overrides. A Handler created in onCreate receives messages from the shared NettyClient.
 * Data messages reach dealMassage only while the screen is in the foreground. dealMassage reads
 * Constants.currentLaserInfo and refreshes the position, override, name and progress views and the
 * pause/resume buttons. User actions go through sendCommand, which checks the cached isConnect
 * flag and otherwise opens the connect-first dialog. The finish, stop and connect dialogs all
 * share the normalDialog field, so opening one replaces the reference to another.
 */
package evbenor.com.mkslaser.Activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.IOException;
import java.io.InputStream;

import evbenor.com.mkslaser.Common.Constants;
import evbenor.com.mkslaser.Models.CommandSetInfo;
import evbenor.com.mkslaser.Models.LaserInfo;
import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.Utils.ToolUtil;
import evbenor.com.mkslaser.Utils.engraveUtils;
import evbenor.com.mkslaser.netty.NettyClient;
import evbenor.com.mkslaser.views.CircularProgressView;
import evbenor.com.mkslaser.views.MyProgressBar;
import evbenor.com.mkslaser.views.NormalDialog;
import evbenor.com.mkslaser.views.SeekbarItem;

public class PrintingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and reassigned on every onCreate. Every NettyClient.getInstance call in this class
     * passes it, and clickSetting also uses it to post a scroll.
     */
    public static Handler mMainHandler;


    @BindView(R.id.print_x)
    TextView print_x_view;
    @BindView(R.id.print_y)
    TextView print_y_view;
    @BindView(R.id.print_f)
    TextView print_f_view;
    @BindView(R.id.print_s)
    TextView print_s_view;
    @BindView(R.id.print_name)
    TextView print_name_view;
    @BindView(R.id.print_progress)
    CircularProgressView print_progress_view;
    @BindView(R.id.printing_progress)
    MyProgressBar printing_progress_Bar;
    /**
     * Not annotated, so initUI finds it with findViewById and the binding class never touches it.
     */
    private View re_back_btn;
    @BindView(R.id.print_pause)
    ImageButton print_pause_btn;
    @BindView(R.id.print_resume)
    ImageButton print_resume_btn;
    @BindView(R.id.print_stop)
    ImageButton print_stop_btn;
    @BindView(R.id.print_setting)
    ImageButton print_setting_btn;
    private ImageView print_image;
    @BindView(R.id.seekBar_power)
    SeekbarItem seekBar_power_bar;
    @BindView(R.id.seekBar_speed)
    SeekbarItem seekBar_speed_bar;
    /**
     * One reference shared by the finish, stop and connect dialogs. The isShowing guards check
     * whichever dialog was opened last.
     */
    private NormalDialog normalDialog;
    /**
     * Null until the first data message. After that it is the same object as
     * Constants.currentLaserInfo, and sendCommand, onClick and onKeyDown read it.
     */
    private LaserInfo laserInfo;
    /**
     * The value where the user last released each seek bar; sendCommand puts it into the power or
     * workSpeed command.
     */
    private int powerBar_value = 100;
    private int speedBar_value = 100;
    /**
     * The last override values taken from laserInfo, 100 until the first data message. They fill a
     * null speed or power in laserInfo, and they serve as the current value while laserInfo is
     * still null.
     */
    private int last_powerBar_value = 100;
    private int last_speedBar_value = 100;
    /**
     * True while a seek bar is being dragged (type 1 from SeekbarItem), so dealMassage does not
     * move the thumb under the user's finger.
     */
    private boolean dragging_powerBar = false;
    private boolean dragging_speedBar = false;
    /**
     * Cached connection state. setSocketHandel and handler messages 6, 7 and 0 refresh it, and a
     * non-empty status in dealMassage also sets it true. It gates stop, setting and every
     * sendCommand.
     */
    private boolean isConnect;
    /**
     * True between onResume and onPause. Data messages that arrive while it is false are dropped,
     * not queued.
     */
    private boolean isActive = false;
    @BindView(R.id.print_scrollView)
    ScrollView mScrollview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printing);
        // Must run before initUI, which attaches listeners to the bound seek bars. The binding
        // looks them up in the content view set just above.
        ButterKnife.bind(this);

        initUI();
        // The no-argument Handler takes the looper of the current thread, the main thread here, so
        // handleMessage can update views directly.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // data received from the laser
                    case 5: {
                        if (isActive) {
                            // msg.obj is only used for its text. The parsed values are read from
                            // Constants.currentLaserInfo inside dealMassage.
                            dealMassage(msg.obj.toString());
                        }
                        break;
                    }
                    // connected
                    case 6: {
                        isConnect = true;
                        Toast.makeText(PrintingActivity.this, R.string.connectSuccess, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // disconnected
                    case 7: {
                        isConnect = false;
                        showConnectDlg();
                        break;
                    }
                    // connection failed
                    case 0: {
                        isConnect = false;
                        Toast.makeText(PrintingActivity.this, R.string.connectFail, Toast.LENGTH_SHORT).show();
                        showConnectDlg();
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        // The optional "path" extra is a URI string for the preview image. A missing, empty or
        // undecodable image falls back to home_material.
        Intent intent = this.getIntent();
        String path = intent.getStringExtra("path");
        if (path != null && !path.isEmpty()) {
            Log.e("onCreate---path---",path);
            Uri imageUri = Uri.parse(path);
            Log.e("onCreate---url---", String.valueOf(imageUri));
            Bitmap bitmap = null;
            // try-with-resources closes the stream. An IOException, or data decodeStream cannot
            // decode, leaves bitmap null.
            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                print_image.setImageBitmap(bitmap);
            } else {
                print_image.setImageResource(R.drawable.home_material);
            }
        } else {
            print_image.setImageResource(R.drawable.home_material);
        }
    }

    @Override
    protected void onResume() {
        Log.i("ControlActivity", "onResume");
        super.onResume();
        // Runs on every return to the foreground, so the connect dialog reappears each time the
        // client reports no connection.
        setSocketHandel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on the handler ignores data messages until the next onResume.
        isActive = false;
    }

    /**
     * Marks the screen active and takes the connection state from the NettyClient singleton
     * instead of the cached flag.
     */
    public void setSocketHandel() {
        isActive = true;
        isConnect = NettyClient.getInstance(mMainHandler).getConnectStatus();
        if (!isConnect) {
            showConnectDlg();
        }
    }

    public void showFinish(){
        // Does nothing while any dialog held in normalDialog is showing, so repeated IDLE or
        // finish messages do not stack dialogs. A showing connect dialog blocks it too.
        if (normalDialog == null || !normalDialog.isShowing()) {
            normalDialog = ToolUtil.openDialog(PrintingActivity.this);
            normalDialog.setTitle(getResources().getString(R.string.confirm_finish));
            normalDialog.setCancelText(getResources().getString(R.string.cancel));
            normalDialog.setOtherText(getResources().getString(R.string.confirm));
            Point outSize = new Point();
            PrintingActivity.this.getWindowManager().getDefaultDisplay().getSize(outSize);
            // The dialog is 90% of the display width and 40% of its height; for example, a
            // 1080x2340 display gives 972x936.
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
                    normalDialog.dismiss();
                    // Confirming closes this activity. Cancelling leaves it open, and the next
                    // IDLE or finish message opens the dialog again.
                    finish();
                }
            });
            normalDialog.show();
        }
    }

    private void dealMassage(String message) {
        // Case-insensitive match. A finish message skips every view update below.
        if (message.toLowerCase().contains("print finish")) {
            showFinish();
        } else {
            // Precondition: Constants.currentLaserInfo is set before any data message arrives.
            // laserInfo keeps that reference, so the setters below write into the shared object.
            laserInfo = Constants.currentLaserInfo;

            // A missing override is filled with the last shown value, so after a status-only
            // message the label and bar stay at, for example, 80.
            if (laserInfo.getPrintingSpeed() == null) {
                laserInfo.setPrintingSpeed(String.valueOf(last_speedBar_value));
            }

            if (laserInfo.getPrintingPower() == null) {
                laserInfo.setPrintingPower(String.valueOf(last_powerBar_value));
            }

            // Only a non-empty status changes the buttons. IDLE asks to close the screen; any
            // other status leaves the buttons as they are.
            if (laserInfo.getStatus()!=null&&!laserInfo.getStatus().isEmpty()){
                isConnect = true;
                if(laserInfo.getStatus().equals("PAUSE")){
                    print_pause_btn.setVisibility(View.GONE);
                    print_resume_btn.setVisibility(View.VISIBLE);
                } else if(laserInfo.getStatus().equals("PRINTING")){
                    print_pause_btn.setVisibility(View.VISIBLE);
                    print_resume_btn.setVisibility(View.GONE);
                } else if (laserInfo.getStatus().equals("IDLE")){
                    showFinish();
                }
            }
            // Case-sensitive match anywhere in the raw text, so any message containing ok shows
            // the success toast.
            if(message.contains("ok")){
                Toast.makeText(PrintingActivity.this, R.string.optSuccess, Toast.LENGTH_SHORT).show();
            }
            if(laserInfo.getxPos()!=null&&!laserInfo.getxPos().isEmpty()){
                print_x_view.setText(laserInfo.getxPos());
            }
            if(laserInfo.getyPos()!=null&&!laserInfo.getyPos().isEmpty()){
                print_y_view.setText(laserInfo.getyPos());
            }
            if(laserInfo.getPrintingSpeed()!=null&&!laserInfo.getPrintingSpeed().isEmpty()){
                print_f_view.setText(laserInfo.getPrintingSpeed()+"%");
                // The label shows for example 80%, and the number is kept as the fallback for
                // later messages.
                last_speedBar_value = Integer.parseInt(laserInfo.getPrintingSpeed());
            }

            if(laserInfo.getPrintingPower()!=null&&!laserInfo.getPrintingPower().isEmpty()){
                print_s_view.setText(laserInfo.getPrintingPower()+"%");
                Log.e("laserInfo--1",laserInfo.getPrintingPower()+"");
                Log.e("laserInfo--2",Integer.parseInt(laserInfo.getPrintingPower())+"");

                last_powerBar_value = Integer.parseInt(laserInfo.getPrintingPower());
            }

            if(laserInfo.getPrintName()!=null&&!laserInfo.getPrintName().isEmpty()){
                print_name_view.setText(laserInfo.getPrintName());
            }

            if(laserInfo.getProgress()!=null&&!laserInfo.getProgress().isEmpty()){

                // Progress may carry a fraction; the cast truncates it, so 42.7 shows as 42.
                printing_progress_Bar.setProgress((int)Float.parseFloat(laserInfo.getProgress()));
            }

            // While the user drags, incoming power is not pushed to the seek bar;
            // last_powerBar_value has already been updated above in that case.
            if ((laserInfo.getPrintingPower() != null) && (!laserInfo.getPrintingPower().isEmpty()) && (!dragging_powerBar)) {
                seekBar_power_bar.setSeekBarProgress(Integer.parseInt(laserInfo.getPrintingPower()));
                last_powerBar_value = Integer.parseInt(laserInfo.getPrintingPower());
            }
            if ((laserInfo.getPrintingSpeed() != null) && (!laserInfo.getPrintingSpeed().isEmpty()) && (!dragging_speedBar)) {
                seekBar_speed_bar.setSeekBarProgress(Integer.parseInt(laserInfo.getPrintingSpeed()));
                last_speedBar_value = Integer.parseInt(laserInfo.getPrintingSpeed());
            }

        }


    }

    private void initUI() {

        // These two views have no @BindView, so they are looked up by id here.
        re_back_btn = findViewById(R.id.re_back_btn);
        re_back_btn.setOnClickListener(this);
        print_image = findViewById(R.id.print_image);

        seekBar_power_bar.setOnSeekBarViewChangeListener(new SeekbarItem.OnSeekBarViewChangeListener() {
            @Override
            public void ChangeItem(int type, int value) {
                Log.i("--seekBar_power_bar---", "ChangeItem: ----" + value);
                // type 0 ends dragging, stores the value and sends a power command. type 1 only
                // marks dragging so dealMassage stops moving this bar. Other types are ignored.
                if (type == 0) {
                    dragging_powerBar = false;
                    powerBar_value = value;
                    sendCommand("power");
                } else if (type == 1) {
                    dragging_powerBar = true;
                }
            }
        });

        seekBar_speed_bar.setOnSeekBarViewChangeListener(new SeekbarItem.OnSeekBarViewChangeListener() {
            @Override
            public void ChangeItem(int type, int value) {
                Log.i("--seekBar_speed_bar---", "ChangeItem: ----" + value);
                // Same handling as the power bar, but it sends a workSpeed command.
                if (type == 0) {
                    dragging_speedBar = false;
                    speedBar_value = value;
                    sendCommand("workSpeed");
                } else if (type == 1) {
                    dragging_speedBar = true;
                }
            }
        });
    }

    @OnClick(R.id.print_pause)
    void clickPause() {
        Log.i("---", "clickPause: ---");
        // Pause and resume are sent without confirmation; sendCommand itself checks the
        // connection.
        sendCommand("pause");

    }

    @OnClick(R.id.print_resume)
    void clickResume() {
        Log.i("---", "clickResume: ---");
        sendCommand("resume");
    }

    @OnClick(R.id.print_stop)
    void clickStop() {
        Log.i("---", "clickStop: ---");
        // Checked before the dialog, so a stop while offline asks the user to connect instead of
        // confirming.
        if (!isConnect){
            showConnectDlg();
            return;
        }

        // Unlike showFinish and showConnectDlg, this opens without checking for a showing dialog
        // and replaces the normalDialog reference.
        normalDialog = ToolUtil.openDialog(PrintingActivity.this);
        normalDialog.setTitle(getResources().getString(R.string.confirm_stop));
        normalDialog.setCancelText(getResources().getString(R.string.cancel));
        normalDialog.setOtherText(getResources().getString(R.string.confirm));
        Point outSize = new Point();
        PrintingActivity.this.getWindowManager().getDefaultDisplay().getSize(outSize);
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
                normalDialog.dismiss();
                // The command is sent only after confirmation, and sendCommand rechecks isConnect,
                // which may have changed while the dialog was open.
                sendCommand("stop");
            }
        });
        normalDialog.show();

    }

    @OnClick(R.id.print_setting)
    void clickSetting() {
        Log.i("---", "clickSetting: ---");
        if (!isConnect){
            showConnectDlg();
            return;
        }

        // Both bars toggle together based on the power bar's visibility, and the button icon shows
        // whether they are open.
        if (seekBar_power_bar.getVisibility() == View.VISIBLE) {
            seekBar_power_bar.setVisibility(View.GONE);
            seekBar_speed_bar.setVisibility(View.GONE);
            print_setting_btn.setImageDrawable(getResources().getDrawable(R.drawable.carving_setting));
        } else {
            seekBar_power_bar.setVisibility(View.VISIBLE);
            seekBar_speed_bar.setVisibility(View.VISIBLE);
            print_setting_btn.setImageDrawable(getResources().getDrawable(R.drawable.carving_setting_press));
            // Posted so the scroll runs after the current message, once the newly visible bars
            // have taken part in layout, and so reaches the real bottom.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScrollview.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

    }

    private void showConnectDlg() {
        // Same guard as showFinish: a dialog that is already showing keeps priority.
        if (normalDialog == null || !normalDialog.isShowing()) {
            normalDialog = ToolUtil.openDialog(PrintingActivity.this);
            normalDialog.setTitle(getResources().getString(R.string.connectFirst));
            normalDialog.setCancelText(getResources().getString(R.string.cancel));
            normalDialog.setOtherText(getResources().getString(R.string.confirm));
            Point outSize = new Point();
            PrintingActivity.this.getWindowManager().getDefaultDisplay().getSize(outSize);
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
                    normalDialog.dismiss();
                    // Confirming opens ConnectActivity; when the user returns, onResume checks the
                    // connection again.
                    Intent intent = new Intent(PrintingActivity.this, ConnectActivity.class);
                    startActivity(intent);
                }
            });
            normalDialog.show();
        }
    }

    private void sendCommand(String cmd) {
        // Every command path passes this check, so nothing is sent while the cached flag is false.
        if (!isConnect) {
            showConnectDlg();
            return;
        }

        // Pause writes two messages in this order, the second ending in a newline. Stop and resume
        // each write a single character with no newline.
        if (cmd.equals("pause")) {
            NettyClient.getInstance(mMainHandler).sendMsgToServer("!".getBytes(), null);
            NettyClient.getInstance(mMainHandler).sendMsgToServer("M5\n".getBytes(), null);
        } else if (cmd.equals("stop")) {
            // Casting 0x18 to char and appending an empty string gives a one-character string,
            // which getBytes turns into a single byte.
            NettyClient.getInstance(mMainHandler).sendMsgToServer(((char) (0x18)+"").getBytes(), null);
        } else if (cmd.equals("resume")) {
            NettyClient.getInstance(mMainHandler).sendMsgToServer("~".getBytes(), null);
        } else if (cmd.equals("power")) {
            // The command text comes from engraveUtils.string2Command, built from the option, the
            // target power and the current power.
            CommandSetInfo commandSetInfo = new CommandSetInfo();
            commandSetInfo.setOption(cmd);
            commandSetInfo.setPower(String.valueOf(powerBar_value));
            // laserInfo is only set in dealMassage. Before the first data message arrives the
            // override is still at the last value shown, 100 % at the start.
            commandSetInfo.setCurrentPower(laserInfo == null ? String.valueOf(last_powerBar_value) : laserInfo.getPrintingPower());
            String command = engraveUtils.string2Command(commandSetInfo);

            // When string2Command returns an empty string, nothing is sent.
            if (!command.equals("")) {
                NettyClient.getInstance(mMainHandler).sendMsgToServer(command.getBytes(), null);
            }
        } else if (cmd.equals("workSpeed")) {
            CommandSetInfo commandSetInfo = new CommandSetInfo();
            commandSetInfo.setOption(cmd);
            commandSetInfo.setSpeed(String.valueOf(speedBar_value));
            // Same fallback as power: before any data message, the current speed is
            // last_speedBar_value, which starts at 100.
            commandSetInfo.setCurrentSpeed(laserInfo == null ? String.valueOf(last_speedBar_value) : laserInfo.getPrintingSpeed());
            String command = engraveUtils.string2Command(commandSetInfo);
            if (!command.equals("")) {
                NettyClient.getInstance(mMainHandler).sendMsgToServer(command.getBytes(), null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.re_back_btn) {
            // Back is allowed only once the last known status is IDLE.
            if (laserInfo!=null&&"IDLE".equals(laserInfo.getStatus())){
                finish();
            }else {
                Toast.makeText(PrintingActivity.this, R.string.gravingNoExit, Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("--------", "onKeyDown: --" + keyCode);
        // Back is blocked only when a status is known, is not IDLE and the client reports
        // connected. With no status yet, or while disconnected, the key closes the screen
        // normally, unlike re_back_btn, which needs IDLE.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (laserInfo != null) && (laserInfo.getStatus()!=null) && (!laserInfo.getStatus().equals("IDLE")) && (NettyClient.getInstance(mMainHandler).getConnectStatus())) {

            Toast.makeText(PrintingActivity.this, getResources().getString(R.string.gravingNoExit), Toast.LENGTH_SHORT).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
