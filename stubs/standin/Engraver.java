// Stand-in for the laser engraver (a GRBL controller behind an ESP32 board), which can't be had
// here. It keeps the machine's state and answers from it: TCP line stream (G-code, realtime
// bytes, [ESPnnn] commands), HTTP POST /upload to its SD card, and an SSDP responder.
// Run by itself: java -cp target/classes:<netty...> standin.Engraver [file.nc ...]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a GRBL-style engraver over three sockets: a TCP line stream, an HTTP /upload endpoint that
 * stores multipart files on an in-memory card, and a UDP responder for M-SEARCH. Each TCP client
 * gets its own daemon thread. Single realtime bytes act at once through realtime, and all other
 * characters build lines that line sends either to the ESP card commands or to gcode. Machine
 * state is guarded by the instance monitor. A running file is replayed by one job thread that
 * calls gcode for each line, waits while hold is set and ends when interrupted. start must run
 * before stop.
 */
public class Engraver {

    private static final long CARD_SIZE = 4L * 1024 * 1024 * 1024;
    private static final Pattern WORD = Pattern.compile("([A-Z])(-?[0-9]*\\.?[0-9]+)");

    private final int tcpPort;
    private final int httpPort;
    private final int ssdpPort;
    private ServerSocket server;
    private HttpServer http;
    private DatagramSocket ssdp;
    private final List<OutputStream> clients = new CopyOnWriteArrayList<>();

    /** Milliseconds a line of a running file takes. */
    public volatile long stepMillis = 100;
    /** Milliseconds the card takes to store an upload before the reply. */
    public volatile long uploadMillis = 0;

    // Machine state.
    private double x, y, feed = 1000;
    private boolean relative, laserOn, cooling;
    private int s;
    private int feedOverride = 100, powerOverride = 100;
    private final Map<String, byte[]> card = new TreeMap<>();
    private final List<String> trace = new CopyOnWriteArrayList<>();
    private String running;
    private double progress;
    private volatile boolean hold;
    private volatile Thread job;

    public Engraver(int tcpPort, int httpPort, int ssdpPort) {
        this.tcpPort = tcpPort;
        this.httpPort = httpPort;
        this.ssdpPort = ssdpPort;
    }

    public static void main(String[] args) throws Exception {
        Engraver engraver = new Engraver(8080, 80, 1900);
        for (String path : args) {
            engraver.putFile(Paths.get(path).getFileName().toString(), Files.readAllBytes(Paths.get(path)));
        }
        engraver.start();
        System.out.println("engraver stand-in: TCP 8080, HTTP 80, SSDP UDP 1900");
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(tcpPort));
        daemon(this::acceptLoop);
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/upload", this::upload);
        http.start();
        ssdp = new DatagramSocket(null);
        ssdp.setReuseAddress(true);
        ssdp.bind(new InetSocketAddress(ssdpPort));
        daemon(this::ssdpLoop);
    }

    public void stop() throws IOException {
        Thread j = job;
        if (j != null) {
            j.interrupt();
        }
        server.close();
        for (OutputStream client : clients) {
            client.close();
        }
        http.stop(0);
        ssdp.close();
    }

    public synchronized void putFile(String name, byte[] content) {
        card.put(name, content);
    }

    public synchronized void deleteFile(String name) {
        card.remove(name);
    }

    /** Every position the head has been at, "x,y", oldest first. */
    public List<String> getTrace() {
        return trace;
    }

    public synchronized byte[] getFile(String name) {
        return card.get(name);
    }

    public synchronized double getX() {
        return x;
    }

    public synchronized double getY() {
        return y;
    }

    public synchronized boolean isLaserOn() {
        return laserOn;
    }

    public synchronized int getS() {
        return s;
    }

    public synchronized boolean isCooling() {
        return cooling;
    }

    public synchronized int getFeedOverride() {
        return feedOverride;
    }

    public synchronized int getPowerOverride() {
        return powerOverride;
    }

    public synchronized String getState() {
        return running == null ? "Idle" : hold ? "Hold:0" : "Run";
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                daemon(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the client's UTF-8 text: realtime characters act at once, the rest forms lines. */
    private void serve(Socket socket) {
        try (Socket s = socket; Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)) {
            OutputStream out = s.getOutputStream();
            clients.add(out);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (realtime((char) c, out)) {
                    continue;
                }
                if (c == '\n') {
                    String reply = line(line.toString().trim());
                    line.setLength(0);
                    send(out, reply);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private void send(OutputStream out, String text) {
        try {
            synchronized (out) {
                out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException ignored) {
            clients.remove(out);
        }
    }

    private synchronized boolean realtime(char c, OutputStream out) {
        switch (c) {
            case '?':
                send(out, status());
                return true;
            case '!':
                hold = running != null;
                return true;
            case '~':
                hold = false;
                return true;
            // Reset sends nothing back here, whereas GRBL answers a soft reset with its welcome
            // line.
            case 0x18:
                if (job != null) {
                    job.interrupt();
                }
                running = null;
                hold = false;
                laserOn = false;
                return true;
            case 0x90:
                feedOverride = 100;
                return true;
            case 0x99:
                powerOverride = 100;
                return true;
            default:
                if (c >= 0x91 && c <= 0x94) {
                    feedOverride = clamp(feedOverride + new int[]{10, -10, 1, -1}[c - 0x91]);
                    return true;
                }
                if (c >= 0x9A && c <= 0x9D) {
                    powerOverride = clamp(powerOverride + new int[]{10, -10, 1, -1}[c - 0x9A]);
                    return true;
                }
                return false;
        }
    }

    private static int clamp(int percent) {
        return Math.max(10, Math.min(200, percent));
    }

    private synchronized String status() {
        StringBuilder sb = new StringBuilder("<").append(getState());
        sb.append(String.format(Locale.US, "|MPos:%.3f,%.3f,0.000", x, y));
        sb.append("|FS:").append(running != null && !hold ? (int) feed : 0).append(',').append(laserOn ? s : 0);
        // The middle override value, rapid, is always 100 here: the bytes 0x95 to 0x97, which GRBL
        // uses to change it, are not realtime in this code and end up as ordinary line text.
        sb.append("|Ov:").append(feedOverride).append(",100,").append(powerOverride);
        if (running != null) {
            sb.append(String.format(Locale.US, "|SD:%.2f,/%s", progress, running));
        }
        return sb.append('>').toString();
    }

    /** One received line and its reply. */
    private synchronized String line(String line) {
        if (line.startsWith("[ESP210]")) {
            if (running != null) {
                return "Busy";
            }
            StringBuilder sb = new StringBuilder();
            long used = 0;
            for (Map.Entry<String, byte[]> file : card.entrySet()) {
                used += file.getValue().length;
                sb.append("[FILE:/").append(file.getKey()).append("|SIZE:").append(size(file.getValue().length)).append("]\n");
            }
            return sb.append("[SD Free:").append(size(CARD_SIZE - used)).append(" Used:").append(size(used))
                    .append(" Total:").append(size(CARD_SIZE)).append("]\nok").toString();
        }
        if (line.startsWith("[ESP220]") || line.startsWith("[ESP801]")) {
            String name = line.substring(8).replaceFirst("^/", "");
            byte[] file = card.get(name);
            if (file == null) {
                return "error:60";
            }
            if (line.startsWith("[ESP801]")) {
                return bounds(new String(file, StandardCharsets.UTF_8)) + "\nok";
            }
            if (running != null) {
                return "error:8";
            }
            run(name, new String(file, StandardCharsets.UTF_8));
            return "ok";
        }
        return gcode(line) ? "ok" : "error:2";
    }

    private static String size(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        for (; value >= 1024 && unit < units.length - 1; unit++) {
            value /= 1024;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    /** Applies one line of G-code to the machine; false when it can't be read. */
    private synchronized boolean gcode(String line) {
        int comment = line.indexOf(';');
        String code = (comment >= 0 ? line.substring(0, comment) : line).toUpperCase(Locale.US).replace(" ", "");
        if (code.isEmpty()) {
            return true;
        }
        // Homing only sets x and y to zero at once, with no motion and no trace entry, unlike
        // GRBL's homing cycle.
        if (code.equals("$H")) {
            x = 0;
            y = 0;
            return true;
        }
        boolean jog = code.startsWith("$J=");
        if (jog) {
            code = code.substring(3);
        }
        Matcher m = WORD.matcher(code);
        int end = 0;
        boolean rel = relative;
        Double nx = null, ny = null;
        boolean g92 = false;
        while (m.find() && m.start() == end) {
            end = m.end();
            String letter = m.group(1);
            double value = Double.parseDouble(m.group(2));
            switch (letter) {
                case "G":
                    if (value == 90) rel = false;
                    if (value == 91) rel = true;
                    if (value == 92) g92 = true;
                    break;
                case "M":
                    if (value == 3 || value == 4) laserOn = true;
                    if (value == 5) laserOn = false;
                    if (value == 7 || value == 8) cooling = true;
                    if (value == 9) cooling = false;
                    break;
                case "S":
                    s = (int) Math.round(value);
                    break;
                case "F":
                    feed = value;
                    break;
                case "X":
                    nx = value;
                    break;
                case "Y":
                    ny = value;
                    break;
                // Words that GRBL would act on or reject, such as Z or an unsupported G or M
                // number, are accepted and ignored here, so Z always reads 0.000.
                default:
                    break;
            }
        }
        if (end != code.length()) {
            return false;
        }
        if (!jog) {
            relative = rel;
        }
        if (g92) {
            // The origin is set here: the current position becomes the given coordinates.
            x = nx != null ? nx : x;
            y = ny != null ? ny : y;
        } else if (nx != null || ny != null) {
            // The head jumps to the target at once: feed and feed override never affect timing,
            // which comes only from stepMillis between the lines of a running file.
            x = nx == null ? x : rel ? x + nx : nx;
            y = ny == null ? y : rel ? y + ny : ny;
            trace.add(String.format(Locale.US, "%.3f,%.3f", x, y));
        }
        return true;
    }

    /** "Bounds:(minX,minY,maxX,maxY)" of the file's X/Y moves. */
    private static String bounds(String gcode) {
        double px = 0, py = 0;
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        boolean rel = false;
        for (String raw : gcode.split("\n")) {
            String code = raw.replaceAll(";.*", "").toUpperCase(Locale.US).replace(" ", "");
            Matcher m = WORD.matcher(code);
            Double nx = null, ny = null;
            boolean move = false;
            while (m.find()) {
                double value = Double.parseDouble(m.group(2));
                switch (m.group(1)) {
                    case "G":
                        if (value == 0 || value == 1) move = true;
                        if (value == 90) rel = false;
                        if (value == 91) rel = true;
                        break;
                    case "X":
                        nx = value;
                        break;
                    case "Y":
                        ny = value;
                        break;
                    default:
                        break;
                }
            }
            if (move && (nx != null || ny != null)) {
                px = nx == null ? px : rel ? px + nx : nx;
                py = ny == null ? py : rel ? py + ny : ny;
                minX = Math.min(minX, px);
                minY = Math.min(minY, py);
                maxX = Math.max(maxX, px);
                maxY = Math.max(maxY, py);
            }
        }
        if (minX > maxX) {
            minX = minY = maxX = maxY = 0;
        }
        return String.format(Locale.US, "Bounds:(%.3f,%.3f,%.3f,%.3f)", minX, minY, maxX, maxY);
    }

    /** Runs a file from the card line by line, with SD progress; reset stops it. */
    private void run(String name, String gcode) {
        final String[] lines = gcode.split("\n");
        running = name;
        progress = 0;
        hold = false;
        Thread thread = new Thread(() -> {
            try {
                for (int i = 0; i < lines.length; i++) {
                    while (hold) {
                        Thread.sleep(20);
                    }
                    gcode(lines[i]);
                    synchronized (this) {
                        progress = (i + 1) * 100.0 / lines.length;
                    }
                    Thread.sleep(stepMillis);
                }
                synchronized (this) {
                    running = null;
                    laserOn = false;
                }
                for (OutputStream client : clients) {
                    send(client, "[MSG:print finish]");
                }
            } catch (InterruptedException e) {
                // reset
            }
        });
        thread.setDaemon(true);
        job = thread;
        thread.start();
    }

    private void upload(HttpExchange exchange) throws IOException {
        String reply;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
            reply = "{\"status\":\"Bad request\"}";
        } else {
            // Latin-1 keeps every byte as one char, so file contents come back unchanged.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            Map<String, String> fields = new TreeMap<>();
            String fileName = null;
            byte[] content = null;
            for (String part : body.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String value = part.substring(split + 4, part.length() - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (file.find()) {
                    fileName = file.group(1);
                    content = value.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    fields.put(name.group(1), value);
                }
            }
            if (content == null) {
                reply = "{\"status\":\"No file\"}";
            } else if (!String.valueOf(content.length).equals(fields.get("/" + fileName + "S"))) {
                reply = "{\"status\":\"Size mismatch\"}";
            } else {
                try {
                    Thread.sleep(uploadMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                putFile(fileName, content);
                reply = "{\"status\":\"Ok\"}";
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void ssdpLoop() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                if (new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH")) {
                    // The reply has no LOCATION header, which UPnP requires in search responses,
                    // and it is sent for every M-SEARCH whatever its ST.
                    byte[] reply = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: upnp:rootdevice\r\n"
                            + "USN: uuid:laser-engraver::upnp:rootdevice\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }
}
