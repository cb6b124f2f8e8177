package app.coroutine.context;

import app.functions.CombineOperation;

import kotlin.jvm.internal.Intrinsics;

/**
 * A set of elements, each found by its key. EmptyCoroutineContext holds none and an Element
 * holds only itself.
 */
public interface CoroutineContext {
    <R> R fold(R initial, CombineOperation operation);

    <E extends Element> E get(Key key);

    CoroutineContext minusKey(Key key);

    CoroutineContext plus(CoroutineContext context);

    interface Key {
    }

    interface Element extends CoroutineContext {
        Key getKey();

        /**
         * Shared implementations for an element that is a context of one entry.
         */
        final class DefaultImpls {
            public static Object fold(Element element, Object initial, CombineOperation operation) {
                Intrinsics.checkNotNullParameter(operation, "operation");
                return operation.invoke(initial, element);
            }

            public static Element get(Element element, Key key) {
                Intrinsics.checkNotNullParameter(key, "key");
                return Intrinsics.areEqual(element.getKey(), key) ? element : null;
            }

            public static CoroutineContext minusKey(Element element, Key key) {
                Intrinsics.checkNotNullParameter(key, "key");
                return Intrinsics.areEqual(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
            }

            /**
             * Contexts here hold at most one element, so adding an empty context keeps the
             * element and any other context replaces it.
             */
            public static CoroutineContext plus(Element element, CoroutineContext context) {
                Intrinsics.checkNotNullParameter(context, "context");
                return context == EmptyCoroutineContext.INSTANCE ? element : context;
            }

            private DefaultImpls() {
            }
        }
    }
}
