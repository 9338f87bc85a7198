package net.caldetra.mea.util.comparators;

import java.util.Comparator;

import net.caldetra.mea.model.dataStructures.EventData;

/**
 * Orders schedule entries (events and custom events alike) by day, start time, end time (open
 * end last) and name. Dates and times are compared as "yyyy-MM-dd" / "HH:mm[:ss]" text.
 */
public class EventStartTimeComparator implements Comparator<EventData> {

    @Override
    public int compare(EventData lhs, EventData rhs) {
        int result = lhs.mDay.getDay_date().compareTo(rhs.mDay.getDay_date());
        if (result == 0) {
            result = text(lhs.mBlock.getStart()).compareTo(text(rhs.mBlock.getStart()));
        }
        if (result == 0) {
            result = text(lhs.mEndTime, "~").compareTo(text(rhs.mEndTime, "~"));
        }
        if (result == 0) {
            result = text(lhs.mEvent.getName()).compareToIgnoreCase(text(rhs.mEvent.getName()));
        }
        return result;
    }

    private static String text(String value) {
        return text(value, "");
    }

    private static String text(String value, String ifEmpty) {
        return value == null || value.trim().isEmpty() ? ifEmpty : value.trim();
    }
}
