/*
 * Lets the user pick a device address, connect to it or disconnect from it through the shared
 * NettyClient, and find addresses by an SSDP search. The two static handlers are the entry points
 * for work done off the UI thread: mMainHandler turns connection status codes into the connected
 * or disconnected layout, and ssdpMainHandler adds each discovered address to mList and rebinds
 * the list. Connecting and disconnecting run on AppContext.getPrintTask(). The chosen address is
 * kept in PrefUtil under "ipAddress", so the text field shows the last one used on the next visit.
 */
package evbenor.com.mkslaser.Activitys;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import evbenor.com.mkslaser.Adapters.IPAddrListAdapter;
import evbenor.com.mkslaser.AppContext;
import evbenor.com.mkslaser.Common.OnRecyclerViewOnClickListener;
import evbenor.com.mkslaser.Models.FileInfo;
import evbenor.com.mkslaser.Models.PrinterFiles;
import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.SSDP.mySSDP;
import evbenor.com.mkslaser.Utils.PrefUtil;
import evbenor.com.mkslaser.Utils.ToolUtil;
import evbenor.com.mkslaser.netty.NettyClient;
import evbenor.com.mkslaser.views.NormalDialog;

public class ConnectActivity extends BaseActivity implements OnRecyclerViewOnClickListener, View.OnClickListener {

    private RecyclerView mRecycleView;
    private IPAddrListAdapter mAdapter;
    /**
     * Raw list of address strings shared by reference with the adapter. The search click clears
     * it, and ssdpMainHandler appends to it.
     */
    private List mList;
    private LinearLayoutManager mlinearLayoutManager;
    private EditText connect_ip_text;
    private Button ssdp_search_btn;
    private View re_back_btn, connect_btn, disconnect_btn;
    /**
     * Static so that NettyClient and mySSDP code can post to this screen. Each onCreate replaces
     * both handlers with ones bound to the newest instance.
     */
    public static Handler mMainHandler, ssdpMainHandler; //设置mainHandler为静态供全局使用
    private NormalDialog normalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        // initUI runs before mMainHandler is assigned below, so its NettyClient.getInstance call
        // receives whatever the static field held before this onCreate.
        initUI();

        mMainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only codes 0, 6 and 7 change the layout. Code 7 takes the same path as a failure
                // but shows the disconnect toast.
                switch (msg.what) {
                    case 0://连接失败
                        dealDisConnect();
                        Toast.makeText(ConnectActivity.this, R.string.connectFail, Toast.LENGTH_SHORT).show();
                        break;
                    case 6://连接成功
                        dealConnect();
                        Toast.makeText(ConnectActivity.this, R.string.connectSuccess, Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        dealDisConnect();
                        Toast.makeText(ConnectActivity.this, R.string.disconnect, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
        ssdpMainHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // A message with what == 1 carries one discovered address in obj. Other codes are
                // ignored.
                if (message.what == 1) {
                    Log.i("ssdpMainHandler----", message.obj.toString());
                    String address = message.obj.toString();
                    // A leading '/' is dropped so the stored text can be passed straight to
                    // connect().
                    if (address.startsWith("/")) {
                        address = address.substring(1);
                    }
                    // The same device may answer the search more than once, so duplicates are
                    // skipped and each address appears once.
                    if (!mList.contains(address)) {
                        mList.add(address);
                    }
                    // The adapter is rebuilt on every found address rather than notified of the
                    // change.
                    initSSDPData();
                }
            }
        };
    }

    /**
     * 断开连接状态下的显示
     */
    public void dealDisConnect() {
        disconnect_btn.setVisibility(View.GONE);
        connect_btn.setVisibility(View.VISIBLE);
        // The list is hidden in both states. It only becomes visible when a search is started.
        mRecycleView.setVisibility(View.GONE);
        ssdp_search_btn.setVisibility(View.VISIBLE);
        connect_ip_text.setEnabled(true);
        ssdp_search_btn.setEnabled(true);
    }

    /**
     * 创建连接状态下的显示
     */
    public void dealConnect() {
        disconnect_btn.setVisibility(View.VISIBLE);
        connect_btn.setVisibility(View.GONE);
        mRecycleView.setVisibility(View.GONE);
        ssdp_search_btn.setVisibility(View.GONE);
        connect_ip_text.setEnabled(false);
        ssdp_search_btn.setEnabled(false);
        // Shows the address that toConnect saved, or the built-in default if none was stored.
        connect_ip_text.setText(PrefUtil.getInstance().get("ipAddress", "192.168.100.1"));
    }

    /**
     * 创建连接
     */
    public void toConnect(final String ip) {
        // Saved before the async connect so that dealConnect and the next initUI show this
        // address.
        PrefUtil.getInstance().put("ipAddress", ip);
        //执行异步任务
        AppContext.getPrintTask().execute(new Runnable() {
            @Override
            public void run() {
                // The reconnect counter is reset so that a manual connect starts a fresh attempt
                // count.
                NettyClient.getInstance(mMainHandler).setReconnectNum(0);
                // The port is parsed from the literal, giving 8080. mMainHandler is passed so
                // status messages reach this screen.
                NettyClient.getInstance(mMainHandler).connect(ip, Integer.parseInt("8080"));//port 8080
            }
        });

    }

    public void initUI() {
        re_back_btn = findViewById(R.id.re_back_btn);
        re_back_btn.setOnClickListener(this);
        connect_btn = findViewById(R.id.connect_btn);
        connect_btn.setOnClickListener(this);
        disconnect_btn = findViewById(R.id.disconnect_btn);
        disconnect_btn.setOnClickListener(this);
        ssdp_search_btn = findViewById(R.id.ssdp_search);
        ssdp_search_btn.setOnClickListener(this);
        //获取Edittext
        connect_ip_text = findViewById(R.id.connect_ip);
        // Prefills the last saved address, or the built-in default on first use.
        connect_ip_text.setText(PrefUtil.getInstance().get("ipAddress", "192.168.100.1"));
        mList = new ArrayList();
        mRecycleView = findViewById(R.id.IP_list_recyclerView);
        mlinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mAdapter = new IPAddrListAdapter(mList);
        mRecycleView.setLayoutManager(mlinearLayoutManager);
        mRecycleView.setAdapter(mAdapter);
        // 设置item点击监听
        mAdapter.setOnItemClick(this);

        // Picks the starting layout from the client's current connection status, since a
        // connection may already exist from another screen.
        if (NettyClient.getInstance(mMainHandler).getConnectStatus()) {
            dealConnect();
        } else {
            dealDisConnect();
        }
    }

    public void initData(List mList) {
        // 模拟添加数据
        mList.add("182.168.100.1");
        mList.add("182.168.100.2");
        mList.add("182.168.100.3");
    }

    public void initSSDPData() {
        // A new adapter over the same mList has no click listener, so the listener is set again
        // each time.
        mAdapter = new IPAddrListAdapter(mList);
        mRecycleView.setAdapter(mAdapter);
        // 设置item点击监听
        mAdapter.setOnItemClick(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_btn:
                // Whatever is typed is used as-is, with no format check. An empty string is saved
                // and passed to connect too.
                String ipText = connect_ip_text.getText().toString();
                PrefUtil.getInstance().put("ipAddress", ipText);
                toConnect(ipText);
                break;
            case R.id.disconnect_btn:
                // Does nothing when not connected. The saved print state is reset on the worker
                // thread before the socket is dropped.
                if (NettyClient.getInstance(mMainHandler).getConnectStatus()) {
                    AppContext.getPrintTask().execute(new Runnable() {
                        @Override
                        public void run() {
                            PrefUtil.getInstance().put("currentFiles", "");
                            PrefUtil.getInstance().put("currentProgress", "0");
                            PrefUtil.getInstance().put("currentStatus", "");
                            PrefUtil.getInstance().put("ReturnValue", "ok");
                            PrefUtil.getInstance().put("engravingName", "UNKNOW");
                            PrefUtil.getInstance().put("isgettingFiles", false);
                            NettyClient.getInstance(mMainHandler).handleDisconnect();
                        }
                    });
                }
                break;
            case R.id.re_back_btn:
                finish();
                break;
            case R.id.ssdp_search:
                // The search sequence makes the list visible, disables the button, clears old
                // results, runs M-SEARCH on a new thread, and stops it ten seconds later.
                mRecycleView.setVisibility(View.VISIBLE);
                Log.i("openSSDP---", "---");
                // Stays disabled until the delayed runnable re-enables it, which prevents
                // overlapping searches.
                ssdp_search_btn.setEnabled(false);
                mList.clear();
                initSSDPData();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // isstop is cleared before sending so that a stop flag set by an earlier
                        // search does not end this one.
                        mySSDP.isstop = false;
                        mySSDP.SendMSearchMessage(ssdpMainHandler);
                    }
                }).start();
                // Created on the UI thread, so the delayed runnable runs there and may touch the
                // button and show a toast.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 10000 ms the flag is set and the socket closed. Replies that
                        // arrive afterwards are not collected.
                        mySSDP.isstop = true;
                        ssdp_search_btn.setEnabled(true);
                        mySSDP.closeSSDP();
                        Toast.makeText(ConnectActivity.this, R.string.ssdpFinish, Toast.LENGTH_SHORT).show();
                    }
                }, 10000);
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(View v, String data, int position) {
        Log.i("onItemClick:", "---" + position + data + v.getId());
        // Asks for confirmation before connecting to the tapped address.
        normalDialog = ToolUtil.openDialog(ConnectActivity.this);
        normalDialog.setTitle(getResources().getString(R.string.confirm_connect) + data + "?");
        normalDialog.setCancelText(getResources().getString(R.string.cancel));
        normalDialog.setOtherText(getResources().getString(R.string.confirm));
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);
        // The dialog is 90% of screen width and 40% of height. For example, a 1080×1920 display
        // gives 972×768, truncated by the int casts.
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
                // Confirming connects using the tapped string, which toConnect also saves as the
                // current address.
                toConnect(data);
                normalDialog.dismiss();
            }
        });
        normalDialog.show();
    }

    /**
     * The interface requires this overload, but this list only holds strings, so there is nothing
     * to handle.
     */
    @Override
    public void onItemClick(View v, PrinterFiles data, int position) {

    }

    @Override
    public void onItemClick(View v, FileInfo data, int position) {
        Log.i("onItemClick:", "-FileInfo--" + position + data + v.getId());
    }

}
