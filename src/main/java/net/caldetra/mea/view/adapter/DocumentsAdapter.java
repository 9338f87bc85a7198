/*
 * Backs an adapter view with document rows in one of two modes, chosen by the constructor: all
 * documents, or only those of one event id. Each refresh method empties the shared list, refills
 * it from DocumentQueries and notifies the view. getView binds one recycled row per call and loads
 * the linked event from the DAO session only in full-list mode. It also wires the row's click to a
 * fragment transaction on the given FragmentManager.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.DocumentQueries;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.view.fragments.CachedPdfFragment;

/**
 * Documents of the convention, or of one event. In the full list a document attached to an event
 * shows the event's name above it. Tapping a row opens the document in CachedPdfFragment.
 */
public class DocumentsAdapter extends MeaBaseAdapter {

    private static final String TAG = "DocumentsAdapter";
    /** Glyph of the icon font shown in front of every document */
    private static final String FILE_ICON = "\ue926";

    /**
     * Owned by the adapter and refilled in place, so getCount, getItem and getItemId always read
     * the result of the latest refresh.
     */
    private final List<Document> mDocuments = new ArrayList<>();
    private final Activity mActivity;
    private final int mLayoutResourceId;
    private final FragmentManager mFragmentManager;
    /**
     * Fixed by the constructor; when true, the event name is hidden on every row because all rows
     * share one event.
     */
    private final boolean mSingleEvent;
    private final MeaColor mColors = MeaColor.getInstance();

    public DocumentsAdapter(Activity activity, int layoutResourceId, FragmentManager fragmentManager) {
        mActivity = activity;
        mLayoutResourceId = layoutResourceId;
        mFragmentManager = fragmentManager;
        mSingleEvent = false;
        refreshData();
    }

    public DocumentsAdapter(Activity activity, int layoutResourceId, FragmentManager fragmentManager, long eventId) {
        mActivity = activity;
        mLayoutResourceId = layoutResourceId;
        mFragmentManager = fragmentManager;
        mSingleEvent = true;
        refreshDataSingleEvent(eventId);
    }

    /**
     * Reloads the full list but leaves mSingleEvent as it is, so an adapter built for one event
     * keeps hiding event names.
     */
    public void refreshData() {
        mDocuments.clear();
        mDocuments.addAll(DocumentQueries.getInstance().getDocumentsList());
        notifyDataSetChanged();
    }

    public void refreshDataSingleEvent(long eventId) {
        mDocuments.clear();
        mDocuments.addAll(DocumentQueries.getInstance().getDocumentsListByEventId(eventId));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDocuments.size();
    }

    @Override
    public Object getItem(int position) {
        return mDocuments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mDocuments.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its last document, so each view below is set on every call,
        // including hiding the event name again when it does not apply.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(mLayoutResourceId, parent, false);
        }
        final Document document = mDocuments.get(position);

        TextView eventName = (TextView) convertView.findViewById(R.id.eventName);
        // There is no lookup in single-event mode or for a document without event_id. A load that
        // finds no event also returns null and hides the name.
        Event event = mSingleEvent || document.getEvent_id() == null ? null
                : DatabaseController.getDaoSession().getEventDao().load(document.getEvent_id());
        if (event != null) {
            eventName.setText(event.getName());
            eventName.setTextColor(mColors.getCorporateLinkColor());
            eventName.setVisibility(View.VISIBLE);
        } else {
            eventName.setVisibility(View.GONE);
        }

        TextView icon = (TextView) convertView.findViewById(R.id.fileIcon);
        icon.setText(FILE_ICON);
        icon.setTextColor(mColors.getCorporateLinkColor());

        TextView name = (TextView) convertView.findViewById(R.id.fileName);
        name.setText(document.getDocument_name());
        name.setTextColor(mColors.getFontColor());

        // size and date, e.g. "695 B, 02.06.2025"; document_ts is in seconds
        StringBuilder details = new StringBuilder();
        // Size and time are each optional. The separator is written only when size text comes
        // first, so a document with only a time shows just the date, and one with neither shows
        // empty text.
        if (document.getDocument_size() != null) {
            details.append(Formatter.formatShortFileSize(mActivity, document.getDocument_size()));
        }
        if (document.getDocument_ts() != null) {
            // Multiplying the seconds value by 1000 gives the milliseconds that Date expects, so 1
            // becomes 1000; the formatted text is then converted to the display date form.
            details.append(details.length() > 0 ? ", " : "").append(Format.convert(
                    Format.ORIGIN_DATE_FORMAT.format(new Date(document.getDocument_ts() * 1000)), Format.eDateTimeFormats.date));
        }
        TextView detailsView = (TextView) convertView.findViewById(R.id.fileDetails);
        detailsView.setText(details);
        detailsView.setTextColor(mColors.getLighterFontColor());

        convertView.setBackgroundColor(mColors.getBackgroundColor());
        // A new listener is set on each bind, so a recycled row opens the document now at this
        // position, which is captured through the final local.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the content of mainView and records a back stack entry named DOCUMENT,
                // so Back returns to this list.
                mFragmentManager.beginTransaction()
                        .replace(R.id.mainView, CachedPdfFragment.newInstance(document.getId(), ""))
                        .addToBackStack("DOCUMENT").commit();
            }
        });
        // The base adapter's getView runs on the bound row; its result is ignored and this row is
        // returned.
        super.getView(position, convertView, parent);
        return convertView;
    }
}
