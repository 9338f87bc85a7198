package net.caldetra.mea.util.profile;

import android.support.v4.util.Pair;
import android.view.View;
import android.widget.EditText;

import net.caldetra.mea.R;

/**
 * Keeps unsaved profile edits (typed fields, the HTML description and the info bar message) while
 * the user moves between the profile sub-screens. Nothing is cached until the first
 * cacheGerneralInformation / setDescription call.
 */
public class CachingHelper {

    public enum infoType {
        warning, error
    }

    private static final int[] FIELD_IDS = {R.id.titleValue, R.id.firstNameValue, R.id.lastNameValue,
            R.id.companyValue, R.id.positionValue, R.id.cityValue, R.id.emailValue, R.id.passwordValue,
            R.id.passwordRepeatValue};

    private String[] mFields;
    private String mDescription;
    private Pair<infoType, String> mInfoBar;

    /**
     * Arguments in the order of the profile form's fields.
     */
    public void cacheGerneralInformation(String title, String firstName, String lastName, String company,
                                         String position, String city, String email, String password,
                                         String passwordRepeat) {
        mFields = new String[]{title, firstName, lastName, company, position, city, email, password, passwordRepeat};
    }

    /**
     * Writes the cached field values back into the form inside profileLayout.
     */
    public void loadCachedData(View profileLayout) {
        if (mFields == null) {
            return;
        }
        for (int i = 0; i < FIELD_IDS.length; i++) {
            EditText field = (EditText) profileLayout.findViewById(FIELD_IDS[i]);
            if (field != null) {
                field.setText(mFields[i]);
            }
        }
    }

    public void setInfoBarCache(Pair<infoType, String> infoBar) {
        mInfoBar = infoBar;
    }

    public Pair<infoType, String> getInfoBarCache() {
        return mInfoBar;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String html) {
        mDescription = html;
    }

    public void resetCache() {
        mFields = null;
        mDescription = null;
        mInfoBar = null;
    }
}
