package app.rx.observers;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.SingleObserver;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;

/**
 * Adapts a SingleObserver to two Consumer callbacks, holding the upstream Disposable in its own
 * reference until a result or an error replaces it with DISPOSED.
 */
public final class ConsumerSingleObserver extends AtomicReference implements SingleObserver, Disposable {

	final Consumer onErrorCallback;

    final Consumer onSuccessCallback;

    public ConsumerSingleObserver( Consumer onSuccess, Consumer onError ) {
		onSuccessCallback = onSuccess;
		onErrorCallback = onError;
	}

	@Override
	public void onSubscribe( Disposable d ) {
		// setOnce keeps only the first Disposable; a later one is disposed and reported.
		DisposableHelper.setOnce(this, d);
	}

	@Override
	public void dispose() {
		DisposableHelper.dispose(this);
	}

	public boolean isDisposed() {
		return get() == DisposableHelper.DISPOSED;
	}

	@Override
	public void onError( Throwable e ) {
		// Marked disposed before the callback runs, so isDisposed is already true inside it; a
		// failing callback is reported together with the original error.
		lazySet(DisposableHelper.DISPOSED);
		try {
			onErrorCallback.accept(e);
		} catch ( Throwable onError ) {
			Exceptions.throwIfFatal(onError);
			RxJavaPlugins.onError(new CompositeException(e, onError));
		}
	}

	@Override
	public void onSuccess( Object value ) {
		lazySet(DisposableHelper.DISPOSED);
		try {
			onSuccessCallback.accept(value);
		} catch ( Throwable e ) {
			Exceptions.throwIfFatal(e);
			RxJavaPlugins.onError(e);
		}
	}
}
