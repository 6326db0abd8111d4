package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import music.mp3.player.musicplayer.R;
import music.mp3.player.musicplayer.models.sorts.AlbumSort;
import music.mp3.player.musicplayer.models.sorts.ArtistSort;
import music.mp3.player.musicplayer.models.sorts.GenreSort;
import music.mp3.player.musicplayer.models.sorts.PlaylistSort;
import music.mp3.player.musicplayer.models.sorts.SongSort;

/**
 * Static getters and setters over stored user settings: sort field and direction for each list
 * screen, player and playback toggles, lyrics text size, player image shape, music tab order and
 * cover image paths. Nearly all go through SharedPrefs and its single preference file; cover paths
 * use two files of their own keyed by name. Each getter returns its default when the key is
 * absent, so a getter and its setter must use the same key string. Apart from the size and shape
 * numbers, only divLineHidden and initialized keep values in memory; every other call reads or
 * writes storage.
 */
public abstract class AppSettings {
    /**
     * Lyrics sizes written by setLyricsTextSize and matched by the isTextSize checks; they are not
     * final, so reassigning one changes which stored value its check recognises and, for
     * textSizeLarge, what getLyricsTextSize defaults to.
     */
    public static int textSizeSmall = 14;
    public static int textSizeMedium = 16;
    public static int textSizeLarge = 18;
    public static int textSizeXLarge = 20;
    public static int textSizeXXLarge = 22;
    /**
     * Values stored under MP_SHAPE_IMG_PLAYER; shapeSquare is also what getShapeImgPlayer returns
     * when nothing is stored.
     */
    public static int shapeSquare = 0;
    public static int shapeCircle = 1;

    /**
     * Snapshot of the stored hide-divider flag, refreshed only by updateHideDivLine and, through
     * it, init; until one of them runs it stays false, and it does not follow the stored value by
     * itself.
     */
    public static boolean divLineHidden;

    /**
     * Direction for the add-to-playlist song list, default ascending; setAddSongPlaylistAscending
     * writes the same key.
     */
    public static boolean isAddSongPlaylistAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "ADD_SONG_PLAYLIST_MP_SORT_ASCENDING", true));
    }

    /**
     * Stores the sort's toString text; getPlaylistSort turns it back with valueOf, so the two
     * conversions must agree for the stored text to read back.
     */
    public static void setPlaylistSort(Context context, PlaylistSort playlistSort) {
        SharedPrefs.setString(context, "PLAYLIST_MP_SORT_BY", playlistSort.toString());
    }

    public static boolean isAlbumAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "ALBUM_MP_SORT_ASCENDING", true));
    }

    /**
     * Also writes the circle flag as true, which isCircleImgPlayer consults only for a square
     * shape. Trace: setShapeImgPlayer(ctx, shapeSquare) leaves shape 0 with the flag true, read as
     * not circle; setShapeCircle leaves shape 1, read as circle whatever the flag.
     */
    public static void setShapeImgPlayer(Context context, int shape) {
        SharedPrefs.setInt(context, "MP_SHAPE_IMG_PLAYER", shape);
        setCircleImgPlayer(context, true);
    }

    /**
     * Default true; setAutoplayAllowed must keep this exact key string for reads to see its
     * writes.
     */
    public static boolean isAutoplayAllowed(Context context) {
        return (SharedPrefs.getBoolean(context, "music.mp3.player.musicplayerON_OFF_ALLOW_AUTOPLAY2", true));
    }

    /**
     * Stores 16, the value isTextSizeMedium compares against; the other setTextSize methods work
     * the same way with their own constant.
     */
    public static void setTextSizeMedium(Context context) {
        setLyricsTextSize(context, textSizeMedium);
    }

    public static boolean isArtistAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "ARTIST_MP_SORT_ASCENDING", true));
    }

    public static void setTextSizeSmall(Context context) {
        setLyricsTextSize(context, textSizeSmall);
    }

    public static boolean isAudioBookAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "AUDIO_BOOK_MP_SORT_ASCENDING", true));
    }

    /**
     * Direction and field for the artist details song list are separate keys, so setting one
     * leaves the other as stored.
     */
    public static void setSongArtistDetailsAscending(Context context, boolean ascending) {
        SharedPrefs.setBoolean(context, "SONG_MP_SORT_ARTIST_DETAILS_ASCENDING", ascending);
    }

    /**
     * True only when the stored size equals textSizeXLarge, 20. With nothing stored
     * getLyricsTextSize returns 18, so then only isTextSizeLarge is true; a stored 17 makes all
     * five checks false.
     */
    public static boolean isTextSizeXLarge(Context context) {
        return textSizeXLarge == getLyricsTextSize(context);
    }

    public static void setSongArtistDetailsSort(Context context, SongSort songSort) {
        SharedPrefs.setString(context, "MP_SONG_SORT_ARTIST_DETAILS_BY", songSort.toString());
    }

    public static boolean isTextSizeXXLarge(Context context) {
        return textSizeXXLarge == getLyricsTextSize(context);
    }

    public static void setSongAscending(Context context, boolean ascending) {
        SharedPrefs.setBoolean(context, "SONG_MP_SORT_ASCENDING", ascending);
    }

    public static boolean isGapLessPlay(Context context) {
        return SharedPrefs.getBoolean(context, "MP_GAP_LESS_PLAY", false);
    }

    /**
     * Read back in getSongSort through SongSort.getSongSortFromValue, with NAME as the text used
     * when the key is absent.
     */
    public static void setSongSort(Context context, SongSort songSort) {
        SharedPrefs.setString(context, "MP_SONG_SORT_BY", songSort.toString());
    }

    public static boolean isGenreAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "MP_GENRE_SORT_ASCENDING", true));
    }

    public static void setSongFolderDetailsAscending(Context context, boolean ascending) {
        SharedPrefs.setBoolean(context, "SONG_MP_SORT_FOLDER_DETAILS_ASCENDING", ascending);
    }

    public static boolean isGridAlbum(Context context) {
        return SharedPrefs.getBoolean(context, "MP_GRID_ALBUM", false);
    }

    public static void setSongFolderDetailsSort(Context context, SongSort songSort) {
        SharedPrefs.setString(context, "MP_SONG_SORT_FOLDER_DETAILS_BY", songSort.toString());
    }

    /**
     * Read from storage on each call; divLineHidden keeps a copy made by updateHideDivLine.
     */
    public static boolean isHideDivLine(Context context) {
        return SharedPrefs.getBoolean(context, "MP_ON_OFF_HIDE_DIV_LINE", false);
    }

    /**
     * This key starts with MP_, unlike the other song details direction keys;
     * isSongGenreDetailsAscending reads this same key.
     */
    public static void setSongGenreDetailsAscending(Context context, boolean ascending) {
        SharedPrefs.setBoolean(context, "MP_SONG_SORT_GENRE_DETAILS_ASCENDING", ascending);
    }

    public static boolean isTextSizeLarge(Context context) {
        return textSizeLarge == getLyricsTextSize(context);
    }

    public static void setSongGenreDetailsSort(Context context, SongSort songSort) {
        SharedPrefs.setString(context, "MP_SONG_SORT_GENRE_DETAILS_BY", songSort.toString());
    }

    public static boolean isFadeVolume(Context context) {
        return SharedPrefs.getBoolean(context, "MP_ON_OFF_FADE_VOLUME", false);
    }

    public static void setSongInAlbumAscending(Context context, boolean ascending) {
        SharedPrefs.setBoolean(context, "SONG_MP_SORT_IN_ALBUM_ASCENDING", ascending);
    }

    /**
     * Unlike the other MP_ON_OFF_ keys in this class this defaults to true; setHideSong writes the
     * same key.
     */
    public static boolean isHideSong(Context context) {
        return SharedPrefs.getBoolean(context, "MP_ON_OFF_HIDE_SONG", true);
    }

    public static void setSongInAlbumSort(Context context, SongSort songSort) {
        SharedPrefs.setString(context, "MP_SONG_SORT_IN_ALBUM_BY", songSort.toString());
    }

    public static boolean isPlayOnLockscreen(Context context) {
        return SharedPrefs.getBoolean(context, "MP_ON_OFF_PLAY_LOCKSCREEN", false);
    }

    public static void setShapeCircle(Context context) {
        setShapeImgPlayer(context, shapeCircle);
    }

    /**
     * Default false; setPlaylistGotSongEvent writes the same key.
     */
    public static boolean isPlaylistGotSongEvent(Context context) {
        return SharedPrefs.getBoolean(context, "MP_PLAYLIST_GOT_SONG_EVENT", false);
    }

    /**
     * Read back by isTrashSongAscending, whose default is false rather than true.
     */
    public static void setTrashSongAscending(Context context, boolean ascending) {
        SharedPrefs.setBoolean(context, "TRASH_SONG_MP_SORT_ASCENDING", ascending);
    }

    public static boolean isPlaylistAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "PLAYLIST_MP_SORT_ASCENDING", true));
    }

    public static void setTrashSongSort(Context context, SongSort songSort) {
        SharedPrefs.setString(context, "MP_TRASH_SONG_SORT_BY", songSort.toString());
    }

    /**
     * Default true, unlike most on/off settings here, which default to false.
     */
    public static boolean isResumeWhenCallEnded(Context context) {
        return SharedPrefs.getBoolean(context, "RESUME_WHEN_CALL_ENDED", true);
    }

    /**
     * Cover paths live in their own album_cover_pref file keyed by the given name, not in
     * main_pref; storing a name again replaces its path. getAlbumCoverPath returns null for a name
     * never stored or removed by removeAlbumCoverPath.
     */
    public static void setAlbumCoverPath(Context context, String name, String coverPath) {
        SharedPreferences.Editor edit = context.getSharedPreferences("album_cover_pref", Context.MODE_PRIVATE).edit();
        edit.putString(name, coverPath);
        edit.apply();
    }

    public static boolean isSavePlayedSong(Context context) {
        return SharedPrefs.getBoolean(context, "MP_SAVE_PLAYED_SONG", false);
    }

    /**
     * Same scheme as album covers but in a separate artist_cover_pref file, so an album and an
     * artist with one name do not collide.
     */
    public static void setArtistCoverPath(Context context, String name, String coverPath) {
        SharedPreferences.Editor edit = context.getSharedPreferences("artist_cover_pref", Context.MODE_PRIVATE).edit();
        edit.putString(name, coverPath);
        edit.apply();
    }

    public static boolean isSmartPlaylistShown(Context context) {
        return SharedPrefs.getBoolean(context, "MP_SMART_PLAYLIST_SHOW", false);
    }

    public static void setNeedUpdateTitleNum(Context context, boolean needUpdate) {
        SharedPrefs.setBoolean(context, "MP_NEED_UPDATE_TITLE_NUM", needUpdate);
    }

    public static boolean isTextSizeMedium(Context context) {
        return textSizeMedium == getLyricsTextSize(context);
    }

    public static void setHideSong(Context context, boolean z) {
        SharedPrefs.setBoolean(context,"MP_ON_OFF_HIDE_SONG", z);
    }

    public static boolean isTextSizeSmall(Context context) {
        return textSizeSmall == getLyricsTextSize(context);
    }

    public static boolean isSongArtistDetailsAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "SONG_MP_SORT_ARTIST_DETAILS_ASCENDING",true));
    }

    public static boolean isSongAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "SONG_MP_SORT_ASCENDING", true));
    }

    public static boolean isSongFolderDetailsAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "SONG_MP_SORT_FOLDER_DETAILS_ASCENDING", true));
    }

    public static boolean isSongGenreDetailsAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "MP_SONG_SORT_GENRE_DETAILS_ASCENDING", true));
    }

    /**
     * Defaults to DURATION when unset; each SongSort getter here has its own default.
     */
    public static SongSort getAddSongBookSort(Context context) {
        return SongSort.getSongSortFromValue(SharedPrefs.getString(context, "MP_ADD_SONG_BOOK_SORT_BY", SongSort.DURATION.toString()));
    }

    public static boolean isSongInAlbumAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "SONG_MP_SORT_IN_ALBUM_ASCENDING", true));
    }

    public static SongSort getAddSongPlaylistSort(Context context) {
        return SongSort.getSongSortFromValue(SharedPrefs.getString(context, "MP_ADD_SONG_PLAYLIST_SORT_BY", SongSort.NAME.toString()));
    }

    /**
     * Shape decides first. Square (0) reads the circle flag inverted: flag true, its default and
     * what setShapeImgPlayer writes, gives false; flag false gives true. Any other shape is circle
     * only if it equals shapeCircle, so 1 gives true and 2 gives false.
     */
    public static boolean isCircleImgPlayer(Context context) {
        if (getShapeImgPlayer(context) == shapeSquare) {
            return !SharedPrefs.getBoolean(context, "MP_CIRCLE_IMG_PLAYER", true);
        }
        return getShapeImgPlayer(context) == shapeCircle;
    }

    /**
     * Album, artist, genre and playlist sorts parse with valueOf, while SongSort settings go
     * through getSongSortFromValue.
     */
    public static AlbumSort getAlbumSort(Context context) {
        return AlbumSort.valueOf(SharedPrefs.getString(context, "MP_ALBUM_SORT_BY", AlbumSort.NAME.toString()));
    }

    /**
     * Defaults to false, where most direction getters here default to true.
     */
    public static boolean isTrashSongAscending(Context context) {
        return (SharedPrefs.getBoolean(context, "TRASH_SONG_MP_SORT_ASCENDING", false));
    }

    /**
     * Builds the tab list as one single-entry map per title, index to title, then reorders it by
     * the stored index list unless that list is still the default sentinel.
     */
    public static ArrayList getMusicTabsAll(Context context) {
        ArrayList arrayList = new ArrayList();
        String[] stringArray = context.getResources().getStringArray(R.array.titles);
        for (int i = 0; i < stringArray.length; i++) {
            HashMap hashMap = new HashMap();
            // Titles A,B,C give [{0=A},{1=B},{2=C}], which is returned as is while the sentinel is
            // stored.
            hashMap.put(i, stringArray[i]);
            arrayList.add(hashMap);
        }
        String string2 = SharedPrefs.getString(context, ".MP_MUSIC_TAB_ALL_2", "[-1,-2,-3]");
        // Brackets are dropped and the rest split on commas: "[2, 0]" gives "2" and " 0", which
        // parseInt below reads after trim.
        String[] split = (string2.replace("[", "").replace("]", "")).split(",");
        if (!string2.equals("[-1,-2,-3]")) {
            ArrayList arrayList2 = new ArrayList();
            // Output follows the stored order: for each stored index every base map is scanned and
            // a copy of the matching one appended. With titles A,B,C and "[2,0]" the result is
            // [{2=C},{0=A}], so tabs left out of the stored list are dropped; an index with no
            // title is skipped, a repeated index appears twice, and a piece that is not an integer
            // makes parseInt throw NumberFormatException.
            for (int i2 = 0; i2 < split.length; i2++) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    Iterator it2 = ((HashMap) it.next()).entrySet().iterator();
                    while (true) {
                        if (!it2.hasNext()) {
                            break;
                        }
                        Map.Entry entry = (Map.Entry) it2.next();
                        if (((Integer) entry.getKey()).intValue() == Integer.parseInt(split[i2].trim())) {
                            HashMap hashMap2 = new HashMap();
                            hashMap2.put(entry.getKey(), entry.getValue());
                            arrayList2.add(hashMap2);
                            // This break leaves only the current map's entries; each base map has
                            // a distinct key, so at most one map matches per stored index.
                            break;
                        }
                    }
                }
            }
            return arrayList2;
        }
        return arrayList;
    }

    /**
     * Deletes the name's entry; getAlbumCoverPath returns null for it afterwards.
     */
    public static void removeAlbumCoverPath(Context context, String name) {
        SharedPreferences.Editor edit = context.getSharedPreferences("album_cover_pref", Context.MODE_PRIVATE).edit();
        edit.remove(name);
        edit.apply();
    }

    public static ArtistSort getArtistSort(Context context) {
        return ArtistSort.valueOf(SharedPrefs.getString(context, "MP_ARTIST_SORT_BY", ArtistSort.NAME.toString()));
    }

    public static void removeArtistCoverPath(Context context, String name) {
        SharedPreferences.Editor edit = context.getSharedPreferences("artist_cover_pref", Context.MODE_PRIVATE).edit();
        edit.remove(name);
        edit.apply();
    }

    public static SongSort getAudioBookSort(Context context) {
        return SongSort.getSongSortFromValue(SharedPrefs.getString(context, "MP_AUDIO_BOOK_SORT_BY", SongSort.MANUAL.toString()));
    }

    public static void setAddSongBookAscending(Context context, boolean ascending) {
        SharedPrefs.setBoolean(context, "ADD_SONG_BOOK_MP_SORT_ASCENDING", ascending);
    }

    public static int getAudioFocusLevels(Context context) {
        return SharedPrefs.getInt(context, "AUDIO_FOCUS_LEVELS", 3);
    }

    public static void setAddSongBookSort(Context context, SongSort songSort) {
        SharedPrefs.setString(context, "MP_ADD_SONG_BOOK_SORT_BY", songSort.toString());
    }

    public static String getAlbumCoverPath(Context context, String name) {
        return context.getSharedPreferences("album_cover_pref", Context.MODE_PRIVATE).getString(name, null);
    }

    public static void setAddSongPlaylistAscending(Context context, boolean z) {
        SharedPrefs.setBoolean(context,"ADD_SONG_PLAYLIST_MP_SORT_ASCENDING", z);
    }

    public static String getArtistCoverPath(Context context, String name) {
        return context.getSharedPreferences("artist_cover_pref", Context.MODE_PRIVATE).getString(name, null);
    }

    public static void setAddSongPlaylistSort(Context context, SongSort songSort) {
        SharedPrefs.setString(context, "MP_ADD_SONG_PLAYLIST_SORT_BY", songSort.toString());
    }

    public static int getDefaultBackgroundPlayingPlayer(Context context) {
        return (SharedPrefs.getInt(context, "DEFAULT_MP_BACKGROUND_PLAYING_PLAYER", 4));
    }

    public static void setAlbumAscending(Context context, boolean ascending) {
        SharedPrefs.setBoolean(context, "ALBUM_MP_SORT_ASCENDING", ascending);
    }

    /**
     * Read with getLong, matching the long that setHideSongDuration writes; default 10000, which
     * is 10 seconds if taken as milliseconds as that setter's parameter name says.
     */
    public static long getHideSongDuration(Context context) {
        return SharedPrefs.getLong(context, "MP_DURATION_HIDE_SONG", 10000L);
    }

    public static void setAlbumSort(Context context, AlbumSort albumSort) {
        SharedPrefs.setString(context, "MP_ALBUM_SORT_BY", albumSort.toString());
    }

    public static GenreSort getGenreSort(Context context) {
        return GenreSort.valueOf(SharedPrefs.getString(context, "MP_GENRE_SORT_BY", GenreSort.NAME.toString()));
    }

    public static void setAutoplayAllowed(Context context, boolean autoplayAllowed) {
        SharedPrefs.setBoolean(context, "music.mp3.player.musicplayerON_OFF_ALLOW_AUTOPLAY2", autoplayAllowed);
    }

    /**
     * Returns tab indexes as strings. With the default sentinel it lists every key of
     * getMusicTabsAll in that list's order, so a stored order "[2,0]" gives "2","0"; otherwise it
     * returns the stored pieces untrimmed and unchecked, so "[1, 3]" gives "1" and " 3".
     */
    public static List getMusicTabsShowed(Context context) {
        String[] split;
        int i;
        ArrayList musicTabsAll = getMusicTabsAll(context);
        String string2 = SharedPrefs.getString(context, ".MP_MUSIC_TAB_SHOWED_2", "[-1,-2]");
        List arrayList = new ArrayList();
        // Only this exact sentinel text selects the all-tabs path; "[-1, -2]" with a space would
        // be returned as the pieces "-1" and " -2".
        if (!string2.equals("[-1,-2]")) {
            arrayList = new ArrayList();
            split = (string2.replace("[", "").replace("]", "")).split(",");
            for (i = 0; i < split.length; i++) {
                arrayList.add(split[i]);
            }
        } else {
            Iterator it = musicTabsAll.iterator();
            while (it.hasNext()) {
                for (Map.Entry entry : (java.util.Set<Map.Entry>) ((HashMap) it.next()).entrySet()) {
                    arrayList.add(((Integer) entry.getKey()).toString());
                }
            }
        }
        return arrayList;
    }

    public static void setArtistAscending(Context context, boolean ascending) {
        SharedPrefs.setBoolean(context,"ARTIST_MP_SORT_ASCENDING", ascending);
    }

    /**
     * Default is textSizeLarge as it stands at call time, 18 unless reassigned.
     */
    public static int getLyricsTextSize(Context context) {
        return (SharedPrefs.getInt(context, "MP_LYRICS_TEXT_SIZE", textSizeLarge));
    }

    public static void setArtistSort(Context context, ArtistSort artistSort) {
        SharedPrefs.setString(context, "MP_ARTIST_SORT_BY", artistSort.toString());
    }

    public static boolean isNeedUpdateTitleNum(Context context) {
        return SharedPrefs.getBoolean(context, "MP_NEED_UPDATE_TITLE_NUM", false);
    }

    public static void setAudioBookAscending(Context context, boolean ascending) {
        SharedPrefs.setBoolean(context, "AUDIO_BOOK_MP_SORT_ASCENDING", ascending);
    }

    public static PlaylistSort getPlaylistSort(Context context) {
        return PlaylistSort.valueOf(SharedPrefs.getString(context, "PLAYLIST_MP_SORT_BY", PlaylistSort.NAME.toString()));
    }

    public static void setAudioBookSort(Context context, SongSort songSort) {
        SharedPrefs.setString(context, "MP_AUDIO_BOOK_SORT_BY", songSort.toString());
    }

    /**
     * Defaults to shapeSquare, so with nothing stored isCircleImgPlayer falls to the inverted
     * circle flag, whose default true gives false.
     */
    public static int getShapeImgPlayer(Context context) {
        return (SharedPrefs.getInt(context, "MP_SHAPE_IMG_PLAYER", shapeSquare));
    }

    public static void setTextSizeXLarge(Context context) {
        setLyricsTextSize(context, textSizeXLarge);
    }

    /**
     * Returns 1 when the key was never written.
     */
    public static int getSongListViewType(Context context) {
        return (SharedPrefs.getInt(context, "MP_SONG_LIST_VIEW_TYPE", 1));
    }

    public static void setTextSizeXXLarge(Context context) {
        setLyricsTextSize(context, textSizeXXLarge);
    }

    public static SongSort getSongArtistDetailsSort(Context context) {
        return SongSort.getSongSortFromValue(SharedPrefs.getString(context, "MP_SONG_SORT_ARTIST_DETAILS_BY", SongSort.ALBUM.toString()));
    }

    /**
     * Affects isCircleImgPlayer only while the stored shape is shapeSquare; setShapeImgPlayer
     * overwrites it with true.
     */
    public static void setCircleImgPlayer(Context context, boolean isCircle) {
        SharedPrefs.setBoolean(context,"MP_CIRCLE_IMG_PLAYER", isCircle);
    }

    public static SongSort getSongSort(Context context) {
        return SongSort.getSongSortFromValue(SharedPrefs.getString(context, "MP_SONG_SORT_BY", SongSort.NAME.toString()));
    }

    public static void setHideSongDuration(Context context, long hideSongDurationMs) {
        SharedPrefs.setLong(context, "MP_DURATION_HIDE_SONG", hideSongDurationMs);
    }

    public static SongSort getSongFolderDetailsSort(Context context) {
        return SongSort.getSongSortFromValue(SharedPrefs.getString(context, "MP_SONG_SORT_FOLDER_DETAILS_BY", SongSort.NAME.toString()));
    }

    public static void setGenreAscending(Context context, boolean ascending) {
        SharedPrefs.setBoolean(context, "MP_GENRE_SORT_ASCENDING", ascending);
    }

    public static SongSort getSongGenreDetailsSort(Context context) {
        return SongSort.getSongSortFromValue(SharedPrefs.getString(context, "MP_SONG_SORT_GENRE_DETAILS_BY", SongSort.NAME.toString()));
    }

    public static void setGenreSort(Context context, GenreSort genreSort) {
        SharedPrefs.setString(context, "MP_GENRE_SORT_BY", genreSort.toString());
    }

    public static SongSort getSongInAlbumSort(Context context) {
        return SongSort.getSongSortFromValue(SharedPrefs.getString(context, "MP_SONG_SORT_IN_ALBUM_BY", SongSort.ORDER_IN_ALBUM.toString()));
    }

    /**
     * Accepts any int; a size outside the five constants is still returned by getLyricsTextSize
     * but makes every isTextSize check false.
     */
    public static void setLyricsTextSize(Context context, int size) {
        SharedPrefs.setInt(context, "MP_LYRICS_TEXT_SIZE", size);
    }

    public static SongSort getTrashSongSort(Context context) {
        return SongSort.getSongSortFromValue(SharedPrefs.getString(context, "MP_TRASH_SONG_SORT_BY", SongSort.TIME_GO_TRASH.toString()));
    }

    public static void setTextSizeLarge(Context context) {
        setLyricsTextSize(context, textSizeLarge);
    }

    /**
     * Copies the stored flag once; it must run again after MP_ON_OFF_HIDE_DIV_LINE is written for
     * divLineHidden to follow.
     */
    public static void updateHideDivLine(Context context) {
        divLineHidden = isHideDivLine(context);
    }

    public static void setPlaylistGotSongEvent(Context context, boolean got) {
        SharedPrefs.setBoolean(context, "MP_PLAYLIST_GOT_SONG_EVENT", got);
    }

    public static boolean isAddSongBookAscending(Context context) {
        return SharedPrefs.getBoolean(context, "ADD_SONG_BOOK_MP_SORT_ASCENDING", false);
    }

    public static void setPlaylistAscending(Context context, boolean z) {
        SharedPrefs.setBoolean(context,"PLAYLIST_MP_SORT_ASCENDING", z);
    }

    /**
     * Set by init. Until then the static snapshots (divLineHidden) hold their defaults.
     */
    private static boolean initialized;

    /**
     * Loads the static snapshots from the stored values. Called once at application start.
     */
    public static void init(Context context) {
        updateHideDivLine(context);
        // Set after the snapshot load, so once isInitialized reports true, divLineHidden has been
        // read from storage at least once.
        initialized = true;
    }

    /**
     * Static flag only; it is false in a fresh process until init runs there.
     */
    public static boolean isInitialized(Context context) {
        return initialized;
    }

    /**
     * Uses its own key, so the recent list keeps a sort apart from MP_SONG_SORT_BY.
     */
    public static SongSort getRecentSongSort(Context context) {
        // MANUAL keeps the list in play order, most recent first.
        return SongSort.getSongSortFromValue(SharedPrefs.getString(context, "MP_RECENT_SONG_SORT_BY", SongSort.MANUAL.toString()));
    }

    /**
     * Direction defaults to false for the recent list.
     */
    public static boolean isRecentSongSortAscending(Context context) {
        return SharedPrefs.getBoolean(context, "RECENT_SONG_MP_SORT_ASCENDING", false);
    }
}
