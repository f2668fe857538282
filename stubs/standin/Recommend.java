package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the operator stand-in: the recommendation server (/fcQueryController). It answers from
 * the data file's catalogue of places, each in one of six channels (places, traffic, food, hotel,
 * shopping, disport) and one of its channel's sorts, with their pictures, in the language the
 * request names ("langue": 1 Chinese, 2 English, 3 Khmer).
 */
final class Recommend {

    private static final String[] CHANNELS = {"places", "traffic", "food", "hotel", "shopping", "disport"};

    private Recommend() {
    }

    /** The answer to a request, with "code" and "msg"; pages and images are addresses of the stand-in. */
    static JsonObject answer(JsonObject catalogue, JsonObject request, String base) {
        String imageBase = base + "/images/";
        String language = "1".equals(Json.text(request, "langue")) ? "chs" : "3".equals(Json.text(request, "langue")) ? "km" : "en";
        String cmd = Json.text(request, "cmd");
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        answer.addProperty("msg", "");
        if ("recommend".equals(cmd)) {
            JsonArray list = new JsonArray();
            for (JsonElement element : catalogue.getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                if (place.get("recommended").getAsBoolean()) {
                    JsonObject row = row(place, language, imageBase);
                    row.addProperty("type", place.get("channel").getAsInt() + 1);
                    row.addProperty("indexid", place.get("index").getAsInt());
                    row.addProperty("url", base + place.get("url").getAsString());
                    list.add(row);
                }
            }
            answer.add("list", list);
        } else if ("sort".equals(cmd)) {
            JsonObject sorts = new JsonObject();
            for (java.util.Map.Entry<String, JsonElement> channel : catalogue.getAsJsonObject("sorts").entrySet()) {
                JsonArray list = new JsonArray();
                for (JsonElement element : channel.getValue().getAsJsonArray()) {
                    JsonObject sort = new JsonObject();
                    sort.addProperty("code", element.getAsJsonObject().get("code").getAsString());
                    sort.addProperty("value", localized(element.getAsJsonObject().getAsJsonObject("value"), language));
                    sort.addProperty("remark", "");
                    list.add(sort);
                }
                sorts.add(channel.getKey(), list);
            }
            answer.add("list", sorts);
        } else if ("photowall".equals(cmd)) {
            JsonObject place = place(catalogue, Json.text(request, "uuid"));
            JsonArray list = new JsonArray();
            if (place != null) {
                int index = 0;
                for (JsonElement photo : place.getAsJsonArray("photos")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("uuid", place.get("uuid").getAsString());
                    row.addProperty("index", ++index);
                    row.addProperty("image", imageBase + photo.getAsString() + ".png");
                    list.add(row);
                }
            }
            answer.add("list", list);
        } else if (channel(cmd) >= 0) {
            int pageAfter = Json.text(request, "pagenow").isEmpty() ? 0 : Integer.parseInt(Json.text(request, "pagenow"));
            int pageSize = Json.text(request, "pagesize").isEmpty() ? 20 : Integer.parseInt(Json.text(request, "pagesize"));
            JsonArray list = new JsonArray();
            for (JsonElement element : catalogue.getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                if (place.get("channel").getAsInt() == channel(cmd) && place.get("index").getAsInt() > pageAfter
                        && (Json.text(request, "sortcode").isEmpty() || Json.text(request, "sortcode").equals(place.get("sort").getAsString()))
                        && list.size() < pageSize) {
                    JsonObject row = row(place, language, imageBase);
                    row.addProperty("index", place.get("index").getAsInt());
                    list.add(row);
                }
            }
            answer.add("list", list);
        } else if (cmd.endsWith("detail") && channel(cmd.substring(0, cmd.length() - "detail".length())) >= 0) {
            JsonObject place = place(catalogue, Json.text(request, "uuid"));
            if (place == null) {
                answer.addProperty("code", "-1");
                answer.addProperty("msg", "Unknown place");
                return answer;
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("uuid", place.get("uuid").getAsString());
            detail.addProperty("name", localized(place.getAsJsonObject("name"), language));
            detail.addProperty("lat", place.get("lat").getAsString());
            detail.addProperty("lng", place.get("lng").getAsString());
            detail.addProperty("location", localized(place.getAsJsonObject("location"), language));
            detail.addProperty("audiourl", "");
            detail.addProperty("favour", place.get("favour").getAsInt());
            detail.addProperty("image", imageBase + place.get("image").getAsString() + ".png");
            detail.addProperty("url", base + place.get("url").getAsString());
            answer.add("datas", detail);
        } else {
            answer.addProperty("code", "-1");
            answer.addProperty("msg", "Unknown request");
        }
        return answer;
    }

    private static JsonObject row(JsonObject place, String language, String imageBase) {
        JsonObject row = new JsonObject();
        row.addProperty("uuid", place.get("uuid").getAsString());
        row.addProperty("name", localized(place.getAsJsonObject("name"), language));
        row.addProperty("ename", localized(place.getAsJsonObject("name"), "en"));
        row.addProperty("favour", place.get("favour").getAsInt());
        row.addProperty("remark", localized(place.getAsJsonObject("remark"), language));
        row.addProperty("recommend", place.get("rating").getAsString());
        row.addProperty("image", imageBase + place.get("image").getAsString() + ".png");
        row.addProperty("mpaytype", place.get("mpaytype").getAsString());
        return row;
    }

    private static int channel(String cmd) {
        for (int i = 0; i < CHANNELS.length; i++) {
            if (CHANNELS[i].equals(cmd)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject place(JsonObject catalogue, String uuid) {
        for (JsonElement element : catalogue.getAsJsonArray("places")) {
            if (element.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String localized(JsonObject texts, String language) {
        return (texts.has(language) ? texts.get(language) : texts.get("en")).getAsString();
    }

}
