/*
 * Shows products in rows with image, name, description and distance in metres, working on its own
 * copy of the list it is given. reorderElements and updateDistanceIndicators both go through
 * refreshDistances. That method posts to the UI thread, reloads each product entity through the
 * DAO, sorts nearest first with BY_DISTANCE when asked, and notifies the list so getView redraws.
 * updateProductList replaces the copy wholesale.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.ProductDao;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;

/**
 * Products of the convention with their beacon distance. The distances are written to the
 * database by the beacon ranging (ProductQueries); reorderElements and updateDistanceIndicators
 * read them back and may be called from the ranging thread.
 */
public class ProductListViewAdapter extends MeaBaseAdapter {

    private static final String TAG = "ProductListViewAdapter";

    /**
     * A private copy, so sorting never touches the caller's list.
     */
    private final List<Product> mProducts = new ArrayList<>();
    private final Activity mActivity;
    private final int mLayoutResourceId;
    /**
     * Fetched once at construction, so the database session must already be set up when the
     * adapter is created.
     */
    private final ProductDao mProductDao = DatabaseController.getDaoSession().getProductDao();
    private final MeaColor mColors = MeaColor.getInstance();

    /**
     * Nearest first; products without a measured distance keep their order at the end.
     */
    private static final Comparator<Product> BY_DISTANCE = new Comparator<Product>() {
        @Override
        public int compare(Product a, Product b) {
            if (a.getDistance() == null || b.getDistance() == null) {
                // a = null and b = 2.5 gives 1 (a goes after b); a = 3.0 and b = null gives -1;
                // both null gives 0. Collections.sort is stable, so products without a distance
                // keep their relative order.
                return a.getDistance() == null ? (b.getDistance() == null ? 0 : 1) : -1;
            }
            // For example, 1.2 against 4.0 is negative, so the 1.2 m product comes first.
            return Float.compare(a.getDistance(), b.getDistance());
        }
    };

    public ProductListViewAdapter(Activity activity, int layoutResourceId, FragmentManager fragmentManager, List<Product> products) {
        mActivity = activity;
        mLayoutResourceId = layoutResourceId;
        // Copies the elements; the caller's list itself is not retained.
        mProducts.addAll(products);
    }

    public void updateProductList(List<Product> products) {
        mProducts.clear();
        mProducts.addAll(products);
        // Unlike refreshDistances this is not posted to the UI thread, so it must be called from
        // there.
        notifyDataSetChanged();
    }

    /**
     * Re-reads the distances and sorts the list by them.
     */
    public void reorderElements() {
        refreshDistances(true);
    }

    /**
     * Re-reads the distances and shows them without changing the order.
     */
    public void updateDistanceIndicators() {
        refreshDistances(false);
    }

    private void refreshDistances(final boolean reorder) {
        // Posting keeps all reads, refreshes and sorts of mProducts on the same thread that
        // getView uses, even when called from the ranging thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the ranging updates the rows with SQL, so the cached entities are stale
                for (Product product : mProducts) {
                    // refresh reloads the entity's fields from its database row, so a new distance
                    // becomes visible on the same object.
                    mProductDao.refresh(product);
                }
                if (reorder) {
                    // Sorting happens before the notification so the rows redraw in the new order.
                    Collections.sort(mProducts, BY_DISTANCE);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the product's database id, so ids stay with the product when the list is reordered.
        return mProducts.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(mLayoutResourceId, parent, false);
        }
        Product product = mProducts.get(position);
        MeaGlide.with(mActivity).load(product.getImage())
                .apply(new RequestOptions().dontAnimate().placeholder(R.drawable.logoplatzhalter))
                .into((ImageView) convertView.findViewById(R.id.productImage));
        TextView name = (TextView) convertView.findViewById(R.id.productName);
        name.setText(product.getName());
        name.setTextColor(mColors.getFontColor());
        TextView description = (TextView) convertView.findViewById(R.id.productDescription);
        description.setText(Utils.prepareContent(product.getDesc()));
        description.setTextColor(mColors.getLighterFontColor());

        TextView distance = (TextView) convertView.findViewById(R.id.productDistance);
        if (product.getDistance() != null) {
            // Locale.ENGLISH forces a decimal point: 3.456 becomes "3.5 m" whatever the device
            // locale.
            distance.setText(String.format(Locale.ENGLISH, "%.1f m", product.getDistance()));
            distance.setTextColor(mColors.getCorporateLinkColor());
            distance.setVisibility(View.VISIBLE);
        } else {
            // Hiding it explicitly stops a recycled row from keeping the previous product's
            // distance.
            distance.setVisibility(View.GONE);
        }
        convertView.findViewById(R.id.divider).setBackgroundColor(mColors.getSeparatorColor());
        convertView.setBackgroundColor(mColors.getBackgroundColor());
        super.getView(position, convertView, parent);
        return convertView;
    }
}
