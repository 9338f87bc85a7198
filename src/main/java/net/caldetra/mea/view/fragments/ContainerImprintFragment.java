/*
 * Builds one static legal page for the marketplace build from the IMPRINT_ID argument. The page
 * shows a title and a linked text from string resources, or, for the licences, a list of libraries
 * in place of the text. The fragment is the activity's back listener only between onStart and
 * onStop, and a back press then pops the fragment back stack.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.adapter.LibrariesContainerAdapter;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

/**
 * Imprint page of the marketplace (container) build, opened from ContainerFragment's "more" menu.
 * Like the other container screens it has no CMS configuration, so its texts and colours are the
 * app's own. Argument IMPRINT_ID: 0 imprint, 1 privacy, 2 terms, 5 licences. Having no title bar of
 * the app, it takes the back presses itself and goes back to the marketplace.
 */
public class ContainerImprintFragment extends Fragment implements BackButtonListener {

    private static final String TAG = ContainerImprintFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.container_imprint_fragment, container, false);
        // Without arguments or without the key the page falls back to 0, the imprint.
        int imprintId = getArguments() != null ? getArguments().getInt("IMPRINT_ID", 0) : 0;

        ImageView backButton = (ImageView) layout.findViewById(R.id.backButton);
        backButton.setColorFilter(getResources().getColor(R.color.meaBlue));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow goes through the activity's normal back handling, so it takes the same
                // path as the device back key.
                getActivity().onBackPressed();
            }
        });

        int title;
        // Stays 0 only for the licences page. 0 is never a valid resource id, so it serves as the
        // "no text" flag below.
        int text = 0;
        switch (imprintId) {
            case 1:
                title = R.string.privacy_label;
                text = R.string.container_privacy_text;
                break;
            case 2:
                title = R.string.terms_label;
                text = R.string.container_terms_text;
                break;
            case 5:
                title = R.string.licenses_label;
                break;
            // Any other value, such as 3 or 4, shows the imprint.
            default:
                title = R.string.imprint_label;
                text = R.string.container_imprint_text;
                break;
        }
        ((MeaRegularTextView) layout.findViewById(R.id.title)).setText(title);

        // Example: IMPRINT_ID 5 leaves text at 0, so the text scroller is hidden and the library
        // list is shown instead.
        if (text == 0) {
            layout.findViewById(R.id.imprintScrollView).setVisibility(View.GONE);
            ListView libraries = (ListView) layout.findViewById(R.id.librariesList);
            libraries.setVisibility(View.VISIBLE);
            libraries.setAdapter(new LibrariesContainerAdapter(getActivity(), R.layout.item_library,
                    LibrariesFragment.getLibraries(getResources())));
        } else {
            TextView imprintText = (TextView) layout.findViewById(R.id.imprintText);
            imprintText.setText(Utils.prepareContent(getString(text)));
            // Without this movement method, links in the text would be shown but could not be
            // clicked.
            imprintText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((BasicActivity) getActivity()).setBackButtonListener(this);
    }

    /**
     * Removed again when the page stops, so a page that is no longer shown stops taking the back
     * presses.
     */
    @Override
    public void onStop() {
        ((BasicActivity) getActivity()).removeBackButtonListener(this);
        super.onStop();
    }

    @Override
    public void backButtonPressed() {
        getFragmentManager().popBackStack();
    }
}
