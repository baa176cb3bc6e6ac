/*
 * Gson factory that returns one fixed adapter for a single raw type, matched by identity so
 * subclasses are excluded, and null for all others so Gson tries its next factory.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

final class SingleTypeAdapterFactory implements TypeAdapterFactory {
    final Class exactType;
    final TypeAdapter adapter;

    SingleTypeAdapterFactory(Class exactType, TypeAdapter adapter) {
        this.exactType = exactType;
        this.adapter = adapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return type.getRawType() == exactType ? (TypeAdapter<T>) adapter : null;
    }

    @Override public String toString() {
        return "Factory[type=" + exactType.getName() + ",adapter=" + adapter + "]";
    }
}
