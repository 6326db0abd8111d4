/*
 * Writes edited tag fields and artwork into one or more audio files in the background, behind a
 * progress dialog the user cannot cancel, and then refreshes the app's song data. writeTags goes
 * through each path, updating and committing its tag, and afterwards stores or deletes the album
 * art for the request's album. When the task ends or is cancelled, refreshSongAndNotify builds the
 * song with the new tags, passes it to the media tag update, the music repository and the playback
 * queue, and then calls onSuccess. A request carries the paths, the field values, the artwork
 * choice and the song to build from.
 */
package music.mp3.player.musicplayer.ui.tageditor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import app.prefs.ArtworkFileUtils;

import library.LibraryManager;

import app.media.MediaFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.ArtworkInfo;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import com.afollestad.materialdialogs.MaterialDialog;

import tasks.DialogAsyncTask;

import app.util.MusicUtils;

public class RefreshingSaveTagsTask extends DialogAsyncTask<RefreshingSaveTagsTask.RefreshingSaveTagsRequest, Integer, RefreshingSaveTagsTask.RefreshingSaveTagsRequest> {

    Context context;
    BaseTagEditDialog.TagEditListener listener;
    public RefreshingSaveTagsTask(Context context, BaseTagEditDialog.TagEditListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Dialog createDialog(Context context) {
        // The bar starts determinate with a maximum of 0; onProgressUpdate supplies the real
        // maximum.
        return new MaterialDialog.Builder(context)
                .title(R.string.msg_saving_changes)
                .cancelable(false)
                .progress(false, 0)
                .build();
    }

    @Override
    protected void onProgressUpdate(Dialog progressDialog, Integer... values) {
        super.onProgressUpdate(progressDialog, values);
        // values come from publishProgress(++i, size): index 0 is the 1-based file number and
        // index 1 the total, so three files show 1/3, 2/3, 3/3. The maximum is set before the
        // progress so the value stays within it.
        MaterialDialog dialog = (MaterialDialog) progressDialog;
        dialog.setMaxProgress(values[1]);
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onCancelled(RefreshingSaveTagsRequest saveTag) {
        super.onCancelled(saveTag);
        // A cancelled run still refreshes with the request it returned, because files may already
        // have been written.
        refreshSongAndNotify(saveTag);
    }

    @Override
    protected void onPostExecute(RefreshingSaveTagsRequest saveTag) {
        super.onPostExecute(saveTag);
        refreshSongAndNotify(saveTag);
    }

    private void refreshSongAndNotify(RefreshingSaveTagsRequest tasks) {
        // A null request means writeTags failed and already called onFailure, so nothing is
        // refreshed; if updateSongTags returns false, no listener is called at all.
        if(tasks != null && tasks.filePaths != null) {
            if (MediaFileUtils.updateSongTags(getContext(), tasks.buildSong())) {
                LibraryManager.getInstance().getMusicRepository().updateSongs(java.util.Collections.singletonList(tasks.buildSong()));
                MusicPlayerManager.notifyQueueChanged(null, Arrays.asList(new Song[]{tasks.buildSong()}));
                // notify designated listeners
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }
    }

    @Override
    protected RefreshingSaveTagsRequest doInBackground(RefreshingSaveTagsRequest... params) {
        return writeTags(params);
    }

    protected RefreshingSaveTagsRequest writeTags(RefreshingSaveTagsTask.RefreshingSaveTagsRequest... params) {
        try {
            final RefreshingSaveTagsTask.RefreshingSaveTagsRequest request = params[0];

            File artworkFile = null;
            Artwork artwork = null;
            // The bitmap is saved once as a PNG file and reused for every path; PNG ignores the
            // quality value 0. If saving fails, artwork stays null and the files keep their
            // current picture.
            if (request.artworkInfo != null && request.artworkInfo.artwork != null) {
                try {
                    artworkFile = ArtworkFileUtils.createArtworkFile().getCanonicalFile();
                    request.artworkInfo.artwork.compress(Bitmap.CompressFormat.PNG, 0, new FileOutputStream(artworkFile));
                    artwork = ArtworkFactory.createArtworkFromFile(artworkFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            int i = 0;
            // These flags record whether any file had its artwork set or cleared, and they decide
            // the album-art step after the loop.
            boolean artworkUpdated = false;
            boolean artworkRemoved = false;
            for (final String path : request.filePaths) {
                publishProgress(++i, request.filePaths.size());

                // A failure on one file is only logged, so the remaining files are still processed
                // and the request is still returned.
                try {
                    final AudioFile audioFile = AudioFileIO.read(new File(path));
                    final Tag fileTag = audioFile.getTagOrCreateAndSetDefault();
                    final Map<FieldKey, String> fieldValues = request.fieldValues;

                    if (fieldValues != null) {
                        for (final Map.Entry<FieldKey, String> entry : fieldValues.entrySet()) {
                            try {
                                // Each field is set separately, so one rejected value does not
                                // stop the other fields.
                                fileTag.setField(entry.getKey(), entry.getValue());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    if (request.artworkInfo != null) {
                        // A non-null artworkInfo with a null bitmap means remove the artwork; a
                        // null artworkInfo leaves artwork as it is.
                        if (request.artworkInfo.artwork == null) {
                            fileTag.deleteArtworkField();
                            artworkRemoved = true;
                        } else if (artwork != null) {
                            // The old artwork is deleted first so the file ends up with only the
                            // new picture.
                            fileTag.deleteArtworkField();
                            fileTag.setField(artwork);
                            artworkUpdated = true;
                        }
                    }

                    audioFile.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Context context = getContext();
            // Album art is stored under the request's albumId; artworkFile is non-null whenever
            // artworkUpdated is true, because that flag needs the artwork made from that file.
            if (context != null) {
                // update artworks
                if (artworkUpdated) {
                    ArtworkFileUtils.insertAlbumArt(context, request.artworkInfo.albumId, artworkFile.getPath());
                } else if (artworkRemoved) {
                    ArtworkFileUtils.deleteAlbumArt(context, request.artworkInfo.albumId);
                }
            }
            return request;
        } catch (Exception ex) {
            // Errors outside the per-file loop, such as an empty params array, end here: onFailure
            // is called from within the background work and null is returned, which
            // refreshSongAndNotify skips.
            ex.printStackTrace();
            if (listener != null) {
                listener.onFailure();
            }
            return null;
        }
    }

    public static class RefreshingSaveTagsRequest {
        public final Collection<String> filePaths;
        public final Map<FieldKey, String> fieldValues;
        private Song song;
        private ArtworkInfo artworkInfo;

        public RefreshingSaveTagsRequest(Song song, Collection<String> filePaths, Map<FieldKey, String> fieldValues, ArtworkInfo artworkInfo) {
            this.filePaths = filePaths;
            this.fieldValues = fieldValues;
            this.artworkInfo = artworkInfo;
            this.song = song;
        }

        public Song buildSong() {
            return MusicUtils.copyWithTags(song, fieldValues);
        }
    }
}
