/*
 * Reads and edits language rows through a greenDAO LanguagesDao taken from the shared session. A
 * row with a null Convention_id belongs to the app-wide set, and a row with a convention id
 * belongs to that convention. Callers reach the single instance through getInstance(). The list
 * getters choose an ordering from GlobalPreferences state, and the no-argument getters and delete
 * methods fall back to the current convention from mGlobalPrefs. updateLanguageAsActiveLanguage
 * clears the active row found in the same set before it marks the new one active.
 */
package net.caldetra.mea.database.customQueries;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.model.greenDao.LanguagesDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

public class LanguageQueries extends BaseQueries {
    public static final String TAG = LanguageQueries.class.getSimpleName();
    /**
     * Created lazily on the first getInstance() call and reused afterwards, since the constructor
     * is private.
     */
    private static LanguageQueries instance;

    /**
     * Bound to mDaoSession from BaseQueries in the constructor; every query and write in this
     * class goes through it.
     */
    private LanguagesDao languagesDao;

    public static LanguageQueries getInstance() {
        if(instance == null) {
            instance = new LanguageQueries();
        }
        return instance;
    }

    private LanguageQueries() {
        languagesDao = mDaoSession.getLanguagesDao();
    }

    /**
     * Get all languages which do not belongs to any convention. These languages
     * belongs to app global languages support.
     *
     * @return
     */
    public List<Languages> getGlobalLanguages () {
        List<Languages> languages;
        // When isLanguageSelected("") is true, global rows come back with active rows first
        // (IsActive descending) and then in ascending key order.
        if(GlobalPreferences.getInstance().isLanguageSelected("")) {
            languages =
                    languagesDao.queryBuilder()
                            .where(LanguagesDao.Properties.Convention_id.isNull())
                            .orderDesc(LanguagesDao.Properties.IsActive)
                            .orderAsc(LanguagesDao.Properties.Language)
                            .list();
        } else {
            // Arrange languages with the selected as first node.
            String selectedLang = GlobalPreferences.getInstance().getCurrentLanguage ("");
            // The current language is moved to the front only if a global row exists for it, as
            // checked by containsLanguage.
            if(containsLanguage(selectedLang, "")) {
                languages = new ArrayList<>();
                // The first query yields the selected language's row and the second yields the
                // remaining global rows sorted by key, so the combined list starts with the
                // selected language.
                languages.addAll(languagesDao.queryBuilder()
                    .where(LanguagesDao.Properties.Convention_id.isNull(),
                        LanguagesDao.Properties.Language.eq(selectedLang))
                    .list());
                languages.addAll(languagesDao.queryBuilder()
                    .where(LanguagesDao.Properties.Convention_id.isNull(),
                        LanguagesDao.Properties.Language.notEq(selectedLang))
                    .orderAsc(LanguagesDao.Properties.Language)
                    .list());
            } else {
                // If the current language has no global row, rows are ordered with the default
                // language first; no secondary sort on the key is applied here.
                languages = languagesDao.queryBuilder()
                    .where(LanguagesDao.Properties.Convention_id.isNull())
                    .orderDesc(LanguagesDao.Properties.IsDefault)
                    .list();
            }
        }
        return languages;
    }

    /**
     * Get all languages of a convention.
     *
     * @param conventionId
     * @return
     */
    public List<Languages> getConventionLanguages (String conventionId) {
        List<Languages> languages;
        // Same three orderings as getGlobalLanguages, restricted to rows whose Convention_id
        // equals conventionId.
        if(GlobalPreferences.getInstance().isLanguageSelected(conventionId)) {
            languages =
                    languagesDao.queryBuilder()
                            .where(LanguagesDao.Properties.Convention_id.eq(conventionId))
                            .orderDesc(LanguagesDao.Properties.IsActive)
                            .orderAsc(LanguagesDao.Properties.Language)
                            .list();
        } else {
            // Arrange languages with the selected as first node
            String selectedLang = GlobalPreferences.getInstance().getCurrentLanguage ("");
            // The current language is read with getCurrentLanguage("") and then checked against
            // this convention's rows.
            if(containsLanguage(selectedLang, conventionId)) {
                languages = new ArrayList<>();
                languages.addAll(languagesDao.queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.eq(conventionId),
                                LanguagesDao.Properties.Language.eq(selectedLang))
                        .list());
                languages.addAll(languagesDao.queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.eq(conventionId),
                                LanguagesDao.Properties.Language.notEq(selectedLang))
                        .orderAsc(LanguagesDao.Properties.Language)
                        .list());
            } else {
                languages = languagesDao.queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.eq(conventionId))
                        .orderDesc(LanguagesDao.Properties.IsDefault)
                        .list();
            }
        }
        return languages;
    }

    /**
     * Get all languages which belongs to a specific convention. If the convention id
     * is empty, this method will return the global application languages.
     *
     * @param conventionId
     * @return
     */
    public List<Languages> getLanguageSet(String conventionId) {
        // Utils.hasContent picks the scope: for example "12" returns the rows of convention 12. A
        // conventionId for which hasContent is false returns the global rows.
        return Utils.hasContent(conventionId) ? getConventionLanguages(conventionId)
                : getGlobalLanguages();
    }

    /**
     * Get the default language of a convention or of the app.
     *
     * @param conventionId
     * @return
     */
    public Languages getDefaultLanguage(String conventionId) {
        Languages defLang;
        if(Utils.hasContent(conventionId)) {
            // unique() returns null when no default row exists in the scope, and greenDAO throws
            // if more than one row matches, so each set must hold at most one IsDefault row.
            defLang = languagesDao.queryBuilder()
                    .where(LanguagesDao.Properties.IsDefault.eq(1),
                            LanguagesDao.Properties.Convention_id.eq(conventionId))
                    .unique();
        } else {
            defLang = languagesDao.queryBuilder()
                    .where(LanguagesDao.Properties.IsDefault.eq(1),
                            LanguagesDao.Properties.Convention_id.isNull())
                    .unique();
        }
        return defLang;
    }

    /**
     * Get the default language of the current selected convention.
     *
     * @return
     */
    public Languages getDefaultLanguage() {
        // Reads the convention id string from mGlobalPrefs at call time, so the result follows
        // whichever convention is current.
        return getDefaultLanguage(mGlobalPrefs.getCurrentConventionString());
    }

    /**
     * Get the default language key of given convention.
     *
     * @param conventionId
     * @return
     */
    public String getDefaultLanguageKey (String conventionId) {
        Languages lang = getDefaultLanguage(conventionId);
        // Maps a missing default row to an empty string rather than null.
        return (lang != null) ? lang.getLanguage() : "";
    }

    /**
     * Get the default language key of current selected convention.
     *
     * @return
     */
    public String getDefaultLanguageKey() {
        return getDefaultLanguageKey(mGlobalPrefs.getCurrentConventionString());
    }

    /**
     * Delete all languages which belongs to the current convention.
     * App global languages are not included!
     */
    public void deleteCurrentLanguageSet (String conventionId) {
        // Deletes directly in SQL without loading the rows. Entities already held by the session
        // are not detached, so cached Languages objects can outlive their rows. forCurrentThread
        // binds the delete query to the calling thread.
        languagesDao.queryBuilder()
                .where(LanguagesDao.Properties.Convention_id.eq(conventionId))
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }

    public void deleteCurrentLanguageSet() {
        deleteCurrentLanguageSet(mGlobalPrefs.getCurrentConventionString());
    }

    /**
     * Delete all languages which belongs to app global languages.
     * Conventions languages are not included!
     */
    public void deleteGlobalLanguageSet() {
        // Removes only rows with a null Convention_id, which leaves every convention's set in
        // place.
        languagesDao.queryBuilder()
                .where(LanguagesDao.Properties.Convention_id.isNull())
                .buildDelete()
                .forCurrentThread()
                .executeDeleteWithoutDetachingEntities();
    }
    
    /**
     * Query database if a language exists
     * @param languageKey
     * @param conventionId
     * @return boolean
     */
    public boolean containsLanguage(String languageKey, String conventionId) {
        // Starts true and flips to false when unique() finds no row. languageKey must be non-null
        // because it is lowercased before matching; for example, "DE" is looked up as "de".
        boolean contains = true;
        if (Utils.hasContent(conventionId)) {
            Languages language = languagesDao.queryBuilder()
                    .where(LanguagesDao.Properties.Convention_id.eq(conventionId),
                            LanguagesDao.Properties.Language.eq(languageKey.toLowerCase()))
                    .unique();
            if(language == null) {
                contains = false;
            }
        } else {
            Languages language = languagesDao.queryBuilder()
                    .where(LanguagesDao.Properties.Convention_id.isNull(),
                            LanguagesDao.Properties.Language.eq(languageKey.toLowerCase()))
                    .unique();
            if(language == null) {
                contains = false;
            }
        }
        return contains;
    }

    /**
     * Moves the active flag within one set. That set is the global one when the entity's
     * Convention_id is null, and that convention's set otherwise. The row currently active there
     * is cleared and written first, then the given entity is marked active and written. Passing
     * null returns null without touching the database.
     */
    public Languages updateLanguageAsActiveLanguage(Languages languages) {
        // We need to update current active language and set is as 0.
        if (languages != null) {
            Languages currActiveLang;
            Long conventionId = languages.getConvention_id();
            if(conventionId == null) {
                currActiveLang = languagesDao.queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.isNull(),
                                LanguagesDao.Properties.IsActive.eq(1)).unique();
            } else {
                currActiveLang = languagesDao.queryBuilder()
                        .where(LanguagesDao.Properties.Convention_id.eq(conventionId),
                                LanguagesDao.Properties.IsActive.eq(1)).unique();
            }

            if (currActiveLang != null) {
                currActiveLang.setIsActive(false);
                languagesDao.update(currActiveLang);
                // refresh() reloads the previously active entity from the database, so its
                // in-memory fields match the row just written.
                currActiveLang.refresh();
            }
            languages.setIsActive(true);
            languagesDao.update(languages);
        }
        return languages;
    }

    public Languages getLanguageByKey (String key, String conventionId) {
        // Matches the key exactly as passed, without lowercasing, in the scope chosen by
        // Utils.hasContent. Returns null when no row matches.
        return  (Utils.hasContent(conventionId)) ?
                languagesDao.queryBuilder()
                        .where(LanguagesDao.Properties.Language.eq(key),
                                LanguagesDao.Properties.Convention_id.eq(conventionId))
                        .unique()
                : languagesDao.queryBuilder()
                .where(LanguagesDao.Properties.Language.eq(key),
                        LanguagesDao.Properties.Convention_id.isNull())
                .unique();

    }

    public void debugOutput () {
        // Loads every row regardless of convention and logs the key, default flag and convention
        // id of each.
        List<Languages> languages = languagesDao.loadAll();
        Log.e(TAG, "debugOutput");
        for(Languages lang : languages) {
            Log.w(TAG, "language key " + lang.getLanguage());
            Log.w(TAG, "is default " + lang.getIsDefault());
            Log.w(TAG, "conv " + lang.getConvention_id());
            Log.e(TAG, "--------------------");
        }
    }
}
