/*
 * Public facade of static methods: startUndispatched forwards to CoroutineIntrinsicsImpl, and the
 * suspended marker comes from CoroutineIntrinsicsBase.
 */
package app.coroutine.intrinsics;

import app.coroutine.context.Continuation;

import kotlin.jvm.functions.Function2;

public abstract class CoroutineIntrinsics extends CoroutineIntrinsicsBase {
    public static Continuation startUndispatched(Function2 operation, Object obj, Continuation continuation) {
        return CoroutineIntrinsicsImpl.startUndispatched(operation, obj, continuation);
    }

    public static Object coroutineSuspendedMarker() {
        return CoroutineIntrinsicsBase.coroutineSuspendedMarker();
    }
}
