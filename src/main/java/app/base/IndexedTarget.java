/*
 * Combines Indexed with a Reactive Streams Subscription, so one object is both an indexed queue
 * and a subscription.
 */
package app.base;

import org.reactivestreams.Subscription;

public interface IndexedTarget extends Indexed, Subscription {}
