/*
 * Shows the comment thread under one wall-of-ideas post and lets the user answer that post or one
 * of its comments, or like an item. onCreate reads the post id, wall id and a start-at-comment
 * flag from the arguments. onCreateView builds the input bar and a RecyclerView fed by an
 * anonymous WoiCommentsAdapter, whose callbacks pick the answer target, send likes and close the
 * screen. Each edit runs updateView, which counts the characters left and arms or disarms the post
 * button. Pressing the button sends a WOIPostRequest; a returned id is stored as a local post and
 * the list is reloaded. selectedPostId, originId, wallId and cachedContent are static, so they
 * outlive the instance until onDestroy resets them.
 */
package net.caldetra.mea.view.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.WOILikeRequest;
import net.caldetra.mea.network.request.WOIPostRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.WoiCommentsAdapter;
import net.caldetra.mea.view.customViews.MeaRegularEditText;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;

/**
 * Also registers itself with the activity as back button listener, so the back key closes the
 * screen through backButtonPressed.
 */
public class WoiCommentsFragment extends MeaFragment implements BackButtonListener {

    private static final String TAG = WoiCommentsFragment.class.getSimpleName();

    public static final String WOI_POST_ID_ARG = "selectedPostId";
    public static final String WOI_WALL_ID_ARG = "wallId";
    public static final String WOI_START_COMMENT_ORIGIN = "startCommentOrigin";

    private WoiCommentsAdapter commentsAdapter;
    private RecyclerView commentsView;
    /**
     * Target of the next comment; -1 means none, and the post button then shows a toast instead of
     * sending.
     */
    private static long selectedPostId = -1;
    private static long originId;
    private static long wallId;
    private MeaRelativeLayout layout;
    private MeaRegularTextView charsLeftTv;
    private MeaRegularEditText input;
    /**
     * Trimmed text of the input, written on every updateView and put back into the field in
     * onResume.
     */
    private static String cachedContent = "";
    private MeaRegularTextView postBtn;
    /**
     * Resolved when the instance is constructed, so an activity must already be current at that
     * point.
     */
    private InputMethodManager imm = (InputMethodManager) Controller.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    /**
     * When true, the origin post starts as target, the keyboard opens and the list scrolls to its
     * end in onResume.
     */
    boolean scrollToEnd = false;
    private boolean commentsAllowed;
    private String answerPre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // At least two entries are required; a missing flag reads as false and a missing id as 0.
        if(args == null || args.isEmpty() || args.size() < 2){
            throw new IllegalArgumentException("no arguments where found");
        }

        originId = args.getLong(WOI_POST_ID_ARG);
        wallId = args.getLong(WOI_WALL_ID_ARG);
        scrollToEnd = args.getBoolean(WOI_START_COMMENT_ORIGIN);
        // Comment permission is read once from the locally stored wall; it hides the input bar and
        // is handed to the adapter.
        commentsAllowed = WoiQueries.getInstance().getWallOfIdea(wallId).getCommentsEnabled();
        // Without the flag no target is preset here, so selectedPostId keeps its static value,
        // which is -1 after an earlier onDestroy.
        if(scrollToEnd) {
            selectedPostId = originId;
        }
        // Keeps the menu button disabled while this screen lives; onDestroy and the dialog branch
        // of backButtonPressed turn it back on.
        allowEnableMenu = false;


    }
    /*
    main method where the ui gets constructed
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        layout = (MeaRelativeLayout) inflater.inflate(R.layout.woi_comments_fragment, container, false);

        //setting colors for layout
        layout.findViewById(R.id.inputControlLayout).setBackgroundColor(mColors.getLighterBackgroundColor());
        layout.findViewById(R.id.commentInput).setBackgroundColor(mColors.getBackgroundColor());

        //layout of input field
        input = (MeaRegularEditText) layout.findViewById(R.id.commentInput);
        input.setHint(L.get("features//wallofidea//label//lbl_insert_a_comment"));
        input.setHintTextColor(mColors.getLighterFontColor());
        input.setTextColor(mColors.getFontColor());

        //field limited to 300 characters
        InputFilter inputFilter = new InputFilter.LengthFilter(300);
        // The filter caps the raw text, while the counter uses the trimmed text: 300 typed
        // characters ending in two spaces show 2 left.
        input.setFilters(new InputFilter[]{inputFilter});

        //selects the comment if clicked on input field
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click and focus both go through selectDefault, so the origin post becomes the
                // target when nothing else is selected.
                selectDefault();
            }
        });

        //same as above only if field gets selected with keyboard
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectDefault();
                }
            }
        });

        //textWatcher to calculate left chars etc
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for programmatic setText calls in onResume and sendComment, so those
                // refresh the counter and button too.
                updateView();
            }
        });

        //disable comments, setting visibility
        if(!commentsAllowed) {
            // Without permission the whole input bar is removed, so no comment can be typed or
            // posted.
            layout.findViewById(R.id.inputControlLayout).setVisibility(View.GONE);
        }

        //initialize left chars textview and set color to lighter
        charsLeftTv = (MeaRegularTextView) layout.findViewById(R.id.charsLeftTv);
        charsLeftTv.setTextColor(mColors.getLighterFontColor());

        //init postBtn, disable color changing and set text
        postBtn = (MeaRegularTextView) layout.findViewById(R.id.postBtn);
        postBtn.disableColorChange();
        postBtn.setText(L.get("generalui//button//btn_post"));


        // creates an instance of the WoiCommentsAdapter
        commentsAdapter = new WoiCommentsAdapter(originId, scrollToEnd, commentsAllowed) {

            //method to answer post
            //param : comment id
            //param pos : is difference between childs of the post and the post id, scrolls to post instead of top and answer can be seen
            //param offset : (answer pos - pos) - 1, scrolls to correct answer
            @Override
            public void writePost(long Id, int pos, int offset, @Nullable String person) {
                // Only logged-in users get the keyboard; the 10 ms delay lets focus be requested
                // after the current click is handled.
                if(SessionController.getInstance().isLoggedIn()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            input.requestFocus();
                            imm.showSoftInput(input, 0);
                        }
                    }, 10);
                }

                // The target is set even when logged out. A person "x" turns the hint into "@x ";
                // without a person any typed text is cleared.
                selectedPostId = Id;
                if(person != null) {
                    answerPre = "@"+person+" ";
                    input.setHint(answerPre);
                }else{
                    input.setText("");
                }

                // Scrolls 300 ms later, after the keyboard has begun resizing the window; pos 0
                // goes to the last item, any other pos scrolls to that row shifted by offset.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if(pos == 0) {
                            commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
                        }else{
                            LinearLayoutManager llm = (LinearLayoutManager) commentsView.getLayoutManager();
                            llm.scrollToPositionWithOffset(pos, offset);
                        }
                    }
                }, 300);
            }

            //send like
            @Override
            public void likePost(long Id) {
                // Passes the fragment's static wallId, not a value from the adapter.
                sendLike(Id, wallId);
            }

            @Override
            public void onChangeFragment() {
                // Closing from a row behaves exactly like the back key.
                backButtonPressed();
            }


        };
        //initialize and setup RecyclerView
        commentsView = (RecyclerView) layout.findViewById(R.id.woiRecyclerView);
        LinearLayoutManager llm =  new LinearLayoutManager(getContext() );
        commentsView.setLayoutManager(llm);

        // Without change animations, the notifyItemChanged calls made on selection redraw the row
        // in place instead of cross-fading it.
        RecyclerView.ItemAnimator animator = commentsView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }



        commentsView.setAdapter(commentsAdapter);
        // The adapter's own overload is called with originId before the item count is checked, so
        // the check below sees its result.
        commentsAdapter.notifyDataSetChanged(originId);

        // An empty thread hides the list view.
        if(commentsAdapter.getItemCount() == 0)
            commentsView.setVisibility(View.GONE);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // ADJUST_RESIZE shrinks the window above the keyboard, so the input bar stays visible
        // while typing.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setTitle(L.get("features//wallofidea//navigation//nav_item_title_comments"));
        disableMenuButton();
        // Tablets get a close icon on the left button; phones get the back button, tinted in the
        // contrast color.
        if(Utils.isTablet(mActivity)) {
            enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backButtonPressed();
                }
            });
        }else{
            ImageView backBtn = (ImageView) enableBackButton().findViewById(R.id.backButtonIcon);
            backBtn.setColorFilter(mColors.getCorporateContrastColor());
        }

        // Removed again in onDestroyView.
        mActivity.setBackButtonListener(this);
    }

    /*
    called whenever an update is needed
    main part: checks inputs, calculates left characters and updates post button
     */
    private void updateView() {
        String currentContent = input.getText().toString().trim();
        charsLeftTv.setText(String.valueOf(300 - currentContent.length()));
        cachedContent = currentContent;
        // The button is armed first and then disarmed by each failing check below, so a later
        // check overrides the earlier state.
        postBtn.setTextColor(mColors.getCorporateLinkColor());

        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent untrimmed, even though the counter and cachedContent use the
                // trimmed form.
                if (selectedPostId != -1) {
                    WOIPostRequest.WoiPostParamsContainer paramsContainer = new WOIPostRequest.WoiPostParamsContainer(input.getText().toString(), null, "no", selectedPostId, String.valueOf(wallId));
                    sendComment(paramsContainer);

                }else{
                    Toast.makeText(getContext(), "Please select a post to comment or answer", Toast.LENGTH_SHORT).show();
                }
                // The hint is reset on every press, whether or not anything was sent.
                input.setHint(L.get("features//wallofidea//label//lbl_insert_a_comment"));

            }
        });

        if(!Utils.hasContent(currentContent)) {
            postBtn.setTextColor(mColors.getLighterFontColor());
            postBtn.setOnClickListener(null);
        }

        // Runs on every update while logged out, so each edit, including programmatic setText,
        // shows the login warning again.
        if(!SessionController.getInstance().isLoggedIn()) {
            displayAnonWarning();
            postBtn.setTextColor(mColors.getLighterFontColor());
            postBtn.setOnClickListener(null);
        }
    }

    /*
    if no post is selected post becomes selected with id "originId"
    is important for keyboard stuff
     */
    private void selectDefault() {
        // Acts only when the target is the origin or none; an answer target chosen in the list is
        // left alone. With none, the origin becomes the target and row 0 is redrawn; either way
        // the list scrolls to its end 400 ms later.
        if(selectedPostId == originId || selectedPostId == -1) {
            if (selectedPostId == -1) {
                selectedPostId = originId;
                commentsAdapter.setSelectedPostId(originId);
                commentsAdapter.notifyItemChanged(0);
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
                }
            }, 400);
        }
    }

    /*
    sends the comment which gets typed in the input field
    params paramsContainer is a helper provided by WOIPostRequest and is initialized with the users input
     */
    private void sendComment(WOIPostRequest.WoiPostParamsContainer paramsContainer) {
        // Text, target and origin are captured now, because the fields are reset right after the
        // request starts.
        sendComment(paramsContainer, input.getText().toString(), selectedPostId, originId);
    }

    /**
     * The final parameters keep the retry in interrupted() and the callback working with the
     * values from send time.
     */
    private void sendComment(WOIPostRequest.WoiPostParamsContainer paramsContainer, final String currentInput, final Long selectedId, final long rootId) {
        showSmallSpinner();

        WOIPostRequest woiPostRequest = new WOIPostRequest() {
            @Override
            protected void interrupted() {
                // A retry resends with the same container and captured values, showing the spinner
                // again.
                sendComment(paramsContainer, currentInput, selectedId, rootId);
            }
        };

        woiPostRequest.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // A Long is the new post's id; the status follows as an Integer, and one other
                // than 200 puts the comment back into the input.
                if(params instanceof Long) {
                    // A Long result becomes a local copy of the new comment, with zero likes and
                    // comments and the current member as author.
                    String myId = SessionController.getInstance().getLoginData().getProfile().getMemberId();

                    WoiPost newPost = new WoiPost();
                    newPost.setId((Long) params);
                    newPost.setText(currentInput);
                    newPost.setConvention_id(currentConvention);
                    newPost.setLikes(0);
                    newPost.setCommentsCount(0);
                    newPost.setLikeable(false);
                    newPost.setImagePreview("");
                    newPost.setImage("");
                    newPost.setPerson_id(myId);
                    // Seconds since the epoch: 1500 ms gives 1 after integer division.
                    newPost.setUnixTs(System.currentTimeMillis() / 1000);
                    // The parent is the target at send time; the root is always this thread's
                    // origin.
                    newPost.setParentId(selectedId);
                    newPost.setRootId(rootId);
                    newPost.setWallOfIdea_id(wallId);

                    // The adapter's selection is cleared after the insert and the thread reloaded,
                    // so the new comment appears without a server round trip.
                    WoiQueries.getInstance().insertPost(newPost);
                    WoiCommentsFragment.this.commentsAdapter.setSelectedPostId(-1);
                    WoiCommentsFragment.this.commentsAdapter.notifyDataSetChanged(originId);

                    // selectedId is unboxed for the comparison; only direct answers to the origin
                    // scroll to the end of the list.
                    if(selectedId == originId) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
                            }
                        }, 400);
                    }
                    Utils.showPopupWithIcon(mActivity, L.get("Features//WallOfIdea//Label//lbl_post_done"), R.drawable.checked_popup, 1500, false);
                } else if (params instanceof Integer && (Integer) params != 200) {
                    // The server's status: the comment goes back into the input.
                    input.setText(currentInput);
                    Toast.makeText(mActivity, L.get("generalui//alert//alertmessage//alert_msg_internet_error"), Toast.LENGTH_SHORT).show();
                }
                // Runs for every callback, including a status of 200, so the spinner is hidden
                // each time.
                hideSmallSpinner();
            }

        });
        // The request runs in the background. The input is reset below before the server
        // answers; the success popup waits for the answer.
        woiPostRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsContainer);
        // Resetting the target to -1 means the next send needs a new selection or a selectDefault
        // call.
        selectedPostId = -1;
        imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
        input.setText("");
        answerPre = "";
        // If this changes focus, onFocusChange calls selectDefault, which makes the origin the
        // target again.
        input.requestFocus();
        // With the now empty field this shows 300 left and disarms the button.
        updateView();
    }

    /*
    sendLike sends the like information from user to server
    gets id of pressed item and wallId for further querying
     */
    private void sendLike(long id, long wallId) {
        // Order is wall id first, then the liked item's id.
        String[] args = {String.valueOf(wallId), String.valueOf(id)};
        WOILikeRequest woiLikeRequest = new WOILikeRequest() {
            @Override
            protected void interrupted() {
                // A retry repeats the like with the same ids.
                sendLike(id, wallId);
            }
        };
        woiLikeRequest.setCallback(new BaseRequest.Callback() {
            @Override
            public void callback() {
                hideSmallSpinner();
            }
        });
        // The like popup shows at once, before the request runs or answers.
        Utils.showPopupWithIcon(mActivity, L.get("features//wallofidea//label//lbl_like"), R.drawable.liked_popup, 1000, true);
        woiLikeRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the trimmed text, so trailing spaces are lost, and places the cursor at its
        // end; the TextWatcher then runs updateView.
        input.setText(cachedContent);
        input.setSelection(cachedContent.length());
        // As in writePost, the keyboard opens after 10 ms and the list scrolls to its end 420 ms
        // later.
        if(scrollToEnd) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    input.requestFocus();
                    imm.showSoftInput(input, 0);
                }
            }, 10);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    commentsView.smoothScrollToPosition(commentsAdapter.getItemCount() - 1);
                }
            }, 420);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard and unregisters the back listener before the view goes away.
        imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
        mActivity.removeBackButtonListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the statics stops the next instance from inheriting text or a target.
        cachedContent = "";
        selectedPostId = -1;
        originId = -1;
        allowEnableMenu = true;
        enableMenuButton();
    }

    @Override
    public void backButtonPressed() {
        // Shown as a dialog, it calls the dismiss listener, dismisses and re-enables the menu;
        // otherwise it pops the back stack.
        if(getDialog() != null) {
            if(getOnDismissListener() != null) {
                getOnDismissListener().onDismiss(getDialog());
            }
            getDialog().dismiss();
            allowEnableMenu = true;
            enableMenuButton();

        }else {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    private void displayAnonWarning() {
        DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK ends the no-login session and replaces the main view with the login screen,
                // or with the splash screen when login is disabled.
                SessionController.getInstance().stopNoLoginSession();
                if (GlobalPreferences.getInstance().getLoginEnabled()) {
                    FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.mainView, new LoginFragment());
                    ViewController.getInstance().performFragmentTransaction(transaction);
                } else {
                    FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.mainView, new SplashscreenGlobalFragment());
                    ViewController.getInstance().performFragmentTransaction(transaction);
                }
            }
        };

        // Arguments are title, message, the cancel and login labels, no cancel listener, the OK
        // listener and the activity.
        Utils.alert(L.get("generalui//alert//alerttitle//alert_title_advice"),
                L.get("features//wallofidea//alert//alertmessage//alert_msg_login_first_comment"),
                L.get("generalui//button//btn_cancel"),
                L.get("features//login//button//btn_login"),
                null,
                onOkClick,
                mActivity);
    }

    public interface ScrollToNotifier {
        void scrollToNewItem(int pos, int offset);
    }

    private ScrollToNotifier scrollToNotifier = new ScrollToNotifier() {
        @Override
        public void scrollToNewItem(final int pos, final int offset) {
            // Waits 100 ms so the new item is laid out before scrolling to pos shifted by offset.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    LinearLayoutManager llm = (LinearLayoutManager) commentsView.getLayoutManager();
                    llm.scrollToPositionWithOffset(pos, offset);
                }
            }, 100);
        }
    };

}
