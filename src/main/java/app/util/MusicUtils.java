/*
 * Static helpers for a music player's UI layer: Glide image loading, navigation to album, artist
 * and folder screens, permission checks, time and text formatting, tag editing with jaudiotagger,
 * and dialogs for deleting, trashing, restoring and adding songs to playlists. Work that touches
 * files or the repository runs inside RxJava Observables on the io scheduler and reports back on
 * the main thread. There a small callback shows a toast, opens a retry dialog or posts
 * SONG_LIST_CHANGED on EventBus. Dialog buttons call private handlers that dismiss the dialog and
 * then run the caller's Runnable. Every toast made here goes through showThrottledToast, which
 * shares one static timestamp. Several SharedPreferences helpers share one preferences file for
 * counters, timestamps and flags.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.utility.DebugLog;
import com.utility.UtilsLib;

import app.actions.MediaLibraryLoader;
import app.actions.PendingAction;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import cover.CoverModel;
import app.data.MusicRepository;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;
import audio.effects.AudioEffectsManager;
import app.event.AppEvent;
import app.event.EventType;
import com.bumptech.glide.Glide;
import library.LibraryManager;
import appcontext.AppContextProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.media.MediaFileUtils;
import app.media.StorageUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import androidx.appcompat.content.res.AppCompatResources;
import io.reactivex.schedulers.Schedulers;
import app.settings.AppSettings;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import music.mp3.player.musicplayer.MusicPlayerApplication;
import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Folder;
import music.mp3.player.musicplayer.models.JoinSongWithPlayList;
import music.mp3.player.musicplayer.models.Playlist;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.SongSort;
import music.mp3.player.musicplayer.pservices.MusicPlayerManager;
import music.mp3.player.musicplayer.pservices.PlayingMusicService;
import music.mp3.player.musicplayer.ui.base.BaseActivity;
import music.mp3.player.musicplayer.ui.equalizer.SoundEffectActivity;
import music.mp3.player.musicplayer.ui.main.CommonListSongActivity;
import music.mp3.player.musicplayer.ui.selector.SelectMultipleObjActivity;
import music.mp3.player.musicplayer.ui.widget.WidgetType1;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Holds only static members and is never instantiated; its one piece of shared mutable state is
 * the toast timestamp below, which every call to showThrottledToast reads and updates.
 */
public abstract class MusicUtils {
    /**
     * Time in milliseconds of the last toast that passed the throttle check; it starts at 0, so
     * the first toast after launch is never held back.
     */
    public static long lastToastTime = 0;
    /**
     * Minimum gap in milliseconds between two toasts: a toast requested 1500 ms after the previous
     * one is dropped, and one requested 2000 ms or later is shown.
     */
    public static long toastDurationInterval = 2000;
    /**
     * Upper bound and fallback for parsed title numbers: parseLeadingNumber returns it for text
     * without leading digits and for numbers above it.
     */
    public static int trackNumberMax = 99999;
    public static int getScreenWidth(Activity activity) {
        // Width in pixels of the default display as reported by Display.getSize, read through the
        // activity's window manager.
        Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        return size.x;
    }

    public static void loadLocalImage(Context context, String path, int defaultImage, ImageView imageView) {
        try {
            // The File is built only to read lastModified for the cache signature; a missing file
            // gives 0, so the signature stays the same until the file appears.
            File f = new File(path);
            // Loading a CoverModel leaves it to the model loader registered with Glide to produce
            // the picture for this path; disk caching is off, and the signature carries the file's
            // modification time, so an edited file gets a new cache key.
            Glide.with(context).load(new CoverModel(path))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(defaultImage)
                    .error(defaultImage)
                    .signature(new MediaStoreSignature("", f.lastModified(), 0))
                    .into(imageView);
        }catch (Exception en){
            // Any exception here, for example a null path making new File throw, is logged and the
            // view is left as it was.
            DebugLog.loge(en);
        }
    }
    public static void loadAnyImage(Context context, Object path, int defaultImage, ImageView imageView){
        // A null path or context skips the request entirely, so the view keeps whatever it showed
        // before; this loader has no try/catch.
        if(path != null && context != null) {
            // centerCrop fills the view and dontAnimate shows the result without a fade;
            // placeholder and error share one default image.
            Glide.with(context).load(path)
                    .error(defaultImage)
                    .placeholder(defaultImage)
                    .centerCrop()
                    .dontAnimate()
                    .into(imageView);
        }
    }
    public static void loadResourceImage(Context context, int resource, int defaultImage, ImageView imageView) {
        try {
            // Loads a drawable resource id through Glide with disk caching off; the default image
            // shows until the resource is decoded, or stays if decoding fails.
            Glide.with(context).load(resource)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(defaultImage)
                    .error(defaultImage)
                    .into(imageView);
        }catch (Exception en){
            DebugLog.loge(en);
        }
    }

    public static void loadCoverDefault(Context context, String path, ImageView imageView) {
        // Shortcut for loadLocalImage with the default song cover as placeholder and error image.
        loadLocalImage(context, path,R.drawable.ic_song_cover_default, imageView);
    }
    public static void loadLocalImageFade(Context context, String path, int defaultImage, ImageView imageView) {
        try {
            File f = new File(path);
            // Same request as loadLocalImage plus the platform fade_in animation when the image
            // arrives.
            Glide.with(context).load(new CoverModel(path))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(defaultImage)
                    .error(defaultImage)
                    .animate(android.R.anim.fade_in)
                    .signature(new MediaStoreSignature("", f.lastModified(), 0))
                    .into(imageView);
        }catch (Exception en){
            DebugLog.loge(en);
        }
    }

    public static void loadUriImageFade(Context context, String pathUri, int defaultImage, ImageView imageView) {
        try {
            // For a content URI or other string that is not a file path, this File does not exist,
            // so lastModified is 0 and the signature never changes; only plain file paths get a
            // modification-time key.
            File f = new File(pathUri);

            // The string itself goes to Glide, which resolves it as a URI or path, unlike the
            // CoverModel loaders above.
            Glide.with(context).load(pathUri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(defaultImage)
                    .error(defaultImage)
                    .animate(android.R.anim.fade_in)
                    .signature(new MediaStoreSignature("", f.lastModified(), 0))
                    .into(imageView);
        }catch (Exception en){
            DebugLog.loge(en);
        }
    }
    public static void loadFileImageDefault(Context context, String fileImage, ImageView imageView) {
        try {
            File f = new File(fileImage);

            // Loads the file path string directly with the default cover as placeholder and error,
            // keyed by the file's modification time.
            Glide.with(context).load(fileImage)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_song_cover_default)
                    .error(R.drawable.ic_song_cover_default)
                    .signature(new MediaStoreSignature("", f.lastModified(), 0))
                    .into(imageView);
        }catch (Exception en){
            DebugLog.loge(en);
        }
    }


    public static void loadImageNoFade(Context context, String path, int defaultImage, ImageView imageView) {
        try {
            // No signature is set, so the cache key depends on the CoverModel alone and not on the
            // file's modification time.
            Glide.with(context).load(new CoverModel(path))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(defaultImage)
                    .error(defaultImage)
                    .into(imageView);
        }catch (Exception en){
            DebugLog.loge(en);
        }
    }


    public static void loadImageDefault(Context context, String path, ImageView imageView) {
        // Shortcut for loadImageNoFade with the default song cover.
        loadImageNoFade(context, path,R.drawable.ic_song_cover_default, imageView);
    }


    public static void loadFileImage(Context context, String fileImage, int defaultImage, ImageView imageView) {
        try {
            File f = new File(fileImage);

            // Same request as loadFileImageDefault but with a caller-chosen fallback image.
            Glide.with(context).load(fileImage)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(defaultImage)
                .error(defaultImage)
                .signature(new MediaStoreSignature("", f.lastModified(), 0))
                .into(imageView);
        }catch (Exception en){
            DebugLog.loge(en);
        }
    }



    public static void goToAlbum(Context context, Song song) {
        // Null context or song is ignored; otherwise the album list is built asynchronously and
        // the detail screen opens later, after this method has returned.
        if(context == null || song == null) return;
        openAlbumOfSong(context, song);
    }

    public static void goToArtist(Context context, Song song) {
        // Same guard as goToAlbum; the artist screen opens asynchronously once the artist list is
        // built.
        if (context == null || song == null) return;
        openArtistOfSong(context, song);
    }

    public static void goToFolder(Context context, Song song) {
        if(context == null || song == null) return;
        // The folder is resolved synchronously through the repository; a song with no known folder
        // opens nothing.
        Folder f = LibraryManager.getInstance().getMusicRepository().getFolderOfSong(song);
        if(f == null) return;
        openFolderDetails(context, f);
    }
    private static void openAlbumDetails(Context context, Album a) {
        // A null album, which openMatchingAlbum passes when no name matched, makes this a no-op.
        if(context == null || a == null) return;
        Intent intent = new Intent(context, CommonListSongActivity.class);
        // The album object itself is the extra; openArtistDetails uses the same extra key with an
        // Artist.
        intent.putExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DETAILS", a);
        // Only an Activity can start for a result, so any other context opens nothing; album,
        // artist and folder screens all use request code 14.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 14);
        }
    }
    private static void openArtistDetails(Context context, music.mp3.player.musicplayer.models.Artist a) {
        if (context == null || a == null) return;
        Intent intent = new Intent(context, CommonListSongActivity.class);
        intent.putExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DETAILS", a);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 14);
        }
    }
    private static void openFolderDetails(Context context, Folder f) {
        if (context == null || f == null) return;
        Intent intent = new Intent(context, CommonListSongActivity.class);
        // Unlike albums and artists, a folder is passed as its path string under a separate key
        // rather than as the object.
        intent.putExtra("FOLDER_DETAILS", f.getPath());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 14);
        }
    }


    private static void openArtistOfSong(Context context, Song song) {
        // When the repository is missing and the library manager is not initialized yet, it is
        // initialized here before the artist list is built.
        MusicRepository r = LibraryManager.getInstance().getMusicRepository();
        if (r == null && !LibraryManager.getInstance().isInitialized()) {
            LibraryManager.getInstance().init(context);
            r = LibraryManager.getInstance().getMusicRepository();
        }
        // Artists are grouped from the visible songs on the io scheduler and matched on the main
        // thread, so openArtistDetails starts the activity from the main thread.
        MediaLibraryLoader.observeArtists(r.getVisibleSongs())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        artists -> onArtistsLoaded(context, song, (List<music.mp3.player.musicplayer.models.Artist>) artists),
                        throwable -> logArtistLoadError((Throwable) throwable)
                );
    }

    private static void onArtistsLoaded(Context context, Song song, List<music.mp3.player.musicplayer.models.Artist> artists) {
        // Main-thread callback for the loaded artist list.
        openMatchingArtist(context, artists, song);
    }

    private static void logArtistLoadError(Throwable throwable) {
        // Loading errors only reach the log; to the user nothing happens.
        DebugLog.loge(throwable.getMessage());
    }

    private static void openAlbumOfSong(Context context, Song song) {
        // Same lazy initialization as openArtistOfSong before the visible songs are read.
        MusicRepository r = LibraryManager.getInstance().getMusicRepository();
        if (r == null && !LibraryManager.getInstance().isInitialized()) {
            LibraryManager.getInstance().init(context);
            r = LibraryManager.getInstance().getMusicRepository();
        }

        // Albums are built from the visible songs on the io scheduler and matched on the main
        // thread.
        MediaLibraryLoader.observeAlbums(r.getVisibleSongs())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        albums -> onAlbumsLoaded(context, song, (List<Album>) albums),
                        throwable -> logAlbumLoadError((Throwable) throwable)
                );
    }

    private static void onAlbumsLoaded(Context context, Song song, List<Album> albums) {
        openMatchingAlbum(context, albums, song);
    }

    private static void openMatchingAlbum(Context context, List<Album> albums, Song song) {
        // Matching uses exact, case-sensitive album names and the first album with that name wins,
        // so two albums sharing a name resolve to whichever comes first in the list.
        String name = song.getAlbumName();
        Album selected = null;
        for (Album album : albums) {
            if (album.getAlbumName().equals(name)) {
                selected = album;
                break;
            }
        }
        // selected stays null when nothing matched, and openAlbumDetails then does nothing.
        openAlbumDetails(context, selected);
    }

    private static void logAlbumLoadError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    private static void openMatchingArtist(Context context, List<music.mp3.player.musicplayer.models.Artist> artists, Song song) {
        // Same rule as for albums: exact artist-name equality, first match wins, null when none
        // matches.
        String name = song.getArtistName();
        music.mp3.player.musicplayer.models.Artist selected = null;
        for (music.mp3.player.musicplayer.models.Artist artist : artists) {
            if (artist.getArtistName().equals(name)) {
                selected = artist;
                break;
            }
        }
        openArtistDetails(context, selected);
    }

    public static boolean writeTags(Song song, Map<FieldKey, String> tags) {
        try {
            // song.getData() is the path of the audio file the tags are written into.
            File file = new File(song.getData());
            AudioFile audioFile = AudioFileIO.read(file);
            // Files without a tag get a default tag created, so every field below has a tag to go
            // into.
            Tag tag = audioFile.getTagOrCreateAndSetDefault();

            // A null map still commits, writing the file back with its existing or freshly created
            // tag.
            if (tags != null) {
                for (Map.Entry<FieldKey,String> entr: tags.entrySet()) {
                    tag.setField(entr.getKey(), entr.getValue());
                }

            }

            // commit writes the changes to disk; a read-only file or any jaudiotagger error lands
            // in the catch and returns false.
            audioFile.commit();
            return true;

        } catch (Exception e) {

            e.printStackTrace();
            // false is what editSongTags and writeSongTags receive as a failed save.
            return false;
        }
    }

    // Sets the song's folder id to the folder whose path matches; false if none does
    public static boolean setFolderIdByPath(String path, List<Folder> folders, Song song) {
        // A null or empty path, or an empty folder list, returns false without touching the song.
        if (path != null && !path.isEmpty() && !folders.isEmpty()) {
            for (Folder folder : folders) {
                // Paths are compared by exact string equality; the first equal folder supplies the
                // id.
                if (folder.getPath().equals(path)) {
                    song.setFolderId(folder.getId());
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean readBoolean(Parcel in) {
        // Reads the value written by writeBoolean; only 1 means true, and any other int reads as
        // false.
        return in.readInt() == 1;
    }

    public static void writeBoolean(Parcel out, boolean val) {
        // Booleans are stored in the Parcel as an int, 1 for true and 0 for false, which
        // readBoolean expects.
        out.writeInt(val ? 1 : 0);
    }


    public static String capitalizeWords(String words) {
        // Walks the text character by character, upper-casing the first character and every one
        // after a space, apostrophe, hyphen or slash, and lower-casing the rest:
        // "rock-n'roll/JAZZ" becomes "Rock-N'Roll/Jazz".
        StringBuilder output = new StringBuilder();
        char[] ll = words.toCharArray();
        boolean captNext = true;
        for (char cc : ll) {
            output.append(captNext ? Character.toUpperCase(cc) : Character.toLowerCase(cc));
            // The flag is computed from the current character, so it decides the case of the next
            // one; two separators in a row keep the flag set.
            captNext = " '-/".indexOf(cc) >= 0;

        }


        return output.toString();

    }

    // Leading digits of the text as a number, capped at trackNumberMax; trackNumberMax when there are none
    public static int parseLeadingNumber(String text) {
        // The fallback is returned for null, blank or digit-free text.
        int fallback = trackNumberMax;
        if (text == null) {
            return fallback;
        }
        // Surrounding whitespace is dropped first, so "  07 Intro" is read as "07 Intro".
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return fallback;
        }
        int end = 0;
        // end stops at the first non-digit: for "07 Intro" it stops at 2 and the digits are "07".
        while (end < trimmed.length() && Character.isDigit(trimmed.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return fallback;
        }
        String digits = trimmed.substring(0, end);
        int number;
        try {
            // "07" parses to 7, while "123456" is above 99999 and is capped to trackNumberMax.
            number = Integer.parseInt(digits);
            if (number < 0 || number > trackNumberMax) {
                number = trackNumberMax;
            }
        } catch (Exception e) {
            // A digit run too long for an int makes parseInt throw NumberFormatException and also
            // yields trackNumberMax.
            number = trackNumberMax;
        }
        return number;
    }

    public static void updateTitleNumbers(List<Song> songs) {
        for (Song song : songs) {
            // Stores each title's leading number; a title such as "Intro" with no leading digits
            // gets trackNumberMax.
            song.setTitleNum(parseLeadingNumber(song.title));
        }
    }

    public static boolean canWriteSettings(Context context) {
        // Before API 23 there is no runtime grant for writing system settings, so the answer is
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the user's special grant is needed, as reported by
            // Settings.System.canWrite.
            boolean allow = Settings.System.canWrite(context);
            if (!allow) return false;
        }
        return true;
    }


    public static void requestWriteSettings(Fragment frag) {
        // Opens the system screen where the user can let this package write settings; the result
        // comes back to the fragment with request code 10.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + frag.getContext().getPackageName()));
        frag.startActivityForResult(intent, 10);
    }

    public static String formatTime(long time) {
        try {
            String sTime = "";
            // The exact value 9999999 is shown as "--:--" instead of a time.
            if (time == 9999999) sTime = "--:--";
            else if (time < 1000) {
                // Anything under one second, negative values included, reads "00:00".
                sTime = "00:00";
            } else if (time < 3600000) {
                // Under one hour: whole minutes and remaining seconds, so 125000 ms gives 2
                // minutes and 125 - 120 = 5 seconds, "02:05".
                sTime = String.format(Locale.getDefault(), "%02d:%02d"
                        , TimeUnit.MILLISECONDS.toMinutes(time)
                        , TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
            } else {
                // One hour or more adds hours: 3725000 ms is 1 hour, 62 - 60 = 2 minutes and 3725
                // - 3720 = 5 seconds, "01:02:05".
                sTime = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(time),
                        TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                        TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
                );
            }
            return sTime;
        } catch (Exception e) {
            // A formatting failure returns the plain string "0".
            return "0";
        }
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        // Runtime permissions do not exist before API 23, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // API 23 to 32 ask for READ_EXTERNAL_STORAGE; the answer reaches the activity's
            // onRequestPermissionsResult with the given request code.
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);
        }
        else {
            // From API 33 the request is for READ_MEDIA_IMAGES.
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.READ_MEDIA_IMAGES},
                    requestCode);
        }
    }

    public static boolean hasStoragePermission(Context context){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU){
            // API 23 to 32 need both write and read external storage; either one missing returns
            // false.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        else {
            // From API 33 only READ_MEDIA_AUDIO is checked.
            return (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    public static boolean hasImagesPermission(Context context){
        // Below API 33 there is no separate image permission, so the answer is true.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        else {
            return (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED);

        }
    }

    // cacheCover PHOTO PATH
    public static String getCacheFilePath(String name) {
        // Joins the library manager's cover cache directory and the name with the platform
        // separator; resolveCoverPath passes an album id as the name.
        StringBuilder stringBuilder = new StringBuilder(LibraryManager.getInstance().getCoverCacheDir().toString());
        stringBuilder.append(File.separator).append(name);
        return stringBuilder.toString();
    }
    public static String getCacheLyricsPath(String name) {
        // Same join for the lyrics cache directory.
        StringBuilder stringBuilder = new StringBuilder(LibraryManager.getInstance().getLyricsCacheDir().toString());
        stringBuilder.append(File.separator).append(name);
        return stringBuilder.toString();
    }
    public static String getUserPhotoPath(String name){
        // Each user_* helper creates its folder under the app's files directory on first use, one
        // level only, then returns the absolute path for the name whether or not that file exists.
        File folder = new File(MusicPlayerApplication.instance.getFilesDir(), "user_cover_photo");
        if(!folder.exists()) folder.mkdir();
        File f = new File(folder, name);
        return f.getAbsolutePath();
    }
    public static String getUserLyricsPath(String name){
        // Same pattern with the user_lyrics folder.
        File folder = new File(MusicPlayerApplication.instance.getFilesDir(), "user_lyrics");
        if(!folder.exists()) folder.mkdir();
        File f = new File(folder, name);
        return f.getAbsolutePath();
    }
    public static String getUserAlbumCoverPath(String name){
        File folder = new File(MusicPlayerApplication.instance.getFilesDir(), "user_cover_album");
        if(!folder.exists()) folder.mkdir();
        File f = new File(folder, name);
        return f.getAbsolutePath();
    }
    public static String getUserArtistCoverPath(String name){
        File folder = new File(MusicPlayerApplication.instance.getFilesDir(), "user_cover_artist");
        if(!folder.exists()) folder.mkdir();
        File f = new File(folder, name);
        return f.getAbsolutePath();
    }
    public static String getUserPlaylistCoverPath(String name){
        File folder = new File(MusicPlayerApplication.instance.getFilesDir(), "user_cover_playlist");
        if(!folder.exists()) folder.mkdir();
        File f = new File(folder, name);
        return f.getAbsolutePath();
    }
    public static String getCustomImagePath(Context context, String imgPathName){
        // Only builds the path; this helper does not create the custom_imgs folder.
        File mediaFolder = new File(context.getFilesDir(), "custom_imgs");
        File f = new File(mediaFolder, imgPathName);
        return f.getAbsolutePath();
    }
    public static String getCustomThemeTempPath(Context context){
        File cacheF = context.getCacheDir();
        // Fixed file name in the cache directory, so every call returns the same path.
        File tmpImgTheme = new File(cacheF, "custom_theme_img_tmp.jpg");
        return tmpImgTheme.getAbsolutePath();
    }

    public static Uri getResourceUri(Context context, int resId) {
        // Builds an android.resource URI from the package name followed by the numeric resource
        // id.
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    private static void onTagsEdited(Context context, Song song, Map<FieldKey, String> tags, Boolean isSaved) {
        // On a successful write, MediaStore is updated from a copy of the song that carries the
        // new tag values.
        if (isSaved) {
            Song newSongInf = copyWithTags(song, tags);
            MediaFileUtils.updateSongTags(context, newSongInf);

        } else if (StorageUtils.isOnSdCard(context, song.getData())){
            // On a failed write only files on the SD card get the grant-and-retry dialog; other
            // failures end silently.
            showEditTagFailedDialog(context, song, tags);
        }
    }
    private static void notifySongAdded(Context context, Boolean isSuccess) {
        // Only success is reported; a false result shows nothing.
        if (isSuccess) {
            showToast(context, R.string.msg_added_song_to_playlist, "added_already");
        }
    }

    private static void onDeleteConfirmed(Context context, List<Song> songs, Runnable callback, MaterialDialog d, DialogAction which) {
        // The trash move runs on the io scheduler, so the dialog closes and the callback runs
        // before the move finishes; listeners learn of the result through SONG_LIST_CHANGED.
        moveSongsToTrashAndNotify(context, songs);
        d.dismiss();
        executeCallback(callback);
    }

    private static void onCreatePlaylistConfirmed(Context context, List<Song> songs, Runnable callback, MaterialDialog d, DialogAction which) {
        EditText editText = d.getInputEditText();
        // The name is trimmed, so "  Mix  " is stored as "Mix" and a name made only of spaces
        // counts as empty.
        String name = editText.getText().toString().trim();
        // Returning without dismiss keeps the dialog open, as it is built with autoDismiss(false).
        if (name.isEmpty()) {
            showToast(context, R.string.msg_require_input_playlist_name, "playlist_empty");
            return;
        }
        MusicRepository repo = LibraryManager.getInstance().getMusicRepository();
        // A name already used by a playlist is refused, and the dialog stays open for another try.
        Playlist existing = repo.findPlaylistByName(name);
        if (existing != null) {
            showToast(context, R.string.msg_playlist_name_exist, "playlist_exist");
            return;
        }
        // The playlist is saved on this thread first; addSongsToPlaylist then looks it up by the
        // same name on the io scheduler.
        createPlaylist(name);
        addSongsToPlaylist(context, songs, name);
        d.dismiss();
        executeCallback(callback);
    }

    private static boolean onMenuItemSelected(MenuItem playNext, List<Song> songs, MenuItem addToQueue, MenuItem share, Context context, Runnable callback, MenuItem selectedItem) {

        // All three items share id 0, so the clicked item is told apart by comparing it with the
        // MenuItem objects created in showSongsPopupMenu.
        if(playNext.equals(selectedItem)){
            MusicPlayerManager.addSongsToPlayNext(songs);
        }
        else if (addToQueue.equals(selectedItem)){
            MusicPlayerManager.addSongsToQueue(songs);
        }
        else if (share.equals(selectedItem)){
            shareSongs(context, songs);
        }

        // The callback runs for any click, and returning true marks the click as handled.
        executeCallback(callback);
        return true;
    }

    public static void showSongsPopupMenu(Context context, Runnable callback, List<Song> songs, View anchor) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        Menu menu = popupMenu.getMenu();
        // Passing menu.size() as the order puts each item after those already added: play next,
        // add to queue, share.
        MenuItem playNext = menu.add(0, 0, menu.size(), context.getString(R.string.lb_play_next));
        MenuItem addToQueue = menu.add(0, 0, menu.size(), context.getString(R.string.lb_add_to_queue));
        MenuItem share = menu.add(0, 0, menu.size(), context.getString(R.string.lb_action_share));
        popupMenu.setOnMenuItemClickListener(item -> onMenuItemSelected(playNext, songs, addToQueue, share, context, callback, item));
        popupMenu.show();
    }

    public static void showTwoPartToast(Context context, int resId, int resId2, String eventName){
        if(context == null) return;
        // Both strings come from the localized context and are joined with " - ", then throttled
        // like any other toast.
        showThrottledToast(context, AppContextProvider.getLocalizedContext(context).getString(resId) + " - " + AppContextProvider.getLocalizedContext(context).getString(resId2), eventName);
    }
    public static void showToast(Context context, int resId, String eventName){
        if(context == null) return;
        // The text is resolved through AppContextProvider's localized context before being
        // throttled.
        showThrottledToast(context, AppContextProvider.getLocalizedContext(context).getString(resId), eventName);
    }

    public static String findLanguageCode(Context context, String languageCode){
        // CountryCodes entries are split on "_"; when the part after the underscore equals
        // languageCode ignoring case and the part before it is in key_language_support, that first
        // part is returned. An entry "ab_CD" with languageCode "cd" returns "ab" if "ab" is
        // supported. Entries without an underscore are skipped, and null means no supported match.
        String[] langs = context.getResources().getStringArray(R.array.CountryCodes);
        String[] supportLangs = context.getResources().getStringArray(R.array.key_language_support);
        List<String> listSupport = Arrays.asList(supportLangs);
        for (String ll : langs) {
            String[] splits = ll.split("_");
            if(splits.length > 1) {
                if (splits[1].equalsIgnoreCase(languageCode)) {
                    String key = splits[0];
                    if (listSupport.contains(key)) {
                        return key;
                    }
                }
            }
        }
        return null;
    }

    private static void executeCallback(Runnable n) {
        // A null callback is allowed and simply skipped.
        if(n != null) n.run();
    }

    public static void deleteFile(String file) {
        try {
            File f = new File(file);
            // A missing file is left alone; the delete result and any exception are ignored.
            if (f.exists()) f.delete();
        }
        catch(Exception ignored) {}
    }

    public static int getThemeColor(Context context, int attrResId) {
        Resources.Theme theme = context.getTheme();
        return resolveThemeValue(theme, attrResId);
    }

    public static int resolveThemeValue(Resources.Theme theme, int attrResId) {
        TypedValue tv = new TypedValue();
        // resolveAttribute follows references because of the true argument; tv.data then holds the
        // resolved value, and stays 0 when the theme does not define the attribute.
        theme.resolveAttribute(attrResId, tv, true);
        return tv.data;
    }

    public static void setTintedBackground(Context context, View v, int resId, int color) {
        // The drawable is wrapped so DrawableCompat can tint it on all API levels, then set as the
        // view background.
        Drawable dr = DrawableCompat.wrap(AppCompatResources.getDrawable(context, resId));
        DrawableCompat.setTint(dr, color);
        v.setBackground(dr);
    }

    public static void tintBackground(Context context, View v, int colorPain) {
        // The tint list gives one color to both the pressed and unpressed states of the view's
        // current background, so pressing does not change its color.
        Drawable mutableDrawable = DrawableCompat.wrap(v.getBackground());
        DrawableCompat.setTintList(mutableDrawable, new ColorStateList(
            new int[][]{
                    new int[]{-android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_pressed},
            },
            new int[]{
                    colorPain,
                    colorPain
            }));

    }
    public static void tintSwitchColors(SwitchCompat switchCompat, int colorOFF, int colorON) {
        // The first entry matches unchecked, the second checked; order matters because
        // ColorStateList takes the first state set that matches.
        ColorStateList list = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked},
                },
                new int[]{
                        colorOFF,
                        colorON
                }
        );

        // The thumb gets the full OFF and ON colors.
        Drawable mutableDrawable = DrawableCompat.wrap(switchCompat.getThumbDrawable());
        DrawableCompat.setTintList(mutableDrawable, list);


        // Track colors use alpha 70 of 255, about 27 percent opacity: an ON color of 0xFF2196F3
        // becomes 0x462196F3.
        int alipha = 70;
        ColorStateList dr = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked},
                },
                new int[]{
                        ColorUtils.setAlphaComponent(colorOFF, alipha),
                        ColorUtils.setAlphaComponent(colorON, alipha)
                }
        );

        Drawable mutableDrawable2 = DrawableCompat.wrap(switchCompat.getTrackDrawable());
        DrawableCompat.setTintList(mutableDrawable2, dr);
    }
    public static GradientDrawable createGradientBackground(Context context, int colorStart, int colorEnd) {
        // Vertical gradient from colorStart at the top to colorEnd at the bottom, with square
        // corners.
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {colorStart, colorEnd});
        g.setCornerRadius(0f);
        return g;

    }


    public static void toggleKeyboard(Activity activity, boolean status) {
        if(activity == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (status) {
            // Both a toggle and a showSoftInput on the focused view are requested, and the
            // window's soft input state is set to visible.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        else {
            // Hiding needs a window token, taken from the focused view; without a focused view
            // only the window mode changes.
            if(activity.getCurrentFocus() != null) imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            // ALWAYS_HIDDEN keeps the keyboard hidden when the window regains focus.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public static boolean isLayoutRtl(Context context) {
        int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
        // 1 is View.LAYOUT_DIRECTION_RTL.
        return layoutDirection == 1;
    }
    public static String formatDurationMinSec(long duration) {
        // Minutes are not wrapped into hours: 125000 ms gives "2:05" and 3725000 ms gives "62:05".
        return String.format(Locale.getDefault(), "%d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
    }

    private static void dismissQuietly(MaterialDialog d, DialogAction which) {
        d.dismiss();
    }

    private static void hideKeyboardAndDismiss(Context context, MaterialDialog d, DialogAction which) {
        EditText editText = d.getInputEditText();
        // Closes the keyboard opened for the name field, then dismisses explicitly, because the
        // playlist dialog does not dismiss itself.
        UtilsLib.hideKeyboard(context, editText);
        d.dismiss();
    }

    // Typing in the playlist name field needs no handling
    private static void onPlaylistNameChanged(MaterialDialog d, CharSequence input) {
    }

    private static void dismissPrompt(MaterialDialog d, DialogAction which) {
        d.dismiss();
    }

    private static void onRetryEditTags(Context context, Song s, Map<FieldKey, String> tagsToEdit, MaterialDialog d, DialogAction which) {
        // With a BaseActivity the song and tags are stored on it as a PendingAction and the
        // loading overlay is shown; with any other context the dialog just closes.
        if (context instanceof BaseActivity) {
            BaseActivity base = (BaseActivity) context;
            base.setPendingOperation(new PendingAction(PendingAction.ActionType.EDITAGWIHTOUTARTWORK, s, tagsToEdit));
            StorageUtils.showLoadingOverlay(context);
        }
        d.dismiss();
    }

    private static void onRetryRename(Context context, Song song, String originalName, String fileTemp, MaterialDialog d, DialogAction which) {
        if (context instanceof BaseActivity) {
            BaseActivity base = (BaseActivity) context;
            // Same as the tag retry, with the original name and the temporary file name in the
            // PendingAction.
            base.setPendingOperation(new PendingAction(PendingAction.ActionType.RENAMEFILE, song, originalName, fileTemp));
            StorageUtils.showLoadingOverlay(context);
        }
        d.dismiss();
    }

    private static void onRetryDelete(Context context, List<Song> songs, MaterialDialog d, DialogAction which) {
        if (context instanceof BaseActivity) {
            BaseActivity base = (BaseActivity) context;
            // Same as the other retries, with the list of songs that failed to delete.
            base.setPendingOperation(new PendingAction(PendingAction.ActionType.DELETE, songs));
            StorageUtils.showLoadingOverlay(context);
        }
        d.dismiss();
    }

    private static void dismissDialogOnly(MaterialDialog d, DialogAction which) {
        d.dismiss();
    }

    private static void requestBatteryOptimizationExemption(Context context, MaterialDialog d, DialogAction which) {
        // Battery optimization exemptions exist only from API 23; older versions do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            String packgName = context.getPackageName();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean res = powerManager.isIgnoringBatteryOptimizations(packgName);
            // An app already exempt skips the request; otherwise the system request for this
            // package opens, and a failure to start it is ignored.
            if (!res) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packgName));
                try {
                    context.startActivity(intent);
                }
                catch (Exception ignored) {
                }
            }
        }
    }

    private static void onGotoAlbumClicked(Context context, Song song, Dialog d, View v) {
        // Navigation is asynchronous, so the dialog closes before the album screen opens.
        goToAlbum(context, song);
        d.dismiss();
    }

    private static void onGotoArtistClicked(Context context, Song song, Dialog d, View v) {
        goToArtist(context, song);
        d.dismiss();
    }

    private static void onGotoFolderClicked(Context context, Song song, Dialog d, View v) {
        goToFolder(context, song);
        d.dismiss();
    }

    private static void openBuiltInEqualizer(Context context, Dialog d, View v) {
        // Opens the app's own effects screen and closes the chooser.
        context.startActivity(new Intent(context, SoundEffectActivity.class));
        d.dismiss();
    }

    private static void openSystemEqualizer(Context context, Dialog d, View v) {
        try {
            Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            // The player's current audio session id is passed so the system panel applies to the
            // playing audio.
            i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayerManager.getAudioSessionId());
            i.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
            // Only an Activity can start for a result, with request code 11; with another context
            // nothing opens but the dialog still closes.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(i, 11);
            }
            d.dismiss();
        }
        catch (Exception e) {
            // Reached when starting the panel throws, for example when no app handles it; the
            // toast shows and the chooser stays open.
            showToast(context, R.string.msg_device_no_support_equalizer, "not_support_eq");
        }
    }

    public static void showEqualizerChooser(Context context) {
        // When the app's own effects are enabled, the chooser is skipped.
        if (AudioEffectsManager.isEnabled(context)) {
            context.startActivity(new Intent(context, SoundEffectActivity.class));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.popup_choose_equalizer_profile, null);
            builder.setView(view);
            Dialog alertDialog = builder.create();

            View viewSystemEqualizer = view.findViewById(R.id.mp_tv_option_device);
            View viewAppEqualizer = view.findViewById(R.id.mp_tv_option_app);
            // Each option closes the dialog itself after starting its screen; the system option
            // leaves it open when the panel cannot start.
            viewSystemEqualizer.setOnClickListener(v -> openSystemEqualizer(context,alertDialog,v));

            viewAppEqualizer.setOnClickListener(v -> openBuiltInEqualizer(context,alertDialog,v));

            alertDialog.show();
        }

    }

    public static void setAsRingtone(Context context, Song song) {
        try {
            ContentValues values = new ContentValues();
            // These values are used only when the file has no MediaStore row yet and one is
            // inserted.
            values.put(MediaStore.MediaColumns.DATA, song.getData());
            values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.ARTIST, song.getArtistName());
            values.put(MediaStore.Audio.Media.DURATION, song.getDuration());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);

            Uri mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // An existing row for the same path is reused, so repeated calls do not insert another
            // row.
            Uri uri = MediaFileUtils.findAudioUri(context, mediaStoreUri, song.getData());
            if (uri == null) {
                uri = context.getContentResolver().insert(mediaStoreUri, values);
            }


            if (uri != null) {
                // Sets the row as the default ringtone; the success toast prefixes the song title
                // in brackets.
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                showThrottledToast(context, "[" + song.getTitle() + "] "
                        + context.getString(R.string.msg_set_as_ringtone_success), "msg_ringtone");
            } else {
                showThrottledToast(context, context.getString(R.string.msg_set_as_ringtone_failed), "msg_ringtone_failed");
            }
        } catch (Exception e) {
            // Any exception, for example a refused write to system settings, shows the failure
            // toast.
            showThrottledToast(context, context.getString(R.string.msg_set_as_ringtone_failed), "msg_set_as_ringtone_failed");
        }
    }

    public static void showEditTagFailedDialog(Context context, Song s, Map<FieldKey, String> tagsToEdit) {
        if (context == null) return;
        String msg = context.getString(R.string.msg_edit_tag_failed);

        // Close just dismisses; the positive button hands the song and tags to onRetryEditTags.
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context)
                .content(msg)
                .negativeText(R.string.lb_trim_close)
                .onNegative((d, which) -> dismissPrompt(d, which))
                .positiveText(R.string.msg_grant_and_retry)
                .onPositive((d, which) -> onRetryEditTags(context, s, tagsToEdit, d, which));

        dialog.build().show();
    }

    public static void showDeleteFailedDialog(Context context, String title, String msg, List<Song> songs) {
        if (context == null) return;
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
            // Close dismisses; the positive button passes the failed songs to onRetryDelete.
            dialog.title(title)
                .content(msg)
                .negativeText(R.string.lb_trim_close)
                .onNegative((d, which) -> dismissQuietly(d, which))
                .positiveText(R.string.msg_grant_and_retry)
                .onPositive((d, which) -> onRetryDelete(context, songs, d, which));
        dialog.build().show();
    }

    public static void showRenameFailedDialog(Context context, String title, String msg, Song song, String original, String fileTemp) {
        if (context == null) return;

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);

        // The positive button passes the song, original name and temporary file to onRetryRename.
        dialog.title(title)
                .content(msg)
                .negativeText(R.string.lb_trim_close)
                .onNegative((d, which) -> dismissWarning(d, which))
                .positiveText(R.string.msg_grant_and_retry)
                .onPositive((d, which) -> onRetryRename(context, song, original, fileTemp, d, which));

        dialog.build().show();
    }

    public static void showAvoidStopDialog(Context context){

        try {
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
            // cancelable(false) means the back key and outside taps do not close the dialog; only
            // its buttons do.
            dialog.title(R.string.lb_setting_avoid_stop)
                    .content(R.string.msg_avoid_stop_music)
                    .cancelable(false)
                    .negativeText(context.getString(R.string.lb_cancel))
                    .positiveText(context.getString(R.string.lb_action_grant_battery))
                    .onPositive((d, which) -> requestBatteryOptimizationExemption(context, d, which));
            dialog.build().show();
        }
        catch (Exception ignored){

        }

    }

    public static boolean shouldShowAd(Context context) {
        // The preferences file INTERBACK_SHOW_TIME also holds the show counter, the battery-prompt
        // flag and a timestamp stored under a key of the same name.
        SharedPreferences shared = context.getSharedPreferences("INTERBACK_SHOW_TIME", Context.MODE_PRIVATE);
        int numberShowed = shared.getInt("SHOWED_PREVIOUS", 0);
        // True once the counter exceeds 2, that is after incrementShowCount has run three times.
        boolean showAd = numberShowed > 2;
        return showAd;
    }

    public static void incrementShowCount(Context context) {
        SharedPreferences shared = context.getSharedPreferences("INTERBACK_SHOW_TIME", Context.MODE_PRIVATE);

        int numberShowed = shared.getInt("SHOWED_PREVIOUS", 0);
        SharedPreferences.Editor editor = shared.edit();
        // Stores the previous count plus one; apply writes it to disk in the background.
        editor.putInt("SHOWED_PREVIOUS", numberShowed + 1);
        editor.apply();

    }

    public static void markBatteryPromptShown(Context context) {
        SharedPreferences shared = context.getSharedPreferences("INTERBACK_SHOW_TIME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        // No code here clears this flag; hasShownBatteryPrompt reads it.
        editor.putBoolean("SHOWED_IGNORE_BAT_OPT", true);
        editor.apply();
    }

    public static boolean hasShownBatteryPrompt(Context context) {
        SharedPreferences shared = context.getSharedPreferences("INTERBACK_SHOW_TIME", Context.MODE_PRIVATE);
        boolean showed = shared.getBoolean("SHOWED_IGNORE_BAT_OPT", false);
        return showed;
    }

    public static boolean isTimeToShowAd(Context context) {
        SharedPreferences shared = context.getSharedPreferences("INTERBACK_SHOW_TIME", Context.MODE_PRIVATE);
        long cTime = System.currentTimeMillis();
        long lastSelected = shared.getLong("INTERBACK_SHOW_TIME", 0);
        // Time elapsed since the saved moment; with nothing saved the default 0 makes the
        // difference larger than any threshold.
        long diff = cTime - lastSelected;

        // 900000 ms is 15 minutes, and the gap must be strictly longer.
        return diff > 900000L;
    }

    public static void saveLastInterstitialTime(Context context, long time) {
        SharedPreferences shared = context.getSharedPreferences("INTERBACK_SHOW_TIME", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = shared.edit();
        // Saves the moment that isTimeToShowAd measures from.
        editor.putLong("INTERBACK_SHOW_TIME", time);
        editor.apply();
    }

    public static void showDeleteConfirm(Context context, List<Song> songs, String title, String msg, Runnable callback) {
        // A null or empty list opens no dialog.
        if (songs == null || songs.size() == 0) return;
        if (title == null) {
            // A caller title is kept together with its msg; without one, a single song gets the
            // one-song title and keeps msg, while several songs replace msg with a track count
            // line.
            if (songs.size() == 1) {

                title = context.getString(R.string.msg_confirm_del_trash_song);
            } else {
                title = context.getString(R.string.msg_confirm_del_trash_songs);
                msg = context.getString(R.string.lb_action_sort_no_of_tracks) + " " + songs.size() + "\n";
            }
        }
        // Lists at most five titles, one per line: with seven songs the text shows titles 1 to 5,
        // each on its own line, followed by "...".
        StringBuilder str = new StringBuilder(msg);
        str.append("\n");
        for (int i = 0; i < songs.size(); i++) {
            Song ss = songs.get(i);
            str.append(ss.getTitle());
            if (i < songs.size() - 1) str.append("\n");
            // The check follows the newline, so "..." lands on its own line after the fifth title;
            // with exactly five songs index 4 is the last one and nothing is added.
            if (i == 4 && i < songs.size() - 1) {
                str.append("...");
                break;
            }
        }

        // The hint is separated from the list by a blank line.
        str.append("\n\n").append(context.getString(R.string.msg_delete_hint));

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
            // Delete starts the trash move through onDeleteConfirmed; Cancel has no handler of its
            // own.
            dialog.title(title)
                .content(str.toString())
                .negativeText(R.string.lb_cancel)
                .positiveText(R.string.func_delete)
                .onPositive((d, which) -> onDeleteConfirmed(context, songs, callback, d, which));
        dialog.build().show();
    }

    public static void showAddToPlaylistDialog(Context context, List<Song> songs, Runnable callback) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
            // Not cancelable and autoDismiss(false), so the dialog closes only through its
            // handlers, which dismiss it explicitly; the name is read from the input field when
            // Add is pressed, not in the input callback.
            dialog.title(R.string.lb_add_new_playlist)
                .cancelable(false)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(context.getString(R.string.lb_add_new_playlist_name), "", (d, input) -> onPlaylistNameChanged(d, input))
                .negativeText(R.string.lb_cancel)
                .onNegative((d, which) -> hideKeyboardAndDismiss(context, d, which))
                .positiveText(R.string.lb_add)
                .autoDismiss(false)
                .onPositive((d, which) -> onCreatePlaylistConfirmed(context, songs, callback, d, which));
        dialog.build().show();
    }

    private static void dismissWarning(MaterialDialog d, DialogAction which) {
        d.dismiss();
    }

    public static String resolveCoverPath(int albumId, long songId, String coverFromApi) {
        // A song's user cover file is named by its id unless coverFromApi gives a name: song 12
        // with no coverFromApi checks user_cover_photo/12, and when that file is absent the cover
        // cache file of the album, for example album 5, is returned.
        String UserPhotoPath = getUserPhotoPath(String.valueOf(songId));
        if (coverFromApi != null && !coverFromApi.isEmpty()) {
            UserPhotoPath = getUserPhotoPath(coverFromApi);
        }
        // Only existence of the user file is checked; the returned cache path may not exist
        // either.
        File f = new File(UserPhotoPath);
        if (f.exists()) return UserPhotoPath;
        return getCacheFilePath(String.valueOf(albumId));
    }

    public static String resolveLyricsPath(int albumId, long songId) {
        // A user lyrics file named by the song id wins; otherwise the lyrics cache file named by
        // the album id is returned.
        String UserPhotoPath = getUserLyricsPath(String.valueOf(songId));
        File f = new File(UserPhotoPath);
        if (f.exists()) return UserPhotoPath;
        return getCacheLyricsPath(String.valueOf(albumId));
    }

    private static void logTagEditError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    private static void logTagWriteError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    public static void showTrashRestoreConfirm(Context context, List<Song> songs) {
        // A null list opens nothing; an empty list still opens the dialog with the many-songs
        // title and a count of 0.
        if (songs == null) return;
        String title = "";
        String msg = "";
        if (songs.size() == 1) {
            // One song gets only a title; several songs add a track count line before the titles.
            title = context.getString(R.string.msg_trash_confirm_restore_one_song);
        } else {
            title = context.getString(R.string.msg_trash_confirm_restore_many_songs);
            msg = context.getString(R.string.lb_action_sort_no_of_tracks) + " " + songs.size();
        }
        StringBuilder str = new StringBuilder(msg);
        str.append("\n");
        // Same five-title list as showDeleteConfirm.
        for (int i = 0; i < songs.size(); i++) {
            Song ss = songs.get(i);
            str.append(ss.getTitle());
            if (i < songs.size() - 1) str.append("\n");
            if (i == 4 && i < songs.size() - 1) {
                str.append("...");
                break;
            }
        }
        msg = str.toString();

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);

            // Restore goes to onRestoreConfirmed; Cancel has no handler of its own.
            dialog.title(title)
                .content(msg)
                .negativeText(R.string.lb_cancel)
                .positiveText(R.string.lb_trash_action_restore)
                .onPositive((d, which) -> onRestoreConfirmed(songs, d, which));
        dialog.build().show();
    }

    private static void onRestoreConfirmed(List<Song> songs, MaterialDialog d, DialogAction which) {
        // Runs on the main thread inside the click callback, with the repository call made
        // synchronously.
        LibraryManager.getInstance().getMusicRepository().restoreSongsFromTrash(songs);
    }

    /**
     * Same layout as showTrashRestoreConfirm plus a removal hint; confirming deletes the song
     * files through deleteSongsWithFallback.
     */
    public static void showTrashRemoveConfirm(Context context, List<Song> songs) {
        if (songs == null) return;
        String title = "";
        String msg = "";
        if (songs.size() == 1) {
            title = context.getString(R.string.msg_trash_confirm_remove_one_song);
        } else {
            title = context.getString(R.string.msg_trash_confirm_remove_many_songs);
            msg = context.getString(R.string.lb_action_sort_no_of_tracks) + " " + songs.size();
        }
        StringBuilder str = new StringBuilder(msg);
        str.append("\n");
        for (int i = 0; i < songs.size(); i++) {
            Song ss = songs.get(i);
            str.append(ss.getTitle());
            if (i < songs.size() - 1) str.append("\n");
            if (i == 4 && i < songs.size() - 1) {
                str.append("...");
                break;
            }
        }

        // The hint is separated from the list by a blank line.
        str.append("\n\n").append(context.getString(R.string.msg_trash_remove_hint));

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);

            // Remove goes to onTrashRemoveConfirmed.
            dialog.title(title)
                .content(str.toString())
                .negativeText(R.string.lb_cancel)
                .positiveText(R.string.lb_trash_action_remove)
                .onPositive((d, which) -> onTrashRemoveConfirmed(songs, context, d, which));
        dialog.build().show();
    }

    private static void onTrashRemoveConfirmed(List<Song> songs, Context context, MaterialDialog d, DialogAction which) {
        for (Song s : songs) s.isCheckBoxSelected = false;
        // An empty list dismisses without deleting.
        if (songs.size() > 0) {
            deleteSongsWithFallback(context, songs);
        }
        d.dismiss();
    }

    public static void deleteSongsApi30(Context activityContext, List<Song> songs) {


        // The system delete request is launched from a BaseActivity; any other context gets the
        // failure toast.
        if(activityContext instanceof BaseActivity) {
            BaseActivity base = (BaseActivity) activityContext;
            Uri sourceUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            List<Uri> uris = new ArrayList<>();
            for (Song s : songs) {
                // Each MediaStore row URI is built from the song's cursor id: id 42 gives the
                // audio EXTERNAL_CONTENT_URI with /42 appended.
                uris.add(ContentUris.withAppendedId(sourceUri, s.getCursorId()));
            }
            try {
                // The songs are stored in the static BaseActivity.pendingSongs before launching;
                // the outcome returns to the activity with request code 2255.
                BaseActivity.pendingSongs = songs;
                PendingIntent pending = MediaStore.createDeleteRequest(base.getContentResolver(), uris);
                IntentSender sender = pending.getIntentSender();
                // The system shows its own confirmation, and the files are deleted only if the
                // user accepts there.
                base.startIntentSenderForResult(sender, 2255, null, 0, 0, 0);
            } catch (Exception ex) {
                showToast(activityContext, R.string.msg_delete_song_failed, "DelFromTrashEx6");
            }
        }
        else {
            showToast(activityContext, R.string.msg_delete_song_failed, "DelFromTrashEx7");
        }

    }

    public static void deleteSongsWithFallback(Context activityContext, List<Song> songs) {
        // From API 30 deletion goes through the system consent request; below it the files are
        // deleted directly on the io scheduler and the count reaches handleDeleteResult on the
        // main thread.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            deleteSongsApi30(activityContext, songs);
            return;
        }
        else {
            Observable.<Integer>create((t)->deleteSongFiles(songs, t))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((count) -> handleDeleteResult(activityContext, songs, count), (e) -> logDeleteError(e));

        }
    }

    public static void deleteSongsWithCallback(Context context, List<Song> songs, Runnable callback) {
        // Starts with the confirmation dialog; a null title and empty msg let it build its own
        // text.
        showDeleteConfirm(context, songs, null, "", callback);
    }

    public static void deleteSongs(Context context, List<Song> songs) {
        deleteSongsWithCallback(context, songs, null);
    }

    private static void logDeleteError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    private static void handleDeleteResult(Context context, List<Song> songs, Integer res) {
        // The base message is the result label followed by the deleted count.
        String msg = context.getString(R.string.msg_del_result) + " " + res;

        // With fewer deletions than songs, failures are the songs whose isDeletedSuccess flag is
        // still false after deleteSongFiles reset it.
        if (res < songs.size()) {
            List<Song> failed = new ArrayList<>();
            for (Song s : songs) if (!s.isDeletedSuccess) failed.add(s);

            boolean needsGrantAccess = false;
            // The loop stops at the first failed song that needs the grant; one is enough to pick
            // the dialog.
            for (Song s : failed) {
                // only ask grantAccess from user if on sdcard
                needsGrantAccess = StorageUtils.isOnSdCard(context, s.getData());
                if (needsGrantAccess) {
                    break;
                }
            }
            if (needsGrantAccess) {
                // The failed count is songs minus deletions: 5 songs with 3 deleted gives 2, shown
                // above the failure reason.
                int ff = songs.size() - res;
                msg = context.getString(R.string.lb_action_sort_no_of_tracks) + " " + ff + "\n" + context.getString(R.string.mp_failed_reason);
                showDeleteFailedDialog(context, context.getString(R.string.msg_delete_song_failed), msg, failed);
            } else {
                showThrottledToast(context, msg, "DelFromTrashEx1");
            }
        } else {
            showThrottledToast(context, msg, "DelFromTrashEx2");
        }

        // Song list listeners are told only when at least one file was removed.
        if (res > 0) {
            EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));
        }
    }

    public static void sendShowToastBroadcast(Context context,  int resId, String firebaseEvent) {
        if(context != null) {
            Intent in = new Intent();
            // Broadcast limited to this app's package, with the string resource id and event name
            // carried as extras for the receiver of this action.
            in.setAction("music.mp3.player.musicplayer.SHOW_TOAST");
            in.putExtra("BROADCAST_PARAM_RSID", resId);
            in.putExtra("BROADCAST_PARAM_FBEVT", firebaseEvent);
            in.setPackage("music.mp3.player.musicplayer");
            context.sendBroadcast(in);
        }
    }

    public static void showGotoDialog(Context context, Song s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_goto_container_options, null);
        builder.setView(view);
        Dialog dialog = builder.create();

        View gotoAlbum = view.findViewById(R.id.mp_tv_goto_album);
        View gotoArtist = view.findViewById(R.id.mp_tv_goto_artist);
        View gotoFolder = view.findViewById(R.id.mp_tv_goto_folder);

        // Each option navigates and then closes the dialog; the album and artist screens open only
        // after their lists load.
        gotoAlbum.setOnClickListener(v -> onGotoAlbumClicked(context, s, dialog, v));

        gotoArtist.setOnClickListener(v -> onGotoArtistClicked(context, s, dialog, v));

        gotoFolder.setOnClickListener(v -> onGotoFolderClicked(context, s, dialog, v));
        dialog.show();
    }

    public static void showNoSelectionDialog(Context context){

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        // A message with a single Close button; the null title and negative text leave those parts
        // out.
        dialog.title(null)
                .content(R.string.msg_require_select_item)
                .negativeText(null)
                .positiveText(R.string.lb_trim_close)
                .onPositive((d, which) -> dismissDialogOnly(d, which));
        dialog.build().show();

    }

    public static int repeatModeIcon(int repeatMode) {
        // Repeat mode to icon: 1 gives ic_repeat_all, 2 ic_repeat_one, 3 ic_repeat_current_end,
        // and any other value, 0 included, ic_repeat_to_end_queue.
        int resourceId = R.drawable.ic_repeat_to_end_queue;
        if (repeatMode == 3) {
            resourceId = R.drawable.ic_repeat_current_end;
        } else if (repeatMode == 1) {
            resourceId = R.drawable.ic_repeat_all;
        } else if (repeatMode == 2) {
            resourceId = R.drawable.ic_repeat_one;
        }
        return resourceId;
    }

    public static void pickImage(Activity act, int intentRequestCode) {
        // First choice is the gallery pick for images; if starting it throws, for example when no
        // app handles it, execution continues to the second intent.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            act.startActivityForResult(pickIntent, intentRequestCode);
            return;
        }
        catch (Exception e){ }

        // fall back to a GET_CONTENT chooser
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("image/*");
        Intent chooser  = Intent.createChooser(getContentIntent, act.getString(R.string.title_cover_select_photo));
        try {
            // If the chooser fails as well, nothing is started and no result will arrive for the
            // request code.
            act.startActivityForResult(chooser, intentRequestCode);
            return;
        }
        catch (Exception e){ }


    }

    public static int getPercent(long value, long total) {
        // Truncates toward zero: 1 of 3 gives 33 and 2 of 3 gives 66. With a total of 0, a value
        // of 0 gives 0 and a positive value gives Integer.MAX_VALUE, by the double-to-int
        // conversion rules.
        return (int) ((double) value / total * 100.0);
    }

    private static void onTagsSaved(Context context, Song song, Map<FieldKey, String> tags, Boolean isSaved) {
        // Unlike onTagsEdited, a failed save shows nothing and offers no retry.
        if (isSaved) {
            Song newSongInf = copyWithTags(song, tags);
            MediaFileUtils.updateSongTags(context, newSongInf);
        }

    }

    public static void writeSongTags(Context context, Song song, Map<FieldKey, String> tags) {
        // saveSongEdits runs on the io scheduler and its result reaches onTagsSaved on the main
        // thread; exceptions thrown there, such as a non-numeric year in copyWithTags, go to the
        // log instead.
        Observable.<Boolean>create((t)-> saveSongEdits(song, tags,t))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((isSuccess)->{
                onTagsSaved(context, song, tags, isSuccess);
            }, (e) -> logTagWriteError(e));
    }

    private static void writeTagsAndReport(Song song, Map<FieldKey, String> tags, ObservableEmitter t) {
        // Emits writeTags' boolean and completes; writeTags catches its own errors, so a failed
        // write arrives as false rather than as an error.
        t.onNext(writeTags(song, tags));
        t.onComplete();
    }

    public static void editSongTags(Context context, Song song, Map<FieldKey, String> tags) {
        // Writes the tags on the io scheduler; onTagsEdited then updates MediaStore on success or
        // offers a retry for files on the SD card.
        Observable.<Boolean>create((t)-> writeTagsAndReport(song, tags,t))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((isSuccess)-> onTagsEdited(context, song, tags, isSuccess), (e) -> logTagEditError(e));
    }

    private static void saveSongEdits(Song song, Map<FieldKey, String> tags, ObservableEmitter t) {

        // The repository's title number is updated from the copy before the file is written, and
        // whatever the write's result.
        Song newSongInf = copyWithTags(song, tags);
        LibraryManager.getInstance().getMusicRepository().updateSongTitleNum(newSongInf);
        t.onNext(writeTags(song, tags));
        t.onComplete();
    }

    // New song carrying the edited tags and the other fields of the given song; null without tags
    public static Song copyWithTags(Song song, Map<FieldKey, String> tags) {
        Song copy;
        // Title, album, artist and genre come straight from the map and are null when their key is
        // missing.
        if (tags != null) {
            copy = new Song();
            copy.setTitle(tags.get(FieldKey.TITLE));
            copy.setAlbumName(tags.get(FieldKey.ALBUM));
            copy.setArtistName(tags.get(FieldKey.ARTIST));
            copy.setGenreName(tags.get(FieldKey.GENRE));
            // Year and track are set only when present and non-empty; a value that is not an
            // integer makes Integer.parseInt throw.
            if (!TextUtils.isEmpty(tags.get(FieldKey.YEAR))) {
                copy.setYear(Integer.parseInt(tags.get(FieldKey.YEAR)));
            }
            if (!TextUtils.isEmpty(tags.get(FieldKey.TRACK))) {
                copy.setTrackNumber(Integer.parseInt(tags.get(FieldKey.TRACK)));
            }
            // The remaining fields come from the original song, so the copy still points to the
            // same file and library row.
            copy.setId(song.getId());
            copy.setAlbumId(song.getAlbumId());
            copy.setCursorId(song.getCursorId());
            copy.setArtistId(song.getArtistId());
            copy.setData(song.getData());
            copy.setDateAdded(song.getDateAdded());
            copy.setDateModified(song.getDateModified());
            copy.setDuration(song.getDuration());
            copy.setFolderId(song.getFolderId());
            copy.setNameFile(song.getNameFile());
            copy.setExclude(song.getExclude());
            copy.setExcludeOnlySongList(song.getExcludeOnlySongList());
            copy.setCphoto(song.getCphoto());
            copy.setTrash(song.isTrash());
            copy.setTimeGoTrash(song.getTimeGoTrash());
        } else {
            copy = null;
        }
        return copy;
    }

    // Adds PendingIntent.FLAG_IMMUTABLE on API 31+
    public static int addImmutableFlag(int flags) {
        // FLAG_UPDATE_CURRENT, for example, becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE on API
        // 31+, and is returned unchanged below it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    // Adds PendingIntent.FLAG_MUTABLE on API 31+
    public static int addMutableFlag(int flags) {
        // Returned unchanged below API 31, where FLAG_MUTABLE does not exist.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? flags | PendingIntent.FLAG_MUTABLE : flags;
    }

    public static void showThrottledToast(Context context, String msg, String firebaseEvent) {
        if(context == null) return;
        // Throttling is global across messages: two different toasts within 2000 ms still suppress
        // the second.
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastToastTime;
        if(diff < toastDurationInterval) return;
        // The timestamp is updated before the application-instance and empty-message checks, so
        // even a message that is not shown starts a new two-second window.
        lastToastTime = currentTime;
        if(MusicPlayerApplication.instance == null) return;
        if(!msg.isEmpty()) {
            // The toast is built with the application instance; the passed context serves only the
            // null check.
            Toast t = Toast.makeText(MusicPlayerApplication.instance, msg, Toast.LENGTH_SHORT);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // Below API 30 the toast is placed 80 dp above the bottom; from API 30 no gravity
                // is set here.
                t.setGravity(Gravity.BOTTOM, 0, UtilsLib.convertDPtoPixel(MusicPlayerApplication.instance, 80));
            }
            t.show();
        }
    }

    /**
     * Moves the songs into the trash. It first removes them from the playback queue so a trashed
     * song cannot keep playing. The emitted 0 is ignored by the subscriber.
     */
    private static void moveSongsToTrash(List<Song> songs, ObservableEmitter t) {
        MusicRepository rep = LibraryManager.getInstance().getMusicRepository();
        // Selection flags are cleared on the same Song objects the caller holds.
        for(Song s : songs) s.isCheckBoxSelected = false;
        MusicPlayerManager.removeSongs(songs);
        rep.moveSongsToTrash(songs);
        t.onNext(0);
        t.onComplete();
    }

    private static void logSongsUpdateError(Throwable e) {
        DebugLog.loge(e.getMessage());
    }

    private static void deleteSongFiles(List<Song> songs, ObservableEmitter t) {
        // Reset first, so any song the repository does not mark as deleted still reads false when
        // handleDeleteResult collects failures.
        for(Song s : songs) s.isDeletedSuccess = false;
        // The returned count of deleted files is what handleDeleteResult compares with the list
        // size.
        int result = LibraryManager.getInstance().getMusicRepository().deleteSongFiles(songs);
        t.onNext(result);
        t.onComplete();
    }

    public static void moveSongsToTrashAndNotify(Context context, List<Song> songs) {
        // The move runs on the io scheduler; once it ends, SONG_LIST_CHANGED is posted on the main
        // thread, and errors are only logged.
        Observable.<Integer>create((t)-> moveSongsToTrash(songs, t))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((intResult)->{notifySongListChanged(intResult);}, (e) -> logSongsUpdateError(e));
    }
    private static void notifySongListChanged(Integer intResult){
        // The emitted value is ignored; the event alone tells listeners the song list changed.
        EventBus.getDefault().post(new AppEvent(EventType.SONG_LIST_CHANGED));

    }

    public static void notifyMetaChanged(PlayingMusicService service) {
        postWidgetUpdate(service, "music.mp3.player.musicplayer.metachanged");
    }

    public static void postWidgetUpdate(PlayingMusicService service, String action) {
        // Posted to the main looper, so the widget update runs on the main thread whichever thread
        // called.
        new Handler(Looper.getMainLooper()).post(() -> refreshWidget(service, action));
    }

    private static void refreshWidget(PlayingMusicService service, String action) {
        try {
            // A destroyed service is skipped; any widget exception is logged and not rethrown.
            if (service.isDestroyed()) {
                return;
            }
            WidgetType1.getInstance().onAction(service, action);
        } catch (Exception e) {
            Log.d("music_purple", "refresh widget fail: " + e.getMessage(), e);
        }
    }


    public static long getDurationFromFile(String filePath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // setDataSource sits outside the try, so a path it cannot open throws to the caller
        // instead of returning 0.
        mediaMetadataRetriever.setDataSource(filePath);
        try {
            String durationVideo = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration arrives as milliseconds in text; a missing value makes parseLong throw
            // and the method returns 0.
            return Long.parseLong(durationVideo);
        }
        catch (Exception ex){
            return 0;
        }
        finally {
            try{
                // The retriever is released on every path, and an exception from release is
                // ignored.
                mediaMetadataRetriever.release();
            }
            catch (Exception ignored){

            }
        }
    }

    // Songs whose title (with or without accents) or file name without extension contains the query
    public static List<Song> filterSongs(List<Song> songs, String query) {
        List<Song> result = new ArrayList<>();
        // A null or empty query returns the input list itself, not a copy.
        if (query != null && !query.isEmpty()) {
            // Matching is case-insensitive in the default locale: query "LL" becomes "ll" and
            // matches the title "Hello".
            String lowerQuery = query.toLowerCase();
            for (Song song : songs) {
                if (UtilsLib.removeAccents(song.getTitle()).toLowerCase().contains(lowerQuery)
                        || song.getTitle().toLowerCase().contains(lowerQuery)) {
                    result.add(song);
                    // A title match skips the file name check, so a song is added at most once.
                    continue;
                }
                if (song.getData() != null && !song.getData().isEmpty()) {
                    // Only the last extension is cut: "/music/live.track01.mp3" is matched as
                    // "live.track01", so the query "k01" finds it.
                    String name = new File(song.getData()).getName();
                    int dot = name.lastIndexOf(".");
                    if (dot >= 0) {
                        name = name.substring(0, dot);
                    }
                    if (name.toLowerCase().contains(lowerQuery)) {
                        result.add(song);
                    }
                }
            }
            songs = result;
        }
        return songs;
    }

    public static void createPlaylist(String name) {
        // New playlists use manual sort, ascending, with the current time as creation and
        // modification time.
        Playlist p = new Playlist();
        p.setPlaylistName(name);
        p.setCreated(System.currentTimeMillis());
        p.setModified(System.currentTimeMillis());
        p.setSortType(SongSort.MANUAL.getType());
        p.setIsSortAsc(1);
        // Saved synchronously on the caller's thread.
        LibraryManager.getInstance().getMusicRepository().savePlaylist(p);
    }

    public static void addSongsToPlaylist(Context context, List<Song> songs, String playlistName) {
        // Runs on the io scheduler; a true result shows the added toast on the main thread and
        // errors are logged.
        Observable.<Boolean>create((t)-> addSongsToPlaylistByName(songs, playlistName, t)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((isSuccess)->notifySongAdded(context, isSuccess), (e) -> logPlaylistAddError(e));
    }

    private static void logPlaylistAddError(Throwable ex){
        DebugLog.loge(ex.getMessage());
    }

    private static void addSongsToPlaylistByName(List<Song> songs, String name, ObservableEmitter t) {
        boolean success = false;
        try{
            // Null songs or name, or no playlist with that name, emit false.
            if(songs != null && name != null) {
                MusicRepository repo = LibraryManager.getInstance().getMusicRepository();
                Playlist p = repo.findPlaylistByName(name);
                if (p != null) {
                    List<JoinSongWithPlayList> joins = new ArrayList<>();
                    for (Song s : songs) {
                        // Songs already in the playlist are skipped, so adding the same songs
                        // twice creates no duplicate joins.
                        if (!repo.isSongInPlaylist(s.getId(), p.getId())) {
                            JoinSongWithPlayList j = new JoinSongWithPlayList();
                            j.setSongId(s.getId());
                            j.setPlaylistId(p.getId());
                            joins.add(j);
                        }
                    }
                    // All new joins are saved in one call, and only when there is at least one.
                    if (joins.size() > 0) {
                        repo.saveJoinEntries(joins);
                    }
                    // Success means the playlist was found, even when every song was already in
                    // it.
                    success = true;
                }
            }
            t.onNext(success);
        }
        catch (Exception ex){
            ex.printStackTrace();
            // An exception is passed on as an error, which logPlaylistAddError logs.
            t.onError(ex);
        }
        t.onComplete();
    }


    public static void showSelectDialog(final Context context, int position) {
        // Opens the selection screen with no menu text.
        startSelectMultipleActivity(context, position, null);
    }

    public static void startSelectMultipleActivity(Context context, int position, CharSequence dropDownMenu){
        if (context == null) return;
        String menu = null;
        // The menu text travels as a string, or as null when none was given.
        if (dropDownMenu != null) {
            menu = dropDownMenu.toString();
        }
        Intent intent = new Intent(context, SelectMultipleObjActivity.class);
        intent.putExtra("ALBUM_ARTIST_PLAYLIST_FOLDER_GENRE_DROPDOWN_ITEM_POS", position);
        intent.putExtra("DETAIL_INFO_INSTEAD_OF_DROPDOWN_MENU", menu);

        // Only an Activity context starts the screen; any other context does nothing.
        if (context instanceof Activity) {
            ((Activity) context).startActivity(intent);
        }
    }

    public static long getMinSongDuration(Context context){
        // The configured hide duration is returned only while the hide setting is on; otherwise 0.
        if(AppSettings.isHideSong(context)) {
            return AppSettings.getHideSongDuration(context);
        }

        return 0;
    }

    public static void shareScreenshot(Context context, Bitmap screenshot) {
        try {
            File folder = MusicPlayerApplication.instance.getFilesDir();
            File f = new File(folder, "screenshot.jpg");
            // Each screenshot replaces the previous screenshot.jpg in the app's files directory.
            if(f.exists()) f.delete();
            FileOutputStream out = new FileOutputStream(f);
            // Written as JPEG at quality 100.
            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Made readable by everyone, not only the owner.
            f.setReadable(true, false);
            try{
                // The FileProvider share is tried first; if it throws, the raw file path is shared
                // as a URI.
                shareScreenShotImageToLastVersion(context, f);
            }
            catch (Exception ee){
                shareScreenShotImageToVersion1(context, f);
            }
        }
        catch (Exception ignored){
        }
    }

    private static void shareScreenShotImageToLastVersion( Context context, File imagePath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        // FileProvider URI under the app's provider authority; the read grant lets the receiving
        // app open it.
        Uri uri = FileProvider.getUriForFile(context, "music.mp3.player.musicplayer.provider", imagePath);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.func_settings_share)));
    }
    private static void shareScreenShotImageToVersion1(Context context, File imagePath){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Plain path parsed as a URI, with no permission grant.
        Uri uri = Uri.parse(imagePath.getPath());
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/jpeg");
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.func_settings_share)));
    }

    public static void shareSong(Context context, Song song){
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                File fileToShare = new File(song.getData());

                // A file outside the provider's configured paths makes getUriForFile throw, which
                // leads to the raw path share below.
                Uri uri = FileProvider.getUriForFile(context, "music.mp3.player.musicplayer.provider", fileToShare);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(Intent.createChooser(shareIntent,
                        context.getString(R.string.func_settings_share)));
            }
            catch (Exception e){
                e.printStackTrace();

                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The fallback shares the raw path string as a URI.
                    Uri uri = Uri.parse(song.data);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("audio/*");
                    context.startActivity(Intent.createChooser(shareIntent,
                            context.getString(R.string.func_settings_share)));
                }
                catch (Exception ee){
                    e.printStackTrace();
                }
            }



    }

    public static void shareSongs(Context context, List<Song> songs){
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("audio/*");
            ArrayList<Uri> fileUris = new ArrayList<>();
            for (Song s : songs) {
                File fileToShare = new File(s.getData());
                // A single file that fails here sends the whole list to the fallback.
                Uri uri = FileProvider.getUriForFile(context, "music.mp3.player.musicplayer.provider", fileToShare);
                fileUris.add(uri);
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            context.startActivity(Intent.createChooser(shareIntent,
                    context.getString(R.string.func_settings_share)));
        }
        catch (Exception e){
            e.printStackTrace();
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("audio/*");
                ArrayList<Uri> fileUris = new ArrayList<>();
                for (Song s : songs) {
                    // The fallback uses raw paths for every song, with no read grant.
                    Uri uri = Uri.parse(s.getData());
                    fileUris.add(uri);
                }
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                context.startActivity(Intent.createChooser(shareIntent,
                        context.getString(R.string.func_settings_share)));
            }
            catch (Exception ee){
                e.printStackTrace();
            }
        }


    }
}
