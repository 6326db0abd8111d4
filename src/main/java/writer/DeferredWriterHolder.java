package writer;

import org.greenrobot.greendao.c_2;

/**
 * Pairs a greenDAO object with its own {@link DeferredWriter}.
 */
public class DeferredWriterHolder {

	private final c_2 database;
	private final DeferredWriter writer;

	/**
	 * Every holder creates its own writer, so holders never share a queue.
	 */
	public DeferredWriterHolder(c_2 database) {
		this.database = database;
		this.writer = new DeferredWriter();
	}
}
