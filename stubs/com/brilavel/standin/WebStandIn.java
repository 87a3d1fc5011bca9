// Stand-in for the maker's web services (plain servers whose records the app reads), over HTTP on
// port 80 at the host and on the cloud's HTTP port (the app names both):
// - the advert service: /active.json, the splash advert (SplashActivity, LoadingActivity: image
//   address, click address, showings a day, "begin,end" window) and its image;
//   /advertisement/home_banner, the home screen's banner, shortcut and scene adverts
//   (HomeDeviceFragment, AdvertisementModel: addresses and windows in seconds) and their images.
//   The adverts' addresses name this stand-in's host and port; their click address is the shop's
//   page, / (?userid=...), as /h5/index.html.
//   One campaign, running from the start for CAMPAIGN_DAYS; the images are one-colour PNGs.
// - /ip: the caller's address, as the network detection reads it ({"data":{"ip":...}}), with the
//   country, city and ISP held for that address (network(...)).
// - the shop's order service: getOrderInfo (orderid=...) answers the order the shop placed
//   (order(...)) as {"result","productid","payamt","orderid"}, {"result":"fail"} for an unknown one.
// - /point.php, the count of features a user used (AutoUpload.addPoint): it gives no credits.
// - the shop's credits: each account's (by user id), which the cloud's getUserInfo reports and its
//   phone-alert service spends; none until giveCredits(...). Its My credits page,
//   /Credit/index.php/Home/Index/index (?userid=...), shows them; its page /h5/index.html (the
//   Store tab's, and the Me tab's My credits) shows them and lists the products (PRODUCTS: a name
//   and a price each), each linking to /h5/order?productid=..., which places the order (order(...))
//   and leads to dopay://<orderid>, the app's way to pay it; the shop's
//   payment pages say the order's state: /KCredit/index.php/Home/PaySuccessed/index/orderid/<id>/paysts/<state>
//   (the order's product and amount, and that state) and /KCredit/index.php/Home/Address/cancelpay/userid/<id>
//   (unpaid). A Buy button's /mall/buy?userId=...&productId=... is the shop's page for that account.
// - a device's QR code page: /Credit/index.php/Home/QrCode/index?devicemac=... (the Povos names
//   /credit/...), the mac and its QR code (a PNG).
// - the camera service: /camera/uploadSN.php keeps a new camera's serial number (HttpUtil).
// - the update server: /ver.json, the release it holds (UpdateAppService: verCode, verName),
//   the app's own version until release(...) publishes another; /app.apk, the release's package:
//   the build's own (target/resources.ap_, as aapt packs it: not signed like the app).
// - the maker's plain pages (WebActivity): /about, /contact, /feedback, /help/voice (Me tab),
//   the yogurt maker's recipes (/suannai.html, /mijiu.html,
//   /nadou.html, /paocai.html), each a title and heading.
// - the scene square: createScene keeps a shared scene (its name, description, sharer and Base64
//   scenemetadata), answered with its sceneid; updateScene replaces the one kept under id; the
//   square's page /scene/recommend lists them, each linking downloadscene://<sceneid>|<scenemetadata>.
//   /userImage.php answers a sharer's {"username","data"}: the cloud account's nickname and photo.
// - the weather service: area-to-weather (area=<city>) and gps-to-weather (lat, lng) answer the
//   weather held for the place (weather(...)) in the showapi shape; a place with none, a non-zero code.
// - the push server: /registerPush keeps a phone's registration (RequestPush: platform, user,
//   push token, the devices whose alarms it gets), one per user, answered {}.
// - the maker's downloads: the kit's firmware images (/kit/kit.bin, /kit/zigbee/zcb.bin), each
//   naming its version (DeviceStandIn's newest), and beside each its .MD5 (its bytes' MD5, in hex).
package com.brilavel.standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import smartplug.JniC;

public class WebStandIn {

    public static final int PORT = 80;
    public static final int CAMPAIGN_DAYS = 30;
    /** This stand-in's address (the setting's host), as the adverts name it for a web view or browser. */
    private static final String AD_HOST = "http://" + PlugStandIn.host() + ":" + PORT;

    private final long campaignStart = System.currentTimeMillis();
    private final long campaignStop = campaignStart + CAMPAIGN_DAYS * 24L * 3600 * 1000;
    private final Map<String, Integer> images = new HashMap<>();
    private final Map<String, String> downloads = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Set<String> cameras = new HashSet<>();
    private final Map<String, String[]> networks = new HashMap<>();
    private final Map<String, Integer> points = new HashMap<>();
    private final Map<String, Integer> credits = new HashMap<>();
    private final Map<String, JSONObject> pushRegistrations = new HashMap<>();
    /** The shared scenes, by sceneid: the form each was posted with */
    private final Map<String, Map<String, String>> scenes = new java.util.LinkedHashMap<>();
    /** The weather held for places: c3 (the city), lat, lng and now (the figures) */
    private final java.util.List<JSONObject> weather = new java.util.ArrayList<>();
    /** The cloud whose accounts name the scenes' sharers */
    CloudStandIn accounts;
    /** The release's package: the build's own */
    private static final java.nio.file.Path PACKAGE = java.nio.file.Paths.get("target", "resources.ap_");
    /** The maker's plain pages, by path: their titles */
    private static final Map<String, String> PAGES = Map.of("/about", "About", "/contact", "Contact us",
            "/feedback", "Feedback", "/help/voice", "Voice control",
            "/suannai.html", "Yogurt", "/mijiu.html", "Rice wine", "/nadou.html", "Natto", "/paocai.html", "Pickles");
    private static final String HTML = "text/html; charset=utf-8";
    /** The shop's products: id, name, price */
    private static final String[][] PRODUCTS = {{"p1", "100 credits", "9.90"}, {"p2", "Smart plug", "59.00"}};
    private int nextOrder = 1;
    private String verCode = "1";
    private String verName = "1.0";
    private HttpServer server;

    public WebStandIn() {
        images.put("/active_0001.png", 0x2196f3);
        images.put("/advertisement/banner.png", 0xff9800);
        images.put("/advertisement/icon.png", 0x4caf50);
        images.put("/advertisement/scene.png", 0x9c27b0);
        downloads.put("/kit/kit.bin", DeviceStandIn.KIT_NEWEST);
        downloads.put("/kit/zigbee/zcb.bin", DeviceStandIn.ZCB_NEWEST);
    }

    /** Serves on port 80 at the setting's host, and on the given (cloud's) server. */
    public void start(HttpServer cloud) throws IOException {
        server = HttpServer.create(new InetSocketAddress(PlugStandIn.host(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        cloud.createContext("/", this::handle);
    }

    public void stop() {
        server.stop(0);
    }

    /** The country, city and ISP of an address, as the /ip service knows them. */
    public synchronized void network(String address, String country, String city, String isp) {
        networks.put(address, new String[] {country, city, isp});
    }

    /** The shop places an order (its page's buy button); returns the order's id. */
    public synchronized String order(String productid, String payamt) throws Exception {
        String orderid = String.format("%08d", nextOrder++);
        orders.put(orderid, new JSONObject().put("result", "success").put("productid", productid)
                .put("payamt", payamt).put("orderid", orderid));
        return orderid;
    }

    /** The account (user id) is given credits, as the shop would for a purchase. */
    public synchronized void giveCredits(String userid, int count) {
        credits.merge(userid, count, Integer::sum);
    }

    /** The account's credits. */
    synchronized int credits(String userid) {
        return credits.getOrDefault(userid, 0);
    }

    /** Spends the account's credits if it has enough; whether it had. */
    synchronized boolean spend(String userid, int count) {
        if (credits(userid) < count) {
            return false;
        }
        credits.put(userid, credits(userid) - count);
        return true;
    }

    /** The weather service holds a place's weather: its city, coordinates, temperature (℃), humidity and PM2.5. */
    public synchronized void weather(String city, double latitude, double longitude, String temperature, String humidity, int pm25) throws Exception {
        weather.add(new JSONObject().put("c3", city).put("lat", latitude).put("lng", longitude).put("now", new JSONObject()
                .put("temperature", temperature).put("sd", humidity).put("aqiDetail", new JSONObject().put("pm2_5", pm25))));
    }

    /** Publishes a release on the update server. */
    public synchronized void release(String code, String name) {
        verCode = code;
        verName = name;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        try {
            // a sharer's account, asked of the cloud outside this lock (the cloud asks credits of this one under its own)
            JSONObject owner = path.equals("/userImage.php") ? accounts.owner(form(exchange).get("userid")) : null;
            synchronized (this) {
                if (images.containsKey(path)) {
                    body = png(images.get(path));
                    type = "image/png";
                } else if (downloads.containsKey(path)) {
                    body = downloads.get(path).getBytes(StandardCharsets.US_ASCII);
                    type = "application/octet-stream";
                } else if (path.endsWith(".MD5") && downloads.containsKey(path.substring(0, path.length() - 4))) {
                    body = java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest(
                            downloads.get(path.substring(0, path.length() - 4)).getBytes(StandardCharsets.US_ASCII))).getBytes(StandardCharsets.US_ASCII);
                } else if (path.equals("/active.json")) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                    body = utf8(new JSONObject().put("maxcount", "3").put("clickurl", AD_HOST + "/")
                            .put("downUrl", AD_HOST + "/active_0001.png")
                            .put("isShow", format.format(new Date(campaignStart)) + "," + format.format(new Date(campaignStop))));
                } else if (path.equals("/advertisement/home_banner")) {
                    body = utf8(banner());
                } else if (path.equals("/ip")) {
                    String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                    String[] network = networks.getOrDefault(address, new String[] {"", "", ""});
                    body = utf8(new JSONObject().put("data", new JSONObject().put("ip", address)
                            .put("country", network[0]).put("city", network[1]).put("isp", network[2])));
                } else if (path.endsWith("/Home/Order/getOrderInfo")) {
                    JSONObject order = orders.get(form(exchange).get("orderid"));
                    body = utf8(order != null ? order : new JSONObject().put("result", "fail"));
                } else if (path.equals("/camera/uploadSN.php")) {
                    // the camera's serial number, enciphered as the app sends it; answered the same way
                    byte[] sn = Base64.getDecoder().decode(form(exchange).get("sn"));
                    cameras.add(new JniC().AnalyzeRecvData(sn, sn.length));
                    body = Base64.getEncoder().encodeToString(new JniC().PackageSendData("success", 7))
                            .getBytes(StandardCharsets.US_ASCII);
                    type = "text/plain";
                } else if (path.equals("/point.php")) {
                    points.merge(form(exchange).get("userid"), 1, Integer::sum);
                    body = utf8(new JSONObject().put("result", "success"));
                } else if (path.equals("/registerPush")) {
                    JSONObject registration = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    pushRegistrations.put(registration.optString("userName"), registration);
                    body = utf8(new JSONObject());
                } else if (path.equals("/ver.json")) {
                    body = utf8(new JSONObject().put("verCode", verCode).put("verName", verName));
                } else if (path.equals("/app.apk") && java.nio.file.Files.isRegularFile(PACKAGE)) {
                    body = java.nio.file.Files.readAllBytes(PACKAGE);
                    type = "application/vnd.android.package-archive";
                } else if (path.equals("/h5/index.html") || path.equals("/") || path.equals("/mall/buy")) {
                    // the shop's page (its My credits view, the adverts' and the Buy buttons' too): the credits, and each product with a link that orders it
                    Map<String, String> form = form(exchange);
                    StringBuilder products = new StringBuilder();
                    for (String[] product : PRODUCTS) {
                        products.append("<li><a href=\"/h5/order?productid=").append(product[0]).append("\">").append(product[1])
                                .append("</a> <span class=\"price\">").append(product[2]).append("</span></li>");
                    }
                    body = page("Store", "<p id=\"credits\">" + credits(form.getOrDefault("userid", form.get("userId"))) + "</p><ul>" + products + "</ul>");
                    type = HTML;
                } else if (path.equals("/h5/order")) {
                    // a product's link: the shop places its order and hands it to the app to pay
                    String productid = form(exchange).get("productid");
                    for (String[] product : PRODUCTS) {
                        if (product[0].equals(productid)) {
                            exchange.getResponseHeaders().set("Location", "dopay://" + order(product[0], product[2]));
                            exchange.sendResponseHeaders(302, -1);
                            exchange.close();
                            return;
                        }
                    }
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                } else if (path.equals("/Credit/index.php/Home/Index/index")) {
                    body = page("My credits", "<p id=\"credits\">" + credits(form(exchange).get("userid")) + "</p>");
                    type = HTML;
                } else if (path.equals("/Credit/index.php/Home/QrCode/index") || path.equals("/credit/index.php/Home/QrCode/index")) {
                    String mac = form(exchange).get("devicemac");
                    body = page("QR code", "<p id=\"mac\">" + mac + "</p><img src=\"data:image/png;base64,"
                            + Base64.getEncoder().encodeToString(qrCode(mac)) + "\">");
                    type = HTML;
                } else if (path.startsWith("/KCredit/index.php/Home/PaySuccessed/index/orderid/")) {
                    String[] address = path.split("/");
                    JSONObject order = orders.getOrDefault(address[7], new JSONObject());
                    body = page("Payment", "<p id=\"order\">" + address[7] + " " + order.optString("productid") + " "
                            + order.optString("payamt") + "</p><p id=\"state\">" + address[9] + "</p>");
                    type = HTML;
                } else if (path.startsWith("/KCredit/index.php/Home/Address/cancelpay/userid/")) {
                    body = page("Payment", "<p id=\"user\">" + path.split("/")[7] + "</p><p id=\"state\">unpaid</p>");
                    type = HTML;
                } else if (path.endsWith("/Home/Scene/createScene") || path.endsWith("/Home/Scene/updateScene")) {
                    // a shared scene kept under a new sceneid, or the one kept under its id replaced
                    Map<String, String> scene = form(exchange);
                    boolean kept = path.endsWith("/createScene") || scenes.containsKey(scene.get("id"));
                    String sceneid = path.endsWith("/createScene") ? String.valueOf(scenes.size() + 1) : scene.remove("id");
                    if (kept) {
                        scenes.put(sceneid, scene);
                    }
                    body = utf8(new JSONObject().put("result", kept ? "success" : "fail").put("sceneid", sceneid));
                } else if (path.equals("/scene/recommend")) {
                    // the scene square: each shared scene, linking to its download into the app
                    StringBuilder shared = new StringBuilder();
                    for (Map.Entry<String, Map<String, String>> scene : scenes.entrySet()) {
                        shared.append("<li><a href=\"downloadscene://").append(scene.getKey()).append("|").append(scene.getValue().get("scenemetadata"))
                                .append("\">").append(scene.getValue().get("scenename")).append("</a> <p class=\"description\">")
                                .append(scene.getValue().get("scenedes")).append("</p> <span class=\"sharer\">").append(scene.getValue().get("userid")).append("</span></li>");
                    }
                    body = page("Scene square", "<ul>" + shared + "</ul>");
                    type = HTML;
                } else if (owner != null) {
                    body = utf8(owner);
                } else if (path.equals("/area-to-weather") || path.equals("/gps-to-weather")) {
                    // the weather held for the named city, or for the one within a tenth of a degree of the coordinates
                    Map<String, String> query = form(exchange);
                    body = utf8(new JSONObject().put("showapi_res_code", -1).put("showapi_res_error", "no weather for the place"));
                    for (JSONObject place : weather) {
                        if (place.getString("c3").equals(query.get("area")) || query.containsKey("lat")
                                && Math.abs(place.getDouble("lat") - Double.parseDouble(query.get("lat"))) < 0.1
                                && Math.abs(place.getDouble("lng") - Double.parseDouble(query.get("lng"))) < 0.1) {
                            body = utf8(new JSONObject().put("showapi_res_code", 0).put("showapi_res_body", new JSONObject()
                                    .put("cityInfo", new JSONObject().put("c3", place.getString("c3")))
                                    .put("now", new JSONObject(place.getJSONObject("now").toString())
                                            .put("temperature_time", new SimpleDateFormat("HH:mm").format(new Date())))));
                        }
                    }
                } else if (PAGES.containsKey(path)) {
                    body = page(PAGES.get(path), "");
                    type = HTML;
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The phone's registration the push server keeps for the user, null before one. */
    public synchronized JSONObject pushRegistration(String user) {
        return pushRegistrations.get(user);
    }

    /** The home screen's advert record: every place shows the campaign in its window. */
    private JSONObject banner() throws Exception {
        String start = String.valueOf(campaignStart / 1000);
        String stop = String.valueOf(campaignStop / 1000);
        JSONObject ad = new JSONObject();
        for (String place : new String[] {"devicead", "sceneimage", "scenetuijian", "sceneredpoint",
                "shopredpoint", "deviceicon"}) {
            ad.put(place + "starttime", start).put(place + (place.equals("scenetuijian") ? "stopttime" : "stoptime"), stop);
        }
        return ad.put("deviceadimageurl", AD_HOST + "/advertisement/banner.png")
                .put("deviceadclickurl", AD_HOST + "/?userid=")
                .put("sceneimageurl", AD_HOST + "/advertisement/scene.png")
                .put("sceneclickurl", AD_HOST + "/?userid=")
                .put("deviceiconname", "Shop")
                .put("deviceiconimageurl", AD_HOST + "/advertisement/icon.png")
                .put("deviceiconclickurl", AD_HOST + "/?userid=");
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] nv = pair.split("=", 2);
            if (nv.length == 2) {
                form.put(URLDecoder.decode(nv[0], "UTF-8"), URLDecoder.decode(nv[1], "UTF-8"));
            }
        }
        return form;
    }

    /** A plain page: its title as heading, then the content. */
    private static byte[] page(String title, String content) {
        return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + content
                + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** The text's QR code as a PNG (black modules on white). */
    private static byte[] qrCode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        return write(image, "png");
    }

    private static byte[] utf8(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A 64x64 PNG of one colour. */
    static byte[] png(int rgb) {
        return picture(rgb, 64, 64, "png");
    }

    /** A picture of one colour in an ImageIO format ("png", "jpg"). */
    static byte[] picture(int rgb, int width, int height, String format) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        return write(image, format);
    }

    private static byte[] write(BufferedImage image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
