package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.network.request.ProfileRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.profile.CachingHelper;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Modal container of the own-profile screens. It owns the title bar (title, close/back button,
 * finish button), an info bar and a loading overlay, shows ProfileFragment first and its sub-screens
 * (description, tags, QR code, ticket) on its child back stack, and posts the profile.
 */
public class ProfileControllerFragment extends MeaFragment {

    private static final String TAG = ProfileControllerFragment.class.getSimpleName();

    /**
     * What the profile screens may ask of their host.
     */
    public interface ProfileControllerCallbacks {
        void changeTitle(String title);

        /**
         * @param close true: the left title-bar button closes the profile, false: it goes back one screen
         */
        void changeBackButton(boolean close);

        void changeFinishButton(boolean enabled, boolean visible);

        /**
         * Shows the fragment in the profile container, optionally on the child back stack.
         */
        void changeFragment(MeaFragment fragment, String tag, boolean addToBackStack);

        void close();

        /** Shows the message in the info bar as an error; "" hides the bar. */
        void error(String message);

        /** Shows the message in the info bar as a warning; "" hides the bar. */
        void warning(String message);

        /** @return the message shown in the info bar, or null */
        Pair<CachingHelper.infoType, String> getError();

        void postProfile(Profile profile, boolean imageChanged);

        void setFullLoadingIndicator(boolean show);

        void setProfileAction(ProfileActions action);

        /** The finish button calls these callbacks' finish(). */
        void setProfileCallbacks(ProfileFragment.ProfileCallbacks callbacks);

        void setProfileChangedWithoutSave(boolean changed);
    }

    private EProfileViewType mViewType = EProfileViewType.profile_global;
    private View mLayout;
    private MeaRegularTextView mInfoBar;
    private String mName;
    private String mDeepLinkTarget;
    private Pair<CachingHelper.infoType, String> mInfo;
    private ProfileFragment.ProfileCallbacks mProfileCallbacks;
    private ProfileActions mProfileAction = ProfileActions.none;
    private boolean mProfileChangedWithoutSave;
    private boolean mPostSucceeded;
    private boolean mPostErrorShown;

    private final View.OnClickListener mFinishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mProfileCallbacks != null) {
                mProfileCallbacks.finish();
            }
        }
    };

    /**
     * Progress of a profile post, as ProfileRequest reports it: 0 started, 1 success, 2 done
     * (after a success or alone on failure), 3 refused, with the message as obj.
     */
    private final Handler mPostHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mPostSucceeded = false;
                    mPostErrorShown = false;
                    mCallbacks.setFullLoadingIndicator(true);
                    break;
                case 1:
                    mPostSucceeded = true;
                    break;
                case 2:
                    mCallbacks.setFullLoadingIndicator(false);
                    if (mPostSucceeded) {
                        profileSaved();
                    } else if (!mPostErrorShown) {
                        mCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_invalid_data"));
                    }
                    break;
                case 3:
                    mCallbacks.setFullLoadingIndicator(false);
                    if (msg.obj instanceof String && !"ErrorCallback".equals(msg.obj)) {
                        mPostErrorShown = true;
                        mCallbacks.error((String) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Handed to the profile screens; they drive the title bar, the info bar and the child back
     * stack through it.
     */
    private final ProfileControllerCallbacks mCallbacks = new ProfileControllerCallbacks() {
        @Override
        public void changeTitle(String title) {
            setTitle(title);
        }

        @Override
        public void changeBackButton(boolean close) {
            enableLeftMultiPurposeButton(close ? R.drawable.close_icon : R.drawable.back_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        @Override
        public void changeFinishButton(boolean enabled, boolean visible) {
            if (visible) {
                enableRightMultiPurposeButton(L.get("generalui//button//btn_finish"), enabled ? mFinishListener : null);
            } else {
                disableRightMultiPurposeButton();
            }
        }

        @Override
        public void changeFragment(MeaFragment fragment, String tag, boolean addToBackStack) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            Fragment current = getChildFragmentManager().findFragmentById(R.id.profileContainer);
            if (addToBackStack && current != null) {
                // the profile underneath keeps its view, so unsaved input and its caching helper stay
                transaction.hide(current).add(R.id.profileContainer, fragment, tag).addToBackStack(tag);
            } else {
                transaction.replace(R.id.profileContainer, fragment, tag);
                if (addToBackStack) {
                    transaction.addToBackStack(tag);
                }
            }
            transaction.commit();
        }

        /**
         * Closes the profile. An expired password has to be renewed first, and unsaved changes are
         * only dropped after asking.
         */
        @Override
        public void close() {
            if (mProfileAction == ProfileActions.pw_expiration) {
                warning(L.get("generalui//label//lbl_pw_is_expired"));
            } else if (mProfileChangedWithoutSave) {
                Utils.alert("", L.get("features//userprofile//alert//alertmessage//alert_msg_unsaved_changes"),
                        L.get("generalui//button//btn_no"), L.get("generalui//button//btn_yes"), null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mProfileChangedWithoutSave = false;
                                dismiss();
                            }
                        }, mActivity);
            } else {
                dismiss();
            }
        }

        @Override
        public void error(String message) {
            showInfo(CachingHelper.infoType.error, message);
        }

        @Override
        public void warning(String message) {
            showInfo(CachingHelper.infoType.warning, message);
        }

        private void showInfo(CachingHelper.infoType type, String message) {
            if (message == null || message.isEmpty()) {
                mInfo = null;
                mInfoBar.setVisibility(View.GONE);
            } else {
                mInfo = new Pair<>(type, message);
                mInfoBar.setText(message);
                mInfoBar.setBackgroundColor(type == CachingHelper.infoType.error
                        ? getResources().getColor(R.color.failColor) : mColors.getCorporateBackgroundColor());
                mInfoBar.setTextColor(type == CachingHelper.infoType.error
                        ? getResources().getColor(R.color.white) : mColors.getCorporateContrastColor());
                mInfoBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Pair<CachingHelper.infoType, String> getError() {
            return mInfo;
        }

        @Override
        public void postProfile(final Profile profile, final boolean imageChanged) {
            new ProfileRequest(mViewType, mPostHandler, imageChanged, false) {
                @Override
                protected void interrupted() {
                    postProfile(profile, imageChanged);
                }
            }.execute(profile);
        }

        @Override
        public void setFullLoadingIndicator(boolean show) {
            mLayout.findViewById(R.id.profileLoading).setVisibility(show ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setProfileAction(ProfileActions action) {
            mProfileAction = action;
        }

        @Override
        public void setProfileCallbacks(ProfileFragment.ProfileCallbacks callbacks) {
            mProfileCallbacks = callbacks;
        }

        @Override
        public void setProfileChangedWithoutSave(boolean changed) {
            mProfileChangedWithoutSave = changed;
        }
    };

    public ProfileControllerFragment() {
    }

    public ProfileControllerFragment(EProfileViewType viewType) {
        mViewType = viewType;
    }

    public ProfileControllerFragment(EProfileViewType viewType, DialogInterface.OnDismissListener onDismissListener) {
        mViewType = viewType;
        if (onDismissListener != null) {
            setOnDismissListener(onDismissListener);
        }
    }

    /**
     * A back press goes back one profile screen, and closes the profile on the first one.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                goBack();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.profile_controller_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        mInfoBar = (MeaRegularTextView) mLayout.findViewById(R.id.infoBar);

        FragmentManager childManager = getChildFragmentManager();
        childManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                mCallbacks.changeBackButton(getChildFragmentManager().getBackStackEntryCount() == 0);
            }
        });
        if (childManager.findFragmentById(R.id.profileContainer) == null) {
            ProfileFragment profileFragment = new ProfileFragment(mViewType, mCallbacks, getDialog());
            if (mDeepLinkTarget != null) {
                profileFragment.initDeepLinkParams(mDeepLinkTarget);
            }
            mCallbacks.changeFragment(profileFragment, ProfileFragment.class.getSimpleName(), false);
        }
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mCallbacks.changeBackButton(getChildFragmentManager().getBackStackEntryCount() == 0);
        mPiwikTracker.trackScreenView(mViewType == EProfileViewType.global ? PiwikTracker.GLOBALE_SETUP : PiwikTracker.PROFILE,
                null, mActivity.getApplicationContext());
    }

    private void goBack() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        } else {
            mCallbacks.close();
        }
    }

    /**
     * After a saved initial set-up, or a renewed password outside a convention, the start flow
     * goes on: the screen below (start screen or login) receives the convention list and enters it.
     */
    private void profileSaved() {
        mProfileChangedWithoutSave = false;
        dismiss();
        if (mViewType == EProfileViewType.global || mProfileAction == ProfileActions.pw_expiration
                && mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            mNetworkController.handleRequest(EEventType.getConvention);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        getOnDismissListener().onDismiss(dialog);
    }

    public EProfileViewType getCurrentView() {
        return mViewType;
    }

    /**
     * @param query "profile/&lt;target&gt;", the target ("qr-code", "ticket", "pw-expired") is handed
     *              to ProfileFragment
     */
    @Override
    public boolean initDeepLinkParams(String query) {
        String[] params = query == null ? new String[0] : query.split("/");
        if (params.length > 1) {
            mDeepLinkTarget = params[1];
        }
        return super.initDeepLinkParams(query);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
