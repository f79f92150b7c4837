/*
 * Full-screen activity that shows a BonsaiView scene and offers an options menu. On creation it
 * drops the title bar and sets up an ad controller only when the run counter shows an earlier run.
 * It then installs the view as content. On destruction it releases the view's resources and the
 * ad, swallowing any failure. The menu opens a market search or the live wallpaper chooser.
 */
package melmevio.lwp.lighthousetrueweather;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.pad.android.iappad.AdController;

public class BonsaiHouseActivity extends Activity {

	BonsaiView bonsaiview;

	AdController adController = null;
	
	
	/**
	 * Menu item ids matched in onOptionsItemSelected.
	 */
	public static final int IDM_DOWNLOAD_MORE = 101;
	public static final int IDM_SETWALLPAPER = 102;
	public static final int IDM_NEXTIMAGE = 103;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView further down, because requesting a window feature
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Ads are shown only from the second run on
		if (App.isSecondRun(this)) {
			try {
				adController = new AdController(this, "YOUR_AD_SECTION_ID");
				adController.loadAd();
			} catch (Exception e) {
			};
		}

		// The scene counts this run, so it is made after the check above.
		bonsaiview = new BonsaiView(this);
		setContentView(bonsaiview);
	}

	@Override
    protected void onDestroy() { 
		try {
			if (bonsaiview!=null) bonsaiview.FreeResources();
		} catch (Exception e) {
			;
		};
		
		try {
			// adController stays null on a first run or when ad setup failed; the resulting
			// NullPointerException is caught.
			adController.destroyAd();
		} catch (Exception e) {
			;
		};
		
        super.onDestroy();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, IDM_DOWNLOAD_MORE, 0, "Download more");
		menu.add(0, IDM_SETWALLPAPER, 0, "Set wallpaper");

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * True while a network is connected or still connecting; false when there is no active
	 * network, since getActiveNetworkInfo returns null then.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		case IDM_DOWNLOAD_MORE:
		{
				try {
					String url = "market://search?q=pub:ExamplePublisher";

					Intent i = new Intent(Intent.ACTION_VIEW);

					i.setData(Uri.parse(url));

					// Throws ActivityNotFoundException when no app handles market: URIs, which the
					// catch turns into a toast.
					startActivity(i);

				} catch (Exception e) {
					Toast toast = Toast.makeText(
							getApplicationContext(), "No markets installed", Toast.LENGTH_LONG);
					toast.show();
				}

			break;
		}
		
		case IDM_NEXTIMAGE:
		{
			try 
			{
				
				bonsaiview.ChangeImage();
			} catch (Exception e) {
				
			}
			
			break;
		}
		
		case IDM_SETWALLPAPER:
		{
			try {
				Toast toast = Toast.makeText(
						getApplicationContext(), "Choose "+getString(R.string.app_name)+" " +
								"from the list to start the Live Wallpaper.", Toast.LENGTH_LONG);
				toast.show();				
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);
				// The activity closes itself once the chooser has been launched; if startActivity
				// throws, finish is skipped and the catch shows the unsupported message.
				finish();
			} catch (Exception e) {				
				Toast toast = Toast.makeText(
						getApplicationContext(), "Your device does not support live wallpapers", Toast.LENGTH_LONG);
				toast.show();
			}
			break;
		}
		}
		// Every item, known or not, is reported as handled.
		return true;
	}
}
