package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the operator stand-in: MiFi devices' data, the numbers still free to choose, ID
 * verification of an account with the pictures it uploaded, and Wi-Fi packages and registration.
 */
final class Services {

    /** The cmds that need the token of the phone they name. */
    static final Set<String> CMDS = new HashSet<>(Arrays.asList(
            "mifiquery", "authentication", "queryWifiPackage", "registerWifiInNet"));

    private Services() {
    }

    /** The answer's fields, or an answer with its own "code" and the message key under "error". */
    static JsonObject answer(String cmd, JsonObject account, JsonObject request, JsonObject data,
                             Map<String, JsonObject> accounts, Wallet.Codes codes) {
        JsonObject answer = new JsonObject();
        switch (cmd) {
            case "mifiquery": {
                JsonObject mifi = accounts.get(Json.text(request, "mobile"));
                if (mifi == null || !"MiFi_Data_Subsplan".equals(mifi.get("plan").getAsString())) {
                    return Json.error("-1", "noMifi");
                }
                JsonObject balance = new JsonObject();
                balance.addProperty("balance", mifi.get("dataMB").getAsString());
                balance.addProperty("effDate", LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth()).toString());
                answer.add("receData", balance);
                return answer;
            }
            case "authentication": {
                if (!codes.take(account.get("phone").getAsString(), Json.text(request, "verifycode"))) {
                    return Json.error("-1", "wrongCode");
                }
                if (Json.text(request, "imageUrlFront").isEmpty() || Json.text(request, "imageUrlBack").isEmpty()) {
                    return Json.error("-1", "noPictures");
                }
                JsonObject verification = new JsonObject();
                for (String key : new String[]{"certId", "certType", "name", "imageUrlFront", "imageUrlBack"}) {
                    verification.addProperty(key, Json.text(request, key));
                }
                verification.addProperty("date", LocalDate.now().toString());
                account.add("verification", verification);
                return answer;
            }
            case "queryWifiPackage":
                answer.add("list", data.getAsJsonArray("wifiPackages"));
                return answer;
            case "registerWifiInNet":
                if (account.has("wifiPassword")) {
                    return Json.error("-1", "wifiRegistered");
                }
                account.addProperty("wifiPassword", Json.text(request, "password"));
                return answer;
            default:
                return null;
        }
    }

    /** The free numbers (without their leading 0) that hold the digits asked, priced between begin and end. */
    static JsonObject freeNumbers(JsonObject data, Map<String, JsonObject> accounts, JsonObject request) {
        String digits = Json.text(request, "param");
        long begin = Json.text(request, "begin").isEmpty() ? 0 : Long.parseLong(Json.text(request, "begin"));
        long end = Json.text(request, "end").isEmpty() ? Long.MAX_VALUE : Long.parseLong(Json.text(request, "end"));
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("freeNumbers")) {
            JsonObject number = element.getAsJsonObject();
            long price = number.get("price").getAsLong();
            if (!accounts.containsKey("0" + number.get("phone").getAsString())
                    && number.get("phone").getAsString().contains(digits) && price >= begin && price < end) {
                list.add(number);
            }
        }
        JsonObject answer = new JsonObject();
        if (list.size() == 0) {
            return Json.error("-1", "noNumbers");
        }
        answer.add("list", list);
        return answer;
    }

}
