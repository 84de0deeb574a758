/*
 * Stand-in for the ETC service, which can't be had here (the app reached it through its missing
 * native library libezETC). It serves Utility's calls on this machine: each call is a POST to
 * /<call> with the call's arguments as a JSON array, answered in the JSON shapes the app parses,
 * computed from the request and from its own data file (etc-service.json beside this file). It
 * also serves the notify feed at /ezetc_notify_v1.xml, the traffic news feed at /traffic_news and
 * the freeway incident feed at /incident.xml.
 */
package etcservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtcServer {
    public static final String DATA_FILE = "stubs/etcservice/etc-service.json";

    private final JSONObject data;
    private final Map<String, JSONObject> carsByToken = new HashMap<>();
    private HttpServer server;
    private String address;
    private int nextClientId = 1;
    // A plain 64x48 PNG, the picture of every ad and article.
    private static final byte[] PICTURE = picture();

    private static byte[] picture() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(0x3F7FBF));
        g.fillRect(0, 0, 64, 48);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public EtcServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /**
     * Starts on a free port of this machine; returns the address to give the app.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        return address;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String answer;
        String type = "application/json; charset=utf-8";
        try {
            if (call.startsWith("pic/")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, PICTURE.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(PICTURE);
                }
                return;
            } else if (call.equals("ezetc_notify_v1.xml") || call.equals("incident.xml")) {
                answer = data.getString(call.equals("incident.xml") ? "incidents" : "notify");
                type = "text/xml; charset=utf-8";
            } else {
                JSONArray args = body.length == 0 ? new JSONArray() : new JSONArray(new String(body, StandardCharsets.UTF_8));
                // pictures are served here: "/pic/..." in the data becomes this server's address
                answer = answer(call, args).toString().replace("\"\\/pic\\/", "\"" + address.replace("/", "\\/") + "\\/pic\\/")
                        .replace("\"/pic/", "\"" + address + "/pic/");
            }
        } catch (Exception e) {
            answer = error("98", "系統錯誤 " + e.getMessage()).toString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("HttpCode", "00").put("HttpMessage", "");
    }

    static JSONObject error(String code, String message) {
        try {
            return new JSONObject().put("HttpCode", code).put("HttpMessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // A date n days before today, yyyy-MM-dd.
    static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    static String tokenOf(String plate, String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((plate + ":" + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder token = new StringBuilder("T");
        for (int i = 0; i < 8; i++) token.append(String.format("%02x", digest[i]));
        return token.toString();
    }

    JSONObject answer(String call, JSONArray args) throws Exception {
        switch (call) {
            case "getToken":
                return getToken(args.optString(0), args.optString(1));
            case "queryGasPrice":
                return new JSONObject().put("HttpCode", "0").put("HttpMessage", "")
                        .put("priceChange", data.getJSONObject("gas").getJSONArray("priceChange"))
                        .put("gasInfo", data.getJSONObject("gas").getJSONArray("gasInfo"));
            case "getSpeedCameraVersion":
                return ok().put("Version", data.getInt("cameraVersion"));
            case "getSpeedCamera":
                return ok().put("Version", data.getInt("cameraVersion")).put("CameraList", data.getJSONArray("cameras"));
            case "queryRoadSpeed":
                return ok().put("RoadSpeed", data.getJSONArray("roadSpeed"));
            case "getAttractions":
                return new JSONObject().put("HttpCode", "0").put("HttpMessage", "")
                        .put("Area", data.getJSONObject("attractions").getJSONObject("Area"))
                        .put("Attractions", data.getJSONObject("attractions").getJSONArray("Attractions"));
            case "getAD":
                return ok().put("ADInfo", data.getJSONArray("ads"));
            case "traffic_news":
                return new JSONObject().put("articles", data.getJSONArray("news"));
            case "queryMultipleArticleUrl":
                return ok().put("ArticleInfo", data.getJSONArray("articles"));
            case "queryServiceMessage":
                return serviceMessages();
            case "getCardBonus":
                return new JSONObject().put("HttpCode", "0").put("HttpMessage", "").put("contents", data.getJSONArray("cardBonus"));
            case "updateNotifyID":
                // a known client keeps its id, a new one gets the next
                String clientId = args.optString(0);
                if (clientId.isEmpty() || clientId.equals("null")) clientId = "C" + (nextClientId++);
                return ok().put("ClientID", clientId);
            case "updateCarLinks":
                new JSONArray(args.getString(1));
                return ok();
            case "updateETCusage":
                return ok().put("PaymentAmountPR", String.valueOf(rank("yearFees", args.getDouble(3))))
                        .put("MileAmountPR", String.valueOf(rank("yearMiles", args.getDouble(4))));
        }
        JSONObject car = carsByToken.get(args.optString(0));
        if (car == null) {
            return error("99", "Token 已失效，請重新登入");
        }
        switch (call) {
            case "queryCarDetail":
                return ok().put("IdentityId", car.getString("identityId")).put("Balance", car.getInt("balance"))
                        .put("TrialBalance", car.getInt("trialBalance")).put("OweAmt", car.getInt("oweAmount"))
                        .put("IsOverDeadlineOwe", 0);
            case "geteTagCard":
                if (!"E".equals(car.getString("identityId"))) return error("03", "此車輛無 eTag 帳戶");
                return ok().put("etagCard", new JSONArray().put(new JSONObject().put("cardNumber", car.getString("cardNumber"))));
            case "queryBalance":
                return queryBalance(car, args.getInt(2));
            case "queryRating":
                return queryRating(car, args.getInt(3));
            case "queryRatingDetail":
                return ratingDetail(car, args.optString(2));
            case "queryDebitDetail":
                return debitDetail(new JSONArray(args.getString(2)));
            case "queryOweDetail":
                return oweDetail(car);
            case "queryRatingInfo":
                return ratingInfo(car, args.optString(1));
            case "queryPayment":
                return payments(car);
            case "queryPaymentDetail":
                return paymentDetail(car, args.optString(1));
            default:
                return error("97", "不支援的服務 " + call);
        }
    }

    // The share, in percent, of the other drivers' yearly values (the data's sample) below this one.
    int rank(String sample, double value) throws JSONException {
        JSONArray values = data.getJSONObject("usage").getJSONArray(sample);
        int below = 0;
        for (int i = 0; i < values.length(); i++) if (values.getDouble(i) < value) below++;
        return below * 100 / values.length();
    }

    JSONObject serviceMessages() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray messages = data.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            list.put(new JSONObject().put("MessageId", m.getInt("MessageId")).put("MessageTitle", m.getString("MessageTitle"))
                    .put("MessageType", m.getString("MessageType")).put("MessageDate", day(m.getInt("daysAgo")))
                    .put("MessageUrl", m.getString("MessageUrl")));
        }
        return ok().put("Content", new JSONObject().put("MessageList", list));
    }

    JSONObject getToken(String plate, String password) throws Exception {
        JSONArray cars = data.getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            JSONObject car = cars.getJSONObject(i);
            if (car.getString("plate").equals(plate) && car.getString("password").equals(password)) {
                String token = tokenOf(plate, password);
                carsByToken.put(token, car);
                return ok().put("Token", token);
            }
        }
        return error("01", "車號或身分證字號錯誤");
    }

    // The bills of the last `days` days, newest first, with their debits and credits.
    JSONObject queryBalance(JSONObject car, int days) throws JSONException {
        JSONArray records = new JSONArray();
        JSONArray bills = car.getJSONArray("bills");
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (bill.getInt("daysAgo") > days) continue;
            JSONArray debits = new JSONArray();
            JSONArray billDebits = bill.getJSONArray("debits");
            for (int j = 0; j < billDebits.length(); j++) {
                JSONObject d = billDebits.getJSONObject(j);
                debits.put(new JSONObject().put("AccTxIdDebit", d.getString("id"))
                        .put("TxTime", day(d.getInt("daysAgo")) + "T" + d.getString("time"))
                        .put("TxNumber", d.getString("number")).put("DebitAmount", d.getDouble("amount"))
                        .put("AccTxTypeId", d.getString("type")).put("OntimeDiscount", d.getDouble("ontimeDiscount"))
                        .put("IsOntimeDiscount", d.getInt("isOntime")));
            }
            JSONArray credits = new JSONArray();
            double creditAmount = 0;
            JSONArray billCredits = bill.getJSONArray("credits");
            for (int j = 0; j < billCredits.length(); j++) {
                JSONObject c = billCredits.getJSONObject(j);
                creditAmount += c.getDouble("amount");
                credits.put(new JSONObject().put("CreditDate", day(c.getInt("daysAgo")))
                        .put("ProviderName", c.getString("provider")).put("CreditWording", c.getString("wording"))
                        .put("CreditAmt", c.getDouble("amount")).put("AccTxIdCredit", c.getString("id")));
            }
            records.put(new JSONObject().put("AccounttxTime", day(bill.getInt("daysAgo")))
                    .put("DebitCount", debits.length()).put("CreditAmount", creditAmount)
                    .put("CreditCount", credits.length()).put("AccountBalance", bill.getDouble("balance"))
                    .put("DebitList", debits).put("CreditNameList", credits));
        }
        JSONArray notPaid = new JSONArray();
        JSONArray owed = car.getJSONArray("notPaid");
        for (int i = 0; i < owed.length(); i++) {
            JSONObject o = owed.getJSONObject(i);
            notPaid.put(new JSONObject().put("NotPayMentDate", day(o.getInt("daysAgo"))).put("NotPayMentAmt", o.getInt("amount")));
        }
        return ok().put("BalanceRecordList", records).put("NotPayMentList", notPaid);
    }

    JSONObject queryRating(JSONObject car, int days) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray ratings = car.getJSONArray("ratings");
        for (int i = 0; i < ratings.length(); i++) {
            JSONObject r = ratings.getJSONObject(i);
            if (r.getInt("daysAgo") > days) continue;
            list.put(new JSONObject().put("RatingDate", day(r.getInt("daysAgo"))).put("RatingAmt", r.getDouble("amount"))
                    .put("RatingStatusBar", r.getInt("statusBar")).put("Miles", r.getDouble("miles"))
                    .put("TxBatchId", r.getString("batch")).put("RatingStatus", r.getString("status"))
                    .put("RatingStatusMsg", r.getString("statusMsg")));
        }
        return ok().put("RatingInfoList", list);
    }

    JSONObject ratingDetail(JSONObject car, String batch) throws JSONException {
        JSONObject details = car.getJSONObject("ratingDetails");
        if (!details.has(batch)) return error("04", "查無此筆計費明細");
        JSONObject answer = ok();
        JSONObject detail = details.getJSONObject(batch);
        for (Iterator<String> keys = detail.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, detail.get(key));
        }
        return answer;
    }

    // The debits the app sends, each deducted in full on its day.
    JSONObject debitDetail(JSONArray debits) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < debits.length(); i++) {
            JSONObject d = debits.getJSONObject(i);
            rows.put(new JSONObject().put("DebitStartDate", d.getString("TxTime")).put("DebitEndDate", "")
                    .put("BillNumber", d.optString("TxNumber")).put("DebitAmt", d.getDouble("DebitAmt"))
                    .put("OntimeDiscount", d.getDouble("OntimeDiscount")).put("DebitDetailMsg", "已扣款"));
        }
        return ok().put("SectionList", new JSONArray().put(new JSONObject().put("Sort", 2).put("SectionDataList", rows)));
    }

    JSONObject oweDetail(JSONObject car) throws JSONException {
        JSONObject sections = car.getJSONObject("sections");
        JSONArray a = new JSONArray();
        JSONArray aList = sections.getJSONArray("A");
        for (int i = 0; i < aList.length(); i++) {
            JSONObject s = aList.getJSONObject(i);
            a.put(new JSONObject().put("TxDate", day(s.getInt("daysAgo"))).put("OweAmt", s.getDouble("amount"))
                    .put("IsAccountDebit", s.getInt("isAccountDebit")));
        }
        JSONObject answer = ok().put("ASectionList", a);
        for (String kind : new String[] {"B", "C"}) {
            JSONArray list = new JSONArray();
            JSONArray given = sections.getJSONArray(kind);
            for (int i = 0; i < given.length(); i++) {
                JSONObject s = given.getJSONObject(i);
                JSONObject row = new JSONObject().put("BillDate", day(s.getInt("billDaysAgo")))
                        .put("BillNumber", s.getString("billNumber")).put("RealPeriodEndDate", day(s.getInt("periodEndDaysAgo")))
                        .put("RealCycleBeginDate", day(s.getInt("cycleBeginDaysAgo"))).put("RealCycleEndDate", day(s.getInt("cycleEndDaysAgo")))
                        .put("OweAmt", s.getDouble("amount")).put("IsFBPeriod", s.getInt("isFBPeriod"));
                if (kind.equals("C")) row.put("HandlingFee", s.getDouble("handlingFee"));
                list.put(row);
            }
            answer.put(kind + "SectionList", list);
        }
        return answer;
    }

    JSONObject ratingInfo(JSONObject car, String billNumber) throws JSONException {
        JSONObject all = car.getJSONObject("ratingInfo");
        JSONArray list = new JSONArray();
        JSONArray given = all.has(billNumber) ? all.getJSONArray(billNumber) : new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            JSONObject r = given.getJSONObject(i);
            list.put(new JSONObject().put("TxDate", day(r.getInt("daysAgo"))).put("RatingAmt", r.getInt("amount")));
        }
        return ok().put("Content", new JSONObject().put("RatingInfoList", list));
    }

    JSONObject payments(JSONObject car) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray given = car.getJSONArray("payments");
        for (int i = 0; i < given.length(); i++) {
            JSONObject p = given.getJSONObject(i);
            list.put(new JSONObject().put("BillNumber", p.getString("billNumber")).put("PaymentDate", day(p.getInt("daysAgo")))
                    .put("PaymentAmtMsg", p.getString("msg")).put("PaymentAmt", p.getDouble("amount")));
        }
        return ok().put("PaymentRecordList", list);
    }

    // The details of the payment made on that date.
    JSONObject paymentDetail(JSONObject car, String paymentDate) throws JSONException {
        JSONArray given = car.getJSONArray("payments");
        for (int i = 0; i < given.length(); i++) {
            JSONObject p = given.getJSONObject(i);
            if (!day(p.getInt("daysAgo")).equals(paymentDate)) continue;
            JSONArray rows = new JSONArray();
            JSONArray details = p.getJSONArray("details");
            for (int j = 0; j < details.length(); j++) {
                JSONObject d = details.getJSONObject(j);
                rows.put(new JSONObject().put("DebitStartDate", day(d.getInt("startDaysAgo"))).put("DebitEndDate", day(d.getInt("endDaysAgo")))
                        .put("ProviderName", d.getString("provider")).put("BillNumber", d.getString("billNumber"))
                        .put("PaymentAmt", d.getDouble("amount")).put("OntimeDiscount", d.getDouble("ontimeDiscount")));
            }
            return ok().put("SectionList", new JSONArray().put(new JSONObject().put("Sort", 2).put("SectionDataList", rows)));
        }
        return error("04", "查無此筆繳費明細");
    }
}
