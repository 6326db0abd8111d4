package app.data.db;

import rx.Scheduler;

public class SessionRepository extends BaseRepository {

    private final org.greenrobot.greendao.a_2 session;

    public SessionRepository(org.greenrobot.greendao.a_2 session) {
        // Delegates with a null scheduler, the same result as the base no-argument constructor.
        this(session, null);
    }

    public SessionRepository(org.greenrobot.greendao.a_2 session, Scheduler scheduler) {
        super(scheduler);
        this.session = session;
    }
}
