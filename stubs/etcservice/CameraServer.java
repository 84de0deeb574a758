/*
 * Stand-in for the road cameras (CCTV), which can't be reached here: the sample data names the
 * reserved host cctv.example. With the setting ezetc.cctv (HttpURLCameraHandle.CCTV_PROPERTY)
 * pointed at this server, every camera address comes here with its path kept. For any path it
 * answers a multipart/x-mixed-replace stream of a few 352x240 JPEG frames made in code, each
 * showing the path and its frame number, each part with its own Content-Length line, as the
 * app's ImgInputStream reads them; then the stream ends and the app connects again.
 */
package etcservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CameraServer {
    static final int FRAMES = 3;
    private HttpServer server;
    private final java.util.concurrent.ExecutorService streams = Executors.newCachedThreadPool();

    /**
     * Starts on a free port of this machine; returns the address to give the app.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        // each camera holds its stream open for a while; several cameras stream at once
        server.setExecutor(streams);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        streams.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=frame");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream os = exchange.getResponseBody()) {
            for (int n = 1; n <= FRAMES; n++) {
                byte[] jpeg = frame(path, n);
                os.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                os.write(jpeg);
                os.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                os.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // the app let the stream go
        }
    }

    static byte[] frame(String path, int n) throws IOException {
        BufferedImage image = new BufferedImage(352, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x37474F));
        g.fillRect(0, 0, 352, 240);
        g.setColor(Color.WHITE);
        g.drawString(path, 16, 110);
        g.drawString("frame " + n, 16, 140);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
