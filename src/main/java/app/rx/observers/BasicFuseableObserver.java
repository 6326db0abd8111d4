package app.rx.observers;

import app.base.Indexed;
import app.base.IndexedSource;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.disposables.Disposable;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Observer;

import io.reactivex.exceptions.Exceptions;

/**
 * Sits between an upstream and a downstream Observer: onSubscribe stores the upstream, keeps it as
 * the queue when it is an IndexedSource, then hands itself to the downstream and runs onStart.
 * clear, isEmpty and requestFusion go through that queue, so clear and isEmpty need an upstream
 * that is an IndexedSource. Terminal signals pass through once, guarded by done.
 */
public abstract class BasicFuseableObserver implements Observer, IndexedSource {
    protected final Observer downstream;
    protected Disposable upstream;
    protected int sourceMode;
    protected IndexedSource queue;
    protected boolean done;

    public BasicFuseableObserver( Observer downstream ) {
        this.downstream = downstream;
    }

    @Override
    public final void onSubscribe( Disposable c ) {
        // validate turns away a null or second subscription, so upstream and queue are set at most
        // once.
        if ( DisposableHelper.validate(this.upstream, c) ) {
            this.upstream = c;
            if ( c instanceof IndexedSource ) {
                queue = (IndexedSource) c;
            }
            // A subclass can return false from beforeDownstream to keep the downstream from being
            // subscribed; onStart then does not run either.
            if ( beforeDownstream() ) {
                downstream.onSubscribe(this);
                onStart();
            }
        }
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    @Override
    public void clear() {
        queue.clear();
    }

    protected void onStart() {
    }

    protected boolean beforeDownstream() {
        return true;
    }

    /**
     * Fatal errors are rethrown; otherwise upstream is disposed before onError so it stops
     * emitting, and done keeps any later terminal call from reaching the downstream.
     */
    protected final void fail( Throwable t ) {
        Exceptions.throwIfFatal(t);
        upstream.dispose();
        onError(t);
    }

    // Asks the upstream queue for a mode unless bit 4 is set; a non-zero answer is kept as sourceMode
    protected final int requestFusion( int mode ) {
        Indexed qs = queue;
        // Example: mode 6 has the 4 bit set and returns 0 without asking the queue; mode 2 asks
        // resolveIndex(2) and keeps a non-zero answer.
        if ( qs != null && ( mode & 4 ) == 0 ) {
            int m = qs.resolveIndex(mode);
            if ( m != 0 ) {
                sourceMode = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    @Override
    public final boolean offer( Object value ) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public void onComplete() {
        if ( done ) {
            return;
        }
        done = true;
        downstream.onComplete();
    }

    @Override
    public void onError( Throwable t ) {
        if ( done ) {
            RxJavaPlugins.onError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }
}
