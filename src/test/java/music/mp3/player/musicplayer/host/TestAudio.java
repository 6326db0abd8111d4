/*
 * Builds real MP3 files for tests: it writes a run of identical 417-byte frames, zero after their
 * four-byte header, then reopens the file with jaudiotagger to add a tag and commits it in place.
 * The five-argument overload leaves the genre unset.
 */
package music.mp3.player.musicplayer.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/** Real MP3 files (12 s of silent MPEG-1 Layer III frames, past the 10 s under which songs are hidden) with ID3 tags. */
public final class TestAudio {
    private TestAudio() {
    }

    public static File mp3(File dir, String name, String title, String artist, String album) throws Exception {
        return mp3(dir, name, title, artist, album, null);
    }

    public static File mp3(File dir, String name, String title, String artist, String album, String genre)
            throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        byte[] frame = new byte[417]; // 128 kbit/s at 44.1 kHz
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try (OutputStream out = new FileOutputStream(file)) {
            // 12000 / 26 gives 461 whole frames by integer division, which is about 12 s of audio.
            for (int i = 0; i < 12 * 1000 / 26; i++) { // one frame is 26 ms
                out.write(frame);
            }
        }
        AudioFile audio = AudioFileIO.read(file);
        // A freshly written file has no tag yet, so this creates the format's default tag.
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        if (genre != null) {
            tag.setField(FieldKey.GENRE, genre);
        }
        // Writes the tag into the same file on disk before the file is returned.
        audio.commit();
        return file;
    }
}
