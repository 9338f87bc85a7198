/*
 * Backs a list view with a fixed license-text row at position 0, followed by one row per Library
 * entry. Rows are inflated from the layout resource passed in and reused through a ViewHolder kept
 * in each row's tag. Tapping a library row passes that library's five fields to a new
 * LibraryDetailContainerFragment, which the shared ViewController then shows. Library is a plain
 * holder of the five strings the rows and the detail screen read.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.LibraryDetailContainerFragment;

public class LibrariesContainerAdapter extends BaseAdapter {
	private static final String TAG = "LibrariesAdapter";

	private List<Library> mLibrariesList;
	private int mLayoutResourceId;
	private LayoutInflater mInflater;

	/**
	 * Shared ViewController singleton, used only by the library rows' click listeners to switch
	 * fragments.
	 */
	protected ViewController mViewController = ViewController.getInstance();
	
	public LibrariesContainerAdapter(Activity activity, int layoutResId, List<Library> librariesList) {
		mLibrariesList = librariesList;
		mLayoutResourceId = layoutResId;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The extra row is the license text, so three libraries give four rows; a null list gives
		// zero rows, which hides the license row too.
		return mLibrariesList != null ? mLibrariesList.size() + 1 : 0; //+1 for license
	}

	@Override
	public Object getItem(int position) {
		// Returns null whenever position is not below the list size, including the last row.
		return mLibrariesList != null && mLibrariesList.size() > position ? mLibrariesList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Colors come from the controller's current activity on every call, not from the activity
		// given to the constructor.
		int meaBlue = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue);
		int fontColor = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.black);
		int lighterfontColor = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.pebbleGrey);
		if (convertView == null) {
			convertView = mInflater.inflate(mLayoutResourceId, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.author = (TextView) convertView.findViewById(R.id.author);
			viewHolder.arrowIcon = ((ImageView) convertView.findViewById(R.id.arrowIcon));
			viewHolder.listEntry = (RelativeLayout) convertView.findViewById(R.id.listEntryLinLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled between positions, so each branch resets visibility, line mode and
		// click listener; otherwise a reused row would keep the other kind's state.
		if (position == 0) { //license text box
			viewHolder.name.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.license_text));
			viewHolder.name.setTextColor(fontColor);
			viewHolder.name.setMaxLines(2);
			viewHolder.name.setSingleLine(false);

			viewHolder.arrowIcon.setVisibility(View.GONE);
			viewHolder.author.setVisibility(View.GONE);

			// Clears any listener left from a recycled library row, so the license row does
			// nothing when tapped.
			viewHolder.listEntry.setOnClickListener(null);
			viewHolder.listEntry.setBackgroundColor(Color.WHITE);
		} else {
			// The license row shifts the list by one, so position 1 shows element 0.
			final Library library = mLibrariesList.get(position - 1);
			viewHolder.arrowIcon.setVisibility(View.VISIBLE);
			viewHolder.author.setVisibility(View.VISIBLE);
			viewHolder.name.setText(library.getName());
			viewHolder.name.setTextColor(fontColor);
			viewHolder.name.setMaxLines(1);
			viewHolder.name.setSingleLine(true);
			viewHolder.author.setText(library.getAuthor());
			viewHolder.author.setTextColor(lighterfontColor);
			viewHolder.arrowIcon.setColorFilter(meaBlue);
			// Each bind installs a fresh listener that captures the final library for this
			// position, replacing the one from the row's previous use.
			viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mViewController.changeFragment(
							new LibraryDetailContainerFragment(library.getName(), library.getAuthor(), library.getDescription(), library.getLicense(), library.getLink()),
							true, true);
				}
			});
			viewHolder.listEntry.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	/**
	 * Plain value holder set once in the constructor; its fields are package-private and have no
	 * setters.
	 */
	public static class Library {
		String mName, mAuthor, mDescription, mLicense, mLink;

		public Library(String name, String author, String description, String license, String link) {
			mName = name;
			mAuthor = author;
			mDescription = description;
			mLicense = license;
			mLink = link;
		}

		public String getName() {
			return mName;
		}

		public String getAuthor() {
			return mAuthor;
		}

		public String getDescription() {
			return mDescription;
		}

		public String getLicense() {
			return mLicense;
		}

		public String getLink() {
			return mLink;
		}
	}

	// Class containing the views that hold the data of one item of the listView, used to prevent repeated findViewById()-calls.
	static class ViewHolder {
		TextView name, author;
		ImageView arrowIcon;
		RelativeLayout listEntry;
	}
}
