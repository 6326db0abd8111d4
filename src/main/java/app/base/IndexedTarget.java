package app.base;

import source.MediaSource;

/**
 * Combines index resolution with the media source contract.
 */
public interface IndexedTarget extends Indexed, MediaSource {}
