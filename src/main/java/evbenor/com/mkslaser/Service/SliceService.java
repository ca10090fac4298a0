/*
 * Turns a bitmap into a G-code file of horizontal laser scan lines and saves it in the app's
 * external files folder. If a device host is known, it then posts the file over HTTP to that
 * host's upload endpoint. Work is started through the bound SliceBinder and runs on a new thread.
 * Results go back as numeric codes through the listener set on the binder. The cancel methods set
 * flags and cancel the tagged HTTP request, so the error callback can tell a user or forced stop
 * from a real failure.
 */
package evbenor.com.mkslaser.Service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import evbenor.com.mkslaser.Activitys.SliceSettingsActivity;
import evbenor.com.mkslaser.AppContext;
import evbenor.com.mkslaser.Common.OnMessageRecieveListener;
import evbenor.com.mkslaser.Utils.BeautyUtil;
import evbenor.com.mkslaser.Utils.PrefUtil;
import evbenor.com.mkslaser.Utils.ToolUtil;
import evbenor.com.mkslaser.netty.NettyClient;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SliceService extends Service {

    public static final String TAG = "SliceService";

    private static Handler handler;

    /**
     * Gets every report: 2 slicing progress, 1 slicing done, 8 no host, 3 upload progress, 6
     * upload ok, 4 cancelled, 9 forced stop, 5 upload error and 7 slicing failure. setMsgListener
     * must be called before horizonSlice or exceptUpload, because both use it without a null
     * check.
     */
    private OnMessageRecieveListener sliceListener;


    /**
     * Set by the binder's cancel methods just before the request is cancelled, read in onError to
     * pick the report code, and cleared at the start of each slice.
     */
    private boolean isCancelUpload = false;
    private boolean isExceptUpload = false;
    private boolean isMachineCancelUpload = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private SliceBinder mBinder;


    @Override
    public IBinder onBind(Intent intent) {
        Log.i("bindservice","bindservice");
        // Every client gets the same binder, which was created with the service, so all clients
        // share one listener and one set of flags.
        return sliceBinder;
    }


    private SliceBinder sliceBinder = new SliceBinder();
    public class SliceBinder extends Binder{

        public void doTask(){
            Log.d(TAG, "doTask");
        }

        public void setMsgListener(OnMessageRecieveListener listener){
            sliceListener = listener;
        }

        /**
         * The flag is set before cancelling so that the onError this causes reports 4 rather than
         * 5.
         */
        public void cancelUpload(){
            isCancelUpload = true;
            OkHttpUtils.getInstance().cancelTag(SliceService.this);
        }

        public void machineCancelUpload(){
            isMachineCancelUpload = true;
            OkHttpUtils.getInstance().cancelTag(SliceService.this);
        }

        /**
         * Reports 9 at once, and onError can report 9 again when the cancelled request fails.
         */
        public void exceptUpload(){
            isExceptUpload = true;
            OkHttpUtils.getInstance().cancelTag(SliceService.this);
            sliceListener.onRecieve(9, 0);
        }

        /**
         * Returns at once; the file is built on a new thread. speed and power are text: speed goes
         * straight into the F word, and power must parse as a double.
         */
        public void horizonSlice(Bitmap mBitmap, String newfileName, String speed, String power, int newWidth, int newheight, boolean isDither) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    isCancelUpload = false;
                    isExceptUpload = false;
                    isMachineCancelUpload = false;

                    // The G-code file goes in the first external files folder, under the name the
                    // caller gives.
                    String path = ContextCompat.getExternalFilesDirs(AppContext.getInstance(),null)[0].getAbsolutePath();
                    File newFile  = new File(path, newfileName);

                    BufferedWriter bw = null;
                    try {
                        bw = new BufferedWriter(new FileWriter(newFile));

                        // The image is scaled to the target size, and a copy is saved before
                        // slicing.
                        Bitmap bitmap = ToolUtil.scaleBitmap(mBitmap, newWidth,newheight );
                        String savedFile =  ToolUtil.saveImage(AppContext.getInstance(), bitmap, 100);
                        Log.i(TAG, "run:savedFile== "+savedFile );

                        int[] dithPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                        int wd = bitmap.getWidth();
                        int ht = bitmap.getHeight();
                        // Bounds use integer division by 10, so a 255-pixel width is written as
                        // X25.
                        bw.write("; MKS Bounds: X0 Y0 to X"+ wd / 10+ " Y"+ ht / 10 + "\n");
                        String laserMode = PrefUtil.getInstance().get("LaserMode", "M3");
                        // Sets absolute coordinates, moves rapidly to the origin and switches the
                        // laser mode from settings (M3 by default) on at power 0.
                        bw.write("G90 \nG0 X0 Y0 \n" + laserMode + " S0 \n");
                        boolean isLaserCool = PrefUtil.getInstance().get("LaserCool", false);
                        // M7 turns coolant on here, and the matching M9 is written after the end
                        // moves.
                        if(isLaserCool){
                            bw.write("M7\n");
                        }
                        bw.write("F" + speed + " \n");

                        // With dithering, the pixels come from BeautyUtil and that dithered image
                        // is also saved. Without it, the scaled pixels are copied row by row into
                        // the same array.
                        if (isDither) {
                            //是否 抖动
                            dithPixels = BeautyUtil.getDitherData(bitmap);
                            Bitmap dithBitmap = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_8888);
                            dithBitmap.setPixels(dithPixels, 0, wd, 0, 0, wd, ht);
                            String savedFile2 =  ToolUtil.saveImage(AppContext.getInstance(), dithBitmap, 100);
                            Log.i(TAG, "run:savedFile2-- "+savedFile2 );
                            Log.i(TAG, "run:allPixels-- "+dithPixels );
                        } else {
                            bitmap.getPixels(dithPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                        }

                        // Maps darkness 0–255 to laser power 0–power. With power "1000",
                        // powerScale is about 3.922, so black (gray 0) gives S1000 and gray 127.5
                        // gives S500.
                        double powerScale = Double.parseDouble(power)/255;

                        //列的起始位置。
                        double positionY = 0;
                        // Each pixel is 0.1 units wide and tall; rounding to three decimals gives
                        // exactly 0.1.
                        double scanningOffset = Math.round((1D / ( 10)) * 1000D) / 1000D;
                        //循环每一行（扫描）
                        for (int i = 0; i < ht; i++) {
                            // Progress is reported every 100 rows. With ht 450, rows 0, 100, 200,
                            // 300 and 400 give 0, 22, 44, 66 and 88 percent.
                            if(i % 100 == 0){
                                int progress = i * 100 / ht;
                                Log.i("", "progress---"+i+"---"+ progress );
                                sliceListener.onRecieve(2, progress);
                            }

                            StringBuffer sb = new StringBuffer();

                            List itemList = new ArrayList();

                            //记录本行数据。k表示上一个点的灰度。
                            double k = - 1;
                            // Y goes up before the row is scanned, so row 0 is at Y0.1. Rounding
                            // to three decimals each time stops repeated 0.1 additions from
                            // drifting.
                            positionY = Math.round((positionY + scanningOffset) * 1000D) / 1000D;
                            double positionX = 0;
                            // Run-length encodes the row into [gray, x] items, where x is the
                            // right edge of the run's last pixel. A row of white, white, black,
                            // black, black gives [(255,0.2),(0,0.5)].
                            for (int j = 0; j < wd; j++) {
                                int color = dithPixels[i * wd + j];
                                // The gray is weighted luminance blended with white by alpha.
                                // Opaque pure red gives 76.5, and alpha 0 gives 255 whatever the
                                // color.
                                int a = Color.alpha(color);
                                int r = Color.red(color);
                                int g = Color.green(color);
                                int blue = Color.blue(color);
                                //加权灰度值，255 为白色; transparent parts count as white paper
                                double colorLevel = (r * 0.30 + g * 0.59 + blue * 0.11) * (a / 255d) + 255 * (1 - a / 255d);
                                //k == -1 表示第一个点。
                                if(k == -1){
                                    // The first pixel only moves X to its right edge; no run can
                                    // end before it.
                                    positionX = Math.round((positionX + scanningOffset) * 1000D) / 1000D;
                                    if(j == wd - 1){
                                        //如果只有一个点。
                                        itemList.add(addItem(colorLevel, positionX));
                                    }
                                } else if (k != colorLevel) {
                                    // On a change of gray, the run before it is closed at the
                                    // current X, which is the left edge of this pixel.
                                    itemList.add(addItem(k, positionX));
                                    positionX = Math.round((positionX + scanningOffset) * 1000D) / 1000D;
                                    if(j == wd - 1){
                                        itemList.add(addItem(colorLevel, positionX));
                                    }
                                } else {
                                    positionX = Math.round((positionX + scanningOffset) * 1000D) / 1000D;
                                    if(j == wd - 1){
                                        itemList.add(addItem(colorLevel, positionX));
                                    }
                                }
                                k = colorLevel;
                            }


                            // A row that is one white run is skipped. Consecutive items always
                            // differ in gray, so size 1 with k 255 means the whole row is white.
                            if(itemList.size() != 1 || k != 255){
                                double gray = 255;
                                boolean even = true;
                                // 奇数行反向扫描
                                if(i != 0 && i % 2 != 0){
                                    // Odd rows are reversed, so the head scans right to left on
                                    // them and moves back and forth instead of returning to X0
                                    // each row.
                                    Collections.reverse(itemList);
                                    even = false;
                                }


                                for(int a = 0; a < itemList.size(); a++){
                                    List<Object> item = (List) itemList.get(a);
                                    // Left-to-right rows: a leading white run becomes a rapid move
                                    // to its end. A leading dark run starts with a rapid move to
                                    // X0 and then burns to its end. Each dark run burns to its end
                                    // X at its own power, inner white runs become rapid moves, and
                                    // a trailing white run writes nothing. For [(255,0.2),(0,0.5)]
                                    // with power 1000, this gives G0 X0.2 Y0.1 S0, then G1 X0.5
                                    // S1000.
                                    if(even){
                                        if(a == 0 && (Double)item.get(0) == 255){
                                            sb.append("G0 X" + item.get(1) + " Y" + positionY + " S0" + " \n");
                                        } else if(a == 0 && (Double)item.get(0) != 255){
                                            sb.append("G0 X" + 0 + " Y" + positionY + " S0" + " \n");
                                            sb.append("G1 X" + item.get(1) + " Y" + positionY+ " S" + Math.round((255 - (Double)item.get(0) )* powerScale) + "\n");
                                        } else if((Double)item.get(0) != 255){
                                            sb.append("G1 X" + item.get(1) + " S" + Math.round((255 - (Double)item.get(0) )* powerScale *1000)/1000D + "\n");
                                        } else if((Double)item.get(0) == 255 && a != itemList.size() - 1){
                                            sb.append("G0 X" + item.get(1) + " Y" + positionY + " S0" + " \n");
                                        }
                                    } else {
                                        // Right-to-left rows with a leading white run: the head
                                        // jumps straight to the end X of the first dark item. That
                                        // is the right edge of the dark run, and gray takes on
                                        // that run's value.
                                        if(a == 0 && (Double)item.get(0) == 255){
                                            for(int b = 0; b < itemList.size(); b++) {
                                                double color = (Double)(((List)itemList.get(b)).get(0));
                                                if (color != 255){
                                                    sb.append("G0 X" + ((List)itemList.get(b)).get(1) + " Y"
                                                            + positionY + " S0" + " \n");
                                                    gray = color;
                                                    break;
                                                }
                                            }
                                        } else if(a == 0 && (Double)item.get(0) != 255){
                                            sb.append("G0 X" + item.get(1) + " Y"
                                                    + positionY + " S0" + " \n");
                                            gray = (Double) item.get(0);
                                        } else if(gray == 255){
                                            sb.append("G0 X" + item.get(1) + " Y"
                                                    + positionY + " S0" + " \n");
                                            gray = (Double) item.get(0);
                                        } else if(a != itemList.size() - 1){
                                            sb.append("G1 X" + item.get(1) + " S" + Math.round((255 - gray) * powerScale *1000)/1000D + " \n");
                                            gray = (Double) item.get(0);
                                        }

                                        // On the last item, the head burns to its X using the gray
                                        // from before it. If the last item is dark too, it keeps
                                        // burning on to X0, because that run starts at the image's
                                        // left edge.
                                        if(a == itemList.size() - 1 && gray != 255){
                                            sb.append("G1 X" + item.get(1) + " S" + Math.round((255 - gray )* powerScale *1000)/1000D + "\n");
                                            gray = (Double) item.get(0);
                                            if(gray != 255){
                                                sb.append("G1 X" + 0 + " S" + Math.round((255 - gray )* powerScale) + " \n");
                                            }
                                        }
                                    }
                                }
                                // Only rows that were not skipped add lines to the file.
                                bw.write(sb.toString());
                            }
                        }
                        // Turns the laser off with M5 and returns to the origin; this is written
                        // after every row.
                        bw.write("M5 \nG90 \nG0 X0 Y0");
                        if(isLaserCool){
                            bw.write("\nM9");
                        }
                        bw.flush();
                        bw.close();
                        // Code 1 is sent only after the file has been flushed and closed, so the
                        // file is complete when it is reported.
                        sliceListener.onRecieve(1, 100);

                        // An empty host means no device is connected, so only the local file is
                        // kept and "not connected" (8) is reported.
                        String hostUrl = NettyClient.getInstance(SliceSettingsActivity.mMainHandler).getHost();
                        if(hostUrl.isEmpty()){
                            sliceListener.onRecieve(8, 0);
                        } else {
                            final String url = "http://" + hostUrl + "/upload";
                            // The extra form field, named "/" plus the file name plus "S", carries
                            // the file size in bytes.
                            final String sizeKey = "/" + newfileName + "S";

                            NettyClient.getInstance(SliceSettingsActivity.mMainHandler).setGetStatus(false);
                            // The request is tagged with this service; the binder's cancel methods
                            // cancel by that tag.
                            OkHttpUtils.getInstance().post().addFile("myfile[]", newfileName, newFile).url(url).addParams("path", "/")
                                    .addParams(sizeKey, String.valueOf(newFile.length())).tag(SliceService.this).build().execute(new StringCallback() {
                                @Override
                                public void inProgress(float progress, long total, int id) {
                                    super.inProgress(progress, total, id);
                                    // Turns the 0–1 fraction into a whole percent; the cast cuts
                                    // off decimals, so 0.456 becomes 45.
                                    int mProgress = (int) (progress * 100);
                                    sliceListener.onRecieve(3, mProgress);
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    e.printStackTrace();
                                    // The user cancel flag is checked first, so it wins over the
                                    // forced-stop flag if both are set.
                                    if(isCancelUpload){
                                        sliceListener.onRecieve(4, 0);
                                    } else if(isExceptUpload){
                                        sliceListener.onRecieve(9, 0);
                                    }else {
                                        sliceListener.onRecieve(5, 0);
                                    }
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.e("onResponse---", "" + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        Log.e("status---", "" + jsonObject.getString("status"));
                                        // Only a status of "ok", in any letter case, reports 6.
                                        // Any other status, or a response that is not valid JSON,
                                        // reports nothing.
                                        if (jsonObject.getString("status").toLowerCase().equals("ok")) {
                                            sliceListener.onRecieve(6, 0);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure while slicing or writing reports code 7 and closes the writer.
                        if (bw != null) {
                            try {
                                bw.close();
                            } catch (IOException ignored) {
                            }
                        }
                        sliceListener.onRecieve(7, 0);
                    }
                }
            }).start();
        }


        /**
         * Wraps its arguments in order into a new list. Here that is always gray and then end X,
         * read back as get(0) and get(1).
         */
        private List addItem(Object... args){
            List item = new ArrayList();
            for(Object arg : args){
                item.add(arg);
            }
            return item;
        }


    }



}
