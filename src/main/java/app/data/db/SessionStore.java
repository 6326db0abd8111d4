/*
 * Holds a greenDAO session with an optional RxJava scheduler; the one-argument constructor uses
 * the base's no-argument constructor, leaving the scheduler null.
 */
package app.data.db;

import rx.Scheduler;

public class SessionStore extends BaseRepository {

    private final org.greenrobot.greendao.AbstractDaoSession session;

    public SessionStore(org.greenrobot.greendao.AbstractDaoSession session) {
        this.session = session;
    }

    public SessionStore(org.greenrobot.greendao.AbstractDaoSession session, Scheduler scheduler) {
        super(scheduler);
        this.session = session;
    }
}
