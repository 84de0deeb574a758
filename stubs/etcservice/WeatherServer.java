/*
 * Stand-in for the open weather-data API (the forecast datastore that the home screen, the weather
 * page and the attraction page read), which can't be had here. It answers
 * GET <address><dataset id>?locationName=..&elementName=.. with the records of that area, in 12-hour
 * slots starting at the last 6:00 or 18:00, from its own data file (weather.json beside this file:
 * per dataset its city and, per area, one [weather text, weather code, temperature, rain chance]
 * a slot). A plain socket server: the app sends the area's name unencoded in the request line,
 * which the JDK's HttpServer refuses, so the line is read here as UTF-8.
 */
package etcservice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherServer {
    public static final String DATA_FILE = "stubs/etcservice/weather.json";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JSONObject data;
    private ServerSocket socket;

    public WeatherServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /**
     * Starts on a free port of this machine; returns the API's address to give the app.
     */
    public String start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "weather");
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/api/v1/rest/datastore/";
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String target = in.readLine().split(" ")[1];
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                }
                byte[] out = answer(target).toString().getBytes(StandardCharsets.UTF_8);
                OutputStream os = client.getOutputStream();
                os.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                        + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                os.write(out);
            } catch (Exception e) {
                // the socket was closed, or a request could not be read
            }
        }
    }

    JSONObject answer(String target) throws Exception {
        String[] parts = target.split("\\?", 2);
        String dataId = parts[0].substring(parts[0].lastIndexOf('/') + 1);
        Map<String, String> query = new HashMap<>();
        // Every query parameter other than locationName and elementName is read but ignored, so a
        // request is answered without the Authorization key that the open-data API itself
        // requires.
        for (String pair : parts.length > 1 ? parts[1].split("&") : new String[0]) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        List<String> elements = Arrays.asList(query.getOrDefault("elementName", "PoP12h,T,Wx").split(","));
        JSONArray locations = new JSONArray();
        JSONObject city = data.optJSONObject(dataId);
        if (city != null) {
            JSONArray location = new JSONArray();
            String name = query.get("locationName");
            // Only one exact area name is matched. A missing name gives an empty location list,
            // and a comma-separated list matches nothing, whereas the open-data API returns every
            // area when the name is left out and accepts several names at once.
            JSONArray slots = name == null ? null : city.getJSONObject("location").optJSONArray(name);
            if (slots != null) location.put(forecast(name, slots, elements));
            locations.put(new JSONObject().put("locationsName", city.getString("locationsName"))
                    .put("dataid", dataId).put("location", location));
        }
        return new JSONObject().put("success", "true").put("records", new JSONObject().put("locations", locations));
    }

    private static JSONObject forecast(String name, JSONArray slots, List<String> elements) throws JSONException {
        int hour = LocalTime.now().getHour();
        LocalDateTime start = LocalDate.now().atTime(hour >= 18 ? 18 : 6, 0);
        if (hour < 6) start = start.minusHours(12);
        JSONArray wx = new JSONArray(), temperature = new JSONArray(), rain = new JSONArray();
        for (int i = 0; i < slots.length(); i++) {
            JSONArray slot = slots.getJSONArray(i);
            JSONObject time = new JSONObject().put("startTime", start.plusHours(12L * i).format(TIME))
                    .put("endTime", start.plusHours(12L * (i + 1)).format(TIME));
            wx.put(new JSONObject(time.toString()).put("elementValue", new JSONArray()
                    .put(new JSONObject().put("value", slot.getString(0))).put(new JSONObject().put("value", slot.getString(1)))));
            temperature.put(new JSONObject(time.toString()).put("elementValue", new JSONArray()
                    .put(new JSONObject().put("value", slot.getString(2)).put("measures", "攝氏度"))));
            rain.put(new JSONObject(time.toString()).put("elementValue", new JSONArray()
                    .put(new JSONObject().put("value", slot.getString(3)).put("measures", "百分比"))));
        }
        JSONArray weatherElement = new JSONArray();
        if (elements.contains("PoP12h")) weatherElement.put(new JSONObject().put("elementName", "PoP12h").put("time", rain));
        if (elements.contains("T")) weatherElement.put(new JSONObject().put("elementName", "T").put("time", temperature));
        if (elements.contains("Wx")) weatherElement.put(new JSONObject().put("elementName", "Wx").put("time", wx));
        return new JSONObject().put("locationName", name).put("weatherElement", weatherElement);
    }
}
