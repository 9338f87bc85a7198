package net.caldetra.mea.interfaces;

/**
 * Told which language the user picked.
 */
public interface LanguageListener {

    void onSelectedLanguage(String languageKey);
}
