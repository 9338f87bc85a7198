/*
 * Checks, under Robolectric, that the app's layouts contain the views the code looks up and that
 * three custom views behave as expected. The layout check reads layout-ids.txt and inflates every
 * layout once with phone qualifiers and once with sw600dp. It collects every problem into one list
 * and fails once at the end with all of them. The custom-view tests measure against explicit
 * MeasureSpecs or feed in synthesized touch sequences, then compare the resulting height or page.
 */
package net.caldetra.mea.view;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import net.caldetra.mea.AppTestBase;
import net.caldetra.mea.R;
import net.caldetra.mea.view.customViews.ExpandableHeightGridView;
import net.caldetra.mea.view.customViews.MEAViewPager;
import net.caldetra.mea.view.customViews.MaxHeightScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The layouts the code inflates hold the views it looks up, and the custom views keep their own rules.
 */
public class ResourcesTest extends AppTestBase {

    /** Packages tried, in order, for a class named without one in layout-ids.txt. */
    private static final String[] PACKAGES = {"android.widget.", "android.view.", "net.caldetra.mea.view.customViews."};

    /** A plain activity on the app's theme. */
    private static Activity activity() {
        // The theme is set before setup runs the activity's lifecycle, so views created from it
        // can resolve the app's theme attributes.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        return controller.setup().get();
    }

    /**
     * layout-ids.txt has one line per layout the code inflates: the layout, then each id the code
     * finds in it, as "id" (no cast) or "id:Class" (the class it casts to); "." stands for the
     * inflated root. A token ending in "@sw600dp" or "@phone" holds on that screen only, where the
     * code takes the tablet or the phone branch. Every layout is checked on a phone and on a tablet,
     * inflated by the app's own activity (custom views take their colours from it).
     */
    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() throws Exception {
        String[] lines = new String(getClass().getResourceAsStream("/layout-ids.txt").readAllBytes(), StandardCharsets.UTF_8).split("\n");
        List<String> failures = new ArrayList<>();
        for (String screen : new String[]{"phone", "sw600dp"}) {
            // An empty string keeps the default (phone) qualifiers; "+sw600dp" adds the tablet
            // width qualifier to them.
            RuntimeEnvironment.setQualifiers(screen.equals("phone") ? "" : "+" + screen);
            // A new activity is launched for each screen so its resources follow the qualifiers
            // just set.
            Activity activity = launch().activity();
            for (String line : lines) {
                List<String> tokens = new ArrayList<>(Arrays.asList(line.split(" ")));
                String layout = tokens.remove(0);
                // Each layout gets a fresh parent. Inflating with attachToRoot true makes the
                // layout's root child 0 of this parent, which is what "." refers to.
                FrameLayout parent = new FrameLayout(activity);
                try {
                    // An unknown layout name makes getIdentifier return 0, and inflating that
                    // fails. Such errors are recorded and the layout's ids are skipped.
                    LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier(layout, "layout", activity.getPackageName()), parent, true);
                } catch (RuntimeException e) {
                    failures.add(screen + " " + layout + ": " + e);
                    continue;
                }
                for (String token : tokens) {
                    // Example: "list@sw600dp" is checked only in the sw600dp pass and skipped in
                    // the phone pass; a token without "@" is checked in both.
                    String[] at = token.split("@");
                    if (at.length > 1 && !at[1].equals(screen)) {
                        continue;
                    }
                    String[] idClass = at[0].split(":");
                    View view = idClass[0].equals(".") ? parent.getChildAt(0)
                            : parent.findViewById(activity.getResources().getIdentifier(idClass[0], "id", activity.getPackageName()));
                    if (view == null) {
                        failures.add(screen + " " + layout + ": no " + idClass[0]);
                    } else if (idClass.length > 1 && !viewClass(idClass[1]).isInstance(view)) {
                        failures.add(screen + " " + layout + ": " + idClass[0] + " is " + view.getClass().getName() + ", not " + idClass[1]);
                    }
                }
            }
        }
        // All failures are joined into the assertion message, so one run reports every missing or
        // mistyped view.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /**
     * A name containing a dot is loaded as written. Otherwise each package in PACKAGES is tried in
     * order and the first class that loads wins. Loading uses initialize=false, so no static
     * initialiser runs. If nothing matches, ClassNotFoundException escapes and ends the test
     * instead of being collected.
     */
    private Class<?> viewClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name, false, getClass().getClassLoader());
        }
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name, false, getClass().getClassLoader());
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    @Test
    public void maxHeightScrollViewStopsGrowingAtItsLimit() {
        MaxHeightScrollView scroll = new MaxHeightScrollView(activity());
        View content = new View(scroll.getContext());
        content.setMinimumHeight(500);
        scroll.addView(content);
        int width = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);

        // Content 500 tall with no limit measures 500. After setMaxHeight(100), an unspecified
        // height gives 100.
        scroll.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals("no limit: as tall as its content", 500, scroll.getMeasuredHeight());
        scroll.setMaxHeight(100);
        scroll.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(100, scroll.getMeasuredHeight());
        // Even an exact 400 from the parent is cut to the 100 limit.
        scroll.measure(width, MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        assertEquals(100, scroll.getMeasuredHeight());
        // An AT_MOST 60 is below the limit, so 60 wins.
        scroll.measure(width, MeasureSpec.makeMeasureSpec(60, MeasureSpec.AT_MOST));
        assertEquals("the parent's smaller bound wins", 60, scroll.getMeasuredHeight());
        content.setMinimumHeight(30);
        // Content 30 tall under an exact 400 measures 30, so the view follows its content below
        // the limit.
        scroll.measure(width, MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        assertEquals("shorter content: grows only with it", 30, scroll.getMeasuredHeight());
    }

    @Test
    public void expandedGridViewMeasuresAllRows() {
        ExpandableHeightGridView grid = new ExpandableHeightGridView(activity());
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setNumColumns(2);
        // Resource id 0 is never used because getView builds each cell itself.
        grid.setAdapter(new ArrayAdapter<Integer>(grid.getContext(), 0, Arrays.asList(1, 2, 3, 4, 5, 6)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = new View(parent.getContext());
                cell.setMinimumHeight(50);
                return cell;
            }
        });
        int width = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        // A scroll view measures its content unbounded; a plain grid then shows one row.
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // Six 50-high cells in 2 columns make 3 rows. Not yet expanded, an unbounded measure gives
        // one row, 50.
        grid.measure(width, unbounded);
        assertEquals(50, grid.getMeasuredHeight());
        grid.setExpanded(true);
        // Expanded, the grid measures 3 × 50 = 150 and also writes 150 into its layout params'
        // height.
        grid.measure(width, unbounded);
        assertEquals(150, grid.getMeasuredHeight());
        assertEquals(150, grid.getLayoutParams().height);
        // An AT_MOST 60 from the parent is ignored; all 150 are kept.
        grid.measure(width, MeasureSpec.makeMeasureSpec(60, MeasureSpec.AT_MOST));
        assertEquals("all rows even when the parent offers less", 150, grid.getMeasuredHeight());
    }

    @Test
    public void viewPagerPagesOnSwipeOnlyWhenPagingIsOn() {
        Activity activity = activity();
        MEAViewPager pager = new MEAViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // the pager creates its pages only once attached to a window
        activity.setContentView(pager);
        // Measuring and laying out at 300 × 300 gives the pager a page width, which the swipe
        // distances are judged against.
        pager.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 300);

        // With paging off, a down event at x 280 must be neither intercepted nor consumed, and a
        // full swipe must leave page 0 selected.
        pager.setPagingEnabled(false);
        long down = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 280, 150, 0);
        assertFalse(pager.onInterceptTouchEvent(touch));
        assertFalse(pager.onTouchEvent(touch));
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());

        // With paging on, the same swipe moves the pager to page 1.
        pager.setPagingEnabled(true);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    /** A finger dragged from the right edge to the left one, as the pager's parent delivers it. */
    private static void swipeLeft(View pager) {
        long down = SystemClock.uptimeMillis();
        // The finger moves from x 280 to 20 across a 300-wide pager. The first event is DOWN, the
        // last is UP and the ones between are MOVE, spaced 20 ms apart (100 ms in all).
        int[] xs = {280, 250, 200, 120, 40, 20};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, xs[i], 150, 0);
            // dispatchTouchEvent sends each event through the pager's own intercept and touch
            // handling, as a parent would. Each event is recycled once it has been delivered.
            pager.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
