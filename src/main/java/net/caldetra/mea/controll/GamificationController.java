/*
 * Applies ranking results from the server to the logged-in user's score and rank, keeping the
 * session profile, the stored convention profile row and the main menu in step. It caches the
 * current user id and convention id in static fields that are seeded from the session and
 * preferences at class load. Two listeners keep them current, and handleRankingProfile
 * re-subscribes both on every call. handleRankingProfile may fetch notifications, then hands the
 * update to updateScoreAndRank, off the main thread, which applies it only when the ranking
 * matches the cached user and convention.
 */
package net.caldetra.mea.controll;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.interfaces.ConventionListener;
import net.caldetra.mea.interfaces.UserListener;
import net.caldetra.mea.model.RequestMapperObjects.RankingProfileEntity;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.entity.login.ProfileResponse;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.NotificationRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.fragments.MainMenuFragment;

public class GamificationController {
    private static final String TAG                     = GamificationController.class.getSimpleName();
    /**
     * Both fields are read once at class load; afterwards they change only through the listeners
     * below, which are subscribed from the first handleRankingProfile call on.
     */
    private static Long currentConventionId             = GlobalPreferences.getInstance().getCurrentConventionLong();
    /**
     * Empty string when nobody is logged in at class load.
     */
    private static String currentUserId                 = SessionController.getInstance().isLoggedIn() ? SessionController.getInstance().getLoginData().getProfile().getMemberId() : "";

    private static UserListener userListener = new UserListener() {
        @Override
        public void profileUpdated(Profile profile) {

        }

        @Override
        public void profileGroupsUpdated() {

        }

        @Override
        public void userHasChanged(@NonNull String prevUserId, @NonNull String newUserId) {
            Log.e(TAG, "userHasChanged");
            currentUserId = newUserId;
        }
    };
    private static ConventionListener.ConventionState conventionStateListener = new ConventionListener.ConventionState() {
        @Override
        public void onConventionStateChanged(@Nullable Long oldConventionId, @Nullable Long newConventionId) {
            Log.e(TAG, "onConventionStateChanged");
            currentConventionId = newConventionId;
        }
    };

    // Constructor
    private GamificationController() {}

    // -- Ranking profile handling
    public static void handleRankingProfile(final RankingProfileEntity rankingProfile) {
        // Removing before adding keeps a single subscription per listener, however many ranking
        // profiles arrive.
        ConventionController.removeConventionStateListener(conventionStateListener);
        ConventionController.addConventionStateListener(conventionStateListener);

        MeaUserManager.getInstance().removeUserListener(userListener);
        MeaUserManager.getInstance().addUserListener(userListener);

        // A null profile or a missing session does nothing more, although the listeners are
        // subscribed either way.
        if (rankingProfile != null && SessionController.getInstance()
                                                       .isLoggedIn()) {
            // -- fetch notifications on first gamification points
            if (rankingProfile.isFirstGamificationPoints()) {
                sendNotificationRequest();
            }

            // -- update score and rank
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                // On the main thread the update moves to a new thread because it queries and
                // writes the database; any other caller runs it directly.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateScoreAndRank(rankingProfile.getScore(), rankingProfile.getRank(), rankingProfile.getPersonId(), rankingProfile.getConventionId());
                    }
                }).start();
            } else {
                updateScoreAndRank(rankingProfile.getScore(), rankingProfile.getRank(), rankingProfile.getPersonId(), rankingProfile.getConventionId());
            }
        }
    }
    /**
     * Applies the update only if the session user equals currentUserId, ranking is enabled and the
     * ranking's convention equals currentConventionId; for example a ranking for convention 7
     * while 8 is current is dropped.
     */
    @WorkerThread
    private static void updateScoreAndRank(int score, int rank, @NonNull String personId, @NonNull Long conventionId) {
        final SessionController session = SessionController.getInstance();
        if (session.isLoggedIn() && session.getLoginData().getProfile().getMemberId().equals(currentUserId) && GlobalPreferences.getInstance().isRankingEnabled() && currentConventionId != null && currentConventionId.equals(conventionId)) {
            ConventionProfileDao convProfileDao = DatabaseController.getDaoSession().getConventionProfileDao();

            ProfileResponse profileResponse = session.getLoginData();
            Profile currentProfile = session.getLoginData()
                                            .getProfile();

            // The old values are captured before being overwritten, because the menu update below
            // receives them.
            final int oldScore = currentProfile.getMemberPoints();
            final int oldRank = currentProfile.getMemberRank();

            currentProfile.setMemberPoints(score);
            currentProfile.setMemberRank(rank);

            profileResponse.setProfile(currentProfile);
            // Running login again with the modified response is how the new points and rank reach
            // the session.
            SessionController.getInstance().login(profileResponse);

            // unique() yields the row for this person and convention, or null when none is stored;
            // in that case only the session is updated.
            ConventionProfile personsConvProfile = convProfileDao.queryBuilder()
                                                                 .where(ConventionProfileDao.Properties.Person_id.eq(personId), ConventionProfileDao.Properties.Convention_id.eq(conventionId))
                                                                 .unique();

            if (personsConvProfile != null) {
                personsConvProfile.setScore(score);
                personsConvProfile.setRank(rank);

                convProfileDao.update(personsConvProfile);
            }

            final BasicActivity activity = Controller.getInstance().getCurrentActivity();
            // The menu is touched only for a live activity whose state is not saved, and only when
            // score or rank actually changed.
            if (activity != null && !activity.isDestroyed() && !activity.isActivityStateIsSaved()) {
                if (oldScore != score || oldRank != rank) {
                    MainMenuFragment.getInstance().updateGamification(oldScore, oldRank);
                }
            }
        }
    }

    private static void sendNotificationRequest() {
        Log.e(TAG, "send notification request get for gamification ");
        // -- check new local notifications
        NotificationRequest request = new NotificationRequest(BaseRequest.eIndicator.notification, "", false) {
            @Override
            protected void interrupted() {
                // Retries with a fresh request, with no limit on attempts.
                sendNotificationRequest();
            }
        };
        request.execute(NotificationRequest.eActionType.get);
    }
}
