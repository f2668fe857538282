package standin;

import static standin.Json.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the operator's servers, which no machine here can reach. It serves, on a port of
 * 127.0.0.1, the paths the app calls: JSON POSTs {"cmd": ...} to /rqInvokeController, the
 * placeholder images its adverts point at, and the Wing payment provider. Every answer is
 * computed from the request and the state loaded from operator-data.json: accounts (phone,
 * password, payment password, name, balances) with the token each login issues, and the
 * catalogue the home screen shows. Texts come in the language the request names. A charge asks
 * the Billing decision, which answers unpaid unless a test hands in another one.
 *
 * The app reaches it through the setting mobilehall.server (see HttpClient.serverUrl).
 */
public class OperatorServer {

    /** Whether a charge is paid; the stand-in's own decision is that nothing is. */
    public interface Billing {
        boolean charge(String phone, String item, long cents);
    }

    public static final Billing UNPAID = (phone, item, cents) -> false;

    /** The cmds that need the token a login issued to the phone they name. */
    private static final Set<String> ACCOUNT_CMDS = new HashSet<>(Arrays.asList(
            "directQueryBalance", "queryEleUserInfo", "queryUnlimitedNightPackage", "reset",
            "modifyPaymentPwd", "messagecenterlist"));

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Payments payments;
    /** The pictures uploaded, by their file name. */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Wing payment tokens and the phone and amount each stands for. */
    private final Map<String, JsonObject> wingOrders = new HashMap<>();
    private volatile Billing billing = UNPAID;
    /** The last SMS code sent to each phone. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    /** While held, answers wait, as on a network slower than a screen's first layout. */
    private boolean held;

    private OperatorServer(int port) throws IOException {
        data = load();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            accounts.put(account.getAsJsonObject().get("phone").getAsString(), account.getAsJsonObject());
            Ledger.load(account.getAsJsonObject());
        }
        payments = new Payments(data, accounts);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/rqInvokeController", this::invoke);
        server.createContext("/fcQueryController", this::recommend);
        server.createContext("/images/", this::image);
        server.createContext("/download/", this::download);
        server.createContext("/iFileAddDo", this::upload);
        server.createContext("/files/", this::file);
        server.createContext("/dl/", this::download);
        server.createContext("/game/publishinfo/list", this::games);
        server.createContext("/", this::page);
        server.createContext("/wing/authenticate", this::wingToken);
        server.createContext("/payment", this::wingPage);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts on the given port of 127.0.0.1, or on a free one for 0. */
    public static OperatorServer start(int port) throws IOException {
        return new OperatorServer(port);
    }

    /** Where the app is to send its requests: the value for the setting mobilehall.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setBilling(Billing billing) {
        this.billing = billing;
    }

    /** The code of the last SMS sent to the phone, as its owner reads it; null if none was sent. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Publishes a version of the app, which checkApk then offers. */
    public synchronized void publishApk(int versionCode, String versionName) {
        JsonObject apk = data.getAsJsonObject("apk");
        apk.addProperty("versionCode", String.valueOf(versionCode));
        apk.addProperty("versionName", versionName);
    }

    /**
     * A merchant's terminal (a merchant of the data file) scans a code a user shows and charges
     * it the amount: see {@link Payments#scan}. False when the code or merchant is unknown.
     */
    public synchronized boolean scan(String code, String merchant, long cents) {
        return payments.scan(code, merchant, cents);
    }

    public synchronized void hold(boolean held) {
        this.held = held;
        notifyAll();
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject load() throws IOException {
        try (InputStream in = OperatorServer.class.getResourceAsStream("operator-data.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---- /rqInvokeController

    private void invoke(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            request = new JsonObject();
        }
        String language = text(request, "language");
        JsonObject answer;
        synchronized (this) {
            while (held) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            answer = answer(text(request, "cmd"), request, language.isEmpty() ? "en" : language);
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String cmd, JsonObject request, String language) {
        switch (cmd) {
            case "seatellogin":
                return login(text(request, "phone"), text(request, "password"), language);
            case "mifilogin":
                return login(text(request, "mobile"), text(request, "passwd"), language);
            case "advert1023":
                return list(adverts(data.getAsJsonObject("adverts").getAsJsonArray(text(request, "adtype")), language));
            case "acrossadvert":
                return list(adverts(data.getAsJsonObject("acrossAdverts").getAsJsonArray(text(request, "adtype")), language));
            case "disportadvert":
                return list(adverts(data.getAsJsonArray("disportAdverts"), language));
            case "modelstatus":
                return list(data.getAsJsonArray("modules"));
            case "checkApk":
                return apk();
            case "acPrep":
                return ok(language);
            case "registervc":
            case "verifycode":
            case "wvercode":
            case "wresetvercode":
            case "wresetvcode":
                return sendSmsCode(cmd, text(request, "phone"), language);
            case "register":
                return register(text(request, "phone"), text(request, "verifycode"), text(request, "password"), "", false, language);
            case "mifiregister":
                return register(text(request, "mobile"), text(request, "verifycode"), text(request, "passwd"),
                        text(request, "username"), true, language);
            case "phonelist":
                return reply(Services.freeNumbers(data, accounts, request), language);
            case "authenticationVerify":
                if (accounts.containsKey(text(request, "phone")) && accounts.get(text(request, "phone")).has("verification")) {
                    return error("-1", "verified", language);
                }
                return sendSmsCode(cmd, text(request, "phone"), language);
            case "reload":
                return reply(Wallet.reload(data, accounts, text(request, "tophone"), text(request, "pin")), language);
            case "checkverify":
                return newPassword(text(request, "phone"), text(request, "verifycode"), text(request, "password"), language);
            default:
                break;
        }
        if (!ACCOUNT_CMDS.contains(cmd) && !Ledger.CMDS.contains(cmd) && !Tariffs.CMDS.contains(cmd)
                && !Wallet.CMDS.contains(cmd) && !Payments.CMDS.contains(cmd) && !Services.CMDS.contains(cmd)) {
            return error("-1", "unknownCmd", language);
        }
        JsonObject account = accounts.get(text(request, "phone"));
        if (account == null && !request.has("phone")) {
            // A payment names no phone: the token tells whose it is.
            account = accounts.values().stream().filter(user -> !text(request, "token").isEmpty()
                    && text(user, "token").equals(text(request, "token"))).findFirst().orElse(null);
        }
        if ("queryEleUserInfo".equals(cmd)) {
            // A logged-in user may ask about another number, as the direct payment does.
            return accounts.values().stream().anyMatch(user -> text(user, "token").equals(text(request, "token"))
                    && !text(request, "token").isEmpty()) ? userInfo(account, language) : error("-9", "badToken", language);
        }
        if (account == null || !account.has("token") || !account.get("token").getAsString().equals(text(request, "token"))) {
            return error("-9", "badToken", language);
        }
        JsonObject fields = Ledger.CMDS.contains(cmd) ? Ledger.answer(cmd, account, request)
                : Tariffs.CMDS.contains(cmd) ? Tariffs.answer(cmd, account, request, data, accounts)
                : Payments.CMDS.contains(cmd) ? payments.answer(cmd, account, request)
                : Services.CMDS.contains(cmd) ? Services.answer(cmd, account, request, data, accounts, this::takeSmsCode)
                : "coupanlist".equals(text(request, "messagetype"))
                ? Payments.Coupons.list(account, "0".equals(text(request, "use")), language)
                : Wallet.answer(cmd, account, request, accounts, this::takeSmsCode, billing);
        if (fields != null) {
            return reply(fields, language);
        }
        switch (cmd) {
            case "directQueryBalance": {
                JsonObject answer = ok(language);
                answer.addProperty("fee", account.get("feeCents").getAsString());
                answer.addProperty("haibi", account.get("haibi").getAsString());
                answer.addProperty("haibi_expiring_next_month", account.get("haibiExpiringNextMonth").getAsString());
                return answer;
            }
            case "reset":
                return changePassword(account, "password", text(request, "password"), text(request, "repassword"), language);
            case "modifyPaymentPwd":
                return changePassword(account, "payPassword", text(request, "oldpasswd"), text(request, "newpasswd"), language);
            case "messagecenterlist":
                return systemMessages(request.get("id").getAsInt(), request.get("pagesize").getAsInt(), language);
            default: // queryUnlimitedNightPackage
                return account.get("nightPackage").getAsBoolean() ? ok(language) : error("-1", "noNightPackage", language);
        }
    }

    /** A page of the system messages, newest first, after the message with the id given (0: from the newest). */
    private JsonObject systemMessages(int after, int pageSize, String language) {
        JsonArray page = new JsonArray();
        JsonArray all = data.getAsJsonArray("systemMessages");
        for (int i = all.size() - 1; i >= 0 && page.size() < pageSize; i--) {
            JsonObject message = all.get(i).getAsJsonObject();
            if (after == 0 || message.get("id").getAsInt() < after) {
                JsonObject item = message.deepCopy();
                item.addProperty("title", localized(message.getAsJsonObject("title"), language));
                item.addProperty("content", localized(message.getAsJsonObject("content"), language));
                page.add(item);
            }
        }
        JsonObject answer = ok(language);
        answer.add("systemlist", page);
        return answer;
    }

    /** The answer of a part of the stand-in: its fields, or its code with the message it names. */
    private JsonObject reply(JsonObject fields, String language) {
        JsonObject answer = fields.has("code")
                ? error(fields.get("code").getAsString(), fields.has("error") ? fields.remove("error").getAsString() : "noRecords", language)
                : ok(language);
        fields.entrySet().forEach(field -> answer.add(field.getKey(), field.getValue()));
        return answer;
    }

    /** Whether the number has a wallet, and the name of its owner. */
    private JsonObject userInfo(JsonObject account, String language) {
        if (account == null) {
            return error("-1", "noAccount", language);
        }
        JsonObject answer = ok(language);
        answer.addProperty("accounttype", account.get("accountType").getAsString());
        answer.addProperty("name", account.get("name").getAsString());
        return answer;
    }

    /** Sends an SMS code: to any number for a registration, to a known one for the others. */
    private JsonObject sendSmsCode(String cmd, String phone, String language) {
        if (phone.isEmpty() || (!"registervc".equals(cmd) && !accounts.containsKey(phone))) {
            return error("-1", "noAccount", language);
        }
        if ("wvercode".equals(cmd) && "1".equals(accounts.get(phone).get("accountType").getAsString())) {
            return error("-1", "walletExists", language);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": your code is " + code);
        return ok(language);
    }

    /** Whether the code is the last one sent to the phone; a code serves once. */
    private boolean takeSmsCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** A new account on the regular plan, or on the MiFi data plan for a MiFi registration. */
    private JsonObject register(String phone, String code, String password, String name, boolean mifi, String language) {
        if (accounts.containsKey(phone)) {
            return error("-2", "accountExists", language);
        }
        if (!takeSmsCode(phone, code)) {
            return error("-4", "wrongCode", language);
        }
        JsonObject account = data.getAsJsonObject("newAccount").deepCopy();
        account.addProperty("phone", phone);
        account.addProperty("password", password);
        account.addProperty("name", name);
        account.addProperty("subsId", "S" + (1000 + accounts.size() + 1));
        account.addProperty("joined", java.time.LocalDate.now().toString());
        if (mifi) {
            account.addProperty("plan", "MiFi_Data_Subsplan");
            account.addProperty("planName", "MiFi Data");
        }
        Ledger.load(account);
        accounts.put(phone, account);
        return error("0", "registered", language);
    }

    /** A forgotten password: the SMS code stands for the old one. */
    private JsonObject newPassword(String phone, String code, String password, String language) {
        JsonObject account = accounts.get(phone);
        if (account == null) {
            return error("-1", "noAccount", language);
        }
        if (!takeSmsCode(phone, code)) {
            return error("-4", "wrongCode", language);
        }
        account.addProperty("password", password);
        return ok(language);
    }

    private JsonObject changePassword(JsonObject account, String key, String old, String password, String language) {
        if (!account.get(key).getAsString().equals(old)) {
            return error("-1", "wrongPassword", language);
        }
        account.addProperty(key, password);
        return ok(language);
    }

    private JsonObject login(String phone, String password, String language) {
        JsonObject account = accounts.get(phone);
        if (account == null) {
            return error("-1", "noAccount", language);
        }
        if (!account.get("password").getAsString().equals(password)) {
            return error("-1", "wrongPassword", language);
        }
        String token = UUID.randomUUID().toString();
        account.addProperty("token", token);
        JsonObject answer = error("0", "loginOk", language);
        answer.addProperty("token", token);
        answer.addProperty("SubsId", account.get("subsId").getAsString());
        answer.addProperty("CustName", account.get("name").getAsString());
        answer.addProperty("exist", account.get("exist").getAsString());
        return answer;
    }

    /** The adverts in the request's language, with their images served by this stand-in. */
    private JsonArray adverts(JsonArray source, String language) {
        JsonArray adverts = new JsonArray();
        if (source == null) {
            return adverts;
        }
        for (JsonElement element : source) {
            JsonObject advert = element.getAsJsonObject().deepCopy();
            advert.addProperty("title", localized(advert.getAsJsonObject("title"), language));
            advert.addProperty("image", url() + "/images/" + advert.get("image").getAsString() + ".png");
            adverts.add(advert);
        }
        return adverts;
    }

    private JsonObject apk() {
        JsonObject apk = data.getAsJsonObject("apk");
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("versioncode", apk.get("versionCode").getAsString());
        answer.addProperty("versionname", apk.get("versionName").getAsString());
        answer.addProperty("remark", apk.get("remark").getAsString());
        answer.addProperty("url", url() + apk.get("url").getAsString());
        return answer;
    }

    private static JsonObject list(JsonArray list) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("msg", "");
        answer.add("list", list);
        return answer;
    }

    private JsonObject ok(String language) {
        return error("0", "ok", language);
    }

    private JsonObject error(String code, String message, String language) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", localized(data.getAsJsonObject("messages").getAsJsonObject(message), language));
        return answer;
    }

    private static String localized(JsonObject texts, String language) {
        JsonElement text = texts.get(language);
        return (text != null ? text : texts.get("en")).getAsString();
    }


    // ---- /fcQueryController: the recommendation server

    private void recommend(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            request = new JsonObject();
        }
        JsonObject answer;
        synchronized (this) {
            answer = Recommend.answer(data.getAsJsonObject("recommend"), request, url());
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- pages of the operator's web sites, and the game list

    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonElement title;
        synchronized (this) {
            title = data.getAsJsonObject("pages").get(path);
        }
        if (title == null) {
            send(exchange, 404, "text/html; charset=utf-8", "<html><body><h1>No such page</h1></body></html>"
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<html><head><title>" + title.getAsString() + "</title></head><body><h1>" + title.getAsString()
                + "</h1></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void games(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        JsonArray games = new JsonArray();
        synchronized (this) {
            for (JsonElement element : data.getAsJsonArray("games")) {
                JsonObject game = element.getAsJsonObject().deepCopy();
                game.addProperty("gameIcon", url() + "/images/" + game.get("gameIcon").getAsString() + ".png");
                game.addProperty("gameUrl", url() + game.get("gameUrl").getAsString());
                games.add(game);
            }
        }
        answer.add("gameList", games);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- /images/: one solid placeholder colour per image name

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f));
        g.fillRect(0, 0, 320, 160);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    // ---- /download/: the app's published version, a placeholder package naming its version

    private void download(HttpExchange exchange) throws IOException {
        String version;
        synchronized (this) {
            JsonElement other = data.getAsJsonObject("apps").get(exchange.getRequestURI().getPath());
            version = other != null ? other.getAsString()
                    : exchange.getRequestURI().getPath().startsWith("/download/")
                    ? "Mobile Hall " + data.getAsJsonObject("apk").get("versionName").getAsString() : null;
        }
        if (version == null) {
            send(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        send(exchange, 200, "application/vnd.android.package-archive", apk.toByteArray());
    }

    // ---- /iFileAddDo: the file server of uploaded pictures (multipart/form-data, field "file")

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + (type == null ? "" : type.replaceFirst("^.*boundary=", ""));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 0 || end < 0 || !type.startsWith("multipart/form-data")) {
            send(exchange, 400, "text/plain", "Expected a multipart file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = UUID.randomUUID() + ".jpg";
        synchronized (this) {
            files.put(name, Arrays.copyOfRange(body, start + 4, end));
        }
        JsonObject image = new JsonObject();
        image.addProperty("url", url() + "/files/" + name);
        JsonArray images = new JsonArray();
        images.add(image);
        JsonObject stored = new JsonObject();
        stored.add("images", images);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.add("data", stored);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] picture;
        synchronized (this) {
            picture = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        }
        if (picture == null) {
            send(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "image/jpeg", picture);
        }
    }

    // ---- the Wing payment provider

    private void wingToken(HttpExchange exchange) throws IOException {
        JsonObject order;
        try (InputStream in = exchange.getRequestBody()) {
            order = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            wingOrders.put(token, order);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void wingPage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String token = query == null ? "" : URLDecoder.decode(query.replaceFirst("^token=", ""), "UTF-8");
        JsonObject order;
        synchronized (this) {
            order = wingOrders.get(token);
        }
        if (order == null) {
            send(exchange, 404, "text/plain", "Unknown payment".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean paid = billing.charge(text(order, "phone"), "wing", Math.round(order.get("amount").getAsDouble() * 100));
        String page = "<html><body><h1>" + (paid ? "Paid" : "Not paid") + "</h1></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
