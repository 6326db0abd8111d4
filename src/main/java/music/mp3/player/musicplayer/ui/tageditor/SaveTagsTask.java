/*
 * Writes edited tag fields and artwork into one or more audio files in the background, behind a
 * progress dialog the user cannot cancel, and reports the result to a TagEditListener. It stops at
 * the first file that fails with a read, write or tag error, calling onFailure and returning null,
 * and it does not touch album art or song data afterwards. onPostExecute calls onSuccess only for
 * a non-null result, so a run never reports both success and failure.
 */
package music.mp3.player.musicplayer.ui.tageditor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import app.prefs.ArtworkFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.ArtworkInfo;
import music.mp3.player.musicplayer.models.Song;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import com.afollestad.materialdialogs.MaterialDialog;

import tasks.DialogAsyncTask;

public class SaveTagsTask extends DialogAsyncTask<SaveTagsTask.SaveTagsRequest, Integer, SaveTagsTask.SaveTagsRequest> {

    Context context;
    BaseTagEditDialog.TagEditListener listener;
    public SaveTagsTask(Context context, BaseTagEditDialog.TagEditListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Dialog createDialog(Context context) {
        // The dialog uses the context given to the constructor, not the parameter; it starts
        // determinate with a maximum of 0 until the first progress update.
        return new MaterialDialog.Builder(this.context)
                .title(R.string.msg_saving_changes)
                .cancelable(false)
                .progress(false, 0)
                .build();
    }

    @Override
    protected void onProgressUpdate(Dialog progressDialog, Integer... values) {
        super.onProgressUpdate(progressDialog, values);
        // values[0] is the 1-based file number and values[1] the total, e.g. 2 and 5 for the
        // second of five files; the maximum is set first so the progress stays within it.
        MaterialDialog dialog = (MaterialDialog) progressDialog;
        dialog.setMaxProgress(values[1]);
        dialog.setProgress(values[0]);
    }

    @Override
    protected void onCancelled(SaveTagsRequest saveTag) {
        // A cancelled run calls no listener method.
        super.onCancelled(saveTag);
    }

    @Override
    protected void onPostExecute(SaveTagsRequest saveTag) {
        super.onPostExecute(saveTag);
        // A null result means writeTags already reported the failure.
        if (saveTag != null && listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    protected SaveTagsTask.SaveTagsRequest doInBackground(SaveTagsTask.SaveTagsRequest... params) {
        return writeTags(params);
    }

    protected SaveTagsTask.SaveTagsRequest writeTags(SaveTagsTask.SaveTagsRequest... params) {
        try {
            final SaveTagsTask.SaveTagsRequest request = params[0];

            Artwork artwork = null;
            // The bitmap is saved once as a PNG file and reused for every path; if that fails,
            // artwork stays null and the files keep their current picture.
            if (request.artworkInfo != null && request.artworkInfo.artwork != null) {
                try {
                    File file = ArtworkFileUtils.createArtworkFile().getCanonicalFile();
                    request.artworkInfo.artwork.compress(Bitmap.CompressFormat.PNG, 0, new FileOutputStream(file));
                    artwork = ArtworkFactory.createArtworkFromFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            int i = 0;
            for (final String path : request.filePaths) {
                publishProgress(++i, request.filePaths.size());

                try {
                    final AudioFile audioFile = AudioFileIO.read(new File(path));
                    final Tag fileTag = audioFile.getTagOrCreateAndSetDefault();
                    final Map<FieldKey, String> fieldValues = request.fieldValues;

                    // Each field is set separately, so one rejected value does not stop the others
                    // and does not count as a failure.
                    if (fieldValues != null) {
                        for (final Map.Entry<FieldKey, String> entry : fieldValues.entrySet()) {
                            try {
                                fileTag.setField(entry.getKey(), entry.getValue());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    if (request.artworkInfo != null) {
                        // A null bitmap inside a non-null artworkInfo removes the artwork; the
                        // else branch replaces the old artwork with the new one.
                        if (request.artworkInfo.artwork == null) {
                            fileTag.deleteArtworkField();
                        } else if (artwork != null) {
                            fileTag.deleteArtworkField();
                            fileTag.setField(artwork);
                        }
                    }

                    // If this commit or the read above fails with one of the listed errors, the
                    // remaining files are skipped, while files already committed keep their
                    // changes.
                    audioFile.commit();
                } catch (CannotReadException
                        | IOException
                        | CannotWriteException
                        | TagException
                        | ReadOnlyFileException
                        | InvalidAudioFrameException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailure();
                    }
                    return null;
                }
            }

            return request;
        } catch (Exception ex) {
            // Unchecked errors, such as an empty params array, come here and give the same
            // onFailure call and null result.
            ex.printStackTrace();
            if (listener != null) {
                listener.onFailure();
            }
            return null;
        }
    }

    /**
     * Carries the target paths, the fields to write (null writes none) and the artwork choice: a
     * null artworkInfo keeps the existing artwork, and one with a null bitmap removes it.
     */
    public static class SaveTagsRequest {
        public final Collection<String> filePaths;
        public final Map<FieldKey, String> fieldValues;
        private Song song;
        private ArtworkInfo artworkInfo;

        public SaveTagsRequest(Song song, Collection<String> filePaths, Map<FieldKey, String> fieldValues, ArtworkInfo artworkInfo) {
            this.filePaths = filePaths;
            this.fieldValues = fieldValues;
            this.artworkInfo = artworkInfo;
            this.song = song;
        }
    }
}
