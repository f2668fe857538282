package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the operator stand-in: an account's plan and packages, its international-call, roaming
 * and night-package switches, its service language and its data, with the catalogue's prices.
 * Each order is paid from the account's balance, recorded in its ledger and kept for the next
 * request.
 */
final class Tariffs {

    /** The cmds; each needs the token of the phone it names. */
    static final Set<String> CMDS = new HashSet<>(Arrays.asList(
            "queryUser", "queryhappyroaming", "modUserBasicInfo", "setUserInternationCall", "setHappyRoaming",
            "queryThePricePlanExpenses", "queryPriceUsage", "queryPriceUsageNew", "setPriceUsageNew0119",
            "setPriceUsageNew", "unSubscribePriceUsage", "setPriceUsage", "setUnlimitedNightPackage",
            "buyDataTime", "buyData", "queryDataBalanceList", "balTransfer"));

    private static final String[] PLAN_KINDS = {"voicePlan", "dataPlan", "smsPlan"};

    private Tariffs() {
    }

    /**
     * The answer's fields, or an answer with its own "code" and the message key under "error";
     * null for a cmd that is not one of these.
     */
    static JsonObject answer(String cmd, JsonObject account, JsonObject request, JsonObject data,
                             Map<String, JsonObject> accounts) {
        JsonObject answer = new JsonObject();
        switch (cmd) {
            case "queryUser":
            case "modUserBasicInfo":
                if ("modUserBasicInfo".equals(cmd)) {
                    account.addProperty("serviceLanguage", Json.text(request, "tlanguage"));
                }
                owner(account, answer);
                answer.addProperty("callCode", account.get("internationalCall").getAsString());
                return answer;
            case "queryhappyroaming":
                owner(account, answer);
                answer.addProperty("callCode", account.get("roaming").getAsString());
                answer.addProperty("refPhone", account.get("roamingPhone").getAsString());
                return answer;
            case "setUserInternationCall":
                return turn(account, "internationalCall", Json.text(request, "action"));
            case "setHappyRoaming": {
                String phone = Json.text(request, "inphone");
                if ("1".equals(Json.text(request, "action")) && !phone.matches("1\\d{10}")) {
                    return Json.error("-11", "badRoamingNumber");
                }
                account.addProperty("roamingPhone", "1".equals(Json.text(request, "action")) ? "0086" + phone : "");
                return turn(account, "roaming", Json.text(request, "action"));
            }
            case "queryThePricePlanExpenses":
            case "queryPriceUsage":
            case "queryPriceUsageNew":
                return plans(account);
            case "setPriceUsageNew0119":
            case "setPriceUsageNew":
            case "unSubscribePriceUsage":
            case "setPriceUsage": {
                String plans = Json.text(request, "plans");
                if ("setPriceUsage".equals(cmd)) {
                    plans = plans.replaceFirst("^NORREDOR_INCREASING_AMOUNT,", "");
                }
                LocalDate from = "1".equals(Json.text(request, "immediate"))
                        ? LocalDate.now().withDayOfMonth(1).plusMonths(1) : LocalDate.now();
                if ("unSubscribePriceUsage".equals(cmd)) {
                    return unsubscribe(account, plans, data);
                }
                for (String plan : Json.text(request, "unplans").split(",")) {
                    if (!plan.isEmpty()) {
                        unsubscribe(account, plan, data);
                    }
                }
                return order(account, plans.isEmpty() ? new String[0] : plans.split(","), from, data);
            }
            case "setUnlimitedNightPackage":
                if (account.get("nightPackage").getAsBoolean()) {
                    return Json.error("-1", "nightPackageAlready");
                }
                account.addProperty("nightPackage", true);
                return answer;
            case "buyDataTime": {
                JsonObject list = new JsonObject();
                list.addProperty("cash", String.valueOf(boughtCents(account) / 100));
                list.addProperty("data", String.valueOf(boughtMB(account)));
                list.add("link", data.getAsJsonArray("dataPrices"));
                answer.add("list", list);
                return answer;
            }
            case "buyData":
                return buyData(account, Long.parseLong(Json.text(request, "amount")), data);
            case "queryDataBalanceList": {
                JsonArray list = new JsonArray();
                if (account.get("dataMB").getAsLong() > 0) {
                    LocalDate end = LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth());
                    JsonObject balance = new JsonObject();
                    balance.addProperty("balance", account.get("dataMB").getAsString());
                    balance.addProperty("effDate", end.toString());
                    balance.addProperty("stay", String.valueOf(end.toEpochDay() - LocalDate.now().toEpochDay()));
                    balance.addProperty("donate", false);
                    list.add(balance);
                }
                answer.add("list", list);
                return answer;
            }
            case "balTransfer":
                return give(account, accounts.get(Json.text(request, "daccnt")), (long) Double.parseDouble(Json.text(request, "amount")));
            default:
                return null;
        }
    }

    private static void owner(JsonObject account, JsonObject answer) {
        answer.addProperty("CustName", account.get("name").getAsString());
        answer.addProperty("CompletedDate", account.get("joined").getAsString());
        answer.addProperty("PaidFlag", account.get("userType").getAsString());
    }

    /** Turns a switch on (action 1) or off (0); "Y" or "N" is what the screens read. */
    private static JsonObject turn(JsonObject account, String key, String action) {
        if (!"0".equals(action) && !"1".equals(action)) {
            return Json.error("-11", "unknownAction");
        }
        account.addProperty(key, "1".equals(action) ? "Y" : "N");
        account.addProperty(key + "Date", LocalDate.now().toString());
        return new JsonObject();
    }

    /** The account's plans, services and this month's data purchases. */
    private static JsonObject plans(JsonObject account) {
        JsonObject mdata = new JsonObject();
        for (String kind : PLAN_KINDS) {
            mdata.addProperty(kind, account.get(kind).getAsString());
            String since = account.has(kind + "Since") ? account.get(kind + "Since").getAsString() : "";
            mdata.addProperty(kind + "EffDate", since);
            mdata.addProperty(kind + "CreatedDate", since);
            mdata.addProperty(kind + "ExpDate", since.isEmpty() ? ""
                    : LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()).toString());
        }
        mdata.addProperty("wireless", account.get("dataMB").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("dataSum", String.valueOf(boughtMB(account)));
        data.addProperty("cash", String.valueOf(boughtCents(account)));
        data.add("mdata", mdata);
        JsonObject service = new JsonObject();
        service.addProperty("InternationCall", flag(account, "internationalCall"));
        service.addProperty("InternationRoaming", flag(account, "roaming"));
        service.addProperty("HappyRoamingNew", flag(account, "roaming"));
        service.addProperty("wifi_low_rela", "0");
        service.addProperty("wifi_high_rela", "0");
        JsonObject services = new JsonObject();
        services.add("service", service);
        JsonObject roaming = new JsonObject();
        roaming.addProperty("refPhone", account.get("roamingPhone").getAsString());
        roaming.addProperty("callCode", account.get("roaming").getAsString());
        roaming.addProperty("completedDate", account.has("roamingDate") ? account.get("roamingDate").getAsString() : "");
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("servicelist", services);
        answer.add("roamingData", roaming);
        answer.addProperty("happyRoamingPhone", account.get("roamingPhone").getAsString());
        answer.addProperty("PaidFlag", account.get("userType").getAsString());
        return answer;
    }

    private static String flag(JsonObject account, String key) {
        return "Y".equals(account.get(key).getAsString()) ? "1" : "0";
    }

    /** Orders packages of the catalogue, paid together from the balance. */
    private static JsonObject order(JsonObject account, String[] plans, LocalDate from, JsonObject data) {
        JsonObject catalogue = data.getAsJsonObject("packages");
        long price = 0;
        for (String plan : plans) {
            JsonObject entry = catalogue.getAsJsonObject(plan);
            if (entry == null) {
                return Json.error("-1", "unknownPackage");
            }
            if (!plan.equals(account.get(entry.get("kind").getAsString()).getAsString())) {
                price += entry.get("price").getAsLong();
            }
        }
        if (price > account.get("feeCents").getAsLong()) {
            return Json.error("-99", "notEnoughBalance");
        }
        account.addProperty("feeCents", account.get("feeCents").getAsLong() - price);
        for (String plan : plans) {
            JsonObject entry = catalogue.getAsJsonObject(plan);
            String kind = entry.get("kind").getAsString();
            if (plan.equals(account.get(kind).getAsString())) {
                continue;
            }
            account.addProperty(kind, plan);
            account.addProperty(kind + "Since", from.toString());
            if (entry.get("price").getAsLong() > 0) {
                JsonObject purchase = Ledger.add(account, "purchase");
                purchase.addProperty("amount", entry.get("price").getAsString());
                purchase.addProperty("remark", plan);
            }
            if (entry.has("dataMB")) {
                addData(account, entry.get("dataMB").getAsLong(), 0, plan);
            }
        }
        return new JsonObject();
    }

    /** Ends a package: its kind goes back to the catalogue's default. */
    private static JsonObject unsubscribe(JsonObject account, String plan, JsonObject data) {
        JsonObject entry = data.getAsJsonObject("packages").getAsJsonObject(plan);
        if (entry == null || !plan.equals(account.get(entry.get("kind").getAsString()).getAsString())) {
            return Json.error("-1", "notSubscribed");
        }
        String kind = entry.get("kind").getAsString();
        account.addProperty(kind, data.getAsJsonObject("defaultPlans").get(kind).getAsString());
        account.remove(kind + "Since");
        return new JsonObject();
    }

    /** Buys data for an amount in cents: the price list gives the month's total for what is paid. */
    private static JsonObject buyData(JsonObject account, long cents, JsonObject data) {
        if (cents <= 0 || cents > account.get("feeCents").getAsLong()) {
            return Json.error("-99", "notEnoughBalance");
        }
        long mb = total(data, (boughtCents(account) + cents) / 100) - boughtMB(account);
        account.addProperty("feeCents", account.get("feeCents").getAsLong() - cents);
        JsonObject purchase = Ledger.add(account, "purchase");
        purchase.addProperty("amount", String.valueOf(cents));
        purchase.addProperty("remark", "Data " + mb + "MB");
        addData(account, mb, cents, "Data " + mb + "MB");
        return new JsonObject();
    }

    /** The month's data total for what was paid in dollars, as the price list and its tail give it. */
    private static long total(JsonObject data, long dollars) {
        JsonArray prices = data.getAsJsonArray("dataPrices");
        long last = 0;
        for (JsonElement price : prices) {
            JsonObject entry = price.getAsJsonObject();
            if (entry.get("pay").getAsLong() == dollars) {
                return entry.get("total").getAsLong();
            }
            last = entry.get("total").getAsLong();
        }
        return last + (dollars - prices.size()) * 1800;
    }

    private static void addData(JsonObject account, long mb, long cents, String remark) {
        account.addProperty("dataMB", account.get("dataMB").getAsLong() + mb);
        JsonObject in = Ledger.add(account, "dataIn");
        in.addProperty("mb", String.valueOf(mb));
        in.addProperty("cost", String.valueOf(cents));
        in.addProperty("type", cents > 0 ? "Bought" : "Package");
        in.addProperty("remark", remark);
    }

    /** Gives data to another number of the operator. */
    private static JsonObject give(JsonObject account, JsonObject target, long mb) {
        if (target == null || target == account) {
            return Json.error("-1", "noAccount");
        }
        long before = account.get("dataMB").getAsLong();
        if (mb <= 0 || mb > before) {
            return Json.error("-1", "notEnoughData");
        }
        account.addProperty("dataMB", before - mb);
        target.addProperty("dataMB", target.get("dataMB").getAsLong() + mb);
        JsonObject out = Ledger.add(account, "dataOut");
        out.addProperty("mb", String.valueOf(mb));
        out.addProperty("type", "Given");
        out.addProperty("remark", "To " + target.get("phone").getAsString());
        JsonObject in = Ledger.add(target, "dataIn");
        in.addProperty("mb", String.valueOf(mb));
        in.addProperty("cost", "0");
        in.addProperty("type", "Received");
        in.addProperty("remark", "From " + account.get("phone").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("amount", String.valueOf(mb));
        answer.addProperty("balance", String.valueOf(before - mb));
        answer.addProperty("beforebalance", String.valueOf(before));
        return answer;
    }

    /** The data bought with money this month, in MB, and what it cost in cents. */
    private static long boughtMB(JsonObject account) {
        return Ledger.sum(bought(account), "mb");
    }

    private static long boughtCents(JsonObject account) {
        return Ledger.sum(bought(account), "cost");
    }

    private static List<JsonObject> bought(JsonObject account) {
        List<JsonObject> records = Ledger.records(account, "dataIn", Ledger.month(0));
        records.removeIf(record -> !"Bought".equals(record.get("type").getAsString()));
        return records;
    }

}
