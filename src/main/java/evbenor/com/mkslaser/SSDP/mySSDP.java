/*
 * Runs a blocking search on the caller's thread. One M-SEARCH is sent, then replies are read in a
 * loop that wakes at least every 500 ms to check isstop. closeSSDP closes the last socket opened,
 * which ends a blocked receive with an exception and so ends the search. The handler receives the
 * sender's InetAddress as msg.obj for each 200 reply, so a device that answers several times is
 * posted several times.
 */
package evbenor.com.mkslaser.SSDP;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import evbenor.com.mkslaser.Utils.PrefUtil;

/**
 * SSDP search for engravers: sends an M-SEARCH to the "ssdpAddress" setting (default the SSDP
 * multicast group) on port 1900 and posts what=1 with the address of each device that answers,
 * until isstop is set.
 */
public class mySSDP {

    public static boolean isstop = false;

    private static DatagramSocket socket;

    public static void SendMSearchMessage(Handler handler) {
        String message = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: 239.255.255.250:1900\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 3\r\n"
                + "ST: ssdp:all\r\n\r\n";
        try {
            DatagramSocket searchSocket = new DatagramSocket();
            // Kept in the static field so that closeSSDP, called from another thread, can close
            // it. A later search replaces it.
            socket = searchSocket;
            // The timeout lets the loop check isstop again at least every 500 ms while nothing
            // arrives.
            searchSocket.setSoTimeout(500);
            InetAddress address = InetAddress.getByName(PrefUtil.getInstance().get("ssdpAddress", "239.255.255.250"));
            byte[] data = message.getBytes();
            searchSocket.send(new DatagramPacket(data, data.length, address, 1900));
            byte[] buffer = new byte[2048];
            while (!isstop) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    searchSocket.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // Only the received length is decoded, because the same buffer is reused for every
                // packet.
                String reply = new String(packet.getData(), 0, packet.getLength());
                if (reply.startsWith("HTTP/1.1 200")) {
                    handler.obtainMessage(1, packet.getAddress()).sendToTarget();
                }
            }
        } catch (IOException e) {
            // A close from closeSSDP arrives here as an IOException and ends the search with only
            // a log line.
            Log.i("mySSDP", "search ended: " + e);
        }
    }

    public static void closeSSDP() {
        if (socket != null) {
            socket.close();
        }
    }
}
