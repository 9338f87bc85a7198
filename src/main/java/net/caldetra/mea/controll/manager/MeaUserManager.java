/*
 * Keeps the app's current and last logged-in user ids in one private SharedPreferences file, and
 * each user's settings and credentials in a second file named after that user's id. When
 * checkAndSetUser receives a different id, it records the id, points the per-user preferences at
 * the new file, wipes local user data if a different real user was logged in before, and tells
 * registered listeners. Email, password and session identifier are stored encrypted, either with
 * an RSA key pair in the Android keystore or with a per-user AES key kept in the same file when
 * the platform is older or key setup failed. Group membership is resolved by walking parent-group
 * rows in the database, and the singleton also forwards UserListener events to every registered
 * listener.
 */
package net.caldetra.mea.controll.manager;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.joshdholtz.sentry.Sentry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.database.customQueries.UserQueries;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.model.greenDao.GroupIsInGroup;
import net.caldetra.mea.model.greenDao.GroupIsInGroupDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AESEncryption;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;

public class MeaUserManager implements UserListener {

    private final static String TAG = "MeaUserManager";
    /**
     * Name of the manager-wide preferences file; it is separate from the per-user files, whose
     * names are user ids.
     */
    private final static String PREFS_NAME = "userManagerPreferences";
    private final static String CURRENT_USER = "currentUser";
    private final static String LAST_LOGGED_USER = "lastLoggedUser";
    private final static String PLANNER_DAY = "plannerDay";
    /**
     * Prefix only: the stored key appends the current convention string, so each convention keeps
     * its own agenda day.
     */
    private final static String AGENDA_DAY = "agendaDayLong";
    public static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    /**
     * One keystore alias is used for every user, so the same RSA key pair protects every user's
     * stored values.
     */
    private static final String MEA_ALIAS = "MeaCredentials";
    private UserPreferences mUserPreferences;
    private static MeaUserManager sInstance;
    /**
     * Filled only through addUserListener, which skips null and already registered listeners.
     */
    private volatile ConcurrentLinkedQueue<UserListener> mUserListeners = new ConcurrentLinkedQueue<UserListener>();
    /**
     * Read when the field is initialised, so Controller must already have an application when
     * getInstance is first called.
     */
    private SharedPreferences mUserManagerPreferences = Controller.getInstance().getCurrentApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    /**
     * 60*60*24*30 = 2,592,000 seconds (30 days): after a device unlock, the keystore key can be
     * used for this long without a new authentication.
     */
    private static final int LAST_UNLOCK_DURATION = 60*60*24*30;

    /**
     * With no stored current user (empty string), the per-user preferences fall back to the file
     * named "standardUser".
     */
    private MeaUserManager() {
        String lastUser = getCurrentUserId();
        if (lastUser.equals("")) {
            mUserPreferences = new UserPreferences("standardUser");
        } else {
            mUserPreferences = new UserPreferences(lastUser);
        }
    }

    /**
     * Created on first use; every later call returns the same instance and its shared preferences
     * state.
     */
    public static MeaUserManager getInstance() {
        if (sInstance == null) {
            sInstance = new MeaUserManager();
        }
        return sInstance;
    }


    /**
     * True when groupId is one of the profile's own groups or any ancestor of one. For example, if
     * group 7 has parent 3, a profile in group 7 is also in group 3.
     */
    public boolean isInGroup(Profile userProfile, Long groupId) {
        List<Long> resolvedGroupIds = resolveGroupIdsFromProfile(userProfile);
        return resolvedGroupIds.contains(groupId);
    }

    /**
     * Returns an empty list for a null profile or a profile without groups. Each group string goes
     * through Long.parseLong, so a non-numeric entry throws NumberFormatException.
     */
    public List<Long> resolveGroupIdsFromProfile(Profile userProfile) {
        List<Long> resolvedGroups = new ArrayList<>();
        if (userProfile != null) {
            List<String> userGroups = userProfile.getGroups();
            if (userGroups != null && !userGroups.isEmpty()) {
                for (String currentGroup : userGroups) {
                    Long currentGroupId = Long.parseLong(currentGroup);
                    GroupIsInGroupDao currentGroupIsInGroupDao = DatabaseController.getDaoSession().getGroupIsInGroupDao();
                    // All groups add into the same resolvedGroups list, so an ancestor reached
                    // from two of the user's groups is stored once.
                    getResolvedGroupIds(currentGroupId, currentGroupIsInGroupDao, resolvedGroups);
                }
            }
        }
        return resolvedGroups;
    }

    /**
     * Does nothing and returns false when the id matches the stored current user. Otherwise the
     * steps run in a fixed order: store the new id, point the preferences at the new user's file,
     * let prepareApp compare against the previous last-logged user, overwrite that value, and
     * notify listeners last.
     */
    public boolean checkAndSetUser(String newMemberID) {
        boolean appUserHasChanged = false;
        String oldMemberId = mUserManagerPreferences.getString(CURRENT_USER, "");
        if(!oldMemberId.equals(newMemberID)) {
            Sentry.addBreadcrumb("User", "MeaUserManager check and set new user");
            Log.d(TAG, "New user set, memberID: " + newMemberID);
            setCurrentUserId(newMemberID);
            mUserPreferences.setUser(newMemberID);
            // Must run before setLastLoggedInUserId, because prepareApp reads the previous
            // last-logged id to decide whether to wipe data.
            prepareApp(newMemberID);
            setLastLoggedInUserId(newMemberID);
            // Listeners run after the preferences have been switched, so they already read the new
            // user's file. oldMemberId may be "" on first login.
            userHasChanged(oldMemberId, newMemberID);
            if(!oldMemberId.equals(newMemberID)) {
                appUserHasChanged = true;
            }
        }
        return appUserHasChanged;
    }

    public UserPreferences getCurrentUserPreferences() {
        return mUserPreferences;
    }

    public String getCurrentUserId() {
        return mUserManagerPreferences.getString(CURRENT_USER, "");
    }

    public String getLastLoggedInUserId() {
        return mUserManagerPreferences.getString(LAST_LOGGED_USER, "");
    }

    /**
     * Returns -1 when no day has been stored for the current convention.
     */
    public long getAgendaDay() {
        return mUserManagerPreferences.getLong(AGENDA_DAY + GlobalPreferences.getInstance().getCurrentConventionString(), -1);
    }

    public void setAgendaDay(long dayID){
        mUserManagerPreferences.edit().putLong(AGENDA_DAY + GlobalPreferences.getInstance().getCurrentConventionString(), dayID).apply();
    }

    /**
     * "standardUser" and "" are never recorded. So if user A switches to the standard user and
     * then logs in again, the last-logged id is still A and prepareApp keeps A's data. A different
     * user B would trigger a wipe.
     */
    private void setLastLoggedInUserId(String memberId) {
        if (!memberId.equals("standardUser") && !memberId.isEmpty()) {
            mUserManagerPreferences.edit().putString(LAST_LOGGED_USER, memberId).apply();
        }
    }

    private void setCurrentUserId(String id) {
        mUserManagerPreferences.edit().putString(CURRENT_USER, id).apply();
    }

    /**
     * Depth-first walk over GroupIsInGroup rows whose GroupID is the current group, recursing into
     * each ParentID. The contains check ends the walk at groups already collected, so a loop such
     * as 5 -> 3 -> 5 stops at the second 5.
     */
    private void getResolvedGroupIds(Long currentGroupId, GroupIsInGroupDao dao, List<Long> idStorage) {
        if(idStorage == null) {
            idStorage = new ArrayList<>();
        }
        if(!idStorage.contains(currentGroupId)) {
            Utils.addWithoutDuplicates(currentGroupId, idStorage);
            List<GroupIsInGroup> parentRelationsOfCurrentGroup = dao.queryBuilder()
                    .where(GroupIsInGroupDao.Properties.GroupID.eq(currentGroupId))
                    .list();
            for(GroupIsInGroup currentParentGroup : parentRelationsOfCurrentGroup) {
                Long currentParentGroupId = currentParentGroup.getParentID();
                getResolvedGroupIds(currentParentGroupId, dao, idStorage);
            }
        }
    }

    /**
     * Wipes only when the new id is a real user and a different real user was last logged in. For
     * example, last "42" and new "57" wipes; last "" and new "57" does not; last "42" and new
     * "standardUser" does not.
     */
    private void prepareApp(String newMemberId) {
        String lastLoggedInUserId = getLastLoggedInUserId();
        boolean loggedInUserHasChanged = false;
        if(!newMemberId.equals("standardUser") && !lastLoggedInUserId.equals("") && !lastLoggedInUserId.equals(newMemberId) && !newMemberId.equals("")) {
            loggedInUserHasChanged = true;
        }
        Log.d(TAG, "prepareApp() for new user " + newMemberId + ": " + loggedInUserHasChanged);
        if(loggedInUserHasChanged) {
            clearUserData();
        }
    }

    /**
     * Clears every key in the manager file (current user, last-logged user, agenda days), so a
     * later login finds no previous user and prepareApp will not wipe. Then points the per-user
     * preferences at "standardUser" and wipes local user data.
     */
    public void clearUser() {
        Sentry.addBreadcrumb("User", "MeaUserManager clear user data");
        Log.d(TAG, "clearUser");
        SharedPreferences.Editor prefEditor = mUserManagerPreferences.edit();
        prefEditor.clear();
        prefEditor.apply();
        mUserPreferences.initUserPreferences("standardUser");
        clearUserData();
    }

    /**
     * Notes, chats and person-list sync rows are deleted outright. Block, person and exhibitor
     * rows are kept, and only their planner and favourite flags are cleared.
     */
    private void clearUserData() {
        DaoSession daoSession = DatabaseController.getDaoSession();
        daoSession.getNoteDao().deleteAll();
        daoSession.getChatDao().deleteAll();
        daoSession.getPersonListSyncDao().deleteAll();

        // clear planer
        List<Block> blocksInPlaner = daoSession.getBlockDao().queryBuilder()
                .where(BlockDao.Properties.InPlaner.eq(true))
                .list();
        for (Block currentBlock : blocksInPlaner) {
            currentBlock.setInPlaner(false);
            // Each changed block is written back on its own. Blocks not in the planner are left
            // untouched.
            daoSession.getBlockDao().update(currentBlock);
        }

        PersonDao personDao = daoSession.getPersonDao();
        // delete favorites
        List<Person> allPersons = personDao.loadAll();
        for (Person currentPerson : allPersons) {
            boolean deleteFav = currentPerson.getFavorite();
            if (deleteFav) {
                currentPerson.setFavorite(false);
                // insertOrReplace writes the whole entity back, with the favourite flag now false.
                personDao.insertOrReplace(currentPerson);
            }
        }

        // delete Favorites from exhibitors
        ExhibitorDao exhibitorDao = daoSession.getExhibitorDao();
        List<Exhibitor> allExhibitors = exhibitorDao.queryBuilder().list();
        for (Exhibitor currentExhibitor : allExhibitors) {
            boolean deleteFav = currentExhibitor.getFavorite();
            if (deleteFav) {
                currentExhibitor.setFavorite(false);
                exhibitorDao.insertOrReplace(currentExhibitor);
            }
        }
    }

    /**
     * Inner (non-static) class whose SharedPreferences field is replaced by initUserPreferences,
     * so the single instance serves one user after another. Values read back must have been
     * written with the same scheme (keystore or AES) that is selected at read time.
     */
    public class UserPreferences {
        private static final String EVENT_VOTING = "event_voting";
        private static final String USER_KEY = "user_key";
        private static final String KEYSTORE_ENABLED = "keystoreEnabled";
        private SharedPreferences mCurrentUserPreferences;
        private static final String USER_EMAIL = "userEmail";
        private static final String USER_PASSWORD = "userPassword";
        private static final String SESSION_IDENTIFIER = "sessionIdentifier";
        private static final String LOGIN_DATA = "loginData";
        private static final String DEFAULT_BLOCKS_EXISTS = "defaultBlocksExists";
        private static final String STAY_LOGGED = "stayLogged";

        public void setKeystoreEnabled(boolean enabled) {
            // commit writes synchronously. switchToKeyStore toggles this flag between reads and
            // writes, so its value decides which scheme each later call uses.
            mCurrentUserPreferences.edit().putBoolean(KEYSTORE_ENABLED, enabled).commit();
        }

        public boolean isKeystoreEnabled() {
            return mCurrentUserPreferences.getBoolean(KEYSTORE_ENABLED, false);
        }

        /**
         * Stored as a serialised string. An empty value means no login data, and null is returned.
         */
        public ProfileResponse getLoginData() {
            String loginData = mCurrentUserPreferences.getString(LOGIN_DATA, "");
            if (!loginData.equals("")) {
                return (ProfileResponse) Utils.deSerialiseFromString(loginData);
            }
            return null;
        }

        /**
         * The scheme is picked from the API level and the keystore flag; decryptString returns ""
         * on failure. An empty stored value returns "" without any decryption.
         */
        public String getSessionIdentifier() {
            String encryptedIdentifier = mCurrentUserPreferences.getString(SESSION_IDENTIFIER, "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isKeystoreEnabled()) {
                return !encryptedIdentifier.equals("") ? decryptString(encryptedIdentifier) : "";
            } else {
                String key = mCurrentUserPreferences.getString(USER_KEY, "");
                return !encryptedIdentifier.equals("") ? AESEncryption.getInstance().decodeString(encryptedIdentifier, key) : "";
            }
        }

        /**
         * Same scheme selection and empty-value rule as getSessionIdentifier.
         */
        public String getUserEmail() {
            String encryptedEmail = mCurrentUserPreferences.getString(USER_EMAIL, "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isKeystoreEnabled()) {
                return !encryptedEmail.equals("") ? decryptString(encryptedEmail) : "";
            } else {
                String key = mCurrentUserPreferences.getString(USER_KEY, "");
                return !encryptedEmail.equals("") ? AESEncryption.getInstance().decodeString(encryptedEmail, key) : "";
            }
        }

        /**
         * Same scheme selection and empty-value rule as getSessionIdentifier.
         */
        public String getUserPassword() {
            String encryptedPW = mCurrentUserPreferences.getString(USER_PASSWORD, "");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isKeystoreEnabled()) {
                return !encryptedPW.equals("") ? decryptString(encryptedPW) : "";
            } else {
                String key = mCurrentUserPreferences.getString(USER_KEY, "");
                return !encryptedPW.equals("") ? AESEncryption.getInstance().decodeString(encryptedPW, key) : "";
            }
        }

        public boolean getStayLogged() {
            return mCurrentUserPreferences.getBoolean(STAY_LOGGED, false);
        }

        /**
         * The key is the prefix followed by both ids with no separator. For example, event 12 and
         * survey 3 give "event_voting123".
         */
        public boolean getEventVotingAnswered(long eventId, long surveyId) {
            return mCurrentUserPreferences.getBoolean(EVENT_VOTING + eventId + surveyId, false);
        }

        public boolean getDefaultBlocksExists() {
            return mCurrentUserPreferences.getBoolean(DEFAULT_BLOCKS_EXISTS, false);
        }

        public void setStayLogged(boolean stayLogged) {
            mCurrentUserPreferences.edit().putBoolean(STAY_LOGGED, stayLogged).apply();
        }

        public void setEventVotingAnswered(long eventId, long surveyId) {
            mCurrentUserPreferences.edit().putBoolean(EVENT_VOTING + eventId + surveyId, true).apply();
        }

        public void setDefaultBlocksExists(boolean defaultBlockExistsFlag) {
            mCurrentUserPreferences.edit().putBoolean(DEFAULT_BLOCKS_EXISTS, defaultBlockExistsFlag).apply();
        }

        /**
         * Returns the value stored under USER_KEY, which initUserPreferences and createNewKey fill
         * with an AES key. It is empty when no AES key was generated.
         */
        public String getUser() {
            return mCurrentUserPreferences.getString(USER_KEY, "");
        }

        /**
         * Login data that is null or has no identifier stores "" for both the session identifier
         * and the serialised data. The identifier is re-encrypted and written only when it differs
         * from the currently decrypted one.
         */
        public void setLoginData(ProfileResponse loginData) {
            String loginDataSerialised = "";
            String sessionID = "";
            if (loginData != null && loginData.getIdentifier() != null) {
                sessionID = loginData.getIdentifier();
                loginDataSerialised = Utils.serialiseToString(loginData);
            }
            // getSessionIdentifier decrypts the stored value here, so with the keystore scheme
            // this comparison can run decryptString's failure handling.
            if(!sessionID.equals(getSessionIdentifier())) {
                setSessionIdentifier(sessionID);
            }
            mCurrentUserPreferences.edit().putString(LOGIN_DATA, loginDataSerialised).apply();
        }

        /**
         * The stored ciphertext depends on the scheme active now, so switching the keystore flag
         * without re-saving makes getUserEmail read with the wrong scheme.
         */
        public void setUserEmail(String email) {
            String encryptedEmail;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isKeystoreEnabled()) {
                encryptedEmail = encryptString(email);
            } else {
                String key = mCurrentUserPreferences.getString(USER_KEY, "");
                encryptedEmail = AESEncryption.getInstance().encodeString(email, key);
            }
            mCurrentUserPreferences.edit().putString(USER_EMAIL, encryptedEmail).apply();
        }

        /**
         * Same scheme rule as setUserEmail.
         */
        public void setUserPassword(String password) {
            String encryptedPW;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isKeystoreEnabled()) {
                encryptedPW = encryptString(password);
            } else {
                String key = mCurrentUserPreferences.getString(USER_KEY, "");
                encryptedPW = AESEncryption.getInstance().encodeString(password, key);
            }
            mCurrentUserPreferences.edit().putString(USER_PASSWORD, encryptedPW).apply();
        }

        /**
         * Only re-points to the file named by userID and prepares a key. Nothing is copied from
         * the previous user's file.
         */
        private void setUser(String userID) {
            initUserPreferences(userID);
        }

        /**
         * With the keystore scheme, encryptString("") returns "", so clearing the identifier
         * stores an empty value that the getters treat as unset.
         */
        private void setSessionIdentifier(String identifier) {
            String encryptedIdentifier;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && isKeystoreEnabled()) {
                encryptedIdentifier = encryptString(identifier);
            } else {
                String key = mCurrentUserPreferences.getString(USER_KEY, "");
                encryptedIdentifier = AESEncryption.getInstance().encodeString(identifier, key);
            }
            mCurrentUserPreferences.edit().putString(SESSION_IDENTIFIER, encryptedIdentifier).apply();
        }

        /**
         * Writes "" directly without encryption, which every getter treats as no identifier.
         */
        public void resetSessionIdentifier() {
            mCurrentUserPreferences.edit().putString(SESSION_IDENTIFIER, "").apply();
        }

        private UserPreferences(String userID) {
            initUserPreferences(userID);
        }

        /**
         * Below JELLY_BEAN_MR2, each user file gets its own AES key, generated once on first use
         * and reused afterwards.
         */
        private void initUserPreferences(String userID) {
            mCurrentUserPreferences = Controller.getInstance().getCurrentApplication().getSharedPreferences(userID, Context.MODE_PRIVATE);
            // From JELLY_BEAN_MR2 on, a per-user AES key is created only when key generation
            // fails, and the keystore key is shared by all users.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                createNewKey();
            } else {
                String key = mCurrentUserPreferences.getString(USER_KEY, "");
                if (key.equals("")) {
                    key = AESEncryption.getInstance().generateAESKey();
                    mCurrentUserPreferences.edit().putString(USER_KEY, key).apply();
                }
            }
        }

        /**
         * Migration order matters: the flag is cleared first so the getters read the old values
         * through the AES branch, then set so later reads use the keystore. The setters on
         * JELLY_BEAN_MR2 and later use encryptString only while the flag is set.
         */
        public void switchToKeyStore() {
            setKeystoreEnabled(false);
            String pw = getUserPassword();
            String email = getUserEmail();
            String session = getSessionIdentifier();
            ProfileResponse profile = getLoginData();
            setKeystoreEnabled(true);
            // encryptString now runs because the flag was set on the line above. Each value is
            // written under the keystore scheme.
            setUserPassword(pw);
            setUserEmail(email);
            setSessionIdentifier(session);
            // setSessionIdentifier above already stored the profile's identifier, so setLoginData
            // finds it unchanged and writes only the serialised data.
            setLoginData(profile);
        }

        /**
         * Generates the RSA pair only when the alias is missing, valid from now for one year.
         * Below M it uses KeyPairGeneratorSpec; from M on it uses KeyGenParameterSpec with OAEP
         * padding and SHA-256/SHA-512. Any exception falls back to storing an AES key if the file
         * has none, and leaves the keystore flag unchanged.
         */
        public void createNewKey() {
            try {
                // Create new key if needed
                KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
                keyStore.load(null);
                if (!keyStore.containsAlias(MEA_ALIAS)) {
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 1);
                    KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE);
                    KeyguardManager keyguardManager = (KeyguardManager) Controller.getInstance().getCurrentApplication().getSystemService(Context.KEYGUARD_SERVICE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // Generate a  RSA key pair and save it in Android Keystore
                        KeyPairGeneratorSpec spec;
                        // Encryption-at-rest of the key is requested only when the lock screen is
                        // secure.
                        if (keyguardManager.isKeyguardSecure()) {
                            spec = new KeyPairGeneratorSpec.Builder(Controller.getInstance().getCurrentApplication())
                                    .setAlias(MEA_ALIAS)
                                    .setSubject(new X500Principal("CN=Example Corp, O=Mobile Event App"))
                                    .setSerialNumber(BigInteger.ONE)
                                    .setStartDate(start.getTime())
                                    .setEndDate(end.getTime())
                                    .setEncryptionRequired()
                                    .build();
                        } else {
                            spec = new KeyPairGeneratorSpec.Builder(Controller.getInstance().getCurrentApplication())
                                    .setAlias(MEA_ALIAS)
                                    .setSubject(new X500Principal("CN=Example Corp, O=Mobile Event App"))
                                    .setSerialNumber(BigInteger.ONE)
                                    .setStartDate(start.getTime())
                                    .setEndDate(end.getTime())
                                    .build();
                        }
                        kpg.initialize(spec);
                    } else {
                        KeyGenParameterSpec.Builder builder;
                        // After an earlier keystore failure (flag set in decryptString), the key
                        // is rebuilt without the user-authentication requirement.
                        if (!GlobalPreferences.getInstance().isKeystoreFailed()) {
                            builder = new KeyGenParameterSpec.Builder(
                                    MEA_ALIAS,
                                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                    .setCertificateSubject(new X500Principal("CN=Example Corp, O=Mobile Event App"))
                                    .setCertificateSerialNumber(BigInteger.ONE)
                                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                                    .setKeyValidityStart(start.getTime())
                                    .setKeyValidityEnd(end.getTime())
                                    .setUserAuthenticationRequired(keyguardManager.isDeviceSecure())
                                    .setUserAuthenticationValidityDurationSeconds(LAST_UNLOCK_DURATION)
                                    .setRandomizedEncryptionRequired(true);
                        } else {
                            builder = new KeyGenParameterSpec.Builder(
                                    MEA_ALIAS,
                                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                    .setCertificateSubject(new X500Principal("CN=Example Corp, O=Mobile Event App"))
                                    .setCertificateSerialNumber(BigInteger.ONE)
                                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                                    .setKeyValidityStart(start.getTime())
                                    .setKeyValidityEnd(end.getTime())
                                    .setRandomizedEncryptionRequired(true);
                        }
                        kpg.initialize(builder.build());
                    }
                    kpg.generateKeyPair();
                    // Runs only right after generation. It works on the keystore directly, even
                    // though the keystore flag is not yet set at this point.
                    checkKeystoreFunctionality();
                }
                // Also reached when the alias already exists, so every user file initialised on
                // JELLY_BEAN_MR2 or later gets the flag set when no exception occurs.
                setKeystoreEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
                // An existing AES key is kept, so values already encrypted with it stay readable.
                if (mCurrentUserPreferences.getString(USER_KEY, "").equals("")) {
                    mCurrentUserPreferences.edit().putString(USER_KEY, AESEncryption.getInstance().generateAESKey()).apply();
                }
            }

        }

        /**
         * Encrypts with the public key from the alias's certificate and returns Base64 (DEFAULT
         * flags, so line breaks may appear). Empty input or any exception returns "".
         */
        public String encryptString(String textToEncrypt) {
            String encryptedText = "";
            try {
                KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
                keyStore.load(null);
                KeyStore.PrivateKeyEntry privateKeyEntry;
                privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(MEA_ALIAS, null);
                if (textToEncrypt.isEmpty()) {
                    Log.e(TAG, "Error: textToEncrypt is empty");
                } else {
                    Cipher input;
                    OAEPParameterSpec spec = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    } else {
                        input = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                        // SHA-256 for the main digest and SHA-1 for MGF1. decryptString builds the
                        // identical spec; any difference would fail decryption.
                        spec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
                    }
                    if (spec != null) {
                        input.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey(), spec);
                    } else {
                        input.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
                    }
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    CipherOutputStream cipherOutputStream = new CipherOutputStream(
                            outputStream, input);
                    cipherOutputStream.write(textToEncrypt.getBytes("UTF-8"));
                    // close finishes the cipher; the ciphertext only reaches outputStream after
                    // this call.
                    cipherOutputStream.close();
                    byte[] encryptedBytes = outputStream.toByteArray();
                    encryptedText = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return encryptedText;
            }
            return encryptedText;
        }

        /**
         * Returns "" when the alias has no entry or on any exception. Some exceptions also start
         * recovery: rebuilding the key, wiping data, or prompting for the device credential.
         */
        public String decryptString(String textToDecrypt) {
            String retValue = "";
            try {

                KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
                keyStore.load(null);
                KeyStore.PrivateKeyEntry privateKeyEntry = null;
                Cipher output;
                OAEPParameterSpec spec = null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                } else {
                    output = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                    spec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
                }
                // Entries are retrieved from the keystore using their alias.
                privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(MEA_ALIAS, null);
                // No entry under the alias means nothing can be decrypted, and "" is returned.
                if (privateKeyEntry != null) {
                    if (spec != null) {
                        output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey(), spec);
                    } else {
                        output.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
                    }

                    // Reads the decrypted stream one byte at a time into a list, then copies it
                    // into an array for UTF-8 decoding.
                    CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(textToDecrypt, Base64.DEFAULT)), output);
                    ArrayList<Byte> values = new ArrayList<>();
                    int nextByte;

                    while ((nextByte = cipherInputStream.read()) != -1) {
                        values.add((byte) nextByte);
                    }

                    byte[] bytes = new byte[values.size()];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = values.get(i);
                    }

                    return new String(bytes, 0, bytes.length, "UTF-8");
                }
            } catch (Exception e) {
                // KeyPermanentlyInvalidatedException extends InvalidKeyException, so this block
                // also runs for it the first time; UserNotAuthenticatedException is left to the
                // credential prompt below. The key is
                // then recreated from the keystoreFailed builder, which does not require user
                // authentication. Because the flag is set here, this recovery runs at most once
                // until the flag is reset.
                if (e instanceof InvalidKeyException && !(e instanceof UserNotAuthenticatedException) && !GlobalPreferences.getInstance().isKeystoreFailed()) {
                    Log.e(TAG, "InvalidKeyException: " + e.getMessage());
                    GlobalPreferences.getInstance().setKeystoreFailed(true);
                    deleteKey();
                    createNewKey();
                }
                // Beyond the block above, this branch deletes the key (so the next createNewKey
                // makes a fresh one) and wipes notifications, news sync state and user data. It
                // resets the convention and menu, logs out, and shows the global splash screen
                // when views exist.
                if (e instanceof KeyPermanentlyInvalidatedException) {
                    deleteKey();
                    NotificationQueries.getInstance().deleteNotifications();
                    GlobalPreferences.getInstance().resetNewsSync();
                    UserQueries.getInstance().deleteAllUserData();
                    // Menu, colour and convention resets run only when a convention is currently
                    // selected.
                    if (!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
                        MainMenuFragment.clearMenuNotifiers();
                        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                            // Only when the menu fragment exists is the profile DB sync requested
                            // and the menu reset.
                            GlobalPreferences.getInstance().setNeedProfileDBSync(true);
                            MainMenuFragment.getInstance().resetMenu();
                            MainMenuFragment.reset();
                        }
                        MeaColor.getInstance().updateAll();
                        GlobalPreferences.getInstance().clearConventionHistory();
                        GlobalPreferences.getInstance().setCurrentConvention("");
                    }
                    SessionController.getInstance().logout();
                    MeaUserManager.getInstance().getCurrentUserPreferences().setStayLogged(false);
                    L.resetLocalization();
                    if (ViewController.isInitialized()) {
                        ViewController.getInstance().clearBackStack();
                        ViewController.getInstance().changeFragment(new SplashscreenGlobalFragment(), false, false);
                    }
                } else if (e instanceof UserNotAuthenticatedException) {
                    // Asks the user to confirm the device credential, using request code 1000, and
                    // only when the current activity is in the foreground. This call still returns
                    // "".
                    KeyguardManager keyguardManager = (KeyguardManager) Controller.getInstance().getCurrentApplication().getSystemService(Context.KEYGUARD_SERVICE);
                    Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
                    if (intent != null && Utils.isInForeground(Controller.getInstance().getCurrentActivity())) {
                        Controller.getInstance().getCurrentActivity().startActivityForResult(intent, 1000);
                    }
                }
                // A breadcrumb is recorded for every exception type, not only the handled ones.
                Sentry.addBreadcrumb("KeyStore", e.getMessage());
            }
            return retValue;
        }

        /**
         * The session identifier is cleared first, because anything encrypted with the key cannot
         * be decrypted once the entry is deleted. A delete failure is only logged.
         */
        private void deleteKey() {
            setSessionIdentifier("");
            try {
                KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
                keyStore.load(null);
                keyStore.deleteEntry(MEA_ALIAS);
            } catch (Exception e) {
                Log.e(TAG, "delete Key failed");
                e.printStackTrace();
            }

        }

        /**
         * Encrypts and decrypts a fixed string once with the new key. Only success is logged, but
         * a failing decrypt runs decryptString's recovery handling.
         */
        private void checkKeystoreFunctionality() {
            Log.d(TAG, "checkKeystoreFunctionality()");
            String testString = "MobileEventApp";
            String encrypted = encryptString(testString);
            String decrypted = decryptString(encrypted);
            if (decrypted.equals(testString)) {
                Log.d(TAG, "--> passed");
            }

        }
    }


    /**
     * Null and already registered listeners are ignored. Both the method and the queue are locked,
     * so add, remove and notify never interleave.
     */
    public synchronized void addUserListener(UserListener profileNotifier) {
        synchronized (mUserListeners) {
            if (profileNotifier != null && !mUserListeners.contains(profileNotifier)) {
                mUserListeners.add(profileNotifier);
            }
        }
    }

    /**
     * Null and unregistered listeners are ignored.
     */
    public synchronized void removeUserListener(UserListener profileNotifier) {
        synchronized (mUserListeners) {
            if (profileNotifier != null && mUserListeners.contains(profileNotifier)) {
                mUserListeners.remove(profileNotifier);
            }
        }

    }

    public synchronized boolean hasUserListener(UserListener profileNotifier) {
        synchronized (mUserListeners) {
            return (profileNotifier != null && mUserListeners != null && mUserListeners.contains(profileNotifier));
        }
    }

    /**
     * Afterwards, user events reach nobody until listeners are added again.
     */
    public synchronized void clearUserListeners() {
        synchronized (mUserListeners) {
            mUserListeners.clear();
        }
    }


    @Override
    public synchronized void profileUpdated(Profile profile) {
        synchronized (mUserListeners) {
            for (UserListener listener : mUserListeners) {
                listener.profileUpdated(profile);
            }
        }
    }

    @Override
    public synchronized void profileGroupsUpdated() {
        synchronized (mUserListeners) {
            for (UserListener listener : mUserListeners) {
                listener.profileGroupsUpdated();
            }
        }
    }

    @Override
    public synchronized void userHasChanged(@NonNull String oldUser, @NonNull String newUser) {
        synchronized (mUserListeners) {
            for (UserListener listener : mUserListeners) {
                listener.userHasChanged(oldUser, newUser);
            }
        }
    }

}
