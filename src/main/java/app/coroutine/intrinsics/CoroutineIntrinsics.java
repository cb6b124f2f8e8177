package app.coroutine.intrinsics;

import app.coroutine.context.Continuation;

import app.functions.CombineOperation;

/**
 * Public facade. Both methods only forward, so behaviour lives in CoroutineIntrinsicsImpl and
 * CoroutineIntrinsicsBase.
 */
public abstract class CoroutineIntrinsics extends CoroutineIntrinsicsBase {
    public static Continuation startUndispatched(CombineOperation combineOperation, Object obj, Continuation continuation) {
        return CoroutineIntrinsicsImpl.startUndispatched(combineOperation, obj, continuation);
    }

    public static Object coroutineSuspendedMarker() {
        return CoroutineIntrinsicsBase.coroutineSuspendedMarker();
    }
}
