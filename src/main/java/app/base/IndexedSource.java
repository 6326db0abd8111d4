package app.base;

import common.Countable;

/**
 * Combines index resolution with a count, so one type can serve as both.
 */
public interface IndexedSource extends Indexed, Countable {}
