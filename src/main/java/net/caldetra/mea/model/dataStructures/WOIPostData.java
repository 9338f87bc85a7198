package net.caldetra.mea.model.dataStructures;

/**
 * One post of a wall of ideas with its author, as the post feed lists it.
 */
public class WOIPostData {

    public final long mWallId;
    public final long mPostId;
    public final int mLikes;
    public final boolean mLikeable;
    public final String mText;
    /**
     * Image URL, null when the post has none.
     */
    public final String mImage;
    /**
     * Blurred preview of the image for the screen density, null when none.
     */
    public final String mBlurredThumb;
    /**
     * Seconds.
     */
    public final long mUnixTs;
    /**
     * The age of the post as display text, e.g. "5 minutes ago".
     */
    public final String mTimeText;
    public final String mPersonId;
    public final String mFirstname;
    public final String mLastname;
    public final String mTitle;
    public final String mThumbnail;
    public final String mPhoto;

    public WOIPostData(long wallId, long postId, int likes, boolean likeable, String text, String image, String blurredThumb,
                       long unixTs, String timeText, String personId, String firstname, String lastname, String title,
                       String thumbnail, String photo) {
        mWallId = wallId;
        mPostId = postId;
        mLikes = likes;
        mLikeable = likeable;
        mText = text;
        mImage = image;
        mBlurredThumb = blurredThumb;
        mUnixTs = unixTs;
        mTimeText = timeText;
        mPersonId = personId;
        mFirstname = firstname;
        mLastname = lastname;
        mTitle = title;
        mThumbnail = thumbnail;
        mPhoto = photo;
    }
}
