/*
 * Shows a bundled HTML page in a full-screen WebView and links it to native code through an object
 * registered as AndroidFunction, whose methods capture the view, save base64 images, share text,
 * show toasts, store an account status and reload a second ad WebView. At creation, initialize_app
 * fills GlobalVars and CommonUtilities with device, network and locale details. It runs again once
 * the phone-state permission is granted. A worker thread then fetches ad HTML from
 * information.AdsUrl and shows it on the UI thread. When a push starts the activity, it asks
 * information.ContentUrl for a URL by id and opens the result in another app.
 */
package com.priroro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.priroro.networkinformation.NetworkManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity {

	/**
	 * wb shows the bundled page; wbcustads shows the ad HTML and stays hidden until getcustomads
	 * has a body to render.
	 */
	WebView wb, wbcustads;
	/**
	 * Static handle to the latest instance, set in onCreate and cleared in onDestroy only while it
	 * still points to this activity, so a newer instance keeps its handle when an older one is
	 * destroyed.
	 */
	public static MainActivity curInstance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		curInstance = this;

		// The request does not block, so the first initialize_app call runs before the user
		// answers; onRequestPermissionsResult runs it again on a grant.
		if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_ASK_PERMISSIONS);
		initialize_app();

		wb = findViewById(R.id.main_web_view);
		wb.clearCache(true);
		wb.clearHistory();
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);



		MyJavaScriptInterface mjint = new MyJavaScriptInterface(this);
		// Page scripts reach the @JavascriptInterface methods of MyJavaScriptInterface through the
		// global name AndroidFunction.
		wb.addJavascriptInterface(mjint, "AndroidFunction");
		wb.getSettings().setSupportMultipleWindows(true);

		wb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Every navigation is consumed by returning true: http, https and any other
				// non-file scheme go to an external app through ACTION_VIEW, and only file: URLs
				// load back into wb. If no app handles the intent, the exception is just logged
				// and nothing opens.
				try {
					if (request.getUrl().toString().startsWith("http:") || request.getUrl().toString().startsWith("https:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
						MainActivity.this.startActivity(intent);
					}else if (!request.getUrl().toString().startsWith("file:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
						MainActivity.this.startActivity(intent);
					}else {
						wb.loadUrl(request.getUrl().toString());
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}
		});
		wb.getSettings().setAllowFileAccessFromFileURLs(true);
		wb.getSettings().setAllowUniversalAccessFromFileURLs(true);
		wb.loadUrl("file:///android_asset/www/index.html");
		wb.requestFocus();

		//Refresh custom_ads
		wbcustads = findViewById(R.id.wbcustads);
		wbcustads.setVisibility(View.GONE);
		// Network I/O must stay off the UI thread; getcustomads posts its view changes back with
		// runOnUiThread, and any failure is only logged.
		new Thread(() -> {
			try {
				getcustomads();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();

		//Check for push ads
		if (getIntent().getStringExtra("command")!=null){
			if (getIntent().getStringExtra("command").equalsIgnoreCase("Open_TV_From_Push")) {
				String param_value = getIntent().getStringExtra("param_value");
				// Extras are cleared before the lookup starts, so later reads of getIntent() in
				// this activity no longer see the command.
				getIntent().replaceExtras(new Bundle());
				new Thread(() -> {
					try {
						check_for_server_url(param_value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start();
			}
		}

	}

	/**
	 * Request code handed to the Play Services error dialog shown by checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Returns true only when Play Services reports SUCCESS. A user-resolvable problem shows the
	 * platform dialog, and any other problem logs and finishes the activity; both failure paths
	 * return false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
						.show();
			} else {
				Log.i("GCM", "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	public void check_for_server_url(String param_value) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			String url=information.ContentUrl+"/spm/content/url_by_id?id="+param_value;
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			// With no entity there is no body, so nothing is opened.
			if (httpEntity != null) {
				final String response = EntityUtils.toString(httpEntity);
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(response));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_PERMISSIONS:
				if (grantResults.length == 0) break; // the request was interrupted, e.g. by a rotation
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// A grant reruns initialize_app, so every value it gathers is read again with
					// the permission held.
					initialize_app();
				} else {
					Toast.makeText(this, "Reading phone state Denied", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Links the request in onCreate to its answer; as a final instance constant, it is already set
	 * when onCreate runs.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	/**
	 * Overwrites shared static state with the device id, network type, SIM country, dialing
	 * prefix, version code, and Wi-Fi SSID and network id. It also applies the chosen language to
	 * the base context's resources. It runs before the ad thread starts, so CommonUtilities.devuid
	 * is set by the time getcustomads builds its URL.
	 */
	private void initialize_app() {
		CommonUtilities.currentPhoneNumber="";

		CommonUtilities.devuid=Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		NetworkManager nwm=new NetworkManager(this);
		GlobalVars.network_type=nwm.get_Current_Network_Type();

		GlobalVars.currentCountryISO = getSimCountryISO();
		GlobalVars.currentCountryISO_ccode = getSimCountryISO_ccode();

		GlobalVars.dev_uid=getUuid();

		PackageManager manager = getPackageManager();
		try {
			// Stored as decimal text; if the lookup fails, app_version keeps its earlier value.
			GlobalVars.app_version = String.valueOf(manager.getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A stored lang preference wins; otherwise the current default locale's language is used.
		String my_lang=get_lang(); // configure the language

		Locale locale = new Locale(my_lang);
		// Locale.setDefault is process-wide, and updateConfiguration makes later resource lookups
		// through the base context use my_lang.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());


		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		String wssid = connectionInfo.getSSID();
		String networkId = String.valueOf(connectionInfo.getNetworkId());
		// Stored as SSID~networkId; for example, a quoted SSID "Home" with id 3 gives "Home"~3
		// including the quotes. The id is -1 when no network is connected.
		GlobalVars.device_netmac=wssid+"~"+networkId;
	}

	/**
	 * Runs on worker threads, from onCreate and from refresh_the_cust_ad. It makes a blocking GET,
	 * then switches to the UI thread to either call display_ads_smartly or render the body as HTML
	 * in wbcustads and show it.
	 */
	public void getcustomads() {
		try {
			HttpClient httpClient = new DefaultHttpClient();

			PackageManager manager = getPackageManager();
			int vers=manager.getPackageInfo( getPackageName(), 0 ).versionCode;
			int curAutoCoding=-1;

			String url=information.AdsUrl+"/adscentral/adsmgr/filltheadsarea_inline?curAutoCoding="+curAutoCoding+"&devuid="+CommonUtilities.devuid+"&machname="+""+"&vers="+vers+"&AppName="+getPackageName()+"&platform="+"Android";

			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();

			if (httpEntity != null) {
				final String response = EntityUtils.toString(httpEntity);
				runOnUiThread(new Runnable() {
					public void run() {
						try {

							// Only a body that exactly equals display_ads_smartly switches paths;
							// any other body, including an empty one, is rendered as HTML.
							if ("display_ads_smartly".equals(response)) {
								display_ads_smartly();
							}
							else {
								// Settings, bridge and client are applied again on every refresh,
								// before the new HTML loads.
								wbcustads.getSettings().setSupportMultipleWindows(true);
								wbcustads.getSettings().setJavaScriptEnabled(true);
								wbcustads.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
								MyJavaScriptInterface mjint = new MyJavaScriptInterface(MainActivity.this);
								wbcustads.addJavascriptInterface(mjint, "AndroidFunction");

								wbcustads.setWebViewClient(new WebViewClient() {
									@Override
									public boolean shouldOverrideUrlLoading(WebView view, String strurl) {
										try {
											if (strurl.startsWith("http:") || strurl.startsWith("https:")) {
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strurl));
												startActivity(intent);
												return true;
											}
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strurl));
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											e.printStackTrace();
										}
										return true;
									}
								});
								// A null base URL gives the page an about:blank origin, so
								// relative links in the ad have no server to resolve against.
								wbcustads.loadDataWithBaseURL(null, response, "text/html", "utf-8", null);
								wbcustads.setVisibility(View.VISIBLE);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initAirpushWalls() {
	}

	/**
	 * Bridge methods run on a WebView background thread rather than the UI thread, so those that
	 * touch views post their work with runOnUiThread. As an inner class it reaches the activity's
	 * views and methods directly.
	 */
	public class MyJavaScriptInterface {
		Context mContext;

		MyJavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void take_a_screen(String str_image){
			runOnUiThread(()->{
				myBitmap = captureScreen(wb);
				Toast.makeText(getApplicationContext(), "Screenshot captured..!",
						Toast.LENGTH_LONG).show();
				try {
					if (!str_image.equalsIgnoreCase("")) {
						saveImage(str_image);
						Toast.makeText(getApplicationContext(), "Screenshot saved..!",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			});

		}

		@JavascriptInterface
		public void display_admob_interstitial(final String str_image){
		}

		@JavascriptInterface
		public void display_adcolony_ad(final String zone){


			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		}

		@JavascriptInterface
		public void display_adcolony_video_ad(final String zone){
			runOnUiThread(()->{
			});

		}

		@JavascriptInterface
		public void display_ad_falcon(final String zone){

			runOnUiThread(()->{
			});
		}
		@JavascriptInterface
		public void display_airpush(final String str_image){
			runOnUiThread(()->{
				display_ads_smartly();
			});

		}

		@JavascriptInterface
		public void share(String img,String message){

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, img);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}

		@JavascriptInterface
		public void toast_it(String message){
			Toast.makeText(getApplicationContext(),message, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void refresh_the_cust_ad(String param_value){
			new Thread(new Runnable() {
				public void run() {
					try {
						getcustomads();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		@JavascriptInterface
		public void change_acc_status(String param_value){
			// Written to the package-named preferences file that get_lang and get_profile_country
			// also read; commit writes synchronously on the bridge thread.
			SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor e = sp.edit();
			e.putString("acc_status", param_value);
			e.commit();
		}

		/**
		 * Holds the latest capture from take_a_screen, written on the UI thread.
		 */
		private Bitmap myBitmap;

	}

	public void display_ads_smartly()
	{
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (curInstance == this) curInstance = null;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Checks every network ConnectivityManager reports and returns true if any WIFI or MOBILE
	 * entry is connected; other types such as Ethernet do not count.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// ******************************** Screen Shot
	public static Bitmap captureScreen(View v) {
		// Uses the measured size, so an unmeasured view has width 0, createBitmap throws, and the
		// exception is logged with null returned; a null view also returns null.
		Bitmap screenshot = null;
		try {
			if (v != null) {
				screenshot = Bitmap.createBitmap(v.getMeasuredWidth(),v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(screenshot);
				v.draw(canvas);
			}
		} catch (Exception e) {
			Log.d("ScreenShotActivity", "Failed to capture screenshot because:"
					+ e.getMessage());
		}
		return screenshot;
	}

	/**
	 * Compresses to PNG in memory, writes the bytes to a timestamped file at the root of external
	 * storage, then opens it. PNG is lossless, so the quality value 40 has no effect.
	 */
	public void saveImage(Bitmap bm) throws IOException {
		Date now = new Date();
		// hh is a 12-hour clock with no AM/PM marker, so captures exactly twelve hours apart get
		// the same name. createNewFile then returns false, and the stream overwrites the file.
		CharSequence nowString = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
		String mPath = Environment.getExternalStorageDirectory() + File.separator + nowString + ".png";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 40, baos);
		File imageFile = new File(mPath);
		imageFile.createNewFile();
		try (FileOutputStream fos = new FileOutputStream(imageFile)) {
			fos.write(baos.toByteArray());
		}

		openScreenshot(imageFile);
	}

	// Writes a base64-encoded image to external storage and opens it
	public void saveImage(String str_image) throws IOException {
		Date now = new Date();
		CharSequence nowString = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
		String mPath = Environment.getExternalStorageDirectory() + File.separator + nowString + ".png";
		// Invalid base64 throws IllegalArgumentException, which reaches the caller along with any
		// IOException.
		byte[] imageBytes = Base64.decode(str_image, Base64.DEFAULT);
		File imageFile = new File(mPath);
		imageFile.createNewFile();
		try (FileOutputStream fos = new FileOutputStream(imageFile)) {
			fos.write(imageBytes);
		}

		openScreenshot(imageFile);
	}

	private void openScreenshot(File imageFile) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(imageFile);
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);
	}

	// ******************************** Screen Shot ends

	public String get_profile_country()
	{
		// Returns the sel_c preference, or an empty string if it was never stored.
		Context appcon=MainActivity.this.getApplicationContext();
		String retval="";
		SharedPreferences sp = appcon.getSharedPreferences(appcon.getPackageName(), Context.MODE_PRIVATE);
		if (!sp.contains("sel_c")) {
		}else {retval=sp.getString("sel_c", "");}
		return retval;

	}


	/**
	 * Maps the SIM's ISO country to its dialing prefix, for example gb to GB to 44 to +44. An
	 * empty or unknown region makes libphonenumber return 0, which gives +0.
	 */
	public String getSimCountryISO_ccode() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String coun_code=manager.getSimCountryIso();
		PhoneNumberUtil phoneUtil=PhoneNumberUtil.getInstance();
		int idd=phoneUtil.getCountryCodeForRegion(coun_code.toUpperCase());
		return "+"+idd;
	}

	/**
	 * Prefers a two-letter SIM country and falls back to the network country only on non-CDMA
	 * phones. The result is lowercased, and null is returned when neither value qualifies or a
	 * call throws.
	 */
	public String getSimCountryISO() {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String simCountry = telephonyManager.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) {  // SIM country code is available
				return simCountry.toLowerCase(Locale.US);
			} else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
				String networkCountry = telephonyManager.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) { }
		return null;
	}
	public String getlocallanguage(){ return Locale.getDefault().getLanguage(); }
	/**
	 * A stored lang preference overrides the device default language.
	 */
	public String get_lang(){
		Context appcon=getApplicationContext();
		String ll=getlocallanguage();
		SharedPreferences sp = appcon.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		if (!sp.contains("lang")) { return ll; }else{return sp.getString("lang", ll);}
	}
	public String getUuid(){
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Uppercases only the first character; for example, acme becomes Acme, and null or empty gives
	 * an empty string.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {return "";}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {return s;}else {return Character.toUpperCase(first) + s.substring(1);}
	}
	/**
	 * A model that already starts with the manufacturer is used alone. For example, manufacturer
	 * acme with model X1 gives Acme X1, and model acme X1 also gives Acme X1.
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
}
