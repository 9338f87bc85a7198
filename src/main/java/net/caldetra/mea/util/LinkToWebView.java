package net.caldetra.mea.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;

/**
 * Movement method for links in content texts: app deep links (custom scheme) are navigated inside
 * the app, web links open in the in-app web view (or the browser after openUrlExtern(true)),
 * anything else (mailto:, tel:) goes to the system. origin and info name the place of the link
 * in the breadcrumb left for each tap.
 */
public class LinkToWebView extends LinkMovementMethod {

    private final String mOrigin;
    private final String mInfo;
    private boolean mOpenExtern = false;

    public LinkToWebView(FragmentManager fragmentManager, String origin) {
        this(fragmentManager, origin, "");
    }

    public LinkToWebView(FragmentManager fragmentManager, String origin, String info) {
        mOrigin = origin;
        mInfo = info;
    }

    public void openUrlExtern(boolean openExtern) {
        mOpenExtern = openExtern;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Layout layout = widget.getLayout();
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                openLink(widget, links[0].getURL());
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void openLink(TextView widget, String url) {
        Sentry.addBreadcrumb("Navigation", "link from " + mOrigin + " (" + mInfo + "): " + url);
        String scheme = widget.getContext().getString(R.string.custom_schema) + "://";
        if (url.startsWith(scheme)) {
            ViewController.getInstance().deepLinkNavigation(url);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            ViewController.getInstance().changeFragment(url, mOpenExtern, false, true);
        } else {
            try {
                widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Sentry.addBreadcrumb("Navigation", "no app for link: " + url);
            }
        }
    }
}
