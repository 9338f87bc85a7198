/*
 * Shows a rich-text editor for the member's profile description, with a formatting toolbar and a
 * back button that leaves the screen. The constructor receives the caching helper, the callbacks
 * and the profile. onStart loads HTML into the editor, preferring the cached description over the
 * profile's own, then builds the toolbar and forces the keyboard open. Each toolbar button's
 * on/off state is its text color: the corporate link color means active and the lighter font color
 * means inactive. onPause writes the editor's HTML back into the cache, so the next onStart
 * restores the unsaved edit.
 */
package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.wasabeef.richeditor.RichEditor;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.util.CustomFilter;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.profile.CachingHelper;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;

public class ProfileDescriptionFragment extends MeaFragment implements BackButtonListener {

    private View mLayout;
    private final String TAG = ProfileDescriptionFragment.class.getSimpleName();
    /**
     * Holds the edited description across pauses; a non-null cached value takes precedence over
     * the profile's stored text.
     */
    private CachingHelper mCachingHelper;
    private Profile mCurrentProfile;
    private ProfileControllerFragment.ProfileControllerCallbacks mCallbacks;
    private RichEditor mEditor;

    /**
     * Dependencies are kept only in fields, not in a Bundle, so the instance only works when built
     * through this constructor.
     */
    public ProfileDescriptionFragment(CachingHelper cachingHelper, ProfileControllerFragment.ProfileControllerCallbacks profileControllerFragment, Profile currentProfile) {
        this.mCachingHelper = cachingHelper;
        this.mCallbacks = profileControllerFragment;
        this.mCurrentProfile = currentProfile;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mLayout = inflater.inflate(R.layout.profile_description_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        // Registered here and removed in onDestroy, so back presses reach backButtonPressed while
        // this fragment exists.
        mActivity.setBackButtonListener(this);

        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        mPiwikTracker.trackScreenView("qr-code", null, mActivity.getApplicationContext());
        // The editor is looked up here, so onCreateView must already have set mLayout.
        mEditor = (RichEditor) mLayout.findViewById(R.id.richDescription);

        // Only a null cache falls back to the profile's member description; any cached string,
        // even one the user cleared, wins.
        if(mCachingHelper.getDescription() == null){
            Log.e(TAG, "Get info from profile: " + mCurrentProfile.getMemberDesc());
            mEditor.setHtml(mCurrentProfile.getMemberDesc());
        } else {
            Log.e(TAG, "Get info from caching: " + mCachingHelper.getDescription());
            mEditor.setHtml(mCachingHelper.getDescription());
        }
        // Focus comes before the toolbar is wired, because every formatting click is ignored
        // unless the editor has focus.
        mEditor.focusEditor();
        buildControlls();

        // Show keyboard
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles rather than shows, so the keyboard opens only if it was hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Guesses the initial toolbar state from the closing tags at the very end of the HTML, where
     * the caret lands after loading, then attaches listeners. For example, "a<b><i>x</i></b>" ends
     * with "</b>", which lights bold, and also ends with "</i></b>", which lights italic as well.
     */
    private void buildControlls() {
        final MeaMenuIconTextView b = (MeaMenuIconTextView) mLayout.findViewById(R.id.action_bold);
        final MeaMenuIconTextView u = (MeaMenuIconTextView) mLayout.findViewById(R.id.action_underline);
        final MeaMenuIconTextView i = (MeaMenuIconTextView) mLayout.findViewById(R.id.action_italic);
        final MeaMenuIconTextView olList = (MeaMenuIconTextView) mLayout.findViewById(R.id.action_insert_numbers);
        final MeaMenuIconTextView ulList = (MeaMenuIconTextView) mLayout.findViewById(R.id.action_insert_bullets);

        // Set right color to symbols
        changeButtonState(b, false);
        changeButtonState(u, false);
        changeButtonState(i, false);
        changeButtonState(olList, false);
        changeButtonState(ulList, false);
        if (mEditor.getHtml().endsWith("</b></div>") || mEditor.getHtml().endsWith("</b>")){
            changeButtonState(b, true);
        }

        if (mEditor.getHtml().endsWith("</u></div>") || mEditor.getHtml().endsWith("</u>")){
            changeButtonState(u, true);
        }

        if (mEditor.getHtml().endsWith("</i></div>") || mEditor.getHtml().endsWith("</i>")){
            changeButtonState(i, true);
        }

        // These pairs catch two nested inline tags; the single-tag checks above only see the
        // outermost one.
        if (mEditor.getHtml().endsWith("</i></b>") || mEditor.getHtml().endsWith("</b></i>")){
            changeButtonState(i, true);
            changeButtonState(b, true);
        }

        if (mEditor.getHtml().endsWith("</u></b>") || mEditor.getHtml().endsWith("</b></u>")){
            changeButtonState(u, true);
            changeButtonState(b, true);
        }

        if (mEditor.getHtml().endsWith("</i></u>") || mEditor.getHtml().endsWith("</u></i>")){
            changeButtonState(u, true);
            changeButtonState(i, true);
        }

        // The bulleted-list button is lit when the HTML ends with "</ul>", or with a list close
        // paired with one inline close on either side.
        if (mEditor.getHtml().endsWith("</b></ul>") || mEditor.getHtml().endsWith("</ul></b>") || mEditor.getHtml().endsWith("</u></ul>") || mEditor.getHtml().endsWith("</ul></u>") || mEditor.getHtml().endsWith("</i></ul>") || mEditor.getHtml().endsWith("</ul></i>") || mEditor.getHtml().endsWith("</ul>")){
            changeButtonState(ulList, true);
        }

        if (mEditor.getHtml().endsWith("</b></ol>") || mEditor.getHtml().endsWith("</ol></b>") || mEditor.getHtml().endsWith("</u></ol>") || mEditor.getHtml().endsWith("</ol></u>") || mEditor.getHtml().endsWith("</i></ol>") || mEditor.getHtml().endsWith("</ol></i>") || mEditor.getHtml().endsWith("</ol>")){
            changeButtonState(olList, true);
        }

        mLayout.findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });

        mLayout.findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });

        // isActive is read once, from the color set just above, and afterwards flips on each click
        // instead of re-reading the color. Later color changes made elsewhere do not reach it.
        b.setOnClickListener(new View.OnClickListener() {

            boolean isActive = isButtonActive(b);

            @Override
            public void onClick(View v) {
                // Without focus there is no caret for the format to apply to, so the click does
                // nothing at all.
                if (mEditor.hasFocus()){
                    mEditor.setBold();

                    // Set correct icon color
                    TextView textView = (TextView) v;
                    if(!isActive){
                        textView.setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        textView.setTextColor(mColors.getLighterFontColor());
                    }

                    isActive = !isActive;
                }
            }
        });

        i.setOnClickListener(new View.OnClickListener() {

            // Same scheme as bold: the flag is captured from the initial color and toggled per
            // accepted click.
            boolean isActive = isButtonActive(i);

            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()){
                    mEditor.setItalic();

                    // Set correct icon color
                    TextView textView = (TextView) v;
                    if(!isActive){
                        textView.setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        textView.setTextColor(mColors.getLighterFontColor());
                    }

                    isActive = !isActive;
                }
            }
        });

        u.setOnClickListener(new View.OnClickListener() {

            // Same scheme as bold, applied to underline.
            boolean isActive = isButtonActive(u);

            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()){
                    mEditor.setUnderline();

                    // Set correct icon color
                    TextView textView = (TextView) v;
                    if(!isActive){
                        textView.setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        textView.setTextColor(mColors.getLighterFontColor());
                    }

                    isActive = !isActive;
                }
            }
        });

        ulList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()){

                    // Unlike the inline buttons, list state is read from the current color on each
                    // click, so resets made by the text-change listener below are respected.
                    boolean isActive = isButtonActive(ulList);

                    if (mEditor.hasFocus()){
                        mEditor.setBullets();
                        // Inverts the button color. For example, with the button lit (active
                        // true), a click applies setBullets and turns it off.
                        changeButtonState(ulList, (!isActive) ? true : false);
                    }
                }
            }
        });

        olList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()){
                    // Same per-click color read as the bulleted list, so keyboard-driven resets
                    // are honoured.
                    boolean isActive = isButtonActive(olList);

                    if (mEditor.hasFocus()){
                        mEditor.setNumbers();
                        changeButtonState(olList, (!isActive) ? true : false);
                    }
                }
            }
        });

        // in case someone inserts new numbered or bulleted list using the keyboard
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // Detached while the HTML is rewritten so the setHtml below does not re-enter this
                // callback; it is reattached afterwards.
                mEditor.setOnTextChangeListener(null);
                // setHtml runs only when the emoji filter actually changed something, which avoids
                // needless editor reloads.
                String changed = CustomFilter.filterEmoji(mEditor.getHtml());
                if(!changed.equals(mEditor.getHtml())){
                    mEditor.setHtml(changed);
                }
                mEditor.setOnTextChangeListener(this);
                // Splits the callback's text argument, not the filtered HTML, on a list close
                // followed by an empty line. For example, "<ol><li>a</li></ol><div><br></div>"
                // gives two parts, an even count, so the numbered-list button is switched off.
                String[] olArray = text.split("</ol><div><br>");

                if(olArray.length % 2 == 0 ){
                    changeButtonState(olList, false);
                }

                String[] ulArray = text.split("</ul><div><br>");

                // Same even-count test for bulleted lists; two such breaks give three parts and
                // leave the button as it is.
                if(ulArray.length % 2 == 0 ){
                    changeButtonState(ulList, false);
                }
            }
        });
    }

    /**
     * Cast to TextView, so every toolbar view passed in must be one.
     */
    private void changeButtonState(View v, boolean isActive){
        TextView textView = (TextView) v;
        if(isActive){
            textView.setTextColor(mColors.getCorporateLinkColor());
        } else {
            textView.setTextColor(mColors.getLighterFontColor());
        }
    }

    /**
     * The color is the only record of a button's state, so this must compare against the exact
     * color changeButtonState sets.
     */
    private boolean isButtonActive(View v){
        TextView textView = (TextView) v;
        return textView.getCurrentTextColor() == mColors.getCorporateLinkColor();
    }

    @Override
    public void onPause() {
        // Saved before leaving so a later onStart reloads this text from the cache instead of the
        // profile.
        mCachingHelper.setDescription(mEditor.getHtml());
        mCallbacks.changeFinishButton(true, true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mActivity.removeBackButtonListener(this);
        super.onDestroy();
    }

    @Override
    public String getName() {
        // Returns null; setName below ignores its argument.
        return null;
    }

    @Override
    public void setName(String mName) {}

    @Override
    public void backButtonPressed() {
        // Requires this fragment to be hosted as a child fragment, since getParentFragment is
        // dereferenced directly.
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
        fragmentManager.popBackStack();
    }
}
