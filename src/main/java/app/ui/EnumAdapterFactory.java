/*
 * Lets Gson's built-in enum adapter serve every enum type, including constants with their own
 * bodies; other types get null so Gson tries its further factories.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.reflect.TypeToken;

final class EnumAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        Class rawType = type.getRawType();
        if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
            return null;
        }
        if (!rawType.isEnum()) {
            // A constant with a body is an anonymous subclass whose isEnum() is false, and its
            // superclass is the declared enum the built-in adapter needs.
            rawType = rawType.getSuperclass(); // handle anonymous subclasses
        }
        return (TypeAdapter<T>) TypeAdapters.ENUM_FACTORY.create(gson, TypeToken.get(rawType));
    }
}
