package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.util.L;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Shown by SessionController when the session is finally lost: the user is already logged out, so
 * the only way on is back to the start screen and its login mask.
 */
public class ErrorFragment extends MeaFragment {

    private static final String TAG = ErrorFragment.class.getSimpleName();

    private View mLayout;
    private String mName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.error_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(L.get("generalui//alert//alerttitle//alert_title_error"));
        disableMenuButton();

        MeaRegularTextView errorText = (MeaRegularTextView) mLayout.findViewById(R.id.errorText);
        errorText.setText(R.string.sessionExpired);
        errorText.setTextColor(mColors.getFontColor());

        MeaButton toLogin = (MeaButton) mLayout.findViewById(R.id.errorButton);
        toLogin.setText(L.get("GeneralUI//Button//btn_to_login"));
        toLogin.setBackgroundColor(mColors.getCorporateBackgroundColor());
        toLogin.setTextColor(mColors.getCorporateContrastColor());
        toLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "leaved" makes the start screen open its login mask instead of reloading the
                // configuration.
                SplashscreenGlobalFragment splashscreen = new SplashscreenGlobalFragment();
                Bundle args = new Bundle();
                args.putBoolean("leaved", true);
                splashscreen.setArguments(args);
                mViewController.changeFragment(splashscreen, false, true, true);
            }
        });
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
