// Stand-in for androidx ContextCompat (not served here): hands on to the framework's Context.
package androidx.core.content;

import android.content.Context;

import java.io.File;

public class ContextCompat {

    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }
}
