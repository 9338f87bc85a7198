/*
 * Lists persons in the local database who have a profile for the current convention, optionally
 * limited to one group and every group below it. The group id travels in the arguments bundle and
 * is read in onCreateView. refresh builds one greenDAO query with joins, after groupWithSubGroups
 * has expanded the group into its descendants. The list reloads on each start and, while started,
 * whenever a members download finishes.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.GroupIsInGroup;
import net.caldetra.mea.model.greenDao.GroupIsInGroupDao;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.PersonHasGroups;
import net.caldetra.mea.model.greenDao.PersonHasGroupsDao;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.view.adapter.PersonListAdapter;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The participants of the convention (drawer type "person_list") in one user group and its
 * sub-groups, e.g. speakers or attendees, by last name. Refreshed with the person data.
 */
public class PersonListFragment extends MeaFragment {

    private static final String TAG = "PersonListFragment";

    private static final String ARG_GROUP_ID = "GROUP_ID";

    private String mName;
    /** the drawer entry's related id; null lists every participant */
    private Long mGroupId;
    private final List<Person> mPersons = new ArrayList<>();
    private PersonListAdapter mAdapter;
    private TextView mPlaceholder;

    /**
     * Public for re-creation; the group id comes back from the arguments.
     */
    public PersonListFragment() {
    }

    public PersonListFragment(Long groupId) {
        Bundle args = new Bundle();
        // putSerializable can hold a null id, which putLong cannot; null means no group filter.
        args.putSerializable(ARG_GROUP_ID, groupId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must not be null here. After re-creation the system restores the bundle set
        // by the id constructor.
        mGroupId = (Long) getArguments().getSerializable(ARG_GROUP_ID);
        View layout = inflater.inflate(R.layout.list_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        ListView listView = (ListView) layout.findViewById(R.id.listView);
        mAdapter = new PersonListAdapter(mActivity, mPersons);
        listView.setAdapter(mAdapter);
        enableSaveListViewPosition(listView);
        mPlaceholder = (TextView) layout.findViewById(R.id.placeholderText);
        mPlaceholder.setText(L.get("features//persons//label//lbl_placeholder"));
        mPlaceholder.setTextColor(mColors.getLighterFontColor());
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.PERSONS, mName, mActivity.getApplicationContext());
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            enableBackButton();
        } else {
            enableMenuButton();
        }
        setTitle(mName);
        refresh();
        mNetworkController.addNetworkListener(this);
    }

    @Override
    public void onStop() {
        mNetworkController.removeNetworkListener(this);
        super.onStop();
    }

    private void refresh() {
        QueryBuilder<Person> query = mDaoSession.getPersonDao().queryBuilder();
        // Keeps only persons with a profile in the current convention.
        query.join(PersonDao.Properties.ID, ConventionProfile.class, ConventionProfileDao.Properties.Person_id)
                .where(ConventionProfileDao.Properties.Convention_id.eq(currentConvention));
        if (mGroupId != null) {
            // Filters by group membership. A person in several of the listed groups matches once
            // per membership, which distinct below collapses into one row.
            query.join(PersonDao.Properties.ID, PersonHasGroups.class, PersonHasGroupsDao.Properties.Person_id)
                    .where(PersonHasGroupsDao.Properties.Group_id.in(groupWithSubGroups()));
        }
        // A missing value or anything but "yes" in the deleted column counts as present. Rows are
        // sorted by the last-name and then first-name comparison fields.
        query.whereOr(PersonDao.Properties.Deleted.isNull(), PersonDao.Properties.Deleted.notEq("yes"))
                .orderAsc(PersonDao.Properties.ComperatorLastname, PersonDao.Properties.ComperatorFirstname)
                .distinct();
        mPersons.clear();
        mPersons.addAll(query.list());
        mAdapter.notifyDataSetChanged();
        mPlaceholder.setVisibility(mPersons.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Breadth-first walk with one query per visited group; the list serves as both queue and
     * result, and contains stops cycles and duplicates. E.g. group 1 with child 2, and 2 with
     * children 3 and 1, yields [1, 2, 3].
     */
    private List<Long> groupWithSubGroups() {
        List<Long> groups = new ArrayList<>();
        groups.add(mGroupId);
        for (int i = 0; i < groups.size(); i++) {
            for (GroupIsInGroup child : mDaoSession.getGroupIsInGroupDao().queryBuilder()
                    .where(GroupIsInGroupDao.Properties.ParentID.eq(groups.get(i))).list()) {
                if (!groups.contains(child.getGroupID())) {
                    groups.add(child.getGroupID());
                }
            }
        }
        return groups;
    }

    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        super.onNetworkTaskFinished(type, data);
        // Reloads only for member downloads and only while the view is valid.
        if (type == EEventType.getMembers && isValidViewState) {
            refresh();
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
