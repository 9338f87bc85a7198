/*
 * A plain ListView subclass whose constructors only pass through, so it behaves exactly like the
 * platform list.
 */
package net.caldetra.mea.view.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view of the app's lists.
 */
public class MeaListView extends ListView {

    public MeaListView(Context context) {
        this(context, null);
    }

    public MeaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
