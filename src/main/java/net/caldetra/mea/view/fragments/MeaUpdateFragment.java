/*
 * Builds an update prompt whose behaviour hangs on one boolean argument. newInstance stores the
 * flag in the arguments bundle, and onCreateView reads it back to pick the title and message
 * texts. The same flag decides whether the dialog can be dismissed and whether the later link
 * appears. The update button leads to openStore, which tries the store app's URI and falls back to
 * the store's web page.
 */
package net.caldetra.mea.view.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Modal app-update prompt of the marketplace (MarketVersionRequest): "can update" offers the store
 * and a "later", "must update" only the store and cannot be closed.
 */
public class MeaUpdateFragment extends MeaFragment {

    private static final String TAG = MeaUpdateFragment.class.getSimpleName();
    private static final String ARG_MUST_UPDATE = "mustUpdate";

    private String mName;

    /**
     * Use this factory rather than the constructor. A fragment made without it has no arguments,
     * and onCreateView then treats it as the optional prompt.
     */
    public static MeaUpdateFragment newInstance(boolean mustUpdate) {
        MeaUpdateFragment fragment = new MeaUpdateFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MUST_UPDATE, mustUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.mea_update_fragment, container, false);
        // Missing arguments count as false, so by default the dialog stays closable.
        boolean mustUpdate = getArguments() != null && getArguments().getBoolean(ARG_MUST_UPDATE);
        // In the required case the back key and taps outside the dialog cannot close it, and the
        // later link is hidden below, so the store button is the only control left.
        setCancelable(!mustUpdate);

        ((MeaRegularTextView) layout.findViewById(R.id.updateTitle)).setText(
                mustUpdate ? R.string.app_update_required_title : R.string.app_update_title);
        ((MeaRegularTextView) layout.findViewById(R.id.updateMessage)).setText(
                mustUpdate ? R.string.app_update_required_message : R.string.app_update_message);

        MeaButton update = (MeaButton) layout.findViewById(R.id.updateButton);
        update.setText(R.string.app_update_button);
        update.setBackgroundColor(getResources().getColor(R.color.meaBlue));
        update.setTextColor(getResources().getColor(R.color.white));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });

        MeaRegularTextView later = (MeaRegularTextView) layout.findViewById(R.id.laterButton);
        later.disableColorChange();
        if (mustUpdate) {
            // GONE rather than INVISIBLE, so the hidden link leaves no empty space in the layout.
            later.setVisibility(View.GONE);
        } else {
            later.setText(R.string.app_update_later);
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // This is reached only for the optional prompt, so the activity is told only when the
            // user could still decline.
            mActivity.setAppUpdatePossibilityShown();
        }
        return layout;
    }

    /**
     * The app's page in the store app, or on the store's web site without a store app.
     */
    private void openStore() {
        String packageName = mActivity.getPackageName();
        try {
            // The market: scheme is handled by an installed store app. Without one, startActivity
            // throws ActivityNotFoundException and the web page is tried instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // The same package id on the store's web page, which a browser opens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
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
