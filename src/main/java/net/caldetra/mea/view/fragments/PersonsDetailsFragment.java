/*
 * Shows one person's profile for the current convention, rebuilt from a fresh database lookup each
 * time the fragment starts. The person id travels in the fragment arguments, so a fragment
 * re-created through the empty constructor still finds it; onCreateView reads it back before
 * onStart uses it. onStart fills the picture, name, subtitle and description, then addActions
 * rebuilds the button row from the login state, global preferences and the person's convention
 * profile. addAction builds each icon or text button, and addLinkAction makes an icon button open
 * a URL through the view controller.
 */
package net.caldetra.mea.view.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.PersonListAdapter;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * A person's (or speaker's) profile: picture, name, position, company and city, description, and
 * the actions the person and the convention allow: favourite, chat, e-mail, XING, LinkedIn and
 * the person's exhibitor.
 */
public class PersonsDetailsFragment extends MeaFragment {

    /**
     * Log tag for the warning written when no mail app can handle the e-mail action.
     */
    private static final String TAG = "PersonsDetailsFragment";

    /**
     * Key under which the constructor stores the person id and onCreateView reads it back.
     */
    private static final String ARG_PERSON_ID = "PERSON_ID";

    private String mPersonId;
    /**
     * Title set through setName; when it is null, onStart uses the person's full name instead.
     */
    private String mName;

    /**
     * Public for re-creation; the person id comes back from the arguments.
     */
    public PersonsDetailsFragment() {
    }

    /**
     * The id goes into the arguments rather than a field, so it is still there after the system
     * re-creates the fragment with the empty constructor.
     */
    public PersonsDetailsFragment(String personId) {
        Bundle args = new Bundle();
        args.putString(ARG_PERSON_ID, personId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every view creation because a re-created instance starts with mPersonId null.
        mPersonId = getArguments().getString(ARG_PERSON_ID);
        View layout = inflater.inflate(R.layout.detail_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        enableBackButton();
        // The person is looked up on every start, so the screen shows current data when the user
        // returns to it.
        final Person person = new PersonQueries().getPersonById(mPersonId, mGlobalPreferences.getCurrentConventionString(), false, false);
        // With no such person in the current convention, errorHandling runs and nothing else is
        // filled in.
        if (person == null) {
            errorHandling();
            return;
        }
        String fullName = PersonListAdapter.fullName(person);
        setTitle(mName != null ? mName : fullName);
        mPiwikTracker.trackScreenView(PiwikTracker.PERSON_DETAIL + "/" + mPersonId, fullName, mActivity.getApplicationContext());
        View layout = getView();

        ImageView image = (ImageView) layout.findViewById(R.id.detailImage);
        image.setVisibility(View.VISIBLE);
        // An empty photo path hands Glide null, so the letter tile built from first and last name
        // stays as the image.
        MeaGlide.with(this).load(Utils.hasContent(person.getFotoPath()) ? person.getFotoPath() : null)
                .apply(new RequestOptions().dontAnimate().placeholder(new BitmapDrawable(getResources(),
                        new LetterTileProvider(mActivity).getLetterTile(person.getFirstname(), person.getLastname()))))
                .into(image);

        showText((TextView) layout.findViewById(R.id.detailTitle), fullName, mColors.getFontColor());
        // Joins the position, company and city that have content, one per line; for example,
        // position "CTO", no company and city "Berlin" give "CTO\nBerlin". If all three are empty,
        // showText hides the subtitle.
        StringBuilder info = new StringBuilder();
        for (String part : new String[]{person.getCompanyPosition(), person.getCompany(), person.getCity()}) {
            if (Utils.hasContent(part)) {
                info.append(info.length() > 0 ? "\n" : "").append(part);
            }
        }
        showText((TextView) layout.findViewById(R.id.detailSubtitle), info.toString(), mColors.getLighterFontColor());
        TextView description = (TextView) layout.findViewById(R.id.detailText);
        // A missing description becomes "", which showText turns into a hidden view.
        showText(description, Utils.hasContent(person.getDesc()) ? Utils.prepareContent(person.getDesc()) : "", mColors.getFontColor());
        description.setLinkTextColor(mColors.getCorporateLinkColor());
        description.setMovementMethod(new LinkToWebView(getFragmentManager(), "PersonDetail"));

        addActions((LinearLayout) layout.findViewById(R.id.detailActions), person);
    }

    private void addActions(LinearLayout actions, final Person person) {
        // onStart runs again after each restart, and without clearing, the buttons would pile up.
        actions.removeAllViews();
        // This is the person's profile for the current convention; when none exists it is null,
        // which removes the chat, e-mail and exhibitor buttons.
        ConventionProfile profile = mDaoSession.getConventionProfileDao().queryBuilder()
                .where(ConventionProfileDao.Properties.Person_id.eq(mPersonId), ConventionProfileDao.Properties.Convention_id.eq(currentConvention))
                .unique();
        boolean loggedIn = mSessionController.isLoggedIn();
        // Short-circuits on loggedIn, so the login data is only read when a user is logged in.
        boolean isMe = loggedIn && mPersonId.equals(mSessionController.getLoginData().getProfile().getMemberId());

        if (loggedIn) {
            PersonListAdapter.bindFavorite((ImageView) addAction(actions, null, android.R.drawable.btn_star_big_off), person);
        }
        // Chat needs every condition: logged in, not one's own profile, chat switched on, and the
        // person's profile allowing it with exactly "yes".
        if (loggedIn && !isMe && mGlobalPreferences.getChatEnabled() && profile != null && "yes".equals(profile.getChat_allowed())) {
            addAction(actions, L.get("features//persons//persondetail//button//btn_chat"), 0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatDetailFragment chat = new ChatDetailFragment();
                    chat.setReceiverID(mPersonId);
                    chat.setReceiverName(person.getFirstname() + " " + person.getLastname());
                    chat.setReceiverFirstName(person.getFirstname());
                    chat.setReceiverLastName(person.getLastname());
                    mViewController.changeFragment(chat, true, true);
                }
            });
        }
        // E-mail needs no login, only the profile's "yes" and a non-empty address.
        if (profile != null && "yes".equals(profile.getEmail_allowed()) && Utils.hasContent(person.getEmail())) {
            addAction(actions, L.get("features//persons//persondetail//button//btn_email"), 0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Without an app for mailto, the exception is caught and logged, and the
                        // tap does nothing.
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + person.getEmail())));
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, "no mail app");
                    }
                }
            });
        }
        if (mGlobalPreferences.getXingMemberEnabled() && Utils.hasContent(person.getXing())) {
            addLinkAction(actions, R.drawable.xing, person.getXing());
        }
        if (mGlobalPreferences.getLinkedInMemberEnabled() && Utils.hasContent(person.getLinkedIn())) {
            addLinkAction(actions, R.drawable.linkedin, person.getLinkedIn());
        }
        if (profile != null && Utils.hasContent(profile.getExhibitor_id())) {
            // Parsed once while the row is built, so the click handler only carries the number.
            final long exhibitorId = Long.parseLong(profile.getExhibitor_id());
            addAction(actions, L.get("features//pointsofinterest//label//lbl_open_exhibitor"), 0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewController.changeFragment(new ExhibitorDetailsFragment(exhibitorId), true, true, false);
                }
            });
        }
    }

    private void addLinkAction(LinearLayout actions, int iconRes, final String url) {
        addAction(actions, null, iconRes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewController.changeFragment(url, true, false, false);
            }
        });
    }

    /**
     * An icon (label null) or a text button in the action row.
     */
    private View addAction(LinearLayout actions, String label, int iconRes) {
        // The row height for every button; padding is a fifth of it, e.g. 80 px gives 16 px.
        int size = (int) Utils.convertDpToPixel(40);
        View action;
        if (label == null) {
            ImageView icon = new ImageView(mActivity);
            icon.setImageResource(iconRes);
            icon.setPadding(size / 5, size / 5, size / 5, size / 5);
            action = icon;
        } else {
            TextView text = new MeaRegularTextView(mActivity);
            text.setText(label);
            text.setTextColor(mColors.getCorporateLinkColor());
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setPadding(size / 5, 0, size / 5, 0);
            action = text;
        }
        // Icons are square (size × size), and text buttons are as wide as their text but equally
        // tall.
        actions.addView(action, new LinearLayout.LayoutParams(label == null ? size : ViewGroup.LayoutParams.WRAP_CONTENT, size));
        return action;
    }

    private static void showText(TextView view, CharSequence text, int color) {
        view.setText(text);
        view.setTextColor(color);
        // Empty text hides the view, so absent fields take no space.
        view.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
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
