/*
 * Persists a song queue and an original queue as two SQLite tables of the same shape in
 * playing_queue.db, shared through one instance from getInstance. Saving wipes a table and refills
 * it from Song fields. Loading walks a cursor over every row and rebuilds Song objects by column
 * position, optionally dropping songs whose file is gone. The column order written by createTable
 * must match the indexes read in readSong. Two update methods rewrite only the photo columns of
 * original-queue rows chosen by _id.
 */
package app.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import music.mp3.player.musicplayer.models.Song;

public class MediaStoreManager extends SQLiteOpenHelper {
	private static MediaStoreManager instance;

	/**
	 * Builds songs from every cursor row and then closes the cursor; a null cursor gives an empty
	 * list. File checks normally cover the first 300 rows. If reaching row 150 took over 1200 ms,
	 * the limit drops to 150, so rows from 150 onward skip the check. The halving can happen only
	 * once, because the trigger index then becomes 75, which has already passed.
	 */
	private ArrayList readSongs(Cursor cursor) {
		ArrayList songs = new ArrayList();

		long start = System.currentTimeMillis();
		int checkStorage = 300;
		Song song;
		int i;

		if(cursor != null && cursor.moveToFirst()) {
			i = 0;

			do{
				// Check file existence for fewer songs when reading takes too long
				if(i == checkStorage / 2 && System.currentTimeMillis() - start > 1200L) {
					checkStorage /= 2;
				}
				song = this.readSong(cursor, i < checkStorage);
				++i;
				if(song != null) {
					songs.add(song);
				}
			}
			while(cursor.moveToNext());
		}

		if(cursor != null) {
			cursor.close();
		}

		return songs;
	}

	/**
	 * Deletes every row in its own transaction, then inserts batches of 20 rows, each committed
	 * separately. A failure inside a batch is swallowed, so that batch rolls back and later
	 * batches still run. For 45 songs the batches are 0–19, 20–39 and 40–44, and the loop returns
	 * when i reaches 60.
	 */
	private synchronized void replaceSongs(String table, ArrayList<Song> songs) {
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.delete(table, null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}
		// insert in batches, one transaction per batch
		int step = 20;
		for (int i = 0;; i += step) {
			if (i >= songs.size())
				return;
			database.beginTransaction();
			try {
				for (int j = i; j < (i + step); ++j) {
					if (j >= songs.size())
						break;
					Song song = songs.get(j);
					ContentValues values = new ContentValues(4);
					values.put("_id",
							Integer.valueOf(song.cursorId));
					values.put("title", song.title);
					values.put("track",
							Integer.valueOf(song.trackNumber));
					values.put("year",
							Integer.valueOf(song.year));
					values.put("duration",
							Long.valueOf(song.duration));
					values.put("_data", song.data);
					values.put("date_modified",
							Long.valueOf(song.dateModified));
					values.put("album_id",
							Long.valueOf(song.albumId));
					values.put("album", song.albumName);
					values.put("artist_id",
							Integer.valueOf(song.artistId));
					values.put("artist", song.artistName);
					values.put("green_dao_song_id",
							song.getId());
					values.put("CPHOTO",
							Integer.valueOf(song.getCphoto() ? 1 : 0));
					values.put("date_added",
							Long.valueOf(song.dateAdded));
					values.put("IS_OUT_STORE",
							Boolean.valueOf(song.isOutStore()));
					values.put("PHOTO_NAME",
							song.getPhotoName());
					database.insert(table, null,
							values);
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Column order here fixes the cursor indexes used in readSong, with _data at index 5 and
	 * PHOTO_NAME at 15.
	 */
	private void createTable(SQLiteDatabase database, String table) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE IF NOT EXISTS ").append(
				table);
		builder.append("(");
		builder.append("_id INT NOT NULL,");
		builder.append("title STRING NOT NULL,");
		builder.append("track INT NOT NULL,");
		builder.append("year INT NOT NULL,");
		builder.append("duration LONG NOT NULL,");
		builder.append("_data STRING NOT NULL,");
		builder.append("date_modified LONG NOT NULL,");
		builder.append("album_id INT NOT NULL,");
		builder.append("album STRING NOT NULL,");
		builder.append("artist_id INT NOT NULL,");
		builder.append("artist STRING NOT NULL,");
		builder.append("green_dao_song_id LONG NOT NULL,");
		builder.append("CPHOTO INTEGER DEFAULT 0").append(",");
		builder.append("date_added INTEGER DEFAULT 0").append(",");
		builder.append("IS_OUT_STORE INTEGER DEFAULT 0").append(",");
		builder.append("PHOTO_NAME STRING DEFAULT NULL");
		builder.append(");");
		database.execSQL(builder.toString());
	}


	public static synchronized MediaStoreManager getInstance(Context context) {
		// Keeps the application context rather than the caller's, so the single instance does not
		// hold on to an activity.
		if (instance == null)
			instance = new MediaStoreManager(context.getApplicationContext());
		
		return instance;
	}

	public MediaStoreManager(Context context) {
		super(context, "playing_queue.db", null, 1);
	}

	private ArrayList loadQueue(String table) {
		SQLiteDatabase database = getReadableDatabase();
		return readSongs(database.query(table, null, null,
				null, null, null, null));
	}

	/**
	 * Reads every row without checking files and keeps only songs whose getId value appears in the
	 * given list. An exception ends the scan, and the songs collected so far are returned.
	 */
	private ArrayList loadMatchingQueue(String table, ArrayList<Song> songs) {
		ArrayList result = new ArrayList();
		HashSet ids = new HashSet(songs.size());
		for (Song song : songs) {
			ids.add(song.getId());
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase database = getReadableDatabase();
			cursor = database.query(table, null, null,
					null, null, null, null);
			if ((cursor != null) && (cursor.moveToFirst())) {
				do {
					Song song = readSong(cursor, false);
					if ((song == null)
							|| (!ids.contains(song.getId())))
						continue;
					result.add(song);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// return the songs read so far
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
				}
		}
		return result;
	}

	private static Song readSong(Cursor cursor, boolean checkFile) {
		boolean exists = false;
		// Index 5 is the _data path. With checkFile false every row is kept; otherwise a missing
		// file makes this return null.
		String path = cursor.getString(5);

		if(checkFile) {
			exists = new File(path).exists();
		}
		else {
			exists = true;
		}

		if(!exists) {
			return null;
		}

		Song song = new Song(cursor.getInt(0), cursor.getString(1),
				cursor.getInt(2), cursor.getInt(3), cursor.getLong(4), path,
				cursor.getLong(6), cursor.getLong(7), cursor.getString(8),
				cursor.getInt(9), cursor.getString(10));
		song.setId(cursor.getLong(11));
		song.setCphoto(cursor.getInt(12) == 1);
		song.setDateAdded(cursor.getLong(13));
		song.setOutStore(cursor.getInt(14) == 1);
		song.setPhotoName(cursor.getString(15));
		return song;
	}

	public void saveQueue(ArrayList songs) {
		replaceSongs("playing_queue", songs);
	}

	public synchronized void saveQueues(ArrayList<Song> queue, ArrayList<Song> originalQueue) {
		// An empty list is not written, so that table keeps its previous rows.
		if (queue.size() > 0)
			replaceSongs("playing_queue", queue);
		
		if (originalQueue.size() > 0)
			replaceSongs("original_playing_queue", originalQueue);
	}

	public void updateOriginalSong(int songId, boolean cPhoto,
			String photoName) {
		try {
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("CPHOTO", cPhoto ? 1 : 0);
			values.put("PHOTO_NAME", photoName);
			// The id is joined into the where clause as a number and matched against _id.
			database.update("original_playing_queue", values, "_id="+songId, null);
		} catch (Exception e) {
		}
	}

	public void updateOriginalSongs(List<Song> songs, boolean cPhoto,
			String musicalName) {
		try {
			StringBuilder songIds = new StringBuilder();
			songIds.append("(");
			int i = 0;
			while (true) {
				if (i >= songs.size())
					break;
				Song song = songs.get(i);
				// Builds a clause such as "(3,7,9)" from cursor ids. An empty list leaves just
				// "(", so the update throws and the catch leaves the table as it was.
				songIds.append(song.getCursorId());
				if (i < songs.size() - 1) {
					songIds.append(",");
				} else {
					songIds.append(")");
				}
				++i;
			}
			SQLiteDatabase database = this.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("CPHOTO", cPhoto ? 1 : 0);
			contentValues.put("PHOTO_NAME", musicalName);
			database.update("original_playing_queue", contentValues, "_id in "
					+ songIds.toString(), null);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		createTable(database, "playing_queue");
		createTable(database, "original_playing_queue");
	}

	/**
	 * Overriding with an empty body stops SQLiteOpenHelper's default exception on a version
	 * downgrade and keeps the existing tables.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
	}

	public ArrayList<Song> loadOriginalQueue() {
		return loadQueue("original_playing_queue");
	}

	public ArrayList<Song> loadMatchingOriginalQueue(ArrayList<Song> songs) {
		// Filters rows of the playing_queue table by the given songs.
		return loadMatchingQueue("playing_queue", songs);
	}
}
