/*
 * Lets the user set a file name, speed, power and size for a picked image, turn the image into
 * raster-engraving G-code through a bound slicing service, and then start engraving the uploaded
 * file. onCreate decodes the image named by the "path" extra and fills default sizes, and
 * mMainHandler takes connection results and machine messages from the socket client. toSlice
 * checks the form and hands the bitmap to the service binder. The service reports each stage
 * through onRecieve, which reposts it to handleResultHanler so the shared progressDialog and
 * statusTag change on the main thread. statusTag moves from INIT to SLICING to UPLOADING and then
 * to SUCCESS or FAIL, and it decides what the dialog's two buttons do. The activity also has its
 * own G-code writer (horizonSlice), an HTTP upload path (upLoadFile), and a framing action that
 * jogs the laser around the chosen rectangle at low power.
 */
package evbenor.com.mkslaser.Activitys;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import evbenor.com.mkslaser.AppContext;
import evbenor.com.mkslaser.Common.Constants;
import evbenor.com.mkslaser.Common.KeyBoardHelper;
import evbenor.com.mkslaser.Common.OnMessageRecieveListener;
import evbenor.com.mkslaser.Models.CommandSetInfo;
import evbenor.com.mkslaser.Models.LaserInfo;
import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.Service.SliceService;
import evbenor.com.mkslaser.Utils.PrefUtil;
import evbenor.com.mkslaser.Utils.ToolUtil;
import evbenor.com.mkslaser.Utils.engraveUtils;
import evbenor.com.mkslaser.netty.NettyClient;
import evbenor.com.mkslaser.views.NormalDialog;
import evbenor.com.mkslaser.views.ProgressDialog;
import evbenor.com.mkslaser.views.SliceParamItem;
import evbenor.com.mkslaser.views.SliceParamSizeItem;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives button clicks itself, and receives slicing and upload stages from the service as an
 * OnMessageRecieveListener.
 */
public class SliceSettingsActivity extends BaseActivity implements View.OnClickListener, OnMessageRecieveListener {

    /**
     * Static, so it can be handed to NettyClient.getInstance, which delivers connection results
     * and machine messages to it; each onCreate replaces it with a new handler.
     */
    public static Handler mMainHandler;

    /**
     * Copied from Constants.currentLaserInfo in dealMassage, so it stays null until the first
     * machine message has been handled; toSlice and the control and option buttons read its status
     * to refuse actions while the machine is not IDLE.
     */
    private LaserInfo laserInfo;
    //返回
    private View re_back_btn;
    //激光雕刻
    private View grave_btn;
    //电机控制
    private View control_btn;
    //雕刻范围
    private View frame_btn;
    //雕刻选项
    private View sliceSettings_option_btn;


    private ImageView filter_image;

    private SliceParamItem fileNameView;//名称
    private SliceParamItem speedView;//速度
    private SliceParamItem powerView;//功率
    private SliceParamSizeItem sizeView;//雕刻大小

    private View layout_content;
    private int screenHeight;
    private int bottomHeight;

    // 是否取消上传
    private boolean isCancel = false;

    private KeyBoardHelper boardHelper;

    /**
     * Values for statusTag; the progress dialog's Cancel button aborts only in UPLOADING, and its
     * confirm button starts engraving only in SUCCESS.
     */
    private static final int TAG_INIT = 0;
    private static final int TAG_SLICING = 1;
    private static final int TAG_UPLOADING = 2;
    private static final int TAG_FAIL = 3;
    private static final int TAG_SUCCESS = 4;

    // 上传提示框
    private ProgressDialog progressDialog;

    /**
     * One reference is shared by the "engraving in progress" prompt and the "connect first"
     * prompt; each caller checks isShowing so no second dialog opens over the first.
     */
    private NormalDialog normalDialog;
    // 当前状态
    private int statusTag;

    /**
     * Checked copies of the form, filled by toSlice; mFileName gets ".nc" appended and is later
     * sent as the name of the file to engrave.
     */
    private String mFileName = "";
    private String mSpeed = "";
    private String mPower = "";
    /**
     * Stored as ten times the entered size, e.g. a width field of 120 becomes 1200.
     */
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Read from the launching intent and passed straight to the service's slice call.
     */
    private boolean isDither = false;
    /**
     * The raw "path" extra, forwarded to PrintingActivity when the user accepts the switch to the
     * printing page.
     */
    private String img_path;
    private boolean isConnect;
    /**
     * Null until onServiceConnected runs; toSlice starts slicing only when it is set.
     */
    private SliceService.SliceBinder mBinder;
    private Bitmap mBitmap;
    private File mFile;
    /**
     * The same intent both starts and binds the service, so the service keeps running after
     * unbindService in onDestroy.
     */
    private Intent startIntent;
    /**
     * True from setSocketHandel until onPause, so machine messages that arrive while the page is
     * in the background are ignored by mMainHandler.
     */
    private boolean isActive = false;


    /**
     * initUI runs first because the decode step below writes into filter_image and sizeView.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slice_settings);
        initUI();
        setSocketHandel();

        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        isDither = intent.getBooleanExtra("isDither", false);
        Log.e("onCreate---path---", path);
        img_path = path;
        // The extra is treated as a content URI and read through the content resolver;
        // try-with-resources closes the stream even when decoding fails.
        Uri url = Uri.parse(path);
        Log.e("onCreate---url---", String.valueOf(url));
        Bitmap photo = null;
        try (InputStream in = getContentResolver().openInputStream(url)) {
            photo = BitmapFactory.decodeStream(in); //由流生成图片
        } catch (IOException e) {
            e.printStackTrace();
        }
        mBitmap = photo;
        // A picture that can't be opened or decoded can't be sliced: the page closes again.
        if (mBitmap == null) {
            Toast.makeText(this, R.string.sliceError, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        //默认显示截图的宽高
        filter_image.setImageBitmap(photo);
        // The default size is one tenth of the pixel size, the same unit toSlice multiplies back
        // up.
        Log.i("set-", "onCreate: " + (mBitmap.getWidth() / 10) + "-----" + (mBitmap.getHeight() / 10));
        // For example, a 1200x800 bitmap fills the size fields with 120 and 80.
        sizeView.setWidthValue(String.valueOf(mBitmap.getWidth() / 10));
        sizeView.setHeightValue(String.valueOf(mBitmap.getHeight() / 10));

        // Created on onCreate's thread, the main thread, so the toasts and dialogs it triggers run
        // there; what 0 is connection lost or failed, 6 is connected, and 5 carries a machine
        // message in obj.
        mMainHandler = new Handler() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void handleMessage(Message msg) {
                int tag = msg.what;
                switch (tag) {
                    case 0:
                        isConnect = false;
                        Toast.makeText(SliceSettingsActivity.this, R.string.connectFail, Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        isConnect = true;
                        Toast.makeText(SliceSettingsActivity.this, R.string.connectSuccess, Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        //识别返回信息

                        if (isActive) {
                            // Messages are only acted on while the page is in the foreground.
                            dealMassage(msg.obj.toString());
                        }
                        break;
                }
            }
        };
    }

    //开始Socket
    public void setSocketHandel() {
        // Called from onCreate and onResume: marks the page active and reads the current link
        // state from the shared socket client.
        isActive = true;
        //检测网络连接状态
        isConnect = NettyClient.getInstance(mMainHandler).getConnectStatus();
    }

    /**
     * Does not parse msg for status; it reads the shared Constants.currentLaserInfo and uses msg
     * only to spot a "MSG:" reply during upload. Any non-empty status marks the link as connected.
     */
    private void dealMassage(String msg) {
        //有接受到信息
        laserInfo = Constants.currentLaserInfo;
        if (laserInfo.getStatus() != null && !laserInfo.getStatus().isEmpty()) {
            isConnect = true;
            // The "isclosingLight" preference is set by toFrame while the frame outline runs, so
            // no prompt opens while it is set; otherwise a PRINTING or PAUSE status offers to open
            // the printing page.
            if (!PrefUtil.getInstance().get("isclosingLight", false) && (laserInfo.getStatus().equals("PRINTING") || laserInfo.getStatus().equals("PAUSE"))) {
                //跳转到打印界面
                boolean isShow = false;
                if (normalDialog != null && normalDialog.isShowing()) {
                    isShow = true;
                }
                if (!isShow) {
                    normalDialog = ToolUtil.openDialog(this);
                    normalDialog.setTitle(getResources().getString(R.string.gravingChange));
                    normalDialog.setCancelText(getResources().getString(R.string.cancel));
                    normalDialog.setOtherText(getResources().getString(R.string.confirm));
                    Point size = new Point();
                    getWindowManager().getDefaultDisplay().getSize(size);
                    // The dialog takes 90% of the screen width and 40% of its height, e.g. a
                    // 1080x2340 display gives 972x936.
                    int dialogWidth = (int) (size.x * 0.9f);
                    int dialogHeight = (int) (size.y * 0.4f);
                    normalDialog.setSize(dialogWidth, dialogHeight);

                    normalDialog.setTwoClickListener(new NormalDialog.TwoClickListener() {
                        @Override
                        public void Cancel() {
                            normalDialog.dismiss();
                        }

                        @Override
                        public void Other() {
                            normalDialog.dismiss();
                            Intent intent = new Intent(SliceSettingsActivity.this, PrintingActivity.class);
                            intent.putExtra("path", img_path);
                            startActivity(intent);
                        }
                    });
                    normalDialog.show();
                }
            }
            //上传中收到机器消息则取消上传
            if (statusTag == TAG_UPLOADING && msg.contains("MSG:")) {
                uploadMsg = msg;
                if (mBinder != null) {
                    mBinder.machineCancelUpload();
                }
            }
        }
    }

    /**
     * Wires the buttons, sets default form values, builds the one progress dialog used for
     * slicing, upload and result, and starts and binds the slicing service; it must run before
     * anything touches progressDialog or sizeView.
     */
    private void initUI() {
        re_back_btn = findViewById(R.id.re_back_btn);
        re_back_btn.setOnClickListener(this);

        grave_btn = findViewById(R.id.setting_grave);
        grave_btn.setOnClickListener(this);

        control_btn = findViewById(R.id.setting_control);
        control_btn.setOnClickListener(this);

        frame_btn = findViewById(R.id.setting_frame);
        frame_btn.setOnClickListener(this);


        sliceSettings_option_btn = findViewById(R.id.sliceSettings_option);
        sliceSettings_option_btn.setOnClickListener(this);

        filter_image = findViewById(R.id.filter_image);

        fileNameView = findViewById(R.id.param_setting_file_name);
        speedView = findViewById(R.id.param_setting_speed);
        powerView = findViewById(R.id.param_setting_power);
        sizeView = findViewById(R.id.param_setting_size);

        // 默认值
        fileNameView.setValue("DLC32001");
        // toSlice rejects a zero speed or power, so these defaults pass its checks unchanged.
        speedView.setValue("1000");
        powerView.setValue("500");

        statusTag = TAG_INIT;

        progressDialog = ToolUtil.openProgressDialog(this);
        progressDialog.setCancelText(getResources().getString(R.string.cancel));
        progressDialog.setOtherText(getResources().getString(R.string.confirm));
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int dialogWidth = (int) (size.x * 0.9f);
        int dialogHeight = (int) (size.y * 0.4f);
        progressDialog.setSize(dialogWidth, dialogHeight);

        // Cancel aborts only during upload: isCancel stops the HTTP error callback from showing a
        // failure, the buttons are hidden, and the service is asked to drop the upload; in every
        // state the dialog then closes.
        progressDialog.setTwoClickListener(new ProgressDialog.TwoClickListener() {
            @Override
            public void Cancel() {
                if (statusTag == TAG_UPLOADING) {
                    Log.i("Cancel---", statusTag + "");
                    isCancel = true;
                    progressDialog.setCancelBtnVisible(View.GONE);
                    progressDialog.setOtherBtnVisible(View.GONE);
                    mBinder.exceptUpload();
                }
                progressDialog.dismiss();
            }

            @Override
            public void Other() {
                Log.i("Other---", statusTag + "---" + TAG_SUCCESS);
                // In FAIL the confirm button only closes the dialog; in SUCCESS with a live link
                // it sends a "checkAndEngraving" command for mFileName; in any other case it shows
                // the connect-first toast.
                if (statusTag != TAG_FAIL) {
                    if (statusTag != TAG_SUCCESS || !NettyClient.getInstance(mMainHandler).getConnectStatus()) {
                        Toast.makeText(SliceSettingsActivity.this, R.string.connectFirst, Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("TAG_SUCCESS---", "-----");
                        CommandSetInfo commandSetInfo = new CommandSetInfo();
                        commandSetInfo.setOption("checkAndEngraving");
                        commandSetInfo.setPrintFileName(mFileName);
                        String commandString = engraveUtils.string2Command(commandSetInfo);
                        // An empty command string from string2Command means nothing is sent.
                        if (!commandString.equals(""))
                            NettyClient.getInstance(mMainHandler).sendMsgToServer(commandString.getBytes(), null);
                    }
                }
                progressDialog.dismiss();
            }
        });
        layout_content = findViewById(R.id.sliceSettings_content);
        // Keyboard show and hide events move layout_content so the input fields stay visible.
        boardHelper = new KeyBoardHelper(this);
        boardHelper.onCreate();
        boardHelper.setOnKeyBoardStatusChangeListener(onKeyBoardStatusChangeListener);
        Log.i("startIntent---", "startIntent");
        startIntent = new Intent(SliceSettingsActivity.this, SliceService.class);
        startService(startIntent);
        // BIND_AUTO_CREATE creates the service if needed; the earlier startService keeps it alive
        // independently of this binding.
        bindService(startIntent, mConnection, BIND_AUTO_CREATE);
        Log.i("bindService---", "bindService");

    }

    /**
     * On connect it keeps the binder and registers this activity as the binder's listener, which
     * is how slicing and upload stages reach onRecieve; on disconnect it only logs, and mBinder
     * keeps its last value.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName serviceConnection, IBinder service) {
            Log.d("slicesetting", serviceConnection.toString());
            mBinder = (SliceService.SliceBinder) service;
            mBinder.setMsgListener(SliceSettingsActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName serviceConnection) {
            Log.d("slicesetting", serviceConnection.toString());
        }
    };
    /**
     * Filled by dealMassage with the machine's "MSG:" reply and cleared at the start of each
     * slice.
     */
    private String uploadMsg = "";

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("", "onStart");
        // Re-enables message handling and binds to the service again with the same connection.
        setSocketHandel();
        bindService(startIntent, mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on dealMassage is skipped until the next setSocketHandel.
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the binding ends here; the started service keeps running.
        unbindService(mConnection);
    }

    /**
     * Checks run in a fixed order (machine status, name, width, height, speed, power), and the
     * first failure shows its toast and returns. Fields checked before the failure have already
     * updated their m-values, e.g. mFileName changes even when the width is empty.
     */
    private void toSlice() {
        String fileName = fileNameView.getValue();
        String speed = speedView.getValue();
        String power = powerView.getValue();
        String width = sizeView.getWidthValue();
        String height = sizeView.getHeightValue();
        // Slicing is refused unless the last reported machine status is IDLE. laserInfo is only
        // set once a machine message has been handled, and its status once a status report has
        // come, so before that this check lets the slice through.
        if (laserInfo != null && laserInfo.getStatus() != null && !laserInfo.getStatus().equals("IDLE")) {
            Toast.makeText(SliceSettingsActivity.this, R.string.gravingChange, Toast.LENGTH_SHORT).show();
            return;
        }
        if (fileName.isEmpty()) {
            Toast.makeText(SliceSettingsActivity.this, R.string.input_fileName, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // For example, "DLC32001" becomes "DLC32001.nc".
            mFileName = fileName + ".nc";
        }

        if (width.isEmpty()) {
            Toast.makeText(SliceSettingsActivity.this, R.string.input_width, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The size fields hold tenths of the pixel size, so 120 becomes 1200 pixels; 0 is
            // rejected after scaling.
            int newW = Integer.parseInt(width) * 10;
            if (newW == 0) {
                Toast.makeText(SliceSettingsActivity.this, R.string.input_width, Toast.LENGTH_SHORT).show();
                return;
            }
            mWidth = newW;
        }

        if (height.isEmpty()) {
            Toast.makeText(SliceSettingsActivity.this, R.string.input_height, Toast.LENGTH_SHORT).show();
            return;
        } else {
            int newH = Integer.parseInt(height) * 10;
            if (newH == 0) {
                Toast.makeText(SliceSettingsActivity.this, R.string.input_height, Toast.LENGTH_SHORT).show();
                return;
            }
            mHeight = newH;
        }

        if (speed.isEmpty()) {
            Toast.makeText(SliceSettingsActivity.this, R.string.input_speed, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Only zero is rejected; the text is kept as typed, not the parsed number.
            int newS = Integer.parseInt(speed);
            if (newS == 0) {
                Toast.makeText(SliceSettingsActivity.this, R.string.input_speed_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            mSpeed = speed;
        }

        if (power.isEmpty()) {
            Toast.makeText(SliceSettingsActivity.this, R.string.input_power, Toast.LENGTH_SHORT).show();
            return;
        } else {
            int newP = Integer.parseInt(power);
            if (newP == 0) {
                Toast.makeText(SliceSettingsActivity.this, R.string.input_power_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            mPower = power;
        }
        // While slicing, the dialog shows only the progress bar and no buttons, so slicing cannot
        // be cancelled from here.
        progressDialog.show();
        progressDialog.setTitle("正在切片");
        // 显示进度条
        progressDialog.setProgressBarVisible(View.VISIBLE);
        // 不显示底部按钮
        progressDialog.setCancelBtnVisible(View.GONE);
        progressDialog.setOtherBtnVisible(View.GONE);
        progressDialog.setProgressBar(0);
        // isCancel is reset so a cancel from an earlier upload does not hide this run's upload
        // error.
        isCancel = false;
        statusTag = TAG_SLICING;

        if (mBinder != null) {
            // The previous machine message is cleared so an error title shows only this run's
            // reply.
            uploadMsg = "";
            mBinder.horizonSlice(mBitmap, mFileName, mSpeed, mPower, mWidth, mHeight, isDither);
        }

    }


    public void upLoadFile(File file) {
        final String filename = mFileName;
        // For example, with mFileName "DLC32001.nc" and a 20480-byte file the extra field is
        // "/DLC32001.ncS" = "20480".
        final String field = "/" + filename + "S";
        progressDialog.setTitle("正在上传");
        statusTag = TAG_UPLOADING;
        // 显示进度条
        progressDialog.setProgressBarVisible(View.VISIBLE);
        // 显示底部的取消按钮
        progressDialog.setCancelBtnVisible(View.VISIBLE);
        progressDialog.setOtherBtnVisible(View.GONE);
        progressDialog.setProgressBar(0);
        // A null file stands for a failed slice: the dialog closes and a toast is shown instead.
        if (file != null) {
            OkHttpUtils.getInstance();
            OkHttpUtils.post()
                    .addFile("myfile[]", filename, file)
                    .url("http://192.168.2.5/upload")
                    .addParams("path", "/")
                    .addParams(field, "" + file.length())
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                            Log.e("onResponse---", progress + "---" + total);
                            // progress is a fraction from 0 to 1, so 0.37 sets the bar to 37.
                            progressDialog.setProgressBar((int) (progress * 100));
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            // After a user cancel the error is expected and nothing is shown;
                            // otherwise the dialog shows the failure with only the confirm button,
                            // which in FAIL just closes it.
                            if (!isCancel) {
                                if (!progressDialog.isShowing()) {
                                    progressDialog.show();
                                }

                                progressDialog.setTitle("上传失败，请检查并重试");
                                // 更新状态
                                statusTag = TAG_FAIL;
                                // 隐藏取消按钮
                                progressDialog.setCancelBtnVisible(View.GONE);
                                // 显示确认按钮
                                progressDialog.setOtherBtnVisible(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.e("onResponse---", response + "");
                            try {
                                JSONObject result = new JSONObject(response);
                                Log.e("status---", result.getString("status") + "");
                                // Success needs a JSON body whose "status" is "ok" in any letter
                                // case; any other status, or a body that is not JSON, leaves the
                                // dialog and statusTag at UPLOADING.
                                if (result.getString("status").toLowerCase().equals("ok")) {
                                    // 上传成功
                                    if (!progressDialog.isShowing()) {
                                        progressDialog.show();
                                    }
                                    progressDialog.setTitle("上传成功,确认是否需要雕刻");
                                    // 上传成功
                                    statusTag = TAG_SUCCESS;

                                    // 显示取消/确认按钮
                                    progressDialog.setCancelBtnVisible(View.VISIBLE);
                                    progressDialog.setOtherBtnVisible(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            progressDialog.dismiss();
            Toast.makeText(SliceSettingsActivity.this, "切片失败", Toast.LENGTH_SHORT).show();
        }


    }


    private KeyBoardHelper.OnKeyBoardStatusChangeListener onKeyBoardStatusChangeListener = new KeyBoardHelper.OnKeyBoardStatusChangeListener() {
        @Override
        public void OnKeyBoardPop(int height) {
            Log.i("OnKeyBoardPop-------", height + "");
            // When bottomHeight exceeds the keyboard height the content stays put; otherwise a
            // negative top margin shifts it up by the keyboard height, e.g. a 800-pixel keyboard
            // gives topMargin -800.
            if (bottomHeight > height) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout_content.getLayoutParams();
                params.topMargin = 0;
                layout_content.setLayoutParams(params);
            } else {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout_content.getLayoutParams();
                params.topMargin = -height;
                layout_content.setLayoutParams(params);
            }

        }

        @Override
        public void OnKeyBoardClose(int oldBottom) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout_content.getLayoutParams();
            // The layout is only reset when it was shifted, which avoids an extra layout pass.
            if (params.topMargin != 0) {
                params.topMargin = 0;
                layout_content.setLayoutParams(params);
            }
        }
    };


    /**
     * Writes raster G-code for mBitmap into the app cache directory under the name taskId. Each
     * row is reduced to runs of equal gray, each stored as [gray, end X], with X and Y stepping
     * 0.1 per pixel. Odd rows are reversed so the head sweeps back from right to left. Laser power
     * S is (255 - gray) * power / 255, so white is never burned. Returns the file, or null when
     * any exception occurs.
     */
    public File horizonSlice(String taskId, String speed, String power, int width, int height) {
        File outputFile;
        String parentPath = AppContext.getInstance().getCacheDir().getAbsolutePath();
        outputFile = new File(parentPath, taskId);
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(outputFile));
            // gcode start
            bw.write("G90 \nG0 X0 Y0 \nM3 S0" + " \n");
            // The feed rate is the speed text as typed.
            bw.write("F" + speed + " \n");

            // 调整图片大小
            Bitmap bmp = ToolUtil.scaleBitmap(mBitmap, width, height);
            // Maps gray to power, e.g. power 500 gives a factor of about 1.9608, so black (gray 0)
            // burns at S500 and gray 255 at S0.
            double factor = Double.parseDouble(power) / 255d;


            // 采样分辨率
            final double PIXEL_SPACING_VALUE = 1 / 10d;
            // round(0.1 * 1000) = 100, and 100 / 1000 = 0.1, so each pixel is 0.1 units wide and
            // each row is 0.1 units high.
            double defaultSpacing = Double.parseDouble(String.valueOf(Math.round(PIXEL_SPACING_VALUE * 1000)))
                    / 1000d;

            // Pixels are read row by row with bmp.getWidth() as the stride, while the loops index
            // row * width + col, so the scaled bitmap must be exactly width by height pixels.
            int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
                    bmp.getHeight());
            // 当前像素的灰度
            double gray_color = 0;
            // 每行扫描的结果集合
            List<List> scanList;
            int alpha = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            // ux is the end X of the current run, uy the Y of the last row, ug the gray of the
            // current run (-1 before the row's first pixel), and py the Y of this row.
            double ux = 0;
            double uy = 0;
            double ug = 0;
            double py = 0;

            // 循环读取每一行
            for (int row = 0; row < height; row++) {
                // Progress is updated every 100 rows, e.g. row 300 of 1200 sets 25.
                if (row % 100 == 0) {
                    final int progress = row * 100 / height;
                    progressDialog.setProgressBar(progress);
                }

                StringBuffer sb = new StringBuffer();
                scanList = new ArrayList<List>();

                // Y advances before the row is written, so row 0 sits at Y0.1 and row 2 at Y0.3;
                // rounding to three decimals keeps sums such as 0.1 + 0.2 at 0.3 instead of a long
                // float.
                py = Double.parseDouble(String
                        .valueOf(Math.round((uy + defaultSpacing) * 1000)))
                        / 1000d;
                uy = py;
                // 第一个坐标点
                ux = Double.parseDouble("0");
                // 当前色值
                ug = -1;
                // 横向循环（X轴）
                for (int col = 0; col < width; col++) {
                    // 获取色值
                    int color = pixels[row * width + col];
                    alpha = Color.alpha(color);
                    // 灰度计算
                    red = Color.red(color);
                    green = Color.green(color);
                    blue = Color.blue(color);
                    // Transparent parts count as white paper: the gray is blended with white by
                    // alpha, so a fully transparent pixel is 255 and is not burned.
                    gray_color = (red * 0.3d + green * 0.59d + blue * 0.11d) * (alpha / 255d) + 255 * (1 - alpha / 255d);

                    // The row's first pixel opens a run, and its end X becomes 0.1. Tracing grays
                    // [255, 255, 0, 0]: X reaches 0.2, the gray change stores [255, 0.2], and the
                    // last pixel stores [0, 0.4].
                    if (ug == -1) {
                        ux = Double.parseDouble(String.valueOf(Math
                                .round((ux + defaultSpacing) * 1000)))
                                / 1000d;
                        if (col == width - 1) {
                            // A row one pixel wide records its only run here.
                            scanList.add(addItem(gray_color, ux));
                        }
                        ug = gray_color;
                    } else {
                        // 当前色值等于上一个色值
                        if (ug == gray_color) {
                            // 新坐标点=上一个坐标点+分辨率
                            ux = Double.parseDouble(String.valueOf(Math
                                    .round((ux + defaultSpacing) * 1000)))
                                    / 1000d;
                            if (col == width - 1) {
                                scanList.add(addItem(ug, ux));
                            }
                        } else {
                            // 当前色值不等于上一个色值，记录新色值
                            scanList.add(addItem(ug, ux));
                            // 更新当前色值
                            ug = gray_color;
                            ux = Double.parseDouble(String.valueOf(Math
                                    .round((ux + defaultSpacing) * 1000)))
                                    / 1000d;
                            if (col == width - 1) {
                                scanList.add(addItem(ug, ux));
                            }
                        }
                    }
                }

                // A row that is one single white run writes no G-code, but uy has already
                // advanced, so the next row keeps its spacing.
                if (scanList.size() == 1 && ug == 255) {
                    continue;
                }

                // 偶数行数
                boolean even = true;
                // Reversing odd rows makes the head travel right to left. After reversal, each
                // entry's X is where the run to its left ends, which the odd-row branch below
                // relies on.
                if (row != 0 && row % 2 != 0) {
                    even = false;
                    Collections.reverse(scanList);
                }

                // 当前色值
                double gray = 255;
                // 循环每一行扫描结果
                for (int i = 0; i < scanList.size(); i++) {
                    List originColor = scanList.get(i);

                    // Even rows sweep left to right. A leading white run becomes a rapid move to
                    // its end; a leading dark run becomes a rapid move to X0 and a burn to its
                    // end. For [[255, 0.2], [0, 0.4]] at Y0.1 with power 500 this writes "G0 X0.2
                    // Y0.1 S0" and then "G1  X0.4 S500.0".
                    if (even) {
                        if (i == 0 && Double.parseDouble(originColor.get(0).toString()) == 255) {
                            sb.append("G0 X" + originColor.get(1) + " Y" + py + " S0" + " \n");
                        } else if (i == 0 && Double.parseDouble(originColor.get(0).toString()) != 255) {
                            sb.append("G0 X0 Y" + py + " S0 \n");
                            sb.append("G1 X" + originColor.get(1) + " Y" + py + " S"
                                    + Math.round((255 - Double.parseDouble(originColor.get(0).toString())) * factor) + "\n");
                        } else if (Double.parseDouble(originColor.get(0).toString()) != 255) {
                            sb.append("G1 " + " X" + originColor.get(1) + " S"
                                    + Math.round((255 - Double.parseDouble(originColor.get(0).toString())) * factor * 1000) / 1000d
                                    + "\n");
                        } else if (Double.parseDouble(originColor.get(0).toString())
                                == 255 && i != scanList.size() - 1) {
                            sb.append("G0 X" + originColor.get(1) + " Y" + py + " S0" + " \n");
                        }
                    } else {
                        // Reversed row starting with a white run: rapid move to the first
                        // non-white entry's X and take its gray as the run to burn next.
                        if (i == 0 && Double.parseDouble(originColor.get(0).toString()) == 255) {
                            for (int k = 0; k < scanList.size(); k++) {
                                if (Double.parseDouble(scanList.get(k).get(0).toString()) != 255) {
                                    sb.append("G0 X" + scanList.get(k).get(1) + " Y" + py + " S0" + " \n");
                                    gray = Double.parseDouble(scanList.get(k).get(0).toString());
                                    break;
                                }
                            }
                        } else if (i == 0
                                && Double.parseDouble(originColor.get(0).toString()) != 255) {
                            sb.append("G0 X" + originColor.get(1) + " Y" + py + " S0" + " \n");
                            gray = Double.parseDouble(originColor.get(0).toString());
                        } else if (gray == 255) {
                            sb.append("G0 X" + originColor.get(1) + " Y" + py + " S0" + " \n");
                            gray = Double.parseDouble(originColor.get(0).toString());
                        } else if (i != scanList.size() - 1) {
                            sb.append("G1" + " X" + originColor.get(1)
                                    + " S"
                                    + Math.round((255 - gray) * factor * 1000) / 1000d
                                    + " \n");
                            gray = Double.parseDouble(originColor.get(0).toString());
                        }

                        if (i == scanList.size() - 1 && gray != 255) {
                            // This move crosses the run before the last one, so it burns at that
                            // run's gray.
                            sb.append("G1" + " X" + originColor.get(1) + " S"
                                    + Math.round((255 - gray) * factor * 1000) / 1000d
                                    + "\n");
                            gray = Double.parseDouble(originColor.get(0).toString());

                            // The last entry after reversal is the leftmost run, which starts at
                            // X0, so a non-white one is burned back to X0. For [[0, 0.4], [255,
                            // 0.2]] the row becomes "G0 X0.4", then "G1 X0.2 S500.0", and the
                            // white span from 0 to 0.2 is skipped.
                            if (gray != 255) {
                                sb.append("G1" + " X0 S"
                                        + Math.round((255 - gray) * factor) + " \n");
                            }
                        }
                    }
                }
                // Each row's text is written as soon as it is built, so only one row is held in
                // memory.
                bw.write(sb.toString());
            }
            // gcode end
            bw.write("M5 \nG90 \nG0 X0 Y0");
            bw.flush();
            bw.close();
        } catch (Exception e) {
            // Any failure, such as a power value that is not a number, returns null to the caller.
            e.printStackTrace();
            return null;
        }

        return outputFile;
    }


    /**
     * Traces the engraving rectangle with the laser at S20: origin, along X to the width field,
     * along Y to the height field, back to X0, then to the origin, all at F3000. The field values
     * are sent as typed. A second press while the flag is set only shows a toast, and the flag is
     * not cleared here.
     */
    public void toFrame() {
        // 底部选项
        if (NettyClient.getInstance(mMainHandler).getConnectStatus()) {
            if (PrefUtil.getInstance().get("isclosingLight", false)) {
                Toast.makeText(SliceSettingsActivity.this, R.string.framing, Toast.LENGTH_SHORT).show();
                return;
            }
            int time = 0;
            PrefUtil.getInstance().put("isclosingLight", true);
            NettyClient.getInstance(mMainHandler).sendMsgToServer(("M03 S20\n").getBytes(), null);
            NettyClient.getInstance(mMainHandler).sendMsgToServer("$J=G90 X0 Y0 F3000\n".getBytes(), null);
            NettyClient.getInstance(mMainHandler).sendMsgToServer(("$J=G90 X" + sizeView.getWidthValue() + " F3000\n").getBytes(), null);
            NettyClient.getInstance(mMainHandler).sendMsgToServer(("$J=G90 Y" + sizeView.getHeightValue() + " F3000\n").getBytes(), null);
            NettyClient.getInstance(mMainHandler).sendMsgToServer(("$J=G90 X0 F3000\n").getBytes(), null);
            NettyClient.getInstance(mMainHandler).sendMsgToServer(("$J=G90 X0 Y0 F3000\n").getBytes(), null);
            //计时
            time = (Integer.parseInt(sizeView.getWidthValue()) + Integer.parseInt(sizeView.getHeightValue())) * 2 / 50;
            Log.i("times--", "toFrame: " + time);
            // With 8 seconds of travel this passes (8 + 5) * 2 = 26 to the client's status thread.
            NettyClient.getInstance(mMainHandler).getStatusTheadIsclosingLight((time + 5) * 2);
            Toast.makeText(this, R.string.optSuccess, Toast.LENGTH_SHORT).show();
            // The laser is switched off with M5 one second after the travel time, e.g. after 9000
            // ms for the 8-second example.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NettyClient.getInstance(mMainHandler).sendMsgToServer(("M5\n").getBytes(), null);
                }
            }, (time + 1) * 1000);
        } else {
            Toast.makeText(SliceSettingsActivity.this, R.string.connectFirst, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.re_back_btn:
                finish();
                break;
            //切片雕刻
            case R.id.setting_grave:
                //已连接则切片，否则提示先连接
                if (NettyClient.getInstance(mMainHandler).getConnectStatus()) {
                    toSlice();
                } else {
                    boolean isShow = false;
                    if (normalDialog != null && normalDialog.isShowing()) {
                        isShow = true;
                    }
                    if (!isShow) {
                        normalDialog = ToolUtil.openDialog(this);
                        normalDialog.setTitle(getResources().getString(R.string.connectFirst));
                        normalDialog.setCancelText(getResources().getString(R.string.cancel));
                        normalDialog.setOtherText(getResources().getString(R.string.confirm));
                        Point size = new Point();
                        getWindowManager().getDefaultDisplay().getSize(size);
                        int dialogWidth = (int) (size.x * 0.9f);
                        int dialogHeight = (int) (size.y * 0.4f);
                        normalDialog.setSize(dialogWidth, dialogHeight);

                        normalDialog.setTwoClickListener(new NormalDialog.TwoClickListener() {
                            @Override
                            public void Cancel() {
                                normalDialog.dismiss();
                            }

                            @Override
                            public void Other() {
                                normalDialog.dismiss();
                                Intent intent = new Intent(SliceSettingsActivity.this, ConnectActivity.class);
                                startActivity(intent);
                            }
                        });
                        normalDialog.show();
                    }
                }

                break;

            //控制
            case R.id.setting_control:
                if (laserInfo != null && laserInfo.getStatus() != null && !laserInfo.getStatus().equals("IDLE")) {
                    Toast.makeText(SliceSettingsActivity.this, R.string.gravingnow, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(SliceSettingsActivity.this, ControlActivity.class));
                }
                break;

            //雕刻范围
            case R.id.setting_frame:
                toFrame();
                break;

            //其他设置
            case R.id.sliceSettings_option:
                if (laserInfo != null && laserInfo.getStatus() != null && !laserInfo.getStatus().equals("IDLE")) {
                    Toast.makeText(SliceSettingsActivity.this, R.string.gravingnow, Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(SliceSettingsActivity.this, SliceSettingsOptionActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a raw [gray, end X] pair for a scan run; callers read the values back with toString
     * and parseDouble because the list is untyped.
     */
    private static List addItem(Object... objects) {
        List list = new ArrayList();
        for (Object obj : objects) {
            list.add(obj);
        }
        return list;

    }

    @Override
    public void onRecieve(int tag, int obj) {
        Message msg = new Message();
        msg.what = tag;
        msg.obj = obj;
        handleResultHanler.sendMessage(msg);
    }

    /**
     * Stage codes from the service: 1 upload started, 2 slicing percent, 3 upload percent, 4
     * aborted, 5 upload error, 6 upload done, 7 slice error, 8 not connected, 9 failed silently.
     * Codes 4, 5, 6 and 9 also ask the socket client for a fresh machine status.
     */
    private Handler handleResultHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Same dialog state as upLoadFile sets: progress bar plus a Cancel button,
                    // which now aborts through the service.
                    statusTag = TAG_UPLOADING;
                    // 显示进度条
                    progressDialog.setProgressBarVisible(View.VISIBLE);
                    // 显示底部的取消按钮
                    progressDialog.setCancelBtnVisible(View.VISIBLE);
                    progressDialog.setOtherBtnVisible(View.GONE);
                    break;
                case 2:
                    // For example, obj 42 shows the slicing text followed by "42%" and sets the
                    // bar to 42.
                    progressDialog.setTitle(getResources().getString(R.string.slicing) + msg.obj + "%");
                    progressDialog.setProgressBar(Integer.parseInt(String.valueOf(msg.obj)));
                    //显示切割进度条
                    break;
                case 3:
                    progressDialog.setTitle(getResources().getString(R.string.uploading) + msg.obj + "%");
                    progressDialog.setProgressBar(Integer.parseInt(String.valueOf(msg.obj)));
                    // 上传进度
                    break;
                case 4:
                    progressDialog.dismiss();
                    // Closes the dialog without a message; FAIL makes a later confirm press only
                    // close the dialog.
                    statusTag = TAG_FAIL;
                    // 主动获取一次激光信息，更新UI
                    NettyClient.getInstance(mMainHandler).setGetStatus(true);
                    NettyClient.getInstance(mMainHandler).getStatusThead();
                    break;
                case 5:
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // uploadMsg holds the machine's "MSG:" reply that stopped the upload, or is
                    // empty when none arrived.
                    progressDialog.setTitle(getResources().getString(R.string.uploadError) + "\n" + uploadMsg);
                    // 更新状态
                    statusTag = TAG_FAIL;
                    // 隐藏取消按钮
                    progressDialog.setCancelBtnVisible(View.GONE);
                    // 显示确认按钮
                    progressDialog.setOtherBtnVisible(View.VISIBLE);

                    // 主动获取一次激光信息
                    NettyClient.getInstance(mMainHandler).setGetStatus(true);
                    NettyClient.getInstance(mMainHandler).getStatusThead();
                    break;
                case 6:
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    Log.i("handleMessage", "handleMessage: " + R.string.uploadSuccess);
                    // SUCCESS turns the confirm button into the start-engraving command for
                    // mFileName.
                    progressDialog.setTitle(getResources().getString(R.string.uploadSuccess));
                    // 更新状态
                    statusTag = TAG_SUCCESS;
                    // 显示取消/确认按钮
                    progressDialog.setCancelBtnVisible(View.VISIBLE);
                    progressDialog.setOtherBtnVisible(View.VISIBLE);

                    // 主动获取一次激光信息
                    NettyClient.getInstance(mMainHandler).setGetStatus(true);
                    NettyClient.getInstance(mMainHandler).getStatusThead();
                    break;
                case 7:
                    progressDialog.dismiss();
                    // Slicing failed in the service: the dialog closes and statusTag is left
                    // unchanged.
                    Toast.makeText(SliceSettingsActivity.this, R.string.sliceError, Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    progressDialog.dismiss();
                    Toast.makeText(SliceSettingsActivity.this, R.string.connectFirst, Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    statusTag = TAG_FAIL;
                    // 主动获取一次激光信息，更新UI
                    NettyClient.getInstance(mMainHandler).setGetStatus(true);
                    NettyClient.getInstance(mMainHandler).getStatusThead();
                    break;
                default:
                    break;
            }
        }
    };

}
