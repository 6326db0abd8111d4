package app.rx.observers;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Observer;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;

/**
 * Adapts an Observer to four callbacks, holding the upstream Disposable in its own reference;
 * DISPOSED there marks both a dispose call and a delivered terminal signal, and after it onNext
 * and onComplete do nothing.
 */
public final class LambdaObserver extends AtomicReference implements Observer, Disposable {
    final Consumer onNextCallback;
    final Action onCompleteAction;
    final Consumer onErrorCallback;
    final Consumer onSubscribeCallback;

    public LambdaObserver( Consumer onNext, Consumer onError, Action onComplete, Consumer onSubscribe ) {
        onNextCallback = onNext;
        onErrorCallback = onError;
        onCompleteAction = onComplete;
        onSubscribeCallback = onSubscribe;
    }

    @Override
    public void onNext( Object t ) {
        if ( !isDisposed() ) {
            try {
                onNextCallback.accept(t);
            } catch ( Throwable e ) {
                Exceptions.throwIfFatal(e);
                ((Disposable) get()).dispose();
                onError(e);
            }
        }
    }

    @Override
    public void onSubscribe( Disposable s ) {
        if ( DisposableHelper.setOnce(this, s) ) {
            try {
                // Runs only for the first subscription, with this observer as the handle; if it
                // throws, the upstream is disposed and the error delivered.
                onSubscribeCallback.accept(this);
            } catch ( Throwable e ) {
                Exceptions.throwIfFatal(e);
                s.dispose();
                onError(e);
            }
        }
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    public boolean isDisposed() {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void onComplete() {
        if ( !isDisposed() ) {
            // Marked before the action runs, so a signal arriving during or after it is ignored.
            lazySet(DisposableHelper.DISPOSED);
            try {
                onCompleteAction.run();
            } catch ( Throwable e ) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
        }
    }

    @Override
    public void onError( Throwable t ) {
        if ( !isDisposed() ) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onErrorCallback.accept(t);
            } catch ( Throwable e ) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(new CompositeException(t, e));
            }
        } else {
            RxJavaPlugins.onError(t);
        }
    }
}
