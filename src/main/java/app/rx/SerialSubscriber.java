/*
 * Sits between an upstream and one downstream and enforces Reactive Streams rules 2.12 and 3.9.
 * The AtomicInteger it extends, together with errors, lets HalfSerializer keep onNext from
 * overlapping onError or onComplete across threads. Requests made before the upstream arrives are
 * added up in requested and replayed once it is set.
 */
package app.rx;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.HalfSerializer;

import org.reactivestreams.Subscription;
import org.reactivestreams.Subscriber;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import io.reactivex.FlowableSubscriber;

public class SerialSubscriber extends AtomicInteger implements FlowableSubscriber, Subscription {

    final Subscriber downstream;
    final AtomicThrowable errors;

    final AtomicLong requested;

    final AtomicReference upstream;

    final AtomicBoolean once;

    volatile boolean done;

    public SerialSubscriber(Subscriber downstream) {
        this.downstream = downstream;
        this.errors = new AtomicThrowable();
        this.requested = new AtomicLong();
        this.upstream = new AtomicReference();
        this.once = new AtomicBoolean();
    }

    @Override
    public void onNext(Object t) {
        HalfSerializer.onNext(downstream, t, this, errors);
    }

    @Override
    public void onSubscribe(Subscription mediaSource) {
        if (once.compareAndSet(false, true)) {
            // Downstream gets this first, so a request it makes inside onSubscribe is added to
            // requested. deferredSetOnce then stores the upstream and requests that total.
            downstream.onSubscribe(this);
            SubscriptionHelper.deferredSetOnce(upstream, requested, mediaSource );
        } else {
            //2.12
            mediaSource.cancel();
            cancel();
            onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
        }
    }

    @Override
    public void onError(Throwable t) {
        done = true;
        HalfSerializer.onError(downstream, t, this, errors);
    }

    @Override
    public void onComplete() {
        done = true;
        HalfSerializer.onComplete(downstream, this, this.errors);
    }

    @Override
    public void request(final long n) {
        if (n > 0) {
            SubscriptionHelper.deferredRequest(upstream, requested, n);
        } else {
            // A request of zero or less cancels upstream and then fails downstream. For example,
            // request(0) yields an IllegalArgumentException whose message ends in 0.
            cancel();
            onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n ));
        }
    }

    @Override
    public void cancel() {
        // After onError or onComplete has set done, cancel leaves the upstream untouched.
        if (!done) {
            SubscriptionHelper.cancel(upstream);
        }
    }
}
