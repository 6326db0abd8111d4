/*
 * Opens the greenDAO database named by dbName through DaoMaster.OpenHelper; the onUpgrade override
 * has an empty body, so a version change runs nothing here.
 */
package app.data;

import android.content.Context;

import music.mp3.player.musicplayer.models.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DatabaseOpenHelper  extends DaoMaster.OpenHelper {
    private Context context;

    public DatabaseOpenHelper(Context context, String dbName) {
        super(context, dbName);
        this.context = context;

    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }
}
