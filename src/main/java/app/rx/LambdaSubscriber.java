/*
 * Adapts four callbacks into a Reactive Streams subscriber that is also a Subscription and a
 * Disposable. The AtomicReference it extends holds the upstream Subscription. Swapping in
 * SubscriptionHelper.CANCELLED marks it disposed or terminated, and the handlers check for that
 * sentinel. onSubscribeAction receives this object and is where requests are made. The first
 * onComplete or onError wins; later signals are dropped or sent to RxJavaPlugins.
 */
package app.rx;

import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;

import io.reactivex.functions.Action;

import io.reactivex.plugins.RxJavaPlugins;

import org.reactivestreams.Subscription;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import io.reactivex.FlowableSubscriber;

/**
 * A Subscriber implementation that forwards its events to the given callbacks.
 */
public final class LambdaSubscriber
        extends AtomicReference<Subscription>
        implements FlowableSubscriber, Subscription, Disposable {

    final Consumer onNextAction;

    final Consumer onErrorAction;

    final Action onCompleteAction;

    final Consumer onSubscribeAction;

    public LambdaSubscriber(
            final Consumer onNextAction, final Consumer onErrorAction,
            final Action onCompleteAction, final Consumer onSubscribeAction) {
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
        this.onSubscribeAction = onSubscribeAction;
    }

    @Override
    public void onNext(final Object t) {
        if (!isDisposed()) {
            try {
                onNextAction.accept(t);
            } catch (final Throwable ex) {
                // Fatal JVM errors are rethrown as they are. Any other failure of the callback
                // cancels upstream and is delivered through onError.
                Exceptions.throwIfFatal(ex);
                get().cancel();
                onError(ex);
            }
        }
    }

    public boolean isDisposed() {
        return get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public void dispose() {
        cancel();
    }

    @Override
    public void cancel() {
        // Atomically swaps in CANCELLED and cancels the previous upstream. Repeated calls, or
        // calls after termination, do nothing more.
        SubscriptionHelper.cancel(this);
    }

    @Override
    public void onSubscribe(final Subscription s) {
        // setOnce refuses a second Subscription, cancels it and reports the protocol error itself,
        // so the callback runs at most once.
        if (SubscriptionHelper.setOnce(this, s)) {
            try {
                onSubscribeAction.accept(this);
            } catch (final Throwable ex) {
                Exceptions.throwIfFatal(ex);
                s.cancel();
                onError(ex);
            }
        }
    }

    @Override
    public void request(final long n) {
        get().request(n);
    }

    @Override
    public void onComplete() {
        final Subscription a;
        if ((a = get()) != SubscriptionHelper.CANCELLED) {
            // CANCELLED is set before the callback runs, so any later or re-entrant terminal
            // signal sees it and does not reach the callbacks again.
            lazySet(SubscriptionHelper.CANCELLED);
            try {
                onCompleteAction.run();
            } catch (final Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
        }
    }

    @Override
    public void onError(final Throwable error) {
        final Subscription a;
        if ((a = get()) != SubscriptionHelper.CANCELLED) {
            lazySet(SubscriptionHelper.CANCELLED);

            try {
                onErrorAction.accept(error);
            } catch (final Throwable e) {
                Exceptions.throwIfFatal(e);
                // Both the original error and the callback's own failure are kept in one
                // CompositeException.
                RxJavaPlugins.onError(new CompositeException(error, e));
            }
            return;
        }
        // An error arriving after termination or disposal has no callback left, so it goes to the
        // global RxJavaPlugins handler.
        RxJavaPlugins.onError(error);
    }
}
