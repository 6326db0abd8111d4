/*
 * Wraps an Observer so that onNext, onError and onComplete reach it one at a time, even when they
 * are called from several threads. A thread that finds no emission running delivers directly and
 * then drains the queue. Other threads see emitting set, append a NotificationLite item to a
 * shared queue under the lock, and return. drainLoop hands queued items to the downstream until
 * the queue is empty or a terminal event is delivered.
 */
package app.rx2;

import io.reactivex.internal.util.NotificationLite;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

import io.reactivex.plugins.RxJavaPlugins;

public final class SerializedObserver implements Observer, Disposable {
        Disposable upstream;
        /**
         * Holds events that arrived while another thread was emitting; it is created lazily with 4
         * slots and taken out whole by drainLoop.
         */
        AppendOnlyLinkedArrayList queue;
        /**
         * True while one thread owns delivery to downstream; it is changed only under the lock.
         */
        boolean emitting;
        /**
         * Read without the lock as a fast exit, then checked again inside it because another
         * thread may have terminated in between.
         */
        volatile boolean done;
        final Observer downstream;
        final boolean delayError;

        public SerializedObserver(Observer downstream) {
            this(downstream, false);
        }

        public SerializedObserver(Observer downstream, boolean delayError) {
            this.downstream = downstream;
            this.delayError = delayError;
        }

        @Override  // reactive.Observer
        public void onNext(Object value) {
            if(this.done) {
                return;
            }

            // A null value cancels the upstream and is turned into a NullPointerException error.
            if(value == null) {
                this.upstream.dispose();
                this.onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
                return;
            }

            AppendOnlyLinkedArrayList queue = null;
            synchronized(this) {
                if(this.done) {
                    return;
                }

                if(this.emitting) {
                    queue = this.queue;
                    if(queue == null) {
                        queue = new AppendOnlyLinkedArrayList(4);
                        this.queue = queue;
                    }

                    queue.add(NotificationLite.next(value));
                    return;
                }

                this.emitting = true;
            }

            this.downstream.onNext(value);
            this.drainLoop();
        }

        @Override  // reactive.Observer
        public void onSubscribe(Disposable d) {
            // validate rejects a second subscription by disposing the new Disposable, so upstream
            // is not replaced.
            if(DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override  // disposables.Countable
        public void dispose() {
            this.upstream.dispose();
        }

        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        /**
         * Each pass takes the whole queue under the lock and delivers it outside the lock, so new
         * events can be queued meanwhile. accept returns true once it delivers a terminal event.
         * That ends the loop with emitting still true, so no later call delivers anything.
         */
        void drainLoop() {
            AppendOnlyLinkedArrayList queue;
            do {
                synchronized(this) {
                    queue = this.queue;
                    if(queue == null) {
                        this.emitting = false;
                        return;
                    }
                    this.queue = null;
                }
            }
            while(!queue.accept(this.downstream));
        }

        @Override  // reactive.Observer
        public void onComplete() {
            AppendOnlyLinkedArrayList queue;
            if(this.done) {
                return;
            }

            Observer downstream = this.downstream;
            synchronized(this) {
                if(this.done) {
                    return;
                }

                // While another thread is emitting, completion is queued and delivered by that
                // thread's drain.
                if(this.emitting) {
                    queue = this.queue;
                    if(queue == null) {
                        queue = new AppendOnlyLinkedArrayList(4);
                        this.queue = queue;
                    }

                    queue.add(NotificationLite.complete());
                    return;
                }

                this.done = true;
                this.emitting = true;
            }

            downstream.onComplete();
        }

        @Override  // reactive.Observer
        public void onError(Throwable t) {
            AppendOnlyLinkedArrayList queue;
            if(this.done) {
                RxJavaPlugins.onError(t);
                return;
            }

            // stays true when another terminal event got here first
            boolean alreadyDone = true;
            synchronized(this) {
                if(!this.done) {
                    if(this.emitting) {
                        this.done = true;
                        queue = this.queue;
                        if(queue == null) {
                            queue = new AppendOnlyLinkedArrayList(4);
                            this.queue = queue;
                        }

                        Object notification = NotificationLite.error(t);
                        // With delayError the error waits behind the queued values. Otherwise
                        // setFirst writes it into the first slot, so drain delivers it before any
                        // other queued item and then stops.
                        if(this.delayError) {
                            queue.add(notification);
                            return;
                        }
                        queue.setFirst(notification);
                        return;
                    }
                    else {
                        this.done = true;
                        this.emitting = true;
                        alreadyDone = false;
                    }
                }
            }

            // Only the thread that set done itself reaches downstream; a caller that lost the race
            // passes the error to RxJavaPlugins.
            if(alreadyDone) {
                RxJavaPlugins.onError(t);
                return;
            }

            this.downstream.onError(t);
        }
    }
