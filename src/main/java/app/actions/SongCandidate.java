/*
 * Immutable value holding a found audio file's path and whether it sits under a hidden folder.
 */
package app.actions;

/**
 * An audio file found by the storage walk, with whether it lies under a hidden folder (a dot
 * folder or one holding .nomedia), which decides how it is added to the library.
 */
public class SongCandidate {

    public final boolean hidden;
    public final String path;

    public SongCandidate(boolean hidden, String path) {
        this.hidden = hidden;
        this.path = path;
    }
}
