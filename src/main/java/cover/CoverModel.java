/*
 * Holds the file path that CoverLoader reads and also uses as the cache id.
 */
package cover;

/**
 * Glide model for the artwork embedded in an audio file; CoverLoader turns it into a stream.
 */
public class CoverModel {
    public final String filePath;

    public CoverModel(String filePath) {
        this.filePath = filePath;
    }
}
