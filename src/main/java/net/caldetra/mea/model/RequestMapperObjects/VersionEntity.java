package net.caldetra.mea.model.RequestMapperObjects;

import android.support.annotation.Nullable;

/**
 * A snapshot of the server's data versions, global or of one convention, together with the newest
 * app version.
 */
public class VersionEntity {

    public enum eVersionsType {
        eGlobal, eConvention
    }

    private final eVersionsType mType;
    private final int mPersonsVersion;
    private final int mOfflineDataVersion;
    private final int mConfigurationVersion;
    private final String mAppVersion;
    private final String mAppLink;
    private final Long mChatUnixTS;
    private final Long mUserDataUnixTS;
    /**
     * -1 when the versions were read without error.
     */
    private int mErrorCode = -1;

    /**
     * @param chatUnixTS     time of the newest chat change, null when unknown
     * @param userDataUnixTS time of the newest user-data change, null when unknown
     */
    public VersionEntity(eVersionsType type, int personsVersion, int offlineDataVersion, int configurationVersion,
                         String appVersion, String appLink, @Nullable Long chatUnixTS, @Nullable Long userDataUnixTS) {
        mType = type;
        mPersonsVersion = personsVersion;
        mOfflineDataVersion = offlineDataVersion;
        mConfigurationVersion = configurationVersion;
        mAppVersion = appVersion;
        mAppLink = appLink;
        mChatUnixTS = chatUnixTS;
        mUserDataUnixTS = userDataUnixTS;
    }

    public eVersionsType getType() {
        return mType;
    }

    public int getPersonsVersion() {
        return mPersonsVersion;
    }

    public int getOfflineDataVersion() {
        return mOfflineDataVersion;
    }

    public int getConfigurationVersion() {
        return mConfigurationVersion;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * @return the store link of the newest app version
     */
    public String getAppLink() {
        return mAppLink;
    }

    @Nullable
    public Long getChatUnixTS() {
        return mChatUnixTS;
    }

    @Nullable
    public Long getUserDataUnixTS() {
        return mUserDataUnixTS;
    }

    /**
     * @return -1 when there was no error, else the HTTP status of the failed request
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }
}
