/*
 * Fills the fields from the song in the arguments. Genre and lyrics are read from the file itself.
 * On OK it checks the input: a title is required, and year and track must be short digit strings.
 * Empty year or track are left out of the tag map. The map then goes either to the SD card
 * permission dialog or to RefreshingSaveTagsTask. The dialog closes at once and does not wait for
 * the write.
 */
package music.mp3.player.musicplayer.ui.tageditor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.event.AppEvent;
import app.event.EventType;
import app.media.StorageUtils;
import app.util.MusicUtils;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Song;

import org.greenrobot.eventbus.EventBus;
import org.jaudiotagger.tag.FieldKey;

/**
 * Tag editor for one song: title, album, artist, genre, year, track number and lyrics. The
 * fields are bound by EditTagSongDialog_ViewBinding; OK writes the tags into the file with
 * RefreshingSaveTagsTask, which then updates the library and the play queue.
 */
public class EditTagSongDialog extends BaseTagEditDialog {

    /**
     * Key under which newInstance stores the song and getSong reads it back.
     */
    private static final String ARG_SONG = "EDIT_TAG_SONG";

    /**
     * Package-private so the view binding in this package can assign these fields.
     */
    EditText songTitle;
    EditText albumTitle;
    EditText artist;
    EditText genre;
    EditText year;
    EditText trackNumber;
    EditText lyrics;
    TextView tv_edit_lyric;
    LinearLayout llBannerBottom;

    private Song song;

    public static EditTagSongDialog newInstance(Song song) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_SONG, song);
        EditTagSongDialog dialog = new EditTagSongDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Reads the parcelable once and caches it. It returns null when no arguments were set, so the
     * dialog should be created through newInstance.
     */
    private Song getSong() {
        if (song == null && getArguments() != null) {
            song = getArguments().getParcelable(ARG_SONG);
        }
        return song;
    }

    @Override
    protected int getLayoutResId(Bundle savedInstanceState) {
        return R.layout.dialog_edit_tag_song;
    }

    @Override
    protected List<String> provideSongPaths() {
        Song s = getSong();
        if (s == null || TextUtils.isEmpty(s.getData())) {
            return Collections.emptyList();
        }
        return Collections.singletonList(s.getData());
    }

    @Override
    protected void initViews(Bundle savedInstanceState, View dialog) {
        Song s = getSong();
        // initViews assumes the song argument is present; a null song fails at this line.
        songTitle.setText(s.getTitle());
        albumTitle.setText(s.getAlbumName());
        artist.setText(s.getArtistName());
        // Genre and lyrics are not kept complete in the library, so they come from the file.
        genre.setText(readGenre());
        // A zero or negative year or track shows as an empty box rather than 0. Saving with the
        // box still empty then leaves that tag out of the map.
        year.setText(s.getYear() > 0 ? String.valueOf(s.getYear()) : "");
        trackNumber.setText(s.getTrackNumber() > 0 ? String.valueOf(s.getTrackNumber()) : "");
        String songLyrics = readLyrics();
        lyrics.setText(songLyrics);
        // An empty lyrics box stays folded until the label is tapped.
        lyrics.setVisibility(TextUtils.isEmpty(songLyrics) ? View.GONE : View.VISIBLE);
        tv_edit_lyric.setOnClickListener(v -> showLyricsField());
        llBannerBottom.setVisibility(View.GONE);
    }

    private void showLyricsField() {
        lyrics.setVisibility(View.VISIBLE);
        lyrics.requestFocus();
    }

    void onClickCancel() {
        dismiss();
    }

    void onClickOk() {
        // Captured before dismiss, because the listener runs after the dialog is gone, when
        // getActivity would return null.
        final Context context = getActivity();
        final Song s = getSong();
        // Without an attached activity or a song there is nothing to save, so the dialog only
        // closes.
        if (context == null || s == null) {
            dismiss();
            return;
        }
        String title = songTitle.getText().toString().trim();
        String yearText = year.getText().toString().trim();
        String trackText = trackNumber.getText().toString().trim();
        // The validation failures return without dismissing, so the user keeps the typed text and
        // can correct it.
        if (title.isEmpty()) {
            MusicUtils.showToast(context, R.string.msg_tag_title_required, "edtag_title");
            return;
        }
        // Year and track are stored as numbers in the library, so anything else is refused here.
        if (!isNumberOrEmpty(yearText) || !isNumberOrEmpty(trackText)) {
            MusicUtils.showToast(context, R.string.msg_tag_year_track_number, "edtag_number");
            return;
        }

        final Map<FieldKey, String> tags = new EnumMap<>(FieldKey.class);
        tags.put(FieldKey.TITLE, title);
        tags.put(FieldKey.ALBUM, albumTitle.getText().toString().trim());
        tags.put(FieldKey.ARTIST, artist.getText().toString().trim());
        tags.put(FieldKey.GENRE, genre.getText().toString().trim());
        // Year and track go into the map only when filled in; a blank box sends no value for that
        // field.
        if (!yearText.isEmpty()) {
            tags.put(FieldKey.YEAR, yearText);
        }
        if (!trackText.isEmpty()) {
            tags.put(FieldKey.TRACK, trackText);
        }
        // Lyrics are not trimmed, so leading and trailing blank lines are kept as typed.
        tags.put(FieldKey.LYRICS, lyrics.getText().toString());

        // A file on the SD card without write access goes to the grant-and-retry dialog instead.
        if (StorageUtils.isOnSdCard(context, s.getData()) && !new File(s.getData()).canWrite()) {
            // The permission dialog gets the full tag map so it can repeat the same write once
            // access is granted.
            MusicUtils.showEditTagFailedDialog(context, s, tags);
            dismiss();
            return;
        }

        RefreshingSaveTagsTask task = new RefreshingSaveTagsTask(context, new TagEditListener() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new AppEvent(EventType.EDIT_TAG_SUCCESS));
                MusicUtils.showToast(context, R.string.msg_edit_tag_success, "edtag_ok");
            }

            @Override
            public void onFailure() {
                // Reported from the worker thread.
                new Handler(Looper.getMainLooper()).post(() ->
                        MusicUtils.showToast(context, R.string.msg_edit_tag_fail, "edtag_not"));
            }
        });
        task.execute(new RefreshingSaveTagsTask.RefreshingSaveTagsRequest(s, provideSongPaths(), tags, null));
        // The dialog closes while the write is still running; the result reaches the user only
        // through the listener's toasts.
        dismiss();
    }

    /**
     * At most nine digits, so the value always fits an int.
     */
    private static boolean isNumberOrEmpty(String text) {
        // For example, '7' and '' pass, while '7a', '-7' and the ten digits '1234567890' are
        // refused.
        return text.isEmpty() || (text.length() <= 9 && TextUtils.isDigitsOnly(text));
    }
}
