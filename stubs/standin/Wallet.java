package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the operator stand-in: the e-wallet of an account (whether it is open, its payment
 * password, security question and ID, its deposit) and what is paid with it or with the balance
 * and Haibi: phone bills, direct payments to another number, scratch cards, Haibi bought and
 * given. Outside payment services (Alipay, UnionPay) ask the Billing decision.
 */
final class Wallet {

    /** The cmds that need the token of the phone they name. */
    static final Set<String> CMDS = new HashSet<>(Arrays.asList(
            "queryConsumerMpayDetail", "wregister", "equeryBalance", "phonebillOrderEpay", "zfbPayNew",
            "unionPayNew", "purchasingDirectPayment", "buyHaibi", "passhaibilist", "passhaibi", "wreset",
            "wchecktype", "vmsg", "wresetpassword"));

    private Wallet() {
    }

    /** The answer's fields, or an answer with its own "code" and the message key under "error". */
    static JsonObject answer(String cmd, JsonObject account, JsonObject request, Map<String, JsonObject> accounts,
                             Codes codes, OperatorServer.Billing billing) {
        JsonObject answer = new JsonObject();
        switch (cmd) {
            case "queryConsumerMpayDetail":
                answer.addProperty("accounttype", account.get("accountType").getAsString());
                answer.addProperty("balance", account.get("depositCents").getAsString());
                answer.addProperty("recharge", String.valueOf(
                        Ledger.sum(Ledger.records(account, "depositIn", Ledger.month(0)), "amount")));
                return answer;
            case "wregister":
                if (!codes.take(Json.text(request, "phone"), Json.text(request, "verifycode"))) {
                    return Json.error("-4", "wrongCode");
                }
                if ("1".equals(account.get("accountType").getAsString())) {
                    return Json.error("-7", "walletExists");
                }
                account.addProperty("accountType", "1");
                account.addProperty("payPassword", Json.text(request, "password"));
                account.addProperty("certType", Json.text(request, "certtype"));
                account.addProperty("certNum", Json.text(request, "certnum"));
                account.addProperty("walletQuestion", Json.text(request, "question"));
                account.addProperty("walletAnswer", Json.text(request, "answer"));
                return answer;
            case "equeryBalance":
                answer.addProperty("fee", account.get("depositCents").getAsString());
                answer.addProperty("haibi", account.get("haibi").getAsString());
                return answer;
            case "phonebillOrderEpay":
                return payBill(account, request, accounts);
            case "zfbPayNew":
            case "unionPayNew": {
                JsonObject to = accounts.get(Json.text(request, "tophone"));
                if (to == null) {
                    return Json.error("21", "noAccount");
                }
                long cents = Long.parseLong(Json.text(request, "money"));
                String provider = "zfbPayNew".equals(cmd) ? "Alipay" : "UnionPay";
                if (billing.charge(account.get("phone").getAsString(), provider, cents)) {
                    recharge(to, cents, provider);
                }
                answer.addProperty("zfbPayNew".equals(cmd) ? "orderinfo" : "tn", UUID.randomUUID().toString());
                return answer;
            }
            case "purchasingDirectPayment":
                return payDirectly(account, request, accounts);
            case "buyHaibi": {
                if (!account.get("payPassword").getAsString().equals(Json.text(request, "passwd"))) {
                    return Json.error("11", "wrongPayPassword");
                }
                long cents = Long.parseLong(Json.text(request, "money"));
                if (cents <= 0 || cents > account.get("feeCents").getAsLong()) {
                    return Json.error("-1", "notEnoughBalance");
                }
                account.addProperty("feeCents", account.get("feeCents").getAsLong() - cents);
                JsonObject purchase = Ledger.add(account, "purchase");
                purchase.addProperty("amount", String.valueOf(cents));
                purchase.addProperty("remark", "Haibi");
                grantHaibi(account, Long.parseLong(Json.text(request, "haibi")), "Bought", 12);
                return answer;
            }
            case "passhaibilist": {
                JsonArray list = new JsonArray();
                for (JsonObject grant : Ledger.records(account, "haibiIn", null)) {
                    LocalDate end = end(grant);
                    if (grant.get("rest").getAsLong() > 0 && !end.isBefore(LocalDate.now())) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", grant.get("id").getAsString());
                        row.addProperty("haibi", grant.get("rest").getAsString());
                        row.addProperty("chargereason", grant.get("reason").getAsString());
                        row.addProperty("endDate", end.toString());
                        row.addProperty("restDay", String.valueOf(end.toEpochDay() - LocalDate.now().toEpochDay()));
                        list.add(row);
                    }
                }
                answer.add("list", list);
                return answer;
            }
            case "passhaibi":
                return giveHaibi(account, request, accounts);
            case "wreset":
                if (!codes.take(account.get("phone").getAsString(), Json.text(request, "verifycode"))) {
                    return Json.error("-13", "wrongCode");
                }
                if (!account.get("payPassword").getAsString().equals(Json.text(request, "password"))) {
                    return Json.error("-11", "wrongPayPassword");
                }
                account.addProperty("payPassword", Json.text(request, "newpassword"));
                return answer;
            case "wchecktype":
                if (!"1".equals(account.get("accountType").getAsString())) {
                    return Json.error("-2", "noWallet");
                }
                answer.addProperty("question", account.get("walletQuestion").getAsString());
                answer.addProperty("certtype", account.get("certType").getAsString());
                return answer;
            case "vmsg": {
                if (!"1".equals(account.get("accountType").getAsString())) {
                    return Json.error("-2", "noWallet");
                }
                boolean byId = "901".equals(Json.text(request, "ctype"));
                String expected = account.get(byId ? "certNum" : "walletAnswer").getAsString();
                if (!expected.equalsIgnoreCase(Json.text(request, "answer"))
                        || !byId && !account.get("walletQuestion").getAsString().equals(Json.text(request, "question"))) {
                    return Json.error("-1", "wrongAnswer");
                }
                account.addProperty("payPasswordResettable", true);
                answer.addProperty("question", account.get("walletQuestion").getAsString());
                return answer;
            }
            case "wresetpassword":
                if (!account.has("payPasswordResettable")) {
                    return Json.error("-1", "wrongAnswer");
                }
                if (!codes.take(account.get("phone").getAsString(), Json.text(request, "verifycode"))) {
                    return Json.error("-4", "wrongCode");
                }
                account.remove("payPasswordResettable");
                account.addProperty("payPassword", Json.text(request, "password"));
                return answer;
            default:
                return null;
        }
    }

    /** A scratch card: its value goes to the number's balance, once. */
    static JsonObject reload(JsonObject data, Map<String, JsonObject> accounts, String phone, String pin) {
        JsonObject to = accounts.get(phone);
        for (JsonElement element : data.getAsJsonArray("cards")) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("pin").getAsString().equals(pin)) {
                if (to == null || card.get("used").getAsBoolean()) {
                    break;
                }
                card.addProperty("used", true);
                recharge(to, card.get("cents").getAsLong(), "Scratch card");
                return new JsonObject();
            }
        }
        return Json.error("-1", to == null ? "noAccount" : "badCard");
    }

    /** A phone bill paid from the wallet's deposit and Haibi (100 Haibi to the dollar). */
    private static JsonObject payBill(JsonObject account, JsonObject request, Map<String, JsonObject> accounts) {
        if (!account.get("payPassword").getAsString().equals(Json.text(request, "password"))) {
            return Json.error("11", "wrongPayPassword");
        }
        JsonObject to = accounts.get(Json.text(request, "tophone"));
        if (to == null) {
            return Json.error("21", "noAccount");
        }
        long amount = Long.parseLong(Json.text(request, "amount"));
        long money = Long.parseLong(Json.text(request, "money"));
        long haibi = Json.text(request, "haibi").isEmpty() ? 0 : Long.parseLong(Json.text(request, "haibi"));
        if (money + haibi != amount || money > account.get("depositCents").getAsLong()
                || haibi > account.get("haibi").getAsLong()) {
            return Json.error("-1", "notEnoughBalance");
        }
        account.addProperty("depositCents", account.get("depositCents").getAsLong() - money);
        JsonObject out = Ledger.add(account, "depositOut");
        out.addProperty("amount", String.valueOf(money));
        out.addProperty("subject", "Phone bill " + to.get("phone").getAsString());
        if (haibi > 0) {
            spendHaibi(account, haibi, "Phone bill");
        }
        recharge(to, amount, "E-wallet");
        return new JsonObject();
    }

    /** An amount moved from the payer's deposit to another wallet's deposit. */
    private static JsonObject payDirectly(JsonObject account, JsonObject request, Map<String, JsonObject> accounts) {
        if (!account.get("payPassword").getAsString().equals(Json.text(request, "password"))) {
            return Json.error("11", "wrongPayPassword");
        }
        JsonObject to = accounts.get(Json.text(request, "tophone"));
        long cents = Long.parseLong(Json.text(request, "money"));
        if (to == null || to == account) {
            return Json.error("21", "noAccount");
        }
        if (cents <= 0 || cents > account.get("depositCents").getAsLong()) {
            return Json.error("-1", "notEnoughBalance");
        }
        account.addProperty("depositCents", account.get("depositCents").getAsLong() - cents);
        to.addProperty("depositCents", to.get("depositCents").getAsLong() + cents);
        String from = account.get("phone").getAsString();
        String toPhone = to.get("phone").getAsString();
        JsonObject out = Ledger.add(account, "depositOut");
        out.addProperty("amount", String.valueOf(cents));
        out.addProperty("subject", "To " + toPhone);
        JsonObject in = Ledger.add(to, "depositIn");
        in.addProperty("amount", String.valueOf(cents));
        in.addProperty("identification", "From " + from);
        String trace = "T" + UUID.randomUUID().toString().substring(0, 8);
        for (JsonObject side : new JsonObject[]{account, to}) {
            JsonObject transfer = Ledger.add(side, "transfer");
            transfer.addProperty("cmd", "transfer");
            transfer.addProperty("systemtrace", trace);
            transfer.addProperty("from", from);
            transfer.addProperty("to", toPhone);
            transfer.addProperty("cash", String.valueOf(cents));
            transfer.addProperty("haibi", "0");
        }
        return new JsonObject();
    }

    /** Haibi of chosen grants ("[{id:..,haibi:..}]") given to another number. */
    private static JsonObject giveHaibi(JsonObject account, JsonObject request, Map<String, JsonObject> accounts) {
        if (!account.get("payPassword").getAsString().equals(Json.text(request, "password"))) {
            return Json.error("11", "wrongPayPassword");
        }
        JsonObject to = accounts.get(Json.text(request, "tophone"));
        if (to == null || to == account) {
            return Json.error("-1", "noAccount");
        }
        JsonArray chosen = JsonParser.parseString(Json.text(request, "passlist")).getAsJsonArray();
        long sum = 0;
        for (JsonElement element : chosen) {
            JsonObject grant = grant(account, element.getAsJsonObject().get("id").getAsString());
            long haibi = element.getAsJsonObject().get("haibi").getAsLong();
            if (grant == null || haibi <= 0 || haibi > grant.get("rest").getAsLong()) {
                return Json.error("-1", "notEnoughHaibi");
            }
            sum += haibi;
        }
        for (JsonElement element : chosen) {
            JsonObject grant = grant(account, element.getAsJsonObject().get("id").getAsString());
            grant.addProperty("rest", grant.get("rest").getAsLong() - element.getAsJsonObject().get("haibi").getAsLong());
        }
        account.addProperty("haibi", account.get("haibi").getAsLong() - sum);
        JsonObject out = Ledger.add(account, "haibiOut");
        out.addProperty("haibi", String.valueOf(sum));
        out.addProperty("reason", "To " + to.get("phone").getAsString());
        grantHaibi(to, sum, "From " + account.get("phone").getAsString(), 3);
        return new JsonObject();
    }

    private static JsonObject grant(JsonObject account, String id) {
        for (JsonObject grant : Ledger.records(account, "haibiIn", null)) {
            if (grant.get("id").getAsString().equals(id)) {
                return grant;
            }
        }
        return null;
    }

    private static LocalDate end(JsonObject grant) {
        return LocalDate.parse(grant.get("time").getAsString().substring(0, 10)).plusMonths(grant.get("validMonths").getAsLong());
    }

    private static void grantHaibi(JsonObject account, long haibi, String reason, int months) {
        account.addProperty("haibi", account.get("haibi").getAsLong() + haibi);
        JsonObject in = Ledger.add(account, "haibiIn");
        in.addProperty("haibi", String.valueOf(haibi));
        in.addProperty("rest", String.valueOf(haibi));
        in.addProperty("validMonths", months);
        in.addProperty("reason", reason);
    }

    /** Haibi spent, taken from the grants that end first. */
    private static void spendHaibi(JsonObject account, long haibi, String reason) {
        long left = haibi;
        java.util.List<JsonObject> grants = Ledger.records(account, "haibiIn", null);
        grants.sort((a, b) -> end(a).compareTo(end(b)));
        for (JsonObject grant : grants) {
            long take = Math.min(left, grant.get("rest").getAsLong());
            grant.addProperty("rest", grant.get("rest").getAsLong() - take);
            left -= take;
        }
        account.addProperty("haibi", account.get("haibi").getAsLong() - haibi);
        JsonObject out = Ledger.add(account, "haibiOut");
        out.addProperty("haibi", String.valueOf(haibi));
        out.addProperty("reason", reason);
    }

    private static void recharge(JsonObject to, long cents, String remark) {
        to.addProperty("feeCents", to.get("feeCents").getAsLong() + cents);
        JsonObject record = Ledger.add(to, "recharge");
        record.addProperty("amount", String.valueOf(cents));
        record.addProperty("remark", remark);
    }

    /** The SMS codes the stand-in sent, each good once. */
    interface Codes {
        boolean take(String phone, String code);
    }
}
