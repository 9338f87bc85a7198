/*
 * Shows one wall-of-ideas post and its comment thread in a RecyclerView, with like, answer and
 * profile navigation on each row. notifyDataSetChanged(long) builds the backing list: the origin
 * post at position 0, then the comments from WoiQueries, then a null entry. getItemViewType maps
 * those positions to the origin card, the comment rows and a blank spacer row. The selectedPostId
 * and selectedPostPosition fields are shared by every bind and click handler so that only one
 * post's answer/comment control is highlighted at a time. Sending likes, composing replies and
 * reacting to navigation are left to subclasses through likePost, writePost and onChangeFragment.
 */
package net.caldetra.mea.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.database.customQueries.WoiQueries;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.network.RequestDefinitions;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LetterTileProvider;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaDivider;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;
import net.caldetra.mea.view.customViews.MeaRegularTextView;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.fragments.PersonsDetailsFragment;
import net.caldetra.mea.view.fragments.PictureFragment;
import net.caldetra.mea.view.fragments.WoiCommentsFragment;

/**
 * Nothing is shown until notifyDataSetChanged(long) fills commentsList, because getItemCount is
 * just the list size. The list is empty after construction.
 */
public abstract class WoiCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag built from the simple class name.
     */
    private static final String TAG = WoiCommentsAdapter.class.getSimpleName();

    /**
     * Taken from the parent in onCreateViewHolder. It is null until the first holder is created,
     * and the click listeners and loadImage depend on it afterwards.
     */
    private Context context;
    /**
     * Holds the origin post at index 0, comments from index 1, and a trailing null used as the
     * spacer slot. Only notifyDataSetChanged(long) writes to it.
     */
    private List<WoiPost> commentsList = new ArrayList<>();
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. Any unknown code gets the comment layout when holders are created.
     */
    private final int ORIGIN_POST_LAYOUT = 0;
    private final int COMMENTS_LAYOUT = 1;
    private final int SPACER_LAYOUT = 2;
    /**
     * Taken from the activity that is current at construction time. It is used only to hide the
     * soft keyboard before the picture viewer opens.
     */
    private InputMethodManager imm;

    /**
     * Loaded in the constructor and loaded again on every notifyDataSetChanged(long). originPerson
     * is resolved only once, in the constructor.
     */
    private WoiPost originPost;
    private Person originPerson;
    private LetterTileProvider tileProvider;
    /**
     * Id of the post whose comment/answer control is highlighted. A value of -1 means none is
     * highlighted.
     */
    private long selectedPostId;
    /**
     * Adapter position of the selected row, kept so that row can be rebound when another post is
     * selected. A value of -1 means no row has been selected by a click yet.
     */
    private int selectedPostPosition;
    private Profile userProfile;
    private String conventionId;
    /**
     * When false, the comment button on the origin card and the answer button on each comment are
     * hidden.
     */
    private boolean commentsAllowed;
    /**
     * Id of a newly created post to scroll to after the next reload. It is -1 when there is
     * nothing to scroll to, and it is reset to -1 once the post is found.
     */
    private long newEntityId;
    /**
     * Receives the list index of newEntityId during notifyDataSetChanged(long).
     */
    private WoiCommentsFragment.ScrollToNotifier scrollToNotifier;
    private MeaColor colors;

    /**
     * Reads the session profile only when the user is logged in, so userProfile stays null for
     * guests and every own-post check treats them as someone else. The origin post is loaded by id
     * here. Its author is looked up only when it has a person id; otherwise originPerson stays
     * null and the post is shown as anonymous.
     */
    public WoiCommentsAdapter(long originPostId, boolean noPreSelection, boolean commentsAllowed) {
        // Needs a current activity at construction time.
        imm = (InputMethodManager) Controller.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        conventionId = GlobalPreferences.getInstance().getCurrentConventionString();
        // All three selection and scroll markers start at -1, meaning "none".
        selectedPostId = -1;
        selectedPostPosition = -1;
        newEntityId = -1;
        this.commentsAllowed = commentsAllowed;

        userProfile = null;
        //Check if user is logged in or not
        if(SessionController.getInstance().isLoggedIn()){
            this.userProfile = SessionController.getInstance().getLoginData().getProfile();
        }

        //Query origin Post
        originPost = WoiQueries.getInstance().getPostById(originPostId);

        //Query for PersonDetail from origin Post
        if(originPost.getPerson_id() != null){
            // Uses the current convention id read above.
            originPerson = new PersonQueries().getPersonById(originPost.getPerson_id(), conventionId, false, true);
        }

        colors = MeaColor.getInstance();

        // With noPreSelection the origin post starts out selected, so its comment button is drawn
        // in the link color on the first bind.
        if(noPreSelection){
            selectedPostId = originPost.getId();
        }
    }

    /**
     * Arms a one-shot scroll: the next notifyDataSetChanged(long) that finds a post with this id
     * reports its index and then clears the id.
     */
    public void setScrollToNotifier(WoiCommentsFragment.ScrollToNotifier notifier, long newEntityId){
        this.scrollToNotifier = notifier;
        this.newEntityId = newEntityId;
    }

    /**
     * Chooses the row type by position alone. Position 0 is the origin card, the last index is the
     * spacer, and everything in between is a comment. For example, with 4 entries, position 0 is
     * the origin, positions 1 and 2 are comments, and position 3 is the spacer.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Checked first, so a list with a single entry shows only the origin card.
        if(position == 0){
            viewType = ORIGIN_POST_LAYOUT;
        }else if(position == commentsList.size()-1){
            viewType = SPACER_LAYOUT;
        }else{
            viewType = COMMENTS_LAYOUT;
        }
        return viewType;
    }

    /**
     * Creates a new LetterTileProvider for every holder and resizes it to 60dp by 60dp. loadImage
     * builds its own provider for placeholders.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // This is the first point where context is set. Bind code and listeners read it later.
        context = parent.getContext();

        //Create tileProvider for default profile pic
        tileProvider = new LetterTileProvider(context);
        tileProvider.changeDimension(((int) Utils.convertDpToPixel(60F)), ((int) Utils.convertDpToPixel(60F)));

        switch (viewType){
            case ORIGIN_POST_LAYOUT:{
                view = (LayoutInflater.from(context)).inflate(R.layout.item_woi_post, parent, false);
                holder = new OriginPostViewHolder(view);
                break;
            }
            case SPACER_LAYOUT:{
                view = new View(context);
                // The spacer is a plain View with a 125dp height converted to pixels, painted in
                // the background color. It leaves empty space after the last comment.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,125,context.getResources().getDisplayMetrics())));
                view.setBackgroundColor(colors.getBackgroundColor());
                holder = new SpacerViewHolder(view);
                break;
            }
            // COMMENTS_LAYOUT and any other code fall through to the comment row.
            default:{
                view = (LayoutInflater.from(context)).inflate(R.layout.item_woi_comment, parent, false);
                holder = new CommentsViewHolder(view);
                break;
            }
        }
        return holder;
    }

    /**
     * Lets the host set which post is highlighted. It does not redraw any row; a later bind picks
     * up the change.
     */
    public void setSelectedPostId(long selectedPostId) {
        this.selectedPostId = selectedPostId;
    }

    /**
     * Switches on getItemViewType again, so each holder cast matches the holder onCreateViewHolder
     * built for the same position. The spacer needs no binding and falls to default.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case ORIGIN_POST_LAYOUT:{
                final OriginPostViewHolder originViewHolder = ((OriginPostViewHolder) holder);

                //Create PersonDetail for ANONYMOUS if there is none
                Person displayPerson = originPerson;
                // With no author, a throwaway Person carrying the localized anonymous label is
                // used only for the name text.
                if(originPerson == null){
                    displayPerson = new Person();
                    displayPerson.setFirstname(L.get("features//wallofidea//label//lbl_anonymous"));
                    displayPerson.setLastname("");
                    // A no-op listener replaces any navigation listener that a recycled holder may
                    // still carry.
                    originViewHolder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }else{
                    originViewHolder.name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // On tablets onChangeFragment is called before the navigation, and the
                            // person details fragment is opened on every device type.
                            if(Utils.isTablet(context))
                            {
                                onChangeFragment();
                            }
                            ViewController.getInstance().changeFragment(new PersonsDetailsFragment(originPerson.getID()), true, true);
                        }
                    });
                }

                //Set Person name
                originViewHolder.name.setText(buildPersonName(displayPerson));
                // The origin name is always bold and uses the normal font color.
                originViewHolder.name.setTextColor(colors.getFontColor());
                originViewHolder.name.setTypeface(Typeface.DEFAULT_BOLD);

                //Set Unix time stamp
                originViewHolder.time.setText(Utils.changeTimeformatForToday(originPost.getUnixTs().toString(), true));

                //Set Image or generated Icon
                if(originPerson != null){
                    // loadImage installs its own click listener, and the listener set just after
                    // this replaces it with the same navigation.
                    loadImage(originViewHolder.personImage, originPerson.getThumbnailPath(), originPerson);
                    originViewHolder.personImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(Utils.isTablet(context))
                            {
                                onChangeFragment();
                            }
                            ViewController.getInstance().changeFragment(new PersonsDetailsFragment(originPerson.getID()), true, true);
                        }
                    });
                }else{
                    // Passing null makes loadImage ignore the url and show the anonymous
                    // placeholder.
                    loadImage(originViewHolder.personImage, "", null);
                    originViewHolder.personImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }

                //Set Post content
                if(Utils.hasContent(originPost.getText())){
                    // Text is shown only when Utils.hasContent accepts it; otherwise the view is
                    // removed from the layout.
                    originViewHolder.post.setVisibility(View.VISIBLE);
                    originViewHolder.post.setText(originPost.getText());
                }else{
                    originViewHolder.post.setVisibility(View.GONE);
                }

                // On the origin card the shadow under the action row is shown and the post divider
                // is hidden.
                originViewHolder.entry.findViewById(R.id.actionLayoutShadow).setVisibility(View.VISIBLE);
                originViewHolder.entry.findViewById(R.id.woiPostDivider).setVisibility(View.GONE);

                //Set post image if available
                if(Utils.hasContent(originPost.getImagePreview())){
                    // Tints the spinner that stays visible until the preview image arrives.
                    originViewHolder.postImageProgressBar.getIndeterminateDrawable().setColorFilter(colors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
                    // The preview path is appended to the page URL. Tapping the image opens the
                    // full image path instead.
                    String url = (RequestDefinitions.pageURL + originPost.getImagePreview());
                    // Animation is turned off and the transformed resource is cached on disk.
                    RequestOptions options = new RequestOptions()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    MeaGlide.with(originViewHolder.postImage.getContext())
                                                        .load(url)
                                                        .apply(options)
                                                        .listener(new RequestListener<Drawable>() {
                        // Returning false leaves failure handling to Glide. The spinner is not
                        // hidden here, so it stays visible when loading fails.
                        @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        // Swaps the spinner for the image once the drawable is ready. Returning
                        // false lets Glide still put the resource into the target.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            originViewHolder.postImageProgressBar.setVisibility(View.GONE);
                            originViewHolder.postImage.setVisibility(View.VISIBLE);
                            return false;
                        }})
                                                        .into(originViewHolder.postImage);

                    originViewHolder.postImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The viewer gets the full image URL and the prepared post text.
                            PictureFragment fragment = new PictureFragment(RequestDefinitions.pageURL + originPost.getImage() , String.valueOf(Utils.prepareContent(originPost.getText())));
                            // Hides the soft keyboard before the viewer opens.
                            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                            // Tablets add the viewer in full-screen mode on top of the current
                            // screen; phones replace the current fragment with it.
                            if(Utils.isTablet(context))
                            {

                                fragment.useFullScreen();
                                ViewController.getInstance().addFragment(fragment, true, true, false);
                            }
                            else
                            {
                                ViewController.getInstance().changeFragment(fragment, true, true, false);
                            }
                        }
                    });
                }else{
                    // Without a preview the whole image block is removed, including the spinner.
                    originViewHolder.postImageLayout.setVisibility(View.GONE);
                }

                //Set colors
                originViewHolder.likeCounter.setTextColor(colors.getLighterFontColor());
                originViewHolder.commentCounter.setTextColor(colors.getLighterFontColor());

                //Create likes String
                String likeNum = "";
                // The count prefix is used only when there is at least one like. For example, 3
                // likes give "3 " followed by the like label.
                if(originPost.getLikes() > 0){
                    likeNum = originPost.getLikes() + " ";
                }

                //Create comments String
                String commentNum = "";
                if(originPost.getCommentsCount() > 0){
                    commentNum = originPost.getCommentsCount() + " ";
                }

                // The plural label is used only for more than one comment. For example, 1 gives "1
                // " with the singular label, and 4 gives "4 " with the plural label.
                if(originPost.getCommentsCount() > 1){
                    commentNum += L.get("features//wallofidea//label//lbl_comments");
                }else{
                    commentNum += L.get("features//wallofidea//label//lbl_comment");
                }

                // A counter with zero comments or zero likes is hidden, so the empty prefix is
                // never shown on its own.
                if(originPost.getCommentsCount() == 0){
                    originViewHolder.commentCounter.setVisibility(View.GONE);
                }else{
                    originViewHolder.commentCounter.setVisibility(View.VISIBLE);
                }

                if(originPost.getLikes() == 0){
                    originViewHolder.likeCounter.setVisibility(View.GONE);
                }else{
                    originViewHolder.likeCounter.setVisibility(View.VISIBLE);
                }

                originViewHolder.likeCounter.setText(likeNum + L.get("features//wallofidea//button//btn_like"));
                originViewHolder.commentCounter.setText(commentNum);

                //Set Like Button
                final MeaMenuIconTextView likeIcon = (MeaMenuIconTextView) originViewHolder.likeButton.findViewById(R.id.likeIcon);
                // The icon and label sit inside the like button layout and are final so the click
                // handlers can recolor them.
                final MeaRegularTextView likeBtnLabel = (MeaRegularTextView) originViewHolder.likeButton.findViewById(R.id.likeButtonLabel);
                likeBtnLabel.setText(L.get("features//wallofidea//button//btn_like"));

                // Authors cannot like their own post: the button is hidden when the logged-in
                // member id equals the post's person id. Guests never match because userProfile is
                // null.
                if((userProfile != null) && (userProfile.getMemberId().equals(originPost.getPerson_id()))){
                    originViewHolder.likeButton.setVisibility(View.GONE);
                }else if(originPost.getLikeable()){
                    likeIcon.setTextColor(colors.getLighterFontColor());
                    likeBtnLabel.setTextColor(colors.getLighterFontColor());
                    originViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The subclass is told first, then the local entity is flipped, saved
                            // through WoiQueries and refreshed, so the counter below reads the
                            // stored count.
                            likePost(originPost.getId());
                            originPost.setLikeable(false);
                            originPost.setLikes(originPost.getLikes() + 1);
                            WoiQueries.getInstance().updatePost(originPost);
                            originPost.refresh();

                            originViewHolder.likeCounter.setTextColor(colors.getCorporateLinkColor());
                            String likeNum = "";
                            if(originPost.getLikes() > 0){
                                likeNum = originPost.getLikes() + " ";
                            }
                            originViewHolder.likeCounter.setText(likeNum + L.get("features//wallofidea//button//btn_like"));
                            likeIcon.setTextColor(colors.getCorporateLinkColor());
                            likeBtnLabel.setTextColor(colors.getCorporateLinkColor());
                            // Position 0 is always the origin card, so this rebinds it with the
                            // updated like state.
                            notifyItemChanged(0);
                        }
                    });
                }else{
                    //Button is highlighted since it's already liked
                    likeIcon.setTextColor(colors.getCorporateLinkColor());
                    // Already liked: the button is drawn in the link color and a tap removes the
                    // like.
                    likeBtnLabel.setTextColor(colors.getCorporateLinkColor());
                    originViewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unliking also calls likePost; the subclass gets the same call
                            // whether a like is added or removed.
                            likePost(originPost.getId());
                            originPost.setLikeable(true);
                            originPost.setLikes(originPost.getLikes() - 1);
                            WoiQueries.getInstance().updatePost(originPost);
                            originPost.refresh();

                            originViewHolder.likeCounter.setTextColor(colors.getLighterFontColor());
                            String likeNum = "";
                            if(originPost.getLikes() > 0){
                                likeNum = originPost.getLikes() + " ";
                            }
                            originViewHolder.likeCounter.setText(likeNum + L.get("features//wallofidea//button//btn_like"));
                            likeIcon.setTextColor(colors.getLighterFontColor());
                            likeBtnLabel.setTextColor(colors.getLighterFontColor());
                            notifyItemChanged(0);
                        }
                    });
                }

                //Set Comment Button
                final MeaMenuIconTextView commentIcon = (MeaMenuIconTextView) originViewHolder.commentButton.findViewById(R.id.commentIcon);
                final MeaRegularTextView commentLabel = (MeaRegularTextView) originViewHolder.commentButton.findViewById(R.id.commentButtonLabel);
                commentLabel.setText(L.get("features//wallofidea//button//btn_comment"));

                // Only the visibility depends on commentsAllowed. The click listener is attached
                // in both cases.
                if(commentsAllowed){
                    originViewHolder.commentButton.setVisibility(View.VISIBLE);
                }else{
                    originViewHolder.commentButton.setVisibility(View.GONE);
                }

                // Tapping highlights the button, redraws any other post that was selected before,
                // records the origin post as selected, and asks the subclass to write a reply to
                // it with offset 0 and no person name.
                originViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        commentIcon.setTextColor(colors.getCorporateLinkColor());
                        commentLabel.setTextColor(colors.getCorporateLinkColor());
                        //FOR THE CASE THAT BEFORE A POST WAS SELECTED AND TAPPED, BUT NOT TAPPED
                        //IN POST AFTERWARD (PREVIOUS LAYOUT WILL BE REDRAWN)
                        if(selectedPostPosition != -1 && selectedPostId != originPost.getId()) {
                            // The old row is rebound only when a different post held the
                            // selection, so its answer control goes back to grey.
                            notifyItemHasChanged(selectedPostPosition);
                        }
                        selectedPostId = originPost.getId();
                        selectedPostPosition = originViewHolder.getAdapterPosition();
                        writePost(originPost.getId(), selectedPostPosition, 0, null);
                    }
                });

                // The highlight comes from selectedPostId, so a rebind after a click or a
                // pre-selection keeps it consistent.
                if(originPost.getId() != selectedPostId){
                    commentIcon.setTextColor(colors.getLighterFontColor());
                    commentLabel.setTextColor(colors.getLighterFontColor());
                }else{
                    commentIcon.setTextColor(colors.getCorporateLinkColor());
                    commentLabel.setTextColor(colors.getCorporateLinkColor());
                }

                // The row that holds the buttons is collapsed when both the like and comment
                // buttons are hidden, for example on a guest-invisible own post with comments
                // disabled.
                if(originViewHolder.likeButton.getVisibility() == View.GONE && originViewHolder.commentButton.getVisibility() == View.GONE){
                    originViewHolder.entry.findViewById(R.id.buttonLayout).setVisibility(View.GONE);
                }else{
                    originViewHolder.entry.findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
                }
                break;
            }
            // Comment rows index commentsList directly, so position 1 is the first comment. The
            // entry at the last position is never bound here.
            case COMMENTS_LAYOUT:{
                final CommentsViewHolder viewHolder = ((CommentsViewHolder) holder);
                // Final so the click handlers below can use it.
                final WoiPost current = commentsList.get(position);

                //Set Answer Icon and padding
                boolean isAnswer = !current.getParentId().equals(current.getRootId());
                // A post whose parent differs from its root is treated as an answer. It gets the
                // answer icon and a 7dp left margin instead of 16dp, so replies appear indented
                // behind the icon.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.personImage.getLayoutParams();
                if (isAnswer) {
                    viewHolder.entry.findViewById(R.id.answerIconLayout).setVisibility(View.VISIBLE);
                    lp.leftMargin = (int) Utils.convertDpToPixel(7F);
                } else {
                    viewHolder.entry.findViewById(R.id.answerIconLayout).setVisibility(View.GONE);
                    lp.leftMargin = (int) Utils.convertDpToPixel(16F);
                }
                // The layout params are written back after either branch, so a recycled holder
                // never keeps the other margin.
                viewHolder.personImage.setLayoutParams(lp);


                //Check if PersonDetail exists
                if(current.getPerson() != null){
                    //Set Image or generated Icon
                    loadImage(viewHolder.personImage, current.getPerson().getThumbnailPath(), current.getPerson());
                }else{
                    // Anonymous comments get the anonymous placeholder and a no-op image click.
                    loadImage(viewHolder.personImage, "", null);
                }

                //Set Person name
                String personName;
                // Without a person the localized anonymous label is used, and a no-op name
                // listener replaces any earlier listener.
                if(current.getPerson() == null){
                    personName = L.get("features//wallofidea//label//lbl_anonymous");
                    viewHolder.personName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }else{
                    // The name is built from the title when present, then first and last name.
                    personName = buildPersonName(current.getPerson());
                    viewHolder.personName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(Utils.isTablet(context))
                            {
                                onChangeFragment();
                            }
                            ViewController.getInstance().changeFragment(new PersonsDetailsFragment(current.getPerson().getID()), true, true);
                        }
                    });
                }
                // Also passed to writePost when the answer button is tapped.
                viewHolder.personName.setText(personName);
                viewHolder.personName.setTextColor(colors.getFontColor());
                viewHolder.personName.setTypeface(Typeface.DEFAULT_BOLD);

                //Set content
                viewHolder.postContent.setText(current.getText());
                // Comment text and name use the normal font color; the time uses the lighter one.
                viewHolder.postContent.setTextColor(colors.getFontColor());

                //Set Unix time stamp
                viewHolder.postTime.setText(Utils.changeTimeformatForToday(current.getUnixTs().toString(), true));
                // Same time formatting as the origin card.
                viewHolder.postTime.setTextColor(colors.getLighterFontColor());

                //Set post time margins
                LinearLayout.LayoutParams llpPostTime = ((LinearLayout.LayoutParams) viewHolder.postTime.getLayoutParams());
                // Defaults to a 10dp gap before the like button. The gap is set to 0 only when the
                // like button is hidden.
                llpPostTime.rightMargin = (int) Utils.convertDpToPixel(10F);

                //Set like button

                viewHolder.likeBtn.setVisibility(View.VISIBLE);
                // The like button is made visible first so a recycled holder that hid it is reset.
                // For the user's own comment the button shows only as a grey, non-clickable count
                // when there are likes; with 0 likes it is hidden and the time loses its right
                // margin.
                if(userProfile != null && current.getPerson() != null && current.getPerson().getID().equals(userProfile.getMemberId())){
                    if(current.getLikes() > 0){
                        viewHolder.likeBtn.setVisibility(View.VISIBLE);
                        viewHolder.likeBtn.setOnClickListener(null);
                        viewHolder.likeBtn.setTextColor(colors.getLighterFontColor());
                    }else{
                        viewHolder.likeBtn.setVisibility(View.GONE);
                        llpPostTime.rightMargin = 0;
                    }
                }else{
                    // Not likeable means already liked by this user: the button is drawn in the
                    // link color and a tap removes the like.
                    if(!current.getLikeable()){
                        viewHolder.likeBtn.setTextColor(colors.getCorporateLinkColor());
                        // Each tap notifies the subclass, updates and saves the entity, refreshes
                        // it, redraws the label, and rebinds the row at its current adapter
                        // position.
                        viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // getAdapterPosition is read at tap time, so the correct row is
                                // rebound even if items moved after binding.
                                likePost(current.getId());
                                current.setLikeable(true);
                                current.setLikes(current.getLikes() - 1);
                                WoiQueries.getInstance().updatePost(current);
                                current.refresh();

                                viewHolder.likeBtn.setTextColor(colors.getLighterFontColor());
                                String likeNum = "";
                                if(current.getLikes() > 0){
                                    likeNum = current.getLikes() + " ";
                                }
                                viewHolder.likeBtn.setText(likeNum + L.get("features//wallofidea//button//btn_like"));
                                notifyItemChanged(viewHolder.getAdapterPosition());
                            }
                        });
                    }else{
                        // Likeable: the button is grey and a tap adds a like, with the same
                        // sequence of steps as removing one.
                        viewHolder.likeBtn.setTextColor(colors.getLighterFontColor());
                        viewHolder.likeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                likePost(current.getId());
                                current.setLikeable(false);
                                current.setLikes(current.getLikes() + 1);
                                WoiQueries.getInstance().updatePost(current);
                                current.refresh();

                                viewHolder.likeBtn.setTextColor(colors.getCorporateLinkColor());
                                String likeNum = "";
                                if(current.getLikes() > 0){
                                    likeNum = current.getLikes() + " ";
                                }
                                viewHolder.likeBtn.setText(likeNum + L.get("features//wallofidea//button//btn_like"));
                                notifyItemChanged(viewHolder.getAdapterPosition());
                            }
                        });
                    }
                }
                // The time margin is applied after the like branch, which may have set it to 0.
                viewHolder.postTime.setLayoutParams(llpPostTime);

                // Same label rule as the origin card: for example, 0 likes give only the like
                // label and 2 likes give "2 " before it.
                String likes = "";
                if(current.getLikes() > 0){
                    likes = current.getLikes() + " ";
                }
                viewHolder.likeBtn.setText(likes + L.get("features//wallofidea//button//btn_like"));

                //Set answer button
                if(commentsAllowed){
                    viewHolder.answerBtn.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.answerBtn.setVisibility(View.GONE);
                }
                // Only the selected post's answer button is drawn in the link color.
                viewHolder.answerBtn.setTextColor(current.getId() == selectedPostId ? colors.getCorporateLinkColor() : colors.getLighterFontColor());
                viewHolder.answerBtn.setText(L.get("features//wallofidea//button//btn_answer"));

                // Final copies that the click handler can capture.
                final boolean finalIsAnswer = isAnswer;
                final String finalPersonName = personName;
                viewHolder.answerBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Redraws the previously selected row when a different post held the
                        // selection.
                        if (selectedPostPosition != -1 && selectedPostId != current.getId()) {
                            notifyItemHasChanged(selectedPostPosition);
                        }
                        // The scroll offset passed to writePost is half this row's height, or 0
                        // when the previously selected row lies below this one. For example, a
                        // 200px row gives 100, unless the old selection's position is greater than
                        // this row's position.
                        int offset = viewHolder.entry.getHeight()/2;
                        // Compared before the selection is updated below, so it uses the old
                        // position.
                        if(selectedPostPosition> viewHolder.getAdapterPosition()){
                            offset = 0;
                        }
                        // Records the new selection and highlights this button right away without
                        // a rebind.
                        selectedPostId = current.getId();
                        selectedPostPosition = viewHolder.getAdapterPosition();
                        viewHolder.answerBtn.setTextColor(colors.getCorporateLinkColor());

                        // A reply to an answer is attached to that answer's parent, not to the
                        // answer itself, so threads stay one level deep under a top-level comment.
                        // The author's name is passed along as well.
                        writePost(finalIsAnswer ? current.getParentId() : current.getId(), selectedPostPosition, offset, finalPersonName);
                    }
                });

                //Set Divider
                LinearLayout.LayoutParams llp = ((LinearLayout.LayoutParams) viewHolder.divider.getLayoutParams());
                // The last comment sits at size minus 2, just before the spacer. Its divider spans
                // the full width; the others are inset 16dp on each side. For example, with 5
                // entries position 3 gets the full-width divider.
                if(commentsList.size()-2 == position){
                    llp.rightMargin = 0;
                    llp.leftMargin = 0;
                }else{
                    llp.rightMargin = (int) Utils.convertDpToPixel(16F);
                    llp.leftMargin = (int) Utils.convertDpToPixel(16F);
                }
                viewHolder.divider.setLayoutParams(llp);
                break;
            }
            // The spacer row needs no binding.
            default:
                break;
        }
    }

    /**
     * This count includes the origin card and the spacer slot.
     */
    @Override
    public int getItemCount() {
        return commentsList.size();
    }

    /**
     * Looks up the views of the origin card once per holder.
     */
    private class OriginPostViewHolder extends RecyclerView.ViewHolder{
        RoundedImageViewGlide personImage;
        MeaRegularTextView name;
        MeaRegularTextView time;
        MeaRegularTextView post;
        RelativeLayout postImageLayout;
        ImageView postImage;
        ProgressBar postImageProgressBar;
        LinearLayout likeCommentLayout;
        MeaRegularTextView likeCounter;
        MeaRegularTextView commentCounter;
        RelativeLayout likeButton;
        RelativeLayout commentButton;
        RelativeLayout entry;

        public OriginPostViewHolder(View view) {
            super(view);
            personImage = (RoundedImageViewGlide) view.findViewById(R.id.personIcon);
            name = (MeaRegularTextView) view.findViewById(R.id.name);
            time = ((MeaRegularTextView) view.findViewById(R.id.time));
            post = (MeaRegularTextView) view.findViewById(R.id.post);
            postImageLayout = (RelativeLayout) view.findViewById(R.id.postImageLayout);
            postImage = (ImageView) view.findViewById(R.id.postImage);
            postImageProgressBar = (ProgressBar) view.findViewById(R.id.postImageProgressBar);
            likeCommentLayout = ((LinearLayout) view.findViewById(R.id.likeCommentLayout));
            likeCounter = (MeaRegularTextView) view.findViewById(R.id.likeCounter);
            commentCounter = ((MeaRegularTextView) view.findViewById(R.id.commentCounter));
            likeButton = (RelativeLayout) view.findViewById(R.id.likeButton);
            commentButton = (RelativeLayout) view.findViewById(R.id.commentButton);
            entry = (RelativeLayout) view.findViewById(R.id.woiPostItem);

            //Set colors
            entry.setBackgroundColor(colors.getLighterBackgroundColor());
            //Reset margins
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(entry.getLayoutParams());
            // Replaces the entry's params with LinearLayout params of the same size and zero
            // margins.
            lp.setMargins(0, 0, 0, 0);
            entry.setLayoutParams(lp);
            // Called on the name view before any colors are applied in bind.
            name.disableColorChange();
        }
    }

    /**
     * Holds the plain spacer view created in onCreateViewHolder.
     */
    private class SpacerViewHolder extends RecyclerView.ViewHolder{

        View spacer;

        public SpacerViewHolder(View itemView) {
            super(itemView);
            spacer = itemView;
        }
    }

    /**
     * Looks up the views of one comment row.
     */
    private class CommentsViewHolder extends RecyclerView.ViewHolder{

        View entry;
        ImageView answerImageView;
        RoundedImageViewGlide personImage;
        MeaRegularTextView personName;
        MeaRegularTextView postContent;
        MeaRegularTextView postTime;
        MeaRegularTextView likeBtn;
        MeaRegularTextView answerBtn;
        MeaDivider divider;

        public CommentsViewHolder(View itemView) {
            super(itemView);
            // This background is overwritten at the end of the constructor.
            itemView.setBackgroundColor(colors.getBackgroundColor());
            entry = itemView;
            answerImageView = (ImageView) itemView.findViewById(R.id.answerIcon);
            personImage = (RoundedImageViewGlide) itemView.findViewById(R.id.personIcon);
            personName = (MeaRegularTextView) itemView.findViewById(R.id.name);
            postContent = (MeaRegularTextView) itemView.findViewById(R.id.postContent);
            postTime = (MeaRegularTextView) itemView.findViewById(R.id.time);
            likeBtn = (MeaRegularTextView) itemView.findViewById(R.id.likeBtn);
            answerBtn = (MeaRegularTextView) itemView.findViewById(R.id.answerBtn);
            divider = (MeaDivider) itemView.findViewById(R.id.divider);

            // Called on the name, answer and like views, whose colors onBindViewHolder sets
            // itself.
            personName.disableColorChange();
            answerBtn.disableColorChange();
            likeBtn.disableColorChange();

            //Set colors
            int color = colors.getLighterBackgroundColor();
            // The row background is the lighter background color with alpha 127 of 255, so it is
            // about half transparent.
            entry.setBackgroundColor(Color.argb(127, Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    /**
     * For anonymous posts the url is ignored: an empty model is loaded with the woi_anonymous
     * placeholder and a no-op click. For a known person the url is loaded with a letter tile
     * placeholder built from first and last name, and a click opens that person's details. The
     * click listener is always replaced, so recycled image views never keep an old target.
     */
    private void loadImage(ImageView imageView, String url, @Nullable final Person person){
        String tmpUrl = "";
        // Only a non-null person enables the given url.
        if (person == null){
            tmpUrl = "";
        } else {
            tmpUrl = url;
        }

        // The request is tied to the image view's own context.
        RequestManager manager = Glide.with(imageView.getContext());

        RequestBuilder<Drawable> drawableTypeRequest = manager.load(tmpUrl);

        if(person == null){
            drawableTypeRequest.apply(new RequestOptions()
                    .placeholder(R.drawable.woi_anonymous)
                    .dontAnimate());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        else{
            // The placeholder depends on context, so this needs onCreateViewHolder to have run,
            // which is always the case once a holder is being bound.
            drawableTypeRequest.apply(new RequestOptions()
                    .placeholder(new BitmapDrawable(context.getResources(),new LetterTileProvider(context).getLetterTile(person.getFirstname(), person.getLastname())))
                    .dontAnimate());
            // On tablets onChangeFragment runs first, then the details fragment is opened.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(Utils.isTablet(context))
                    {
                        onChangeFragment();
                    }
                    ViewController.getInstance().changeFragment(new PersonsDetailsFragment(person.getID()), true, true);
                }
            });
        }
        // Starts the request into the target view after the options are applied.
        drawableTypeRequest.into(imageView);
    }

    /**
     * Adds the title and a space only when Utils.hasContent accepts the title. First and last name
     * are always joined with a space, so an anonymous Person with an empty last name gets a
     * trailing space.
     */
    private String buildPersonName(Person p){
        String personName = "";
        if(Utils.hasContent(p.getTitle())){
            personName += p.getTitle()+" ";
        }
        return personName + p.getFirstname() + " " + p.getLastname();
    }

    /**
     * Reloads the origin post and rebuilds the whole list, then redraws everything. It also
     * performs the one-shot scroll armed by setScrollToNotifier.
     */
    public void notifyDataSetChanged(long originPostId) {
        // Reloaded here so likes and counts changed elsewhere are shown. originPerson is not
        // reloaded.
        originPost = WoiQueries.getInstance().getPostById(originPostId);
        commentsList.clear();
        // The list order is fixed by these three steps: origin post, comments, null spacer.
        // getItemViewType depends on this order.
        commentsList.add(originPost);
        // Comments come from WoiQueries with null as the second argument, in the order the query
        // returns them.
        commentsList.addAll(new WoiQueries().getCommentsForPost(originPostId, null));
        // The null entry only reserves the spacer position and is never read during binding.
        commentsList.add(null);

        // Only runs when a target id is armed and a notifier is set.
        if(newEntityId != -1 && scrollToNotifier != null){
            for(int i=0;i<commentsList.size();i++){
                // The null check skips the spacer entry.
                if(commentsList.get(i) != null && commentsList.get(i).getId() == newEntityId){
                    // Cleared before notifying, so later reloads do not scroll to the same post
                    // again.
                    newEntityId = -1;
                    scrollToNotifier.scrollToNewItem(i, 0);
                }
            }
        }
        // Calls the library's full-list refresh only after the scroll index has been reported.
        notifyDataSetChanged();

    }

    /**
     * Rebinds one position. Selection handlers use it to turn the old highlight off.
     */
    private void notifyItemHasChanged(int selectedPostPosition)
    {
        notifyItemChanged(selectedPostPosition);
    }

    /**
     * Called by the comment and answer buttons. It receives the post id to reply to, the adapter
     * position of the selected row, a scroll offset in pixels, and the replied-to author's name
     * (null for the origin card).
     */
    public abstract void writePost(long parentId, int position, int offset, @Nullable String personName);

    /**
     * Called before the local count and likeable flag change, both when adding and when removing a
     * like; the subclass gets only the post id.
     */
    public abstract void likePost(long postId);

    /**
     * Called only on tablets, just before a person details fragment is opened.
     */
    public abstract void onChangeFragment();
}
