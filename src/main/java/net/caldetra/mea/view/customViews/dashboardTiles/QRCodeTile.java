/*
 * Abstract dashboard tile that fills a layout inflated by a subclass with data from a dashboard
 * item's JSON and, when a session is logged in, shows the member id as a QR code. Every
 * constructor stores the context and calls inflateLayout. generateQRCodeTile then parses the item
 * data into the shared DashboardData instance and reads the title and colours back from it before
 * styling the title view. The QR image opens the profile QR-code screen through a deep link when
 * tapped.
 */
package net.caldetra.mea.view.customViews.dashboardTiles;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DashboardData;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.profile.QRCodeGenerator;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QRCodeTile extends RelativeLayout {

	private static final String TAG = QRCodeTile.class.getSimpleName();

	/**
	 * Shared singleton: generateQRCodeTile overwrites its data on every call, so the title and
	 * colour getters must be read right after setData for the current item.
	 */
	private DashboardData mDashboardData = DashboardData.getInstance();
	private Context mContext;

	public QRCodeTile(Context context) {
        super(context);
        mContext = context;
        inflateLayout();
    }

    public QRCodeTile(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateLayout();
    }

    public QRCodeTile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        inflateLayout();
    }

    public QRCodeTile(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
		inflateLayout();
    }

    /**
     * Called from every constructor, before any subclass field initializers have run; it must
     * supply views with the ids qrTitle and qrcodeImage, which generateQRCodeTile looks up.
     */
    public abstract void inflateLayout();

    public QRCodeTile generateQRCodeTile(DashboardItems currentItem) {
		try {
			JSONObject data = new JSONObject(currentItem.getData());

			// Must happen before the getters below, which read whatever data was set last.
			mDashboardData.setData(data);
			String title = mDashboardData.getTitle();

			int titleColor = mDashboardData.getTitleColor();
			int titleBgColor = mDashboardData.getTitleBackgroundColor();

			MeaRegularTextView titleView = (MeaRegularTextView) findViewById(R.id.qrTitle);
			titleView.setText(title);
			titleView.setTextColor(titleColor);
			// SRC_ATOP tints the existing title background drawable with the colour while keeping
			// its shape.
			titleView.getBackground().setColorFilter(titleBgColor, PorterDuff.Mode.SRC_ATOP);

			// With no logged-in session the image stays as inflated and gets no click listener.
			if(SessionController.getInstance().isLoggedIn()) {
				String memberid = SessionController.getInstance().getLoginData().getProfile().getMemberId();
				ImageView mImage = (ImageView) findViewById(R.id.qrcodeImage);
				QRCodeGenerator qrCodeGenerator = new QRCodeGenerator();
				qrCodeGenerator.generate(mImage, memberid);
				mImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds a link of the form "<custom_schema>://<current
						// convention>/profile/qr-code" from the app's scheme string and the
						// current convention.
						ViewController.getInstance().deepLinkNavigation(getResources().getString(R.string.custom_schema) + "://"
								+ GlobalPreferences.getInstance().getCurrentConventionString() + "/profile/qr-code");
					}
				});
			}

		} catch (JSONException e) {
			// A JSON error skips the remaining steps, and the tile is still returned.
			e.printStackTrace();
		}
		return this;
    }

}
