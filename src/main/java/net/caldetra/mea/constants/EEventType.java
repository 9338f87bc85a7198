package net.caldetra.mea.constants;

/**
 * The network jobs that NetworkController queues; listeners receive the type with each result.
 */
public enum EEventType {
    downloadSingleImage,
    getMembers,
    getVersions,
    getOfflineData,
    getConvention,
    getConfiguration,
    getWeather,
    getAppVersion,
    getConfigVersion,
    globalConfig,
    getOfflineDataVersion,
    downloadConfigurationPictures,
    downloadSingleDocument,
    getEventSurvey,
    getWOIPostFeed,
    postQuestion,
    postRating,
    validateToken
}
