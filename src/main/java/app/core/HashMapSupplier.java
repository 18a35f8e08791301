/*
 * A single enum instance serves as a Callable that returns a new, empty HashMap on every call;
 * asCallable casts that instance to any key and value types.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public enum HashMapSupplier implements Callable<Map<Object, Object>> {
    INSTANCE;
    @SuppressWarnings({ "unchecked", "rawtypes"})
    public static <K, V> Callable<Map<K, V>> asCallable() {
        return (Callable)INSTANCE;
    }

    @Override
    public Map<Object, Object> call() throws Exception {
        return new HashMap<Object, Object>();
    }

}
