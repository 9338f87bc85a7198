package net.caldetra.mea.view.activities;

import android.app.Activity;
import android.content.Intent;

import com.joshdholtz.sentry.Sentry;

import net.caldetra.mea.controll.TicketController;
import net.caldetra.mea.settings.GlobalPreferences;

/**
 * this handler is called when android is successfully opens our application
 * due to a custom scheme was triggered
 */
public class CustomSchemeHandler extends Activity {

    private static final String TAG = CustomSchemeHandler.class.getSimpleName();

    public static final String EXTRA_PAGE_KEY = "net.caldetra.keyExtra";

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, MainActivity.class);
        String msg;
        // Any action other than "MEA-TicketAction" is taken as a link. The extra is authority plus
        // path, so a link with authority "news" and path "/12" gives "news/12". A null action
        // takes the ticket branch.
        if(getIntent().getAction() != null && !getIntent().getAction().equals("MEA-TicketAction")){
            intent.putExtra(EXTRA_PAGE_KEY, getIntent().getData().getAuthority() + getIntent().getData().getPath());

            msg = CustomSchemeHandler.class.getSimpleName() + " | " + intent.getStringExtra(EXTRA_PAGE_KEY);
        }else{
            // The ticket action is forwarded unchanged, and the ticket service is released before
            // MainActivity starts.
            intent.setAction("MEA-TicketAction");
            TicketController.getInstance().releaseService();
            msg = CustomSchemeHandler.class.getSimpleName() + " | " + "MEA-TicketAction";
        }

        Sentry.addBreadcrumb("AppStart", msg);

        // if the main activity was already started, its task is cleared before it is launched again
        if(!GlobalPreferences.getInstance().isMainStarted()){
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        }
        else {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // This activity only forwards the intent and finishes, so it leaves no entry behind.
        finish();
        startActivity(intent);
    }

}
