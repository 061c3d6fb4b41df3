// Stand-in for Mojang DataFixerUpper's Codec: tiny, written from the mod's callers; values to and from JSON (gson).
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface Codec<A> {
    Codec<Float> FLOAT = of(JsonElement::getAsFloat, JsonPrimitive::new);

    A decode(JsonElement json);

    JsonElement encode(A value);

    static <A> Codec<A> of(Function<JsonElement, A> decoder, Function<A, JsonElement> encoder) {
        return new Codec<>() {
            @Override
            public A decode(JsonElement json) {
                return decoder.apply(json);
            }

            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    /** This value as the field {@code name} of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        // Missing fields reach decode as null, not as errors.
        return MapCodec.of(json -> decode(json.get(name)), (value, json) -> json.add(name, encode(value)));
    }
}
