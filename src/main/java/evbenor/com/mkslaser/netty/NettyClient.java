/*
 * Keeps a single TCP link to the engraver on one Netty event-loop thread and turns its
 * newline-framed text into Handler messages. connect blocks until the socket opens or fails. On
 * success it starts a daemon thread that sends "?" each second, and the replies are parsed by
 * LineHandler. The volatile flags isConnect and userDisconnect are shared by the poller, the Netty
 * thread and the reconnect task; a drop the user did not ask for leads to up to MAX_RECONNECT more
 * connect attempts.
 */
package evbenor.com.mkslaser.netty;

import android.os.Handler;

import evbenor.com.mkslaser.AppContext;
import evbenor.com.mkslaser.Common.Constants;
import evbenor.com.mkslaser.Models.LaserInfo;
import evbenor.com.mkslaser.Utils.PrefUtil;
import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.CharsetUtil;

/**
 * The one TCP connection to the engraver. Each received line goes to the handler last handed to
 * getInstance: 6 connected, 0 connect failed, 7 disconnected, 4 a file-list line while
 * "isgettingFiles" is set, 8 "Busy" to a listing, 5 any other line. Status reports are parsed into
 * Constants.currentLaserInfo before they are posted.
 */
public class NettyClient {

    /**
     * Reconnect attempts allowed after a drop. reconnectNum counts them and is lowered only
     * through setReconnectNum.
     */
    private static final int MAX_RECONNECT = 3;

    private static NettyClient instance;

    /**
     * Volatile because getInstance replaces it on the caller's thread while the Netty and poller
     * threads read it.
     */
    private volatile Handler handler;
    private EventLoopGroup group;
    private volatile Channel channel;
    private volatile boolean isConnect = false;
    private volatile boolean userDisconnect = false;
    private volatile boolean getStatus = true;
    private String host = "";
    private int port;
    private int reconnectNum = 0;
    private Thread statusThread;

    public static synchronized NettyClient getInstance(Handler handler) {
        if (instance == null) {
            instance = new NettyClient();
        }
        if (handler != null) {
            instance.handler = handler;
        }
        return instance;
    }

    /**
     * Connects and waits for the result; run it off the main thread.
     */
    public synchronized void connect(String ip, int port) {
        if (group == null) {
            group = new NioEventLoopGroup(1);
        }
        // Cleared before connecting, so a drop on the new channel is reconnected even after an
        // earlier handleDisconnect.
        userDisconnect = false;
        this.port = port;
        Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Frames on newline, which the decoder strips, then decodes UTF-8. A line
                        // longer than 65536 bytes is rejected by the decoder instead of reaching
                        // LineHandler.
                        ch.pipeline().addLast(new LineBasedFrameDecoder(65536),
                                new StringDecoder(CharsetUtil.UTF_8), new LineHandler());
                    }
                });
        ChannelFuture future = bootstrap.connect(ip, port).awaitUninterruptibly();
        if (future.isSuccess()) {
            channel = future.channel();
            host = ip;
            isConnect = true;
            post(6, null);
            // Started only after isConnect is true, since the poller exits as soon as it reads
            // false.
            getStatusThead();
        } else {
            post(0, null);
        }
    }

    public boolean getConnectStatus() {
        return isConnect;
    }

    public String getHost() {
        return isConnect ? host : "";
    }

    public void setReconnectNum(int reconnectNum) {
        this.reconnectNum = reconnectNum;
    }

    public void sendMsgToServer(byte[] data, ChannelFutureListener listener) {
        Channel ch = channel;
        // Writes are dropped silently while there is no active channel, and the listener is then
        // never called.
        if (ch == null || !ch.isActive()) {
            return;
        }
        ChannelFuture future = ch.writeAndFlush(Unpooled.copiedBuffer(data));
        if (listener != null) {
            future.addListener(listener);
        }
    }

    /**
     * Closes the connection on the user's request, without reconnecting.
     */
    public void handleDisconnect() {
        // Set before closing, so the channelInactive that the close triggers skips the reconnect
        // loop; it still posts 7.
        userDisconnect = true;
        Channel ch = channel;
        if (ch != null) {
            ch.close().awaitUninterruptibly();
        }
    }

    /**
     * Listing lines are handed on one by one as they come, so no listing text is kept here to clear.
     */
    public void clearEspFileString() {
    }

    public void setGetStatus(boolean getStatus) {
        this.getStatus = getStatus;
    }

    /**
     * Starts polling "?" about once a second while connected; sends only while enabled.
     */
    public synchronized void getStatusThead() {
        // At most one poller runs at a time; a call while one is alive does nothing.
        if (statusThread != null && statusThread.isAlive()) {
            return;
        }
        statusThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends on the first check after isConnect turns false, and a later
                // connect starts a new thread.
                while (isConnect) {
                    if (getStatus) {
                        sendMsgToServer("?".getBytes(), null);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        statusThread.setDaemon(true);
        statusThread.start();
    }

    /**
     * Polls as getStatusThead does and clears "isclosingLight" once framing has had its time.
     */
    public void getStatusTheadIsclosingLight(final int seconds) {
        getStatusThead();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Multiplying by a long avoids int overflow for large counts; seconds = 5
                    // waits 5000 ms.
                    Thread.sleep(seconds * 1000L);
                } catch (InterruptedException e) {
                    return;
                }
                PrefUtil.getInstance().put("isclosingLight", false);
            }
        }).start();
    }

    private void post(int what, Object obj) {
        // The volatile field is read once, so a handler swapped in meanwhile cannot split the null
        // check from the send. With no handler the message is dropped.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * Reads a report such as "<Run|MPos:1.000,2.000,0.000|FS:500,300|Ov:100,100,100|SD:42.50,/a.nc>".
     */
    static void parseStatus(String line, LaserInfo info) {
        // The caller has checked the leading < and trailing >, which are cut off before splitting
        // on |. For the example, state is "Run", MPos gives x "1.000" and y "2.000", FS gives
        // power "300", Ov gives speed "100" and laserPower "100", and SD gives progress "42.50"
        // and name "a.nc".
        String[] parts = line.substring(1, line.length() - 1).split("\\|");
        String state = parts[0];
        String x = null, y = null, power = null, speed = null, laserPower = null, name = null, progress = null;
        for (int i = 1; i < parts.length; i++) {
            int colon = parts[i].indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = parts[i].substring(0, colon);
            String value = parts[i].substring(colon + 1);
            String[] values = value.split(",");
            if (key.equals("MPos") && values.length > 1) {
                x = values[0];
                y = values[1];
            } else if (key.equals("FS") && values.length > 1) {
                power = values[1];
            } else if (key.equals("Ov") && values.length > 2) {
                speed = values[0];
                laserPower = values[2];
            } else if (key.equals("SD") && values.length > 1) {
                progress = values[0];
                // The name is everything after the first comma, so a name containing commas stays
                // whole; one leading slash is dropped.
                name = value.substring(value.indexOf(',') + 1).replaceFirst("^/", "");
            }
        }
        if (state.startsWith("Idle")) {
            info.setStatus("IDLE");
        } else if (state.startsWith("Run")) {
            info.setStatus("PRINTING");
        } else if (state.startsWith("Hold")) {
            info.setStatus("PAUSE");
        } else {
            info.setStatus(state.toUpperCase());
        }
        // Fields missing from this report are set to null rather than keeping their earlier
        // values.
        info.setxPos(x);
        info.setyPos(y);
        info.setPower(power);
        info.setPrintingSpeed(speed);
        info.setPrintingPower(laserPower);
        info.setPrintName(name);
        info.setProgress(progress);
    }

    private class LineHandler extends SimpleChannelInboundHandler<String> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
            String line = msg.trim();
            boolean isStatus = line.startsWith("<") && line.endsWith(">");
            if (isStatus) {
                // Parsed before posting, so whoever handles the 5 message already sees the updated
                // info.
                parseStatus(line, Constants.currentLaserInfo);
            }
            // Status reports never count as listing lines, even while a listing is in progress.
            if (!isStatus && PrefUtil.getInstance().get("isgettingFiles", false)) {
                if (line.contains("Busy")) {
                    PrefUtil.getInstance().put("isgettingFiles", false);
                    post(8, line);
                    return;
                }
                // "ok" ends the listing.
                if (line.startsWith("ok")) {
                    PrefUtil.getInstance().put("isgettingFiles", false);
                }
                post(4, line);
                return;
            }
            post(5, line);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            // An older channel that closes after a newer connect replaced it must not clear
            // isConnect or start another reconnect.
            if (ctx.channel() != channel) {
                return;
            }
            isConnect = false;
            post(7, null);
            // A connection that dropped by itself is tried again, every 2 s, up to the reconnect count.
            final String ip = host;
            // The loop is handed to AppContext's print task executor because connect blocks for
            // each attempt. The ip is copied first so every attempt targets the host that dropped.
            AppContext.getPrintTask().execute(new Runnable() {
                @Override
                public void run() {
                    while (!isConnect && !userDisconnect && reconnectNum < MAX_RECONNECT) {
                        // Each try is counted before its 2 s wait. Every failed connect posts 0,
                        // and a success sets isConnect, which ends the loop.
                        reconnectNum++;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            return;
                        }
                        connect(ip, port);
                    }
                }
            });
        }
    }
}
