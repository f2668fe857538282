package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the operator stand-in: QR payments. It holds the codes the app draws (a user's pay
 * code, a collection code, a member code, a coupon's code) with what has been asked of them, the
 * merchants of the data file with their orders and takings, and refuel orders for pay codes.
 * Payments are debited from the payer's wallet deposit and credited to the collector or merchant.
 * {@link #scan} is a merchant's terminal scanning a code a user shows.
 */
final class Payments {

    /** The cmds; each needs the token of the account it acts for. */
    static final Set<String> CMDS = new HashSet<>(Arrays.asList(
            "createmultipleorder", "querymultipleorder", "createpayqrcode", "changeqrcode", "searchpayqrcode",
            "chargepayqrcode", "submitpayqrcode", "scanpayqrcode", "gsconsumerorder", "purchasingPayment",
            "driverqueryorder", "qrcode", "queryqrcode", "ordercoupan"));

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Every code the stand-in issued, by its text. */
    private final Map<String, JsonObject> codes = new HashMap<>();
    private final JsonObject data;
    private final Map<String, JsonObject> accounts;

    Payments(JsonObject data, Map<String, JsonObject> accounts) {
        this.data = data;
        this.accounts = accounts;
        for (JsonElement order : data.getAsJsonArray("merchantOrders")) {
            codes.put(order.getAsJsonObject().get("uuid").getAsString(), order.getAsJsonObject());
        }
    }

    /** The answer's fields, or an answer with its own "code" and the message key under "error". */
    JsonObject answer(String cmd, JsonObject account, JsonObject request) {
        JsonObject answer = new JsonObject();
        switch (cmd) {
            case "createmultipleorder":
                answer.addProperty("qrcode", issue("pay", account).get("code").getAsString());
                return answer;
            case "querymultipleorder": {
                JsonObject code = own(account, Json.text(request, "qrcode"));
                if (code == null) {
                    return Json.error("-1", "unknownCode");
                }
                if (code.has("refuel")) {
                    answer.addProperty("type", "1");
                    answer.addProperty("money", code.getAsJsonObject("refuel").get("money").getAsInt());
                } else if (code.has("member")) {
                    answer.addProperty("type", "2");
                    answer.addProperty("status", code.get("member").getAsString());
                } else {
                    answer.addProperty("type", "3");
                    answer.addProperty("status", code.get("status").getAsString());
                    answer.addProperty("qcode", code.get("code").getAsString());
                }
                return answer;
            }
            case "createpayqrcode":
            case "qrcode":
                answer.addProperty("qcode", issue("qrcode".equals(cmd) ? "member" : "collect", account).get("code").getAsString());
                return answer;
            case "changeqrcode": {
                JsonObject code = own(account, Json.text(request, "qcode"));
                if (code == null) {
                    return Json.error("-1", "unknownCode");
                }
                code.addProperty("amount", Json.text(request, "amount"));
                answer.addProperty("qcode", code.get("code").getAsString());
                return answer;
            }
            case "searchpayqrcode":
            case "scanpayqrcode": {
                JsonObject code = codes.get(Json.text(request, "qcode"));
                if (code == null || !code.has("status") || code.has("merchant")) {
                    return Json.error("-1", "unknownCode");
                }
                // The side that collects: the owner of a collection code, the one who charged a pay code.
                String side = "collect".equals(code.get("kind").getAsString()) ? "owner" : "collector";
                JsonObject collector = code.has(side) ? accounts.get(code.get(side).getAsString()) : null;
                JsonObject merchant = code.has("merchantCollector") ? merchant(code.get("merchantCollector").getAsString()) : null;
                answer.addProperty("status", code.get("status").getAsString());
                answer.addProperty("qcode", code.get("code").getAsString());
                answer.addProperty("amount", code.has("amount") ? code.get("amount").getAsString() : "0");
                answer.addProperty("custname", collector != null ? collector.get("name").getAsString()
                        : merchant != null ? merchant.get("name").getAsString() : "");
                answer.addProperty("account", collector == null ? "" : collector.get("phone").getAsString());
                answer.addProperty("paytype", "E-wallet");
                answer.addProperty("paymethod", "E-wallet");
                answer.addProperty("balance", account.get("depositCents").getAsString());
                return answer;
            }
            case "chargepayqrcode": {
                JsonObject code = codes.get(Json.text(request, "qcode"));
                if (code == null || !"pay".equals(code.get("kind").getAsString()) || account == owner(code)) {
                    return Json.error("-1", "unknownCode");
                }
                code.addProperty("collector", account.get("phone").getAsString());
                code.addProperty("amount", Json.text(request, "amount"));
                code.addProperty("status", "2");
                return answer;
            }
            case "submitpayqrcode":
                return submit(account, request);
            case "gsconsumerorder": {
                JsonObject order = codes.get(Json.text(request, "uuid"));
                if (order == null || !order.has("merchant")) {
                    return Json.error("-1", "unknownCode");
                }
                if (!"0".equals(order.get("status").getAsString())) {
                    return Json.error("-9", "orderPaid");
                }
                for (String key : new String[]{"uuid", "amount", "money", "fee", "createtime"}) {
                    answer.add(key, order.get(key));
                }
                answer.addProperty("businessname", merchant(order.get("merchant").getAsString()).get("name").getAsString());
                return answer;
            }
            case "driverqueryorder": {
                JsonObject code = codes.get(Json.text(request, "uuid"));
                if (code == null || !code.has("refuel") || owner(code) != account) {
                    return Json.error("-1", "unknownCode");
                }
                JsonObject order = code.getAsJsonObject("refuel");
                for (String key : new String[]{"money", "company", "platenum", "status"}) {
                    answer.add(key, order.get(key));
                }
                answer.addProperty("haibi", account.get("haibi").getAsString());
                answer.addProperty("backmoney", "0");
                return answer;
            }
            case "purchasingPayment":
                return purchase(account, request);
            case "queryqrcode": {
                JsonObject code = own(account, Json.text(request, "qcode"));
                if (code == null) {
                    return Json.error("-1", "unknownCode");
                }
                answer.addProperty("status", code.has("member") ? code.get("member").getAsString() : "0");
                return answer;
            }
            case "ordercoupan": {
                JsonObject coupon = Coupons.coupon(account, Json.text(request, "coupan_id"));
                if (coupon == null || coupon.get("used").getAsBoolean()) {
                    return Json.error("-1", "couponUsed");
                }
                JsonObject code = issue("coupon", account);
                code.addProperty("coupon", coupon.get("id").getAsString());
                answer.addProperty("uuid", code.get("code").getAsString());
                return answer;
            }
            default:
                return null;
        }
    }

    /**
     * A merchant's terminal scans a code a user shows and charges it: a pay code gets an order of
     * that amount (a refuel order at a station, else a payment the user confirms); a member code
     * is checked; a coupon's code uses the coupon. False when the code or merchant is unknown.
     */
    synchronized boolean scan(String text, String merchantCode, long cents) {
        JsonObject code = codes.get(text);
        JsonObject merchant = merchant(merchantCode);
        if (code == null || merchant == null || code.has("merchant")) {
            return false;
        }
        JsonObject owner = owner(code);
        switch (code.get("kind").getAsString()) {
            case "pay":
                if ("refuel".equals(merchant.get("kind").getAsString())) {
                    JsonObject order = new JsonObject();
                    order.addProperty("money", cents);
                    order.addProperty("company", merchant.get("name").getAsString());
                    order.addProperty("platenum", owner.get("plate").getAsString());
                    order.addProperty("merchant", merchantCode);
                    order.addProperty("status", "0");
                    code.add("refuel", order);
                } else {
                    code.addProperty("merchantCollector", merchantCode);
                    code.addProperty("amount", String.valueOf(cents));
                    code.addProperty("status", "2");
                }
                return true;
            case "member":
                code.addProperty("member", owner.get("member").getAsBoolean() ? "1" : "2");
                return true;
            case "coupon": {
                JsonObject coupon = Coupons.coupon(owner, code.get("coupon").getAsString());
                coupon.addProperty("used", true);
                coupon.addProperty("useTime", LocalDateTime.now().format(TIME));
                codes.remove(text);
                return true;
            }
            default:
                return false;
        }
    }

    /** Pays a pay code charged by a collector, or a collection code, with the payment password. */
    private JsonObject submit(JsonObject payer, JsonObject request) {
        JsonObject code = codes.get(Json.text(request, "qcode"));
        if (code == null || !code.has("status") || "3".equals(code.get("status").getAsString())) {
            return Json.error("-1", "unknownCode");
        }
        if (!payer.get("payPassword").getAsString().equals(Json.text(request, "passwd"))) {
            return Json.error("11", "wrongPayPassword");
        }
        long cents = Math.round(Double.parseDouble(code.has("amount") ? code.get("amount").getAsString()
                : Json.text(request, "amount")));
        boolean collect = "collect".equals(code.get("kind").getAsString());
        JsonObject collector = collect ? owner(code) : code.has("collector") ? accounts.get(code.get("collector").getAsString()) : null;
        if (collect ? collector == payer : owner(code) != payer) {
            return Json.error("-1", "unknownCode");
        }
        String name = collector != null ? collector.get("name").getAsString()
                : merchant(code.get("merchantCollector").getAsString()).get("name").getAsString();
        if (!debit(payer, cents, "To " + name)) {
            return Json.error("-1", "notEnoughBalance");
        }
        if (collector != null) {
            credit(collector, cents, "From " + payer.get("phone").getAsString());
        } else {
            takings(code.get("merchantCollector").getAsString(), cents);
        }
        code.addProperty("status", "3");
        JsonObject answer = new JsonObject();
        answer.addProperty("custname", name);
        answer.addProperty("phone", collector != null ? collector.get("phone").getAsString() : "");
        answer.addProperty("amount", String.valueOf(cents));
        answer.addProperty("qcode", code.get("code").getAsString());
        answer.addProperty("paymethod", "E-wallet");
        answer.addProperty("subtime", LocalDateTime.now().format(TIME));
        answer.addProperty("balance", payer.get("depositCents").getAsString());
        return answer;
    }

    /** Pays a merchant's order, or a refuel order with Haibi towards it, from the deposit. */
    private JsonObject purchase(JsonObject payer, JsonObject request) {
        JsonObject code = codes.get(Json.text(request, "uuid"));
        JsonObject order = code == null ? null : code.has("refuel") ? code.getAsJsonObject("refuel") : code.has("merchant") ? code : null;
        if (order == null || code.has("refuel") && owner(code) != payer) {
            return Json.error("-1", "unknownCode");
        }
        if (!"0".equals(order.get("status").getAsString())) {
            return Json.error("-9", "orderPaid");
        }
        if (!payer.get("payPassword").getAsString().equals(Json.text(request, "password"))) {
            return Json.error("11", "wrongPayPassword");
        }
        long cents = Long.parseLong(Json.text(request, "money"));
        long haibi = Json.text(request, "haibi").isEmpty() ? 0 : Long.parseLong(Json.text(request, "haibi"));
        // A refuel order's total is paid from the deposit and with Haibi; a merchant order's price
        // is paid at the fee its order says is due.
        long price = code.has("refuel") ? order.get("money").getAsLong() : order.get("amount").getAsLong();
        long due = code.has("refuel") ? cents : order.get("fee").getAsLong();
        if (cents + haibi != price || haibi > payer.get("haibi").getAsLong()) {
            return Json.error("-1", "wrongAmount");
        }
        JsonObject merchant = merchant(order.get("merchant").getAsString());
        if (!debit(payer, due, merchant.get("name").getAsString())) {
            return Json.error("-1", "notEnoughBalance");
        }
        if (haibi > 0) {
            payer.addProperty("haibi", payer.get("haibi").getAsLong() - haibi);
            JsonObject out = Ledger.add(payer, "haibiOut");
            out.addProperty("haibi", String.valueOf(haibi));
            out.addProperty("reason", merchant.get("name").getAsString());
        }
        takings(order.get("merchant").getAsString(), due + haibi);
        order.addProperty("status", "1");
        JsonObject record = Ledger.add(payer, "order");
        record.addProperty("uuid", Json.text(request, "uuid"));
        record.addProperty("businesscode", order.get("merchant").getAsString());
        record.addProperty("businessname", merchant.get("name").getAsString());
        record.addProperty("money", String.valueOf(due));
        record.addProperty("amount", String.valueOf(price));
        record.addProperty("haibi", String.valueOf(haibi));
        record.addProperty("status", "1");
        record.addProperty("phone", payer.get("phone").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("trade_no", UUID.randomUUID().toString());
        answer.addProperty("phone", payer.get("phone").getAsString());
        answer.addProperty("finishtime", record.get("time").getAsString());
        answer.addProperty("total_fee", String.valueOf(price));
        answer.addProperty("haibi", String.valueOf(haibi));
        return answer;
    }

    private static boolean debit(JsonObject payer, long cents, String subject) {
        if (cents <= 0 || cents > payer.get("depositCents").getAsLong()) {
            return false;
        }
        payer.addProperty("depositCents", payer.get("depositCents").getAsLong() - cents);
        JsonObject out = Ledger.add(payer, "depositOut");
        out.addProperty("amount", String.valueOf(cents));
        out.addProperty("subject", subject);
        return true;
    }

    private static void credit(JsonObject collector, long cents, String from) {
        collector.addProperty("depositCents", collector.get("depositCents").getAsLong() + cents);
        JsonObject in = Ledger.add(collector, "depositIn");
        in.addProperty("amount", String.valueOf(cents));
        in.addProperty("identification", from);
    }

    private void takings(String merchantCode, long cents) {
        JsonObject merchant = merchant(merchantCode);
        merchant.addProperty("takingsCents", merchant.get("takingsCents").getAsLong() + cents);
    }

    private JsonObject issue(String kind, JsonObject owner) {
        JsonObject code = new JsonObject();
        code.addProperty("code", kind.substring(0, 1).toUpperCase() + UUID.randomUUID().toString().replace("-", "").substring(0, 15));
        code.addProperty("kind", kind);
        code.addProperty("owner", owner.get("phone").getAsString());
        if (!"member".equals(kind) && !"coupon".equals(kind)) {
            code.addProperty("status", "1");
        }
        codes.put(code.get("code").getAsString(), code);
        return code;
    }

    private JsonObject own(JsonObject account, String text) {
        JsonObject code = codes.get(text);
        return code != null && owner(code) == account ? code : null;
    }

    private JsonObject owner(JsonObject code) {
        return code.has("owner") ? accounts.get(code.get("owner").getAsString()) : null;
    }

    private JsonObject merchant(String code) {
        for (JsonElement merchant : data.getAsJsonArray("merchants")) {
            if (merchant.getAsJsonObject().get("code").getAsString().equals(code)) {
                return merchant.getAsJsonObject();
            }
        }
        return null;
    }

    /** The coupons of an account. */
    static final class Coupons {

        private Coupons() {
        }

        static JsonObject coupon(JsonObject account, String id) {
            for (JsonElement coupon : account.getAsJsonArray("coupons")) {
                if (coupon.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return coupon.getAsJsonObject();
                }
            }
            return null;
        }

        /** The coupon list the coupon screens read: used ("0") or unused ("1"), grouped by kind. */
        static JsonObject list(JsonObject account, boolean used, String language) {
            JsonObject groups = new JsonObject();
            JsonArray sort = new JsonArray();
            for (JsonElement element : account.getAsJsonArray("coupons")) {
                JsonObject coupon = element.getAsJsonObject();
                if (coupon.get("used").getAsBoolean() != used) {
                    continue;
                }
                String kind = coupon.get("kind").getAsString();
                if (!groups.has(kind)) {
                    groups.add(kind, new JsonArray());
                    sort.add(kind);
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", coupon.get("id").getAsString());
                JsonObject title = coupon.getAsJsonObject("title");
                row.addProperty("title", (title.has(language) ? title.get(language) : title.get("en")).getAsString());
                row.addProperty("createtime", coupon.get("createtime").getAsString());
                row.addProperty("coupan_url", coupon.get("url").getAsString());
                row.addProperty("use_time", coupon.has("useTime") ? coupon.get("useTime").getAsString() : "");
                groups.getAsJsonArray(kind).add(row);
            }
            groups.add("sort", sort);
            JsonObject answer = new JsonObject();
            answer.add("coupanlist", groups);
            return answer;
        }
    }
}
