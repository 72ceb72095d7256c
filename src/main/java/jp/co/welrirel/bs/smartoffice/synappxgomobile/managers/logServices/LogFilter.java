/*
 * Builds masked, printable copies of JSON request and response bodies for the log file.
 * anonymizeBody copies the input first, by re-parsing its text, so the caller's object is never
 * edited. It then walks every nested object and array and replaces the value of each key named in
 * the list. format turns the result into indented text.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogFilter {

    private static final int NO_CHARS_TO_REVEAL = 3;
    /**
     * A null body gives null, which format later renders as the text "null".
     */
    public static Object anonymizeBody(Object jsonObject, List<String> fields) {
        if (jsonObject != null) {
            // If re-parsing fails, the copy is null and the recursive walk does nothing, so null
            // is returned.
            jsonObject = cloneJson(jsonObject);   // don't affect the original body while anonymizing
            anonymize(jsonObject, fields);
            return jsonObject;
        }
        return null;
    }

    public static String format(Object jsonObject, int charsToIndent) {
        try {
            if (jsonObject instanceof JSONObject) {
                JSONObject json = (JSONObject) jsonObject;
                return json.toString(charsToIndent);
            } else if (jsonObject instanceof JSONArray) {
                JSONArray json = (JSONArray) jsonObject;
                return json.toString(charsToIndent);
            }
            else if (jsonObject != null) {
                return jsonObject.toString();
            }
            else
                return "null";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Only JSONObject and JSONArray are copied. Any other object, such as a plain string body, is
     * returned as it is, and the walk leaves it unmasked.
     */
    private static Object cloneJson(Object jsonObject) {
        String jsonStr = jsonObject.toString();
        try {
            if (jsonObject instanceof JSONObject) {
                return new JSONObject(jsonStr);
            } else if (jsonObject instanceof JSONArray) {
                return new JSONArray(jsonStr);
            }
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void anonymize(Object jsonObject, List<String> fields) {
        anonymize(null, null, jsonObject, fields);
    }

    private static void anonymize(JSONObject json, List<String> fields) {
        Iterator<String> keys = json.keys();
        keys.forEachRemaining(key-> {
            Object sub = null;
            try {
                sub = json.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            anonymize(json, key, sub, fields);
        });
    }

    /**
     * Array elements are passed on without a key name. Plain values inside arrays are therefore
     * never masked; only objects nested in arrays are searched.
     */
    private static void anonymize(JSONArray json, List<String> fields) {
        for (int i = 0; i < json.length(); i++) {
            try {
                anonymize(json.get(i), fields);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Key names match without regard to case. For example, with fields ["Email"], the key "email"
     * holding "abcdef" becomes "abc********". A JSON null or the text "null" is written back as
     * the string "null".
     */
    private static void anonymize(JSONObject json, String fieldName, Object field, List<String> fields) {
        if (field instanceof JSONObject) {
            anonymize((JSONObject) field, fields);
        } else if (field instanceof JSONArray) {
            anonymize((JSONArray) field, fields);
        } else if (fieldName != null) {
            for (String field1 : fields) {
                if (field1.equalsIgnoreCase(fieldName)) {
                    try {
                        if (field != null && !field.toString().equalsIgnoreCase("null")) {
                            json.put(fieldName, getDeductedValue(field.toString()));
                        } else {
                            json.put(fieldName, "null");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Keeps at most the first three characters and adds Logger.ANONYMIZED_VALUE. For example, "ab"
     * becomes "ab********".
     */
    private static String getDeductedValue(String value) {
        return value.substring(0, Math.min(NO_CHARS_TO_REVEAL, value.length())) + Logger.ANONYMIZED_VALUE;
    }
}
