/*
 * Callback that gives a suspended computation's context and takes its result through resumeWith.
 */
package app.coroutine.context;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
