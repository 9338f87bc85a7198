/*
 * Edits a single CustomEvent in a form and writes it to the greenDAO session. onCreate resolves
 * the day list, the edited row and the form's times, either from the constructor's fields or from
 * the saved state. onCreateView fills the views from them, and pickTime and save read and change
 * mStart and mEnd, which hold the times outside the views. save validates the form, fills the row,
 * stores it and starts the user data sync, while delete removes or marks the row; both end in
 * close, which leaves the page.
 */
package net.caldetra.mea.view.fragments;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.database.customQueries.CustomEventQueries;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularEditText;

/**
 * Creates, edits or deletes an own appointment (CustomEvent) of the current convention: title,
 * day, start, optional end and description. Start and end are stored as "HH:mm". A new
 * appointment stays a temporary row until the user data sync brings it back with the server's
 * id; every change is marked for that sync.
 */
public class CustomScheduleFragment extends MeaFragment {

    private static final String TAG = CustomScheduleFragment.class.getSimpleName();
    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back.
     */
    private static final String CUSTOM_EVENT_ID = "customEventID";
    private static final String DAY_ID = "dayID";
    private static final String START = "start";
    private static final String END = "end";
    private static final String FROM_LIST = "fromList";

    private String mName;
    /**
     * Null for a new appointment.
     */
    private Long mCustomEventId;
    private Day mDay;
    private CustomEvent mCustomEvent;
    /**
     * When true, the agenda is told which day to show on return.
     */
    private boolean mComingFromList = false;
    private List<Day> mDays;
    /**
     * Chosen start and end as "HH:mm", or null when not set. These strings, not the views, are
     * what save stores.
     */
    private String mStart;
    private String mEnd;
    private View mLayout;

    public CustomScheduleFragment() {
    }

    /**
     * A new appointment, preset to the given day (null: the first day).
     */
    public CustomScheduleFragment(Day day) {
        mDay = day;
    }

    /**
     * Edits the stored appointment with this id. Values set by these constructors are plain
     * fields, so after the system recreates the fragment only the saved instance state brings them
     * back.
     */
    public CustomScheduleFragment(long customEventId, Day day) {
        mCustomEventId = customEventId;
        mDay = day;
    }

    /**
     * Opened from the agenda list: the agenda comes back on the appointment's day.
     */
    public void setComingFromList(boolean comingFromList) {
        mComingFromList = comingFromList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first, because both the day fallback below and the day spinner index into this
        // list.
        mDays = DayQueries.getInstance().getDayList();
        if (savedInstanceState != null) {
            // containsKey keeps a new appointment new: getLong alone would turn a missing id into
            // 0.
            mCustomEventId = savedInstanceState.containsKey(CUSTOM_EVENT_ID) ? savedInstanceState.getLong(CUSTOM_EVENT_ID) : null;
            mDay = DayQueries.getInstance().getDay(savedInstanceState.getLong(DAY_ID));
            mComingFromList = savedInstanceState.getBoolean(FROM_LIST);
            mStart = savedInstanceState.getString(START);
            mEnd = savedInstanceState.getString(END);
        }
        if (mCustomEventId != null) {
            // If the row is gone, mCustomEvent stays null while mCustomEventId is set, and onStart
            // treats that as an error.
            mCustomEvent = CustomEventQueries.getInstance().getCustomEvent(mCustomEventId);
        }
        // Times come from the row only on a fresh start. After recreation the saved times win, so
        // unsaved edits survive a rotation.
        if (mCustomEvent != null && savedInstanceState == null) {
            mStart = mCustomEvent.getStart();
            // An empty stored end is treated as no end.
            mEnd = Utils.hasContent(mCustomEvent.getEnd()) ? mCustomEvent.getEnd() : null;
        }
        // A new appointment without a day gets the first day. With no days at all, mDay stays null
        // and onStart leaves the page through errorHandling.
        if (mDay == null && !mDays.isEmpty()) {
            mDay = mDays.get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.custom_schedule_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        setLabel(R.id.appointmentTitleLabel, "features//schedule//label//lbl_appointment_title");
        setLabel(R.id.appointmentDayLabel, "features//schedule//label//lbl_appointment_day");
        setLabel(R.id.appointmentStartLabel, "features//schedule//label//lbl_appointment_start");
        setLabel(R.id.appointmentEndLabel, "features//schedule//label//lbl_appointment_end");
        setLabel(R.id.appointmentDescriptionLabel, "features//schedule//label//lbl_appointment_description");

        MeaRegularEditText title = (MeaRegularEditText) mLayout.findViewById(R.id.appointmentTitle);
        MeaRegularEditText description = (MeaRegularEditText) mLayout.findViewById(R.id.appointmentDescription);
        title.setTextColor(mColors.getFontColor());
        description.setTextColor(mColors.getFontColor());
        // Only on a fresh start: after recreation the edit fields restore the user's own text,
        // which this would overwrite.
        if (mCustomEvent != null && savedInstanceState == null) {
            title.setText(mCustomEvent.getTitle());
            description.setText(mCustomEvent.getDescription());
        }

        List<String> dayNames = new ArrayList<>();
        for (Day day : mDays) {
            // The spinner's positions match mDays one to one, which save relies on when it maps
            // the selected position back to a Day.
            dayNames.add(Format.convertDayFormat(day.getDay_date()));
        }
        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, dayNames);
        dayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner daySpinner = (Spinner) mLayout.findViewById(R.id.appointmentDay);
        daySpinner.setAdapter(dayAdapter);
        // Same rule as for the edit fields: a recreated spinner keeps its own selection.
        if (savedInstanceState == null && mDay != null) {
            for (int i = 0; i < mDays.size(); i++) {
                if (mDays.get(i).getId() == mDay.getId()) {
                    daySpinner.setSelection(i);
                }
            }
        }

        mLayout.findViewById(R.id.appointmentStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(true);
            }
        });
        mLayout.findViewById(R.id.appointmentEnd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(false);
            }
        });
        // Shows the current times, or "--:--" for a time not yet set.
        showTimes();

        MeaButton save = (MeaButton) mLayout.findViewById(R.id.appointmentSave);
        save.setText(L.get("generalui//button//btn_save"));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        if (mCustomEvent != null) {
            MeaButton delete = (MeaButton) mLayout.findViewById(R.id.appointmentDelete);
            delete.setText(L.get("generalui//button//btn_delete"));
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
        }
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Either there is no day to put the appointment on, or an id was given whose row no longer
        // exists; in both cases the page cannot be shown.
        if (mDay == null || (mCustomEventId != null && mCustomEvent == null)) {
            errorHandling();
            return;
        }
        // A new appointment gets the creation title, an existing one gets the appointment title.
        setTitle(L.get(mCustomEvent == null ? "features//schedule//label//lbl_create_own_appointment" : "Features//Schedule//Label//lbl_own_appointment"));
        enableBackButton();
        if (mComingFromList) {
            // Also done here, not only in close, so the flag is set even when the page is left
            // without save or delete.
            ScheduleFragment.setBackFromEventDetailsTrue(mDay);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written only when set, so onCreate's containsKey check can tell a new appointment from
        // an edit.
        if (mCustomEventId != null) {
            outState.putLong(CUSTOM_EVENT_ID, mCustomEventId);
        }
        if (mDay != null) {
            outState.putLong(DAY_ID, mDay.getId());
        }
        // Null times are stored as null and come back as null.
        outState.putString(START, mStart);
        outState.putString(END, mEnd);
        outState.putBoolean(FROM_LIST, mComingFromList);
    }

    private void setLabel(int id, String key) {
        TextView label = (TextView) mLayout.findViewById(id);
        label.setText(L.get(key));
        label.setTextColor(mColors.getLighterFontColor());
    }

    private void showTimes() {
        TextView start = (TextView) mLayout.findViewById(R.id.appointmentStart);
        TextView end = (TextView) mLayout.findViewById(R.id.appointmentEnd);
        start.setText(mStart != null ? Format.convert(mStart, Format.eDateTimeFormats.time) : "--:--");
        end.setText(mEnd != null ? Format.convert(mEnd, Format.eDateTimeFormats.time) : "--:--");
        start.setTextColor(mColors.getCorporateLinkColor());
        end.setTextColor(mColors.getCorporateLinkColor());
    }

    /**
     * A clock for the start or the end; the end's clock can also remove the end.
     */
    private void pickTime(final boolean isStart) {
        // The end's clock opens at the end, or at the start when no end is set yet. A form with
        // neither time opens at 9:00.
        String current = isStart ? mStart : (mEnd != null ? mEnd : mStart);
        // Reads the fixed "HH:mm" layout: "14:30" gives hour 14 from characters 0 and 1, and
        // minute 30 from characters 3 and 4.
        int hour = current != null ? Integer.parseInt(current.substring(0, 2)) : 9;
        int minute = current != null ? Integer.parseInt(current.substring(3, 5)) : 0;
        // The dialog uses a 24-hour clock only when the time format preference is "24".
        TimePickerDialog dialog = new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                // Zero-padded with ASCII digits whatever the device locale, so the string keeps
                // the "HH:mm" layout that pickTime parses and save compares. For example, 9:05
                // becomes "09:05".
                String time = String.format(Locale.ENGLISH, "%02d:%02d", hourOfDay, minuteOfHour);
                if (isStart) {
                    mStart = time;
                } else {
                    mEnd = time;
                }
                showTimes();
            }
        }, hour, minute, mGlobalPreferences.getTimeFormat().equals("24"));
        // Only the end is optional, so only its clock gets a button that clears it.
        if (!isStart) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, L.get("generalui//button//btn_delete"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    mEnd = null;
                    showTimes();
                }
            });
        }
        dialog.show();
    }

    /**
     * Checks the form, stores the appointment for the sync and goes back.
     */
    private void save() {
        String title = ((TextView) mLayout.findViewById(R.id.appointmentTitle)).getText().toString().trim();
        String description = ((TextView) mLayout.findViewById(R.id.appointmentDescription)).getText().toString().trim();
        // The spinner position indexes mDays directly, because both come from the same list.
        Day day = mDays.get(((Spinner) mLayout.findViewById(R.id.appointmentDay)).getSelectedItemPosition());
        TextView error = (TextView) mLayout.findViewById(R.id.appointmentError);
        // Checks run in order and only the first failure is shown: a missing title, then a missing
        // start, then an end that is not after the start.
        String message = null;
        if (title.isEmpty()) {
            message = L.get("features//schedule//alert//msg_appointment_title_missing");
        } else if (mStart == null) {
            message = L.get("features//schedule//alert//msg_appointment_start_missing");
        } else if (mEnd != null && mEnd.compareTo(mStart) <= 0) {
            message = L.get("features//schedule//alert//msg_appointment_end_before_start");
        }
        if (message != null) {
            error.setText(message);
            error.setVisibility(View.VISIBLE);
            return;
        }

        // A new appointment is a temporary row of the current convention until the sync brings it
        // back with the server's id.
        boolean isNew = mCustomEvent == null;
        if (isNew) {
            mCustomEvent = new CustomEvent();
            mCustomEvent.setIsTemp(true);
            mCustomEvent.setConvention_id(mGlobalPreferences.getCurrentConventionLong());
        }
        mCustomEvent.setTitle(title);
        mCustomEvent.setDescription(description);
        mCustomEvent.setStart(mStart);
        mCustomEvent.setEnd(mEnd);
        mCustomEvent.setDayId(day.getId());
        // The day comes from the spinner, so a save can move the appointment to another day.
        mCustomEvent.setDate(day.getDay_date());
        try {
            // Absolute times are built from the day's date plus the time. Without an end, 24:00 of
            // that day is used as the end.
            mCustomEvent.setStartUnix(Format.ORIGIN_DATE_TIME_FORMAT2.parse(day.getDay_date() + " " + mStart).getTime());
            mCustomEvent.setEndUnix(Format.ORIGIN_DATE_TIME_FORMAT2.parse(day.getDay_date() + " " + (mEnd != null ? mEnd : "24:00")).getTime());
        } catch (ParseException e) {
            // If the date does not parse, the appointment is still stored, with its absolute times
            // left as they were.
            Log.e(TAG, "invalid day date " + day.getDay_date());
        }
        // Any save also revives the row and marks it for the next sync.
        mCustomEvent.setDeleted(false);
        mCustomEvent.setNeedSync(true);
        // Seconds, not milliseconds: 12345678 ms is stored as "12345".
        mCustomEvent.setModifiedUnixTs(String.valueOf(System.currentTimeMillis() / 1000));
        // insertOrReplace covers both cases: a new object is inserted, and an existing one is
        // overwritten by its key.
        mDaoSession.getCustomEventDao().insertOrReplace(mCustomEvent);
        UserDataHelper.syncUserData();
        // close gets the chosen day, so an agenda opened from the list returns to the day the
        // appointment now has.
        close(day);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(mActivity)
                .setTitle(L.get("generalui//alert//alerttitle//alert_title_advice"))
                .setMessage(L.get("features//myplanner//alert//alertmessage//alert_msg_delete"))
                .setPositiveButton(L.get("generalui//button//btn_yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                })
                .setNegativeButton(L.get("generalui//button//btn_no"), null)
                .show();
    }

    /**
     * A temporary appointment never reached the server and is simply removed; a stored one is
     * marked deleted for the sync.
     */
    private void delete() {
        // Boolean.TRUE.equals also treats a null flag as not temporary.
        if (Boolean.TRUE.equals(mCustomEvent.getIsTemp())) {
            mDaoSession.getCustomEventDao().delete(mCustomEvent);
        } else {
            mCustomEvent.setDeleted(true);
            mCustomEvent.setNeedSync(true);
            mCustomEvent.setModifiedUnixTs(String.valueOf(System.currentTimeMillis() / 1000));
            mDaoSession.getCustomEventDao().update(mCustomEvent);
            UserDataHelper.syncUserData();
        }
        // Uses the day the page was opened with, not the spinner's selection.
        close(mDay);
    }

    private void close(Day day) {
        if (mComingFromList) {
            ScheduleFragment.setBackFromEventDetailsTrue(day);
        }
        // The keyboard is hidden before leaving, while the page's views still exist.
        Utils.hideKeyboard(mLayout, mActivity);
        handleBackButton();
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
