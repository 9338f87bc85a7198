/*
 * Turns a list of schedule events into an HTML email body and hands it to an email app through a
 * chooser. prepareEmailContent walks the events in list order. It writes a day heading whenever
 * the day id changes, then each event's title, categories, speakers, date, time and room, using
 * the static helpers that return localized line templates with %s slots. The finished string, plus
 * an optional footer, goes to sendMail, which converts the HTML to styled text and starts the
 * chooser from the activity given to the constructor.
 */
package net.caldetra.mea.util.exporter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

public class ScheduleExporter {

    private static final String TAG = ScheduleExporter.class.getSimpleName();
    /**
     * Used only to start the chooser, so it must still be a running activity when
     * prepareEmailContent is called.
     */
    private Activity mActivity;

    public ScheduleExporter(Activity activity) {
        mActivity = activity;
    }

    private static String getEventTitleFormat() {
        return "<span style=\"font-size:0.75rem;\">%s</span>";
    }

    /**
     * With an end time, the template has two slots joined by " - ", e.g. "10:00 - 11:30". Without
     * one, it adds a "from" label and two adjacent slots, so the caller passes an empty string as
     * the second value and gets "from 10:00".
     */
    private static String getEventTimeFormat(boolean endtime) {
        String format = "<br>" + L.get("features//schedule//label//lbl_export_time") + ": ";
        if (!endtime) format += L.get("features//myplanner//mail//lbl_email_from") + " ";
        format += "%s";
        if(endtime) format += " - %s";
        else format += "%s";

        return format;
    }

    private static String getEventLocationFormat() {
        return "<br>" + L.get("features//schedule//label//lbl_export_room") + ": %s";
    }

    /**
     * A size above one picks the plural label key; a size of one or less picks the singular one.
     */
    private static String getSpeakerFormat(int size) {
        return size > 1 ? "<br>" + L.get("features//schedule//label//lbl_export_speakers") + ": %s" : "<br>" + L.get("features//schedule//label//lbl_export_speaker") + ": %s";
    }

    private static String getCategoriesFormat(int size) {
        return size > 1 ? "<br>" + L.get("features//schedule//label//lbl_export_categories") + ": %s" : "<br>" + L.get("features//schedule//label//lbl_export_category") + ": %s";
    }

    /**
     * Prepare the content for email and send it.
     */
    public String prepareEmailContent(List<EventData> eventList) {

        StringBuilder messages = new StringBuilder();
        // Null until the first event, so the first event always opens a day heading.
        Long lastDayId = null;
        String eventSeparator = "______________________________";

        EventData current;

        // Headings follow list order, so a day that reappears after a different day gets its own
        // heading again.
        for (int i = 0; i < eventList.size(); i++){

            current = eventList.get(i);

            String message = "";

            //Check if date has changed and insert change
            if(lastDayId == null || current.mDay.getId() != lastDayId){
                lastDayId = current.mDay.getId();
                message += eventSeparator + "<br><br>";
                message += String.format("%s", Format.convertDayFormat(current.mDay.getDay_date()));
                message += "<br>" + eventSeparator + "<br><br>";
            }
            // An empty end time switches the time template below to its "from" form.
            boolean endTimeSet = Utils.hasContent(current.mEndTime);

            //Event title
            message += String.format(getEventTitleFormat(), current.mEvent.getName());

            // Custom events skip categories, speakers and room; only title, date and time are
            // written for them.
            if(!current.mIsCustomEvent) {
                //Event categories
                if (Utils.hasContent(current.blockCategoriesString)) {
                    // The category count only chooses the singular or plural label; the listed
                    // text is the prebuilt blockCategoriesString.
                    message += String.format(getCategoriesFormat(current.blockCategories.size()), current.blockCategoriesString);
                }

                //Event speaker
                if (Utils.hasContent(current.speakerStringExport)) {
                    message += String.format(getSpeakerFormat(current.speakerListSize), current.speakerStringExport);
                }
            }

            //Event date
            message += "<br>";
            // The date is repeated inside each event block, so every block reads on its own under
            // the day heading.
            message += "<br>" + L.get("features//schedule//label//lbl_export_date") + ": " +  String.format("%s", Format.convertDayFormat(current.mDay.getDay_date()));
            //Event time
            message += String.format(getEventTimeFormat(endTimeSet), Format.convert(current.mStartTime, Format.eDateTimeFormats.time), (endTimeSet) ? Format.convert(current.mEndTime, Format.eDateTimeFormats.time) : "");

            if(!current.mIsCustomEvent && Utils.hasContent(current.mRoom)) {
                message += String.format(getEventLocationFormat(), current.mRoom);
            }

            message += "<br>";

            // Looks ahead to the next event. The same day appends a separator line, a different
            // day adds one break before the next heading, and the last event gets two breaks
            // before the footer.
            if(i+1 < eventList.size() && eventList.get(i+1).mDay.getId() == lastDayId){
                message += eventSeparator;
                message += "<br><br>";
            } else if(i+1 < eventList.size() && eventList.get(i+1).mDay.getId() != lastDayId){
                message += "<br>";
            } else if(i == eventList.size()-1) {
                message += "<br><br>";
            }

            messages.append(message);
        }
        // The footer line is appended only when the branding preference is switched on.
        if (GlobalPreferences.getInstance().getBrandingMeaFooter()) {
            messages.append(L.get("features//mail//label//lbl_email_default_mea_footer") + "<br>");
        }
        sendMail(messages.toString());
        // The returned value is always empty; the body is delivered only through the mail intent
        // started above.
        return "";
    }

    /**
     * Send an email with a prepared string.
     */
    private void sendMail(final String content) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // ACTION_SEND with type text/html lets EXTRA_TEXT carry formatted text. The ACTION_SENDTO
        // mailto selector narrows the chooser to apps that handle mailto, that is, email apps.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/html");
        emailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, L.get("features//myplanner//mail//lbl_email_subject"));
        // Html.fromHtml turns the markup into styled text, so each <br> becomes a line break and
        // the span styling applies where the receiving app supports it.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
        try {
            mActivity.startActivity(Intent.createChooser(emailIntent, L.get("generalui//button//btn_send")));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the failure is only logged and the user gets no
            // message.
            Log.d(TAG, "There is no email client installed.");
        }
    }
}
