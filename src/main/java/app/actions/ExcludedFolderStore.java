/*
 * Keeps a list of excluded folder paths as a JSON array string in the private preferences file
 * mp_folder_pre under the key mp_exclude. The add, list and remove methods all read through
 * readExcludeJson. On its first run, readExcludeJson moves any list kept under the older
 * MP_EXCLUDE_FOLDERS key and sets the mp_migrated flag. Add and remove then rewrite the whole
 * array through saveExcludeJson.
 */
package app.actions;

import android.content.Context;
import android.content.SharedPreferences;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ExcludedFolderStore {
    /**
     * Appends without checking for duplicates, so adding a path twice stores it twice; a null
     * context or path, or stored JSON that cannot be parsed, leaves storage unchanged.
     */
    public static void addExcludedFolder(Context context, String folderPath) {
        if (context != null && folderPath != null) {
            String excludeJson = readExcludeJson(context);
            try {
                JSONArray jsonArray = new JSONArray(excludeJson);
                jsonArray.put(folderPath);
                saveExcludeJson(context, jsonArray.toString());
            } catch (JSONException e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Returns a new list of the stored paths, empty when context is null; if parsing fails
     * partway, the paths read before the failure are still returned.
     */
    public static List getExcludedFolders(Context context) {
        ArrayList arrayList = new ArrayList<>();
        if (context != null) {
            String excludeJson = readExcludeJson(context);
            try {
                JSONArray jsonArray = new JSONArray(excludeJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    DebugLog.loge("folder: " + jsonArray.getString(i));
                    arrayList.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    public static String readExcludeJson(Context context) {
        String jsonStr = "[]";
        SharedPreferences sharedPref = context.getSharedPreferences("mp_folder_pre", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int isMigrated = sharedPref.getInt("mp_migrated", 0);
        // Moves the list from the old shared preference key on first access
        if (isMigrated == 0) {
            String old_json = SharedPreference.getString(context, "MP_EXCLUDE_FOLDERS", null);
            if (old_json != null) {
                SharedPreference.setString(context, "MP_EXCLUDE_FOLDERS", null);
                editor.putString("mp_exclude", old_json);
                jsonStr = old_json;
            }
            // The flag is set even when no old value existed, so the old key is checked only once;
            // on that first call an empty store yields "[]".
            editor.putInt("mp_migrated", 1);
            editor.apply();
        } else {
            jsonStr = sharedPref.getString("mp_exclude", "[]");
        }
        return jsonStr;
    }

    /**
     * Drops every entry equal to the path, so all copies left by repeated adds go, and the
     * remaining entries keep their order.
     */
    public static void removeExcludedFolder(Context context, String folderPath) {
        if (context != null && folderPath != null) {
            String excludeJson = readExcludeJson(context);
            try {
                JSONArray oldData = new JSONArray(excludeJson);
                JSONArray newData = new JSONArray();
                for (int i = 0; i < oldData.length(); i++) {
                    if (!oldData.get(i).equals(folderPath)) {
                        newData.put(oldData.get(i));
                    }
                }
                saveExcludeJson(context, newData.toString());
            } catch (JSONException e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Uses commit, so the write is finished before the call returns.
     */
    public static void saveExcludeJson(Context context, String json) {
        SharedPreferences sharedPref = context.getSharedPreferences("mp_folder_pre", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("mp_exclude", json);
        editor.commit();
    }
}
