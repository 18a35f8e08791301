/*
 * An RxJava Observable base that carries one nullable key, fixed at construction and read back
 * through getValue.
 */
package app.core;

import io.reactivex.Observable;
import io.reactivex.annotations.Nullable;

public abstract class KeyedHolder<K, T> extends Observable<T> {

    final K value;
    protected KeyedHolder(@Nullable K value) {
        this.value = value;
    }

    @Nullable
    public K getValue() {
        return value;
    }
}
