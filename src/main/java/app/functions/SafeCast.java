package app.functions;

/**
 * A function of one argument, such as the cast used by AbstractCoroutineContextKey.tryCast.
 */
public interface SafeCast {
    Object invoke(Object value);
}
