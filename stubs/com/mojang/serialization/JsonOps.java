// Stand-in for DataFixerUpper's JsonOps: DynamicOps over Gson's JsonElement tree.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Only the uncompressed form exists in this stub, while DataFixerUpper's JsonOps also offers a
 * COMPRESSED instance.
 */
public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(object::add);
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) {
                return DataResult.success(p.getAsNumber());
            }
            if (p.isBoolean()) {
                return DataResult.success(p.getAsBoolean() ? 1 : 0);
            }
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isBoolean()) {
            return DataResult.success(p.getAsBoolean());
        }
        return getNumberValue(input).map(n -> n.intValue() != 0);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isString()) {
            return DataResult.success(p.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray a) {
            return DataResult.success(StreamSupport.stream(a.spliterator(), false));
        }
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (input instanceof JsonObject o) {
            return DataResult.success(MapLike.forMap(o.asMap()));
        }
        return DataResult.error(() -> "Not a json object: " + input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> out, JsonElement input) {
        if (input == null || input.isJsonNull()) {
            return out.empty();
        }
        if (input instanceof JsonPrimitive p) {
            if (p.isBoolean()) {
                return out.createBoolean(p.getAsBoolean());
            }
            if (p.isString()) {
                return out.createString(p.getAsString());
            }
            // This stub makes an integral number an int when it fits and a long otherwise, and any
            // other number a double. DataFixerUpper narrows further: byte or short when the value
            // fits, and float when the double converts exactly.
            BigDecimal d = p.getAsBigDecimal();
            try {
                long l = d.longValueExact();
                return l == (int) l ? out.createInt((int) l) : out.createLong(l);
            } catch (ArithmeticException notIntegral) {
                return out.createDouble(d.doubleValue());
            }
        }
        if (input instanceof JsonArray a) {
            return out.createList(StreamSupport.stream(a.spliterator(), false).map(e -> convertTo(out, e)));
        }
        Map<String, U> map = input.getAsJsonObject().entrySet().stream().collect(Collectors.toMap(
                Map.Entry::getKey, e -> convertTo(out, e.getValue()), (a, b) -> b, java.util.LinkedHashMap::new));
        return out.createMap(map);
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
