package app.rx;

import functions.Consumer;

import java.util.concurrent.atomic.AtomicReference;

import disposables.Countable;

import exceptions.CompositeException;
import exceptions.Exceptions;

import functions.Action;

import plugins.ErrorHooks;

import streams.MediaSource;

import subscriptions.SubscriptionHelper;

import core.ReactiveSubscriber;

/**
 * A Subscriber implementation that forwards its events to the given callbacks.
 */
public final class LambdaSubscriber
        extends AtomicReference<MediaSource>
        implements ReactiveSubscriber, MediaSource, Countable {

    /**
     * The AtomicReference value is the upstream subscription, or CANCELLED once cancelled or
     * terminated.
     */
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
        // Items that arrive after dispose or a terminal event are dropped.
        if (!isDisposed()) {
            try {
                onNextAction.accept(t);
            } catch (final Throwable ex) {
                // Fatal errors are rethrown. Any other failure cancels upstream and ends the
                // stream through onError.
                Exceptions.throwIfFatal(ex);
                get().cancel();
                onError(ex);
            }
        }
    }

    public boolean isDisposed() {
        // True after cancel, onComplete or onError, since each of them stores CANCELLED.
        return get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public void dispose() {
        cancel();
    }

    @Override
    public void cancel() {
        SubscriptionHelper.cancel(this);
    }

    @Override
    public void onSubscribe(final MediaSource s) {
        // The callback runs only if this subscription is the first one stored.
        if (SubscriptionHelper.setOnce(this, s)) {
            try {
                onSubscribeAction.accept(this);
            } catch (final Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // A failing subscribe callback cancels the new subscription and reports the error.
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
        final MediaSource a;
        if ((a = get()) != SubscriptionHelper.CANCELLED) {
            // Marked terminated before the callback runs, so any later terminal event is ignored.
            lazySet(SubscriptionHelper.CANCELLED);
            try {
                onCompleteAction.run();
            } catch (final Throwable e) {
                Exceptions.throwIfFatal(e);
                // The stream has already ended, so a failing completion callback goes to the
                // global hook.
                ErrorHooks.onError(e);
            }
        }
    }

    @Override
    public void onError(final Throwable error) {
        final MediaSource a;
        if ((a = get()) != SubscriptionHelper.CANCELLED) {
            lazySet(SubscriptionHelper.CANCELLED);

            try {
                onErrorAction.accept(error);
            } catch (final Throwable e) {
                Exceptions.throwIfFatal(e);
                // The original error and the callback's failure are reported together.
                ErrorHooks.onError(new CompositeException(error, e));
            }
            return;
        }
        // An error that arrives after termination still goes to the global hook instead of being
        // dropped.
        ErrorHooks.onError(error);
    }
}
