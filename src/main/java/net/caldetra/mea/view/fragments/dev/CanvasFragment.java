/*
 * Inflates the dev_canvas layout on a white background and logs the pin text each time its PinView
 * reports completion.
 */
package net.caldetra.mea.view.fragments.dev;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.customViews.pinview.PinView;

public class CanvasFragment extends Fragment {
    private static final String TAG = CanvasFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Passing false leaves attaching the view to the fragment manager; the cast needs the
        // layout's root to be a LinearLayout.
        LinearLayout lL = (LinearLayout) inflater.inflate(R.layout.dev_canvas, container, false);
        lL.setBackgroundColor(Color.WHITE);

        // If dev_canvas has no pinCodeNumbers view, findViewById returns null and the next call
        // throws.
        PinView pinView = (PinView)lL.findViewById(R.id.pinCodeNumbers);
        pinView.setPinCompleteListener(new PinView.PinViewListeners() {
            @Override public void onPinComplete(String text) {
                // The whole entered pin goes to the log at error level.
                Log.e(TAG, "pin " + text);
            }
        });

        return lL;
    }

    /**
     * Only delegates to the superclass.
     */
    @Override public void onStart() {
        super.onStart();
    }
}
