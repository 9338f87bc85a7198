/*
 * Shows the details of one library (name, author, description, license and link) on a white panel
 * with the layout's title bar hidden. The five-string constructor keeps the texts in fields and
 * also saves them in the arguments. When the system re-creates the fragment through the empty
 * constructor, onCreateView reads them back from the arguments. onCreateView must run before
 * onStart, because onStart reads every view from mView. onStart then fills and styles the views,
 * opens the link in a viewing app when tapped, and sends the back button to
 * MainActivity.onBackPressed.
 */
package net.caldetra.mea.view.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class LibraryDetailContainerFragment extends Fragment {

    private View mView;
    private String mName;
    private String mAuthor;
    private String mDescription;
    private String mLicense;
    private String mLink;


    /**
     * Public for re-creation; the texts come back from the arguments.
     */
    public LibraryDetailContainerFragment() {
    }

    /**
     * The arguments array keeps the fixed order name, author, description, license, link.
     * onCreateView reads it back by index 0 to 4, so the two places must change together.
     */
    public LibraryDetailContainerFragment(String pName, String pAuthor, String pDescription, String pLicense, String pLink){
        mName = pName;
        mAuthor = pAuthor;
        mDescription = pDescription;
        mLicense = pLicense;
        mLink = pLink;
        Bundle args = new Bundle();
        args.putStringArray("LIBRARY", new String[]{pName, pAuthor, pDescription, pLicense, pLink});
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null name marks an instance made by the empty constructor, so the fields are refilled
        // from the saved array. Fields set by the five-string constructor are used as they are.
        if (mName == null) {
            String[] library = getArguments().getStringArray("LIBRARY");
            mName = library[0];
            mAuthor = library[1];
            mDescription = library[2];
            mLicense = library[3];
            mLink = library[4];
        }
        mView = inflater.inflate(R.layout.librariesdetails, container, false);
        mView.setBackgroundColor(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.white));
        mView.findViewById(R.id.meaTitlebar).setVisibility(View.GONE);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        int meaBlue = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue);
        int fontColor = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.black);

        //backbutton
        ImageView backbutton = (ImageView)mView.findViewById(R.id.backButton);
        backbutton.setColorFilter(meaBlue);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs the current activity to be a MainActivity; any other activity
                // type makes the click throw a ClassCastException.
                MainActivity ma = (MainActivity) Controller.getInstance().getCurrentActivity();
                ma.onBackPressed();
            }
        });

        MeaRegularTextView title = (MeaRegularTextView)mView.findViewById(R.id.title);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setText(mName);

        // The author, description and license views get fixed captions from string resources. The
        // library's own values go into the separate libraryAuthor, libraryDescription and
        // libraryLicense views further down.
        TextView libAuthor = (TextView)mView.findViewById(R.id.author);
        libAuthor.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.license_author));

        TextView libDescription = (TextView)mView.findViewById(R.id.description);
        libDescription.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.license_desc));

        TextView libLicense = (TextView)mView.findViewById(R.id.license);
        libLicense.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.license));

        TextView librariesauthor = (TextView)mView.findViewById(R.id.libraryAuthor);
        librariesauthor.setText(mAuthor);
        librariesauthor.setTextColor(fontColor);
        librariesauthor.setTypeface(Typeface.DEFAULT_BOLD);

        TextView librarieslink = (TextView)mView.findViewById(R.id.libraryLink);
        librarieslink.setText(mLink);
        librarieslink.setTextColor(meaBlue);
        // ORs the underline flag into the current paint flags, so flags already set on the text
        // stay as they were.
        librarieslink.setPaintFlags(librarieslink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        librarieslink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link text is parsed as given, and the system chooses the app that handles
                // the ACTION_VIEW intent for that URI.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
                Controller.getInstance().getCurrentActivity().startActivity(browserIntent);
            }
        });

        // Looks up the three caption views again to give them the body colour and italics. A null
        // typeface with ITALIC selects the platform's default italic face.
        TextView libraryAuthorDesc = (TextView)mView.findViewById(R.id.author);
        libraryAuthorDesc.setTextColor(fontColor);
        libraryAuthorDesc.setTypeface(null, Typeface.ITALIC);

        TextView libraryDescDesc = (TextView)mView.findViewById(R.id.description);
        libraryDescDesc.setTextColor(fontColor);
        libraryDescDesc.setTypeface(null, Typeface.ITALIC);

        TextView libraryLicenseDesc = (TextView)mView.findViewById(R.id.license);
        libraryLicenseDesc.setTextColor(fontColor);
        libraryLicenseDesc.setTypeface(null, Typeface.ITALIC);


        TextView libraryDescription = (TextView)mView.findViewById(R.id.libraryDescription);
        // Description and license go through Utils.prepareContent before display, while author and
        // link are shown exactly as passed in.
        libraryDescription.setText(Utils.prepareContent(mDescription));
        libraryDescription.setTextColor(fontColor);

        TextView libraryLicense = (TextView)mView.findViewById(R.id.libraryLicense);
        libraryLicense.setText(Utils.prepareContent(mLicense));
        libraryLicense.setTextColor(fontColor);

    }
}
