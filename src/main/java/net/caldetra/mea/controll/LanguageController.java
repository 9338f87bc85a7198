/*
 * Chooses the active language for a convention, storing it in the language table and in
 * GlobalPreferences under the convention id, with an empty id meaning no convention.
 */
package net.caldetra.mea.controll;

import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.settings.GlobalPreferences;

public class LanguageController {
	private static final String TAG = LanguageController.class.getSimpleName();

	/**
	 * Uses the stored language for the empty key when the convention offers it, otherwise the
	 * convention's default; the result is marked active, stored under conId and flagged as
	 * selected.
	 */
	public static void autoSelectConventionLanguage(String conId) {
		String userSysLang = GlobalPreferences.getInstance().getCurrentLanguage("");

		// -- check user sys lang in convention
		Languages selectedLanguage;
		if (!LanguageQueries.getInstance().containsLanguage(userSysLang, conId)) {
			selectedLanguage = LanguageQueries.getInstance().getDefaultLanguage(conId);
		} else {
			selectedLanguage = LanguageQueries.getInstance().getLanguageByKey(userSysLang, conId);
		}
		String autoSelectedLanguage = selectedLanguage.getLanguage();

		LanguageQueries.getInstance().updateLanguageAsActiveLanguage(selectedLanguage);
		GlobalPreferences.getInstance().setCurrentLanguage(autoSelectedLanguage, conId);
		GlobalPreferences.getInstance().setLanguageIsSelected(conId);
	}

	/**
	 * Returns true only when the language differs from the one stored for its convention, keyed by
	 * an empty id if it has none; a null language returns false and stores nothing.
	 */
	public static boolean selectLanguage(Languages language) {
		boolean languageChanged = false;
		if (language != null) {
			String conId = "";
			if (language.getConvention_id() != null) {
				conId = String.valueOf(language.getConvention_id());
			}
			String currentLanguage = GlobalPreferences.getInstance().getCurrentLanguage(conId);

			if(!currentLanguage.equals(language.getLanguage())) {
				languageChanged = true;
			} else {
				languageChanged = false;
			}
			// The change flag is saved before the new language replaces the old value it was
			// compared against.
			GlobalPreferences.getInstance().setLanguageHasChanged(conId, languageChanged);

			String autoSelectedLanguage = language.getLanguage();

			LanguageQueries.getInstance().updateLanguageAsActiveLanguage(language);
			GlobalPreferences.getInstance().setCurrentLanguage(autoSelectedLanguage, conId);
			GlobalPreferences.getInstance().setLanguageIsSelected(conId);
		}
		return languageChanged;
	}
}
