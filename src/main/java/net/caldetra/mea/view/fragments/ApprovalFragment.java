/*
 * Shows the stored approval text as a modal that cannot be cancelled and has one accept button.
 * onCreateView builds the layout and turns cancelling off. onStart fills the text, the link
 * handling and the button, then tells the optional modal listener the modal is ready. Accepting
 * records the flag and dismisses, and onDismiss then notifies the modal listener before passing
 * the dialog to the stored dismiss listener.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Modal approval screen (GlobalPreferences.getApproval()). It can only be left by accepting, which
 * is stored with setApprovalAccepted(true); the dismiss listener then lets the caller continue.
 */
public class ApprovalFragment extends MeaFragment {

    private static final String TAG = ApprovalFragment.class.getSimpleName();

    private ModalListener mModalListener;
    private View mLayout;
    private String mName;

    public ApprovalFragment() {
    }

    /**
     * @param onDismissListener called after the screen is closed
     * @param modalListener     optional, told when the modal is shown and closed
     */
    public ApprovalFragment(DialogInterface.OnDismissListener onDismissListener, ModalListener modalListener) {
        if (onDismissListener != null) {
            setOnDismissListener(onDismissListener);
        }
        mModalListener = modalListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the returned view is handed back to
        // the fragment machinery.
        mLayout = inflater.inflate(R.layout.approval_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        // Turns off cancelling, which leaves the accept button's dismiss() as the way to close the
        // modal.
        setCancelable(false);
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView(PiwikTracker.APPROVAL, null, mActivity.getApplicationContext());

        MeaRegularTextView text = (MeaRegularTextView) mLayout.findViewById(R.id.approvalText);
        text.setText(Utils.prepareContent(mGlobalPreferences.getApproval()));
        text.setTextColor(mColors.getFontColor());
        text.setLinkTextColor(mColors.getCorporateLinkColor());
        // The main view lies below this modal, so links open in the browser.
        LinkToWebView linkToWebView = new LinkToWebView(mActivity.getSupportFragmentManager(), "Approval");
        linkToWebView.openUrlExtern(true);
        text.setMovementMethod(linkToWebView);

        MeaButton accept = (MeaButton) mLayout.findViewById(R.id.approvalAcceptButton);
        accept.setText(L.get("generalui//button//btn_ok"));
        accept.setBackgroundColor(mColors.getCorporateBackgroundColor());
        accept.setTextColor(mColors.getCorporateContrastColor());
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before dismiss(), so the dismiss listener already sees the
                // approval as accepted.
                mGlobalPreferences.setApprovalAccepted(true);
                dismiss();
            }
        });

        if (mModalListener != null) {
            // Called at the end of onStart, once the text and the button are filled.
            mModalListener.onModalIsReady();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Order: base dismissal first, then the modal listener, then the caller's dismiss
        // listener.
        super.onDismiss(dialog);
        if (mModalListener != null) {
            mModalListener.onModalIsClosed();
        }
        getOnDismissListener().onDismiss(dialog);
    }

    @Override
    public String getName() {
        // Null until setName has been called by whoever shows the fragment.
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
