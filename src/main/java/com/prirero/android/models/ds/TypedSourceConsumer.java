package com.prirero.android.models.ds;

/**
 * Receives a source loaded by a {@link SourceLoader} and bound to the type T.
 */
public abstract class TypedSourceConsumer<T> {

    public TypedSourceConsumer() {
    }

    public abstract void onTypedSourceLoaded(T source);
}
