/*
 * Opens the platform's app chooser with a prefilled support email. The body lists app identity,
 * the calling screen, device and display facts, and ends with a heading for the user's problem
 * description. All the work happens in the constructor: it reads package info, formats each fact
 * as an HTML line, converts the HTML to styled text and starts the chooser. If no app can handle
 * the mail, that is only logged.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import net.caldetra.mea.settings.AppSettings;

public class SupportMailer {
    private final static String TAG = "SupportMailer";

    /**
     * Throws NameNotFoundException if the package manager cannot find this app's own package; the
     * instance keeps no fields after construction.
     */
    public SupportMailer(Activity activity, String currentView) throws PackageManager.NameNotFoundException {

        String meaVersion = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        String meaIdentifier = String.valueOf(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName);

        String platform = "Android";
        String osVersion = "" + Build.VERSION.SDK_INT;

        String device = android.os.Build.DEVICE;
        String model = android.os.Build.MODEL;
        String product = android.os.Build.PRODUCT;
        // Example: a 1080 by 1920 screen at density 3.0 gives "1080x1920 (@3.0)".
        String display = AppSettings.screenWidth + "x" + AppSettings.screenHeight + " (@" + AppSettings.density + ")";
        String manufacturer = Build.MANUFACTURER;

        // Each fact starts with an HTML line break, so the joined body shows one fact per line
        // once it passes through Html.fromHtml.
        String identifier = "<br/>" + "Identifier: " + meaIdentifier;
        String version = "<br/>" + "Version: " + meaVersion;
        String view = "<br/>" + "View: " + currentView;
        String manufacturerString = "<br/>" + "Manufacturer: " + manufacturer;
        String deviceString = "<br/>" + "Device: " + device;
        String modelString = "<br/>" + "Model: " + model;
        String productString = "<br/>" + "Product: " + product;
        String displayString = "<br/>" + "Display: " + display;
        String platformString = "<br/>" + "Platform: " + platform;
        String apiString = "<br/>" + "API: " + osVersion;
        String describeString = "<br/>" + "<br/>" + L.get("features//appsupport//label//lbl_describe_problem").toUpperCase() + ":";
        String[] adresses = {L.get("features//appsupport//label//lbl_mail")};

        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:" + L.get("features//appsupport//label//lbl_mail")));
        // The message/rfc822 type limits the chooser to apps that handle email rather than every
        // share target.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
        L.get("features//appsupport//label//lbl_subject"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, adresses);
        // Html.fromHtml turns the br markup into real line breaks in the styled text sent as
        // EXTRA_TEXT.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("APP-INFORMATION" + identifier + version + view + "<br/><br/>" + "DEVICE-INFORMATION" +
                manufacturerString + deviceString + modelString + productString + displayString + platformString + apiString + "<br/>__________________________" + describeString + "<br/>-"));

        try {
            activity.startActivity(Intent.createChooser(emailIntent, "Contact App-Support"));
            Log.d(TAG, "Finished sending email...");
        }
        catch (ActivityNotFoundException ex)
        {
            Log.d(TAG, "There is no email client installed.");
        }
    }
}
