/*
 * Abstract base holding an optional RxJava scheduler, null when built without one.
 */
package app.data.db;

import rx.Scheduler;

abstract class BaseRepository {

    protected final Scheduler scheduler;

    BaseRepository() {
        this.scheduler = null;
    }

    BaseRepository(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

}
