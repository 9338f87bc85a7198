/*
 * Holds the options for presenting the agenda: booking-only and planner-only modes, filtering,
 * appointments, export and subsessions, plus optional pre-filters by day numbers, category numbers
 * and room. An instance is built from explicit arguments or parsed from an agenda deeplink path
 * that must not start with the app's custom scheme. The two query methods tell callers whether a
 * non-empty day or category filter was given.
 */
package net.caldetra.mea.view.fragments;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Utils;

public class ScheduleContext {

    /**
     * Read once when the class loads, from the application's resources via Controller, so the
     * application must already be set up by then.
     */
    private static final String scheme = Controller.getInstance().getCurrentApplication().getResources().getString(R.string.custom_schema);
    private static final String TAG = ScheduleContext.class.getSimpleName();
    public boolean isBookingOnly = false;
    public boolean isExportable = true;
    public boolean isPlannerOnly = false;
    public boolean isFilterAvailable = true;
    public boolean isAppointmentAvailable = true;
    public String room = null;
    public boolean areSubsessionsAvailable = true;
    /**
     * Null or empty means no day pre-filter; the same holds for cats.
     */
    public List<Long> days = null;
    public List<Long> cats = null;

    public ScheduleContext() {
    }

    /**
     * The isBookingAvailable argument sets isBookingOnly. A room without content according to
     * Utils.hasContent is stored as null.
     */
    public ScheduleContext(boolean isAppointmentAvailable, boolean isExportable, boolean isFilterAvailable, boolean isPlannerOnly, boolean isBookingAvailable, boolean areSubsessionsAvailable, @Nullable List<Long> days, @Nullable List<Long> cats, @Nullable String room) {
        this.isBookingOnly = isBookingAvailable;
        this.cats = cats;
        this.days = days;
        this.isExportable = isExportable;
        this.isFilterAvailable = isFilterAvailable;
        this.isPlannerOnly = isPlannerOnly;
        this.isAppointmentAvailable = isAppointmentAvailable;
        this.room = !Utils.hasContent(room) ? null : room;
        this.areSubsessionsAvailable = areSubsessionsAvailable;
    }

    /**
     * Example: "agenda/3-4/all/1/0/1/0/1" gives days [3,4], no category filter, planner-only true,
     * filter false, appointments true, booking-only false and subsessions true. Example:
     * "agenda/all/all/0/1/1/0/room/A1" leaves subsessions true and sets room to "A1". A
     * non-numeric id makes Long.valueOf throw NumberFormatException.
     */
    public ScheduleContext(String deeplink) {

        if (!Utils.hasContent(deeplink))
            throw new IllegalArgumentException("invalid deeplink");

        if (deeplink.startsWith(scheme)) {
            throw new IllegalArgumentException("scheme detected, convention context may not validated");
        }

        String[] params = deeplink.split("/");

        // The bare path "agenda" passes and keeps every default except isExportable.
        if (!params[0].equals("agenda"))
            throw new IllegalArgumentException("deeplink is no agenda deeplink");

        if (params.length > 1) {
            if (!params[1].equals("all")) {
                String[] dayStrings = params[1].split("-");
                days = new ArrayList<Long>();
                for (String currentDay : dayStrings) {
                    days.add(Long.valueOf(currentDay));
                }
            }

            if (params.length > 2 && !params[2].equals("all")) {
                String[] currentCats = params[2].split("-");
                cats = new ArrayList<Long>();
                for (String currentCat : currentCats) {
                    cats.add(Long.valueOf(currentCat));
                }
            }

            // Segments 3 to 5 must come together, so a path with four or five segments is
            // rejected.
            if (params.length > 3) {
                if (params.length < 6)
                    throw new IllegalArgumentException("invalid deeplink");
                this.isPlannerOnly = params[3].equals("1");
                this.isFilterAvailable = params[4].equals("1");
                this.isAppointmentAvailable = params[5].equals("1");
                if (params.length > 6)
                    this.isBookingOnly = params[6].equals("1");
                if (params.length > 7 && !params[7].equals("room"))
                    this.areSubsessionsAvailable = params[7].equals("1");
            }

            // A room is read only when segment 7 is "room" and segment 8 has content; with "room"
            // but no segment 8, room stays null.
            if (params.length > 8 && params[7].equals("room") && Utils.hasContent(params[8])) {
                this.room = params[8];
            }
        }

        // The export flag always comes from the global preferences, whatever the path contains.
        isExportable = GlobalPreferences.getInstance().isAgendaExportEnabled();
    }

    public boolean isCatPreFiltered() {
        return this.cats != null && this.cats.size() > 0;
    }

    public boolean isDayPreFiltered() {
        return this.days != null && this.days.size() > 0;
    }
}
