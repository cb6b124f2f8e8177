/*
 * Calls Throwable.addSuppressed through reflection, and hands out a new FallbackThreadLocalRandom
 * on each defaultRandom call. The nested SuppressedMethods class scans Throwable's public methods
 * once, in its static initializer, which runs the first time addSuppressed reads its field. If
 * that scan finds no match, addSuppressed does nothing.
 */
package app.exception;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

public abstract class ThrowableHelper
 {
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Method addSuppressedMethod = SuppressedMethods.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                // A null cause makes invoke throw NullPointerException, and an error raised inside
                // addSuppressed itself arrives wrapped in InvocationTargetException; either one is
                // rethrown unchecked below.
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns, so the throw keyword here only tells the compiler that
            // this path ends.
            throw sneakyThrow(thrown);
        }
    }

    public Random defaultRandom() {
        return new FallbackThreadLocalRandom();
    }

    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Looks up Throwable.addSuppressed and Throwable.getSuppressed reflectively
    private static final class SuppressedMethods
     {
        public static final SuppressedMethods INSTANCE = new SuppressedMethods();

        public static final Method addSuppressedMethod;

        public static final Method getSuppressedMethod;

        static 
         {
            final Method[] throwableMethods = Throwable.class.getMethods();
            Method addSuppressed = null;
            for (final Method method : throwableMethods) {
                // singleOrNull yields null unless there is exactly one parameter, so only the
                // one-argument Throwable overload matches.
                if (Intrinsics.areEqual(method.getName(), "addSuppressed")
                        && Intrinsics.areEqual(ArraysKt.singleOrNull(method.getParameterTypes()), Throwable.class)) {
                    addSuppressed = method;
                    break;
                }
            }
            addSuppressedMethod = addSuppressed;
            Method getSuppressed = null;
            for (final Method method : throwableMethods) {
                // Matched by name alone, taking the first hit in getMethods order.
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }
}
