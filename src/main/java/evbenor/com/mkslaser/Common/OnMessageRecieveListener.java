package evbenor.com.mkslaser.Common;

/**
 * Events from SliceService: tag is the event, obj its value (a percentage for progress).
 */
public interface OnMessageRecieveListener {
    void onRecieve(int tag, int obj);
}
