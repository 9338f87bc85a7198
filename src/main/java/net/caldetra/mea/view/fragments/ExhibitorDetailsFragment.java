/*
 * Builds the details screen of one exhibitor entirely from the local database. The exhibitor id
 * travels in the fragment arguments: the id constructor writes it, onCreateView reads it back, and
 * onStart loads the exhibitor with it. If no exhibitor is found, errorHandling runs and nothing
 * else is built. Otherwise onStart fills the logo, the name and, for a logged-in user, a favourite
 * star, and then adds one person row for each convention profile linked to this exhibitor in the
 * current convention. The star and the rows use the same static binders as the list screens.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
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
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.PersonListAdapter;

/**
 * An exhibitor: logo, name, the favourite star (logged-in users; synced with the user data) and
 * the participants who represent it.
 */
public class ExhibitorDetailsFragment extends MeaFragment {

    private static final String TAG = "ExhibitorDetailsFragment";

    /**
     * Argument key shared by the id constructor, which writes it, and onCreateView, which reads
     * it.
     */
    private static final String ARG_EXHIBITOR_ID = "EXHIBITOR_ID";

    private Long mExhibitorId;
    private String mName;

    /**
     * Public for re-creation; the id comes back from the arguments.
     */
    public ExhibitorDetailsFragment() {
    }

    /**
     * putLong takes a primitive long, so a null exhibitorId fails here with a
     * NullPointerException.
     */
    public ExhibitorDetailsFragment(Long exhibitorId) {
        Bundle args = new Bundle();
        args.putLong(ARG_EXHIBITOR_ID, exhibitorId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.detail_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        // Read here, before onStart needs it. If the key is missing, Bundle.getLong returns 0, and
        // the load in onStart then finds no exhibitor.
        mExhibitorId = getArguments().getLong(ARG_EXHIBITOR_ID);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        enableBackButton();
        // The exhibitor is loaded again on every start, so the screen shows changes in the local
        // data when the user comes back to it.
        Exhibitor exhibitor = mDaoSession.getExhibitorDao().load(mExhibitorId);
        if (exhibitor == null) {
            errorHandling();
            return;
        }
        // A name given through setName wins over the stored exhibitor name.
        setTitle(mName != null ? mName : exhibitor.getName());
        // The screen path joins the constant and the id, so id 42 is tracked as EXHIBITOR_DETAIL +
        // "/42".
        mPiwikTracker.trackScreenView(PiwikTracker.EXHIBITOR_DETAIL + "/" + mExhibitorId, exhibitor.getName(), mActivity.getApplicationContext());
        View layout = getView();

        // Without a picture link, the logo view is left with its layout visibility.
        if (Utils.hasContent(exhibitor.getPicturelink())) {
            ImageView logo = (ImageView) layout.findViewById(R.id.detailImage);
            logo.setVisibility(View.VISIBLE);
            MeaGlide.with(this).load(exhibitor.getPicturelink())
                    .apply(new RequestOptions().dontAnimate().placeholder(R.drawable.logoplatzhalter)).into(logo);
        }
        TextView name = (TextView) layout.findViewById(R.id.detailTitle);
        name.setText(exhibitor.getName());
        name.setTextColor(mColors.getFontColor());
        name.setVisibility(View.VISIBLE);

        LinearLayout actions = (LinearLayout) layout.findViewById(R.id.detailActions);
        // onStart runs each time the screen becomes visible, so the star and the staff rows below
        // are cleared before they are built; otherwise they would be added again.
        actions.removeAllViews();
        if (mSessionController.isLoggedIn()) {
            ImageView favorite = new ImageView(mActivity);
            // The star is a 40 dp square with a padding of a fifth on each side. If the conversion
            // gives 80 px, the padding is 16 px and 48 px remain for the icon.
            int size = (int) Utils.convertDpToPixel(40);
            favorite.setPadding(size / 5, size / 5, size / 5, size / 5);
            actions.addView(favorite, new LinearLayout.LayoutParams(size, size));
            PersonListAdapter.bindFavorite(favorite, exhibitor);
        }

        LinearLayout staff = (LinearLayout) layout.findViewById(R.id.detailList);
        staff.removeAllViews();
        PersonQueries personQueries = new PersonQueries();
        // The exhibitor column is compared against the id as a string, and the convention against
        // currentConvention.
        for (ConventionProfile profile : mDaoSession.getConventionProfileDao().queryBuilder()
                .where(ConventionProfileDao.Properties.Exhibitor_id.eq(String.valueOf(mExhibitorId)),
                        ConventionProfileDao.Properties.Convention_id.eq(currentConvention)).list()) {
            Person person = personQueries.getPersonById(profile.getPerson_id(), String.valueOf(currentConvention), false, false);
            // Profiles whose person cannot be found are skipped, so there can be fewer rows than
            // profiles.
            if (person != null) {
                // The row is inflated against the staff layout so it gets that layout's
                // parameters, but it is not attached until the addView below.
                View row = mActivity.getLayoutInflater().inflate(R.layout.item_person, staff, false);
                PersonListAdapter.bindRow(mActivity, row, person);
                staff.addView(row);
            }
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
