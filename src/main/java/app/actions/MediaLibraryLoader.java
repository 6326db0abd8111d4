/*
 * Builds album, artist and genre summaries from a list of songs, either as one-shot RxJava streams
 * over a supplied list or as sorted lists read from the visible songs of the LibraryManager
 * repository. Both paths walk the songs once and skip excluded ones. They group songs by album
 * name, artist name or genre name, count tracks per group, and take the id and album-art URI from
 * the first song of each group. The query methods also drop short tracks, then order the result by
 * the user's sort settings from AppSettings using the private comparators at the end.
 * addTrackToAlbum and addTrackToGenre are the shared lookups that bump an existing group's count.
 */
package app.actions;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import library.LibraryManager;

import app.util.MusicUtils;

import com.utility.DebugLog;

import app.settings.AppSettings;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import music.mp3.player.musicplayer.models.Album;
import music.mp3.player.musicplayer.models.Artist;
import music.mp3.player.musicplayer.models.Genre;
import music.mp3.player.musicplayer.models.Song;
import music.mp3.player.musicplayer.models.sorts.AlbumSort;
import music.mp3.player.musicplayer.models.sorts.ArtistSort;
import music.mp3.player.musicplayer.models.sorts.GenreSort;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public abstract class MediaLibraryLoader {

    /**
     * Base content URI for album art; each group's art URI is this path with the first song's
     * albumId appended, e.g. albumId 42 appends /42.
     */
    private static final String ALBUM_ART_URI = "content://media/external/audio/albumart";

    /**
     * Deferred: the album grouping runs on each subscription, emits exactly one List<Album> and
     * completes; a null or empty list emits an empty list. Unlike queryAlbums, the result is
     * neither duration-filtered nor sorted.
     */
    public static Observable observeAlbums(final List<Song> songList) {
        return Observable.create(emitter -> loadAlbumsFromSongs(songList, emitter));
    }

    /**
     * Emits one List<Artist> per subscription, in HashMap iteration order, since no sort is
     * applied on this path.
     */
    public static Observable observeArtists(final List<Song> songList) {
        return Observable.create(emitter -> loadArtistsFromSongs(songList, emitter));
    }

    /**
     * Emits one List<Genre> per subscription; songs without a genre name are left out.
     */
    public static Observable observeGenres(final List<Song> songList) {
        return Observable.create(emitter -> loadGenresFromSongs(songList, emitter));
    }

    /**
     * Albums are keyed by name alone, so same-named albums by different artists merge into one
     * entry holding the first song's albumId and artist. The list keeps the order in which each
     * album first appears.
     */
    private static void loadAlbumsFromSongs(final List<Song> songs, final ObservableEmitter emitter) {
        List<Album> albumList = new ArrayList<>();
        if(songs != null && !songs.isEmpty()) {
            final Uri albumArtUri = Uri.parse(ALBUM_ART_URI);

            for(Song song: songs) {
                try {
                    // A failure on one song, from getExclude or a constructor, is logged by the
                    // catch below and only that song is skipped.
                    if(song.getExclude()) continue;
                    // String.valueOf turns a null albumName into the text "null", so such songs
                    // group under that name; an empty name makes addTrackToAlbum return false, so
                    // each such song gets its own entry.
                    if(!addTrackToAlbum(String.valueOf(song.albumName), albumList, song)) {
                        //new album
                        Uri albumArt = ContentUris.withAppendedId(albumArtUri, song.albumId);

                        // A new album starts with one track, the current song.
                        Album newAlbum = new Album(song.albumId,
                                String.valueOf(song.albumName),
                                String.valueOf(song.artistName),
                                1,
                                albumArt);

                        albumList.add(newAlbum);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }
        }

        // Reached after the loop even when every song was skipped, so subscribers get a possibly
        // empty list followed by completion.
        emitter.onNext(albumList);
        emitter.onComplete();
    }

    /**
     * Artists are looked up in a HashMap keyed by String.valueOf of the artist name, instead of
     * scanning the list as the album path does.
     */
    private static void loadArtistsFromSongs(final List<Song> songs, final ObservableEmitter emitter) {
        List<Artist> artistList = new ArrayList<>();
        Map<String, Artist> mapArtists = new HashMap<>();

        if(songs != null && !songs.isEmpty()) {
            final Uri albumArtUri = Uri.parse(ALBUM_ART_URI);

            for(Song song: songs) {
                try {
                    if(song.getExclude()) continue;
                    final String artistName = String.valueOf(song.artistName);
                    Artist artist = mapArtists.get(artistName);
                    if(artist == null) {
                        //new artist
                        Uri albumArt = ContentUris.withAppendedId(albumArtUri, song.albumId);

                        // The track count starts at 1 and the album count at 0; the album count is
                        // filled in after the loop from albumSet.
                        Artist newArtist = new Artist(artistName,
                                1,
                                0,
                                albumArt);

                        // albumSet is a scratch set of distinct album names used only for
                        // counting, e.g. songs on albums A, A, B give a set of size 2.
                        newArtist.albumSet = new HashSet<>();
                        newArtist.albumSet.add(String.valueOf(song.albumName));

                        mapArtists.put(artistName, newArtist);
                    } else {
                        artist.setNoOfTracks(artist.getNoOfTracks() + 1);
                        artist.albumSet.add(String.valueOf(song.albumName));
                    }

                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }

            // Second pass: the album count becomes the number of distinct names, then the set is
            // cleared and dropped so the returned Artist objects do not carry it.
            artistList = new ArrayList<>(mapArtists.values());
            for(Artist artist: artistList) {
                artist.setNoOfAlbums(artist.albumSet.size());
                artist.albumSet.clear();
                artist.albumSet = null;
            }

        }

        emitter.onNext(artistList);
        emitter.onComplete();
    }

    /**
     * Genres are matched by exact name through addTrackToGenre; id and art come from the first
     * song seen with that name.
     */
    private static void loadGenresFromSongs(final List<Song> songs, final ObservableEmitter emitter) {

        List<Genre> genreList = new ArrayList<>();

        if(songs != null && !songs.isEmpty()) {
            final Uri albumArtUri = Uri.parse(ALBUM_ART_URI);

            for(Song song: songs) {
                try {
                    if(song.getExclude()) continue;
                    //maybe not found genre name, jump it
                    if(song.genreName == null || song.genreName.trim().isEmpty())
                        continue;

                    // genreName is passed untrimmed, so names that differ only in surrounding
                    // spaces count as separate genres.
                    if(!addTrackToGenre(song.genreName, genreList, song)) {

                        //new genre
                        Uri albumArt = ContentUris.withAppendedId(albumArtUri, song.albumId);

                        Genre newGenre = new Genre(song.genreId,
                                song.genreName,
                                1,
                                albumArt);

                        genreList.add(newGenre);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }
        }

        emitter.onNext(genreList);
        emitter.onComplete();
    }

    /**
     * Synchronous variant: reads the repository's visible songs, applies the exclusion and
     * short-track filters, groups by album name, then sorts by the album sort settings.
     */
    public static List<Album> queryAlbums(Context context) {
        // The manager is initialized on demand before getMusicRepository is used, so callers need
        // not do it first.
        LibraryManager libraryManager = LibraryManager.getInstance();
        if(!libraryManager.isInitialized()) {
            libraryManager.init(context);
        }
        List<Song> songList = libraryManager.getMusicRepository().getVisibleSongs();
        List<Album> albumList = new ArrayList<>();
        // The cut-off for skipping short tracks is whatever MusicUtils.getMinSongDuration returns
        // for this context, compared directly with each song's duration.
        final long minDuration = MusicUtils.getMinSongDuration(context);

        if(songList != null && !songList.isEmpty()) {
            final Uri albumArtUri = Uri.parse(ALBUM_ART_URI);

            for(Song song: songList) {
                try {
                    if(song.getExclude()) continue;

                    // Only a positive duration below the cut-off skips a song; zero, negative
                    // durations and exactly 9999999 are kept. E.g. with a cut-off of 30000, a
                    // duration of 12000 is skipped while 0 and 45000 stay.
                    long duration = song.getDuration();
                    if(  duration > 0
                            && duration != 9999999L
                            && duration < minDuration)
                        continue;

                    if(!addTrackToAlbum(String.valueOf(song.albumName), albumList, song)) {
                        //new album
                        Uri albumArt = ContentUris.withAppendedId(albumArtUri, song.albumId);

                        Album newAlbum = new Album(song.albumId,
                                        String.valueOf(song.albumName),
                                        String.valueOf(song.artistName),
                                        1,
                                        albumArt);

                        albumList.add(newAlbum);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }
        }

        // Lists of zero or one album are returned as built; a sort type other than NAME or
        // NO_OF_TRACKS leaves first-appearance order.
        if(albumList.size() > 1) {
            AlbumSort sortType = AppSettings.getAlbumSort(context);
            boolean isAsc = AppSettings.isAlbumAscending(context);

            if( sortType == AlbumSort.NAME) {
                if(isAsc) {
                    // Collections.sort is stable, so albums that compare equal keep their
                    // first-appearance order.
                    Collections.sort(albumList, (album1, album2) -> compareAlbumNameAsc(album1, album2));
                } else {
                    Collections.sort(albumList, (album1, album2) -> compareAlbumNameDesc(album1, album2));
                }

            } else if (sortType == AlbumSort.NO_OF_TRACKS ) {
                if(isAsc) {
                    Collections.sort(albumList, (album1, album2) -> compareAlbumTracksAsc(album1, album2));
                } else {
                    Collections.sort(albumList, (album1, album2) -> compareAlbumTracksDesc(album1, album2));
                }
            }
        }

        return albumList;
    }

    /**
     * Same filtering as queryAlbums, grouped by artist name; when left unsorted the order is
     * HashMap order rather than first appearance.
     */
    public static List<Artist> queryArtists(Context context) {
        LibraryManager libraryManager = LibraryManager.getInstance();
        if(!libraryManager.isInitialized()) {
            libraryManager.init(context);
        }
        List<Song> songList = libraryManager.getMusicRepository().getVisibleSongs();
        List<Artist> artistList = new ArrayList<>();
        Map<String, Artist> mapArtists = new HashMap<>();
        final long minDuration = MusicUtils.getMinSongDuration(context);

        if(songList != null && !songList.isEmpty()) {
            final Uri albumArtUri = Uri.parse(ALBUM_ART_URI);

            for(Song song: songList) {
                try {
                    if(song.getExclude()) continue;

                    long duration = song.getDuration();
                    if(  duration > 0
                            && duration != 9999999L
                            && duration < minDuration)
                        continue;

                    Artist artist = mapArtists.get(String.valueOf(song.artistName));
                    if(artist == null) {
                        //new artist
                        Uri albumArt = ContentUris.withAppendedId(albumArtUri, song.albumId);

                        Artist newArtist = new Artist(String.valueOf(song.artistName),
                                1,
                                0,
                                albumArt);

                        newArtist.albumSet = new HashSet<>();
                        newArtist.albumSet.add(String.valueOf(song.albumName));

                        mapArtists.put(String.valueOf(song.artistName), newArtist);
                    } else {
                        artist.setNoOfTracks(artist.getNoOfTracks() + 1);
                        artist.albumSet.add(String.valueOf(song.albumName));
                    }

                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }

            // Album counts are finalized here, before sorting, which the NO_OF_ALBUMS comparators
            // depend on.
            artistList = new ArrayList<>(mapArtists.values());
            for(Artist artist: artistList) {
                artist.setNoOfAlbums(artist.albumSet.size());
                artist.albumSet.clear();
                artist.albumSet = null;
            }

        }

        // NAME, NO_OF_TRACKS and NO_OF_ALBUMS are handled; any other sort type returns map order.
        if(artistList.size() > 1) {
            ArtistSort sortType = AppSettings.getArtistSort(context);
            boolean isAsc = AppSettings.isArtistAscending(context);

            if( sortType == ArtistSort.NAME) {
                if(isAsc) {
                    Collections.sort(artistList, (artist1, artist2) -> compareArtistNameAsc(artist1, artist2));
                } else {
                    Collections.sort(artistList, (artist1, artist2) -> compareArtistNameDesc(artist1, artist2));
                }

            } else if (sortType == ArtistSort.NO_OF_TRACKS ) {
                if(isAsc) {
                    Collections.sort(artistList, (artist1, artist2) -> compareArtistTracksAsc(artist1, artist2));
                } else {
                    Collections.sort(artistList, (artist1, artist2) -> compareArtistTracksDesc(artist1, artist2));
                }
            } else if (sortType == ArtistSort.NO_OF_ALBUMS ) {
                if(isAsc) {
                    Collections.sort(artistList, (artist1, artist2) -> compareArtistAlbumsAsc(artist1, artist2));
                } else {
                    Collections.sort(artistList, (artist1, artist2) -> compareArtistAlbumsDesc(artist1, artist2));
                }
            }
        }

        return artistList;
    }


    /**
     * Genre variant of queryAlbums; the blank-name check runs before the duration check, so
     * unnamed genres are dropped whatever their length.
     */
    public static List<Genre> queryGenres(Context context) {

        LibraryManager libraryManager = LibraryManager.getInstance();
        if(!libraryManager.isInitialized()) {
            libraryManager.init(context);
        }

        List<Song> songList = libraryManager.getMusicRepository().getVisibleSongs();

        List<Genre> genreList = new ArrayList<>();
        final long minDuration = MusicUtils.getMinSongDuration(context);

        if(songList != null && !songList.isEmpty()) {
            final Uri albumArtUri = Uri.parse(ALBUM_ART_URI);

            for(Song song: songList) {
                try {
                    if(song.getExclude()) continue;
                    //maybe not found genre name, jump it
                    if(song.genreName == null || song.genreName.trim().isEmpty())
                        continue;

                    long duration = song.getDuration();
                    if(  duration > 0
                            && duration != 9999999L
                            && duration < minDuration)
                        continue;

                    if(!addTrackToGenre(song.genreName, genreList, song)) {

                        //new genre
                        Uri albumArt = ContentUris.withAppendedId(albumArtUri, song.albumId);

                        Genre newGenre = new Genre(song.genreId,
                                song.genreName,
                                1,
                                albumArt);

                        genreList.add(newGenre);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }
        }

        // Sorted by NAME or NO_OF_TRACKS only; otherwise genres stay in the order their names
        // first appear.
        if(genreList.size() > 1) {
            GenreSort sortType = AppSettings.getGenreSort(context);
            boolean isAsc = AppSettings.isGenreAscending(context);

            if( sortType == GenreSort.NAME) {
                if(isAsc) {
                    Collections.sort(genreList, (genre1, genre2) -> compareGenreNameAsc(genre1, genre2));
                } else {
                    Collections.sort(genreList, (genre1, genre2) -> compareGenreNameDesc(genre1, genre2));
                }

            } else if (sortType == GenreSort.NO_OF_TRACKS ) {
                if(isAsc) {
                    Collections.sort(genreList, (genre1, genre2) -> compareGenreTracksAsc(genre1, genre2));
                } else {
                    Collections.sort(genreList, (genre1, genre2) -> compareGenreTracksDesc(genre1, genre2));
                }
            }

        }

        return genreList;
    }


    /**
     * Linear scan for an album with an equal name; on a match its track count grows by one and
     * true is returned, so the caller creates no new entry. Returns false for a null or empty name
     * or an empty list.
     */
    public static boolean addTrackToAlbum(String albumName, List<Album> albumList, Song song) {
        if(albumName == null || albumName.isEmpty() || albumList.isEmpty())
            return false;

        for (Album loopAlbum : albumList) {
            // Null entries and exceptions from an entry are skipped so one bad album does not stop
            // the search.
            if (loopAlbum == null) continue;
            try {
                if (loopAlbum.getAlbumName() != null &&
                        loopAlbum.getAlbumName().equals(albumName)) {
                    // Update album
                    loopAlbum.setNoOfTracks(loopAlbum.getNoOfTracks() + 1);
                    return true;
                }
            } catch (Exception ignored) {
            }
        }

        return false;
    }



    /**
     * Same scan as addTrackToAlbum, matched by genre name with equals; returns true after bumping
     * the first match's count, false if none matches or the list is empty.
     */
    public static boolean addTrackToGenre(String genreName, List<Genre> genreList, Song song) {

        for(Genre loopGenre : genreList) {
            if (loopGenre.getGenreName().equals(genreName)) {
                // Update genre
                loopGenre.setNoOfTracks(loopGenre.getNoOfTracks() + 1);
                return true;
            }
        }

        return false;
    }


    /**
     * Locale-aware order from the default-locale Collator rather than raw UTF-16 code order.
     */
    private static int compareAlbumNameAsc(Album album1, Album album2) {
        //compare string based locale
        Collator collator = Collator.getInstance();
        return collator.compare(album1.getAlbumName(), album2.getAlbumName());
    }

    /**
     * Descending by swapping the arguments.
     */
    private static int compareAlbumNameDesc(Album album1, Album album2) {
        Collator collator = Collator.getInstance();
        return collator.compare(album2.getAlbumName(), album1.getAlbumName());
    }

    /**
     * Difference of track counts: 3 versus 5 gives -2, so the 3-track album sorts first.
     */
    private static int compareAlbumTracksAsc(Album album1, Album album2) {
        return album1.getNoOfTracks() - album2.getNoOfTracks();
    }

    /**
     * Operands reversed, so larger counts come first.
     */
    private static int compareAlbumTracksDesc(Album album1, Album album2) {
        return album2.getNoOfTracks() - album1.getNoOfTracks();
    }


    /**
     * Same collator ordering as the album name comparators, applied to artist names.
     */
    private static int compareArtistNameAsc(Artist artist1, Artist artist2) {
        //compare string based locale
        Collator collator = Collator.getInstance();
        return collator.compare(artist1.getArtistName(), artist2.getArtistName());
    }

    private static int compareArtistNameDesc(Artist artist1, Artist artist2) {
        Collator collator = Collator.getInstance();
        return collator.compare(artist2.getArtistName(), artist1.getArtistName());
    }

    private static int compareArtistTracksAsc(Artist artist1, Artist artist2) {
        return artist1.getNoOfTracks() - artist2.getNoOfTracks();
    }

    private static int compareArtistTracksDesc(Artist artist1, Artist artist2) {
        return artist2.getNoOfTracks() - artist1.getNoOfTracks();
    }

    /**
     * Orders by the distinct-album count set in queryArtists.
     */
    private static int compareArtistAlbumsAsc(Artist artist1, Artist artist2) {
        return artist1.getNoOfAlbums() - artist2.getNoOfAlbums();
    }

    private static int compareArtistAlbumsDesc(Artist artist1, Artist artist2) {
        return artist2.getNoOfAlbums() - artist1.getNoOfAlbums();
    }


    /**
     * Same collator ordering, applied to genre names.
     */
    private static int compareGenreNameAsc(Genre genre1, Genre genre2) {
        //compare string based locale
        Collator collator = Collator.getInstance();
        return collator.compare(genre1.getGenreName(), genre2.getGenreName());
    }

    private static int compareGenreNameDesc(Genre genre1, Genre genre2) {
        Collator collator = Collator.getInstance();
        return collator.compare(genre2.getGenreName(), genre1.getGenreName());
    }

    /**
     * Same count subtraction as the album comparators.
     */
    private static int compareGenreTracksAsc(Genre genre1, Genre genre2) {
        return genre1.getNoOfTracks() - genre2.getNoOfTracks();
    }

    private static int compareGenreTracksDesc(Genre genre1, Genre genre2) {
        return genre2.getNoOfTracks() - genre1.getNoOfTracks();
    }
}
