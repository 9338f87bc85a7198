/*
 * Lists the notes of the current convention that are not flagged deleted. They are read once from
 * the greenDao session in the constructor and sorted with NoteTimeEditedComparator. Each row shows
 * the event name, the note text with its HTML markup removed, and a last-change line built from
 * the note's modified Unix timestamp, formatted according to the global date and time preferences.
 * Tapping a row swaps the mainView container for a NoteFragment of that note's event and puts the
 * transaction on the back stack. Only the constructor loads the list, so later database changes
 * need a new adapter.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.NoteTimeEditedComparator;
import net.caldetra.mea.view.customViews.MeaLightTextView;
import net.caldetra.mea.view.fragments.NoteFragment;

public class MyNoticesListViewAdapter extends BaseAdapter{

    private Activity mActivity;
    private List<Note> mNoticesList;
    private int mLayoutResourceId;
    private FragmentManager mFragmentManager;
    private String mTimeText;

    private MeaColor mColors;

    public MyNoticesListViewAdapter(Activity activity, int layResId, FragmentManager fragmentManager){
        this.mActivity = activity;
        mColors = MeaColor.getInstance();
        // Turns the localized label into a format string with a %1s placeholder, which getView
        // fills with the formatted date through String.format.
        this.mTimeText = Utils.replaceInFormat(L.get("features//notes//label//lbl_last_change_date"), "%1s");
        this.mLayoutResourceId = layResId;
        this.mFragmentManager = fragmentManager;
        // The only place the list is loaded; getCount reports zero if it is null.
        mNoticesList = getNoteList();
    }

    @Override
    public int getCount() {
        return mNoticesList != null ? mNoticesList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Items are exposed only through getView; getItem always gives null and getItemId always
        // gives 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The position indexes the sorted list directly, with no header row.
        final Note currentNote = mNoticesList.get(position);

        if(convertView == null){
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(mLayoutResourceId, parent, false);
            // The background is set only when a row is first inflated, since recycled rows already
            // carry it.
            convertView.setBackgroundColor(mColors.getLighterBackgroundColor());

            viewHolder = new ViewHolder();
            viewHolder.eventTextView = (MeaLightTextView) convertView.findViewById(R.id.eventTextView);
            viewHolder.noticeTextView = (MeaLightTextView) convertView.findViewById(R.id.descriptionTextView);
            viewHolder.timeTextView = (MeaLightTextView) convertView.findViewById(R.id.timeTextView);
            viewHolder.listEntry = (LinearLayout) convertView.findViewById(R.id.noticesListEntry);
            viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.arrowIcon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //set text attributes
        viewHolder.eventTextView.setText(currentNote.getEvent().getName());
        viewHolder.eventTextView.setTextColor(mColors.getLighterFontColor());
        // Html.fromHtml parses the stored markup, and String.valueOf drops the spans, so
        // "<b>Hi</b>" is shown as "Hi".
        String unformatedText = String.valueOf(Html.fromHtml(currentNote.getText()));
        viewHolder.noticeTextView.setText(unformatedText);
        viewHolder.noticeTextView.setTextColor(mColors.getFontColor());
        // Any exception while reading the preferences, the timestamp or the formats hides the time
        // line instead of failing the whole row.
        try{
            String time = currentNote.getTime();
            SimpleDateFormat dateFormatOrigin = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateFormat;

            String dateFormatTarget = GlobalPreferences.getInstance().getDateFormat();
            String timeFormatTarget = GlobalPreferences.getInstance().getTimeFormat();

            // "DMY" picks day-first order with German month names, and any other value picks
            // month-first with English ones. "24" picks HH, and any other value picks hh plus an
            // am/pm marker.
            if(dateFormatTarget.equals("DMY")){
            	if(timeFormatTarget.equals("24")){
            		dateFormat = Format.createSimpleDateFormat("d MMMM yyyy HH:mm", Locale.GERMAN);
            	} else{
            		dateFormat = Format.createSimpleDateFormat("d MMMM yyyy hh:mm a", Locale.GERMAN);
            	}
            } else{
            	if(timeFormatTarget.equals("24")){
            		dateFormat = Format.createSimpleDateFormat("MMMM dd yyyy HH:mm", Locale.ENGLISH);
            	} else{
            		dateFormat = Format.createSimpleDateFormat("MMMM dd yyyy hh:mm a", Locale.ENGLISH);
            	}
            }

            // The stored modified value is in seconds; Date takes milliseconds.
            Date d = new Date(currentNote.getModifiedUnixTS() * 1000L);

            // The formatted date fills the placeholder prepared in the constructor.
            viewHolder.timeTextView.setText(String.format(mTimeText, dateFormat.format(d)));
            viewHolder.timeTextView.setTextColor(mColors.getLighterFontColor());
        } catch(Exception e){
            viewHolder.timeTextView.setVisibility(View.GONE);
        }
        viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is keyed by the note's event id, not the note. replace drops
                // whatever mainView holds, and the "NOTE_DETAIL" back-stack entry makes Back
                // return to this list.
                NoteFragment createNoteFragment = new NoteFragment(currentNote.getEvent().getId());
                mFragmentManager.beginTransaction()
                        .replace(R.id.mainView, createNoteFragment)
                        .addToBackStack("NOTE_DETAIL")
                        .commit();
            }
        });

        //Color arrow icon
        viewHolder.arrowIcon.setColorFilter(mColors.getCorporateLinkColor());
        return convertView;
    }

    private List<Note> getNoteList(){
    	// Keeps only notes whose convention id equals the current convention string and whose
    	// Deleted flag is false.
    	List<Note> noteList = DatabaseController.getDaoSession()
                .getNoteDao()
    			.queryBuilder()
    			.where(NoteDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionString()), NoteDao.Properties.Deleted.eq(false))
    			.list();

    			// Sorts the queried list in place; the order is defined entirely by
    			// NoteTimeEditedComparator.
    			Collections.sort(noteList, new NoteTimeEditedComparator());
    	return noteList;
    }

    //Class containing the views that hold the data of one item of the listView, used to prevent repeated findViewById()-calls.
    static class ViewHolder {
        MeaLightTextView eventTextView;
        MeaLightTextView noticeTextView;
        MeaLightTextView timeTextView;
        LinearLayout listEntry;
        ImageView arrowIcon;
    }
}
