/*
 * Wraps a greenDAO DAO with an optional RxJava scheduler; the one-argument constructor passes a
 * null scheduler to the base.
 */
package app.data.db;

import rx.Scheduler;

public class SessionRepository extends BaseRepository {

    private final org.greenrobot.greendao.AbstractDao session;

    public SessionRepository(org.greenrobot.greendao.AbstractDao session) {
        this(session, null);
    }

    public SessionRepository(org.greenrobot.greendao.AbstractDao session, Scheduler scheduler) {
        super(scheduler);
        this.session = session;
    }
}
