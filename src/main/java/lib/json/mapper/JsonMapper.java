/*
 * One shared Gson instance, usable from several threads, converts between JSON text and objects;
 * fromJson returns null for empty input.
 */
package lib.json.mapper;

import com.google.gson.Gson;

/**
 * JSON to objects and back, on Gson.
 */
public class JsonMapper {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
