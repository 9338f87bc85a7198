/*
 * Static helpers used across the app: soft-keyboard control, dialogs and toasts, HTML preparation
 * for text views, string, list, date and number conversions, image rotation and cropping, and
 * device and app-state checks. Most methods are stateless and take the needed Context or Activity
 * as an argument. Several others reach the current activity or application through the Controller
 * singleton, so they depend on it being set before they are called. The only mutable shared state
 * is the view-id counter and the image-selection flag near the end. Date text is built from
 * GlobalPreferences formats and labels fetched with L.get.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.joshdholtz.sentry.Sentry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.interfaces.HideKeyNotifier;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.MeaLightTextView;

public class Utils {

	private static final String TAG = "Utils";

	// returns activity string
	public static String str(int Id, Activity activity) {
		return activity.getResources().getString(Id);
	}


	// checks if device is a tablet
	public static boolean isTablet(Activity activity) {
		boolean result = false;
		// Only the resource value "tablet" yields true; "phone" and any other value fall through
		// to false.
		switch (activity.getResources().getString(R.string.device_type)) {
		case "tablet":
			result = true;
			break;
		case "phone":
			break;
		default:
			break;
		}
		return result;
	}

	// checks if device is a tablet
	public static boolean isTablet(Context contetxt) {
		boolean result = false;
		// Same check as the Activity overload, reading the string through any Context.
		switch (contetxt.getResources().getString(R.string.device_type)) {
		case "tablet":
			result = true;
			break;
		case "phone":
			break;
		default:
			break;
		}
		return result;
	}



	public static boolean isKeyboardVisible(Context context) {
		boolean isVisible = false;

		// A null context counts as keyboard not visible; otherwise the answer is whether the input
		// method service is currently accepting text.
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			isVisible = imm.isAcceptingText();
		}

		return isVisible;
	}

	public static int getKeyboardHeight(View viewToCheck, Context context) {
		int keyboardHeight = 0;

		// Height stays 0 unless an input method is accepting text, so this returns 0 whenever the
		// keyboard is hidden.
		if (isKeyboardVisible(context)) {
			Rect r = new Rect();
			// r will be populated with the coordinates of your view that area
			// still visible.
			Activity currentActivity = Controller.getInstance().getCurrentActivity();
			// The visible frame comes from the controller's current activity, not from
			// viewToCheck's own window, so that activity must be set.
			View rootView = currentActivity.getWindow().getDecorView();
			rootView.getWindowVisibleDisplayFrame(r);
			// Keyboard height is the checked view's measured height minus the bottom of the
			// visible frame, e.g. 1920 - 1200 = 720; a negative difference leaves 0.
			if ((viewToCheck.getMeasuredHeight() - r.bottom) >= 0) {
				keyboardHeight = viewToCheck.getMeasuredHeight() - r.bottom;
			}

		}

		return keyboardHeight;
	}

	// hides input from keyboard
	public static void hideKeyboard(View view, Activity activity) {
		if (view != null && activity != null) {
			InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS asks the input method to hide unless it was opened explicitly by the
			// user.
			in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void hideKeyboard(View view, Activity activity, int flag) {
		if (view != null && activity != null) {
			InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Same as the two-argument version but with a caller-chosen hide flag.
			in.hideSoftInputFromWindow(view.getWindowToken(), flag);
		}
	}

	public static void hideKeyboard(View view, Context context, int flag) {
		if (view != null && context != null) {
			InputMethodManager in = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			in.hideSoftInputFromWindow(view.getWindowToken(), flag);
		}
	}

	public static void hideKeyboardNotify(View view, Activity activity, HideKeyNotifier notifier) {
		if (view != null && activity != null) {
			InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// The notifier is called right after the hide request is issued, not when the keyboard
			// has actually finished closing.
			in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (notifier != null) {
				notifier.keyboardIsHidden();
			}
		}
	}


	public static void toggleKeyboard(int showFlag, int hideFlag, Context context) {
		if (context != null) {
			InputMethodManager in = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// Shows the keyboard if hidden and hides it if shown, using the matching flag for each
			// direction.
			in.toggleSoftInput(showFlag, hideFlag);
		}
	}

	public static void showKeyboard(final EditText editText){

		// The Handler is bound to the calling thread's looper, so this must be called on a thread
		// with a looper, normally the UI thread; the 200 ms delay gives the EditText time to be
		// laid out and attached.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				long now = SystemClock.uptimeMillis();
				// A synthetic down/up tap at (0,0) makes the EditText take focus and raise the
				// keyboard as if touched.
				MotionEvent motionEvent = MotionEvent.obtain(now, now,
						MotionEvent.ACTION_DOWN, 0, 0, 0);
				editText.dispatchTouchEvent(motionEvent);

				now = SystemClock.uptimeMillis();
				motionEvent = MotionEvent.obtain(now, now,
						MotionEvent.ACTION_UP, 0, 0, 0);
				editText.dispatchTouchEvent(motionEvent);

				// Moves the cursor to the end of the existing text.
				editText.setSelection(editText.getText().length());
			}
		}, 200);
	}


	public static void showToastMessage(String message, Activity activity) {
		// Uses the short Toast duration; must run on a thread that can show a Toast.
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		toast.show();
	}


    public static void showPopupWithIcon(MainActivity activity, String iconText, int iconId, final long maxTimeShown, boolean dismissable) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When dismissable is false, touches outside the popup do not close it, so only the timer
        // below dismisses it.
        dialog.setCanceledOnTouchOutside(dismissable);

        // inflate popup layout
        View popupLayout = activity.getLayoutInflater().inflate(R.layout.popup_with_icon, null);

        MeaLightTextView likeTv = (MeaLightTextView) popupLayout.findViewById(R.id.popupText);
        likeTv.setTextColor(Color.WHITE);
        likeTv.setText(iconText);
        ImageView image = (ImageView) popupLayout.findViewById(R.id.popupIcon);
        image.setImageResource(iconId);
        image.setColorFilter(Color.WHITE);

        dialog.setContentView(popupLayout);

        Window windowOfDialog = dialog.getWindow();
        windowOfDialog.setBackgroundDrawableResource(R.color.transparent);
        // A transparent background and zero dim make only the popup layout itself visible over the
        // screen.
        windowOfDialog.getAttributes().dimAmount = 0f;

        Log.e(TAG, "" + activity);
        Log.e(TAG, "" + activity.isDestroyed());
        Log.w(TAG, "" + activity.isActivityStateIsSaved());
        dialog.show();
        //hide dialog after ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, maxTimeShown);
    }




    public static void alert(String message, String buttonText,	DialogInterface.OnClickListener onButtonClick, MainActivity activity) {
        // Delegates with an empty title.
        alert("", message, buttonText, onButtonClick, activity);
    }

    // simple alert dialog with positive button
	public static void alert(String title, String message, String buttonText, DialogInterface.OnClickListener onButtonClick, MainActivity activity) {
        // only show alert, if activity is not destroyed
        if (activity != null && !activity.isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(buttonText, onButtonClick);

            // Not cancelable, so back press or outside touches do not close it; only the button
            // does.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
	}

	// simple alert dialog with positive and negative button
	public static void alert(String title, String message, String negativeButton, String positiveButton, DialogInterface.OnClickListener negativeclickListener, DialogInterface.OnClickListener postiveClickListener, MainActivity activity) {
        // only show alert, if activity is not destroyed
        if (activity != null && !activity.isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveButton, postiveClickListener)
                    .setNegativeButton(negativeButton, negativeclickListener);

            // Not cancelable: the user has to pick one of the two buttons.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.show();
        }
	}

    public static boolean stringToBoolean(String s){
        // Only the exact lowercase "yes" is true; "Yes" or "no" give false, and a null argument
        // throws.
        return s.equals("yes");
    }

    public static String booleanToString(boolean b){
        // Inverse of stringToBoolean, producing "yes" or "no".
        if(b)
            return "yes";
        else
            return  "no";
    }

	public static String listToString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		// A null list yields an empty string rather than failing.
		if(list == null){
			return "";
		}

		for (int i=0; i < list.size(); i++) {
			sb.append(list.get(i));
			// A comma goes between items but not after the last, e.g. ["a","b"] becomes "a,b".
			if (i < list.size()-1)
				sb.append(",");
		}
		return sb.toString();
	}

    // parses time value from server (19:00:00) to 19:00
    public static String parseScheduleTime(String time) {
	    StringBuilder sb = new StringBuilder();
	    // "19:00:00" splits into three parts and keeps the first two; "19:00" has only two parts
	    // and is rejected with an empty result.
	    String[] arr = time.split(":");
	    if(arr.length > 2) {
		    sb.append(arr[0]);
		    sb.append(":");
		    sb.append(arr[1]);
		    return sb.toString();
	    }
	    else {
		    Log.e(TAG, "parseTime(time) - can not parse time value: " + time);
		    return "";
	    }
	}



	public static float convertDpToPixel(float dp) {
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Uses the system display metrics, not an app context; densityDpi 320 gives factor 2, so
		// 10 dp becomes 20 px.
		return dp * (metrics.densityDpi / 160f);
	}

	public static float convertPixelsToDp(float px) {
		Resources resources = Resources.getSystem();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: at densityDpi 320, 20 px becomes 10 dp.
		return px / (metrics.densityDpi / 160f);
	}



	public static String formatScheduleDate(String date) {
		String[] dateArray = date.split("-");
		// Reorders a dash-separated "Y-M-D" value into "D.M." and drops the year; input with fewer
		// than three parts is returned unchanged.
		if (dateArray.length >= 3) {
			return dateArray[2] + "." + dateArray[1] + ".";
		} else {
			return date;
		}
	}


	public static Drawable checkboxStyle(Activity activity, int color) {
		Resources resources = activity.getResources();
		Drawable checkboxDrawable = resources.getDrawable(R.drawable.checkbox_selector);
		if(checkboxDrawable != null){
			// SRC_ATOP tints the opaque pixels of the checkbox drawable with the given color.
			checkboxDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
		return checkboxDrawable;
	}


	public static Drawable loadDrawableResource(int id, Activity activity) {
		GradientDrawable gradient = null;
		Resources resources = activity.getResources();
		try {
			// The XML resource must define a GradientDrawable; any other drawable type, or a parse
			// failure, is logged and null is returned.
			gradient = (GradientDrawable) Drawable.createFromXml(resources, resources.getXml(id));
		} catch (Exception ex) {
			Log.e("Error", "Exception loading drawable");
		}
		return gradient;
	}

	// Converts HTML Tags for compatibility and special cases
	public static String transformHtmlTags(String content) {
		String newContent = content;
		// Below API 17 strong/em are rewritten to b/i before Html.fromHtml sees them.
		if(Build.VERSION.SDK_INT < 17) {
			// Replace <strong> and <em> tags with Android Html.TagHandler compatible tags
			if (content.contains("<strong>")) {
				newContent = content.replaceAll("<strong>", "<b>").replaceAll("</strong>", "</b>");
			}

			if (newContent.contains("<em>")) {
				newContent = newContent.replaceAll("<em>", "<i>").replaceAll("</em>", "</i>");
			}
		}

		// Remove <p> in <li> (New line)
		int numberOfListElementsWithPTag = content.split("<li><p>").length - 1;
		for (int i = 0; i < numberOfListElementsWithPTag; i++) {
			int pos = newContent.indexOf("<li><p>");
			// Keeps "<li>", skips the following "<p>" and removes the next "</p>", e.g.
			// "<li><p>A</p></li>" becomes "<li>A</li>".
			String firstPart = newContent.substring(0, pos + 4);
			String secondPart = newContent.substring(pos + 7, newContent.length()).replaceFirst("</p>", "");
			newContent = firstPart + secondPart;
		}

		// From API 24 on, <li> of ordered lists are replaced with custom tags
		if (Build.VERSION.SDK_INT >= 24) {
			if (newContent.contains("<ol><li>")) {
				Log.w(TAG, "found list with ol");
				if (newContent.contains("<ul><li>")) {
					// Replace only the <li> tags of the <ol> list
					Log.e(TAG, "found second list with ul");
					int indexFirstOl = newContent.indexOf("<ol><li>");
					// The end index points just after the "</li>" that precedes the first "</ol>",
					// so only that ordered list's items are rewritten and the unordered list is
					// left as is.
					int indexEndOl = newContent.indexOf("</li></ol>") + "</li>".length();

					String toTransform = newContent.subSequence(indexFirstOl, indexEndOl).toString()
							.replaceAll("<li>", "<customli>")
							.replaceAll("</li>", "</customli>");

					newContent = newContent.substring(0, indexFirstOl) +
							toTransform +
							newContent.substring(indexEndOl);
				} else {
					Log.e(TAG, "transform in custom tags for li");
					// Replace the whole content
					newContent = newContent.replaceAll("<li>", "<customli>")
							.replaceAll("</li>", "</customli>");
				}
			}
		}

		return newContent;
	}

	public static Collection<String> getDifferencesListString(List<String> oldList, List<String> newList, String type) {
		// Builds the symmetric difference: items in exactly one list, e.g. old [1,2,3] and new
		// [2,3,4] give {1,4}; duplicates collapse and order is not kept.
		Collection<String> similar = new HashSet<String>( oldList );
		Collection<String> different = new HashSet<String>();
		different.addAll( oldList );
		different.addAll( newList );

		similar.retainAll( newList );
		different.removeAll( similar );
		return different;
	}

	public static Collection<Long> getDifferencesListLong(List<Long> oldList, List<Long> newList, String type) {
		// Same symmetric difference as the String version, for Long values.
		Collection<Long> similar = new HashSet<Long>( oldList );
		Collection<Long> different = new HashSet<Long>();
		different.addAll( oldList );
		different.addAll( newList );

		similar.retainAll( newList );
		different.removeAll( similar );
		return different;
	}

	public static long generateLong() {
		long range = 123456789L;
		Random r = new Random();
		// Result lies in 0 to 123456788 inclusive, scaled from a uniform double.
		return (long)(r.nextDouble()*range);
	}


	public static boolean intToBool(int i) {
		// Only 1 maps to true; 0, 2 or -1 all map to false.
		return i == 1;
	}


	/**
	 *
	 * @param content the content which should be prepared
	 * @param errIds optional strongly suggest to add an id to identify an error
	 * @return trimed content for a specif text view
	 */
	public static CharSequence prepareContent(String content, Object...errIds){
		CharSequence trimmedContent = "";
		// Null content yields an empty sequence instead of throwing.
		if (content == null) {
			return trimmedContent;
		}
		try {
			String transformedContent = transformHtmlTags(content);
			// API 24 changed the Html.fromHtml signature; both branches pass HtmlTagHandler so
			// custom tags from transformHtmlTags are handled.
			if (Build.VERSION.SDK_INT < 24) {
				trimmedContent = Html.fromHtml(transformedContent, null, new HtmlTagHandler());
			} else {
				trimmedContent = Html.fromHtml(transformedContent, Html.FROM_HTML_MODE_LEGACY, null, new HtmlTagHandler());
			}
		} catch (RuntimeException e) {
			// On a parse failure the raw, unrendered text is shown instead and the error is
			// reported rather than thrown.
			trimmedContent = content;
			StringBuilder msgBuilder = new StringBuilder();
			StringBuilder idBuilder = new StringBuilder();
			// Each optional id goes on its own line ahead of the exception text so the report
			// identifies which content failed.
			if(errIds != null && errIds.length > 0){
				for(Object current : errIds){
					idBuilder.append(current+"\n");
				}
			}
			msgBuilder.append(e+"\n");
			for(int i = 0; i < e.getStackTrace().length; i++){
				msgBuilder.append(e.getStackTrace()[i]+"\n");
			}

			// Sent to Sentry as a warning with the ids, exception and full stack trace.
			Sentry.captureEvent(new Sentry.SentryEventBuilder()
					.setMessage("Invalid HTML Content for " + idBuilder + msgBuilder).setLevel(Sentry.SentryEventLevel.WARNING));
		}
		// Strips every trailing newline, e.g. "Hi\n\n" becomes "Hi", while inner newlines stay.
		while (trimmedContent.length() > 0 && trimmedContent.charAt(trimmedContent.length() - 1) == '\n') {
			trimmedContent = trimmedContent.subSequence(0, trimmedContent.length() - 1);
		}
		return trimmedContent;
	}

	// not a safe prepare: exceptions are not handled
	public static CharSequence prepareContent(String content, TextView textView) {
		Log.e("Utils", "String: " + content);

		CharSequence trimmedContent = "";
		Log.e("Utils", "trimedContent");
		// The image getter lets img tags in the HTML load into the given TextView.
		Html.ImageGetter imageGetter = new HtmlImageGetter(textView);

		// Any RuntimeException from the HTML parse reaches the caller here, unlike the varargs
		// overload.
		trimmedContent = Html.fromHtml(transformHtmlTags(content), imageGetter, new HtmlTagHandler());

		Log.e("Utils", "trimedContent" + trimmedContent);
		while (trimmedContent.length() > 0 && trimmedContent.charAt(trimmedContent.length() - 1) == '\n') {
			trimmedContent = trimmedContent.subSequence(0, trimmedContent.length() - 1);
		}
		return trimmedContent;
	}

	// Checking if String contains any of the following HTML tags
	public static boolean contentContainsHTML(String content) {
		// A plain substring check for a fixed set of opening tags; a null content throws.
		if (content.contains("<p>") || content.contains("<br />")
				|| content.contains("<li>") || content.contains("<ol>") || content.contains("<ul>")
				|| content.contains("<strong>") || content.contains("<b>")
				|| content.contains("<u>")
				|| content.contains("<em>") || content.contains("<i>") || content.contains("<a href")) {

			return true;
		}

		return false;

	}

	public static List<String> removeDuplicatesString(List<String> list){
		// Works in place: the caller's list is cleared and refilled, so its order becomes the
		// HashSet's order, and the same list is returned.
		HashSet<String> listToSet = new HashSet<>(list);
		list.clear();
		list.addAll(listToSet);
		return list;
	}

	public static List<Long> removeDuplicatesLong(List<Long> list){
		// Same in-place deduplication as removeDuplicatesString, for Long values.
		HashSet<Long> listToSet = new HashSet<>(list);
		list.clear();
		list.addAll(listToSet);
		return list;
	}

	public static boolean isActivityActive () {
		BasicActivity activity = Controller.getInstance().getCurrentActivity();
        // Active means a current activity exists, is not destroyed and has not yet saved its
        // instance state.
        return activity != null && !activity.isDestroyed() && !activity.isActivityStateIsSaved();
    }

    public static boolean isInForeground(Context context) {
        boolean isInForeground = false;
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // From Lollipop on, only the first process in the running-process list is
                // examined.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && am.getRunningAppProcesses() != null) {
                    // only the first running process is checked
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = am.getRunningAppProcesses().iterator();
                    if (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
                        int packageIndex = Arrays.binarySearch(appProcess.pkgList, context.getPackageName());

                        // The process must match this package and report foreground importance to
                        // count as foreground.
                        if( appProcess.processName.contains(context.getPackageName()) && packageIndex == 0){
                            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                isInForeground = true;
                            }
                        }
                    }
                } else if (am.getRunningTasks(1).size() > 0) {
                    String packageName = context.getApplicationContext().getPackageName();

                    isInForeground = am.getRunningTasks(1).get(0).topActivity.getPackageName()
                            .equals(packageName);
                }
            }
        }

        return isInForeground;
    }


    @Deprecated public static boolean isInBackground(Context context){
        // Simple negation, so a null context reports background.
        return !isInForeground(context);
    }

    public static boolean isScreenLocked(Context context) {
        boolean screenLocked = false;
	    if (context != null) {
            KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

            // A null context reports unlocked; otherwise the keyguard service decides.
            if (myKM.inKeyguardRestrictedInputMode()) {
                screenLocked = true;
            }
        }

        return screenLocked;
    }

	public static boolean validateEmail(String email){
		final String EMAIL_REGEX = ".+@.+\\..+";
		return email.matches(EMAIL_REGEX);
	}

	public static boolean validateInput(String str, boolean emptyAllowed)
	{
		final boolean inputIsEmpty = str.isEmpty();
		// "" passes only when emptyAllowed; "   " always fails; "x" always passes.
		return (inputIsEmpty && emptyAllowed) || (!inputIsEmpty && !containsOnlyWhiteSpaces(str));
	}

	public static boolean isPasswordLength(String passwordString, int minLength) {
		// Compares the character count only, inclusive: length 8 with minLength 8 passes.
		return (passwordString.length() >= minLength);
	}

	public static boolean containsOnlyWhiteSpaces(String string)
	{
		// The empty string also matches, since zero whitespace characters satisfy the pattern.
		return string.matches("^\\s*$");
	}


	public static boolean isPermissionGranted(String permission) {
		// Checks against the application from the controller, so it works without a current
		// activity.
		return Controller.getInstance().getCurrentApplication().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}



	public static Object deSerialiseFromString( String originalData ) {

		byte[] decodedDad = new byte[0];
	 try{
		       // Any Base64 decoding error yields null.
		       decodedDad = Base64.decode(originalData, Base64.DEFAULT);
	   } catch (Exception ex) {
		       return null;
	   }

        // deserialize the object
        ObjectInputStream ois;
        Object object = null;
		try {
			// Reverses serialiseToString; any stream or class-loading error returns null, so null
			// cannot be told apart from a failure.
			ois = new ObjectInputStream(new ByteArrayInputStream(decodedDad));
			object = ois.readObject();
			ois.close();
		} catch (Exception e) {
			return null;
		}

        return object;
    }

	public static String serialiseToString(Serializable object) {
		String result = null;
		try {
			//instantiate the objectOutputStream
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Java serialization of the object graph, then Base64 with DEFAULT flags, matching
			// deSerialiseFromString.
			ObjectOutputStream oos = new ObjectOutputStream(baos);

			// write the object to the stream
			oos.writeObject(object);
			oos.close();

			//get the serialized data as a byte array
			byte[] data = baos.toByteArray();

			//encode the data as a Base64 string
			result = Base64.encodeToString(data, Base64.DEFAULT);

		} catch (Exception e) {
		}
		return result;
	}


	public static boolean hasContent(String str) {
		// Null, blank and the literal text "null" all count as no content.
		return str != null && !str.trim().isEmpty() && !str.equals("null");
	}

	public static <T> void addWithoutDuplicates(T element, List<T> list) {
		// Uses equals through List.contains, so the cost grows with the list size.
		if(!list.contains(element)) {
			list.add(element);
		}
	}



	public static String realFile(Uri uri) throws Exception {
		// A document id of the form "type:id" is looked up in external images by the part after
		// the colon; a bare id is treated as a numeric downloads id.
		String wholeID = DocumentsContract.getDocumentId(uri);

		String id = wholeID;
		Uri contentUri = null;
		if (id.contains(":")){
			id = wholeID.split(":")[1];
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}else{
			// A non-numeric bare id makes Long.valueOf throw, which propagates to the caller.
			contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
		}

		String[] column = { MediaStore.Images.Media.DATA };
		String sel = MediaStore.Images.Media._ID + "=?";

		Cursor cursor = Controller.getInstance().getCurrentActivity().getContentResolver().
				query(contentUri, column, sel, new String[]{ id }, null);
		String filePath = "";
		int columnIndex = cursor.getColumnIndex(column[0]);
		// Returns "" when the query matches no row; the cursor is closed in both cases.
		if (cursor.moveToFirst()) {
			filePath = cursor.getString(columnIndex);
		}
		cursor.close();
		return filePath;
	}

	@Deprecated
    public static int checkCrop(Intent crop ) throws Exception{
        PackageManager packageManager = Controller.getInstance().getCurrentActivity().getPackageManager();
        // Check if there is image editor intent
        List list = packageManager.queryIntentActivities(crop, 0);
        return list.size();
    }

	@Deprecated
    public static void doCrop(Uri uri, String locationForCroppedFile, int requestCode, MainActivity activity) throws Exception{
        // Launch the crop activity for the given image
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(uri, "image/*");

        // Asks for a square 512x512 PNG written to a file under external storage instead of
        // returned in the result intent.
        crop.putExtra("crop", false);
        crop.putExtra("aspectX", 1);
        crop.putExtra("aspectY", 1);
        crop.putExtra("outputFormat", "PNG");
        crop.putExtra("outputX", 512);
        crop.putExtra("outputY", 512);
        crop.putExtra("scale", false);
        crop.putExtra("return-data", false);
        crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), locationForCroppedFile)));

        // The result arrives in the activity's onActivityResult under requestCode.
        activity.startActivityForResult(crop, requestCode);
    }

    public static void recycleBitmap(Bitmap bitmap){
        // Null or already recycled bitmaps are ignored, so repeated calls are harmless.
        if (bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

	public static int getRotationOnCircle(int rotationInput) {
		int rotation = rotationInput;
		// Wraps only once, so inputs are expected within -360 to 719: 370 becomes 10 and -30
		// becomes 330.
		if (rotationInput >= 360) {
			rotation = rotationInput - 360;
		} else if (rotationInput < 0) {
			rotation = rotationInput + 360;
		}
		return rotation;
	}

	// Rotates the bitmap according to the EXIF orientation of the image file, returns null if no rotation is needed
	public static Bitmap rotateImage(String path, Bitmap scaledBitmap) {
		Bitmap rotatedBitmap = null;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as ORIENTATION_UNDEFINED, which falls into the default case.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

			Matrix matrix = new Matrix();
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90);
					// createBitmap with the rotation matrix returns a new bitmap; the input bitmap
					// is left as is.
					rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180);
					rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270);
					rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
					break;
				// Normal, undefined and mirrored orientations leave the result null, so the caller
				// keeps its original bitmap.
				default:
					break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "return true end");
		}
		return rotatedBitmap;
	}


	public static String getOS(){
		Hashtable<Integer, String> osTable = new Hashtable<Integer, String>();
		osTable.put(1, "1.0");
		osTable.put(2, "1.1");
		osTable.put(3, "1.5");
		osTable.put(4, "1.6");
		osTable.put(5, "2.0");
		osTable.put(6, "2.0.1");
		osTable.put(7, "2.1");
		osTable.put(8, "2.2");
		osTable.put(9, "2.3");
		osTable.put(10, "2.3.3");
		osTable.put(11, "3.0");
		osTable.put(12, "3.1");
		osTable.put(13, "3.2");
		osTable.put(14, "4.0");
		osTable.put(15, "4.0.3");
		osTable.put(16, "4.1");
		osTable.put(17, "4.2");
		osTable.put(18, "4.3");
		osTable.put(19, "4.4");
		osTable.put(20, "4.4w");
		osTable.put(21, "5.0");
		osTable.put(22, "5.1");
		osTable.put(23, "6.0");
		osTable.put(24, "7.0");
		// Looks up the release name for the running API level and appends the level, e.g. API 23
		// gives "6.0 (API 23)".
		return osTable.get(Build.VERSION.SDK_INT) + " (API " + Build.VERSION.SDK_INT + ")";
	}



	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids doubling the maker name: maker "Maker" with model "Maker M1" gives "MAKER M1",
		// while model "M1" gives "MAKER M1" with the model kept as it is.
		if (model.startsWith(manufacturer)) {
			return model.toUpperCase();
		} else {
			return manufacturer.toUpperCase() + " " + model;
		}
	}

	public static String generateRandomString() {
		// A random UUID in its 36-character hyphenated form.
		return UUID.randomUUID().toString();
	}

	// Used to generate proper and 'natural' sorting of names (e.g. name with umlauts)
	public static String replaceNameForSorting(String name) {
		if(!name.isEmpty()) {
			// Lowercasing happens first so the folding patterns only need lowercase letters.
			name = name.toLowerCase();
			name = name.replaceAll("[àáâãåāą]", "a");
			name = name.replaceAll("æ", "ae");
			name = name.replaceAll("[çćč]", "c");
			name = name.replaceAll("[èéêëęę]", "e");
			name = name.replaceAll("[ìíîï]", "i");
			name = name.replaceAll("ł", "l");
			name = name.replaceAll("[ñń]", "n");
			name = name.replaceAll("[òóôøó]", "o");
			name = name.replaceAll("ś", "s");
			name = name.replaceAll("œ", "oe");
			name = name.replaceAll("[ùúûű]", "u");
			name = name.replaceAll("[ýÿ]", "y");
			name = name.replaceAll("[źż]", "z");
			// These run after the other folds, turning ä, ö and ü into two-letter forms.
			name = name.replaceAll("ä", "ae");
			name = name.replaceAll("ö", "oe");
			name = name.replaceAll("ü", "ue");

			// First characters NUMBER + LETTER will always be ordered as last
			if(name.matches("[0-9].*")) {
				name = "ä" + name; // ä was choosen due to its "a" basic
			}
		}

		return name;
	}

	public static String strong(String content) {
		return "<strong>" + content + "</strong>";
	}

	// Replace or insert any number of elements in any format containing numbers
	/*
	* Examples: (oldTypeIdentifier, newTypeIdentifier)
	*   replaceInFormat("Categories: %@ and %@", "%@:%@", "Sightseeing:City") => Categories: Sightseeing and City
	*   replaceInFormat("%1$i User liked this", "%1$i", "1") => 1 User liked this
	*   replaceInFormat("123", "1", "test") => test23
	*   replaceInFormat("Hello %not_replace%1$i here", "%1$i", "1") => Hello %not_replace1 here
	*   replaceInFormat("Hello %1$i nice %2$s world", "%1$i:%2$s", "this:too") => Hello this nice too world
	* */
	public static String replaceInFormat(String source, String oldTypeIdentifier, String newTypeIdentifier) {
		// On any failure the original source is returned with this prefix, not a partly replaced
		// string.
		String OUTPUT = "Format Error: " + source;

		try {
			// Old and new identifiers are paired by position after splitting on ":".
			String[] oldTypeValues = oldTypeIdentifier.split(":");
			String[] newTypeValues = newTypeIdentifier.split(":");


			for (int IndexForOldValues = 0; IndexForOldValues < oldTypeValues.length; IndexForOldValues++) {

				String oldTypeValue = oldTypeValues[IndexForOldValues];
                // A missing identifier gives -1, so substring throws and the error text is
                // returned, e.g. "%2$s" absent from the source.
                int oldValueIndex = source.indexOf(oldTypeValue);

				// If newTypeIdentifier contains only 1 String but there are/is > 1 oldTypeValue(s)
				String currentNewTypeValue = "Value Not Found";
				// With fewer new values than old ones, the extra identifiers become "Value Not
				// Found".
				if(IndexForOldValues < newTypeValues.length){
					currentNewTypeValue = newTypeValues[IndexForOldValues];
				}

				// Replace the sub String with the new value
                String tempSource =  source;
				// Only the first occurrence of each identifier is replaced.
				source = tempSource.substring(0, oldValueIndex) + currentNewTypeValue + tempSource.substring(oldValueIndex + oldTypeValue.length());
			}
			OUTPUT = source;
		} catch (Exception ex) {
			return OUTPUT;
		}
		return OUTPUT;
	}

	// %@ only. Replaces first occurrence and continues to replace ALL %@
	public static String replaceInFormat(String source, String typeIdentifier) {
		String identifier = "%@";
		String OUTPUT = "Format Error: " + source;

		try {
			// An empty value list removes every "%@".
			if (typeIdentifier.isEmpty()) {
				OUTPUT = source.replace(identifier, "");
			} else {
				// Values are consumed in order, one per "%@": "%@ and %@" with "A" gives "A and
				// Value Not Found".
				String[] typeValues = typeIdentifier.split(":");

				int startIndex = source.indexOf(identifier);
                int typeIdIndex = 0;
				while (startIndex != -1) {

					String currentTypeValue = "Value Not Found";
					if (typeIdIndex < typeValues.length) {
						currentTypeValue = typeValues[typeIdIndex];
					}

					String tempSource =  source;
					source = tempSource.substring(0, startIndex) + currentTypeValue + tempSource.substring(startIndex + identifier.length());
					// Searching again from the start of the updated string reaches the next "%@";
					// a value that itself contains "%@" would be found and replaced again.
					startIndex = source.indexOf(identifier);
                    typeIdIndex++;
				}
				OUTPUT = source;
			}
		} catch (Exception ex) {
			return OUTPUT;
		}
		return OUTPUT;
	}

	public static String generateDeeplink(String link, String conventionId) {
		// The scheme comes from resources of the current activity, so one must be set.
		String schema = Controller.getInstance().getCurrentActivity().getResources().getString(R.string.custom_schema);
		if(!hasContent(conventionId)) {
			return schema + "://" + link;
		}

		return schema + "://" + conventionId + "/" + link;
	}

	public static String generateDeeplink(String link) {
		// Uses the convention currently stored in GlobalPreferences.
		return generateDeeplink(link, GlobalPreferences.getInstance().getCurrentConventionString());
	}

	public static boolean hasContent(HashMap hashMap) {
		return hashMap != null && hashMap.size() > 0;
	}

	@AnyThread
	public static boolean isUiThread(@NonNull Thread thread){
		// A null thread gives false; otherwise it compares thread ids with the main looper's
		// thread.
		return thread != null && thread.getId() == Looper.getMainLooper().getThread().getId() ? true : false;
	}

	@AnyThread
	public static boolean isUiThread(){
		// Same comparison for the calling thread.
		return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId() ? true : false;
	}

	@WorkerThread
	public static void runInUiThread(@NonNull Runnable runnable){
		MainActivity mainActivity = (MainActivity) Controller.getInstance().getCurrentActivity();
		// The runnable is dropped with a log when no usable activity exists, so it may never run.
		if(mainActivity != null && !mainActivity.isActivityStateIsSaved() && !mainActivity.isDestroyed()){
			mainActivity.runOnUiThread(runnable);
		}else{
			Log.e(TAG, "invalid activity state");
		}
	}


    public static boolean isDigit(String str){
		boolean result = false;
		if(Utils.hasContent(str)){
			char[] chars = str.toCharArray();
			// A "-" is allowed only at index 0; every other character must be a digit.
			for(int i = 0; i < str.length(); i++){
				if(i == 0 && chars[i] == '-'){
					// a single minus is no number
					if(str.length() == 1){
						return result;
					}
				}else {
					if(!Character.isDigit(chars[i])){
						return result;
					}
				}
			}
			// Reached only when every character passed; null, blank or "null" input stays false.
			result = true;
		}
		return result;
	}

    /**
     * Generic holder so callers can test any List for being non-null and non-empty.
     */
    public static class Lists<T> {
        public boolean hasContent(List<T> list){
            if(list != null && list.size() > 0){
                return true;
            }else {
                return false;
            }
        }
    }


	public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string)
	{
		// Null class or string, or a name with no matching constant, gives null instead of an
		// exception.
		if( c != null && string != null )
		{
			try
			{
				return Enum.valueOf(c, string);
			}
			catch(IllegalArgumentException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	// returns -1 if the date can not be parsed
	public static long convertStringDateToUnixTs(String stringDate, String originFormat) {
		// The returned value is epoch milliseconds from Date.getTime.
		SimpleDateFormat inFormat = Format.createSimpleDateFormat(originFormat);
		long time;
		try {
			Date date = inFormat.parse(stringDate);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			time = -1L;
		}
		return time;
	}

	// formats a post time relative to now (e.g. "just now", "x minutes ago", "yesterday at ...")
	public static String changeTimeformatForToday(String time, boolean isUnixTS) {
		if (time == null || time.isEmpty()) {
			return time;
		}

		if (isUnixTS) {
			// A Unix timestamp in seconds is converted to milliseconds, then formatted into the
			// same text pattern that the string path parses below.
			Date timestamp = new Date(Long.valueOf(time) * 1000L);
			SimpleDateFormat sdf = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			time = sdf.format(timestamp);
		}

		String dateFormatTarget = GlobalPreferences.getInstance().getDateFormat();
		String timeFormatTarget = GlobalPreferences.getInstance().getTimeFormat();

		SimpleDateFormat inFormat = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Both times are in whole seconds, so the difference below is in seconds.
		long currentTimeInS = new Date().getTime() / 1000L;
		long postTimeInS = 0L;
		try {
			postTimeInS = inFormat.parse(time).getTime() / 1000L;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long timeDifference = currentTimeInS - postTimeInS;
		long postTimeInMs = postTimeInS * 1000L;

		SimpleDateFormat outFormat;
		SimpleDateFormat outFormatShorted;
		// DMY uses German-style day.month order with "|" before the time; other settings use
		// month/day with "-" before the time.
		if (dateFormatTarget.equals("DMY")) {
			if (timeFormatTarget.equals("24")) {
				// The year is left out of the long format when the post falls in the current year.
				if (isThisYear(postTimeInMs)) {
					outFormat = Format.createSimpleDateFormat("dd.MM. | HH:mm", Locale.GERMAN);
				} else {
					outFormat = Format.createSimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.GERMAN);
				}
				// The short format is only the time of day, used for yesterday.
				outFormatShorted = Format.createSimpleDateFormat("HH:mm", Locale.GERMAN);
			} else {
				if (isThisYear(postTimeInMs)) {
					outFormat = Format.createSimpleDateFormat("dd.MM. | h:mm a", Locale.GERMAN);
				} else {
					outFormat = Format.createSimpleDateFormat("dd.MM.yyyy | h:mm a", Locale.GERMAN);
				}
				outFormatShorted = Format.createSimpleDateFormat("h:mm a", Locale.GERMAN);
			}
		} else if (timeFormatTarget.equals("24")) {
			if (isThisYear(postTimeInMs)) {
				outFormat = Format.createSimpleDateFormat("MM/dd - HH:mm", Locale.ENGLISH);
			} else {
				outFormat = Format.createSimpleDateFormat("MM/dd/yyyy - HH:mm", Locale.ENGLISH);
			}
			outFormatShorted = Format.createSimpleDateFormat("HH:mm", Locale.ENGLISH);
		} else {
			if (isThisYear(postTimeInMs)) {
				outFormat = Format.createSimpleDateFormat("MM/dd - h:mm a", Locale.ENGLISH);
			} else {
				outFormat = Format.createSimpleDateFormat("MM/dd/yyyy - h:mm a", Locale.ENGLISH);
			}
			outFormatShorted = Format.createSimpleDateFormat("h:mm a", Locale.ENGLISH);
		}

		String now = L.get("generalui//label//lbl_just_now");
		String min_ago = L.get("generalui//label//lbl_minute_ago");
		// The "%1$i" placeholder is changed to "%1d" so that String.format can insert the count.
		String mins_ago = replaceInFormat(L.get("generalui//label//lbl_minutes_ago"), "%1$i", "%1d");
		String hour_ago = L.get("generalui//label//lbl_a_hour_ago");
		L.get("generalui//label//lbl_a_hour_ago_and_a_min");
		String hours_ago = replaceInFormat(L.get("generalui//label//lbl_hours_ago"), "%1$i", "%1d");
		String yesterday_at = L.get("generalui//label//lbl_yesterday_at");

		// time ranges in seconds
		int ONE_MIN_AGO_MIN = 60;
		int ONE_MIN_AGO_MAX = 119;
		int X_MIN_AGO_MIN = 120;
		int X_MIN_AGO_MAX = 3599;
		int ONE_HOUR_AGO_MIN = 3600;
		int ONE_HOUR_AGO_MAX = 7199;
		int X_HOUR_AGO_MIN = 7200;
		int X_HOUR_AGO_MAX = 86399;

		String timeText;
		int today = isToday(postTimeInMs);
		if (today == 0) {
			// Same-day posts step through ranges: under 60 s is just now, 60–119 s is one minute,
			// 120–3599 s is minutes, 3600–7199 s is one hour, 7200–86399 s is hours.
			if (timeDifference < ONE_MIN_AGO_MIN) {
				timeText = now;
			} else if (timeDifference >= ONE_MIN_AGO_MIN && timeDifference <= ONE_MIN_AGO_MAX) {
				timeText = min_ago;
			} else if (timeDifference >= X_MIN_AGO_MIN && timeDifference <= X_MIN_AGO_MAX) {
				// Integer division happens before rounding: 150 s gives 150/60 = 2 minutes.
				timeText = String.format(mins_ago, Math.round(timeDifference / 60L));
			} else if (timeDifference >= ONE_HOUR_AGO_MIN && timeDifference <= ONE_HOUR_AGO_MAX) {
				timeText = hour_ago;
			} else if (timeDifference >= X_HOUR_AGO_MIN && timeDifference <= X_HOUR_AGO_MAX) {
				// 9000 s gives 9000/3600 = 2 hours.
				timeText = String.format(hours_ago, Math.round(timeDifference / 3600L));
			} else {
				// A same-day post outside every range gets the full date format, as older posts
				// do.
				timeText = outFormat.format(new Date(postTimeInMs));
				if (dateFormatTarget.equals("DMY")) {
					if (timeText.contains("|")) {
						// The separator is replaced by the localized "at" label.
						timeText = timeText.replace("|", L.get("generalui//label//lbl_at"));
					}
				} else if (timeText.contains("-")) {
					timeText = timeText.replace("-", L.get("generalui//label//lbl_at"));
				}
			}
		} else if (today == 1) {
			// Yesterday's posts show the yesterday label plus only the time.
			timeText = yesterday_at + " " + outFormatShorted.format(new Date(postTimeInMs));
		} else {
			timeText = outFormat.format(new Date(postTimeInMs));
			if (dateFormatTarget.equals("DMY")) {
				if (timeText.contains("|")) {
					timeText = timeText.replace("|", L.get("generalui//label//lbl_at"));
				}
			} else if (timeText.contains("-")) {
				timeText = timeText.replace("-", L.get("generalui//label//lbl_at"));
			}
		}

		return timeText;
	}

	// returns 2 if today is before the start day, 0 if it is after the end day, 1 in between, -1 otherwise
	public static int isInTime(@NonNull Date startDate, @NonNull Date endDate) {
		int result = -1;
		// Formats and parses through Format.ORIGIN_DATE_TIME_FORMAT so that now and both event
		// dates are compared at that format's precision.
		String today = Format.ORIGIN_DATE_TIME_FORMAT.format(new Date());
		try {
			Date currentDay = Format.ORIGIN_DATE_TIME_FORMAT.parse(today);
			Date eventStartDay = Format.ORIGIN_DATE_TIME_FORMAT.parse(Format.ORIGIN_DATE_TIME_FORMAT.format(startDate));
			Date eventEndDay = Format.ORIGIN_DATE_TIME_FORMAT.parse(Format.ORIGIN_DATE_TIME_FORMAT.format(endDate));
			// Before the start gives 2, after the end gives 0, strictly between gives 1.
			if (currentDay.before(eventStartDay)) {
				result = 2;
			} else if (currentDay.after(eventEndDay)) {
				result = 0;
			} else if (eventStartDay.before(currentDay) && eventEndDay.after(currentDay)) {
				result = 1;
			}
		} catch (ParseException e) {
			// A parse error leaves -1.
			e.printStackTrace();
		}
		return result;
	}

	// returns 0 for today, 1 for yesterday and -1 otherwise
	private static int isToday(long timeInMs) {
		Calendar postTime = Format.createCalendarInstance();
		postTime.setTimeInMillis(timeInMs);
		Calendar now = Format.createCalendarInstance();
		if (isSameDay(now, postTime)) {
			return 0;
		}
		// Stepping the current calendar back one day makes the second check mean "yesterday",
		// crossing month and year boundaries correctly.
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(now, postTime)) {
			return 1;
		}
		return -1;
	}

	private static boolean isSameDay(Calendar first, Calendar second) {
		// Same day means equal year and equal day of year in the calendars from
		// Format.createCalendarInstance.
		return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
	}

	private static boolean isThisYear(long timeInMs) {
		Calendar postTime = Format.createCalendarInstance();
		postTime.setTimeInMillis(timeInMs);
		Calendar now = Format.createCalendarInstance();
		// Used to decide whether the date formats include the year.
		return now.get(Calendar.YEAR) == postTime.get(Calendar.YEAR);
	}

	public static int getFlagDrawableFromName(String flag) {
		Context context = Controller.getInstance().getCurrentActivity();
		int resID = context.getResources().getIdentifier(flag, "drawable", context.getPackageName());
		// getIdentifier returns 0 for an unknown name, so the generic unknown-flag drawable is
		// used instead.
		if(resID == 0) {
			resID = R.drawable.unkown_flag;
		}
		return resID;
	}

	@MainThread
	public static Drawable getResourceDrawable(@NonNull String drawableName) {
		Context context = Controller.getInstance().getCurrentActivity();
		if (context == null) {
			// Fails fast with a message when there is no current activity.
			throw new NullPointerException("no current activity found");
		}
		// An unknown name yields id 0, which getDrawable cannot resolve.
		int resID = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		return context.getResources().getDrawable(resID);
	}

	/******************* ID Generator **************************/
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Generate a value suitable for use in {@link View#setId(int)}.
	 * This value will not collide with ID values generated at build time by aapt for R.id.
	 *
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		// Compare-and-set loop: if another thread changed the counter between get and set, it
		// retries, so no two callers get the same id.
		for (; ; ) {
			final int result = sNextGeneratedId.get();
			// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
			int newValue = result + 1;
			// From 1, the call returns 1 and stores 2; at 0x00FFFFFF it returns that value and
			// stores 1 again.
			if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}
	/*************** ID Generator END **************************/

	public static float generateDpValue(float dpValue) {
		Context context = Controller.getInstance().getCurrentApplication();
		Resources r = context.getResources();
		// Uses the application's display metrics, e.g. 8 dp at density 2.0 gives 16.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, r.getDisplayMetrics());
	}

	/***************** Wheater Conversion *****************/
	public static double calKelvinToCelsius(double kelvin) {
		// 300 K is 26.85 °C, rounded to 27.0.
		return round(kelvin - 273.15, 0);
	}
	public static double calKelvinToFahrenheit(double kelvin) {
		// 300 K is 80.33 °F, rounded to 80.0.
		return round((kelvin - 273.15) * 1.8 + 32, 0);
	}
	public static double calFahrenheitToCelsius(final double _fahrenheit) {
		// 212 °F is 100 °C; results are rounded to whole degrees.
		return round((_fahrenheit - 32)*5/9, 0);
	}
	public static double calCelsiusToFahrenheit(final double _celsius) {
		// 100 °C gives 212 °F.
		return round(32 + (_celsius * 9) /5,0);
	}
	/***************** Wheater Conversion END *****************/

	public static double round(double value, int places) {
		// BigDecimal of the exact binary value with HALF_UP: round(2.5, 0) gives 3.0 and
		// round(1.25, 1) gives 1.3.
		return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).setScale(places).doubleValue();
	}

	/**
	 * converts a double number in a string, rounded half up to the given fraction digits.
	 * {@link NumberFormat#setMinimumFractionDigits(int newValue)}
	 * {@link NumberFormat#setMaximumFractionDigits(int newValue)}
	 *
	 * @param value
	 * @param _minMumFractionDigits
	 * @param _maximumFractionDigits
	 * @return the number as String
	 */
	public static String convertNumberToString(double value, int _minMumFractionDigits, int _maximumFractionDigits){
		// Uses the default locale's number format, so grouping and decimal separators follow the
		// device locale.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(_maximumFractionDigits);
		nf.setMinimumFractionDigits(_minMumFractionDigits);
		// HALF_UP rounding: 2.5 with zero maximum fraction digits gives "3".
		nf.setRoundingMode(RoundingMode.HALF_UP);
		return nf.format(value);
	}

	// Returns the (integer) ID of an Android framework view id name, -1 if no view is given
	public static int getAndroidResId(View v, String idName) {
		if(v != null) {
			// The "android:id/" prefix resolves framework ids with no separate type or package; an
			// unknown name gives 0.
			return v.getContext().getResources().getIdentifier("android:id/" + idName, null, null);
		}

		return -1;
	}

	/** INNER CLASS REVERSE INTERPOLATOR FOR REVERSE ANIMATIONS*/
	  public static class ReverseInterpolator implements Interpolator {

		@Override
		public float getInterpolation(float paramFloat) {
			// Maps animation progress to 1 minus progress: 0 gives 1, 0.25 gives 0.75 and 1 gives
			// 0, so an animation plays backwards.
			return Math.abs(paramFloat -1f);
		}

	}

	/**
	 * Process-wide flag that callers set and read; nothing else in this class reads or changes it.
	 */
	private static boolean isSelectingImg = false;
	public static boolean isSelectingImg() {
		return isSelectingImg;
	}
	public static void setSelectingImg(boolean selectingImg) {
		isSelectingImg = selectingImg;
	}
}
