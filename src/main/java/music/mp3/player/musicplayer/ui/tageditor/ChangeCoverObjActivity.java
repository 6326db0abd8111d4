/*
 * Lets the user replace or reset the cover image of one song, an album or artist, a playlist, or a
 * batch of songs, picked by the EDIT_COVER_TYPE_KEY extra in onCreate. setupViews fills the title,
 * wires the buttons and calls loadCover to show the current image. Picking a phone photo (request
 * 5001, or permission request 6001 first) passes the image to uCrop, which writes a square crop to
 * a "_tmp" file named after the song id, playlist id or a per-launch coverKey. cropState records
 * what the user did on screen. Stored files and records change only when save is clicked, which
 * deletes stored covers (state 0) or renames the temp file and updates the repository, the playing
 * queue, media store records and event-bus listeners.
 */
package music.mp3.player.musicplayer.ui.tageditor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.util.AdHelper;
import app.util.MusicUtils;

import library.LibraryManager;

import app.settings.AppSettings;

import app.event.AppEvent;
import app.event.EventType;

import app.queue.MediaStoreManager;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import music.mp3.player.musicplayer.ui.main.MainHomeActivity;

public class ChangeCoverObjActivity extends BaseActivity {
    /**
     * Set only for coverType 0, looked up by the LONG_SONG_ID_KEY extra; it stays null when that
     * extra is missing, and loadCover then returns without loading anything.
     */
    private Song song = null;
    /**
     * Read from the intent in onCreate and left at 0 when the extra is absent; every later step
     * branches on it.
     */
    private int coverType = 0;//0: song, 1: album or artist, 2: playlist, 3: multiple songs
    /**
     * Album or Artist parcel for coverType 1; each branch tests both types with instanceof, so a
     * parcel of another type matches neither branch.
     */
    private Parcelable coverObj = null;
    private Context context;
    /**
     * File-name key built per launch: digits of the current millisecond time for coverType 1, the
     * same with an "m_" prefix for coverType 3. For example, key 12345 gives temp file "12345_tmp"
     * and final file "12345", so each saved cover gets a fresh name.
     */
    private String coverKey;
    /**
     * Stays at -99 when the extra is missing; it is used only for the repository lookup in
     * onCreate.
     */
    private long playlistId = -99;
    /**
     * Loaded in onCreate for coverType 2; the coverType 2 paths call it without a null check, so
     * they rely on the lookup finding the playlist.
     */
    private Playlist playlist;
    /**
     * Raw list of Song parcels for coverType 3; elements are cast to Song, and element 0 supplies
     * the search query, so the list is expected to hold at least one song.
     */
    private ArrayList songs;
    /**
     * Root view whose background is set by applyBackground in setupViews.
     */
    @BindView(R.id.root_root_container)
    View container;
    @BindView(R.id.mp_ll_banner_bottom)
    LinearLayout llBannerBottom;
    @BindView(R.id.toolbar_second)
    Toolbar toolbarEditLyrics;
    @BindView(R.id.tv_toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.mp_iv_item_song_avatar)
    ImageView ivItemSongAvatar;
    @BindView(R.id.mp_tv_search_hint)
    TextView tv_search_hint;
    @BindView(R.id.mp_tv_song_names)
    TextView tv_song_names;
    @BindView(R.id.mp_tv_revert_default)
    TextView tv_revert_default;
    @BindView(R.id.mp_tv_use_phone_photo)
    TextView tv_use_phone_photo;
    /**
     * Made visible only after a crop result arrives for an album or artist. If it is checked at
     * save time, the new cover is also copied into the song photo folder and assigned to every
     * song of that album or artist.
     */
    @BindView(R.id.mp_cb_apply_to_songs)
    CheckBox cb_apply_to_songs;

    // operation done on save
    // 0: revert to default
    // 1: save data [rename photo]
    // -1: nothing. do nothing
    private int cropState = -1;
    int pendingFlag = 0;
    /**
     * Must run after onCreate has filled the type-specific fields, because it reads them to build
     * the title and then calls loadCover. For coverType 3 it lists the song titles and hides the
     * revert option, so in batch mode cropState can only end as -1 or 1.
     */
    private void setupViews() {
        setSupportActionBar(toolbarEditLyrics);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = "";
        if(coverType == 0) {
            if( song != null) {
                // Joins title and artist with one space, for example "Song Artist"; the title
                // stays empty when no song was found.
                title = song.title + " " + song.artistName;
            }
        } else if(coverType == 1) {
            if (coverObj != null) {
                if(coverObj instanceof Album) {
                    title = ((Album)coverObj).getAlbumName();
                }
                if(coverObj instanceof Artist) {
                    title = ((Artist)coverObj).getArtistName();
                }
            }
        } else if(coverType == 2) {
            title = playlist.getPlaylistName();
        }
        else if(coverType == 3) {
            // Shows the multi-song label with the count, for example "<label> [3]" for three
            // songs.
            title = getString(R.string.mp_multi_songs) + " ["+songs.size()+"]";
            tv_song_names.setVisibility(View.VISIBLE);
            tv_revert_default.setVisibility(View.GONE);
            StringBuilder builder = new StringBuilder();
            // Each title is followed by ", ", including the last one, so songs A and B give "[A,
            // B, ]".
            builder.append("[");
            for(Song item : (ArrayList<Song>)songs) {
                builder.append(item.title);
                builder.append(", ");
            }
            builder.append("]");
            tv_song_names.setText(builder);
        }
        // The final title is the change-cover string, ": ", then the title built above.
        setToolbarTitle(getString(R.string.title_change_cover) + ": " + title);
        applyBackground(container);

        // A batch title holds only a label and a count, so the search uses the first song's title
        // instead; other types search with the title built above.
        final String query = coverType == 3 ? ((Song)songs.get(0)).title : title;
        tv_search_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.encode escapes spaces and symbols, so a query such as "Song Artist" forms a
                // valid URL parameter.
                String url = "https://www.google.com/search?tbm=isch&q=" + Uri.encode(query);
                openInBrowser(url);
            }
        });

        tv_revert_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Revert only previews the media's own artwork and sets cropState to 0; files and
                // settings change later in onSaveItemSelected. A crop finished after a revert sets
                // cropState back to 1, so the last action wins.
                cropState = 0;
                if(coverType == 0) {
                   MusicUtils.loadLocalImage(context, song.getData(), R.drawable.ic_song_cover_default_big, ivItemSongAvatar);
                } else if(coverType == 1) {
                    if (coverObj != null) {
                        if(coverObj instanceof Album) {
                            MusicUtils.loadAnyImage(context, ((Album) coverObj).getAlbumArtUri(), R.drawable.ic_album_cover_default_big, ivItemSongAvatar);
                        }
                        if(coverObj instanceof Artist) {
                            MusicUtils.loadAnyImage(context, ((Artist) coverObj).getAlbumArtUri(), R.drawable.ic_artist_cover_default_big, ivItemSongAvatar);
                        }
                    }
                } else if(coverType == 2) {
                    // For a playlist, the preview uses the avatar song's custom photo if it has
                    // one, otherwise the image from that song's data path, otherwise the default
                    // drawable.
                    if(playlist.getSongAvatar() != null && playlist.getSongAvatar().getCphoto()) {
                        MusicUtils.loadFileImage(context, MusicUtils.resolveCoverPath(playlist.getSongAvatar().getCursorId(), playlist.getSongAvatar().getId(),
                                playlist.getSongAvatar().getPhotoName()), R.drawable.ic_playlist_cover_default_big, ivItemSongAvatar);
                    } else {
                        // An empty path is passed when the playlist has no avatar song.
                        MusicUtils.loadLocalImage(context, playlist.getSongAvatar() != null ? playlist.getSongAvatar().data : "", R.drawable.ic_playlist_cover_default_big, ivItemSongAvatar);
                    }
                }
            }
        });
        tv_use_phone_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When image permission is already held, the picker opens at once with request
                // 5001. Otherwise permission is requested under 6001, and
                // onRequestPermissionsResult opens the same picker once it is granted, so both
                // paths reach the same result handler.
                if (MusicUtils.hasImagesPermission(ChangeCoverObjActivity.this)) {
                    MusicUtils.pickImage(ChangeCoverObjActivity.this, 5001);
                } else {
                    MusicUtils.requestStoragePermission(ChangeCoverObjActivity.this, 6001);
                }
            }
        });
        // Runs last, after the title and listeners are in place, to show the currently stored
        // cover.
        loadCover();
    }

    /**
     * Starts the view intent only when some activity can resolve it, so on a device with no
     * matching app the click does nothing instead of throwing ActivityNotFoundException.
     */
    public void openInBrowser(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 5001) {
            try {
                // A pick that returns no intent reaches the catch below, which only logs.
                Uri imageUri = data.getData();
                if (imageUri == null) return;
                // Picks the temp destination for the current type. For example, song id 42 gives
                // getUserPhotoPath("42_tmp"), while an album gives getUserAlbumCoverPath(coverKey
                // + "_tmp"). Batch covers share the song photo folder.
                File coverDestinationPath = null;
                if(coverType == 0) {
                    String noteName = song.getId() + "_tmp";
                    coverDestinationPath = new File(MusicUtils.getUserPhotoPath(noteName));
                } else if(coverType == 1) {
                    if(coverObj instanceof Album) {
                        String noteName = coverKey + "_tmp";
                        coverDestinationPath = new File(MusicUtils.getUserAlbumCoverPath(noteName));
                    }
                    if(coverObj instanceof Artist) {
                        String noteName = coverKey + "_tmp";
                        coverDestinationPath = new File(MusicUtils.getUserArtistCoverPath(noteName));
                    }
                } else if(coverType == 2) {
                    String noteName = playlist.getId() + "_tmp";
                    coverDestinationPath = new File(MusicUtils.getUserPlaylistCoverPath(noteName));
                } else if(coverType == 3) {
                    String noteName = coverKey + "_tmp";
                    coverDestinationPath = new File(MusicUtils.getUserPhotoPath(noteName));
                }
                // uCrop writes a 1:1 crop of at most 512x512 pixels to the temp file and reports
                // back under UCrop.REQUEST_CROP.
                Uri file = Uri.fromFile(coverDestinationPath);
                UCrop uCrop = UCrop.of(imageUri, file);
                uCrop.withAspectRatio(1, 1);
                uCrop.withMaxResultSize(512, 512);
                uCrop.start(ChangeCoverObjActivity.this);
            } catch (Exception e) {
                Log.d("music_purple", "process result select image err: " + e.getMessage(), e);
            }
            // Returning here keeps a picker result from reaching the crop-error check at the end
            // of the method.
            return;
        }
        else if (requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                // The preview changes only when the output's last path segment equals the expected
                // temp name, for example "42_tmp" for song 42, and that file exists. Any other
                // result leaves cropState and the preview unchanged.
                final Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    if(coverType == 0) {
                        String noteName = song.getId() + "_tmp";
                        if (noteName.equals(resultUri.getLastPathSegment())) {
                            if(new File(MusicUtils.getUserPhotoPath(noteName)).exists()) {
                                cropState = 1;
                                MusicUtils.loadFileImageDefault(context, MusicUtils.getUserPhotoPath(noteName), ivItemSongAvatar);
                            }
                        }
                    } else if(coverType == 1) {
                        if (coverObj instanceof Album) {
                            // The checkbox appears with album-specific text as soon as an album
                            // crop result arrives, before the name check below.
                            cb_apply_to_songs.setVisibility(View.VISIBLE);
                            cb_apply_to_songs.setText(getString(R.string.mp_apply_album_songs));
                            String noteName = coverKey + "_tmp";
                            if (noteName.equals(resultUri.getLastPathSegment())) {
                                if (new File(MusicUtils.getUserAlbumCoverPath(noteName)).exists()) {
                                    cropState = 1;
                                    MusicUtils.loadFileImageDefault(context, MusicUtils.getUserAlbumCoverPath(noteName), ivItemSongAvatar);
                                }
                            }
                        }
                        if (coverObj instanceof Artist) {
                            cb_apply_to_songs.setVisibility(View.VISIBLE);
                            cb_apply_to_songs.setText(getString(R.string.mp_apply_artist_songs));
                            String noteName = coverKey + "_tmp";
                            if (noteName.equals(resultUri.getLastPathSegment())) {
                                if (new File(MusicUtils.getUserArtistCoverPath(noteName)).exists()) {
                                    cropState = 1;
                                    MusicUtils.loadFileImageDefault(context, MusicUtils.getUserArtistCoverPath(noteName), ivItemSongAvatar);
                                }
                            }
                        }
                    } else if(coverType == 2) {
                        String noteName = playlist.getId() + "_tmp";
                        if (noteName.equals(resultUri.getLastPathSegment())) {
                            if (new File(MusicUtils.getUserPlaylistCoverPath(noteName)).exists()) {
                                cropState = 1;
                                MusicUtils.loadFileImageDefault(context, MusicUtils.getUserPlaylistCoverPath(noteName), ivItemSongAvatar);
                            }
                        }
                    } else if(coverType == 3) {
                        String noteName = coverKey + "_tmp";
                        if (noteName.equals(resultUri.getLastPathSegment())) {
                            if (new File(MusicUtils.getUserPhotoPath(noteName)).exists()) {
                                cropState = 1;
                                MusicUtils.loadFileImageDefault(context, MusicUtils.getUserPhotoPath(noteName), ivItemSongAvatar);
                            }
                        }
                    }
                }
            }
        }
        // Checked for any request code that did not return above. It shows uCrop's error message
        // as a throttled toast keyed "croperror1", or a generic text under "croperror2" when uCrop
        // reports no error.
        if (resultCode == UCrop.RESULT_ERROR) {
            Throwable cropError = UCrop.getError(data);
            if(cropError != null) {
                Log.e("EditCoverMPActivity", "handleCropError: ", cropError);
                MusicUtils.showThrottledToast(this, cropError.getMessage(), "croperror1");
            } else {
                MusicUtils.showThrottledToast(this, "crop get error", "croperror2");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_cover_obj);
        // Views are bound before the extras are read, because setupViews at the end uses the bound
        // fields.
        ButterKnife.bind(this);
        context = this;
        Intent extras = getIntent();
        if (extras != null) {

            coverType = extras.getIntExtra("EDIT_COVER_TYPE_KEY", 0);
            if(coverType == 1) {
                coverObj = extras.getParcelableExtra("EDIT_COVER_OBJ");
                // Gives a key made only of digits; the batch key below adds "m_", which keeps
                // batch names apart from the numeric song-id names in the same photo folder.
                coverKey = "" + System.currentTimeMillis();
            } else if(coverType == 2) {
                playlistId = getIntent().getLongExtra("EDIT_COVER_PLID", -99);
                playlist = LibraryManager.getInstance().getMusicRepository().getPlaylistById(playlistId);
            }
            else if(coverType == 3) {
                songs = getIntent().getExtras().getParcelableArrayList("EDIT_COVER_OBJ");
                coverKey = "m_" + System.currentTimeMillis();
            } else {
                // Any type other than 1, 2 or 3 takes this branch; the -1 default skips the lookup
                // and leaves song null.
                long songId = getIntent().getLongExtra("LONG_SONG_ID_KEY", -1);
                if (songId != -1) {
                    song = LibraryManager.getInstance().getMusicRepository().getSongById(songId);
                }
            }
        }
        // Views are set up first, then ads are scheduled.
        setupViews();
        loadAdsIfNeeded();
    }

    /**
     * Copies in 1024-byte chunks until read returns a non-positive count. It returns false if
     * opening or writing the output fails. A failure to open the input is thrown to the caller as
     * an IOException. The output is closed in the inner finally and the input in the outer one.
     */
    public static boolean copyFile(File in, File out) throws IOException {
        InputStream fis = new FileInputStream(in);
        try {
            OutputStream fos = new FileOutputStream(out);
            try {
                byte[] buf = new byte[1024];
                int i = 0;
                while ((i = fis.read(buf)) > 0) {
                    fos.write(buf, 0, i);
                }
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return false;
        } finally {
            fis.close();
        }
        return true;
    }
    /**
     * Copies the album cover stored under the given key into the song photo folder as
     * "album_<key>", deleting any older copy first. For example, key 12345 becomes photo
     * "album_12345", the photo name later given to the album's songs. Any exception gives false.
     */
    private boolean copyAlbumCover(String albumName) {
        try {
            File in = new File(MusicUtils.getUserAlbumCoverPath(albumName));
            File out = new File(MusicUtils.getUserPhotoPath("album_" + albumName));
            if (out.exists()) {
                out.delete();
            }
            return copyFile(in, out);
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Same as copyAlbumCover but for artist covers, producing photo "artist_<key>".
     */
    private boolean copyArtistCover(String artistName) {
        try {
            File in = new File(MusicUtils.getUserArtistCoverPath(artistName));
            File out = new File(MusicUtils.getUserPhotoPath("artist_" + artistName));
            if (out.exists()) {
                out.delete();
            }
            return copyFile(in, out);
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Moves the cropped "_tmp" file to its final name: song 42 goes from "42_tmp" to "42",
     * playlist 7 from "7_tmp" to "7", and album, artist or batch from coverKey + "_tmp" to
     * coverKey. It returns true once the temp file existed and renameTo was called, and false when
     * there was no temp file or an exception occurred.
     */
    private boolean renameTempCover() {
        try {
            File oldPath = null;
            File newPath = null;
            if(coverType == 0) {
                String oldNoteName = song.getId() + "_tmp";
                String newNoteName = song.getId() + "";
                oldPath = new File(MusicUtils.getUserPhotoPath(oldNoteName));
                newPath = new File(MusicUtils.getUserPhotoPath(newNoteName));
            } else if (coverType == 1) {
                String oldNoteName = coverKey + "_tmp";
                String newNoteName = coverKey;
                if(coverObj instanceof Album) {
                    oldPath = new File(MusicUtils.getUserAlbumCoverPath(oldNoteName));
                    newPath = new File(MusicUtils.getUserAlbumCoverPath(newNoteName));
                }
                if(coverObj instanceof Artist) {
                    oldPath = new File(MusicUtils.getUserArtistCoverPath(oldNoteName));
                    newPath = new File(MusicUtils.getUserArtistCoverPath(newNoteName));
                }
            } else if (coverType == 2) {
                String oldNoteName = playlist.getId() + "_tmp";
                String newNoteName = playlist.getId() + "";
                oldPath = new File(MusicUtils.getUserPlaylistCoverPath(oldNoteName));
                newPath = new File(MusicUtils.getUserPlaylistCoverPath(newNoteName));
            } else if (coverType == 3) {
                String oldNoteName = coverKey + "_tmp";
                String newNoteName = coverKey;
                oldPath = new File(MusicUtils.getUserPhotoPath(oldNoteName));
                newPath = new File(MusicUtils.getUserPhotoPath(newNoteName));
            }
            if(oldPath != null && oldPath.exists()){
                oldPath.renameTo(newPath);
                return true;
            }
        } catch(Exception e) {
        }
        return false;
    }

    /**
     * Shows the stored cover in priority order: a custom file first, then the media's own art,
     * then a default drawable.
     */
    private void loadCover() {
        if(coverType == 0) {
            if (song == null) return;
            // A set cphoto flag marks a custom photo, whose path resolveCoverPath builds from the
            // cursor id, the id and the photo name.
            if(song.getCphoto()) {
                MusicUtils.loadFileImageDefault(context, MusicUtils.resolveCoverPath(song.getCursorId(), song.getId(),
                        song.getPhotoName()), ivItemSongAvatar);
            } else {
                MusicUtils.loadLocalImage(context, song.getData(), R.drawable.ic_song_cover_default_big, ivItemSongAvatar);
            }
        } else if(coverType == 1) {
            if(coverObj != null) {
                if(coverObj instanceof Album) {
                    // AppSettings maps the album name to a key saved by an earlier edit; null
                    // means no custom cover, so the album art URI is used instead.
                    String albumName = AppSettings.getAlbumCoverPath(context, ((Album) coverObj).getAlbumName());
                    if (albumName != null) {
                        MusicUtils.loadFileImageDefault(context, MusicUtils.getUserAlbumCoverPath(albumName), ivItemSongAvatar);
                    } else {
                        MusicUtils.loadAnyImage(context, ((Album)coverObj).getAlbumArtUri(), R.drawable.ic_album_cover_default_big, ivItemSongAvatar);
                    }
                }
                if(coverObj instanceof Artist) {
                    String artistName = AppSettings.getArtistCoverPath(context, ((Artist) coverObj).getArtistName());
                    if (artistName != null) {
                        MusicUtils.loadFileImageDefault(context, MusicUtils.getUserArtistCoverPath(artistName), ivItemSongAvatar);
                    } else {
                        MusicUtils.loadAnyImage(context, ((Artist)coverObj).getAlbumArtUri(), R.drawable.ic_artist_cover_default_big, ivItemSongAvatar);
                    }
                }
            }
        } else if(coverType == 2) {
            // Playlist order: its own custom file "<id>" in the playlist folder, then the avatar
            // song's custom photo, then the image from that song's data path.
            if(playlist.getCphoto()) {
                MusicUtils.loadFileImageDefault(context, MusicUtils.getUserPlaylistCoverPath(playlist.getId() + ""), ivItemSongAvatar);
            } else if(playlist.getSongAvatar() != null && playlist.getSongAvatar().getCphoto()) {
                MusicUtils.loadFileImage(context, MusicUtils.resolveCoverPath(playlist.getSongAvatar().getCursorId(), playlist.getSongAvatar().getId(),
                        playlist.getSongAvatar().getPhotoName()), R.drawable.ic_playlist_cover_default_big, ivItemSongAvatar);
            } else {
                MusicUtils.loadLocalImage(context, playlist.getSongAvatar() != null ? playlist.getSongAvatar().data : "", R.drawable.ic_playlist_cover_default_big, ivItemSongAvatar);
            }
        }
    }

    /**
     * Loads a native ad into the bottom banner container, passing two ad unit string ids and a
     * shared layout.
     */
    private void showBottomAds() {
        loadNativeAdDefault(new int[]
                        {R.string.mp_native_ads_bottom_other_0, R.string.mp_native_ads_bottom_other_1},
                R.layout.view_ads_common_bottom,
                findViewById(R.id.mp_ll_banner_bottom));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 6001 is the code used by the use-phone-photo click; when permission is granted the
        // picker opens just as if it had already been held. Other codes go to the superclass.
        if (requestCode == 6001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MusicUtils.pickImage(this, 5001);
            } else {
                MusicUtils.showToast(this, R.string.msg_permission_denied, "");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @OnClick(R.id.mp_tv_save)
    public void onSaveItemSelected() {
        if(cropState == -1) {
            if(coverType == 1) {
                if(coverObj instanceof Album) {
                    if(cb_apply_to_songs.isChecked()) {
                    }
                }
            }
            onBackPressed();
            return;
        } else if(cropState == 0) {
            if(coverType == 0) {
                // Song revert deletes the final and temp custom photos, which are keyed by song
                // id, and the cache files, which are keyed by cursor id. The "_tmp" suffix is
                // added to the full cache path but to the photo name.
                String songIdStr = String.valueOf(song.getId());
                String cursorIdStr = String.valueOf(song.getCursorId());
                MusicUtils.deleteFile(MusicUtils.getUserPhotoPath(songIdStr));
                MusicUtils.deleteFile(MusicUtils.getCacheFilePath(cursorIdStr));
                MusicUtils.deleteFile(MusicUtils.getUserPhotoPath(songIdStr + "_tmp"));
                MusicUtils.deleteFile(MusicUtils.getCacheFilePath(cursorIdStr) + "_tmp");
                // Queue, repository and media store are updated only when the song actually had a
                // custom photo.
                if(song.getCphoto()) {
                    updateSongCover(false, null);
                    song.setCphoto(false);
                    song.setPhotoName(null);
                }
            } else if(coverType == 1) {
                if (coverObj instanceof Album) {
                    // Deletes any files under this launch's coverKey, drops the album's
                    // name-to-key mapping, then notifies album cover listeners.
                    MusicUtils.deleteFile(MusicUtils.getUserAlbumCoverPath(coverKey));
                    MusicUtils.deleteFile(MusicUtils.getUserAlbumCoverPath(coverKey + "_tmp"));
                    AppSettings.removeAlbumCoverPath(context, ((Album) coverObj).getAlbumName());
                    String customName = AppSettings.getAlbumCoverPath(context, ((Album) coverObj).getAlbumName());
                    if(customName != null) {
                        MusicUtils.deleteFile(MusicUtils.getUserAlbumCoverPath(customName));
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvent(EventType.COVER_ALBUM_CHANGED));
                }
                if (coverObj instanceof Artist) {
                    MusicUtils.deleteFile(MusicUtils.getUserArtistCoverPath(coverKey));
                    MusicUtils.deleteFile(MusicUtils.getUserArtistCoverPath(coverKey + "_tmp"));
                    // The saved key is read before the mapping is removed, so the earlier artist
                    // cover file is deleted as well.
                    String customName = AppSettings.getArtistCoverPath(context, ((Artist) coverObj).getArtistName());
                    if(customName != null) {
                        MusicUtils.deleteFile(MusicUtils.getUserArtistCoverPath(customName));
                    }
                    AppSettings.removeArtistCoverPath(context, ((Artist) coverObj).getArtistName());
                    org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvent(EventType.COVER_ARTIST_CHANGED));
                }
            } else if(coverType == 2) {
                // Deletes the playlist's "<id>" and "<id>_tmp" files and saves the cleared flag.
                MusicUtils.deleteFile(MusicUtils.getUserPlaylistCoverPath(playlist.getId() + ""));
                MusicUtils.deleteFile(MusicUtils.getUserPlaylistCoverPath(playlist.getId() + "_tmp"));
                playlist.setCphoto(false);
                LibraryManager.getInstance().getMusicRepository().savePlaylist(playlist);
            }
        } else if(cropState == 1) {
            // Nothing is updated unless the temp crop existed; if it is gone, a state-1 save just
            // closes.
            if (renameTempCover()) {
                if(coverType == 0) {
                    // The photo name is the song id, matching the file that renameTempCover
                    // produced.
                    updateSongCover(true, song.getId() + "");
                    song.setCphoto(true);
                    song.setPhotoName(song.getId() + "");
                } else if(coverType == 1) {
                    if (coverObj instanceof Album) {
                        // Maps the album name to this launch's coverKey, which loadCover reads
                        // back on later visits.
                        AppSettings.setAlbumCoverPath(context, ((Album) coverObj).getAlbumName(), coverKey);
                        if(cb_apply_to_songs.isChecked()) {
                            // The copy runs right here on the click thread. The Observable only
                            // re-emits its result on an io thread, and the subscriber then updates
                            // the album's songs on the main thread.
                            boolean isSuccess = copyAlbumCover(coverKey);
                            // emit the copy result, then update the album's songs on the main thread
                            io.reactivex.Observable.create(emitter -> {
                                        emitter.onNext(isSuccess);
                                        emitter.onComplete();
                                    })
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(copied -> {
                                        if ((Boolean) copied) {
                                            // Each song with this album name gets photo name
                                            // "album_<key>", for example "album_12345", matching
                                            // the file copyAlbumCover wrote.
                                            List<Song> songList = LibraryManager.getInstance().getMusicRepository().getSongsByAlbumName(((Album) coverObj).getAlbumName());
                                            if(songList != null && songList.size() > 0) {
                                                for(Song song : songList) {
                                                    song.setCphoto(true);
                                                    song.setPhotoName("album_" + coverKey);
                                                }
                                                updateSongsCover(songList,  true, "album_" + coverKey);
                                            }
                                        }
                                    }, throwable -> {
                                    });
                        }
                        // Posted at once, without waiting for the song update above.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvent(EventType.COVER_ALBUM_CHANGED));
                    }
                    if (coverObj instanceof Artist) {
                        // Mirrors the album branch: the mapping, an optional copy as
                        // "artist_<key>", a song update and an artist event.
                        AppSettings.setArtistCoverPath(context, ((Artist) coverObj).getArtistName(), coverKey);
                        if(cb_apply_to_songs.isChecked()) {
                            boolean isSuccess = copyArtistCover(coverKey);
                            // emit the copy result, then update the artist's songs on the main thread
                            io.reactivex.Observable.create(emitter -> {
                                        emitter.onNext(isSuccess);
                                        emitter.onComplete();
                                    })
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(copied -> {
                                        if ((Boolean) copied) {
                                            List<Song> songList = LibraryManager.getInstance().getMusicRepository().getSongsByArtistName(((Artist) coverObj).getArtistName());
                                            if(songList != null && songList.size() > 0) {
                                                for(Song song : songList) {
                                                    song.setCphoto(true);
                                                    song.setPhotoName("artist_" + coverKey);
                                                }
                                                updateSongsCover(songList, true, "artist_" + coverKey);
                                            }
                                        }
                                    }, throwable -> {
                                    });
                        }
                        org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvent(EventType.COVER_ARTIST_CHANGED));
                    }
                } else if(coverType == 2) {
                    // The playlist cover already sits under the playlist's own id, so only the
                    // flag needs saving.
                    playlist.setCphoto(true);
                    LibraryManager.getInstance().getMusicRepository().savePlaylist(playlist);
                } else if(coverType == 3) {
                    // Every batch song gets coverKey as its photo name, for example "m_12345", the
                    // file renameTempCover produced; one updateSongsCover call stores them all.
                    for(Song song : (ArrayList<Song>)songs) {
                        song.setCphoto(true);
                        song.setPhotoName(coverKey);
                    }
                    updateSongsCover(songs, true, coverKey);
                }
            }
        }
        onBackPressed();
    }

    /**
     * Gives the first queue entry with the same cursor id the new flag and name. It posts
     * COVER_IMAGE_CHANGED only when that song is the one playing. It then stores the change in the
     * repository by id and cursor id, and in the media store records.
     */
    private void updateSongCover(boolean cphoto, String photoName) {
        for (Song mSong : MusicPlayerManager.getPlayingQueue()) {
            if(mSong.getCursorId() == song.getCursorId()) {
                mSong.setCphoto(cphoto);
                mSong.setPhotoName(photoName);
                break;
            }
        }
        if (MusicPlayerManager.getCurrentSong() != null
                && MusicPlayerManager.getCurrentSong().getCursorId() == song.getCursorId()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvent(EventType.COVER_IMAGE_CHANGED));
        }
        LibraryManager.getInstance().getMusicRepository().updateSongPhoto(song.getId(), song.getCursorId(), cphoto, photoName);
        MediaStoreManager.getInstance(this).updateOriginalSong(song.getCursorId(), cphoto, photoName);
    }

    /**
     * Applies the same flag and photo name to each queue entry whose cursor id matches any listed
     * song. COVER_IMAGE_CHANGED is posted at most once, if the current song is in the list. The
     * repository stores the Song objects as passed via updateSongs, so callers set their flag and
     * photo name first, as each save branch does.
     */
    private void updateSongsCover(List<Song> unsavedSongs, boolean cphoto, String photoName) {
        for (Song mSong : MusicPlayerManager.getPlayingQueue()) {
            for(Song song : unsavedSongs) {
                if (mSong.getCursorId() == song.getCursorId()) {
                    mSong.setCphoto(cphoto);
                    mSong.setPhotoName(photoName);
                    break;
                }
            }
        }
        for(Song song : unsavedSongs) {
            if (MusicPlayerManager.getCurrentSong() != null
                    && MusicPlayerManager.getCurrentSong().getCursorId() == song.getCursorId()) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new AppEvent(EventType.COVER_IMAGE_CHANGED));
                break;
            }
        }
        LibraryManager.getInstance().getMusicRepository().updateSongs(unsavedSongs);
        MediaStoreManager.getInstance(this).updateOriginalSongs(unsavedSongs, cphoto, photoName);
    }

    protected void loadAdsIfNeeded() {
        // Ads load only on large screens and when AdHelper allows them. Posting to a new Handler
        // runs showBottomAds on this thread's looper after onCreate returns.
        if(MainHomeActivity.isLargeScreen) {
            if (AdHelper.canShowAds(this)) {
                new Handler().post(this::showBottomAds);
            }
        }
    }
}
