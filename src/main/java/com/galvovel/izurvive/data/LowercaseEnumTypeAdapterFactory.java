/*
 * Gson factory that serves every enum type, writing each constant as its lower-cased toString and
 * reading it back by an exact match on that form. For any other type it returns null, so Gson
 * falls back to its other adapters.
 */
package com.galvovel.izurvive.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LowercaseEnumTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        final Class<? super T> rawType = type.getRawType();
        // Returning null tells Gson this factory does not handle the type, so the next factory is
        // tried.
        if (!rawType.isEnum()) {
            return null;
        }

        // Built once each time Gson asks this factory for an enum's adapter. The keys come from
        // toString rather than name(), so an enum that overrides toString is matched by that text.
        final Map<String, T> nameToConstant = new HashMap<String, T>();
        for (final T constant : (T[]) rawType.getEnumConstants()) {
            nameToConstant.put(toLowercaseName(constant), constant);
        }

        return new TypeAdapter<T>() {
            @Override
            public void write(final JsonWriter out, final T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    out.value(toLowercaseName(value));
                }
            }

            @Override
            public T read(final JsonReader reader) throws IOException {
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                // Only the constants are lower-cased, so the input must already be lower case. An
                // unknown string returns null instead of throwing.
                return nameToConstant.get(reader.nextString());
            }
        };
    }

    private String toLowercaseName(final Object o) {
        return o.toString().toLowerCase(Locale.ENGLISH);
    }
}
