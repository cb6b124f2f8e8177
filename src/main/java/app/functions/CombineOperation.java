package app.functions;

/**
 * A function of two arguments, such as the operation given to CoroutineContext.fold.
 */
public interface CombineOperation {
    Object invoke(Object first, Object second);
}
