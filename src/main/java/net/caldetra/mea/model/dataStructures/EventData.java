/*
 * Builds a display row for one item of a day's schedule, either a server event inside a block or a
 * user's own custom event. The constructors copy block and event values into public strings, wrap
 * search hits in <b> tags, join categories and speakers into comma-separated text, and finally
 * derive whether the item is past, running or upcoming from the day date plus the block times.
 * Subclasses supply the search term through initSearchTerm, which each constructor calls before
 * highlighting; being called from the superclass constructor, it runs before the subclass's own
 * fields are initialised. In the block constructor the highlighted name is written back onto the
 * passed Event itself.
 */
package net.caldetra.mea.model.dataStructures;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.SpeakerComparator;

public abstract class EventData {
    private static final String TAG = EventData.class.getSimpleName();
    /**
     * A time of the form HH:mm:ss has eight characters; dropping the last three (":ss") leaves
     * HH:mm.
     */
    private static final int TIME_STANDARD_LENGTH = 8;
    private static final int TIME_SECONDS_LENGTH = 3;

    /**
     * setEventStates sets at most one of these three; all stay false when the time check reports
     * an error or parsing throws.
     */
    private boolean isRunning = false;
    private boolean isPast = false;
    private boolean isUpcoming = false;
    public boolean mIsCustomEvent;
    public Day mDay;
    public Block mBlock;
    public Event mEvent;
    public List<BlockCategory> blockCategories = new ArrayList<>();
    public String blockCategoriesString;
    public boolean mIsInPlaner;
    public boolean mIsBooked;
    public boolean isBookingDisabled;
    public boolean isBookingClosed;
    public boolean mIsBookedAble;
    public String mStartTime;
    public String mEndTime;
    public String mRoom;
    public int speakerListSize;
    public String mSpeakers;
    public String speakerStringExport;
    public CustomEvent mCustomEvent;
    /**
     * Null means no search is active, so nothing gets highlighted.
     */
    public String mSearchTerm = null;

    public abstract String initSearchTerm();

    /**
     * Leaves every field but the search term at its default.
     */
    public EventData(){
        mSearchTerm = initSearchTerm();
    }

    public EventData(Day day, Block block, Event event, boolean isInPlaner) {

        mIsCustomEvent = false;
        mDay = day;
        mBlock = block;
        mEvent = event;
        final String eventNameLower = mEvent.getName().toLowerCase();
        mSearchTerm = initSearchTerm();

        // Case-insensitive substring match; the <b> tags become part of the event name itself.
        if(mSearchTerm != null && eventNameLower.contains(mSearchTerm.toLowerCase())){
            mEvent.setName("<b>"+mEvent.getName()+"</b>");
        }

        // Categories are collected in link order; a link without a category adds a null entry,
        // which the join below skips.
        for (BlockHaveBlockCategory current : mBlock.getHaveBlockCategory()) {
            blockCategories.add(current.getBlockCategory());
        }


        StringBuilder catBuilder = new StringBuilder();
        for (int i = 0; i < blockCategories.size(); i++) {
            // we dont want add the,+ whitespace after the last element
            if (blockCategories.get(i) != null) {
                // The separator is written before every element except the first one actually
                // appended, so nulls leave no stray commas: A, null, B gives "A, B".
                if (catBuilder.length() > 0) {
                    catBuilder.append(", ");
                }
                catBuilder.append(blockCategories.get(i).getName());
            }
        }

        blockCategoriesString = catBuilder.toString();
        mIsInPlaner = isInPlaner;
        // Booked needs the block's flag plus a booking value that is non-empty and not "disabled".
        if (mBlock.getIsBooked() && Utils.hasContent(mBlock.getBooking()) && !mBlock.getBooking().equals("disabled")) {
            mIsBooked = true;
        } else {
            mIsBooked = false;
        }
        // Only "closed" or "disabled" make the block unbookable and set the matching flag; any
        // other value, empty included, leaves it bookable.
        if (Utils.hasContent(mBlock.getBooking()) && (mBlock.getBooking().equals("closed") || mBlock.getBooking().equals("disabled"))) {
            isBookingDisabled = mBlock.getBooking().equals("disabled");
            isBookingClosed = mBlock.getBooking().equals("closed");
            mIsBookedAble = false;
        } else {
            mIsBookedAble = true;
        }
        mStartTime = mBlock.getStart();
        mEndTime = mBlock.getEnd();
        mRoom = mBlock.getRoom();

        // Times are shortened only at exactly eight characters, e.g. "09:30:00" becomes "09:30";
        // mBlock keeps its full times for setEventStates.
        if(mStartTime != null){
            mStartTime = removeSeconds(mStartTime);
        }
        if(mEndTime != null){
            mEndTime = removeSeconds(mEndTime);
        }

        // greenDAO's reset clears the cached speaker links, so the getter below reloads them from
        // the database.
        mEvent.resetEventsHaveSpeakersList();
        setEventStates();
        List<Person> speakersList = new ArrayList<>();
        List<EventsHaveSpeakers> ehsList = mEvent.getEventsHaveSpeakersList();

        int ehsListSize = ehsList.size();
        // Sorting the link rows sets the order of both speaker strings; speakerListSize counts
        // every link, including links without a person.
        Collections.sort(ehsList, new SpeakerComparator());
        StringBuilder sbSpeakers = new StringBuilder();
        StringBuilder speakerExportBuilder = new StringBuilder();
        speakerListSize = ehsListSize;

        for (int i = 0; i < ehsListSize; i++) {
            speakersList.add(ehsList.get(i).getPerson());
        }
        for (int i = 0; i < ehsListSize; i++) {

            // Two strings are built in step: mSpeakers shows the first name's initial plus last
            // name, the export string the full first and last name, each after a non-empty title.
            if (speakersList.get(i) != null) {
                if (sbSpeakers.length() > 0) {
                    sbSpeakers.append(", ");
                    speakerExportBuilder.append(", ");
                }
                String title = speakersList.get(i).getTitle();
                String firstName = speakersList.get(i).getFirstname();
                String lastName = speakersList.get(i).getLastname();
                boolean hit = false;

                // Title, first and last name must be non-null here, and the first name non-empty
                // for substring(0, 1).
                final String firstNameLower = firstName.toLowerCase();
                final String lastNameLower = lastName.toLowerCase();
                // A hit on first or last name puts only the name part inside <b> tags in both
                // strings; the title stays outside them.
                if(mSearchTerm != null && (firstNameLower.contains(mSearchTerm.toLowerCase()) || lastNameLower.contains(mSearchTerm.toLowerCase()))){
                    hit = true;
                }

                if (hit) {
                    if(!title.isEmpty()){
                        sbSpeakers.append(title + " ");
                        speakerExportBuilder.append(title + " ");
                    }
                    sbSpeakers.append("<b>");
                    sbSpeakers.append(firstName.substring(0, 1));
                    sbSpeakers.append(". ");
                    sbSpeakers.append(lastName);
                    sbSpeakers.append("</b>");
                    speakerExportBuilder.append("<b>");
                    speakerExportBuilder.append(firstName);
                    speakerExportBuilder.append(" ");
                    speakerExportBuilder.append(lastName);
                    speakerExportBuilder.append("</b>");

                } else {
                    if(!title.isEmpty()){
                        sbSpeakers.append(title + " ");
                        speakerExportBuilder.append(title + " ");
                    }
                    sbSpeakers.append(firstName.substring(0, 1));
                    sbSpeakers.append(". ");
                    sbSpeakers.append(lastName);

                    speakerExportBuilder.append(firstName);
                    speakerExportBuilder.append(" ");
                    speakerExportBuilder.append(lastName);
                }
            }
        }
        mSpeakers = sbSpeakers.toString();
        speakerStringExport = speakerExportBuilder.toString();
    }

    /**
     * Builds a row for a user's own event: it is always in the planner, never booked or bookable,
     * and gets a synthetic Event and Block so the rest of the class handles it like a server
     * event.
     */
    public EventData(Day day, CustomEvent customEvent) {
        mDay = day;
        mCustomEvent = customEvent;

        mIsInPlaner = true;
        mIsCustomEvent = true;
        mIsBooked = false;
        mIsBookedAble = false;

        // ":00" is appended only to the start, so 14:30 becomes 14:30:00; the end is taken as
        // given.
        mStartTime = customEvent.getStart() + ":00";
        mEndTime = customEvent.getEnd();
        mSearchTerm = initSearchTerm();

        // Without the 24-hour setting both times are reparsed with TIME_FORMAT_GER and rewritten
        // as HH:mm:ss; on a parse failure the strings keep whatever they held at that point.
        if (!GlobalPreferences.getInstance().getTimeFormat().equals("24")) {
            try {
                mStartTime = Format.createSimpleDateFormat("HH:mm:ss").format(Format.TIME_FORMAT_GER.parse(mStartTime));
                if (mEndTime != null) {
                    mEndTime = Format.createSimpleDateFormat("HH:mm:ss").format(Format.TIME_FORMAT_GER.parse(mEndTime));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Any AM/PM marker and what follows is cut off, e.g. "2:30 PM" becomes "2:30 " with its
        // trailing space.
        if (mStartTime.contains("AM")) {
            mStartTime = mStartTime.substring(0, mStartTime.indexOf("AM"));
        }
        if (mStartTime.contains("PM")) {
            mStartTime = mStartTime.substring(0, mStartTime.indexOf("PM"));
        }
        if (mEndTime != null) {
            if (mEndTime.contains("AM")) {
                mEndTime = mEndTime.substring(0, mEndTime.indexOf("AM"));
            }
            if (mEndTime.contains("PM")) {
                mEndTime = mEndTime.substring(0, mEndTime.indexOf("PM"));
            }
        }

        mEvent = new Event();
        mEvent.setConvention_id(customEvent.getConvention_id());
        mEvent.setName(customEvent.getTitle());
        mEvent.setDesc(customEvent.getDescription());
        mEvent.setIsInPlanner(true);
        mEvent.setType("event");

        // The synthetic block carries the converted times so setEventStates can parse them against
        // the day date.
        mBlock = new Block();
        mBlock.setRoom("");
        mBlock.setInPlaner(true);
        mBlock.setStart(mStartTime);
        mBlock.setEnd(mEndTime);
        mRoom = "";

        // custom event search term
        String eventNameLower = mEvent.getName().toLowerCase();
        if(mSearchTerm != null && eventNameLower.contains(mSearchTerm.toLowerCase())){
            mEvent.setName("<b>"+mEvent.getName()+"</b>");
        }

        setEventStates();
    }

    /**
     * Parses "day date + block start" with ORIGIN_DATE_TIME_FORMAT2; an empty end counts as 24:00
     * of that day, then isInTime's code maps 0, 1 and 2 to past, running and upcoming.
     */
    private void setEventStates() {
        try {
            Date getBlockStart = Format.ORIGIN_DATE_TIME_FORMAT2.parse(mDay.getDay_date() + " " + mBlock.getStart());

            String end = mBlock.getEnd();
            Date getBlockEnd;
            if (!Utils.hasContent(end)) {
                getBlockEnd = Format.ORIGIN_DATE_TIME_FORMAT2.parse(mDay.getDay_date() + " 24:00");
            } else {
                getBlockEnd = Format.ORIGIN_DATE_TIME_FORMAT2.parse(mDay.getDay_date() + " " + mBlock.getEnd());
            }

            int res = Utils.isInTime(getBlockStart, getBlockEnd);
            switch (res) {
                case -1:
                    Log.e(TAG, "error while isInTime from Utils");
                    break;
                case 0:
                    isPast = true;
                    break;
                case 1:
                    isRunning = true;
                    break;
                case 2:
                    isUpcoming = true;
                    break;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public boolean isPast() {
        return isPast;
    }

    public boolean isUpcoming() {
        return isUpcoming;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Values of any length other than eight, and the literal text "null", are returned unchanged.
     */
    private String removeSeconds(String originalTime){
        int timeLength = originalTime.length();
        final boolean secondsExists = !originalTime.equals("null") && timeLength == TIME_STANDARD_LENGTH;
        if(secondsExists){
            return originalTime.substring(0, timeLength-TIME_SECONDS_LENGTH);
        }

        return originalTime;
    }
}
