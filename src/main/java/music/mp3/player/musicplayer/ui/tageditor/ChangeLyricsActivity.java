/*
 * Looks up the song by id in the music repository. It reads the lyrics off the main thread with
 * LoadLyricsTask and enables the text box only after that. Save compares the text with what was
 * loaded: unchanged text just closes the screen, otherwise a one-field tag map goes to
 * SaveTagsTask. On success it posts an event, shows a toast and closes. On failure it moves to the
 * UI thread and shows either the SD card dialog or a toast.
 */
package music.mp3.player.musicplayer.ui.tageditor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.event.AppEvent;
import app.event.EventType;
import app.media.StorageUtils;
import app.util.MusicUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import library.LibraryManager;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Shows and edits the lyrics of one song (extra "LONG_SONG_ID_KEY"). Lyrics live in the file's
 * LYRICS tag, the same field the tag editor writes, and are saved through SaveTagsTask.
 */
public class ChangeLyricsActivity extends BaseActivity {

    private View container;
    private Toolbar toolbar;
    private TextView tvSongTitle;
    private EditText etLyrics;
    private View btnSave;

    private Song song;
    /**
     * The lyrics as read from the file; saving is skipped when the text is unchanged.
     */
    private String loadedLyrics = "";

    /**
     * Reads the LYRICS tag of the song's file. A song without a path, an unreadable file or a
     * file without a tag gives an empty string.
     */
    public static String readLyrics(Song song) {
        // A null song or a null or empty path returns early, before any file access.
        if (song == null || song.getData() == null || song.getData().isEmpty()) {
            return "";
        }
        try {
            AudioFile audioFile = AudioFileIO.read(new File(song.getData()));
            Tag tag = audioFile.getTag();
            if (tag == null) {
                return "";
            }
            String lyrics = tag.getFirst(FieldKey.LYRICS);
            return lyrics != null ? lyrics : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing extra. An id that the repository does not find also leaves song null.
        long songId = getIntent().getLongExtra("LONG_SONG_ID_KEY", -1);
        if (songId != -1) {
            song = LibraryManager.getInstance().getMusicRepository().getSongById(songId);
        }
        if (song == null) {
            // The activity closes before setContentView, so no view code ever runs without a song.
            finish();
            return;
        }
        setContentView(R.layout.activity_change_lyrics);
        initViews();
        // The file is read on an AsyncTask worker, and the result comes back on the main thread in
        // onPostExecute.
        new LoadLyricsTask().execute(song);
    }

    private void initViews() {
        container = findViewById(R.id.root_root_container);
        toolbar = findViewById(R.id.toolbar_second);
        tvSongTitle = findViewById(R.id.mp_tv_lyrics_song_title);
        etLyrics = findViewById(R.id.mp_et_lyrics);
        btnSave = findViewById(R.id.mp_tv_save);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.title_edit_lyrics);
        applyBackground(container);

        tvSongTitle.setText(song.getTitle() + " - " + song.getArtistName());
        // Editing waits for the file to be read, so a fast save cannot wipe lyrics not yet shown.
        etLyrics.setEnabled(false);
        btnSave.setOnClickListener(v -> saveLyrics());
    }

    private void onLyricsLoaded(String lyrics) {
        // The read can finish after the user has left, and its result is then dropped instead of
        // being set on views that are no longer in use.
        if (isFinishingOrDestroyed()) {
            return;
        }
        loadedLyrics = lyrics;
        etLyrics.setText(lyrics);
        etLyrics.setEnabled(true);
    }

    private void saveLyrics() {
        // A disabled box means loading has not finished, so a tap at that point does nothing.
        if (!etLyrics.isEnabled()) {
            return;
        }
        String lyrics = etLyrics.getText().toString();
        // Unchanged text closes the screen without writing the file. This includes an empty box
        // for a song that had no lyrics.
        if (lyrics.equals(loadedLyrics)) {
            finish();
            return;
        }
        // The same map is kept for the failure path, so the SD card dialog can retry with exactly
        // these tags.
        final Map<FieldKey, String> tags = new HashMap<>();
        tags.put(FieldKey.LYRICS, lyrics);
        SaveTagsTask task = new SaveTagsTask(this, new BaseTagEditDialog.TagEditListener() {
            @Override
            public void onSuccess() {
                onLyricsSaved();
            }

            @Override
            public void onFailure() {
                // Reported from the worker thread.
                runOnUiThread(() -> onLyricsSaveFailed(tags));
            }
        });
        task.execute(new SaveTagsTask.SaveTagsRequest(song, Collections.singletonList(song.getData()), tags, null));
    }

    private void onLyricsSaved() {
        // Other subscribers learn through this event that the song's lyrics tag has changed.
        EventBus.getDefault().post(new AppEvent(EventType.EDIT_LYRICS_TAG_SUCCESS));
        MusicUtils.showToast(this, R.string.msg_edit_tag_success, "edlyrics_ok");
        finish();
    }

    /**
     * A file on the SD card usually fails for lack of write access; the dialog offers to grant it
     * and retry. Other failures only show a message.
     */
    private void onLyricsSaveFailed(Map<FieldKey, String> tags) {
        // The save can end after the activity is gone, and then no dialog or toast is shown.
        if (isFinishingOrDestroyed()) {
            return;
        }
        if (StorageUtils.isOnSdCard(this, song.getData())) {
            MusicUtils.showEditTagFailedDialog(this, song, tags);
        } else {
            MusicUtils.showToast(this, R.string.msg_edit_tag_fail, "edlyrics_not");
        }
    }

    private class LoadLyricsTask extends AsyncTask<Song, Void, String> {
        @Override
        protected String doInBackground(Song... songs) {
            return readLyrics(songs[0]);
        }

        @Override
        protected void onPostExecute(String lyrics) {
            onLyricsLoaded(lyrics);
        }
    }
}
