package net.caldetra.mea.view.customViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.database.customQueries.MyPlanerQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NoteQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.menu.MenuScrollAniNotifier;
import net.caldetra.mea.interfaces.menu.SubMenuListener;
import net.caldetra.mea.interfaces.menu.SubMenuStatusListener;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.util.MeaColor;

/**
 * Folder entry of the side menu: a header row above a drop-down with the folder's own entries.
 * inflateLayout, called from the constructor, must add menu_item_group to this view; it holds the
 * header's menuItemImage and menuItemText and the (vertical) subMenuContainer. Each entry is a
 * menu_item row tagged ["child", key]; the SubMenuListener gives it the click handling of its
 * type. The status listener hears of an opened or closed folder when its animation ends.
 */
public abstract class MeaMenuFolder extends LinearLayout {

    private static final int ANIMATION_TIME = 300;

    private final long mDataId;
    private final int mSort;
    private final SubMenuListener mSubMenuListener;
    private final LinearLayout mSubMenu;
    private boolean mShowsSubmenu;

    public MeaMenuFolder(Context context, long menuItemId, SubMenuListener subMenuListener) {
        super(context);
        setOrientation(VERTICAL);
        mDataId = menuItemId;
        mSubMenuListener = subMenuListener;
        inflateLayout(context);

        MeaColor colors = MeaColor.getInstance();
        MenuItems folder = DatabaseController.getDaoSession().getMenuItemsDao().load(menuItemId);
        mSort = folder.getPosition() != null ? folder.getPosition() : 0;
        setBackgroundColor(colors.getMenuBackgroundColor());
        setIcon((TextView) findViewById(R.id.menuItemImage), folder.getIcon());
        TextView label = (TextView) findViewById(R.id.menuItemText);
        label.setText(folder.getLabel());
        label.setTextColor(colors.getMenuTextColor());

        mSubMenu = (LinearLayout) findViewById(R.id.subMenuContainer);
        mSubMenu.setVisibility(GONE);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (MenuItems entry : MenuQueries.getInstance().getMenu(folder.getConvention_id(), (int) menuItemId)) {
            View item = inflater.inflate(R.layout.menu_item, mSubMenu, false);
            item.setTag(new ArrayList<>(Arrays.asList("child", entry.getKey())));
            item.setBackgroundColor(colors.getMenuDropDownBgColor());
            setIcon((TextView) item.findViewById(R.id.menuItemImage), entry.getIcon());
            TextView text = (TextView) item.findViewById(R.id.menuItemText);
            text.setText(entry.getLabel());
            text.setTextColor(colors.getMenuTextColor());
            setClickListener(item, entry);
            mSubMenu.addView(item);
        }
    }

    /**
     * Adds the folder's layout (menu_item_group) to this view.
     */
    public abstract void inflateLayout(Context context);

    /**
     * Shows the icon font glyph of a hex code, or leaves room for it when there is none.
     */
    private static void setIcon(TextView icon, String hex) {
        if (hex == null || hex.trim().isEmpty() || hex.equals("null") || hex.equals("undefined")) {
            icon.setVisibility(INVISIBLE);
        } else {
            icon.setText(String.valueOf((char) Integer.parseInt(hex, 16)));
            icon.setTextColor(MeaColor.getInstance().getMenuTextColor());
        }
    }

    /**
     * Same dispatch by type as the menu's top level.
     */
    private void setClickListener(View item, MenuItems entry) {
        String type = entry.getType() != null ? entry.getType() : "";
        switch (type) {
            case "link":
                mSubMenuListener.setClickListenerForLink(item, entry.getUrl(), entry.getExtern(), "yes".equals(entry.getSession()), false);
                break;
            case "page":
                mSubMenuListener.setClickListenerForGenericPage(item, entry.getKey());
                break;
            case "wall_of_idea":
            case "voting":
            case "person_list":
                mSubMenuListener.setClickListenerForStaticPage(item, type, entry.getKey(), entry.getLabel(), entry.getRelatedId());
                break;
            case "agenda":
                mSubMenuListener.setClickListenerForStaticPage(item, type, entry.getKey(), entry.getLabel(), entry.getJson());
                break;
            case "poi":
            case "gallery":
            case "quiz":
            case "sponsors":
            case "convention-list":
                mSubMenuListener.setClickListenerForStaticPage(item, type, entry.getKey(), entry.getLabel(), entry.getMultipleRelatedIds());
                break;
            case "feature":
            case "settings":
                mSubMenuListener.setClickListenerForStaticPage(item, type, entry.getKey(), entry.getLabel(), null);
                break;
        }
    }

    public long getDataId() {
        return mDataId;
    }

    /**
     * Position of the folder in the menu.
     */
    public int getSort() {
        return mSort;
    }

    public boolean showsSubmenu() {
        return mShowsSubmenu;
    }

    /**
     * Current height of the drop-down in px.
     */
    public int getSubHeight() {
        return mSubMenu.getHeight();
    }

    /**
     * Opens the drop-down and asks the menu to scroll the folder into view meanwhile.
     */
    public void showSubMenu(MenuScrollAniNotifier scrollAniNotifier, final SubMenuStatusListener statusListener) {
        if (mShowsSubmenu) {
            return;
        }
        mShowsSubmenu = true;
        mSubMenu.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mSubMenu.getLayoutParams().height = 0;
        mSubMenu.setVisibility(VISIBLE);
        if (scrollAniNotifier != null) {
            scrollAniNotifier.scrollTo(ANIMATION_TIME, this);
        }
        animateSubMenu(mSubMenu.getMeasuredHeight(), new Runnable() {
            @Override
            public void run() {
                mSubMenu.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mSubMenu.requestLayout();
                if (statusListener != null) {
                    statusListener.isOpen(MeaMenuFolder.this);
                }
            }
        });
    }

    /**
     * Closes the drop-down; the listener may be null.
     */
    public void closeSubMenu(final SubMenuStatusListener statusListener) {
        mShowsSubmenu = false;
        mSubMenu.getLayoutParams().height = mSubMenu.getHeight();
        animateSubMenu(0, new Runnable() {
            @Override
            public void run() {
                mSubMenu.setVisibility(GONE);
                if (statusListener != null) {
                    statusListener.isClosed(MeaMenuFolder.this);
                }
            }
        });
    }

    private void animateSubMenu(int toHeight, final Runnable onEnd) {
        ValueAnimator animator = ValueAnimator.ofInt(mSubMenu.getLayoutParams().height, toHeight);
        animator.setDuration(ANIMATION_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSubMenu.getLayoutParams().height = (int) animation.getAnimatedValue();
                mSubMenu.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onEnd.run();
            }
        });
        animator.start();
    }

    /**
     * Refreshes the counters of the entries (news, notification centre, notes, planner).
     */
    public void counterUpdate() {
        MeaColor colors = MeaColor.getInstance();
        for (int i = 0; i < mSubMenu.getChildCount(); i++) {
            View item = mSubMenu.getChildAt(i);
            TextView counter = (TextView) item.findViewById(R.id.menuItemCounter);
            if (counter == null) {
                continue;
            }
            int count = count((String) ((ArrayList<?>) item.getTag()).get(1));
            counter.setText(String.valueOf(count));
            counter.setTextColor(colors.getCorporateContrastColor());
            counter.getBackground().setColorFilter(colors.getMenuIndicatorColor(), PorterDuff.Mode.SRC_ATOP);
            counter.setVisibility(count > 0 ? VISIBLE : INVISIBLE);
        }
    }

    private static int count(String key) {
        switch (key != null ? key : "") {
            case "news":
                return NewsQueries.getInstance().getUnreadMessages();
            case "notification-center":
                return NotificationQueries.getInstance().getNotificationCounter();
            case "notes":
                return NoteQueries.getInstance().getNoteCount();
            case "planner":
                return MyPlanerQueries.getInstance().getMyPlanerCount();
            default:
                return 0;
        }
    }
}
