package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Part of the operator stand-in: reading requests and writing error answers, for all its parts. */
final class Json {

    private Json() {
    }

    /** A field of a request as text, "" when it is missing. */
    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** An answer with its own code and, under "error", the key of its message. */
    static JsonObject error(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("error", message);
        return answer;
    }
}
