/*
 * Describes agenda filters and turns them into list rows. FilterData holds one filter's icon
 * glyph, label, optional database id, color and kind. generateScheduleFilter derives such filters
 * from a ScheduleContext and the block categories stored in the database. The two item methods
 * inflate one row per filter, showing either an icon or a colored circle, a checkmark when active
 * and no divider on the last row. isFilterActive decides whether a filter counts as selected by
 * comparing it with a list of active ones.
 */
package net.caldetra.mea.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockCategoryDao;
import net.caldetra.mea.view.customViews.MeaIconImageView;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ScheduleContext;

public class AgendaFilterHelper {

    /**
     * Fixed after construction apart from the CMS flag. A null icon means the row shows no glyph,
     * and of the filters built here only category filters carry an id.
     */
    public static class FilterData {
        private String mIcon;
        private String mName;
        private Long mId;
        private int mColor;
        private eType mType;
        /**
         * generateScheduleFilter sets this for the room, planner and booking entries it derives
         * from the context, and leaves it false for category entries.
         */
        private boolean isCmsFilter = false;

        public FilterData(String icon, String name, Long id, int color, eType type) {
            mIcon = icon;
            mName = name;
            mId = id;
            mColor = color;
            mType = type;
        }

        public void setCmsFilter(boolean cmsFilter) {
            isCmsFilter = cmsFilter;
        }

        public boolean isCmsFilter() {
            return isCmsFilter;
        }

        public String getIcon() {
            return mIcon;
        }

        public String getName() {
            return mName;
        }

        public Long getId() {
            return mId;
        }

        public int getColor() {
            return mColor;
        }

        public eType getType() {
            return mType;
        }
    }

    public enum eType {
        GENERAL,
        ROOM,
        CATEGORY
    }

    /**
     * Resolved through L.get once, when the class is initialised, not on each use.
     */
    static public final String UNCATEGORIZED_FILTER = L.get("Features//Schedule//Label//lbl_uncategorized");

    @Deprecated
    public static List<FilterData> generateScheduleFilter(ScheduleContext config) {
        List<FilterData> filterDataList = new ArrayList<>();

        if(config == null) {
            throw new NullPointerException("ScheduleContext is null");
        }

        // Entries are added in a fixed order: room, planner-only, booking-only, then categories.
        // The first three use the lighter background color and are flagged as CMS filters.
        if(config.room != null) {
            FilterData filter = new FilterData("\ue9f4", config.room, null, MeaColor.getInstance().getLighterBackgroundColor(), eType.ROOM);
            filter.setCmsFilter(true);
            filterDataList.add(filter);
        }

        if(config.isPlannerOnly) {
                FilterData filter = new FilterData("\uea0f", L.get("features//schedule//label//lbl_my_planner"), null, MeaColor.getInstance().getLighterBackgroundColor(), eType.GENERAL);
                filter.setCmsFilter(true);
                filterDataList.add(filter);
        }

        if(config.isBookingOnly){
                FilterData filter = new FilterData("\ue9cb", L.get("features//schedule//label//lbl_bookings"), null, MeaColor.getInstance().getLighterBackgroundColor(), eType.GENERAL);
                filter.setCmsFilter(true);
                filterDataList.add(filter);
        }

        if(config.cats != null && config.cats.size() > 0){
            // Filter Categories
            List<BlockCategory> blockCategories = DatabaseController.getDaoSession().getBlockCategoryDao().queryBuilder().where(BlockCategoryDao.Properties.Id.in(config.cats)).distinct().list();

            for (BlockCategory currentCategory: blockCategories) {
                filterDataList.add(new FilterData(null, currentCategory.getName(), currentCategory.getId(), Color.parseColor(currentCategory.getColor()), eType.CATEGORY));
            }
        }

        return filterDataList;
    }

    public static View generateIconAgendaFilterItem(FilterData filterData, ViewGroup generalContainer, boolean agendaFilterActive,
            boolean isLast) {

        // Inflated with the container as parent for layout parameters but not attached; the caller
        // adds the returned view. The Controller must hold a current activity.
        View filterView = Controller.getInstance().getCurrentActivity().getLayoutInflater().inflate(R.layout.item_filter_icon, generalContainer, false);

        ((MeaRegularTextView) filterView.findViewById(R.id.filterName)).setText(filterData.getName());

        if (filterData.getIcon() == null) {
            filterView.findViewById(R.id.icon).setVisibility(View.GONE);
        } else {
            ((MeaMenuIconTextView) filterView.findViewById(R.id.icon)).setText(filterData.getIcon());
            ((MeaMenuIconTextView) filterView.findViewById(R.id.icon)).setTextColor(MeaColor.getInstance().getFontColor());
        }

        MeaIconImageView checkmark = (MeaIconImageView) filterView.findViewById(R.id.checkmark);

        if (agendaFilterActive) {
            checkmark.setVisibility(View.VISIBLE);
        } else {
            checkmark.setVisibility(View.GONE);
        }

        // Only the last row hides its divider; other rows keep whatever the layout declares.
        if (isLast) {
            filterView.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        return filterView;
    }

    public static View generateCircleAgendaFilterItem(FilterData filterData, ViewGroup categoryContainer, boolean agendaFilterActive,
            boolean isLast) {

        View filterView = Controller.getInstance().getCurrentActivity().getLayoutInflater().inflate(R.layout.item_filter, categoryContainer, false);

        // SRC_ATOP keeps the circle's shape and fills it with the filter color, so a category
        // stored with color #FF0000 shows a red dot.
        filterView.findViewById(R.id.circle).getBackground().setColorFilter(filterData.getColor(), PorterDuff.Mode.SRC_ATOP);
        ((MeaRegularTextView) filterView.findViewById(R.id.filterName)).setText(filterData.getName());

        MeaIconImageView checkmark = (MeaIconImageView) filterView.findViewById(R.id.checkmark);

        if (agendaFilterActive) {
            checkmark.setVisibility(View.VISIBLE);
        } else {
            checkmark.setVisibility(View.GONE);
        }

        if (isLast) {
            filterView.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        return filterView;
    }

    /**
     * Matches on icon, name and color only; id and type are ignored. For example, two categories
     * with the same name and color but different ids count as the same filter. Both icons null, or
     * both equal, counts as an icon match. Names in the list must be non-null. An empty list
     * yields false.
     */
    public static boolean isFilterActive(FilterData filterData, List<FilterData> filterList) {
        for (FilterData filter : filterList) {
            if ((filter.getIcon() == null && filterData.getIcon() == null) || (filter.getIcon() != null && filterData.getIcon() != null && filter.getIcon().equals(filterData.getIcon()))){
                if(  filter.getName().equals(filterData.getName())){
                    if(filter.getColor() == filterData.getColor()){
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
