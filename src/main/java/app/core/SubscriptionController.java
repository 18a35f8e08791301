/*
 * Declares cancellation state, demand requests, cancelling, and binding to a Reactive Streams
 * Subscriber.
 */
package app.core;

public interface SubscriptionController {
    boolean isCancelled();
    void request(long numberOfValues);
    void cancel();
    void bindTo(org.reactivestreams.Subscriber<?> subscriber);
}
