package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.interfaces.SearchNotifier;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;

/**
 * Base of the app's pages. A page sits in mainView or, shown through ViewController.addFragment,
 * in a dialog. Its layout includes the title bar (layout title_bar), which the title-bar methods
 * fill; a page without one (a pager page, a profile page) acts on the title bar of the page
 * hosting it.
 */
public abstract class MeaFragment extends DialogFragment implements NetworkControllerListener {

    private static final String TAG = MeaFragment.class.getSimpleName();
    /**
     * Appended by passwordErrorHandling to name the field at fault; callers cut 3 characters off.
     */
    private static final String PASSWORD_FIELD = " _1";
    private static final String PASSWORD_REPEAT_FIELD = " _2";
    private static final int[] LEFT_BUTTONS = {R.id.menuButton, R.id.backButtonLayout, R.id.leftMultiPurposeButton};
    private static final int[] TITLE_BAR_TEXTS = {R.id.titleText, R.id.leftMultiPurposeText, R.id.rightMultiPurposeText};
    private static final int[] TITLE_BAR_ICONS = {R.id.menuButton, R.id.backButtonIcon, R.id.leftMultiPurposeIcon,
            R.id.rightMultiPurposeIcon, R.id.exportButton, R.id.searchButton, R.id.titleIcon};

    // Set where declared: subclass constructors and field initialisers read them.
    protected MeaColor mColors = MeaColor.getInstance();
    protected MainActivity mActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
    protected GlobalPreferences mGlobalPreferences = GlobalPreferences.getInstance();
    protected ViewController mViewController = ViewController.getInstance();
    protected DaoSession mDaoSession = DatabaseController.getDaoSession();
    protected NetworkController mNetworkController = NetworkController.getInstance();
    protected SessionController mSessionController = SessionController.getInstance();
    protected PiwikTracker mPiwikTracker = PiwikTracker.getInstance();
    protected Controller mController = Controller.getInstance();
    protected Long currentConvention = GlobalPreferences.getInstance().getCurrentConventionLong();

    /**
     * The title shown in the title bar (kept while the page has no view).
     */
    protected String mTitleName;
    /**
     * True while the page has its view.
     */
    protected boolean isValidViewState = false;
    /**
     * False makes enableMenuButton do nothing (a page shown as a dialog).
     */
    protected boolean allowEnableMenu = true;
    /**
     * False makes coloringStatusBar() do nothing, so a page can keep its own colours.
     */
    protected boolean allowColoringStatusBarByParent = true;

    /**
     * By default a closed modal page tells ViewController's modal listeners.
     */
    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            ViewController.getInstance().onModalIsClosed();
        }
    };

    private View mScrollPositionView;
    private int mScrollPosition = -1;
    private int mScrollOffset;

    public abstract String getName();

    public abstract void setName(String name);

    // -----------------------------------------------------------------------------------------------------------------
    // Life cycle
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            mActivity = (MainActivity) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isValidViewState = true;
        applyTitleBarColors();
        if (mTitleName != null) {
            setTitle(mTitleName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        coloringStatusBar();
    }

    @Override
    public void onStop() {
        saveScrollPosition();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        isValidViewState = false;
        super.onDestroyView();
    }

    /**
     * Reads the parameters of a deep link to this page.
     *
     * @param query the link's path from the page key on, e.g. "poi/5-2/5/99"
     * @return false for a link this page cannot show
     */
    public boolean initDeepLinkParams(String query) {
        return true;
    }

    /**
     * A new configuration may bring new colours.
     */
    @Override
    public void onNetworkTaskFinished(EEventType type, Object... data) {
        if (type == EEventType.getConfiguration && isValidViewState) {
            applyTitleBarColors();
            coloringStatusBar();
        }
    }

    /**
     * The title bar's back button: closes the page shown as a dialog, else goes back as the
     * device's back button does.
     */
    protected void handleBackButton() {
        if (getShowsDialog() && getDialog() != null) {
            dismiss();
        } else if (mActivity != null) {
            mActivity.handleBackButton();
        }
    }

    /**
     * The page's content is missing or invalid: tells the user and leaves the page (a dialog is
     * closed, a pushed page popped, a root page replaced by the convention's start page).
     */
    public void errorHandling() {
        Log.e(TAG, "invalid content in " + getClass().getSimpleName());
        Sentry.addBreadcrumb("Navigation", "invalid content in " + getClass().getSimpleName());
        if (mActivity != null) {
            Toast.makeText(mActivity, L.get("generalui//alert//alerttitle//alert_title_error"), Toast.LENGTH_SHORT).show();
        }
        if (getShowsDialog() && getDialog() != null) {
            dismissAllowingStateLoss();
        } else if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (currentConvention != null) {
            mViewController.changeFragment(mViewController.fragmentFactory("feature", "start", null, null, true), false, false);
        }
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return mOnDismissListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Title bar
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * The title-bar view with this id: in this page's layout, else in the page hosting it.
     */
    private View findTitleBarView(int id) {
        for (Fragment fragment = this; fragment != null; fragment = fragment.getParentFragment()) {
            View view = fragment.getView() == null ? null : fragment.getView().findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private void setTitleBarViewVisible(int id, boolean visible) {
        View view = findTitleBarView(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows one of the left buttons (menu, back, multi-purpose), hiding the others.
     */
    private View showLeftButton(int id) {
        for (int button : LEFT_BUTTONS) {
            setTitleBarViewVisible(button, button == id);
        }
        return findTitleBarView(id);
    }

    private void applyTitleBarColors() {
        View root = getView();
        if (root == null) {
            return;
        }
        int color = mColors.getCorporateContrastColor();
        for (int id : TITLE_BAR_TEXTS) {
            View view = root.findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            }
        }
        for (int id : TITLE_BAR_ICONS) {
            View view = root.findViewById(id);
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            }
        }
    }

    public void setTitle(String title) {
        mTitleName = title;
        TextView titleText = (TextView) findTitleBarView(R.id.titleText);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setTitleAndIcon(String title, int drawableRes) {
        setTitle(title);
        ImageView icon = (ImageView) findTitleBarView(R.id.titleIcon);
        if (icon != null) {
            icon.setImageResource(drawableRes);
            icon.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleBarTextOnClickListener(View.OnClickListener listener) {
        View title = findTitleBarView(R.id.titleLayout);
        if (title != null) {
            title.setOnClickListener(listener);
        }
    }

    /**
     * @return the back button (its layout, holding backButtonIcon), or null without a title bar
     */
    public View enableBackButton() {
        View back = showLeftButton(R.id.backButtonLayout);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackButton();
                }
            });
        }
        return back;
    }

    public void enableMenuButton() {
        if (!allowEnableMenu) {
            return;
        }
        View menu = showLeftButton(R.id.menuButton);
        if (menu != null) {
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewController.menuButtonClick(v);
                }
            });
        }
    }

    public void disableMenuButton() {
        setTitleBarViewVisible(R.id.menuButton, false);
    }

    /**
     * Sets icon (0: none) and text (null: none) of a multi-purpose button; it shows when it has
     * either.
     */
    private View setMultiPurposeButton(int buttonId, int iconId, int textId, int drawableRes, String text, View.OnClickListener listener) {
        View button = findTitleBarView(buttonId);
        ImageView icon = (ImageView) findTitleBarView(iconId);
        TextView label = (TextView) findTitleBarView(textId);
        if (button == null || icon == null || label == null) {
            return null;
        }
        if (drawableRes != 0) {
            icon.setImageResource(drawableRes);
        }
        icon.setVisibility(drawableRes != 0 ? View.VISIBLE : View.GONE);
        label.setText(text);
        label.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener);
        button.setVisibility(icon.getVisibility() == View.VISIBLE || label.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        return button;
    }

    private void enableLeftMultiPurposeButton(int drawableRes, String text, View.OnClickListener listener) {
        if (setMultiPurposeButton(R.id.leftMultiPurposeButton, R.id.leftMultiPurposeIcon, R.id.leftMultiPurposeText,
                drawableRes, text, listener) != null) {
            showLeftButton(R.id.leftMultiPurposeButton);
        }
    }

    public void enableLeftMultiPurposeButton(int drawableRes, View.OnClickListener listener) {
        enableLeftMultiPurposeButton(drawableRes, null, listener);
    }

    public void enableLeftMultiPurposeButton(String text, View.OnClickListener listener) {
        enableLeftMultiPurposeButton(0, text, listener);
    }

    public void enableRightMultiPurposeButton(int drawableRes, View.OnClickListener listener) {
        enableRightMultiPurposeButton(null, drawableRes, listener);
    }

    /**
     * ("", null) blanks the button.
     */
    public void enableRightMultiPurposeButton(String text, View.OnClickListener listener) {
        enableRightMultiPurposeButton(text, 0, listener);
    }

    public void enableRightMultiPurposeButton(String text, int drawableRes, View.OnClickListener listener) {
        setMultiPurposeButton(R.id.rightMultiPurposeButton, R.id.rightMultiPurposeIcon, R.id.rightMultiPurposeText,
                drawableRes, text, listener);
    }

    public void disableRightMultiPurposeButton() {
        setTitleBarViewVisible(R.id.rightMultiPurposeButton, false);
    }

    /**
     * Shows the export icon, which runs the export.
     */
    public void enableExport(final Runnable export) {
        View exportButton = findTitleBarView(R.id.exportButton);
        if (exportButton != null) {
            exportButton.setVisibility(View.VISIBLE);
            exportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    export.run();
                }
            });
        }
    }

    public void disableExport() {
        setTitleBarViewVisible(R.id.exportButton, false);
    }

    public ImageView getExportView() {
        return (ImageView) findTitleBarView(R.id.exportButton);
    }

    /**
     * Shows the search icon; it opens a search field in place of the title and, tapped again,
     * closes it (clearing the query).
     *
     * @param closeListener told when the search is closed, may be null
     */
    public void enableSearchButtonTitlebar(SearchView.OnQueryTextListener queryListener, final SearchView.OnCloseListener closeListener,
                                           final SearchNotifier searchNotifier) {
        View searchButton = findTitleBarView(R.id.searchButton);
        final View searchLayout = findTitleBarView(R.id.searchButtonLayout);
        final View titleLayout = findTitleBarView(R.id.titleLayout);
        final SearchView searchView = (SearchView) findTitleBarView(R.id.search_view);
        if (searchButton == null || searchLayout == null || titleLayout == null || searchView == null) {
            return;
        }
        searchView.setOnQueryTextListener(queryListener);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = searchLayout.getVisibility() != View.VISIBLE;
                searchLayout.setVisibility(open ? View.VISIBLE : View.GONE);
                titleLayout.setVisibility(open ? View.GONE : View.VISIBLE);
                if (open) {
                    searchView.requestFocus();
                    if (searchNotifier != null) {
                        searchNotifier.searchIsEnabled();
                    }
                } else {
                    searchView.setQuery("", false);
                    Utils.hideKeyboard(searchView, mActivity);
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    if (searchNotifier != null) {
                        searchNotifier.searchIsDisabled();
                    }
                }
            }
        });
    }

    public void showSmallSpinner() {
        setTitleBarViewVisible(R.id.smallSpinner, true);
    }

    public void hideSmallSpinner() {
        setTitleBarViewVisible(R.id.smallSpinner, false);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Full-screen indicator, status bar
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * @param text shown under the spinner; null or "" for none
     */
    public void showFullIndicator(String text) {
        ViewController.showLoadingScreen(text);
    }

    public void hideFullScreenIndicator() {
        ViewController.hideLoadingScreen();
    }

    public boolean isLoadingViewActive() {
        return ViewController.isLoadingScreenShown();
    }

    /**
     * The convention's colours on status bar and title bar, unless the page keeps its own
     * (allowColoringStatusBarByParent false).
     */
    public void coloringStatusBar() {
        if (allowColoringStatusBarByParent) {
            coloringStatusBar(mColors.getCorporateColorDark(), mColors.getCorporateBackgroundColor(), Color.BLACK);
        }
    }

    public void coloringStatusBar(int statusBarColor, int titleBarColor, int navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mActivity != null) {
            Window window = mActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
            window.setNavigationBarColor(navigationBarColor);
        }
        View titleBar = getView() == null ? null : getView().findViewById(R.id.titleBar);
        if (titleBar != null) {
            titleBar.setBackgroundColor(titleBarColor);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Scroll position
    // -----------------------------------------------------------------------------------------------------------------

    public void enableSaveListViewPosition(ListView listView) {
        restoreScrollPosition(listView);
    }

    public void enableSaveGridViewPosition(GridView gridView) {
        restoreScrollPosition(gridView);
    }

    public void enableSaveRecyclerViewPosition(RecyclerView recyclerView) {
        restoreScrollPosition(recyclerView);
    }

    /**
     * Remembers the list whose position is kept while the page is covered, and scrolls it back to
     * the position saved last (once its content is laid out).
     */
    private void restoreScrollPosition(final View list) {
        mScrollPositionView = list;
        if (mScrollPosition < 0) {
            return;
        }
        final int position = mScrollPosition;
        final int offset = mScrollOffset;
        list.post(new Runnable() {
            @Override
            public void run() {
                if (list instanceof ListView) {
                    ((ListView) list).setSelectionFromTop(position, offset);
                } else if (list instanceof AbsListView) {
                    ((AbsListView) list).setSelection(position);
                } else if (((RecyclerView) list).getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) ((RecyclerView) list).getLayoutManager()).scrollToPositionWithOffset(position, offset);
                }
            }
        });
    }

    private void saveScrollPosition() {
        if (!(mScrollPositionView instanceof ViewGroup) || ((ViewGroup) mScrollPositionView).getChildCount() == 0) {
            return;
        }
        View first = ((ViewGroup) mScrollPositionView).getChildAt(0);
        mScrollPosition = mScrollPositionView instanceof AbsListView
                ? ((AbsListView) mScrollPositionView).getFirstVisiblePosition()
                : ((RecyclerView) mScrollPositionView).getChildAdapterPosition(first);
        mScrollOffset = first.getTop() - mScrollPositionView.getPaddingTop();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Input checks (profile and registration forms)
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * @return "" for a valid address, else the error to show
     */
    public String emailErrorHandling(String email) {
        if (email == null || email.isEmpty()) {
            return L.get("Features//Login//Label//msg_no_email_provided");
        }
        return Utils.validateEmail(email) ? "" : L.get("features//userprofile//alert//alertmessage//alert_msg_email_invalid");
    }

    /**
     * @return "" for a given name, else the error naming the field (first or last name)
     */
    public String inputErrorStringHandling(String input, boolean isFirstName) {
        if (input != null && !input.trim().isEmpty()) {
            return "";
        }
        return L.get(isFirstName ? "features//userprofile//label//lbl_firstname" : "features//userprofile//label//lbl_lastname")
                + ": " + L.get("features//userprofile//alert//alertmessage//alert_msg_invalid_data");
    }

    /**
     * Checks a new password against its repetition and the configured password rule.
     *
     * @param required false lets both fields stay empty (password unchanged)
     * @return "" when valid, else the error, ending in " _1" (password field) or " _2"
     * (repetition) when one field is at fault
     */
    public String passwordErrorHandling(String password, String passwordRepeat, boolean required) {
        if (password.isEmpty() && passwordRepeat.isEmpty()) {
            return required ? L.get("Features//Login//Label//msg_no_password_provided") + PASSWORD_FIELD : "";
        }
        String rule = mGlobalPreferences.getPasswordRegex();
        if (!rule.isEmpty() && !password.matches(rule)) {
            return L.get("generalui//label//lbl_pw_not_allowed") + PASSWORD_FIELD;
        }
        if (!password.equals(passwordRepeat)) {
            return L.get("features//userprofile//alert//alertmessage//alert_msg_passwords_differ") + PASSWORD_REPEAT_FIELD;
        }
        return "";
    }
}
