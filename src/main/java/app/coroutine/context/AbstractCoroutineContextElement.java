package app.coroutine.context;

import app.functions.CombineOperation;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base for context elements that carry a fixed key supplied by the subclass. Every context
 * operation forwards to Element.DefaultImpls, so a subclass only needs to pass its key and may
 * override these as needed.
 */
public abstract class AbstractCoroutineContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key key;

    public AbstractCoroutineContextElement(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override // app.coroutine.context.CoroutineContext.Element
    public <R> R fold(R initial, CombineOperation combineOperation) {
        return (R) CoroutineContext.Element.DefaultImpls.fold(this, initial, combineOperation);
    }

    @Override // app.coroutine.context.CoroutineContext.Element, app.coroutine.context.CoroutineContext
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key key) {
        return (E) CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override // app.coroutine.context.CoroutineContext.Element
    public CoroutineContext.Key getKey() {
        return this.key;
    }

    @Override // app.coroutine.context.CoroutineContext.Element, app.coroutine.context.CoroutineContext
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override // app.coroutine.context.CoroutineContext.Element, app.coroutine.context.CoroutineContext
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
