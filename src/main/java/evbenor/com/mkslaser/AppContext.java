package evbenor.com.mkslaser;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: keeps the open pages and one background executor for network work.
 */
public class AppContext extends Application {

    /**
     * A plain ArrayList, so add and remove only from the main thread.
     */
    public static List<Activity> Activitylist = new ArrayList<>();

    private static AppContext instance;

    /**
     * A single thread, so tasks run one at a time in the order they were given.
     */
    private static final ExecutorService printTask = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        instance = this;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public static ExecutorService getPrintTask() {
        return printTask;
    }

    /**
     * Finishes every page in the list and empties it, so the app can start over from MainActivity.
     */
    public static void clearBindPhone() {
        // Iterates over a copy, so pages leaving the list during the loop cannot break it.
        for (Activity activity : new ArrayList<>(Activitylist)) {
            activity.finish();
        }
        Activitylist.clear();
    }
}
