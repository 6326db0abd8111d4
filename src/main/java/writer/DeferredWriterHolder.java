package writer;

import org.greenrobot.greendao.AbstractDaoSession;

/**
 * Pairs a greenDAO object with its own {@link DeferredWriter}.
 */
public class DeferredWriterHolder {

	private final AbstractDaoSession database;
	private final DeferredWriter writer;

	/**
	 * Every holder creates its own writer, so holders never share a queue.
	 */
	public DeferredWriterHolder(AbstractDaoSession database) {
		this.database = database;
		this.writer = new DeferredWriter();
	}
}
