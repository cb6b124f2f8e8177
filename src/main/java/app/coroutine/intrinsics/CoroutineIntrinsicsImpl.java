/*
 * Starts a suspendable Function2 without a dispatcher, so the caller's thread runs the first step
 * directly.
 */
package app.coroutine.intrinsics;

import app.coroutine.context.Continuation;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

abstract class CoroutineIntrinsicsImpl {
    /**
     * Runs the operation at once on the calling thread with (receiver, completion). A result other
     * than COROUTINE_SUSPENDED is passed straight to completion; a suspended operation resumes
     * completion itself later. Returns completion.
     */
    public static Continuation startUndispatched(Function2 operation, Object receiver, Continuation completion) {
        // Both checks throw at once, naming the parameter; receiver is not checked and may be
        // null.
        Intrinsics.checkNotNullParameter(operation, "operation");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Object result = operation.invoke(receiver, completion);
        // The marker is compared by identity, not equals.
        if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
            completion.resumeWith(result);
        }
        return completion;
    }
}
