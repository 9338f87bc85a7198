/*
 * Serves translated strings from localization JSON kept in GlobalPreferences, through two
 * int-keyed maps: a convention map for get() and a global one for getGlobal(). A lookup on an
 * unloaded map sets sIsGlobalRequest and calls initialize(), which parses the stored JSON, picks
 * the language marked is_default, saves that language and its date, time and temperature formats,
 * updates the current activity's locale, and hands off to set(). set() flattens that language's
 * "language_contents" into path-hash keys and stores the result in the map chosen by
 * sIsGlobalRequest. changeLanguage() moves the is_default mark and calls set() again. A missing
 * translation returns the requested path itself.
 */
package net.caldetra.mea.util;

import android.content.res.Configuration;
import android.os.Build;

import com.joshdholtz.sentry.Sentry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"CollectionWithoutInitialCapacity","UseValueOf", "InstantiatingObjectToGetClassObject" })
public class L {

	private static final String TAG = L.class.getSimpleName();
	// Null means not loaded yet; get() reloads on its next call, so the reset methods force a
	// rebuild from the stored data.
	private static HashMap<Integer, String> mLocalization;
	private static HashMap<Integer, String> mGlobalLocalization;
	// Chooses which map initialize() and set() fill, so it must be set before either is called;
	// changeLanguage() sets it to false.
	private static boolean sIsGlobalRequest;
	private static volatile String currentLanguage;

	public static void resetLocalization() {
		mLocalization = null;
	}

	public static void resetGlobalLocalization() {
		mGlobalLocalization = null;
	}

	// Segments are joined by "//" and matching ignores case: "Features//Settings//Label//lbl_x"
	// and "features//settings//label//lbl_x" hash to the same key that parse() built from
	// {"features":{"settings":{"label":{"lbl_x":…}}}}.
	public static String get(String path) {

		// If the stored data is empty the map stays null, so every call tries initialize() again
		// and returns the path unchanged.
		if (mLocalization == null) {
			sIsGlobalRequest = false;
			initialize();
		}
		int key = path.toLowerCase().hashCode();

		// Keys are hashCodes, so two paths with equal hashCode share one entry and the one parsed
		// last wins.
		return (mLocalization != null && mLocalization.containsKey(key)) ? mLocalization.get(key) : path;
	}

	public static String getGlobal(String path) {

		if (mGlobalLocalization == null) {
			sIsGlobalRequest = true;
			initialize();
		}
		int key = path.toLowerCase().hashCode();

		return (mGlobalLocalization != null && mGlobalLocalization.containsKey(key)) ? mGlobalLocalization.get(key) : path;
	}

	public static void initialize() {
		long start = System.currentTimeMillis();
		String conventionId = GlobalPreferences.getInstance().getCurrentConventionString();
		try {
			// Loads only the map that the flag asks for, and only while it is still null.
			if (mLocalization == null && !sIsGlobalRequest || mGlobalLocalization == null && sIsGlobalRequest) {

				GlobalPreferences preferences = GlobalPreferences.getInstance();
				String localizationData;
				if (!sIsGlobalRequest) {
					localizationData = preferences.getLocalizationData();
				} else {
					localizationData = preferences.getGlobalLocalizationData();
				}
				if (!localizationData.isEmpty()) {
					JSONObject localizationObject = new JSONObject(localizationData);
					final String deviceLanguage = Locale.getDefault().getLanguage().toUpperCase();

					if (!containsLanguageKey(localizationObject, deviceLanguage)) {
						getDefaultLanguageKey(localizationObject);
					}

					// The language actually used is always the is_default one; the device language
					// is not used to pick it.
					String lang = getDefaultLanguageKey(localizationObject);
					Log.info(TAG, "*** Current Language: '" + lang + "' ***");
					preferences.setCurrentLanguage(lang.toLowerCase(), conventionId);
					// Missing format fields fall back to "DMY", "24" and "C".
					String format = localizationObject.getJSONObject(lang.toUpperCase()).optString("date_format", "DMY");
					String time = localizationObject.getJSONObject(lang.toUpperCase()).optString("time_format", "24");
					String temp = localizationObject.getJSONObject(lang.toUpperCase()).optString("temp_format", "C");
					preferences.setDateFormat(format, conventionId);
					preferences.setTimeFormat(time, conventionId);
					preferences.setTempFormat(temp, conventionId);
					overwriteResourceLocale(lang);
					set(localizationObject, false, conventionId);
				}
			}
		} catch (final Exception e) {
			// JSON errors, a missing is_default field or a missing language object all end here,
			// leaving the map null.
			Log.e(TAG, "Could not load localization data: " + e);
		}
		Log.info(TAG, "*** Language Initialize Time = " + (System.currentTimeMillis() - start) + " ***");
	}

	// Writes the current language and the date and time formats again, but not the temperature
	// format; Format.initialize() runs only after the convention map is replaced.
	public static void set(final JSONObject localizationObject, boolean saveLocalization, String conventionId) {
		long start = System.currentTimeMillis();
		try {
			GlobalPreferences preferences = GlobalPreferences.getInstance();

			final String deviceLanguage = Locale.getDefault().getLanguage().toUpperCase();
			if (containsLanguageKey(localizationObject, deviceLanguage)) {
			}
			// the default language is always used, regardless of the device language
			String prefLanguage = getDefaultLanguageKey(localizationObject);
			preferences.setCurrentLanguage(prefLanguage.toLowerCase(), conventionId);
			String format = localizationObject.getJSONObject(prefLanguage.toUpperCase()).optString("date_format", "DMY");
			String time = localizationObject.getJSONObject(prefLanguage.toUpperCase()).optString("time_format", "24");
			preferences.setDateFormat(format, conventionId);
			preferences.setTimeFormat(time, conventionId);

			// Only string and nested-object values under "language_contents" become entries; see
			// determineKindOfJSON().
			final JSONObject languageContentsObject = localizationObject.optJSONObject(prefLanguage).optJSONObject("language_contents");
			HashMap<Integer, String> newLanguage = new HashMap<>();
			parse(newLanguage, languageContentsObject, "");
			if (!sIsGlobalRequest) {
				mLocalization = newLanguage;
				Format.initialize();
			} else {
				mGlobalLocalization = newLanguage;
			}
			// Saving always writes the non-global localization data, even when the flag points at
			// the global map.
			if (saveLocalization) {
				// save
				preferences.setLocalizationData(localizationObject.toString(), conventionId);

				// The menu is rebuilt only when a convention is selected and the menu already
				// exists, and the rebuild is posted through Utils.runInUiThread.
				if (!preferences.getCurrentConventionString().isEmpty()) {
					if (MainMenuFragment.isMainMenuFragmentInitialized()) {
						if (MainMenuFragment.isMainMenuFragmentInitialized()&& MainMenuFragment.checkMenuCreated()) {
							Utils.runInUiThread(new Runnable() {
								@Override
								public void run() {
									MainMenuFragment.getInstance().resetMenu();
									MainMenuFragment.reset();
									MainMenuFragment.getInstance().setupMenu();
								}
							});
						}
					}
				}

			}
		} catch (final Exception e) {
			Log.e(TAG, "Could not set localization data: " + e);
		}
		Log.info(TAG, "*** Set Language Data Time = " + (System.currentTimeMillis() - start) + " ***");
	}

	public static void changeLanguage(final String languageKey, String conventionId) {
		long start = System.currentTimeMillis();
		try {
			GlobalPreferences preferences = GlobalPreferences.getInstance();
			// Reads only the convention data, so it cannot switch the global map.
			final JSONObject localizationObject = new JSONObject(preferences.getLocalizationData());
			if (containsLanguageKey(localizationObject, languageKey)) {
				preferences.setCurrentLanguage(languageKey, conventionId);
				sIsGlobalRequest = false;
				// set() loads the language marked is_default, so the mark moves to the chosen one
				for (Iterator<String> keys = localizationObject.keys(); keys.hasNext(); ) {
					String key = keys.next();
					// Every top-level value must be a JSON object, or getJSONObject throws and the
					// switch is abandoned in the catch.
					localizationObject.getJSONObject(key).put("is_default", key.equals(languageKey));
				}
				set(localizationObject, false, conventionId);
			}
		} catch (final Exception e) {
			Log.e(TAG, "Could not change language to " + languageKey + ": " + e);
		}
		Log.info(TAG, "*** Change Language To: " + languageKey + " | Time = " + (System.currentTimeMillis() - start) + " ***");
	}

	// Walks the JSON depth-first, building each path from the lower-cased keys joined by "//".
	private static void parse(HashMap<Integer, String> languageMap, JSONObject superLayer, String superPath) {

		JSONArray keysArray = superLayer.names();
		int keysArraySize = keysArray.length();

		for (int IndexForKeys = 0; IndexForKeys < keysArraySize; IndexForKeys++) {
			String currentKey = (String) keysArray.opt(IndexForKeys);
			Object currentContent = superLayer.opt(currentKey);

			String currentPath = updatePath(superPath, currentKey);
			switch (determineKindOfJSON(currentContent)) {
			case 1:
				putKeyValue(languageMap, currentPath, (String) currentContent);
				break;
			case 0:
				parse(languageMap, (JSONObject) currentContent, currentPath);
				break;
			default:
				break;
			}

		}
	}

	private static String updatePath(String superPath, String currentKey) {
		return (superPath.isEmpty()) ? currentKey.toLowerCase() : superPath + "//" + currentKey.toLowerCase();
	}

	private static void putKeyValue(HashMap<Integer, String> languageMap, String key, String value) {
		languageMap.put(key.hashCode(), value);
	}

	// Returns 1 for strings and 0 for objects; numbers, booleans, arrays and null give -1, which
	// parse() skips.
	private static int determineKindOfJSON(Object object) {
		if (object != null) {
			if (object instanceof String)
				return 1;
			if (object instanceof JSONObject)
				return 0;
		}
		return -1;
	}

	// Compares the keys exactly and case-sensitively, so callers pass an upper-cased code such as
	// "DE"; an empty language is never found.
	private static boolean containsLanguageKey(JSONObject localizationObject, String language) {
		boolean contained = false;
		if (!language.isEmpty()) {
			JSONArray languageKeys = localizationObject.names();
			int languagesKeysLength = languageKeys.length();

			for (int IndexForKeys = 0; IndexForKeys < languagesKeysLength; IndexForKeys++) {
				if (languageKeys.optString(IndexForKeys).equals(language))
					return true;
			}

		}
		return contained;
	}

	// Takes the first key in names() order whose is_default is true; getBoolean throws if a
	// language object has no is_default field.
	private static String getDefaultLanguageKey(JSONObject localizationObject) throws Exception {
		String defaultLanguageKey = "";
		JSONArray languageKeys = localizationObject.names();

		int keyLength = languageKeys.length();
		for (int IndexForKeys = 0; IndexForKeys < keyLength; IndexForKeys++) {
			String languageKey = languageKeys.getString(IndexForKeys);
			if (localizationObject.getJSONObject(languageKey).getBoolean("is_default")) {
				defaultLanguageKey = languageKey;
				break;
			}

		}

		// When no language is marked, an error event is sent to Sentry and an empty string is
		// returned, which callers then use as the language key.
		if (defaultLanguageKey.isEmpty()) {
			Sentry.captureEvent(new Sentry.SentryEventBuilder().setMessage("Missing Localization: no default language provided!").setLevel(
					Sentry.SentryEventLevel.ERROR));
		}
		return defaultLanguageKey;
	}

	private static void showHashMap(HashMap<Integer, String> localizationHashMap) {
		for (Map.Entry<Integer, String> entry : localizationHashMap.entrySet()) {
			Log.d(TAG, "Key: " + entry.getKey() + " | Value: " + entry.getValue());
		}
	}
	
	public static void resetCacheLanguage(){
		mLocalization = null;
	}

	// Only "DE" and "EN" map to a locale; any other code keeps the activity's current
	// configuration locale. Nothing happens when no activity exists or it is destroyed.
	private static void overwriteResourceLocale(String lang) {
		BasicActivity basicAppCompatActivity = Controller.getInstance().getCurrentActivity();
		
		if (basicAppCompatActivity != null && !basicAppCompatActivity.isDestroyed()) {
			Configuration conf = basicAppCompatActivity.getResources().getConfiguration();
			Locale loc = conf.locale;

			if (lang.equals("DE")) {
				loc = Locale.GERMANY;
			}

			if (lang.equals("EN")) {
				loc = Locale.ENGLISH;
			}

			if (Build.VERSION.SDK_INT >= 17) {
				conf.setLocale(loc);
			} else {
				conf.locale = loc;
			}

			Log.e(TAG, "#### Overwrite resource locale " + lang);

			basicAppCompatActivity.getResources().updateConfiguration(conf, null);
		}
	}
}
