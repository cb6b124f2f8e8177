/*
 * Gives the shared COROUTINE_SUSPENDED constant as the suspended marker.
 */
package app.coroutine.intrinsics;

abstract class CoroutineIntrinsicsBase extends CoroutineIntrinsicsImpl {
    public static Object coroutineSuspendedMarker() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }

}
