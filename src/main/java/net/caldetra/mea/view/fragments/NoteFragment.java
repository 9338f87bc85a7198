/*
 * Edits the user's note for one event, which onCreate loads by id. onCreateView fills the editor
 * from the stored note unless state is being restored. onStart wires a cancel or back button and a
 * save button. Saving writes the Note through the DAO, flags it for sync and starts the user data
 * sync before closing. The static shareNote and deleteNote work on an Event alone, without an
 * instance of this fragment.
 */
package net.caldetra.mea.view.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularEditText;

/**
 * Writes the user's note on one event: as a dialog over the event details, or as a page pushed by
 * the notes list. A note is stored as HTML (line breaks as "br" tags), one per event, and goes to
 * the server with the user data sync; an emptied note is deleted.
 */
public class NoteFragment extends MeaFragment {

    private static final String TAG = NoteFragment.class.getSimpleName();
    private static final String EVENT_ID = "eventID";

    private String mName;
    /**
     * Set by the constructor or, after re-creation, from the saved state; it stays zero if neither
     * applies.
     */
    private long mEventId;
    private Event mEvent;
    private MeaRegularEditText mNoteText;

    public NoteFragment() {
    }

    public NoteFragment(long eventId) {
        mEventId = eventId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mEventId = savedInstanceState.getLong(EVENT_ID);
        }
        // A null result for an unknown id is handled in onStart.
        mEvent = mDaoSession.getEventDao().load(mEventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.note_fragment, container, false);
        layout.setBackgroundColor(mColors.getLighterBackgroundColor());
        mNoteText = (MeaRegularEditText) layout.findViewById(R.id.noteText);
        mNoteText.setTextColor(mColors.getFontColor());
        if (mEvent != null) {
            MeaMediumTextView eventName = (MeaMediumTextView) layout.findViewById(R.id.noteEventName);
            eventName.setText(Utils.prepareContent(mEvent.getName()));
            eventName.setTextColor(mColors.getLighterFontColor());
            Note note = mEvent.getNote();
            // Skipped while restoring, so the typed text the edit field restores itself is not
            // overwritten. A note flagged deleted counts as no note.
            if (savedInstanceState == null && note != null && !note.getDeleted()) {
                // Turns the stored HTML back into plain text: "a<br>b" becomes "a\nb", and trim
                // drops surrounding whitespace.
                mNoteText.setText(Html.fromHtml(note.getText()).toString().trim());
            }
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without an event there is nothing to edit, so errorHandling runs and no buttons are set
        // up.
        if (mEvent == null) {
            errorHandling();
            return;
        }
        mPiwikTracker.trackScreenView(PiwikTracker.NOTE_DETAIL, null, mActivity.getApplicationContext());
        setTitle(L.get("features//events//eventdetails//label//lbl_notes"));
        // Shown as a dialog, the left button becomes cancel; shown as a page, the usual back
        // button is used.
        if (getShowsDialog()) {
            enableLeftMultiPurposeButton(L.get("generalui//button//btn_cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        } else {
            enableBackButton();
        }
        enableRightMultiPurposeButton(L.get("generalui//button//btn_save"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so whitespace-only input arrives empty and deletes
                // the note.
                saveNote(mNoteText.getText().toString().trim());
                UserDataHelper.syncUserData();
                close();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate reload the event after re-creation through the empty constructor.
        outState.putLong(EVENT_ID, mEventId);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        getOnDismissListener().onDismiss(dialog);
        super.onDismiss(dialog);
    }

    private void close() {
        // The keyboard is hidden while the edit field is still attached, before navigating away.
        Utils.hideKeyboard(mNoteText, mActivity);
        handleBackButton();
    }

    /**
     * Creates or updates the event's note, marked for the next sync; empty text deletes it.
     */
    private void saveNote(String text) {
        // Callers pass trimmed text, so this branch also covers input that was only whitespace.
        if (text.isEmpty()) {
            deleteNote(mEvent);
            return;
        }
        Note note = mEvent.getNote();
        boolean isNew = note == null;
        if (isNew) {
            note = new Note();
            // A new note is tied to the event and its convention; an existing note keeps both.
            note.setEvent(mEvent);
            note.setConvention_id(mEvent.getConvention_id());
        }
        // Escapes markup characters first, then turns line breaks into tags. "a<b\nc" becomes
        // "a&lt;b<br>c", which fromHtml reads back as the typed text.
        note.setText(TextUtils.htmlEncode(text).replace("\n", "<br>"));
        // Clears a deleted flag left by an earlier deletion, so the rewritten note shows again.
        note.setDeleted(false);
        note.setNeedSync(true);
        Date now = new Date();
        note.setTime(Format.ORIGIN_DATE_TIME_FORMAT.format(now));
        // Seconds since the epoch, the same unit deleteNote uses.
        note.setModifiedUnixTS(now.getTime() / 1000);
        if (isNew) {
            // greenDAO assigns the key on insert, so the event can refer to the note before the
            // event row is updated.
            mDaoSession.getNoteDao().insert(note);
            mEvent.setNote(note);
            mEvent.update();
        } else {
            note.update();
        }
    }

    /**
     * Offers the note (event name, date and text without markup) to the apps that share text.
     */
    public static void shareNote(Event event, String date, String text) {
        Activity activity = Controller.getInstance().getCurrentActivity();
        // Event names may contain markup, which is stripped the same way as the note text.
        String name = Html.fromHtml(event.getName()).toString();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // E.g. name "Keynote", date "10:00" and text "a<br>b" give "Keynote\n10:00\n\na\nb".
        intent.putExtra(Intent.EXTRA_TEXT, name + "\n" + date + "\n\n" + Html.fromHtml(text).toString().trim());
        activity.startActivity(Intent.createChooser(intent, L.get("features//events//eventdetails//label//lbl_notes")));
    }

    /**
     * Marks the event's note deleted; the caller syncs the user data.
     */
    public static void deleteNote(Event event) {
        Note note = event.getNote();
        // If there is no note there is nothing to do. Otherwise the row is only flagged, not
        // removed, so the deletion can go out with the next sync.
        if (note != null) {
            note.setDeleted(true);
            note.setNeedSync(true);
            note.setModifiedUnixTS(System.currentTimeMillis() / 1000);
            note.update();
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
