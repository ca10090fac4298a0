/*
 * Holds app-wide constants: the download folder, the codes for drawing, camera and album sources,
 * the activity request codes for camera and album results, the socket event codes, and one
 * LaserInfo object shared through a static field.
 */
package evbenor.com.mkslaser.Common;

import java.util.Locale;

import evbenor.com.mkslaser.Models.LaserInfo;

public class Constants {

    public static final String APP_DOWNLOAD_PATH = "/mkslaser/download";

    public static final String DRAW_CODE = "0";
    public static final String PHOTO_CODE = "1";
    public static final String ALBUM_CODE = "2";

    public static final String PHOTO_PATH_KEY = "PHOTO_PATH_KEY";

    public static final int REQUEST_TAKE_PHOTO_CODE = 101;
    public static final int REQUEST_ALBUM_CODE = 102;

    public static final int SOCKET_CONNECT = 0;
    public static final int SOCKET_DISCONNECT = 1;
    public static final int SOCKET_RECEIVE = 2;
    public static final int SOCKET_ERROR =3;
    public static final int SOCKET_CONNECT_SUCCESS = 6;
    public static final int SOCKET_CONNECT_FAIL = 7;

    /**
     * Not final, so any class may replace this shared instance, and every reader sees whatever was
     * assigned last.
     */
    public static LaserInfo currentLaserInfo = new LaserInfo();

    public static final String FILE_PROVIDER_AUTHORITY = "acmer.com.acmer.fileprovider";

    public static final Locale Locale_RUSSIA = new Locale("RU","ru","");

}
