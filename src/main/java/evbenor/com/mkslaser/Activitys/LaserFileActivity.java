/*
 * Lists the files held on the laser controller and lets the user engrave one or trace its outline
 * with the laser. On resume it sends an "[ESP210]" request through the shared NettyClient, and
 * replies come back as messages to mMainHandler, whose codes drive the screen: file-list chunks
 * rebuild the RecyclerView, while other replies are checked for a running job, an error or a
 * bounds line. Tapping a file opens a dialog whose confirm path sends "[ESP801]" for that file,
 * and a parsed bounds reply is traced by toFrameFile. Replies are only acted on between onResume
 * and onPause, and the flags "isgettingFiles" and "isclosingLight" are kept through PrefUtil.
 */
package evbenor.com.mkslaser.Activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evbenor.com.mkslaser.Adapters.FileListAdapter;
import evbenor.com.mkslaser.Common.Constants;
import evbenor.com.mkslaser.Common.GcodeHelper;
import evbenor.com.mkslaser.Common.OnRecyclerViewOnClickListener;
import evbenor.com.mkslaser.Models.CommandSetInfo;
import evbenor.com.mkslaser.Models.FileInfo;
import evbenor.com.mkslaser.Models.LaserInfo;
import evbenor.com.mkslaser.Models.PrinterFiles;
import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.Utils.PrefUtil;
import evbenor.com.mkslaser.Utils.ToolUtil;
import evbenor.com.mkslaser.Utils.engraveUtils;
import evbenor.com.mkslaser.netty.NettyClient;
import evbenor.com.mkslaser.views.FileDialog;
import evbenor.com.mkslaser.views.NormalDialog;

public class LaserFileActivity extends BaseActivity implements OnRecyclerViewOnClickListener, View.OnClickListener {
    /**
     * Static, so the handler made by the latest onCreate is the one passed to
     * NettyClient.getInstance on every send; created on the main thread, it runs its messages
     * there.
     */
    public static Handler mMainHandler;
    /**
     * The list last decoded from receiveString, replaced whole on each file-list chunk.
     */
    private static List<PrinterFiles> datas;
    /**
     * Accumulates file-list chunks since the last initFileList, which empties it so a new request
     * decodes only its own reply.
     */
    private String receiveString;
    private RecyclerView mRecycleView;
    private FileListAdapter mAdapter;
    private View re_back_btn;
    /**
     * True from onResume to onPause; messages 4 and 5 are dropped while false, so a hidden screen
     * neither rebuilds its list nor opens dialogs.
     */
    private boolean isActive = false;
    /**
     * Set by handler codes 0, 6 and 7, by a non-empty status in dealMassage and by
     * setSocketHandel; engraving and framing commands are only sent while it is true.
     */
    private boolean isConnect;
    private LinearLayoutManager mlinearLayoutManager;
    private NormalDialog normalDialog;
    private FileDialog fileDialog;
    private ProgressDialog loadingDialog;
    /**
     * Bounds from the latest bounds reply. If parsing fails partway, the fields parsed before the
     * failure keep their new values and the rest keep the old ones.
     */
    float maxX = 0;
    float maxY = 0;
    float minX = 0;
    float minY = 0;
    private LaserInfo laserInfo;
    private boolean isShowToast = true;

    private List<PrinterFiles> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laser_file);
        initUI();
        // Codes 0, 6 and 7 report connect failure, connect success and disconnect, each setting
        // isConnect. Code 4 carries a file-list chunk and code 5 a controller reply, both ignored
        // unless isActive. Code 8 reports a busy device and offers a retry that reissues the
        // file-list request. Any other code is ignored.
        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        isConnect = false;
                        Toast.makeText(LaserFileActivity.this,R.string.connectFail, Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        if (isActive) {
                            dealFileList(msg.obj.toString());
                        }
                        break;
                    case 8:
                        // normalDialog is shared with dealMassage and the FileInfo click, so this
                        // check keeps a busy prompt from being stacked over one already showing.
                        if (normalDialog == null || !normalDialog.isShowing()) {
                            normalDialog = ToolUtil.openDialog(LaserFileActivity.this);
                            normalDialog.setTitle(getResources().getString(R.string.deviceBusy));
                            normalDialog.setCancelText(getResources().getString(R.string.cancel));
                            normalDialog.setOtherText(getResources().getString(R.string.retry));
                            Point point = new Point();
                            getWindowManager().getDefaultDisplay().getSize(point);
                            // Dialog size is 90% of the display width and 40% of its height, e.g.
                            // 1080x2340 gives 972x936; the same sizing is repeated for every
                            // dialog here.
                            int width = (int) (point.x * 0.9f);
                            int height = (int) (point.y * 0.4f);
                            normalDialog.setSize(width, height);
                            normalDialog.setTwoClickListener(new NormalDialog.TwoClickListener() {
                                @Override
                                public void Cancel() {
                                    normalDialog.dismiss();
                                }

                                @Override
                                public void Other() {
                                    normalDialog.dismiss();
                                    initFileList();
                                }
                            });
                            normalDialog.show();
                        }
                        break;
                    case 7:
                        isConnect = false;
                        Toast.makeText(LaserFileActivity.this,R.string.disconnect, Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        if (isActive) {
                            dealMassage(msg.obj.toString());
                        }
                        break;
                    case 6:
                        isConnect = true;
                        Toast.makeText(LaserFileActivity.this,R.string.connectSuccess, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    /**
     * Empties both the local accumulator and NettyClient's file string before sending "[ESP210]",
     * so no leftover chunks mix into the new list.
     */
    private void initFileList() {
        receiveString = "";
        NettyClient.getInstance(mMainHandler).clearEspFileString();
        PrefUtil.getInstance().put("isgettingFiles", true);
        NettyClient.getInstance(mMainHandler).sendMsgToServer("[ESP210]\n" .getBytes(), null);
        // "isgettingFiles" is cleared only by this timer, 30000 ms later, whether or not the reply
        // has finished and even if the activity has paused.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PrefUtil.getInstance().put("isgettingFiles", false);
            }
        }, 30000);
    }

    /**
     * Each chunk is appended and the whole accumulated text is decoded again, so the list is
     * rebuilt from the start each time; the new adapter needs the click listener attached again.
     */
    private void dealFileList(String string) {
        receiveString = receiveString + string;
        datas = GcodeHelper.decodeFileListForESP(receiveString);
        Log.i("initFileList()---", "dealFileList: " + datas);
        mAdapter = new FileListAdapter(datas);
        mRecycleView.setAdapter(mAdapter);
        mAdapter.setOnItemClick(LaserFileActivity.this);
    }

    private void dealMassage(String msg) {
        // Status comes from the shared Constants.currentLaserInfo rather than from msg, and that
        // object must be non-null because getStatus is called on it directly.
        laserInfo = Constants.currentLaserInfo;
        if (laserInfo.getStatus() != null && !laserInfo.getStatus().isEmpty()) {
            isConnect = true;
            // A status of "PRINTING" or "PAUSE" offers to open PrintingActivity. Every code-5
            // message runs this check, so the isShowing guard keeps the prompt from repeating
            // while it is open.
            if (laserInfo.getStatus().equals("PRINTING") || laserInfo.getStatus().equals("PAUSE")) {
                if (normalDialog == null || !normalDialog.isShowing()) {
                    normalDialog = ToolUtil.openDialog(LaserFileActivity.this);
                    normalDialog.setTitle(getResources().getString(R.string.gravingChange));
                    normalDialog.setCancelText(getResources().getString(R.string.cancel));
                    normalDialog.setOtherText(getResources().getString(R.string.confirm));
                    Point point = new Point();
                    getWindowManager().getDefaultDisplay().getSize(point);
                    int width = (int) (point.x * 0.9f);
                    int height = (int) (point.y * 0.4f);
                    normalDialog.setSize(width, height);
                    normalDialog.setTwoClickListener(new NormalDialog.TwoClickListener() {
                        @Override
                        public void Cancel() {
                            normalDialog.dismiss();
                        }

                        @Override
                        public void Other() {
                            normalDialog.dismiss();
                            Intent intent = new Intent(LaserFileActivity.this, PrintingActivity.class);
                            startActivity(intent);
                        }
                    });
                    normalDialog.show();
                }
            }
        }
        // Any case-insensitive "error:" counts, except text containing "error:9", which also
        // excludes codes such as error:90. An error closes the loading dialog and restarts status
        // polling, which Confirm stopped before sending "[ESP801]".
        if (msg.toLowerCase().contains("error:") && ! msg.toLowerCase().contains("error:9")) {
            Toast.makeText(LaserFileActivity.this, "2131689648" + msg, Toast.LENGTH_SHORT).show();
            closeLoadingDialog();
            NettyClient.getInstance(mMainHandler).setGetStatus(true);
            NettyClient.getInstance(mMainHandler).getStatusThead();
        }
        // Example: "Bounds:(10.5,20,110.5,80)" gives the index 0 + 7 = 7, then
        // "(10.5,20,110.5,80)", then "10.5,20,110.5,80" after the parentheses are removed, so
        // minX=10.5, minY=20, maxX=110.5, maxY=80. Math.min keeps the start within range when
        // "bounds" ends the text; the substring is then empty and yields one field, so nothing is
        // framed.
        if (msg.toLowerCase().contains("bounds") ) {
            closeLoadingDialog();
            // The coordinate list starts 7 characters into the word, past "Bounds:". The match on
            // "bounds" is case-insensitive and can be anywhere in msg, even in a file name.
            String boundsString = msg.substring(Math.min(msg.toLowerCase().indexOf("bounds") + 7, msg.length()));
            boundsString = boundsString.replace("(", "");
            boundsString = boundsString.replace(")", "");
            String[] bounds = boundsString.split(",");
            // At least four comma-separated fields are needed for minX,minY,maxX,maxY. An empty
            // field is read as 0. A non-numeric field means the text is no bounds reply: nothing
            // is framed.
            if (bounds.length > 3) {
                try {
                    minX = Float.parseFloat(bounds[0].isEmpty() ? "0" : bounds[0]);
                    minY = Float.parseFloat(bounds[1].isEmpty() ? "0" : bounds[1]);
                    maxX = Float.parseFloat(bounds[2].isEmpty() ? "0" : bounds[2]);
                    maxY = Float.parseFloat(bounds[3].isEmpty() ? "0" : bounds[3]);
                    // Clearing the flag first lets toFrameFile pass its guard; left set,
                    // toFrameFile would only show R.string.framing and return.
                    PrefUtil.getInstance().put("isclosingLight", false);
                    toFrameFile();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Log.i("msg--", "bounds------------" + boundsString);
            // Polling restarts whether or not the bounds parsed, so a bad reply does not leave
            // status updates stopped.
            NettyClient.getInstance(mMainHandler).setGetStatus(true);
            NettyClient.getInstance(mMainHandler).getStatusThead();
        }


    }

    /**
     * setSocketHandel refreshes isConnect before initFileList sends its request, and the list is
     * fetched again on every resume.
     */
    @Override
    protected void onResume() {
        Log.i("LaserFileActivity", "onResume");
        super.onResume();
        isActive = true;
        isShowToast = false;
        setSocketHandel();
        initFileList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    /**
     * Reads the current connection state from NettyClient instead of relying on connect or
     * disconnect messages alone.
     */
    public void setSocketHandel() {
        isActive = true;
        isConnect = NettyClient.getInstance(mMainHandler).getConnectStatus();
    }


    /**
     * An empty adapter and the layout manager are attached first, so the list is usable before the
     * first reply; dealFileList later swaps in new adapters.
     */
    public void initUI() {
        re_back_btn = findViewById(R.id.re_back_btn);
        re_back_btn.setOnClickListener(this);
        mList = new ArrayList<PrinterFiles>();
        mRecycleView = findViewById(R.id.file_list_recyclerView);
        mlinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new FileListAdapter(mList);
        mRecycleView.setLayoutManager(mlinearLayoutManager);
        mRecycleView.setAdapter(mAdapter);
        mAdapter.setOnItemClick(LaserFileActivity.this);
    }

    public void initData(List<FileInfo> mList) {
        FileInfo fileBean = new FileInfo("aaa", "100kb", "./", false);
        mList.add(fileBean);
        mList.add(fileBean);
        mList.add(fileBean);
    }

    /**
     * Builds a "checkAndEngraving" request for the file; if engraveUtils.string2Command returns an
     * empty string, nothing is sent.
     */
    private void sendCommand(String fileName) {
        if (isConnect) {
            CommandSetInfo commandSetInfo = new CommandSetInfo();
            commandSetInfo.setOption("checkAndEngraving");
            commandSetInfo.setPrintFileName(fileName);
            String strCmd = engraveUtils.string2Command(commandSetInfo);
            if (!strCmd.equals("")) {
                NettyClient.getInstance(mMainHandler).sendMsgToServer(strCmd.getBytes(), null);
            }
        } else {
            Toast.makeText(this,R.string.connectFirst, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendStringCommand(String cmd) {
        NettyClient.getInstance(mMainHandler).sendMsgToServer(cmd.getBytes(), null);
    }

    /**
     * "isclosingLight" blocks a second trace while one runs. After M03 S20, five absolute G90 jogs
     * at F3000 visit (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY) and back to (minX,minY),
     * because each jog changes one axis and keeps the other.
     */
    public void toFrameFile() {
        if (isConnect) {
            if (PrefUtil.getInstance().get("isclosingLight", false)) {
                Toast.makeText(this,R.string.framing, Toast.LENGTH_SHORT).show();
                return;
            }
            isShowToast = false;
            Toast.makeText(this,R.string.optSuccess, Toast.LENGTH_SHORT).show();
            PrefUtil.getInstance().put("isclosingLight", true);
            NettyClient.getInstance(mMainHandler).sendMsgToServer("M03 S20\n" .getBytes(), null);
            // No space separates the axes, e.g. "$J=G90 X10.5Y20.0 F3000"; float concatenation
            // always prints a decimal part.
            String cmd1 = "$J=G90 X" + minX+"Y"+minY + " F3000\n";
            NettyClient.getInstance(mMainHandler).sendMsgToServer(cmd1.getBytes(), null);
            String cmd2 = "$J=G90 X" + maxX + " F3000\n";
            NettyClient.getInstance(mMainHandler).sendMsgToServer(cmd2.getBytes(), null);
            String cmd3 = "$J=G90 Y" + maxY + " F3000\n";
            NettyClient.getInstance(mMainHandler).sendMsgToServer(cmd3.getBytes(), null);
            String cmd4 = "$J=G90 X" + minX + " F3000\n";
            NettyClient.getInstance(mMainHandler).sendMsgToServer(cmd4.getBytes(), null);
            String cmd5 = "$J=G90 X" + minX+"Y"+minY + " F3000\n";
            NettyClient.getInstance(mMainHandler).sendMsgToServer(cmd5.getBytes(), null);
            // The perimeter is divided by 50, which is 3000 per minute expressed per second, then
            // truncated. With the example bounds, (100 + 60) * 2 / 50 = 6.4 becomes 6, so polling
            // gets (6 + 2) * 2 = 16 and M5 follows after 7000 ms.
            int time = (int) ((maxX - minX + (maxY - minY))*2/50);
            Log.i("times--", "toFrameFile: " + time);
            NettyClient.getInstance(mMainHandler).getStatusTheadIsclosingLight((time + 2) * 2);
            closeLoadingDialog();
            // M5 is posted one second past the truncated estimate so the last jog can finish
            // before the laser is switched off.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NettyClient.getInstance(mMainHandler).sendMsgToServer("M5\n".getBytes(), null);
                }
            }, (time + 1) * 1000);
        } else {
            Toast.makeText(this,R.string.connectFirst, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(View view, String data, int pos) {
        // Only taps on tv_image act, opening FilterActivity with "from" set to "1" and the file
        // path.
        if (view.getId() == R.id.tv_image) {
            Intent intent = new Intent(LaserFileActivity.this, FilterActivity.class);
            intent.putExtra("from", "1");
            intent.putExtra("path", data);
            startActivity(intent);
        }
    }

    /**
     * Confirm only dismisses this dialog; Cancel dismisses it and shows the R.string.dlg_title
     * text as a toast. Neither button sends anything.
     */
    @Override
    public void onItemClick(View view, FileInfo data, int pos) {
        normalDialog = ToolUtil.openDialog(LaserFileActivity.this);
        normalDialog.setTitle(getResources().getString(R.string.confirm_grave) + data.getFileName() + "?");
        normalDialog.setCancelText(getResources().getString(R.string.cancel));
        normalDialog.setOtherText(getResources().getString(R.string.confirm));
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int width = (int) (point.x * 0.9f);
        int height = (int) (point.y * 0.4f);
        normalDialog.setSize(width, height);
        normalDialog.setTwoClickListener(new NormalDialog.TwoClickListener() {
            @Override
            public void Cancel() {
                normalDialog.dismiss();
                Toast.makeText(LaserFileActivity.this,getResources().getString(R.string.dlg_title), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void Other() {
                normalDialog.dismiss();
            }
        });
        normalDialog.show();
    }

    @Override
    public void onItemClick(View view, final PrinterFiles data, int pos) {
        Log.i("onItemClick:" ,"---" + pos + data.getFileName() + view.getId());
        fileDialog = ToolUtil.openFileDialog(LaserFileActivity.this);
        fileDialog.setTitle(getResources().getString(R.string.confirm_grave) + data.getFileName() + "?");
        fileDialog.setCancelText(getResources().getString(R.string.cancel));
        fileDialog.setOtherText(getResources().getString(R.string.confirm));
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        int width = (int) (point.x * 0.9f);
        int height = (int) (point.y * 0.4f);
        fileDialog.setSize(width, height);
        fileDialog.setTwoClickListener(new FileDialog.TwoClickListener() {
            @Override
            public void Cancel() {
                fileDialog.dismiss();
            }

            @Override
            public void Other() {
                fileDialog.dismiss();
                sendCommand(data.getFileName());
            }

            @Override
            public void Confirm() {
                fileDialog.dismiss();
                isShowToast = false;
                if (isConnect) {
                    showLoadingDialog(getResources().getString(R.string.dlg_title), getResources().getString(R.string.loading));
                    NettyClient.getInstance(mMainHandler).setGetStatus(false);
                    sendStringCommand("[ESP801]/" + data.getFileName() + "\n");
                } else {
                    Toast.makeText(LaserFileActivity.this,R.string.connectFirst, Toast.LENGTH_SHORT).show();
                }
            }
        });
        fileDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_back_btn:
                finish();
                break;
        }
    }

    /**
     * Created once and reused. An open dialog gets the new title and message, but a hidden one is
     * shown again with whatever text it had before.
     */
    private void showLoadingDialog(String title, String message) {
        Log.i("---", "showloadingDialog: ");
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(this, title, message, true, false);
        } else if (loadingDialog.isShowing()){
            loadingDialog.setTitle(title);
            loadingDialog.setMessage(message);
        }
        loadingDialog.show();
    }

    /**
     * Does nothing if the loading dialog was never created or is already hidden, so any reply path
     * can call it.
     */
    private void closeLoadingDialog(){
        Log.i("---", "closeloadingDialog: ");
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
}
