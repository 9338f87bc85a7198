/*
 * Turns one schedule entry into a calendar-insert intent. The block's start and end are parsed
 * against the day's date text, and the description is built from the speaker export text and the
 * event's own description. The activity then hands the intent to whichever calendar app handles
 * it. Both failure cases, a time that will not parse or no app to handle the intent, are only
 * logged and end the export with nothing shown.
 */
package net.caldetra.mea.util.exporter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.CalendarContract;

import java.text.ParseException;
import java.util.Date;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

/**
 * Exports one session to the device calendar: opens the calendar app's "new event" screen filled
 * with title, time, room, speakers and description. A session without end runs to the end of its
 * day.
 */
public final class EventExporter {

    private static final String TAG = EventExporter.class.getSimpleName();

    private EventExporter() {
    }

    public static void export(Activity activity, EventData event) {
        String day = event.mDay.getDay_date();
        Date start;
        Date end;
        try {
            start = Format.ORIGIN_DATE_TIME_FORMAT2.parse(day + " " + event.mBlock.getStart());
            // A block end without content is replaced by "24:00", so the end is still read against
            // the same day text as the start.
            end = Format.ORIGIN_DATE_TIME_FORMAT2.parse(day + " " + (Utils.hasContent(event.mBlock.getEnd()) ? event.mBlock.getEnd() : "24:00"));
        } catch (ParseException e) {
            // If either time fails to parse, the export stops here and no intent is built.
            Log.e(TAG, "invalid time of block " + event.mBlock.getId() + ": " + e.getMessage());
            return;
        }

        StringBuilder description = new StringBuilder();
        // Speakers come first, followed by a blank line; without speaker text the description
        // starts directly with the event's own text.
        if (Utils.hasContent(event.speakerStringExport)) {
            description.append(Utils.prepareContent(event.speakerStringExport)).append("\n\n");
        }
        description.append(Utils.prepareContent(event.mEvent.getDesc()));

        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime())
                .putExtra(CalendarContract.Events.TITLE, Utils.prepareContent(event.mEvent.getName()).toString())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.mRoom)
                .putExtra(CalendarContract.Events.DESCRIPTION, description.toString());
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles ACTION_INSERT for calendar events, so only a warning is
            // logged.
            Log.w(TAG, "no calendar app: " + e.getMessage());
        }
    }
}
