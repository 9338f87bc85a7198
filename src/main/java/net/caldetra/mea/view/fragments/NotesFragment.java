/*
 * Shows the user's notes through MyNoticesListViewAdapter, with a placeholder when there are none.
 * The layout is inflated once and kept in mLayout. The adapter, list styling and placeholder are
 * rebuilt on every onStart, so notes saved or deleted in a NoteFragment appear on return.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.view.adapter.MyNoticesListViewAdapter;

/**
 * "My notes" (drawer key "notes"): the user's notes of the current convention, newest first. A
 * row opens the note in a NoteFragment; coming back rebuilds the list.
 */
public class NotesFragment extends MeaFragment {

    private static final String TAG = NotesFragment.class.getSimpleName();

    private String mName;
    private View mLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onStart looks up its views again.
        mLayout = inflater.inflate(R.layout.notes_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.NOTES, null, mActivity.getApplicationContext());
        enableMenuButton();
        setTitle(mName);

        // A new adapter on each start is what reloads the notes.
        MyNoticesListViewAdapter adapter = new MyNoticesListViewAdapter(mActivity, R.layout.item_note, getFragmentManager());
        ListView notesList = (ListView) mLayout.findViewById(R.id.notesList);
        notesList.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
        // getDimension returns pixels as a float; the cast drops the fraction.
        notesList.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));
        notesList.setAdapter(adapter);
        enableSaveListViewPosition(notesList);

        TextView noNotes = (TextView) mLayout.findViewById(R.id.noNotes);
        noNotes.setText(L.get("features//notes//label//lbl_placeholder"));
        noNotes.setTextColor(mColors.getLighterFontColor());
        // Checked after the new adapter is built, so the placeholder matches the fresh list.
        noNotes.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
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
