// Stand-in for Mojang DataFixerUpper's MapCodec: tiny, written from the mod's callers; a value as fields of a JSON object.
package com.mojang.serialization;

import java.util.function.BiConsumer;
import java.util.function.Function;

import com.google.gson.JsonObject;

public interface MapCodec<A> {
    A decode(JsonObject json);

    void encode(A value, JsonObject json);

    static <A> MapCodec<A> of(Function<JsonObject, A> decoder, BiConsumer<A, JsonObject> encoder) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject json) {
                return decoder.apply(json);
            }

            @Override
            public void encode(A value, JsonObject json) {
                encoder.accept(value, json);
            }
        };
    }

    /** No fields: always decodes {@code value}. */
    static <A> MapCodec<A> unit(A value) {
        return of(json -> value, (v, json) -> { });
    }

    default <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(json -> to.apply(decode(json)), (value, json) -> encode(from.apply(value), json));
    }
}
