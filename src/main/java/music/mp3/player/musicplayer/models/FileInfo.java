/*
 * Plain holder for one folder-browser entry. Path and name come from the constructor; the public
 * fields are filled in by whoever builds the listing.
 */
package music.mp3.player.musicplayer.models;

/**
 * One entry of the folder browser: a sub folder, or a song file of the listed folder.
 */
public class FileInfo {

    private String path;
    private String name;
    private String lastModified;

    /**
     * These public fields keep their defaults (0, false and null) until set, so a file entry
     * without a song has song null.
     */
    public long modifyTime;
    public boolean isDirectory;
    public long sizeFile;
    public Song song;

    public FileInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    /**
     * With the two-argument constructor, lastModified stays null.
     */
    public FileInfo(String path, String name, String lastModified) {
        this.path = path;
        this.name = name;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * The modification date already formatted for display.
     */
    public String getLastModified() {
        return lastModified;
    }
}
