package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the operator stand-in: the records of an account (calls, SMS, data sessions, balance
 * top-ups and purchases, wallet deposits and payments, data and Haibi movements, wallet orders and
 * transfers) and the queries the app's record screens send over them. A record of the data file
 * names its month as months before the current one, so the three months the screens offer always
 * hold it; what a job does adds a record of the moment.
 */
final class Ledger {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");

    /** The record queries; each needs the token of the phone it names. */
    static final java.util.Set<String> CMDS = new java.util.HashSet<>(java.util.Arrays.asList(
            "queryUserPersonal", "flowAccount", "rechargeAccount", "basicPricePlanCode", "querybill",
            "queryDataBalance", "queryrechargeconsumerdetail", "queryEpay", "queryInAndOut", "queryRechargeList",
            "queryDataInUser", "queryHaibiDetail", "queryHaiBi", "consumercountbile", "queryMpayBillDetail",
            "consumergetorderlist", "queryMpayOrderDetail", "gsconsumerbileorder"));

    private Ledger() {
    }

    /** Gives the data file's records of an account their times, relative to the current month. */
    static void load(JsonObject account) {
        if (!account.has("records")) {
            account.add("records", new JsonArray());
        }
        LocalDateTime now = LocalDateTime.now();
        int id = 0;
        for (JsonElement element : account.getAsJsonArray("records")) {
            JsonObject record = element.getAsJsonObject();
            record.addProperty("id", account.get("phone").getAsString() + "-" + ++id);
            if (record.has("monthsAgo")) {
                LocalDateTime time = LocalDate.now().withDayOfMonth(1).minusMonths(record.get("monthsAgo").getAsInt())
                        .plusDays(record.get("day").getAsInt() - 1).atTime(java.time.LocalTime.parse(record.get("at").getAsString()));
                record.addProperty("time", (time.isAfter(now) ? now : time).format(TIME));
            }
        }
    }

    /** Adds a record of the moment. */
    static JsonObject add(JsonObject account, String kind) {
        JsonObject record = new JsonObject();
        record.addProperty("kind", kind);
        record.addProperty("id", java.util.UUID.randomUUID().toString());
        record.addProperty("time", LocalDateTime.now().format(TIME));
        account.getAsJsonArray("records").add(record);
        return record;
    }

    /** The answer's fields for a record query, or null for a cmd that is no such query. */
    static JsonObject answer(String cmd, JsonObject account, JsonObject request) {
        String month = Json.text(request, "month").isEmpty() ? month(0) : Json.text(request, "month");
        JsonObject answer = new JsonObject();
        switch (cmd) {
            case "queryUserPersonal":
            case "flowAccount":
            case "rechargeAccount":
                answer.add("dataMap", personal(account));
                return answer;
            case "basicPricePlanCode":
                answer.addProperty("pricePlanCode", account.get("plan").getAsString());
                return answer;
            case "querybill":
                return calls(account, Json.text(request, "cdrtype"), month);
            case "queryDataBalance":
                return dataBalance(account);
            case "queryrechargeconsumerdetail":
                return deposit(account, month);
            case "queryEpay": {
                JsonObject dataMap = new JsonObject();
                dataMap.addProperty("fee", account.get("depositCents").getAsString());
                dataMap.addProperty("feeCharge", String.valueOf(sum(records(account, "depositIn", month(0)), "amount")));
                answer.add("dataMap", dataMap);
                return answer;
            }
            case "queryInAndOut":
            case "queryRechargeList":
                return balanceMovements(account, month, "queryRechargeList".equals(cmd));
            case "queryDataInUser":
                return dataMovements(account, month);
            case "queryHaibiDetail":
                return haibiMovements(account, month);
            case "queryHaiBi": {
                JsonObject dataMap = new JsonObject();
                dataMap.addProperty("haibi", account.get("haibi").getAsString());
                dataMap.addProperty("haibi_expiring_next_month", account.get("haibiExpiringNextMonth").getAsString());
                answer.add("dataMap", dataMap);
                return answer;
            }
            case "consumercountbile":
            case "queryMpayBillDetail":
            case "consumergetorderlist":
            case "queryMpayOrderDetail":
                return inPeriod(cmd, account, Json.text(request, "begintime"), Json.text(request, "endtime"));
            case "gsconsumerbileorder":
                for (JsonObject order : records(account, "order", null)) {
                    if (order.get("uuid").getAsString().equals(Json.text(request, "uuid"))) {
                        JsonObject found = order(order);
                        found.addProperty("haibi", order.get("haibi").getAsString());
                        return found;
                    }
                }
                answer.addProperty("code", "1");
                return answer;
            default:
                return null;
        }
    }

    /** The account's figures as the overview, data and balance screens read them. */
    private static JsonObject personal(JsonObject account) {
        boolean postpaid = "1".equals(account.get("userType").getAsString());
        long fee = account.get("feeCents").getAsLong();
        long pay = spent(account, month(0));
        JsonObject dataMap = new JsonObject();
        dataMap.addProperty("userType", account.get("userType").getAsString());
        dataMap.addProperty("balance", String.valueOf(fee));
        dataMap.addProperty("fee", String.valueOf(fee));
        dataMap.addProperty("creditLimit", account.get("creditLimitCents").getAsString());
        dataMap.addProperty("remainPay", String.valueOf(postpaid ? account.get("creditLimitCents").getAsLong() - pay : fee));
        dataMap.addProperty("prevPay", String.valueOf(spent(account, month(1))));
        dataMap.addProperty("pay", String.valueOf(pay));
        dataMap.addProperty("recharge", String.valueOf(sum(records(account, "recharge", month(0)), "amount")));
        dataMap.addProperty("remainData", account.get("dataMB").getAsString());
        dataMap.addProperty("remainVoice", account.get("voiceMinutes").getAsString());
        dataMap.addProperty("remainSms", account.get("sms").getAsString());
        dataMap.addProperty("haibi", account.get("haibi").getAsString());
        dataMap.addProperty("haibi_expiring_next_month", account.get("haibiExpiringNextMonth").getAsString());
        dataMap.addProperty("custName", account.get("name").getAsString());
        JsonObject expiring = new JsonObject();
        expiring.addProperty("balance", account.get("dataMB").getAsString());
        expiring.addProperty("stay", "");
        expiring.addProperty("effDate", LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()).toString());
        dataMap.add("receData", expiring);
        return dataMap;
    }

    /** What the month's calls, SMS and purchases took from the balance. */
    private static long spent(JsonObject account, String month) {
        return sum(records(account, "call", month), "charge") + sum(records(account, "sms", month), "charge")
                + sum(records(account, "purchase", month), "amount");
    }

    /** Calls (cdrtype 0), SMS (1) or data sessions (2) of a month. */
    private static JsonObject calls(JsonObject account, String cdrType, String month) {
        String kind = "0".equals(cdrType) ? "call" : "1".equals(cdrType) ? "sms" : "data";
        JsonObject answer = new JsonObject();
        answer.addProperty("subsPlanCode", account.get("planName").getAsString());
        answer.addProperty("CustName", account.get("name").getAsString());
        answer.add("monthList", months("qmonth", "qmonth", "qmonth"));
        JsonArray list = new JsonArray();
        List<JsonObject> records = records(account, kind, month);
        for (JsonObject record : records) {
            JsonObject row = new JsonObject();
            row.addProperty("startTime", record.get("time").getAsString());
            row.addProperty("month", month.substring(0, 4) + "-" + month.substring(4));
            if ("data".equals(kind)) {
                row.addProperty("data", record.get("mb").getAsString());
            } else {
                row.addProperty("calling", account.get("phone").getAsString());
                row.addProperty("called", record.get("called").getAsString());
                row.addProperty("charge", record.get("charge").getAsString());
                row.addProperty("duration", "call".equals(kind) ? record.get("duration").getAsString() : "");
            }
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        if ("data".equals(kind)) {
            data.addProperty("tdata", String.valueOf(sum(records, "mb")));
        } else {
            data.addProperty("tcharge", String.valueOf(sum(records, "charge")));
        }
        answer.add("qdata", data);
        return answer;
    }

    /** The data bought this month, what it cost and what is left. */
    private static JsonObject dataBalance(JsonObject account) {
        List<JsonObject> bought = records(account, "dataIn", month(0));
        JsonArray list = new JsonArray();
        for (JsonObject record : bought) {
            JsonObject row = new JsonObject();
            row.addProperty("date", record.get("time").getAsString().substring(0, 10));
            row.addProperty("flux", record.get("mb").getAsString());
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("dataSum", String.valueOf(sum(bought, "mb")));
        data.addProperty("dataRest", account.get("dataMB").getAsString());
        data.addProperty("cash", String.valueOf(sum(bought, "cost")));
        data.add("list", list);
        JsonObject answer = new JsonObject();
        answer.add("resultData", data);
        return answer;
    }

    /** Wallet deposits (in) and payments from the wallet (out) of a month. */
    private static JsonObject deposit(JsonObject account, String month) {
        JsonArray in = new JsonArray();
        List<JsonObject> deposits = records(account, "depositIn", month);
        for (JsonObject record : deposits) {
            JsonObject row = new JsonObject();
            row.addProperty("dateRecharge", compact(record));
            row.addProperty("amount", record.get("amount").getAsString());
            row.addProperty("identification", record.get("identification").getAsString());
            in.add(row);
        }
        JsonArray out = new JsonArray();
        List<JsonObject> payments = records(account, "depositOut", month);
        for (JsonObject record : payments) {
            JsonObject row = new JsonObject();
            row.addProperty("transferTime", compact(record));
            row.addProperty("amount", record.get("amount").getAsString());
            row.addProperty("subject", record.get("subject").getAsString());
            out.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("recharge", String.valueOf(sum(deposits, "amount")));
        answer.addProperty("consume", String.valueOf(sum(payments, "amount")));
        answer.add("monthList", months("rightMonth", "lastMonth", "llastMonth"));
        answer.add("rechargeList", in);
        answer.add("consumeList", out);
        return answer;
    }

    /** Top-ups of the balance (in) and purchases paid from it (out) of a month. */
    private static JsonObject balanceMovements(JsonObject account, String month, boolean withOwner) {
        List<JsonObject> recharges = records(account, "recharge", month);
        List<JsonObject> purchases = records(account, "purchase", month);
        JsonObject data = new JsonObject();
        data.addProperty("rechargeTime", String.valueOf(recharges.size()));
        data.addProperty("recharge", String.valueOf(sum(recharges, "amount")));
        data.addProperty("charge", String.valueOf(sum(purchases, "amount")));
        data.add("rechargeList", trades(recharges, month));
        data.add("resultList", trades(purchases, month));
        if (withOwner) {
            data.addProperty("CustName", account.get("name").getAsString());
            data.addProperty("subsPlanCode", account.get("planName").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("monthList", months("qmonth", "qmonth", "qmonth"));
        return answer;
    }

    private static JsonArray trades(List<JsonObject> records, String month) {
        JsonArray list = new JsonArray();
        for (JsonObject record : records) {
            JsonObject row = new JsonObject();
            row.addProperty("tradeTime", record.get("time").getAsString());
            row.addProperty("amount", record.get("amount").getAsString());
            row.addProperty("remark", record.get("remark").getAsString());
            row.addProperty("month", month);
            list.add(row);
        }
        return list;
    }

    /** Data gained (in) and given away (out) in a month. */
    private static JsonObject dataMovements(JsonObject account, String month) {
        List<JsonObject> in = records(account, "dataIn", month);
        List<JsonObject> out = records(account, "dataOut", month);
        JsonObject data = new JsonObject();
        data.add("dataInList", dataRows(in, month));
        data.add("dataOutList", dataRows(out, month));
        data.addProperty("sumIn", String.valueOf(sum(in, "mb")));
        data.addProperty("sumOut", String.valueOf(sum(out, "mb")));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("monthList", months("qmonth", "qmonth", "qmonth"));
        return answer;
    }

    private static JsonArray dataRows(List<JsonObject> records, String month) {
        JsonArray list = new JsonArray();
        for (JsonObject record : records) {
            JsonObject row = new JsonObject();
            row.addProperty("acct_book_type_name", record.get("type").getAsString());
            row.addProperty("created_date", record.get("time").getAsString().substring(0, 16));
            row.addProperty("data_byte", record.get("mb").getAsString());
            row.addProperty("data_month", month);
            row.addProperty("remark", record.get("remark").getAsString());
            list.add(row);
        }
        return list;
    }

    /** Haibi granted (with what is left of each grant and when it ends) and spent in a month. */
    private static JsonObject haibiMovements(JsonObject account, String month) {
        List<JsonObject> grants = records(account, "haibiIn", month);
        JsonArray in = new JsonArray();
        for (JsonObject record : grants) {
            LocalDateTime time = LocalDateTime.parse(record.get("time").getAsString(), TIME);
            JsonObject row = new JsonObject();
            row.addProperty("begindate", time.format(DateTimeFormatter.BASIC_ISO_DATE));
            row.addProperty("enddate", time.toLocalDate().plusMonths(record.get("validMonths").getAsLong()).toString());
            row.addProperty("money", record.get("haibi").getAsString());
            row.addProperty("rest", record.get("rest").getAsString());
            row.addProperty("chargereason", record.get("reason").getAsString());
            in.add(row);
        }
        List<JsonObject> spent = records(account, "haibiOut", month);
        JsonArray out = new JsonArray();
        for (JsonObject record : spent) {
            JsonObject row = new JsonObject();
            row.addProperty("transtime", compact(record));
            row.addProperty("haibi", record.get("haibi").getAsString());
            row.addProperty("reason", record.get("reason").getAsString());
            out.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("haibimonthList", months("rightMonth", "lastMonth", "llastMonth"));
        answer.addProperty("haibirecharge", String.valueOf(sum(grants, "haibi")));
        answer.addProperty("haibiconsume", String.valueOf(sum(spent, "haibi")));
        answer.add("haibi_acct_detail_list", in);
        answer.add("haibiconsumeList", out);
        return answer;
    }

    /** Wallet orders and transfers between two times: their totals (bills) or their rows. */
    private static JsonObject inPeriod(String cmd, JsonObject account, String begin, String end) {
        boolean transfers = cmd.startsWith("queryMpay");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : records(account, transfers ? "transfer" : "order", null)) {
            String time = record.get("time").getAsString();
            if (time.compareTo(begin) >= 0 && time.compareTo(end) <= 0) {
                found.add(record);
            }
        }
        JsonObject answer = new JsonObject();
        if ("consumergetorderlist".equals(cmd) || "queryMpayOrderDetail".equals(cmd)) {
            JsonArray list = new JsonArray();
            for (JsonObject record : found) {
                list.add(transfers ? transfer(record) : order(record));
            }
            answer.add(transfers ? "list" : "orderlist", list);
            return answer;
        }
        if (found.isEmpty()) {
            answer.addProperty("code", "1");
            return answer;
        }
        answer.addProperty("count", String.valueOf(found.size()));
        if (transfers) {
            answer.addProperty("consume", String.valueOf(sum(found, "cash")));
        } else {
            answer.addProperty("feeCount", String.valueOf(sum(found, "money")));
            answer.addProperty("reduce", String.valueOf(sum(found, "amount") - sum(found, "money")));
        }
        return answer;
    }

    private static JsonObject order(JsonObject record) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"uuid", "status", "money", "amount", "businesscode", "businessname", "phone"}) {
            row.addProperty(key, record.get(key).getAsString());
        }
        row.addProperty("finishtime", record.get("time").getAsString());
        return row;
    }

    private static JsonObject transfer(JsonObject record) {
        JsonObject row = new JsonObject();
        row.addProperty("systemtrace", record.get("systemtrace").getAsString());
        row.addProperty("createtime", record.get("time").getAsString());
        row.addProperty("cmd", record.get("cmd").getAsString());
        row.addProperty("username", record.get("from").getAsString());
        row.addProperty("targetusername", record.get("to").getAsString());
        row.addProperty("targetcash", record.get("cash").getAsString());
        row.addProperty("targethaibi", record.get("haibi").getAsString());
        return row;
    }

    /** The account's records of a kind in a month (all months for null), newest first. */
    static List<JsonObject> records(JsonObject account, String kind, String month) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : account.getAsJsonArray("records")) {
            JsonObject record = element.getAsJsonObject();
            String time = record.get("time").getAsString();
            if (record.get("kind").getAsString().equals(kind)
                    && (month == null || time.substring(0, 4).concat(time.substring(5, 7)).equals(month))) {
                found.add(record);
            }
        }
        found.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        return found;
    }

    static long sum(List<JsonObject> records, String key) {
        long sum = 0;
        for (JsonObject record : records) {
            sum += record.get(key).getAsLong();
        }
        return sum;
    }

    /** The current month and the two before it, under the keys the screen reads. */
    private static JsonArray months(String... keys) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < keys.length; i++) {
            JsonObject month = new JsonObject();
            month.addProperty(keys[i], month(i));
            list.add(month);
        }
        return list;
    }

    /** A month as yyyyMM, the current one for 0. */
    static String month(int monthsAgo) {
        return LocalDate.now().withDayOfMonth(1).minusMonths(monthsAgo).format(MONTH);
    }

    private static String compact(JsonObject record) {
        return LocalDateTime.parse(record.get("time").getAsString(), TIME).format(COMPACT);
    }

}
