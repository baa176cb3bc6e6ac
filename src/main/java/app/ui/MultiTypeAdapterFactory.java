/*
 * Gson factory that returns one fixed adapter when the requested raw type is either of two given
 * classes, and null otherwise so Gson moves on to its other factories.
 */
package app.ui;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

final class MultiTypeAdapterFactory implements TypeAdapterFactory {
    final Class exactType;
    final Class alternateType;
    final TypeAdapter adapter;

    MultiTypeAdapterFactory(Class exactType, Class alternateType, TypeAdapter adapter) {
        this.exactType = exactType;
        this.alternateType = alternateType;
        this.adapter = adapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // Matching is by class identity, so subclasses of either class do not match and get null.
        return rawType == exactType || rawType == alternateType ? (TypeAdapter<T>) adapter : null;
    }
    
    @Override public String toString() {
        return "Factory[type=" + alternateType.getName() + "+" + exactType.getName() + ",adapter=" + adapter + "]";
    }
}
