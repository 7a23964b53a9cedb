// Stand-in for Twitter Kit 1.x (twitter-core), obfuscated name of its AuthTokenAdapter: writes an auth token
// to JSON and reads it back, for the Gson the session serializer builds.
package com.twitter.sdk.android.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class b implements JsonSerializer<a_2>, JsonDeserializer<a_2> {

    @Override
    public JsonElement serialize(a_2 src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("token", src.token);
        object.addProperty("secret", src.secret);
        return object;
    }

    @Override
    public a_2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (!json.isJsonObject()) {
            throw new JsonParseException("An auth token must be a JSON object");
        }
        JsonObject object = json.getAsJsonObject();
        return new a_2(string(object, "token"), string(object, "secret"));
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
