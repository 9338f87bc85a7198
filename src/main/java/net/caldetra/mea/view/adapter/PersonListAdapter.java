/*
 * Builds the person list rows. getView only reuses or inflates an item_person row and hands it to
 * the static bindRow, which other screens can call for their own rows. bindRow loads the picture
 * with Glide over a letter-tile placeholder, composes the name and the info line, shows the
 * favourite star only during a logged-in session, and makes a tap open the detail fragment. Both
 * bindFavorite overloads use showFavorite to keep the star image in step with the entity's
 * favourite flag after each toggle.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;

/**
 * Person rows: picture (letter tile without one), name, position and company, and for a logged-in
 * user a favourite star. Tapping a row opens the person's details. The favourite stars of the
 * detail pages and the exhibitor list are bound here too.
 */
public class PersonListAdapter extends MeaBaseAdapter {

    private static final String TAG = "PersonListAdapter";

    private final Activity mActivity;
    /**
     * Kept as given, not copied, so later changes the caller makes to this list show up on the
     * next redraw.
     */
    private final List<Person> mPersons;

    public PersonListAdapter(Activity activity, List<Person> persons) {
        mActivity = activity;
        mPersons = persons;
    }

    @Override
    public int getCount() {
        return mPersons.size();
    }

    @Override
    public Object getItem(int position) {
        return mPersons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever the list order or size
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated only when the list has none to recycle; attachToRoot is false
        // because getView returns the row itself.
        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_person, parent, false);
        }
        bindRow(mActivity, convertView, mPersons.get(position));
        // The base returns the row unchanged, so its result is not needed here.
        super.getView(position, convertView, parent);
        return convertView;
    }

    public static String fullName(Person person) {
        // With title "Dr" the result is "Dr Anna Berg"; a null or empty title gives "Anna Berg"
        // with no leading space.
        String title = person.getTitle() == null || person.getTitle().isEmpty() ? "" : person.getTitle() + " ";
        return title + person.getFirstname() + " " + person.getLastname();
    }

    /**
     * Fills an item_person row; also used for the rows of a detail page.
     */
    public static void bindRow(Activity activity, View row, final Person person) {
        MeaColor colors = MeaColor.getInstance();
        ImageView image = (ImageView) row.findViewById(R.id.personImage);
        // Without a thumbnail path a null model is loaded, so the letter tile built from the first
        // and last name stays in the image view.
        MeaGlide.with(activity)
                .load(Utils.hasContent(person.getThumbnailPath()) ? person.getThumbnailPath() : null)
                .apply(new RequestOptions().dontAnimate().placeholder(new BitmapDrawable(activity.getResources(),
                        new LetterTileProvider(activity).getLetterTile(person.getFirstname(), person.getLastname()))))
                .into(image);

        TextView name = (TextView) row.findViewById(R.id.personName);
        name.setText(fullName(person));
        name.setTextColor(colors.getFontColor());

        // Joins the position and the company with ", " and skips blank parts. For example, "Head
        // of Sales" and "Example Ltd" give "Head of Sales, Example Ltd"; only a company gives just
        // the company; neither gives empty text.
        StringBuilder info = new StringBuilder();
        for (String part : new String[]{person.getCompanyPosition(), person.getCompany()}) {
            if (Utils.hasContent(part)) {
                info.append(info.length() > 0 ? ", " : "").append(part);
            }
        }
        TextView infoView = (TextView) row.findViewById(R.id.personInfo);
        infoView.setText(info);
        infoView.setTextColor(colors.getLighterFontColor());

        ImageView favorite = (ImageView) row.findViewById(R.id.personFavorite);
        // Only the visibility depends on the session; the star's click listener is bound either
        // way.
        favorite.setVisibility(SessionController.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        bindFavorite(favorite, person);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewController.getInstance().changeFragment(new PersonsDetailsFragment(person.getID()), true, true);
            }
        });
    }

    /**
     * A star showing and toggling the person's favourite state (synced with the user data).
     */
    public static void bindFavorite(final ImageView favorite, final Person person) {
        // A null flag counts as not favourite.
        showFavorite(favorite, Boolean.TRUE.equals(person.getFavorite()));
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current flag decides the direction, so each tap flips the state.
                if (Boolean.TRUE.equals(person.getFavorite())) {
                    UserDataHelper.removePersonFromFav(person);
                } else {
                    UserDataHelper.addPersonToFav(person);
                }
                // Re-reads the flag after the helper call so the star shows the state the helper
                // left behind.
                showFavorite(favorite, person.getFavorite());
            }
        });
    }

    /**
     * The same for an exhibitor.
     */
    public static void bindFavorite(final ImageView favorite, final Exhibitor exhibitor) {
        // A null flag counts as not favourite; the click handling mirrors the person overload.
        showFavorite(favorite, Boolean.TRUE.equals(exhibitor.getFavorite()));
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Boolean.TRUE.equals(exhibitor.getFavorite())) {
                    UserDataHelper.removeExhibitorFromFav(exhibitor);
                } else {
                    UserDataHelper.addExhibitorToFav(exhibitor);
                }
                showFavorite(favorite, exhibitor.getFavorite());
            }
        });
    }

    private static void showFavorite(ImageView favorite, boolean isFavorite) {
        // Uses the platform's large star drawables for on and off.
        favorite.setImageResource(isFavorite ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }
}
