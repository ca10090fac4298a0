/*
 * Shows the app's about and settings screen: the cache size, the current language and the
 * installed version, plus links to the disclaimer and user agreement pages. It also runs the
 * update flow: checkVersion queries the server, handleResult compares versions and asks the user,
 * downLoadFile queues the package with the system DownloadManager, the completion broadcast calls
 * install, and installApk hands the file to the package installer. The isLoadingAPK flag is set
 * when a download is queued and cleared when a completion broadcast arrives; while it is set, new
 * checks and downloads are refused. One dialog field is reused by the update, install and
 * clear-cache prompts.
 */
package evbenor.com.mkslaser.Activitys;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Locale;

import evbenor.com.mkslaser.AppContext;
import evbenor.com.mkslaser.Common.OnRecyclerViewOnClickListener;
import evbenor.com.mkslaser.Models.FileInfo;
import evbenor.com.mkslaser.Models.PrinterFiles;
import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.Utils.CacheUtil;
import evbenor.com.mkslaser.Utils.ToolUtil;
import evbenor.com.mkslaser.network.RestClient;
import evbenor.com.mkslaser.views.LanguagePopupWindow;
import evbenor.com.mkslaser.views.NormalDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener,OnRecyclerViewOnClickListener {
    private View re_back_btn,language_btn,disclaimer_btn,userAgreement_btn,cache_btn,checkVersion_btn;
    private TextView cache_textView,about_languageView;
    /**
     * Popup that lists the languages; a choice comes back through onItemClick(View, String, int)
     * because this activity is registered as its listener.
     */
    private LanguagePopupWindow languageWindow;
    private View aboutView;
    private TextView versionTextView;
    private String versionName = "";
    /**
     * Guard shared by checkVersion and downLoadFile; it is set just before the download is queued
     * and reset in install().
     */
    private boolean isLoadingAPK = false;
    private DownloadManager downloadManager;
    DownloadManager.Request request;
    /**
     * Shared by the update prompt, the install prompt and the clear-cache prompt; opening any of
     * them replaces the reference.
     */
    private NormalDialog dialog;
    private ProgressDialog loadDialog;
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initUI must run first, because initResourse and setVersion write into views that it
        // looks up.
        initUI();
        AppContext.Activitylist.add(this);
        initResourse();
        setVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initUI, which onCreate always reaches, so the
        // receiver is registered at this point.
        unregisterReceiver(receiver);
    }

    public void initUI(){
        re_back_btn = findViewById(R.id.re_back_btn);
        re_back_btn.setOnClickListener(this);
        language_btn = findViewById(R.id.language_line);
        language_btn.setOnClickListener(this);
        disclaimer_btn = findViewById(R.id.disclaimer_line);
        disclaimer_btn.setOnClickListener(this);
        userAgreement_btn = findViewById(R.id.userAgreement_line);
        userAgreement_btn.setOnClickListener(this);
        cache_btn = findViewById(R.id.cache_line);
        cache_btn.setOnClickListener(this);
        checkVersion_btn = findViewById(R.id.check_version_line);
        checkVersion_btn.setOnClickListener(this);
        cache_textView = findViewById(R.id.cache_line_size);
        // If measuring the cache size throws, the label keeps its layout text and the screen still
        // opens.
        try {
            String totalCache = CacheUtil.getTotalSize(this);
            cache_textView.setText(totalCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        about_languageView = findViewById(R.id.about_language);
        languageWindow = new LanguagePopupWindow(AboutActivity.this);
        languageWindow.setOnItemClickListener(this);
        aboutView = findViewById(R.id.about_layout);
        versionTextView = findViewById(R.id.version_line);

        // The receiver hears every ACTION_DOWNLOAD_COMPLETE broadcast while the activity is alive,
        // and each one leads to install(); the intent's download id is not read.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, filter);

    }
    /**
     * Stores the installed versionName for compareVersion; if the lookup fails, versionName stays
     * "" and any later comparison returns false because it contains no dot.
     */
    private void setVersion() {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionTextView.setText(" V " + packageInfo.versionName);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    /**
     * Maps the stored language code to a display name; an empty value, "auto" or any unknown code
     * shows the localized automatic label.
     */
    private void initResourse(){
        SharedPreferences preferences = getSharedPreferences("MKSLASER", Context.MODE_MULTI_PROCESS);
        String language = preferences.getString("LANGUAGE","");
        Log.i("当前语言",language);
        if (language.equals("zh")){
            about_languageView.setText("中文");
        }else if (language.equals("en")){
            about_languageView.setText("English");
        }else if (language.equals("de")){
            about_languageView.setText("Deutsch");
        }else if (language.equals("jp")){
            about_languageView.setText("日本語");
        }else if (language.equals("ko")){
            about_languageView.setText("한국인");
        }else if (language.equals("ru")){
            about_languageView.setText("Русский язык");
        }else {
            about_languageView.setText(getResources().getString(R.string.language_auto));
        }
    }
    /**
     * Returns true only when the server version is numerically newer, comparing dot-separated
     * parts as numbers, so "2.10" beats "2.9" because 10 > 9. For example, current "2.1.1" against
     * server "2.2.0": the first parts are both 2, then 2 > 1 gives true.
     */
    private boolean compareVersion(String currentVersion,String httpVersion){
        // A version without any dot, such as "" or "3", is never treated as newer.
        if (!httpVersion.contains(".")||!currentVersion.contains(".")) return false;

        String[] currentVerArray = currentVersion.split("\\.");
        String[] httpVerArray = httpVersion.split("\\.");

        if (currentVerArray.length > 1&&httpVerArray.length > 1) {

            // An empty part, as in ".5" which splits into "" and "5", counts as 0.
            float currentFirstCode = Float.parseFloat(currentVerArray[0].isEmpty() ? "0":currentVerArray[0]);
            float httpFirstCode = Float.parseFloat(httpVerArray[0].isEmpty() ? "0":httpVerArray[0]);
            // The first part that differs decides the result, so lower parts are only looked at
            // when all higher ones are equal.
            if (httpFirstCode != currentFirstCode){
                return httpFirstCode > currentFirstCode;
            }
            float currentSecondCode = Float.parseFloat(currentVerArray[1].isEmpty() ? "0":currentVerArray[1]);
            float httpSecondCode = Float.parseFloat(httpVerArray[1].isEmpty() ? "0":httpVerArray[1]);
            if (httpSecondCode != currentSecondCode){
                return httpSecondCode > currentSecondCode;
            }

            // Two-part versions have no third component to compare
            if (currentVerArray.length > 2&&httpVerArray.length > 2) {
                float currentThirdCode = Float.parseFloat(currentVerArray[2].isEmpty() ? "0":currentVerArray[2]);
                float httpThirdCode = Float.parseFloat(httpVerArray[2].isEmpty() ? "0":httpVerArray[2]);
                // A third part that is equal or lower falls through to false, so "2.1.1" against
                // "2.1.1" is not an update.
                if (httpThirdCode > currentThirdCode){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Refuses to start while offline or while a download is running; otherwise it shows a wait
     * dialog that both response callbacks close.
     */
    private void checkVersion(){
        if (!ToolUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.net_connected_not_available, Toast.LENGTH_SHORT).show();
            return;
        } else if (isLoadingAPK) {
            Toast.makeText(this, R.string.downloading, Toast.LENGTH_SHORT).show();
            return;
        } else {
            loadDialog = ToolUtil.getWaitDialog(this, R.string.data_is_loading, true);
            loadDialog.show();
        }
        RequestParams params = new RequestParams();
        // Fixed app name query parameter, sent so the server can pick which package's download
        // info to return.
        params.add("appName", "MKSLaser_google");
        RestClient.get(this, "/home/mkslaserappdownloadinfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                closeLoadingDialog();
                Log.i("result",new String(responseBody));
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // Expects a boolean "success" and a "rows" field holding a JSON object encoded
                    // as a string, which is parsed a second time; success false is reported as
                    // already up to date.
                    if (jsonObject.getBoolean("success")){
                        JSONObject rows = new JSONObject(jsonObject.getString("rows"));
                        handleResult(rows);
                    }else {
                        Toast.makeText(AboutActivity.this,R.string.current_version_is_latest,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AboutActivity.this, R.string.net_connected_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("onFailure--result","onFailure");
                closeLoadingDialog();
                Toast.makeText(AboutActivity.this, R.string.net_connected_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads versionCode, appName and path from the rows object; path is turned into a full URL by
     * RestClient before any dialog is shown.
     */
    private void handleResult(JSONObject jsonObject) throws JSONException {
        final String newVersion = jsonObject.getString("versionCode");
        final String appName = jsonObject.getString("appName");
        final String url = RestClient.getAbsoluteUrl(jsonObject.getString("path"));
        Log.i("url---",""+url);
        // Only a strictly newer server version opens the prompt; equal, older or unparsable-by-dot
        // versions show the up-to-date toast.
        if (compareVersion(versionName,newVersion)){
            dialog = ToolUtil.openDialog(this);
            dialog.setTitle(getResources().getString(R.string.find_new_version) + jsonObject.getString("versionCode") + getResources().getString(R.string.is_atonce_download));
            dialog.setCancelText(getResources().getString(R.string.cancel));
            dialog.setOtherText(getResources().getString(R.string.confirm));
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            // The dialog takes 90% of the screen width and 40% of its height; on a 1080x1920
            // display that is 972x768.
            int width = (int) (size.x * 0.9f);
            int higher = (int) (size.y * 0.4f);
            dialog.setSize(width, higher);
            dialog.setTwoClickListener(new NormalDialog.TwoClickListener() {
                @Override
                public void Cancel() {
                    dialog.dismiss();
                }

                @Override
                public void Other() {
                    dialog.dismiss();
                    // The dialog is dismissed before the download starts, and downLoadFile repeats
                    // the network and in-progress checks.
                    downLoadFile(url,appName);
                }
            });
            dialog.show();
        }else {
            Toast.makeText(AboutActivity.this,R.string.current_version_is_latest,Toast.LENGTH_SHORT).show();
        }
    }
    private void downLoadFile(String path,String fileName){
        if (!ToolUtil.isNetworkAvailable(this)){
            Toast.makeText(this,R.string.net_connected_not_available,Toast.LENGTH_SHORT).show();
            return;
        }else if (isLoadingAPK){
            Toast.makeText(this,R.string.downloading,Toast.LENGTH_SHORT).show();
            return;
        }

        // Builds the same path that the DownloadManager destination resolves to for this app, so
        // the old package can be removed and installApk can find the new one.
        String APK_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android/data/" + getPackageName() + File.separator+"files";
        String fullPath = APK_DIR + File.separator + "MKSLaser.apk";
        Log.i("downLoadFile","-"+APK_DIR);
        File downLoadFile = new File(APK_DIR);
        if (!downLoadFile.exists()){
            downLoadFile.mkdirs();
        }
        downLoadFile = new File(fullPath);
        // Deletes a previous package at that path so the file that installApk opens is the one
        // from this download.
        if (downLoadFile.exists() && downLoadFile.isFile()){
            downLoadFile.delete();
        }
        // Set before enqueue so that a second tap during the download is refused.
        isLoadingAPK = true;
        Uri downloadUri = Uri.parse(path);
        request = new DownloadManager.Request(downloadUri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);//移动网络情况下是否是否漫游

        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        // The MIME type comes from the URL's extension; for an unknown extension MimeTypeMap
        // returns null.
        String fileType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        request.setMimeType(fileType);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);
        request.setTitle("MKSLaser");
        request.setDescription("MKSLaser" + getString(R.string.downloading));
        // A null type puts the file directly in the app's external files directory under the fixed
        // name used by installApk.
        request.setDestinationInExternalFilesDir(this,null,"MKSLaser.apk");
        downloadManager.enqueue(request);
    }
    /**
     * Runs on each completion broadcast: it clears the download flag, closes any open dialog and
     * shows a prompt with only the confirm button visible.
     */
    private void install(){
        isLoadingAPK = false;
        if (dialog != null){
            dialog.dismiss();
        }
        dialog = ToolUtil.openDialog(this);
        dialog.setTitle("MKSLaser" + getResources().getString(R.string.download_complete_install));
        dialog.setCancelText(getResources().getString(R.string.cancel));
        dialog.setOtherText(getResources().getString(R.string.confirm));
        // The cancel button is hidden, so confirming and starting the installer is the only button
        // action.
        dialog.setCancelBtnVisibility(View.GONE);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int width = (int) (size.x * 0.9f);
        int higher = (int) (size.y * 0.4f);
        dialog.setSize(width, higher);
        dialog.setTwoClickListener(new NormalDialog.TwoClickListener() {
            @Override
            public void Cancel() {
                dialog.dismiss();
            }

            @Override
            public void Other() {
                dialog.dismiss();
                installApk();
            }
        });
        dialog.show();
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            install();
        }
    };
    /**
     * loadDialog is only created by checkVersion, so it can still be null here.
     */
    private void closeLoadingDialog(){
        if (loadDialog != null)
            loadDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.re_back_btn:
                finish();
                break;
            case R.id.language_line:
                if (languageWindow != null)
                    languageWindow.showPopupWindow(aboutView);
                break;
            case R.id.disclaimer_line:
                Intent intent = new Intent(AboutActivity.this,DisclaimerActivity.class);
                startActivity(intent);
                break;
            case R.id.userAgreement_line:
                Intent intentUserAgreement = new Intent(AboutActivity.this,UserAgreementActivity.class);
                startActivity(intentUserAgreement);
                break;
            case R.id.cache_line:
                // On confirm, it clears the cache and then measures again so the label shows the
                // new total.
                dialog = ToolUtil.openDialog(AboutActivity.this);
                dialog.setTitle(getResources().getString(R.string.clearCache_confirm));
                dialog.setCancelText(getResources().getString(R.string.cancel));
                dialog.setOtherText(getResources().getString(R.string.confirm));

                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                int width = (int) (size.x * 0.9f);
                int higher = (int) (size.y * 0.4f);
                dialog.setSize(width, higher);
                dialog.setTwoClickListener(new NormalDialog.TwoClickListener() {
                    @Override
                    public void Cancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void Other() {
                        dialog.dismiss();
                        CacheUtil.clearCache(AboutActivity.this);
                        try {
                            String totalCache = CacheUtil.getTotalSize(AboutActivity.this);
                            cache_textView.setText(totalCache);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.show();
                break;
            case R.id.check_version_line:
                checkVersion();
                break;
        }
    }

    /**
     * Required by the listener interface; file items are not used on this screen.
     */
    @Override
    public void onItemClick(View view, FileInfo fileInfo, int position) {

    }

    /**
     * Maps popup positions 1, 2 and 3 to "zh", "en" and "auto"; for "auto" it chooses Chinese when
     * the default locale's string contains "zh". Any other position saves nothing and applies
     * English. It then closes the popup, calls AppContext.clearBindPhone, finishes this screen and
     * starts MainActivity so that the UI is rebuilt in the new locale.
     */
    public void setLanguage(int position){
        boolean language_Chinese = false;
        if (position == 1){
            saveLanguage("zh");
            language_Chinese = true;
        }else if(position == 2) {
            saveLanguage("en");
            language_Chinese = false;
        }else if (position == 3){
            saveLanguage("auto");
            Locale locale = Locale.getDefault();
            if (locale.toString().contains("zh")) {
                language_Chinese = true;
            }else{
                language_Chinese = false;
            }
        }
        if (language_Chinese) {
            //设置应用语言类型
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(configuration, displayMetrics);
        }else {
            //设置应用语言类型
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            configuration.locale = Locale.ENGLISH;
            resources.updateConfiguration(configuration, displayMetrics);
        }
        languageWindow.dismiss();
        AppContext.clearBindPhone();
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }
    /**
     * Saves the chosen code and then applies the Locale returned by ToolUtil.getLan for it, which
     * also receives the preferences editor. It then restarts into MainActivity the same way
     * setLanguage(int) does.
     */
    public void setLanguage(String language){
        saveLanguage(language);
        SharedPreferences preferences = super.getSharedPreferences("MKSLASER", MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        //设置应用语言类型
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        configuration.locale = ToolUtil.getLan(language,editor);
        resources.updateConfiguration(configuration, displayMetrics);
        languageWindow.dismiss();
        AppContext.clearBindPhone();
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }
    /**
     * commit() writes synchronously, so the new value is stored before the activity restarts and
     * initResourse reads it again.
     */
    private void saveLanguage(String language){
        SharedPreferences preferences = super.getSharedPreferences("MKSLASER", MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LANGUAGE",language);
        editor.commit();
    }
    /**
     * Required by the listener interface; printer file items are not used on this screen.
     */
    @Override
    public void onItemClick(View view, PrinterFiles printerFiles, int position) {

    }

    /**
     * The language popup sends its selected language code here as the string.
     */
    @Override
    public void onItemClick(View view, String file, int position) {
        setLanguage(file);
    }
    /**
     * Creates a non-cancelable, indeterminate dialog on first use; later calls change the title
     * and message only if it is still showing, then show it.
     */
    private void showProgressDialog(String title,String message){
        Log.i("---","showProgressDialog: ");
        if (progressDialog == null){
            progressDialog = ProgressDialog.show(this,title,message,true,false);
        }else if(progressDialog.isShowing()){
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }
    /**
     * Dismisses only a dialog that exists and is visible, so it is harmless to call at any time.
     */
    private void closeProgressDialog(){
        Log.i("---","closeProgressDialog: ");
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    private void installApk(){
        String apkDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android/data/" + getPackageName() + File.separator+"files";
        String fullPath = apkDir + File.separator + "MKSLaser.apk";
        File file = new File(fullPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(intent);
        }else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
            startActivity(intent);
        }
    }
}
