package app.core;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds a work-in-progress counter.
 */
class WipHolder extends PaddedCounters {
    /** The work in progress counter. */
    final AtomicInteger workInProgress = new AtomicInteger();
}
