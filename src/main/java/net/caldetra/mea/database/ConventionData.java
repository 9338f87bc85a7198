/*
 * Parses the convention list from JSON text and syncs the Convention table with it. Stored ids
 * missing from the list are deleted along with their related data, then all listed conventions are
 * inserted or replaced, and each one's language set is rewritten. Every entry is parsed before
 * anything is written, so a non-object entry or one without a numeric id aborts the import with
 * the database unchanged. Languages are matched through LanguageQueries so the user's active
 * choice carries over.
 */
package net.caldetra.mea.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports the convention list (stubs/server/JSON-SHAPES.md §4). Conventions that are no longer
 * listed are deleted together with all their data. Each convention's languages come along, so the
 * overview can offer them and entering can pick one before the convention's configuration is synced.
 */
public class ConventionData extends DatabaseController {

    private static final String TAG = "ConventionData";

    public void insertConventionData(String jsonString) {
        long sTime = System.currentTimeMillis();
        try {
            JSONArray jConventions = new JSONObject(jsonString).getJSONArray("conventions");
            List<Convention> conventions = new ArrayList<>();
            List<Long> newIds = new ArrayList<>();
            for (int i = 0; i < jConventions.length(); i++) {
                JSONObject o = jConventions.getJSONObject(i);
                // newIds keeps list order; the language loop below relies on this to pair index i
                // with its id.
                newIds.add(o.getLong("id"));
                // Missing start, end and image fields are stored as the text "null"; visible
                // defaults to "yes", and the global and community flags default to "no".
                conventions.add(new Convention(o.getLong("id"), o.optString("name"), o.optString("city"), o.optString("country"),
                        o.optString("start", "null"), o.optString("end", "null"), o.optString("feature_image", "null"),
                        o.optString("visible", "yes"), o.optString("is_global", "no"), o.optString("is_community", "no"),
                        o.optString("timezone"), OfflineData.lng(o, "user_group_id")));
            }

            List<Long> removedIds = ConventionQueries.getInstance().getAllConventionIds();
            // Example: stored ids 1, 2, 3 and listed ids 2, 3, 4 leave 1 to delete.
            removedIds.removeAll(newIds);
            if (!removedIds.isEmpty()) {
                ConventionQueries.getInstance().deleteConventionAndAllRelations(removedIds);
                getDaoSession().getConventionDao().deleteByKeyInTx(removedIds);
            }
            // Runs after the deletions; existing ids are overwritten and new ones added.
            getDaoSession().getConventionDao().insertOrReplaceInTx(conventions);
            for (int i = 0; i < jConventions.length(); i++) {
                JSONObject jLanguages = jConventions.getJSONObject(i).optJSONObject("languages");
                // A convention without a languages object, or with an empty one, keeps its stored
                // language set.
                if (jLanguages != null && jLanguages.length() > 0) {
                    insertLanguages(newIds.get(i), jLanguages);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "invalid convention list: " + e.getMessage());
        }
        Log.b(TAG, "InsertConventionData ElapsedTime = " + (System.currentTimeMillis() - sTime));
    }

    /**
     * Replaces a convention's language set ({"en": "default", "de": ""}); a known language keeps
     * the active flag the user gave it, a new one is active when it is the default.
     */
    private void insertLanguages(long conventionId, JSONObject jLanguages) {
        String conv = String.valueOf(conventionId);
        List<Languages> languages = new ArrayList<>();
        for (Iterator<String> keys = jLanguages.keys(); keys.hasNext(); ) {
            String key = keys.next();
            boolean isDefault = jLanguages.optString(key).equals("default");
            // Keys are lowercased for both lookup and storage, so "EN" and "en" are one language.
            // The stored row must be read here, before the set is deleted below.
            Languages stored = LanguageQueries.getInstance().getLanguageByKey(key.toLowerCase(), conv);
            // Example: {"en":"default","de":""} with de stored as active gives en active and
            // default, and de active but not default.
            languages.add(new Languages(null, key.toLowerCase(), stored != null ? stored.getIsActive() : isDefault, isDefault, conventionId));
        }
        LanguageQueries.getInstance().deleteCurrentLanguageSet(conv);
        getDaoSession().getLanguagesDao().insertInTx(languages);
    }
}
