/*
 * Hosts a WebView for one URL and decides for each link where it goes; the URL and the
 * back-or-menu choice come through the constructor and survive recreation through the saved state.
 * onStart registers the page as back listener and onStop removes it, so backButtonPressed walks
 * the page history while the page is started. Page loads drive the small spinner, and the page's
 * own title stands in when no name was set.
 */
package net.caldetra.mea.view.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PiwikTracker;

/**
 * In-app browser. Session cookies are shared with the app's connections (Connection stores them in
 * the WebView CookieManager). Links with the app's own scheme are navigated in the app, other
 * non-web schemes (mailto, tel, …) go to the system.
 */
public class WebViewFragment extends MeaFragment implements BackButtonListener {

    private static final String TAG = WebViewFragment.class.getSimpleName();
    private static final String STATE_URL = "url";
    private static final String STATE_SHOW_BACK_BUTTON = "showBackButton";

    private String mUrl;
    /** true: the title bar shows a back button (a page pushed on top), false: the menu button (a drawer page) */
    private boolean mShowBackButton;
    private String mName;
    private WebView mWebView;

    public WebViewFragment() {
    }

    public WebViewFragment(String url, boolean showBackButton) {
        mUrl = url;
        mShowBackButton = showBackButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are recreated through the empty constructor, so after a restore the URL and
        // button choice come only from this bundle.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString(STATE_URL);
            mShowBackButton = savedInstanceState.getBoolean(STATE_SHOW_BACK_BUTTON);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_URL, mUrl);
        outState.putBoolean(STATE_SHOW_BACK_BUTTON, mShowBackButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.webview_fragment, container, false);
        mWebView = (WebView) layout.findViewById(R.id.webView);
        // Both settings are applied before any load, so the first page already runs with them.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The scheme prefix is read from resources on each link; a matching link goes to
                // in-app navigation and the WebView loads nothing.
                if (url.startsWith(getString(R.string.custom_schema) + "://")) {
                    mViewController.deepLinkNavigation(url);
                    return true;
                }
                // Example: "tel:123" is handed to the system through ACTION_VIEW and consumed even
                // when no app handles it, so the WebView never tries to load it.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, "no app for " + url);
                    }
                    return true;
                }
                // false lets the WebView load http and https links itself, which puts them in the
                // history that backButtonPressed uses.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showSmallSpinner();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideSmallSpinner();
            }
        });
        // Without a menu label the page title is shown.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A set name always wins: onStart writes it and page titles are ignored.
                if (mName == null || mName.isEmpty()) {
                    setTitle(title);
                }
            }
        });
        // With no URL the WebView stays blank.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mName != null && !mName.isEmpty()) {
            setTitle(mName);
        }
        // Pages with a back button also disable the menu button; drawer pages only enable the menu
        // button.
        if (mShowBackButton) {
            disableMenuButton();
            enableBackButton();
        } else {
            enableMenuButton();
        }
        // Registered on every start and removed in onStop, so back presses reach this page only
        // while it is started.
        mActivity.setBackButtonListener(this);
        mPiwikTracker.trackScreenView(PiwikTracker.WEBVIEW, null, mActivity.getApplicationContext());
    }

    @Override
    public void onStop() {
        mActivity.removeBackButtonListener(this);
        super.onStop();
    }

    /**
     * Goes back in the page history first; only then leaves the screen.
     */
    @Override
    public void backButtonPressed() {
        // The null check covers a back press before onCreateView has run.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // With no history left, the press goes to the activity's own back handling.
            mActivity.handleBackButton();
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
