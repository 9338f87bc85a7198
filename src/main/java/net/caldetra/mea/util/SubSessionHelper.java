/*
 * Fills a container with one row per child schedule entry, inflating the sub-session item layout
 * for each and adding the rows in list order. Each row shows start and end times, a reminder when
 * one applies, a live badge, title, speakers and room, and is tinted when booked or in the
 * planner. Tapping a row opens CustomScheduleFragment for custom events and EventDetailsFragment
 * otherwise. The last row's divider is hidden, and an empty list adds nothing.
 */
package net.caldetra.mea.util;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.constants.Format.eDateTimeFormats;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ReminderQueries;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.view.customViews.MeaLinearLayout;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.CustomScheduleFragment;
import net.caldetra.mea.view.fragments.EventDetailsFragment;

public class SubSessionHelper {

    /**
     * parentId acts only as a switch: when it is null, no reminders are looked up and none are
     * shown.
     */
    public static void generateSubSessionViewList(List<EventData> childs, ViewGroup container, final Long parentId){
        for(int i = 0; i < childs.size();i++){
            final EventData currentEventData = childs.get(i);
            Reminder reminder = null;

            if(parentId != null) {
                // Looked up by the child's own block id, not by parentId.
                reminder = ReminderQueries.getInstance().getReminderForBlock(currentEventData.mBlock.getId());
            }

            // Inflated with the container for its layout params but not attached; the addView call
            // at the end attaches it.
            View item = Controller.getInstance().getCurrentActivity().getLayoutInflater().inflate(R.layout.item_event_subsession, container, false);
            MeaRegularTextView startTime = (MeaRegularTextView) item.findViewById(R.id.startTime);
            View timeDivider = item.findViewById(R.id.timeDivider);
            MeaRegularTextView endTime = (MeaRegularTextView) item.findViewById(R.id.endTime);
            LinearLayout reminderLayout = (LinearLayout) item.findViewById(R.id.reminderLayout);
            ImageView reminderIcon = (ImageView) item.findViewById(R.id.reminderIcon);
            MeaRegularTextView reminderTime = (MeaRegularTextView) item.findViewById(R.id.reminderTime);
            MeaRegularTextView running = (MeaRegularTextView) item.findViewById(R.id.currentlyRunning);
            MeaRegularTextView title = (MeaRegularTextView) item.findViewById(R.id.eventTitle);
            MeaRegularTextView speakers = (MeaRegularTextView) item.findViewById(R.id.eventSpeaker);
            LinearLayout roomLayout = (LinearLayout) item.findViewById(R.id.roomLayout);
            MeaMenuIconTextView roomIcon = (MeaMenuIconTextView) item.findViewById(R.id.roomIcon);
            MeaRegularTextView room = (MeaRegularTextView) item.findViewById(R.id.eventRoom);
            final MeaLinearLayout eventListEntry = (MeaLinearLayout) item.findViewById(R.id.eventListItem);
            SwipeLayout swipeLayout = (SwipeLayout) item.findViewById(R.id.swipeLayout);
            swipeLayout.setSwipeEnabled(false);

            // A reminder is shown only if one exists and the entry is still upcoming; a reminder
            // span of 15 shows as 15 min in the reminder color.
            if(reminder == null || !currentEventData.isUpcoming()){
                reminderLayout.setVisibility(View.GONE);
            }else {
                reminderLayout.setVisibility(View.VISIBLE);
                reminderIcon.setColorFilter(MeaColor.getInstance().getReminderColor());
                reminderTime.setText(reminder.getRemindSpan() + " min");
                reminderTime.setTextColor(MeaColor.getInstance().getReminderColor());
                reminderTime.setTypeface(Typeface.DEFAULT_BOLD);
            }

            // Without an end time, only the start is shown: the from label, with its placeholder
            // replaced by nothing and trimmed, then a newline and the start time; the divider and
            // end view are hidden.
            if(!Utils.hasContent(currentEventData.mBlock.getEnd())){
                timeDivider.setVisibility(View.GONE);
                endTime.setVisibility(View.GONE);
                startTime.setText(Utils.replaceInFormat(L.get("features//events//label//lbl_time_from"),"").trim() + "\n" + Format.convert(currentEventData.mStartTime, eDateTimeFormats.time));
            }else {
                // With an end time, the start, divider and end are all shown in the font color,
                // and both times are formatted as time only.
                startTime.setVisibility(View.VISIBLE);
                startTime.setText(Format.convert(currentEventData.mStartTime, eDateTimeFormats.time));
                startTime.setTextColor(MeaColor.getInstance().getFontColor());
                timeDivider.setVisibility(View.VISIBLE);
                timeDivider.setBackgroundColor(MeaColor.getInstance().getFontColor());
                endTime.setVisibility(View.VISIBLE);
                endTime.setTextColor(MeaColor.getInstance().getFontColor());
                endTime.setText(Format.convert(currentEventData.mEndTime, eDateTimeFormats.time));
            }

            if(currentEventData.isRunning()){
                running.setVisibility(View.VISIBLE);
                running.setText(L.get("features//schedule//label//lbl_live"));
                running.setTypeface(Typeface.DEFAULT_BOLD);
                running.setTextColor(MeaColor.getInstance().getCorporateContrastColor());
                // mutate() gives this badge its own drawable state, so the tint does not spread to
                // other views that share the same background resource.
                running.getBackground().mutate().setColorFilter(MeaColor.getInstance().getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            }else {
                running.setVisibility(View.GONE);
            }

            title.setText(currentEventData.mEvent.getName());
            title.setTextColor(MeaColor.getInstance().getFontColor());

            if(Utils.hasContent(currentEventData.mSpeakers)){
                speakers.setVisibility(View.VISIBLE);
                speakers.setText(currentEventData.mSpeakers);
                speakers.setTextColor(MeaColor.getInstance().getFontColor());
            }else{
                speakers.setVisibility(View.GONE);
            }

            if(Utils.hasContent(currentEventData.mRoom)){
                roomLayout.setVisibility(View.VISIBLE);
                room.setText(currentEventData.mRoom);
                room.setTextColor(MeaColor.getInstance().getLighterFontColor());
                roomIcon.setTextColor(MeaColor.getInstance().getLighterFontColor());
            }else {
                roomLayout.setVisibility(View.GONE);
            }

            // Booked or planner entries get the corporate background color at 15 percent alpha
            // (.15f).
            if(currentEventData.mIsBooked || currentEventData.mIsInPlaner){
                MeaColor mColors = MeaColor.getInstance();
                eventListEntry.setBackgroundColor(mColors.changeAlpha(mColors.getCorporateBackgroundColor(), .15f));
            }

            eventListEntry.enableColorChange();
            // Custom events open CustomScheduleFragment for the custom event id and day, marked as
            // not coming from a list; other entries hide the keyboard and open
            // EventDetailsFragment for the event and block ids.
            if(currentEventData.mIsCustomEvent){
                eventListEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomScheduleFragment fragment = new CustomScheduleFragment(currentEventData.mCustomEvent.getId(), currentEventData.mDay);
                        fragment.setComingFromList(false);
                        ViewController.getInstance().changeFragment(fragment, true, false);
                    }
                });
            }else {
                eventListEntry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.hideKeyboard(v, Controller.getInstance().getCurrentActivity());
                        EventDetailsFragment eventDetailFragment = new EventDetailsFragment(currentEventData.mEvent.getId(), currentEventData.mBlock.getId());
                        ViewController.getInstance().changeFragment(eventDetailFragment, true, true);
                    }
                });
            }

            // Only the final row hides its divider, so a one-item list shows none.
            if(i == childs.size() - 1){
                item.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            container.addView(item);
        }
    }
}
