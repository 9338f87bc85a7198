/*
 * Parses a JSON array of wall posts into WOIPostData objects, each with a human-readable age text.
 * The feed string "-1" yields an empty list, and a parse failure yields the posts read so far
 * rather than an exception. The output date format is chosen once from the date and time
 * preferences, and the localized relative-age templates are loaded once, before the loop. For each
 * post, its age in seconds against a single "now" picks a bucket: just now, minutes, about an
 * hour, hours and minutes up to four hours, and after that an absolute date and time.
 */
package net.caldetra.mea.util.feeds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.dataStructures.WOIPostData;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class WOIPostFeed {


    @Deprecated
    public static List<WOIPostData> parseWOIPostFeed(String postsFeed){

        int IndexForPosts;

        //We are working with UNIX Timestamps here

        long postDateInS;   //Post date parsed from the "post_date" string of the feed
        // Seconds since the epoch, taken from post_date_unix_ts; both the age text and the stored
        // time come from this value.
        long postTimeInS;   //Post UNIX timestamp from the feed
        String timeText;

        long timeDifference;
        long currentTimeInS;
        // Taken once, so every post in one call is aged against the same instant.
        currentTimeInS = new Date().getTime() / 1000;

        List<WOIPostData> postsList = new ArrayList<WOIPostData>();

        if(!postsFeed.equals("-1"))
        {
            try{
                JSONArray postsData;

                //get dateformat
                String dateFormatTarget = GlobalPreferences.getInstance().getDateFormat();
                //get timeformat
                String timeFormatTarget = GlobalPreferences.getInstance().getTimeFormat();

                SimpleDateFormat inFormat = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat outFormatTime = Format.createSimpleDateFormat("dd.MM - HH:mm");
                // "DMY" gives day.month with the German locale and any other value gives month/day
                // with English. "24" picks a 24-hour clock over h:mm with AM/PM, e.g. DMY with 24
                // prints "5.3 - 14:07".
                if(dateFormatTarget.equals("DMY"))
                {
                    if(timeFormatTarget.equals("24"))
                    {
                        outFormatTime = Format.createSimpleDateFormat("d.M - HH:mm", Locale.GERMAN);
                    }
                    else
                    {
                        outFormatTime = Format.createSimpleDateFormat("d.M - h:mm a", Locale.GERMAN);
                    }

                }
                else
                {
                    if(timeFormatTarget.equals("24"))
                    {
                        outFormatTime = Format.createSimpleDateFormat("MM/dd - HH:mm", Locale.ENGLISH);
                    }
                    else
                    {
                        outFormatTime = Format.createSimpleDateFormat("MM/dd - h:mm a", Locale.ENGLISH);
                    }
                }

                String now = L.get("generalui//label//lbl_just_now");
                // The localized templates carry placeholders like %1$i, which are rewritten to %1d
                // and %2d so String.format can fill in the numbers computed below.
                String mins_ago = Utils.replaceInFormat(L.get("generalui//label//lbl_minutes_ago"), "%1$i", "%1d");
                String hour_ago = L.get("generalui//label//lbl_a_hour_ago");
                String hour_min_ago = L.get("generalui//label//lbl_a_hour_ago_and_a_min");
                String hour_mins_ago = Utils.replaceInFormat(L.get("generalui//label//lbl_a_hour_ago_and_mins"), "%1$i", "%1d");
                String hours_ago = Utils.replaceInFormat(L.get("generalui//label//lbl_hours_ago"), "%1$i", "%1d");
                String hours_min_ago = Utils.replaceInFormat(L.get("generalui//label//lbl_hours_ago_and_a_min"), "%1$i", "%1d");
                String hours_mins_ago = Utils.replaceInFormat(L.get("generalui//label//lbl_hours_ago_and_mins"), "%1$i:%2$i", "%1d:%2d");

                // A malformed array or entry throws to the catch below, which keeps the posts
                // already added and drops the rest.
                postsData = new JSONArray(postsFeed);

                JSONObject currentPost;

                for (IndexForPosts=0; IndexForPosts<postsData.length(); IndexForPosts++){

                    currentPost = postsData.getJSONObject(IndexForPosts);

                    // A post_date that does not match yyyy-MM-dd HH:mm:ss throws here, ending the
                    // loop through the catch.
                    postDateInS = inFormat.parse(currentPost.getString("post_date")).getTime()/1000;
                    postTimeInS = currentPost.getLong("post_date_unix_ts");

                    // A post stamped later than now gives a negative difference and lands in the
                    // "just now" bucket.
                    timeDifference = currentTimeInS - postTimeInS;

                    if (timeDifference < 60L) {
                        timeText = now;
                    } else if (timeDifference < 3570L) {
                        // Integer division runs before the rounding, so 119 seconds gives 1 and
                        // 3569 gives 59.
                        timeText = String.format(mins_ago, Math.round(timeDifference/60L));
                    } else if (timeDifference < 3631L) {
                        // From 3570 to 3630 seconds, roughly 59.5 to 60.5 minutes, the post reads
                        // as one hour old.
                        timeText = hour_ago;
                    } else if (timeDifference < 3661L) {
                        // From 3631 to 3660 seconds the post reads as an hour and a minute.
                        timeText = hour_min_ago;
                    } else if (timeDifference < 7171L) {
                        // Gives the minutes past the full hour, rounded: 4000 seconds leaves 400,
                        // or 6.67 minutes, which prints as 7.
                        timeText = String.format(hour_mins_ago, Math.round((timeDifference - Math.floor(timeDifference/3600L) * 3600.0)/60.0));
                    } else if (timeDifference < 14401L) {
                        // From 7171 up to 14400 seconds the remainder past whole hours decides. A
                        // remainder under 30 or over 3570 seconds prints whole hours only.
                        if(timeDifference % 3600L >= 30L && timeDifference % 3600L <= 3570L) {
                            // A remainder above 89 seconds prints hours and minutes, e.g. 9000
                            // seconds as 2 and 30. A remainder of 30 to 89 seconds prints hours
                            // and a minute.
                            if(timeDifference - Math.floor(timeDifference/3600L) * 3600.0 > 89.0) {
                                timeText = String.format(hours_mins_ago, Math.round(Math.floor(timeDifference/3600L)), Math.round((timeDifference - Math.floor(timeDifference/3600L) * 3600.0)/60.0));
                            } else {
                                timeText = String.format(hours_min_ago, Math.round(Math.floor(timeDifference/3600L)));
                            }
                        } else {
                            // Integer division gives the hour count, e.g. 7210 seconds gives 2.
                            timeText = String.format(hours_ago, Math.round(timeDifference/3600L));
                        }
                    } else {
                        // Past four hours, shows an absolute date and time in the format chosen
                        // above; the unix seconds are scaled to milliseconds for Date.
                        timeText = outFormatTime.format(new Date(postTimeInS*1000));
                    }

                    // The preview object is optional. The entry for the device density named by
                    // AppSettings.densityName is used, and the value is null when either is
                    // missing.
                    JSONObject blurImages = currentPost.optJSONObject("post_image_preview");
                    String blurredThumbImage = blurImages == null ? null : blurImages.optString(AppSettings.densityName, null);
                    // add current post to the list by creating an object of the class WOIPostData()
                    postsList.add(new WOIPostData(
                            currentPost.getLong("wall_id"),
                            currentPost.getLong("post_id"),
                            currentPost.getInt("likes"),
                            Utils.stringToBoolean(currentPost.getString("likeable")),
                            currentPost.getString("post_text"),
                            currentPost.optString("post_image", null),
                            blurredThumbImage,
                            postTimeInS,
                            timeText,
                            currentPost.getString("person_id"),
                            currentPost.getString("person_firstname"),
                            currentPost.getString("person_lastname"),
                            currentPost.getString("person_title"),
                            currentPost.getString("person_thumbnail"),
                            currentPost.getString("person_photo")
                    ));

                }

            }
            catch(Exception e){


            }
        }

        // Empty for the "-1" feed; partial when an exception stopped the loop.
        return postsList;


    }


}
