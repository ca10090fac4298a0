/*
 * Stateless helpers: builders for the app's three custom dialogs and a platform wait dialog, a
 * mapping from stored language codes to locales, a network check, and bitmap scaling and saving to
 * PNG in the cache. Nothing is shared between calls, so they can be used in any order.
 */
package evbenor.com.mkslaser.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import evbenor.com.mkslaser.Common.Constants;
import evbenor.com.mkslaser.R;
import evbenor.com.mkslaser.views.FileDialog;
import evbenor.com.mkslaser.views.NormalDialog;

/**
 * Dialog factories, language, network and bitmap helpers.
 */
public class ToolUtil {

    public static NormalDialog openDialog(Context context) {
        return new NormalDialog(context, R.layout.dialog_normal, R.style.DialogStyle);
    }

    public static FileDialog openFileDialog(Context context) {
        return new FileDialog(context, R.layout.dialog_file, R.style.DialogStyle);
    }

    public static evbenor.com.mkslaser.views.ProgressDialog openProgressDialog(Context context) {
        return new evbenor.com.mkslaser.views.ProgressDialog(context, R.layout.dialog_progress, R.style.DialogStyle);
    }

    /**
     * Returns the dialog without showing it; msgId must be a string resource, which is resolved
     * through the given context.
     */
    public static ProgressDialog getWaitDialog(Context context, int msgId, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(msgId));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * The locale for a stored language code; an empty or unknown code follows the system and is
     * stored as "auto" through the editor, which the caller commits.
     */
    public static Locale getLan(String code, SharedPreferences.Editor editor) {
        // A switch on a string needs a non-null code. "auto" itself falls to the default branch
        // and is written back unchanged.
        switch (code) {
            case "zh":
                return Locale.SIMPLIFIED_CHINESE;
            case "en":
                return Locale.ENGLISH;
            case "jp":
                return Locale.JAPANESE;
            case "ko":
                return Locale.KOREAN;
            case "de":
                return Locale.GERMAN;
            case "ru":
                return Constants.Locale_RUSSIA;
            default:
                editor.putString("LANGUAGE", "auto");
                return Locale.getDefault();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both count as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The final true asks for filtered scaling, which smooths the result when the size
        // changes.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Saves the bitmap as a PNG in the app's cache and returns the file's path.
     */
    public static String saveImage(Context context, Bitmap bitmap, int quality) throws IOException {
        File dir = new File(context.getCacheDir(), "images");
        // The mkdirs result is not checked; an existing directory is fine, and a failure shows up
        // as an IOException from createTempFile.
        dir.mkdirs();
        // createTempFile picks a unique name starting with "img", so repeated saves never
        // overwrite each other.
        File file = File.createTempFile("img", ".png", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality has no effect here; try-with-resources closes the stream
            // even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        }
        return file.getAbsolutePath();
    }
}
