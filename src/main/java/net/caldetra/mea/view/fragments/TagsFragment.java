/*
 * Shows the convention's tags twice as check boxes: once for the member's own topics and once for
 * searched topics. The starting choices come from the session profile's lists when set, otherwise
 * from the person's stored tags. Each toggle updates its list and then copies both lists into the
 * profile, marks it changed without saving and enables the finish button through mCallbacks.
 * onStart and tagsChanged both use mCallbacks, so the page needs the one-argument constructor.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.TagDao;
import net.caldetra.mea.util.L;
import net.caldetra.mea.view.customViews.CheckBox;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Matchmaking sub-screen of the profile: the convention's tags, once as own topics and once as
 * searched topics. Choices go into the session profile (setHasTags / setSearchTags), which the
 * profile's finish posts.
 */
public class TagsFragment extends MeaFragment {

    private static final String TAG = TagsFragment.class.getSimpleName();

    private ProfileControllerFragment.ProfileControllerCallbacks mCallbacks;
    private View mLayout;
    private String mName;
    private List<String> mOwnTags;
    private List<String> mSearchTags;

    public TagsFragment() {
    }

    public TagsFragment(ProfileControllerFragment.ProfileControllerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.tags_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mCallbacks.changeTitle(L.get("features//userprofile//label//lbl_matchmaking_headline"));

        Profile profile = mSessionController.getLoginData().getProfile();
        // Tags of the current convention sorted by name. The same list builds both sections.
        List<Tag> tags = mDaoSession.getTagDao().queryBuilder()
                .where(TagDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionLong()))
                .orderAsc(TagDao.Properties.Name).list();

        // Both lists hold tag ids as strings. The member id and the tag type select which stored
        // tags are read.
        mOwnTags = chosenTags(profile.getUserProfile().getHasTags(), profile.getMemberId(), "ownTag");
        mSearchTags = chosenTags(profile.getUserProfile().getSearchTags(), profile.getMemberId(), "searchTag");
        fillSection(R.id.ownTagsLabel, R.id.ownTagsLayout, L.get("features//userprofile//label//lbl_own_tags"), tags, mOwnTags);
        fillSection(R.id.searchTagsLabel, R.id.searchTagsLayout, L.get("features//userprofile//label//lbl_search_tags"), tags, mSearchTags);
    }

    /**
     * The profile's lists once set (an empty one too), otherwise the person's stored tags.
     */
    private List<String> chosenTags(List<String> profileTags, String memberId, String tagType) {
        if (profileTags != null) {
            // A copy, so toggling a box does not change the profile's list directly. tagsChanged
            // writes fresh copies back.
            return new ArrayList<>(profileTags);
        }
        List<String> ids = new ArrayList<>();
        for (Tag tag : new PersonQueries().getTagsFromPerson(memberId, tagType)) {
            // Converted to strings so they compare with the profile's string ids.
            ids.add(String.valueOf(tag.getId()));
        }
        return ids;
    }

    private void fillSection(int labelId, int layoutId, String label, List<Tag> tags, final List<String> chosen) {
        MeaRegularTextView labelView = (MeaRegularTextView) mLayout.findViewById(labelId);
        labelView.setText(label);
        labelView.setTextColor(mColors.getLighterFontColor());
        LinearLayout layout = (LinearLayout) mLayout.findViewById(layoutId);
        // onStart runs again each time the page becomes visible, so the old rows are removed
        // before the section is rebuilt.
        layout.removeAllViews();
        for (Tag tag : tags) {
            final String id = String.valueOf(tag.getId());
            CheckBox row = new CheckBox(mActivity);
            row.setLabel(tag.getName());
            row.setChecked(chosen.contains(id));
            // The listener is attached after setChecked, so setting the starting state does not
            // call tagsChanged.
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        chosen.add(id);
                    } else {
                        // Removes one occurrence of the id by equality.
                        chosen.remove(id);
                    }
                    tagsChanged();
                }
            });
            layout.addView(row);
        }
    }

    private void tagsChanged() {
        Profile profile = mSessionController.getLoginData().getProfile();
        profile.setHasTags(new ArrayList<>(mOwnTags));
        profile.setSearchTags(new ArrayList<>(mSearchTags));
        // The profile counts as changed but not saved. Posting it is left to the profile's finish.
        mCallbacks.setProfileChangedWithoutSave(true);
        mCallbacks.changeFinishButton(true, true);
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
