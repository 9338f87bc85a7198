/*
 * Shows a filter picker for the agenda with three sections (general toggles, categories and rooms)
 * above a row of chips that lists the filters now selected. onStart rebuilds every section from
 * database queries and the active list passed in. Tapping an item toggles its checkmark and adds
 * or removes both a chip and a list entry; a chip's close icon undoes both. mActiveFilter is the
 * shared working state that the item handlers, the chips and removeFromSlider all edit. The apply
 * buttons hand mActiveFilter to the callback and then dismiss.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.BlockQueries;
import net.caldetra.mea.interfaces.AgendaFilterCallbacks;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AgendaFilterHelper;
import net.caldetra.mea.util.AgendaFilterHelper.FilterData;
import net.caldetra.mea.util.AgendaFilterHelper.eType;
import net.caldetra.mea.util.L;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Fragment representing the filter for the agenda to choose from.
 * Filter types: general (planner, currently running, reminder, bookings), category and room.
 * When applied, the selected filters are passed to the callback.
 */
public class AgendaFilterFragment extends MeaFragment {

    private static final String TAG = "AgendaFilterFragment";
    private View mLayout;
    private LayoutInflater mInflater;
    /**
     * Glyph shown on every room item and room chip; removeFromSlider also uses it to tell room
     * chips apart from general chips that have the same name.
     */
    private String mRoomIcon = "\ue9f4";
    private MeaButton mResetFilterButton;
    private AgendaFilterCallbacks mCallback;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Working copy of the selected filters, filled from the constructor argument; the apply
     * buttons pass this list itself to updateFilter.
     */
    private List<FilterData> mActiveFilter = new ArrayList<>();
    /**
     * Number of categories and rooms found in the last onStart; zero hides the whole matching
     * section. The uncategorized item is not counted.
     */
    private int mCategoryCounter = 0, mRoomCounter = 0;
    //Whether the currently running filter is selected
    boolean isLiveActive = false;
    /**
     * Optional restriction: its cats limit the categories unless isPlannerOnly is set, and its
     * room limits the room list to that one room; null means show everything.
     */
    private ScheduleContext mScheduleContext;

    /**
     * Used when the system re-creates the fragment; the callback and dismiss listener then stay
     * null until onCreateView and onDismiss take them from the target fragment.
     */
    public AgendaFilterFragment() {
        // Required empty public constructor
    }

    /**
     * The callback must also be a Fragment, because it is cast for setTargetFragment; the filters
     * are copied into mActiveFilter, so adding to or removing from the list here does not change
     * the caller's list.
     */
    public AgendaFilterFragment(AgendaFilterCallbacks callback, DialogInterface.OnDismissListener onDismiss, List<FilterData> activeFilters, ScheduleContext scheduleContext) {
        mCallback = callback;
        // kept by the fragment manager, so a re-created dialog finds its schedule again
        setTargetFragment((Fragment) callback, 0);
        mOnDismissListener = onDismiss;
        mActiveFilter.clear();
        mActiveFilter.addAll(activeFilters);
        mScheduleContext = scheduleContext;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // Null only after a re-creation through the empty constructor, where the target fragment
        // set in the other constructor stands in as the callback.
        if (mCallback == null) {
            mCallback = (AgendaFilterCallbacks) getTargetFragment();
        }
        mLayout = inflater.inflate(R.layout.agenda_filter_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleAndIcon(L.get("features//schedule//label//lbl_filter"), R.drawable.ic_filter);
        disableMenuButton();
        enableRightMultiPurposeButton(L.get("features//schedule//label//lbl_apply"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onLiveFilterActivated runs before updateFilter whenever the running filter was
                // ticked in this dialog and is still selected.
                if(isLiveActive){
                    mCallback.onLiveFilterActivated();
                }
                mCallback.updateFilter(mActiveFilter);
                dismiss();
            }
        });
        // Closing without applying never calls updateFilter, so the callback keeps whatever
        // filters it had before the dialog opened.
        enableLeftMultiPurposeButton(L.get("features//schedule//label//lbl_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Looked up before the sections are built, because updateCounter, which the sections'
        // click handlers can reach, changes this button's alpha.
        mResetFilterButton = (MeaButton) mLayout.findViewById(R.id.resetFilterButton);

        LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        // onStart can run more than once for the same view, so each container is emptied before it
        // is rebuilt; otherwise items and chips would be duplicated.
        sliderContainer.removeAllViews();

        LinearLayout generalContainer = (LinearLayout) mLayout.findViewById(R.id.generalContainer);
       generalContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
       generalContainer.removeAllViews();

        FilterData plannerFilterData = new FilterData("\uEA0F", L.get("features//schedule//label//lbl_my_planner"), null, mColors.getLighterBackgroundColor(), eType.GENERAL);
        FilterData runningFilterData = new FilterData("\uEA00", L.get("features//schedule//label//lbl_currently_running"), null, mColors.getLighterBackgroundColor(), eType.GENERAL);

        // Order of the general items: planner first; when logged in, bookings (only if enabled),
        // running and reminder, with reminder last; otherwise running last. isLast is true only
        // for whichever item ends the list.
        addGeneralItemToFilter(plannerFilterData, false);
        if (SessionController.getInstance().isLoggedIn()) {
            FilterData alarmFilterData = new FilterData("\uEA09", L.get("features//schedule//label//lbl_reminder"), null, mColors.getLighterBackgroundColor(), eType.GENERAL);
            FilterData bookingFilterData = new FilterData("\uE9CA", L.get("features//schedule//label//lbl_bookings"), null, mColors.getLighterBackgroundColor(), eType.GENERAL);

            //Adds the booking filter only if booking is enabled
            if(GlobalPreferences.getInstance().getBooking()){
                addGeneralItemToFilter(bookingFilterData, false);
            }
            addGeneralItemToFilter(runningFilterData, false);
            addGeneralItemToFilter(alarmFilterData, true);
        }else{
            addGeneralItemToFilter(runningFilterData, true);
        }


        addCategoryItemToFilter();
        addRoomItemToFilter();

        MeaRegularTextView activeCatFilterTextView = (MeaRegularTextView) mLayout.findViewById(R.id.labelActiveFilter);
        // Starts at zero because no chips exist yet; updateCounter replaces this text once chips
        // are added below.
        activeCatFilterTextView.setText(L.get("features//schedule//label//lbl_active_filter") + " (0" + ")");
        activeCatFilterTextView.setTextColor(mColors.getLighterFontColor());

        MeaRegularTextView catFilterTextView = (MeaRegularTextView) mLayout.findViewById(R.id.categoryFilterLabel);
        catFilterTextView.setText(L.get("features//schedule//label//lbl_category"));
        catFilterTextView.setTextColor(mColors.getLighterFontColor());
        // With no categories the section is hidden, even though addCategoryItemToFilter still adds
        // the uncategorized item to it.
        if(mCategoryCounter == 0){
            catFilterTextView.setVisibility(View.GONE);
            mLayout.findViewById(R.id.categoryContainer).setVisibility(View.GONE);
            mLayout.findViewById(R.id.categoryTopDivider).setVisibility(View.GONE);
            mLayout.findViewById(R.id.categoryBottomDivider).setVisibility(View.GONE);
        }

        MeaRegularTextView roomFilterTextView = (MeaRegularTextView) mLayout.findViewById(R.id.roomFilterLabel);
        roomFilterTextView.setText(L.get("features//schedule//label//lbl_room"));
        roomFilterTextView.setTextColor(mColors.getLighterFontColor());
        // mRoomCounter counts only the rooms that pass the room match in addRoomItemToFilter.
        if(mRoomCounter == 0){
            roomFilterTextView.setVisibility(View.GONE);
            mLayout.findViewById(R.id.roomContainer).setVisibility(View.GONE);
            mLayout.findViewById(R.id.roomTopDivider).setVisibility(View.GONE);
            mLayout.findViewById(R.id.roomBottomDivider).setVisibility(View.GONE);
        }


        mResetFilterButton.setText(L.get("features//schedule//label//lbl_reset_filter"));
        mResetFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset handler works in two steps. First, if any chip exists, it removes all
                // chips, hides every checkmark in the three sections and updates the counter.
                // Second, it always clears the running flag and the working list.
                LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
                if (sliderContainer.getChildCount() > 0) {
                    sliderContainer.removeAllViews();

                    LinearLayout generalcontainer = (LinearLayout) mLayout.findViewById(R.id.generalContainer);
                    for (int i = 0; i < generalcontainer.getChildCount(); i++) {
                        generalcontainer.getChildAt(i).findViewById(R.id.checkmark).setVisibility(View.GONE);
                    }
                    LinearLayout catcontainer = (LinearLayout) mLayout.findViewById(R.id.categoryContainer);
                    for (int i = 0; i < catcontainer.getChildCount(); i++) {
                        catcontainer.getChildAt(i).findViewById(R.id.checkmark).setVisibility(View.GONE);
                    }
                    LinearLayout roomcontainer = (LinearLayout) mLayout.findViewById(R.id.roomContainer);
                    for (int i = 0; i < roomcontainer.getChildCount(); i++) {
                        roomcontainer.getChildAt(i).findViewById(R.id.checkmark).setVisibility(View.GONE);
                    }
                    // Only called when chips were present; with none, the count and alpha already
                    // read zero and 0.5.
                    updateCounter();
                }
                isLiveActive = false;
                mActiveFilter.clear();
            }
        });

        MeaButton acceptFilter = (MeaButton) mLayout.findViewById(R.id.acceptFilterButton);
        acceptFilter.setText(L.get("features//schedule//label//lbl_apply_filter"));

        // Same action as the right header button: it flags the running filter first if it is
        // selected, then passes the working list and closes.
        acceptFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLiveActive){
                    mCallback.onLiveFilterActivated();
                }
                mCallback.updateFilter(mActiveFilter);
                dismiss();
            }
        });

        // Dimmed reset button with nothing selected; alpha is only visual, so a click still runs
        // the handler, which then just clears the list.
        if (mActiveFilter.size() == 0) {
            mResetFilterButton.setAlpha(0.5f);
        } else {
            // Called first while no chips exist, so it shows 0; each addToActiveSlider call below
            // raises the count again, so the label ends at the number of chips added. isLiveActive
            // is not set from the restored list here.
            updateCounter();
            for (FilterData current : mActiveFilter) {
                if (AgendaFilterHelper.isFilterActive(current, mActiveFilter)) {
                    addToActiveSlider(current);
                }
            }
        }
        // The listener returns true for every key, so the dialog consumes all key events, and only
        // the back key leads to dismiss.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Builds one general item whose initial checkmark comes from isFilterActive, and appends it to
     * the general container.
     */
    private void addGeneralItemToFilter(final FilterData filterData, boolean isLast) {
        LinearLayout generalContainer = (LinearLayout) mLayout.findViewById(R.id.generalContainer);
        final View view = AgendaFilterHelper.generateIconAgendaFilterItem(filterData, generalContainer, AgendaFilterHelper.isFilterActive(filterData, mActiveFilter), isLast);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View checkmark = v.findViewById(R.id.checkmark);
                // The checkmark's visibility is the item's selection state. When it is hidden, the
                // tap selects: chip first, then list entry. When it is shown, the tap deselects
                // through removeFromSlider, which also drops the list entry.
                if (checkmark.getVisibility() == View.GONE) {
                    //Check if the current filter item is the CurrentlyRunning filter
                    if(filterData.getName().equals(L.get("features//schedule//label//lbl_currently_running"))){
                        isLiveActive = true;
                    }
                    checkmark.setVisibility(View.VISIBLE);
                    addToActiveSlider(filterData);
                    mActiveFilter.add(filterData);
                } else {
                    //Check if the current filter item is the CurrentlyRunning filter
                    if(filterData.getName().equals(L.get("features//schedule//label//lbl_currently_running"))){
                        isLiveActive= false;
                    }
                    checkmark.setVisibility(View.GONE);
                    // Removal matches on icon and name rather than object identity, because
                    // onStart creates new FilterData objects while mActiveFilter may still hold
                    // those passed to the constructor.
                    removeFromSlider(filterData.getIcon(), filterData.getName());
                }
            }
        });
        generalContainer.addView(view);
    }

    /**
     * Fills the category section: a fixed uncategorized item, then one coloured item per category
     * from the query.
     */
    private void addCategoryItemToFilter() {
        LinearLayout categoryContainer = (LinearLayout) mLayout.findViewById(R.id.categoryContainer);
        categoryContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
        categoryContainer.removeAllViews();
        List<BlockCategory> blockCategories;
        // Uses the prefiltered query only when a schedule context exists, is not planner-only and
        // carries categories; in every other case all categories are loaded.
        if (mScheduleContext != null && !mScheduleContext.isPlannerOnly && mScheduleContext.cats != null) {
            blockCategories = BlockQueries.getInstance().getBlockCategoriesPrefiltered(mScheduleContext.cats);
        } else {
            blockCategories = BlockQueries.getInstance().getBlockCategories();
        }
        mCategoryCounter = blockCategories.size();

        // The uncategorized filter has no icon and no id; a null icon is what removeFromSlider
        // uses to find category chips.
        final FilterData unCatFilter = new FilterData(null, AgendaFilterHelper.UNCATEGORIZED_FILTER, null, mColors.getLighterBackgroundColor(), eType.CATEGORY);
        final View unCatView = AgendaFilterHelper.generateCircleAgendaFilterItem(unCatFilter, categoryContainer, AgendaFilterHelper.isFilterActive(unCatFilter, mActiveFilter), false);
        unCatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View checkmark = unCatView.findViewById(R.id.checkmark);
                if (checkmark.getVisibility() == View.GONE) {
                    checkmark.setVisibility(View.VISIBLE);
                    addToActiveSlider(unCatFilter);
                    mActiveFilter.add(unCatFilter);
                } else {
                    checkmark.setVisibility(View.GONE);
                    // With a null icon, removeFromSlider matches chips whose icon view is hidden,
                    // which addToActiveSlider does for every category chip.
                    removeFromSlider(null, AgendaFilterHelper.UNCATEGORIZED_FILTER);
                }
            }
        });
        categoryContainer.addView(unCatView);

        for (int i = 0; i < mCategoryCounter; i++) {
            final BlockCategory currentCategory = blockCategories.get(i);
            // Each category's colour string goes through Color.parseColor, which throws
            // IllegalArgumentException for a string it cannot parse, so one bad value stops the
            // whole section from building. The category id travels in the FilterData.
            final FilterData filterData = new FilterData(null, currentCategory.getName(), currentCategory.getId(), Color.parseColor(currentCategory.getColor()), eType.CATEGORY);
            // The uncategorized item was added with isLast false, so only the final real category
            // is marked last; with no categories none is, but the section is then hidden.
            final View view = AgendaFilterHelper.generateCircleAgendaFilterItem(filterData, categoryContainer, AgendaFilterHelper.isFilterActive(filterData, mActiveFilter), i == blockCategories.size() - 1);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View checkmark = view.findViewById(R.id.checkmark);
                    if (checkmark.getVisibility() == View.GONE) {
                        checkmark.setVisibility(View.VISIBLE);
                        addToActiveSlider(filterData);
                        mActiveFilter.add(filterData);
                    } else {
                        checkmark.setVisibility(View.GONE);
                        removeFromSlider(null, currentCategory.getName());
                    }
                }
            });
            categoryContainer.addView(view);
        }
    }

    /**
     * Fills the room section with one icon item per room block from the query, narrowed to the
     * schedule's room when one is set.
     */
    private void addRoomItemToFilter() {
        LinearLayout roomContainer = (LinearLayout) mLayout.findViewById(R.id.roomContainer);
        roomContainer.setBackgroundColor(mColors.getLighterBackgroundColor());
        roomContainer.removeAllViews();

        List<Block> blockList = BlockQueries.getInstance().getBlockRooms();
        if (mScheduleContext != null && mScheduleContext.room != null) {
            List<Block> matchingRooms = new ArrayList<>();
            for (Block block : blockList) {
                // With a room in the context, only blocks whose room equals it are kept, so
                // mRoomCounter becomes the number of those matches; a context room with no
                // matching blocks hides the section.
                if (block.getRoom().equals(mScheduleContext.room)) {
                    matchingRooms.add(block);
                }
            }
            blockList = matchingRooms;
        }
        mRoomCounter = blockList.size();
        for (int i = 0; i < mRoomCounter; i++) {
            final Block currentBlock = blockList.get(i);

            if(mScheduleContext == null || mScheduleContext.room == null || currentBlock.getRoom().equals(mScheduleContext.room)){
                final FilterData filterData = new FilterData(mRoomIcon, currentBlock.getRoom(), null, mColors.getLighterBackgroundColor(), eType.ROOM);
                // isLast is computed on the filtered list, so the last matching room is the one
                // marked.
                final View view = AgendaFilterHelper.generateIconAgendaFilterItem(filterData, roomContainer, AgendaFilterHelper.isFilterActive(filterData, mActiveFilter), i == blockList.size() - 1);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View checkmark = view.findViewById(R.id.checkmark);
                        if (checkmark.getVisibility() == View.GONE) {
                            checkmark.setVisibility(View.VISIBLE);
                            addToActiveSlider(filterData);
                            mActiveFilter.add(filterData);
                        } else {
                            checkmark.setVisibility(View.GONE);
                            // Passes the room glyph as the icon, so only room chips with this name
                            // are removed, and not a general chip that happens to share the name.
                            removeFromSlider(mRoomIcon, currentBlock.getRoom());
                        }
                    }
                });
                roomContainer.addView(view);
            }

        }
    }

    /**
     * Inflates a chip for one filter and inserts it at the front of the slider row, so the newest
     * selection appears first, then refreshes the counter. The chip's close icon removes the chip,
     * clears the section's checkmark and drops the list entry.
     */
    private void addToActiveSlider(final FilterData data) {
        LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        final View item = mInflater.inflate(R.layout.item_filter_active, sliderContainer, false);
        LayerDrawable layeredDrawable = (LayerDrawable) item.getBackground();
        GradientDrawable gradientDrawableBoarder = (GradientDrawable) layeredDrawable.findDrawableByLayerId(R.id.border);
        GradientDrawable gradientDrawableBackground = (GradientDrawable) layeredDrawable.findDrawableByLayerId(R.id.background);

        // Category chips take their own colour for both the border and the fill; every other chip
        // gets a separator-coloured border around the lighter background colour its FilterData
        // carries.
        if (data.getType() == eType.CATEGORY) {
            gradientDrawableBoarder.setColor(data.getColor());
        } else {
            gradientDrawableBoarder.setColor(mColors.getSeparatorColor());
        }
        gradientDrawableBackground.setColor(data.getColor());

        MeaMediumTextView filterNameTv = (MeaMediumTextView) item.findViewById(R.id.filterName);
        MeaMenuIconTextView filterIcon = (MeaMenuIconTextView) item.findViewById(R.id.filterIcon);
        ImageView closeIcon = (ImageView) item.findViewById(R.id.closeIcon);
        // Three looks: icon chips (general and room) show their glyph in the font colour; the
        // uncategorized chip shows no icon but uses the font colour; real category chips use the
        // corporate contrast colour on their own fill, and the close icon has its tint removed.
        if (data.getType() != eType.CATEGORY) {
            filterIcon.setText(data.getIcon());
            filterIcon.setTextColor(mColors.getFontColor());
            filterIcon.setVisibility(View.VISIBLE);
            filterNameTv.setTextColor(mColors.getFontColor());
            // mutate() keeps the tint on this chip's drawable alone, instead of on every view that
            // shares the same drawable state.
            closeIcon.getDrawable().mutate().setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);
        } else if (data.getName().equals(AgendaFilterHelper.UNCATEGORIZED_FILTER)) {
            filterNameTv.setTextColor(mColors.getFontColor());
            closeIcon.getDrawable().mutate().setColorFilter(mColors.getFontColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            filterNameTv.setTextColor(mColors.getCorporateContrastColor());
            closeIcon.getDrawable().mutate().setColorFilter(null);
        }
        filterNameTv.setText(data.getName());
        // Only category filters carry an id, which is written into the chip's key view; other
        // chips leave that view as inflated.
        if (data.getId() != null) {
            TextView key = (TextView) item.findViewById(R.id.filterKey);
            key.setText(data.getId().toString());
        }
        item.findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout container;
                // The section to update is chosen by the filter type, and any other type falls
                // back to the general section.
                switch (data.getType()) {
                    case ROOM:
                        container = (LinearLayout) mLayout.findViewById(R.id.roomContainer);
                        break;
                    case CATEGORY:
                        container = (LinearLayout) mLayout.findViewById(R.id.categoryContainer);
                        break;
                    case GENERAL:
                        container = (LinearLayout) mLayout.findViewById(R.id.generalContainer);
                        break;
                    default:
                        container = (LinearLayout) mLayout.findViewById(R.id.generalContainer);
                        break;
                }
                // Finds the first item in that section whose label equals the chip's name and
                // hides its checkmark; an item with a different name is left as it is.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View childItem = container.getChildAt(i);
                    MeaRegularTextView tv = (MeaRegularTextView) childItem.findViewById(R.id.filterName);
                    if (tv.getText().toString().equals(data.getName())) {
                        childItem.findViewById(R.id.checkmark).setVisibility(View.GONE);
                        break;
                    }
                }
                LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
                // Removes by List.remove(Object), so whether this finds the entry depends on
                // FilterData's equals; if nothing matches, the list is left unchanged while the
                // chip still goes away.
                mActiveFilter.remove(data);
                if (data.getName().equals(L.get("features//schedule//label//lbl_currently_running"))) {
                    isLiveActive = false;
                }
                sliderContainer.removeView(item);
                updateCounter();
            }
        });
        sliderContainer.addView(item, 0);
        updateCounter();
    }

    /**
     * Removes the first chip that matches both name and icon kind, drops the first list entry with
     * the same icon and name, and then always refreshes the counter. When nothing matches, only
     * the counter is refreshed.
     */
    private void removeFromSlider(String icon, String name) {
        LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        for (int i = 0; i < sliderContainer.getChildCount(); i++) {
            View child = sliderContainer.getChildAt(i);
            MeaMediumTextView tv = (MeaMediumTextView) child.findViewById(R.id.filterName);
            MeaMenuIconTextView iconTv = (MeaMenuIconTextView) child.findViewById(R.id.filterIcon);
            // Icon chips need a visible icon whose text equals the given icon. For example,
            // removeFromSlider(mRoomIcon, "Hall B") skips a general chip named "Hall B" because
            // its glyph differs, and removes the room chip.
            if (icon != null && iconTv.getVisibility() != View.GONE && iconTv.getText().equals(icon)) {
                if (tv.getText().toString().equals(name)) {
                    // Only the first list entry with this icon and name is removed, so one click
                    // drops a single entry even if the same filter was added twice.
                    for (int a = 0; a < mActiveFilter.size(); a++) {
                        FilterData current = mActiveFilter.get(a);
                        if (icon.equals(current.getIcon()) && current.getName().equals(name)) {
                            mActiveFilter.remove(a);
                            break;
                        }
                    }
                    sliderContainer.removeView(child);
                    break;
                }
            } else if (icon == null && iconTv.getVisibility() == View.GONE) {
                //check for Category
                if (tv.getText().toString().equals(name)) {
                    for (int a = 0; a < mActiveFilter.size(); a++) {
                        FilterData current = mActiveFilter.get(a);
                        if (current.getIcon() == null && current.getName().equals(name)) {
                            mActiveFilter.remove(a);
                            break;
                        }
                    }
                    sliderContainer.removeView(child);
                    break;
                }
            }
        }
        updateCounter();
    }

    /**
     * The count comes from the number of chips, not from mActiveFilter.size(), so the label and
     * the reset alpha show what is on screen. For example, 3 chips give "(3)" and alpha 1.
     */
    private void updateCounter() {
        LinearLayout sliderContainer = (LinearLayout) mLayout.findViewById(R.id.sliderContainer);
        int counter;
        counter = sliderContainer.getChildCount();

        MeaRegularTextView label = (MeaRegularTextView) mLayout.findViewById(R.id.labelActiveFilter);
        label.setText(L.get("features//schedule//label//lbl_active_filter") + " (" + counter + ")");
        label.setTextColor(mColors.getLighterFontColor());

        if (counter == 0) {
            mResetFilterButton.setAlpha(0.5f);
        } else {
            mResetFilterButton.setAlpha(1f);
        }
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    @Override
    public void onDestroy() {
        // Clears the working list, which is the same list object that the apply buttons passed to
        // updateFilter.
        mActiveFilter.clear();
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The outside listener is told before the base dismissal runs; a re-created dialog takes
        // its schedule's.
        if (mOnDismissListener == null) {
            // The cast requires the target fragment to be a ScheduleFragment; the listener is then
            // taken from that schedule's field.
            mOnDismissListener = ((ScheduleFragment) getTargetFragment()).mOnFilterDismissListener;
        }
        mOnDismissListener.onDismiss(dialog);
        super.onDismiss(dialog);
    }
}
