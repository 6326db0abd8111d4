package app.rx.observers;

import java.util.concurrent.atomic.AtomicReference;

import helpers.DisposableHelper;

import disposables.Countable;

import functions.Consumer;

import plugins.Plugins;

import reactive.SingleObserver;

import exceptions.CompositeException;
import exceptions.Exceptions;

public final class ConsumerSingleObserver extends AtomicReference implements SingleObserver, Countable {

	final Consumer onErrorCallback;

    final Consumer onSuccessCallback;

    public ConsumerSingleObserver( Consumer onSuccess, Consumer onError ) {
		onSuccessCallback = onSuccess;
		onErrorCallback = onError;
	}

	@Override
	public void onSubscribe( Countable d ) {
		DisposableHelper.setOnce(this, d);
	}

	@Override
	public void dispose() {
		DisposableHelper.dispose(this);
	}

	@Override
	public void onError( Throwable e ) {
		// Swaps the stored upstream for DISPOSED before the callback runs, so a dispose() from
		// inside the callback has nothing left to act on.
		lazySet(DisposableHelper.DISPOSED);
		try {
			onErrorCallback.accept(e);
		} catch ( Throwable onError ) {
			Exceptions.throwIfFatal(onError);
			// The callback failure is reported together with the original error. It is never
			// rethrown.
			Plugins.onError(new CompositeException(e, onError));
		}
	}

	@Override
	public void onSuccess( Object value ) {
		lazySet(DisposableHelper.DISPOSED);
		try {
			onSuccessCallback.accept(value);
		} catch ( Throwable e ) {
			Exceptions.throwIfFatal(e);
			// Failures from onSuccessCallback never reach onErrorCallback.
			Plugins.onError(e);
		}
	}
}
