package app.coroutine.context;

import java.io.Serializable;

import app.functions.CombineOperation;

import app.util.NullChecksKt;

/**
 * Stateless singleton. readResolve maps deserialized copies back to INSTANCE, so identity
 * comparisons and the constant hash code stay consistent.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    private static final long serialVersionUID = 0;
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private final Object readResolve() {
        return INSTANCE;
    }

    @Override // app.coroutine.context.CoroutineContext
    public Object fold(Object initial, CombineOperation operation) {
        NullChecksKt.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override // app.coroutine.context.CoroutineContext
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        NullChecksKt.checkNotNullParameter(key, "key");
        return null;
    }

    public int hashCode() {
        return 0;
    }

    @Override // app.coroutine.context.CoroutineContext
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        NullChecksKt.checkNotNullParameter(key, "key");
        return this;
    }

    @Override // app.coroutine.context.CoroutineContext
    public CoroutineContext plus(CoroutineContext context) {
        NullChecksKt.checkNotNullParameter(context, "context");
        return context;
    }

    public String toString() {
        return "EmptyCoroutineContext";
    }

    private EmptyCoroutineContext() {
    }
}
