package net.caldetra.mea.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters. The rows are built and bound by the subclasses, which call
 * super.getView after binding; the base hands the bound row back unchanged.
 */
public abstract class MeaBaseAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
