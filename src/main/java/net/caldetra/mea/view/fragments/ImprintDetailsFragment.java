/*
 * Shows one of five legal or information sections inside a single inflated layout. newInstance
 * stores a section id in the arguments, onCreate reads it back, and onCreateView inflates the
 * layout that onStart fills. On every start, onStart sets the text, colors and link handlers of
 * all sections, whichever one is selected. Only after that does updateView hide all five scroll
 * views and reveal the one matching the id. Section texts come from mGlobalPreferences through
 * Utils.prepareContent, and labels from L.get.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class ImprintDetailsFragment extends MeaFragment {

    private static final String TAG = "ImprintDetailsFragment";
    /**
     * Root of the inflated layout. It is set in onCreateView and searched by every lookup in
     * onStart, so onStart relies on onCreateView having run first.
     */
    private View mImprintLayout;
    /**
     * Each instance keeps its own five fields. updateView runs later in
     * the same onStart that assigns them, so it works on the views of the instance being started.
     */
    private ScrollView mImprintScrollView;
    private ScrollView mPolicyScrollView;
    private ScrollView mTermsScrollView;
    private ScrollView mCookieScrollView;
    private ScrollView mRealizationScrollView;

    /**
     * The id goes into the argument bundle under "IMPRINT_ID", and onCreate reads it back under
     * the same key. Ids 0 to 4 select the imprint, policy, terms, cookie and realization scroll
     * views in updateView.
     */
    public static ImprintDetailsFragment newInstance(int imprintID) {
        ImprintDetailsFragment fragmentFirst = new ImprintDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("IMPRINT_ID", imprintID);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    /**
     * Section id read from the arguments in onCreate; it drives the switch in updateView.
     */
    private int mImprintId;
    private DialogInterface.OnDismissListener mOnDismissListenerBeacons;
    /**
     * Static, so one value is shared by every instance: setName on any instance changes what
     * getName returns on all of them.
     */
    private static String mName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");


        if (getArguments() != null) {
            // A missing key defaults to 0, which shows the imprint section. With no arguments at
            // all the field keeps its default of 0 as well.
            mImprintId = getArguments().getInt("IMPRINT_ID", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        // Inflated without attaching to the container, since the framework attaches the returned
        // view itself.
        mImprintLayout = inflater.inflate(R.layout.imprint_details, container, false);
        mImprintLayout.setBackgroundColor(mColors.getBackgroundColor());

        return mImprintLayout;
    }

    @Override
    public void onStart() {

        Log.d(TAG, "onStart");

        // These lookups repeat on every start, so the fields always point at views of the
        // currently inflated layout.
        mImprintScrollView = (ScrollView) mImprintLayout.findViewById(R.id.imprint_sv);
        mPolicyScrollView = (ScrollView)mImprintLayout.findViewById(R.id.policy_sv);
        mTermsScrollView = (ScrollView) mImprintLayout.findViewById(R.id.terms_sv);
        mCookieScrollView = (ScrollView) mImprintLayout.findViewById(R.id.cookie_sv);
        mRealizationScrollView = (ScrollView)mImprintLayout.findViewById(R.id.realization_sv);

        //Imprint Text
        MeaRegularTextView imprintText = (MeaRegularTextView)mImprintLayout.findViewById(R.id.imprintText);
        imprintText.setLinkTextColor(mColors.getCorporateLinkColor());
        imprintText.setText(Utils.prepareContent(mGlobalPreferences.getImprint()));
        imprintText.setTextColor(mColors.getFontColor());
        // Each text gets its own LinkToWebView movement method, so link taps in that text go
        // through this handler. The handler carries the section label and the current convention
        // string.
        imprintText.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(), "Imprint", "convention id: " + mGlobalPreferences.getCurrentConventionString()));

        //Privacy Policy
        MeaRegularTextView policyText = (MeaRegularTextView)mImprintLayout.findViewById(R.id.policyText);
        policyText.setLinkTextColor(mColors.getCorporateLinkColor());
        policyText.setText(Utils.prepareContent(mGlobalPreferences.getPolicy()));
        policyText.setTextColor(mColors.getFontColor());
        policyText.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(), "Policy", "convention id: " + mGlobalPreferences.getCurrentConventionString()));

        //start PIWIK Section
        MeaMenuIconTextView piwikIcon = (MeaMenuIconTextView)mImprintLayout.findViewById(R.id.piwikIcon);
        MeaRegularTextView piwikHeadline = (MeaRegularTextView) mImprintLayout.findViewById(R.id.piwikHeadline);
        MeaRegularTextView piwikText = (MeaRegularTextView) mImprintLayout.findViewById(R.id.piwikText);
        piwikIcon.setTextColor(mColors.getCorporateLinkColor());
        // The icon views receive a glyph code point as text and are colored with the corporate
        // link color, like the other icons below.
        piwikIcon.setText("\uea7a");
        piwikHeadline.setText(L.get("Features//Imprint//Policy//Label//lbl_piwik_headline"));
        piwikHeadline.setTextColor(mColors.getCorporateLinkColor());
        piwikText.setTextColor(mColors.getFontColor());
        piwikText.setText(Utils.prepareContent(mGlobalPreferences.getPolicyPiwik()));
        piwikText.setLinkTextColor(mColors.getCorporateLinkColor());
        piwikText.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(), "Piwik", "convention id: " + mGlobalPreferences.getCurrentConventionString()));
        //End PIWIK section

        //Terms of Use
        TextView termsText = (TextView) mImprintLayout.findViewById(R.id.termsText);
        termsText.setLinkTextColor(mColors.getCorporateLinkColor());
        termsText.setText(Utils.prepareContent(mGlobalPreferences.getTerms()));
        termsText.setTextColor(mColors.getFontColor());
        termsText.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(), "Terms", "convention id: " + mGlobalPreferences.getCurrentConventionString()));

        //Cookie
        TextView cookiesText = (TextView) mImprintLayout.findViewById(R.id.cookieText);
        cookiesText.setLinkTextColor(mColors.getCorporateLinkColor());
        cookiesText.setText(Utils.prepareContent(mGlobalPreferences.getCookie()));
        cookiesText.setTextColor(mColors.getFontColor());
        cookiesText.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(), "Cookie", "convention id: " + mGlobalPreferences.getCurrentConventionString()));

        //Realization
        //MEA Branding
        RelativeLayout meaBranding = (RelativeLayout)mRealizationScrollView.findViewById(R.id.meaBranding);
        ImageView meaIcon = (ImageView) mRealizationScrollView.findViewById(R.id.meaIcon);
        MeaRegularTextView meaLabel = (MeaRegularTextView)mRealizationScrollView.findViewById(R.id.meaLabel);
        MeaRegularTextView meaSlogan1 = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.meaSlogan1);
        MeaRegularTextView meaSlogan2 = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.meaSlogan2);
        //Vendor contact details
        MeaRegularTextView caldetraAG = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.caldetraAG);
        MeaMenuIconTextView officeIcon = (MeaMenuIconTextView) mRealizationScrollView.findViewById(R.id.officeIcon);
        MeaRegularTextView officeText = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.officeText);
        MeaMenuIconTextView contactIcon = (MeaMenuIconTextView) mRealizationScrollView.findViewById(R.id.contactIcon);
        MeaRegularTextView contactText = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.contactText);
        MeaMenuIconTextView websiteIcon = (MeaMenuIconTextView) mRealizationScrollView.findViewById(R.id.websiteIcon);
        MeaRegularTextView websiteText = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.websiteText);
        MeaMenuIconTextView ceoIcon = (MeaMenuIconTextView) mRealizationScrollView.findViewById(R.id.ceoIcon);
        MeaRegularTextView ceoText = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.ceoText);

        meaIcon.setColorFilter(mColors.getMeaBlueColor());
        meaLabel.setText("Event App by Example Vendor");

        meaSlogan1.setTextColor(mColors.getMeaBlueColor());
        meaSlogan1.setTypeface(Typeface.DEFAULT_BOLD);
        meaSlogan1.setText("Boost engagement. ");

        meaSlogan2.setTextColor(mColors.getMeaBlueColor());
        meaSlogan2.setTypeface(Typeface.DEFAULT_BOLD);
        meaSlogan2.setText("Build excitement.");

        // The listener sits on the whole branding layout, so a tap anywhere on its icon, label or
        // slogans passes the vendor URL to changeFragment.
        meaBranding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewController.changeFragment("https://www.vendor.example", true, false, false);
            }
        });
        caldetraAG.setText("Example Vendor");
        caldetraAG.setTypeface(Typeface.DEFAULT_BOLD);
        caldetraAG.setTextColor(mColors.getFontColor());

        officeIcon.setText("\ue9f4");
        officeIcon.setTextColor(mColors.getCorporateLinkColor());
        // The address, contact, web and CEO texts come from localization keys through L.get, not
        // from mGlobalPreferences like the section texts above.
        officeText.setText(Utils.prepareContent(L.get("Features//Imprint//Realization//Label//lbl_realization_address")));
        officeText.setTextColor(mColors.getFontColor());

        contactIcon.setText("\ue9ed");
        contactIcon.setTextColor(mColors.getCorporateLinkColor());
        contactText.setText(Utils.prepareContent(L.get("Features//Imprint//Realization//Label//lbl_realization_contact")));
        contactText.setTextColor(mColors.getFontColor());
        contactText.setLinkTextColor(mColors.getCorporateLinkColor());
        contactText.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(), "Realization", "ConventionId: " + mGlobalPreferences.getCurrentConventionString()));

        websiteIcon.setText("\ueb10");
        websiteIcon.setTextColor(mColors.getCorporateLinkColor());
        websiteText.setText(Utils.prepareContent(L.get("Features//Imprint//Realization//Label//lbl_realization_web")));
        websiteText.setTextColor(mColors.getFontColor());
        websiteText.setLinkTextColor(mColors.getCorporateLinkColor());
        // Kept in a local variable so that openUrlExtern(true) can be called before it is
        // attached. It is the only handler in this fragment configured that way.
        final LinkToWebView linkToWebView = new LinkToWebView(mActivity.getSupportFragmentManager(), "Realization", "ConventionId: " + mGlobalPreferences.getCurrentConventionString());
        linkToWebView.openUrlExtern(true);
        websiteText.setMovementMethod(linkToWebView);
        websiteText.disableColorChange();


        ceoIcon.setText("\uea48");
        ceoIcon.setTextColor(mColors.getCorporateLinkColor());
        ceoText.setText(Utils.prepareContent(L.get("Features//Imprint//Realization//Label//lbl_realization_ceo")));
        ceoText.setTextColor(mColors.getFontColor());
        ceoText.setLinkTextColor(mColors.getCorporateLinkColor());
        ceoText.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(), "Realization", "ConventionId: " + mGlobalPreferences.getCurrentConventionString()));


        // This must run after the scroll view fields above are assigned, or it reads stale views
        // or null.
        updateView();

        // super.onStart runs last, after all views are filled and the visible section is chosen.
        super.onStart();
    }

    @Override
    public String getName() {
        return mName;
    }
    @Override
    public void setName(String name) {
        mName = name;
}

    /**
     * Sets all five scroll views to GONE first so that at most one section shows. An id outside 0
     * to 4 matches no case and leaves all five hidden.
     */
    private void updateView() {

        Log.d(TAG, "updateView");

        mImprintScrollView.setVisibility(View.GONE);
        mPolicyScrollView.setVisibility(View.GONE);
        mTermsScrollView.setVisibility(View.GONE);
        mCookieScrollView.setVisibility(View.GONE);
        mRealizationScrollView.setVisibility(View.GONE);
        switch (mImprintId) {

            case 0:
                mImprintScrollView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mPolicyScrollView.setVisibility(View.VISIBLE);
                // The Piwik layout is only ever made visible here, never hidden, so otherwise it
                // keeps its inflated visibility. Both "-1" and an empty id count as no Piwik; an
                // id such as "7" shows it.
                if(!mGlobalPreferences.getPiwikId().equals("-1") && !mGlobalPreferences.getPiwikId().isEmpty()) {
                    mPolicyScrollView.findViewById(R.id.piwikLayout).setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                mTermsScrollView.setVisibility(View.VISIBLE);
                break;
            case 3:
                mCookieScrollView.setVisibility(View.VISIBLE);
                break;
            case 4:
                mRealizationScrollView.setVisibility(View.VISIBLE);
                break;
        }
    }
}
