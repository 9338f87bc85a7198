/*
 * Shows a scrolling list of event instances grouped under section titles, and lets the user open
 * one. The backing list mixes three kinds of entry: a String is a section title, an Instances
 * object is an event row, and null is the closing footer. fillLists builds that list from the
 * private and public instance queries, and getItemViewType, onCreateViewHolder and
 * onBindViewHolder all choose their branch from the runtime type of each entry. The filter
 * returned by getFilter builds a new list, either search results or the full grouped list, and
 * swaps it in as the adapter's list.
 */
package net.caldetra.mea.view.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.model.marketDao.Instances;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaMediumTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.dialogs.ContainerEnterInstanceDialogHelper;

public class EventListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{

    /**
     * Each entry is a String title, an Instances row or a null footer. The list always ends with
     * exactly one null, so it is never empty after construction, refresh or filtering.
     */
    private List<Object> mInstanceList = new ArrayList<>();;
    public static final int HEADER_LAYOUT = 0;
    public static final int FOOTER_LAYOUT = 1;
    public static final int EVENT_LAYOUT = 2;

    public EventListRecyclerViewAdapter() {
        initLists();
    }
    @Override
    public int getItemViewType(int position) {

        // The type is chosen from the entry itself, not the position. A null entry, or any object
        // that is neither String nor Instances, is reported as a footer.
        if(mInstanceList.get(position) != null){
            if(mInstanceList.get(position) instanceof String)
                return HEADER_LAYOUT;

            else if(mInstanceList.get(position) instanceof Instances)
                return EVENT_LAYOUT;
        }

        return FOOTER_LAYOUT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and footer rows are empty LinearLayouts whose holders add their own text
        // view, and only the event row comes from a layout resource. An unknown view type leaves
        // this null.
        RecyclerView.ViewHolder viewHolder = null;
        View postView;
        switch (viewType) {
            case HEADER_LAYOUT:
                // Header and footer views use the current activity from Controller as their
                // context rather than the parent's context.
                postView = new LinearLayout(Controller.getInstance().getCurrentActivity());
                ((LinearLayout) postView).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                viewHolder = new HeaderViewHolder(postView);
                break;
            case FOOTER_LAYOUT:

                postView = new LinearLayout(Controller.getInstance().getCurrentActivity());
                ((LinearLayout) postView).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                viewHolder = new FooterViewHolder(postView);
                break;
            case EVENT_LAYOUT:
                postView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_instance, parent, false);
                viewHolder = new InstanceViewHolder(postView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branches mirror getItemViewType, so each cast matches the holder that
        // onCreateViewHolder built for that type.
        if(mInstanceList.get(position) != null){
            if(mInstanceList.get(position) instanceof String){
                final String currentHeader = (String) mInstanceList.get(position);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.headerName.setText(currentHeader);
                headerViewHolder.headerName.setTypeface(Typeface.DEFAULT_BOLD);

            }else if(mInstanceList.get(position) instanceof Instances){
                final Instances current = (Instances) mInstanceList.get(position);
                InstanceViewHolder instanceViewHolder = (InstanceViewHolder) holder;

                // The icon path from the instance is appended to the marketplace host. The placeholder
                // shows while the image loads, and dontAnimate avoids a fade on recycled rows.
                MeaGlide.with(instanceViewHolder.instanceIcon.getContext())
                        .load(RequestDefinitions.marketURL.replaceFirst("/api$", "") + current.getIcon())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.instance_placeholder)
                                .dontAnimate())
                        .into(instanceViewHolder.instanceIcon);

                // Every bound view gets its name, icon and click listener set again, so nothing is
                // carried over from the row that last used a recycled holder.
                instanceViewHolder.instanceName.setText(current.getName());

                instanceViewHolder.entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener holds the Instances bound at this moment, so a tap opens
                        // the enter dialog for the id shown in that row.
                        ContainerEnterInstanceDialogHelper.createDialog(current.getId()).show();
                    }
                });
            }

        }else {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // A count of 1 means the footer is the only entry: neither query added a section, or a
            // search matched nothing. The empty-list message then goes above the contact text,
            // separated by four line breaks.
            if(getItemCount() == 1){
                footerViewHolder.footerName.setText(Utils.prepareContent(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.list_empty) + "<br/><br/><br/><br/>" + Controller.getInstance().getCurrentActivity().getResources().getString(R.string.create_event_contact)));
            }else {
                footerViewHolder.footerName.setText(Utils.prepareContent(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.create_event_contact)));
            }
        }

    }

    @Override
    public int getItemCount() {
        return mInstanceList.size();
    }

    class InstanceViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole inflated row is the click target for opening the instance.
         */
        View entry;
        MeaMediumTextView instanceName;
        RelativeLayout enterButton;
        RoundedImageViewGlide instanceIcon;

        public InstanceViewHolder(View view) {
            super(view);
            entry = view;
            instanceName = (MeaMediumTextView) view.findViewById(R.id.instanceName);
            enterButton = (RelativeLayout) view.findViewById(R.id.enterButton);
            instanceIcon = (RoundedImageViewGlide) view.findViewById(R.id.instanceIcon);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        MeaRegularTextView footerName;

        public FooterViewHolder(View view) {

            super(view);

            // The footer text view is created in code with an 80dp top and a 30dp bottom padding,
            // centred, and with a link movement method tied to the activity's fragment manager, so
            // links in the HTML text can be tapped. The text set here is replaced by
            // onBindViewHolder.
            footerName = new MeaRegularTextView(view.getContext());
            footerName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            footerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimension(R.dimen.instanceTextSize));
            footerName.setTextColor(view.getResources().getColor(R.color.pebbleGrey));
            footerName.setLinkTextColor(view.getResources().getColor(R.color.meaBlue));
            footerName.setPadding((int)view.getContext().getResources().getDimension(R.dimen.activity_horizontal_margin), (int)Utils.convertDpToPixel(80f), (int)view.getContext().getResources().getDimension(R.dimen.activity_horizontal_margin), (int)Utils.convertDpToPixel(30f));
            footerName.setGravity(Gravity.CENTER);
            footerName.setLineSpacing(Utils.convertDpToPixel(8f), 1f);
            footerName.setMovementMethod(new LinkToWebView(Controller.getInstance().getCurrentActivity().getSupportFragmentManager(), "InstanceList"));
            footerName.setText(Utils.prepareContent(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.create_event_contact)));
            ((ViewGroup) view).addView(footerName);


        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        MeaRegularTextView headerName;

        public HeaderViewHolder(View view) {

            super(view);

            // The title view is added to the LinearLayout made in onCreateViewHolder. It has only
            // top padding, which separates the sections.
            headerName = new MeaRegularTextView(view.getContext());
            headerName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            headerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimension(R.dimen.instanceTextSize));
            headerName.setTypeface(Typeface.DEFAULT_BOLD);
            headerName.setTextColor(Color.BLACK);
            headerName.setPadding(0, (int)view.getContext().getResources().getDimension(R.dimen.instanceHeaderPadding), 0, 0);

            ((ViewGroup) view).addView(headerName);
        }
    }

    private void initLists(){
        fillLists(mInstanceList);
    }

    /**
     * The target is cleared first, so a list can be filled again without duplicates. The private
     * instances come first, then the public ones. Each section title is added only when its query
     * returned rows, and the null footer is always appended last. For example, with two private
     * and no public instances the list is [my_events title, A, B, null], giving four items.
     */
    private void fillLists(List<Object> target){
        //init instances - both listView.
        List<Instances> myInstances = InstanceQueries.get().getPrivateInstances();
        List<Instances> pubInstances = InstanceQueries.get().getPublicInstance();

        target.clear();
        if(myInstances.size() > 0){
            target.add(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.my_events));
            target.addAll(myInstances);
        }
        if(pubInstances.size() > 0){
            target.add(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.public_events));
            target.addAll(pubInstances);
        }

        //add null for footerView
        target.add(null);

    }

    /**
     * Refills whichever list is currently assigned to mInstanceList, which may be the list set by
     * the last filter result. It then redraws everything, and it must be called after the stored
     * instances change.
     */
    public void customNotifyDataSetChanged(){
        initLists();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on every call. Its performFiltering runs on a worker thread, and
        // publishResults runs on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<Object> filteredResults = new ArrayList<Object>();

                // A non-empty query gives a flat list of matches with no section titles but still
                // ending in the footer null. No matches gives [null], which shows the empty-list
                // footer.
                if (charSequence.length() != 0) {
                    filteredResults.addAll(InstanceQueries.get().searchInstance(charSequence.toString()));

                    filteredResults.add(null);
                } else {
                    // The full grouped list is built into a new list object, and publishResults
                    // swaps it in on the UI thread.
                    fillLists(filteredResults);
                }

                FilterResults results = new FilterResults();
                results.values = filteredResults;

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This replaces the list reference instead of copying entries into it, so later
                // refreshes fill this new list.
                mInstanceList = (List<Object>) filterResults.values;

                notifyDataSetChanged();
            }
        };
    }
}
