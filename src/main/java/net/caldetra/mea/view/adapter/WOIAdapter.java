/*
 * Shows one wall's posts in a RecyclerView, with header rows before them: a sort bar, and on
 * tablets a spacer above it. The post list holds one null entry per header row, so list positions
 * and the row types chosen by getItemViewType stay in step. Picking a sort in the header's spinner
 * reloads the posts from WoiQueries in that order. Like and unlike change the post in memory and
 * in the local database first, then send a WOILikeRequest; if the server does not answer 200, the
 * change is undone. While a like request is running, the optional update control is paused.
 */
package net.caldetra.mea.view.adapter;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.manager.MeaUserManager;
import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.WOILikeRequest;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.MeaRelativeLayout;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;
import net.caldetra.mea.view.fragments.PictureFragment;
import net.caldetra.mea.view.fragments.WOIFragment;
import net.caldetra.mea.view.fragments.WoiCommentsFragment;

public class WOIAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order: one null per header row (two on tablets, one on phones), then the
     * posts. The list is only ever refilled by clearing it and adding rows again.
     */
    private List<WoiPost> mPostList = new ArrayList<>();
    /**
     * Id of the wall shown. It is used for every post query and like request.
     */
    private long mWallId = 0;
    private static String TAG = WOIAdapter.class.getSimpleName();
    /**
     * Used only on tablets, for the 50dp spacer row at position 0.
     */
    private final int TAB_PLACEHOLDER = -1;
    private final int SORT_LAYOUT = 0;
    private final int POST_LAYOUT = 1;

    private MainActivity mActivity;
    private MeaColor mColors;
    /**
     * Height in pixels for post images. 0 means it has not been measured yet; the first post row
     * bound sets it, and all later post rows reuse it.
     */
    private int mHeight = 0;
    /**
     * Taken from the wall in the constructor. When false, the "sort by comments" entry and the
     * comment buttons are left out.
     */
    private boolean commentsAllowed = true;
    /**
     * Kept between reloads, so customNotifyDataSetChanged reloads in the order last picked in the
     * spinner.
     */
    private WoiQueries.SortBy mCurrentSort = WoiQueries.SortBy.time;
    /**
     * Optional. sendWOILikeRequest pauses it while a request is running and resumes it with 0 once
     * the result arrives.
     */
    private WOIFragment.WOIUpdateControl updateControl;


    /**
     * Can be called at any time; a like request started before this call does not pause the new
     * control.
     */
    public void setUpdateControl(WOIFragment.WOIUpdateControl updateControl) {
        this.updateControl = updateControl;
    }



    /**
     * Reads the wall's comment setting and id, then loads its posts right away. The wall passed in
     * must not be null.
     */
    public WOIAdapter(final MainActivity pActivity, final WallOfIdea pWall) {
        mActivity = pActivity;
        mColors = MeaColor.getInstance();
        commentsAllowed = pWall.getCommentsEnabled();
        mWallId = pWall.getId();

        customNotifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int pPosition) {
        // Must match the header nulls that customNotifyDataSetChanged and the spinner listener put
        // into mPostList. For example, a tablet with 3 posts has 5 rows: 0 is the spacer, 1 is the
        // sort bar, and 2 to 4 are posts.
        int type = 0;

        if(Utils.isTablet(mActivity)) {
            if(pPosition == 0) {
                type = TAB_PLACEHOLDER;
            } else if(pPosition == 1){
                type = SORT_LAYOUT;
            } else {
                type = POST_LAYOUT;
            }
        } else {
            if(pPosition == 0) {
                type = SORT_LAYOUT;
            } else {
                type = POST_LAYOUT;
            }
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup pParent, final int pViewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (pViewType) {
            case TAB_PLACEHOLDER:
                view = new View(mActivity);
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                                                                    (int)Utils.convertDpToPixel(50)));

                viewHolder = new PlaceholderViewHolder(view);
                break;

            case SORT_LAYOUT:
                view = LayoutInflater
                        .from(pParent.getContext())
                        .inflate(R.layout.item_woi_sort, pParent, false);

                viewHolder = new SortViewHolder(view);
                break;

            case POST_LAYOUT:
                view = LayoutInflater
                        .from(pParent.getContext())
                        .inflate(R.layout.item_woi_post, pParent, false);

                viewHolder = new PostViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder pViewHolder, final int pPosition) {
        // For header positions this is the null entry, so currentPost is only read in the post
        // branch.
        final WoiPost currentPost = mPostList.get(pPosition);
        boolean anonymous, myPost, likeAllowed;

        switch (getItemViewType(pPosition)) {
            // Rebuilds the sort bar each time it is bound. The selection listener is detached
            // first and attached again at the end, so the changes made in between run without it.
            case SORT_LAYOUT: {
                final SortViewHolder sortViewHolder = (SortViewHolder) pViewHolder;

                sortViewHolder.spinner.setOnItemSelectedListener(null);
                List<String> dropDownElements = new ArrayList<>();

                dropDownElements.add(L.get("features//wallofidea//label//lbl_sort_by_time"));
                dropDownElements.add(L.get("features//wallofidea//label//lbl_sort_by_likes"));

                // The entries' order must match the switch in onItemSelected: 0 is time, 1 is
                // likes, 2 is comments. The third entry only exists when comments are allowed.
                if(commentsAllowed) {
                    dropDownElements.add(L.get("features//wallofidea//label//lbl_sort_by_comments"));
                }

                sortViewHolder.arrow.getDrawable().setColorFilter(mColors.getLighterFontColor(), PorterDuff.Mode.SRC_ATOP);

                // Tapping anywhere on the row opens the spinner's drop-down, not only tapping the
                // spinner itself.
                sortViewHolder.entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sortViewHolder.spinner.performClick();
                    }
                });

                // Clears any click listener left on the label from an earlier bind.
                sortViewHolder.label.setOnClickListener(null);


                sortViewHolder.label.setText(L.get("features//wallofidea//label//lbl_sort"));
                sortViewHolder.label.setTypeface(Typeface.DEFAULT_BOLD);
                sortViewHolder.label.setTextColor(mColors.getLighterFontColor());

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mActivity, R.layout.item_woi_sort_spinner_active, dropDownElements);

                dataAdapter.setDropDownViewResource(R.layout.item_woi_sort_spinner);

                // The adapter is set only once, so the spinner keeps its current selection when
                // the row is bound again. On later binds the new dataAdapter is never used.
                if(sortViewHolder.spinner.getAdapter() == null) {
                    sortViewHolder.spinner.setAdapter(dataAdapter);
                }

                sortViewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Rebuilds the rows with the same header nulls as
                        // customNotifyDataSetChanged, then loads the posts in the chosen order. A
                        // position outside 0 to 2 keeps the current sort.
                        mPostList.clear();

                        if(Utils.isTablet(mActivity)) {
                            mPostList.add(null);
                        }

                        mPostList.add(null);

                        switch (position) {
                            case 0:
                                mCurrentSort = WoiQueries.SortBy.time;
                                break;

                            case 1:
                                mCurrentSort = WoiQueries.SortBy.likes;
                                break;

                            case 2:
                                mCurrentSort = WoiQueries.SortBy.comments;
                                break;
                        }

                        mPostList.addAll(WoiQueries.getInstance().getPostsOfWoi(mWallId, mCurrentSort));

                        notifyDataSetChanged();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            }

            case POST_LAYOUT:
                // A post with no person id counts as anonymous. That gives it no profile link and
                // a fixed avatar.
                if(currentPost.getPerson_id() == null) {
                    anonymous = true;
                } else {
                    anonymous = false;
                }

                // myPost is true only when the author's id equals the current user's id.
                if(!anonymous && currentPost.getPerson_id().equals(MeaUserManager.getInstance().getCurrentUserId())) {
                    myPost = true;
                } else {
                    myPost = false;
                }

                // The like button can only be used on other people's posts that are still
                // likeable. Posts already liked go to the unlike branch below.
                if(!myPost && currentPost.getLikeable()) {
                    likeAllowed = true;
                } else {
                    likeAllowed = false;
                }



                final PostViewHolder postViewHolder = (PostViewHolder) pViewHolder;

                postViewHolder.entry.setBackgroundColor(mColors.getLighterBackgroundColor());


                // On tablets, post cards get 20dp margins on the left and right, converted to
                // pixels.
                if(Utils.isTablet(mActivity)) {
                    int margin = (int) Utils.convertDpToPixel(20);
                    ((RecyclerView.LayoutParams) postViewHolder.entry.getLayoutParams()).leftMargin = margin;
                    ((RecyclerView.LayoutParams) postViewHolder.entry.getLayoutParams()).rightMargin = margin;
                }

                // The image height is measured once. Just before the first draw, the listener
                // removes itself, takes two thirds of the image width (a 900px-wide image gives
                // 600px), stores it in mHeight and applies it. Every later bind uses the stored
                // value directly.
                if(mHeight == 0) {
                    // init
                    postViewHolder.postImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            postViewHolder.postImage.getViewTreeObserver().removeOnPreDrawListener(this);
                            mHeight = postViewHolder.postImage.getWidth() * 2 / 3;
                            postViewHolder.postImage.getLayoutParams().height = mHeight;
                            return true;
                        }
                    });

                } else {
                    postViewHolder.postImage.getLayoutParams().height = mHeight;
                }


                // Loads the author's thumbnail. Until it arrives, a letter tile built from the
                // first and last name is shown.
                if(!anonymous) {
                    MeaGlide.with(postViewHolder.personImage.getContext()).load(currentPost.getPerson().getThumbnailPath())
                            .apply(new RequestOptions()
                    .placeholder(new BitmapDrawable(mActivity.getResources(), new LetterTileProvider(mActivity)
                            .getLetterTile(currentPost.getPerson().getFirstname(), currentPost.getPerson().getLastname()))).dontAnimate())
                    .into(postViewHolder.personImage);

                    postViewHolder.personImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewController.getInstance().changeFragment(new PersonsDetailsFragment(currentPost.getPerson_id()), true, true);
                        }
                    });
                } else {
                    // Anonymous posts always show the anonymous drawable as a placeholder. The
                    // no-op click listener replaces any profile link left from a recycled row.
                    MeaGlide.with(mActivity).load("null")
                            .apply(new RequestOptions().placeholder(R.drawable.woi_anonymous).dontAnimate())
                            .into(postViewHolder.personImage);

                    postViewHolder.personImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

                if(anonymous) {
                    postViewHolder.name.setText(L.get("features//wallofidea//label//lbl_anonymous"));
                    postViewHolder.name.setTextColor(mColors.getFontColor());
                    // Set even though it does nothing, so a recycled row loses the profile link of
                    // the post it showed before.
                    postViewHolder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {
                    Person person = currentPost.getPerson();
                    String newName = "";

                    // The title and a space are added only when the title is not blank after
                    // trimming. For example, title "Dr", first "A", last "B" gives "Dr A B". A
                    // null title is not checked here.
                    if(!person.getTitle().trim().isEmpty()) {
                        newName += person.getTitle() + " ";
                    }

                    newName += person.getFirstname() + " " + person.getLastname();

                    postViewHolder.name.setText(newName);
                    postViewHolder.name.setTextColor(mColors.getFontColor());
                    postViewHolder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewController.getInstance().changeFragment(new PersonsDetailsFragment(currentPost.getPerson_id()), true, true);
                        }
                    });
                }
                
                postViewHolder.name.setTypeface(Typeface.DEFAULT_BOLD);

                // Hides the comment button before the click listener is set. Further down, the
                // button's visibility is set again, and its listener set again, after the
                // button-bar check.
                if(!commentsAllowed) {
                    postViewHolder.commentButton.setVisibility(View.GONE);
                }

                postViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            Bundle bundle = new Bundle();

                            // The comments screen is opened with the post id, the wall id, and
                            // startCommentOrigin set to true. Tapping the comment counter below
                            // passes false instead.
                            bundle.putLong("selectedPostId", currentPost.getId());
                            bundle.putLong("wallId", currentPost.getWallOfIdea_id());
                            bundle.putBoolean("startCommentOrigin", true);

                            WoiCommentsFragment fragment = new WoiCommentsFragment();
                            fragment.setArguments(bundle);

                            // On tablets the comments fragment is added on top of the current
                            // screen; on phones it replaces it.
                            if(Utils.isTablet(mActivity)) {
                                ViewController.getInstance().addFragment(fragment, true, true, true);
                            } else {
                                ViewController.getInstance().changeFragment(fragment, true, true);
                            }
                    }
                });

                postViewHolder.time.setText(Utils.changeTimeformatForToday(currentPost.getUnixTs().toString(), true));


                // The text is hidden when it is null, empty, or the literal string "null".
                if(currentPost.getText() != null && !currentPost.getText().equals("null") && !currentPost.getText().isEmpty()) {
                    postViewHolder.post.setVisibility(View.VISIBLE);
                    postViewHolder.post.setText(currentPost.getText());
                } else {
                    postViewHolder.post.setVisibility(View.GONE);
                }

                // The preview image is loaded from RequestDefinitions.pageURL with the preview
                // path appended. The progress bar is tinted with the link color and shows until
                // the image arrives.
                if(currentPost.getImagePreview() != null && !currentPost.getImagePreview().isEmpty() && !currentPost.getImagePreview().equals("null")) {
                    postViewHolder.postImageLayout.setVisibility(View.VISIBLE);
                    postViewHolder.postImageProgressBar.setVisibility(View.VISIBLE);
                    postViewHolder.postImageProgressBar.getIndeterminateDrawable().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

                    String imageURL = RequestDefinitions.pageURL + currentPost.getImagePreview();

                    Glide.with(postViewHolder.postImage.getContext()).load(imageURL).apply(new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            postViewHolder.postImageProgressBar.setVisibility(View.GONE);
                            postViewHolder.postImage.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(postViewHolder.postImage);

                    postViewHolder.postImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping opens the full image, not the preview, with the post text
                            // passed through Utils.prepareContent as the caption.
                            PictureFragment pictureFragment = new PictureFragment(RequestDefinitions.pageURL + currentPost.getImage(), String.valueOf(Utils.prepareContent(currentPost.getText())));
                            ViewController.getInstance().changeFragment(pictureFragment, true, true, false);
                        }
                    });


                } else {
                    postViewHolder.postImageLayout.setVisibility(View.GONE);
                }

                if(SessionController.getInstance().isLoggedIn()
                        && SessionController.getInstance().getLoginData().getProfile().getMemberId().equals(currentPost.getPerson_id())) {
                }

                // The counter line shows when the post has at least one like or comment. The
                // divider margin below then changes: 11dp with counters, 16dp without them.
                if(currentPost.getLikes() > 0 || currentPost.getCommentsCount() > 0) {
                    postViewHolder.likeCommentLayout.setVisibility(View.VISIBLE);

                    if(currentPost.getLikes() > 0) {
                        String appendix = "";

                        if(currentPost.getLikes() > 0) {
                            // Builds, for example, "3 " followed by the like label.
                            appendix = currentPost.getLikes() + " ";
                        }

                        appendix += L.get("features//wallofidea//button//btn_like");

                        postViewHolder.likeCounter.setText(appendix);
                        postViewHolder.likeCounter.setVisibility(View.VISIBLE);
                        postViewHolder.likeCounter.setTextColor(mColors.getLighterFontColor());
                    } else {
                        postViewHolder.likeCounter.setVisibility(View.GONE);
                    }


                    if(currentPost.getCommentsCount() > 0) {
                        String appendix = "";

                        if(currentPost.getCommentsCount() > 0) {
                            appendix = currentPost.getCommentsCount() + " ";
                        }

                        // Uses the plural label for more than one comment and the singular label
                        // for exactly one. For example, 2 gives "2 " followed by the comments
                        // label.
                        if(currentPost.getCommentsCount() > 1) {
                            appendix += L.get("features//wallofidea//label//lbl_comments");
                        } else {
                            appendix += L.get("features//wallofidea//label//lbl_comment");
                        }

                        postViewHolder.commentCounter.setText(appendix);
                        postViewHolder.commentCounter.setVisibility(View.VISIBLE);
                        postViewHolder.commentCounter.setTextColor(mColors.getLighterFontColor());

                        // Opens the same comments screen as the comment button, but with
                        // startCommentOrigin set to false.
                        postViewHolder.commentCounter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();

                                bundle.putBoolean("startCommentOrigin", false);
                                bundle.putLong("selectedPostId", currentPost.getId());
                                bundle.putLong("wallId", currentPost.getWallOfIdea_id());
                                WoiCommentsFragment fragment = new WoiCommentsFragment();
                                fragment.setArguments(bundle);

                                if(Utils.isTablet(mActivity)) {
                                    ViewController.getInstance().addFragment(fragment, true, true, true);
                                } else {
                                    ViewController.getInstance().changeFragment(fragment, true, true);
                                }
                            }
                        });
                    } else {
                        postViewHolder.commentCounter.setVisibility(View.GONE);
                    }

                    ((RelativeLayout.LayoutParams)postViewHolder.entry.findViewById(R.id.endDivider).getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(11);
                } else {
                    postViewHolder.likeCommentLayout.setVisibility(View.GONE);

                    ((RelativeLayout.LayoutParams)postViewHolder.entry.findViewById(R.id.endDivider).getLayoutParams()).topMargin = (int) Utils.convertDpToPixel(16);
                }


                // Like branch. The button is drawn in the lighter font color, and one tap applies
                // the like locally before the request is sent.
                if(likeAllowed) {
                    postViewHolder.likeButton.setVisibility(View.VISIBLE);

                    MeaMenuIconTextView icon = (MeaMenuIconTextView) postViewHolder.likeButton.findViewById(R.id.likeIcon);
                    MeaRegularTextView label = (MeaRegularTextView) postViewHolder.likeButton.findViewById(R.id.likeButtonLabel);

                    label.setText(L.get("features//wallofidea//button//btn_like"));
                    label.setTextColor(mColors.getLighterFontColor());
                    icon.setTextColor(mColors.getLighterFontColor());

                    postViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.showPopupWithIcon(mActivity, L.get("features//wallofidea//label//lbl_like"),
                                    R.drawable.liked_popup, 1000L, true);

                            // like Post
                            currentPost.setLikeable(false);
                            currentPost.setLikes(currentPost.getLikes() + 1);

                            postViewHolder.likeButton.setOnClickListener(null);

                            // Saves the change and redraws before the request is sent.
                            // sendWOILikeRequest reads the new likeable flag to know which action
                            // it is sending.
                            DatabaseController.getDaoSession().getWoiPostDao().update(currentPost);
                            notifyDataSetChanged();

                            sendWOILikeRequest(String.valueOf(mWallId), currentPost);
                        }
                    });
                } else {
                    // A post that is not likeable and not the user's own has already been liked.
                    // It shows the button in the link color, and a tap unlikes it.
                    if(!currentPost.getLikeable() && !myPost) {
                        postViewHolder.likeButton.setVisibility(View.VISIBLE);

                        MeaMenuIconTextView icon = (MeaMenuIconTextView) postViewHolder.likeButton.findViewById(R.id.likeIcon);
                        MeaRegularTextView label = (MeaRegularTextView) postViewHolder.likeButton.findViewById(R.id.likeButtonLabel);

                        label.setText(L.get("features//wallofidea//button//btn_like"));
                        label.setTextColor(mColors.getCorporateLinkColor());
                        icon.setTextColor(mColors.getCorporateLinkColor());

                        postViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // unlike Post
                                currentPost.setLikeable(true);
                                currentPost.setLikes(currentPost.getLikes() - 1);

                                postViewHolder.likeButton.setOnClickListener(null);

                                DatabaseController.getDaoSession().getWoiPostDao().update(currentPost);
                                notifyDataSetChanged();

                                sendWOILikeRequest(String.valueOf(mWallId), currentPost);

                            }
                        });

                    } else {
                        // The user's own posts get no like button.
                        postViewHolder.likeButton.setVisibility(View.GONE);
                    }
                }

                // When both the like and comment buttons are hidden, the button bar and its
                // divider are hidden too. Otherwise both are shown again, because the row may be a
                // recycled one.
                if(postViewHolder.likeButton.getVisibility() == View.GONE && postViewHolder.commentButton.getVisibility() == View.GONE) {
                    postViewHolder.entry.findViewById(R.id.buttonLayout).setVisibility(View.GONE);
                    postViewHolder.entry.findViewById(R.id.woiPostDivider).setVisibility(View.GONE);
                } else {
                    postViewHolder.entry.findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
                    postViewHolder.entry.findViewById(R.id.woiPostDivider).setVisibility(View.VISIBLE);
                }

                // Shown again for each bind, then hidden when the wall does not allow comments.
                // This runs after the button-bar check above.
                postViewHolder.commentButton.setVisibility(View.VISIBLE);

                if(!commentsAllowed) {
                    postViewHolder.commentButton.setVisibility(View.GONE);
                }
                    // This replaces the listener set earlier in this bind, so this is the one that
                    // runs when the button is tapped.
                    postViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();

                            bundle.putBoolean("startCommentOrigin", true);
                            bundle.putLong("selectedPostId", currentPost.getId());
                            bundle.putLong("wallId", currentPost.getWallOfIdea_id());
                            WoiCommentsFragment fragment = new WoiCommentsFragment();
                            fragment.setArguments(bundle);

                            if(Utils.isTablet(mActivity)) {
                                ViewController.getInstance().addFragment(fragment, true, true, true);
                            } else {
                                ViewController.getInstance().changeFragment(fragment, true, true);
                            }


                        }
                    });

                MeaMenuIconTextView icon = (MeaMenuIconTextView) postViewHolder.commentButton.findViewById(R.id.commentIcon);
                MeaRegularTextView label = (MeaRegularTextView) postViewHolder.commentButton.findViewById(R.id.commentButtonLabel);

                // The comment button's label and icon always use the lighter font color.
                label.setText(L.get("features//wallofidea//button//btn_comment"));
                label.setTextColor(mColors.getLighterFontColor());
                icon.setTextColor(mColors.getLighterFontColor());
                break;
        }
    }

    /**
     * Reloads all rows from WoiQueries in the current sort order and redraws the whole list. The
     * header nulls are rebuilt first, so they stay in step with getItemViewType.
     */
    public void customNotifyDataSetChanged() {
        Log.d(TAG, "customNotifyDataSetChanged");

        mPostList.clear();

        // header rows: tablet spacer, then the sort bar
        if(Utils.isTablet(mActivity)) {
            mPostList.add(null);
        }

        mPostList.add(null);

        mPostList.addAll(WoiQueries.getInstance().getPostsOfWoi(mWallId, mCurrentSort));

        notifyDataSetChanged();
    }

    /**
     * Sends a like request for the post's current state and undoes the local change if the request
     * fails. It must be called after the post's likeable flag and count have been changed and
     * saved.
     */
    private void sendWOILikeRequest(final String pWallID, final WoiPost pCurrentPost) {
        if(updateControl != null) {
            updateControl.pause();
        }

        // Read after the local change, so it is true for a like and false for an unlike.
        final boolean liked = !pCurrentPost.getLikeable();


        WOILikeRequest req = new WOILikeRequest() {
            @Override
            protected void interrupted() {
                // When interrupted, the request is sent again by calling this method again with
                // the same wall and post, which also pauses the update control again.
                sendWOILikeRequest(pWallID, pCurrentPost);
            }
        };

        req.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // The callback's parameter is cast straight to Integer, so it must be the HTTP
                // result code.
                int resultCode = (Integer) params;

                // Any result other than 200 undoes the local like or unlike, restores its count,
                // saves it and redraws. Either way the paused updates resume with 0.
                if (resultCode != 200) {

                    // undo like or unlike
                    pCurrentPost.setLikeable(liked);
                    pCurrentPost.setLikes(pCurrentPost.getLikes() + (liked ? -1 : 1));

                    DatabaseController.getDaoSession().getWoiPostDao().update(pCurrentPost);
                    notifyDataSetChanged();
                }
                if(updateControl != null) {
                    updateControl.resume(0);
                }
            }
        });




        // Sends the wall id and the post id, both as strings.
        req.execute(pWallID, String.valueOf(pCurrentPost.getId()));
    }

    @Override
    public int getItemCount() {
        // Includes the header null rows, so the count is the number of posts plus one on phones,
        // or plus two on tablets.
        return mPostList.size();
    }


    /**
     * Holds the tablet spacer row. It has no views to bind.
     */
    class PlaceholderViewHolder extends RecyclerView.ViewHolder {

        public PlaceholderViewHolder(final View pItemView) {
            super(pItemView);
        }
    }

    /**
     * Looks up the sort row's views once, so that binding only sets their contents and listeners.
     * The whole row view is kept as entry, which is the view the tap handler is attached to.
     */
    class SortViewHolder extends RecyclerView.ViewHolder {
        Spinner spinner;
        MeaRelativeLayout spinnerLayout;
        MeaRegularTextView label;
        ImageView arrow;
        View entry;

        public SortViewHolder(final View pItemView) {
            super(pItemView);
            entry = pItemView;

            label = (MeaRegularTextView) pItemView.findViewById(R.id.sort);
            spinner = (Spinner) pItemView.findViewById(R.id.sortSpinner);
            arrow = (ImageView) pItemView.findViewById(R.id.spinnerArrow);
            spinnerLayout = (MeaRelativeLayout) pItemView.findViewById(R.id.sortSpinnerLayout);
        }
    }

    /**
     * Looks up each post row's views once. Here entry is the woiPostItem view inside the inflated
     * layout, not the layout's root view, and its layout params are the ones changed for the
     * tablet margins.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout entry, postImageLayout, commentButton, likeButton;
        RoundedImageViewGlide personImage, postImage;
        MeaRegularTextView name, time, post, likeCounter, commentCounter;
        ProgressBar postImageProgressBar;
        LinearLayout likeCommentLayout;

        public PostViewHolder(final View pItemView) {
            super(pItemView);

            personImage = (RoundedImageViewGlide) pItemView.findViewById(R.id.personIcon);
            name = (MeaRegularTextView) pItemView.findViewById(R.id.name);
            time = (MeaRegularTextView) pItemView.findViewById(R.id.time);
            post = (MeaRegularTextView) pItemView.findViewById(R.id.post);
            postImageLayout = (RelativeLayout) pItemView.findViewById(R.id.postImageLayout);
            postImage = (RoundedImageViewGlide) pItemView.findViewById(R.id.postImage);
            postImageProgressBar = (ProgressBar) pItemView.findViewById(R.id.postImageProgressBar);
            likeCommentLayout = (LinearLayout) pItemView.findViewById(R.id.likeCommentLayout);
            likeCounter = (MeaRegularTextView) pItemView.findViewById(R.id.likeCounter);
            commentCounter = (MeaRegularTextView) pItemView.findViewById(R.id.commentCounter);
            likeButton = (RelativeLayout) pItemView.findViewById(R.id.likeButton);
            commentButton = (RelativeLayout) pItemView.findViewById(R.id.commentButton);
            entry = (RelativeLayout) pItemView.findViewById(R.id.woiPostItem);

            // Applied to the name view once, when the holder is created, rather than on every
            // bind.
            name.disableColorChange();
        }
    }
}
