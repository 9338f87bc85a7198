package net.caldetra.mea.constants;

import net.caldetra.mea.settings.GlobalPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formats of the server data ("ORIGIN", "DAY") and of the display, which follows the
 * user's date order ("DMY" = German, day first) and clock ("24" = 24 hours) preferences.
 */
public class Format {

    /** Day of the server data, e.g. Day.day_date and Convention.end. */
    public static final SimpleDateFormat DAY_FORMAT = createSimpleDateFormat("yyyy-MM-dd");
    /** Parses a server day for German output. */
    public static final SimpleDateFormat DAY_FORMAT_DE = createSimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
    /** Parses a server day for English output. */
    public static final SimpleDateFormat DAY_FORMAT_EN = createSimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static final SimpleDateFormat ORIGIN_DATE_FORMAT = createSimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat ORIGIN_DATE_TIME_FORMAT = createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat ORIGIN_DATE_TIME_FORMAT2 = createSimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat DATE_FORMAT_GER = createSimpleDateFormat("dd.MM.yyyy", Locale.GERMAN);
    public static final SimpleDateFormat DATE_FORMAT_GER_S = createSimpleDateFormat("dd.MM.", Locale.GERMAN);
    public static final SimpleDateFormat DATE_FORMAT_ENG = createSimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat DATE_FORMAT_ENG_S = createSimpleDateFormat("MM/dd", Locale.ENGLISH);
    public static final SimpleDateFormat TIME_FORMAT_GER = createSimpleDateFormat("HH:mm", Locale.GERMAN);
    public static final SimpleDateFormat TIME_FORMAT_ENG = createSimpleDateFormat("h:mm a", Locale.ENGLISH);
    /** Full hours of the 12-hour clock, e.g. "3 PM". */
    public static final SimpleDateFormat TIME_FORMAT_ENG_FULL_H = createSimpleDateFormat("h a", Locale.ENGLISH);
    /** The date format of the user's preference; set by initialize(). */
    public static SimpleDateFormat DATE_FORMAT = DATE_FORMAT_GER;

    public enum eDateTimeFormats {
        date, time, dateTime
    }

    /**
     * Follows a localisation change: picks the date format of the stored preference.
     */
    public static void initialize() {
        DATE_FORMAT = isGerman() ? DATE_FORMAT_GER : DATE_FORMAT_ENG;
    }

    /**
     * For machine formats: English, so digits and names do not depend on the device.
     */
    public static SimpleDateFormat createSimpleDateFormat(String pattern) {
        return createSimpleDateFormat(pattern, Locale.ENGLISH);
    }

    public static SimpleDateFormat createSimpleDateFormat(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale);
    }

    public static Calendar createCalendarInstance() {
        return Calendar.getInstance(isGerman() ? Locale.GERMAN : Locale.ENGLISH);
    }

    /**
     * Converts a server value to the display format of the user's preferences.
     *
     * @param value "HH:mm[:ss]" for time, "yyyy-MM-dd" for date, "yyyy-MM-dd HH:mm:ss" for dateTime
     * @return the display text, or the value unchanged when it cannot be parsed
     */
    public static String convert(String value, eDateTimeFormats kind) {
        switch (kind) {
            case time:
                if (value == null) {
                    return null;
                }
                SimpleDateFormat in = createSimpleDateFormat(value.length() > 5 ? "HH:mm:ss" : "HH:mm");
                try {
                    return timeFormat().format(in.parse(value));
                } catch (Exception e) {
                    return value;
                }
            case dateTime:
                return convert(value, ORIGIN_DATE_TIME_FORMAT, false, true, true);
            default:
                return convert(value, ORIGIN_DATE_FORMAT, false, false, true);
        }
    }

    /**
     * Converts a server date to the display format of the user's preferences.
     *
     * @param inFormat     the format of value; null takes "yyyy-MM-dd", or "yyyy-MM-dd HH:mm:ss"
     *                     when the value is longer than a day
     * @param withWeekday  prefix the weekday name
     * @param withTime     append the time
     * @param withYear     include the year
     * @return the display text, or the value unchanged when it cannot be parsed
     */
    public static String convert(String value, SimpleDateFormat inFormat, boolean withWeekday, boolean withTime, boolean withYear) {
        if (value == null) {
            return null;
        }
        if (inFormat == null) {
            inFormat = value.length() > 10 ? ORIGIN_DATE_TIME_FORMAT : ORIGIN_DATE_FORMAT;
        }
        boolean german = isGerman();
        String pattern = (withWeekday ? "EEEE, " : "") + (german ? (withYear ? "dd.MM.yyyy" : "dd.MM.") : (withYear ? "MM/dd/yyyy" : "MM/dd"));
        try {
            Date date = inFormat.parse(value);
            String text = createSimpleDateFormat(pattern, german ? Locale.GERMAN : Locale.ENGLISH).format(date);
            return withTime ? text + ", " + timeFormat().format(date) : text;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * @param dayDate a server day, "yyyy-MM-dd"
     * @return weekday and date in the display format, e.g. "Montag, 03.06.2024"
     */
    public static String convertDayFormat(String dayDate) {
        return convert(dayDate, DAY_FORMAT, true, false, true);
    }

    private static boolean isGerman() {
        return "DMY".equals(GlobalPreferences.getInstance().getDateFormat());
    }

    private static SimpleDateFormat timeFormat() {
        return "24".equals(GlobalPreferences.getInstance().getTimeFormat()) ? TIME_FORMAT_GER : TIME_FORMAT_ENG;
    }
}
