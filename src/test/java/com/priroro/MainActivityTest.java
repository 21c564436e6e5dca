/*
 * Robolectric tests drive MainActivity against a local StubServer that answers both its content
 * and ad requests. Each test starts the activity through start(), which fakes a German SIM and a
 * connected WIFI network before create(). The tests then inspect the WebViews, started intents,
 * toasts, shared preferences and GlobalVars. Work the activity does on its own threads is observed
 * through await(), which polls and then drains the main looper, so assertions after it see what
 * those threads posted. The stub is started before and stopped after every test, and its fields
 * are edited mid-test to change what the servers answer.
 */
package com.priroro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.priroro.networkinformation.NetworkManager;
import com.priroro.stubs.StubServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Base64 text handed to take_a_screen; the screenshot test compares the saved file with the
     * bytes Base64.decode gives for it.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    StubServer stub;
    MainActivity activity;
    ActivityController<MainActivity> controller;

    @Before
    public void startStub() throws Exception {
        stub = new StubServer("<p>Stand-in ad</p>");
        // Both URLs point at the one stub, which serves the content and ad paths side by side;
        // they are set before any test starts the activity, so its first requests reach the stub.
        information.ContentUrl = stub.url();
        information.AdsUrl = stub.url();
    }

    @After
    public void stopStub() {
        // A new stub, on a new free port, is made for every test, so answers edited in one test
        // never leak into another.
        stub.stop();
    }

    MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        // The fakes go onto the controller's activity before create(), so MainActivity reads them
        // during creation; the start test then expects network_type WIFI and country de with +49.
        shadowOf(controller.get().getSystemService(TelephonyManager.class)).setSimCountryIso("de");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // getTypeName reads mTypeName, which is set here so that NetworkManager reports WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        activity = controller.create().get();
        // This also makes started() return only the intents a test itself triggers.
        shadowOf(activity).clearNextStartedActivities(); // the phone-state permission request
        return activity;
    }

    ShadowWebView web(int id) {
        return shadowOf((WebView) activity.findViewById(id));
    }

    MainActivity.MyJavaScriptInterface bridge() {
        // The bridge is looked up under the name AndroidFunction in the main WebView; the cast
        // fails if an object of another type is registered there.
        return (MainActivity.MyJavaScriptInterface) web(R.id.main_web_view).getJavascriptInterface("AndroidFunction");
    }

    // Waits, bounded, for the app's threads to post back to the main looper, and runs what they posted
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s; on timeout it still idles the looper, so the
        // assertion that follows reports the failure, not await.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean posted() {
        // True when work is queued on the main looper, which is how a post from a background
        // thread becomes visible; tests pass this to await.
        return !shadowOf(Looper.getMainLooper()).isIdle();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void start() {
        start(null);
        // With no intent extras, the main view loads the bundled index page.
        assertEquals("file:///android_asset/www/index.html", web(R.id.main_web_view).getLastLoadedUrl());
        assertNotNull(bridge());
        assertEquals("WIFI", GlobalVars.network_type);
        assertEquals("1", GlobalVars.app_version);
        assertEquals("de", GlobalVars.currentCountryISO);
        assertEquals("+49", GlobalVars.currentCountryISO_ccode);
        // The ad view is still GONE because the main looper is never idled here, so nothing the ad
        // thread posts has run yet.
        assertEquals(View.GONE, activity.findViewById(R.id.wbcustads).getVisibility());
    }

    @Test
    public void pageLinks() {
        start(null);
        WebView wb = activity.findViewById(R.id.main_web_view);
        // Web and mail links leave the app: each call returns true and starts an ACTION_VIEW
        // intent carrying the exact URL.
        for (String url : new String[] {"http://a.test/", "https://a.test/", "mailto:a@a.test"}) {
            assertTrue(web(R.id.main_web_view).getWebViewClient().shouldOverrideUrlLoading(wb, request(url)));
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // An asset page stays inside the WebView: it is loaded there and no intent is started.
        web(R.id.main_web_view).getWebViewClient().shouldOverrideUrlLoading(wb, request("file:///android_asset/www/b.html"));
        assertEquals("file:///android_asset/www/b.html", web(R.id.main_web_view).getLastLoadedUrl());
        assertNull(started());
        shadowOf(activity.getApplication()).checkActivities(true); // no app handles the link
        // With activity checking on, starting an unresolvable intent throws in Robolectric; the
        // client still returns true, so the exception does not escape.
        assertTrue(web(R.id.main_web_view).getWebViewClient().shouldOverrideUrlLoading(wb, request("nohandler:x")));
    }

    static WebResourceRequest request(String url) {
        // The dynamic proxy answers every method with the parsed Uri, so the client under test may
        // only call getUrl on it.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void adArea() throws Exception {
        start(null);
        View ads = activity.findViewById(R.id.wbcustads);
        // The ad thread fetches from the stub and posts back; idling runs that post, which shows
        // the ad view and loads the stub's HTML into it.
        await(() -> posted());
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals("<p>Stand-in ad</p>", web(R.id.wbcustads).getLastLoadDataWithBaseURL().data);
        assertNotNull(web(R.id.wbcustads).getJavascriptInterface("AndroidFunction"));
        // The ad view's client is driven through the String overload, not the request overload the
        // main view uses.
        assertTrue(web(R.id.wbcustads).getWebViewClient().shouldOverrideUrlLoading((WebView) ads, "https://ad.test/"));
        assertEquals("https://ad.test/", started().getDataString());
        shadowOf(activity.getApplication()).checkActivities(true); // no app handles the link
        assertTrue(web(R.id.wbcustads).getWebViewClient().shouldOverrideUrlLoading((WebView) ads, "nohandler:x"));

        // The ad server now answers display_ads_smartly, and after a refresh the ad area is
        // expected to stay hidden.
        stub.ad = "display_ads_smartly";
        // Setting GONE first means the final assertion proves the refresh left the view hidden,
        // rather than merely seeing the earlier VISIBLE.
        ads.setVisibility(View.GONE);
        bridge().refresh_the_cust_ad("");
        await(() -> posted());
        assertEquals(View.GONE, ads.getVisibility());
    }

    @Test
    public void push() throws Exception {
        // The id is mapped before start, so the activity's lookup by id gets a 200 reply with this
        // URL; an unknown id would get a 404.
        stub.urls.put("42", "https://content.test/42");
        start(new Intent().putExtra("command", "open_tv_from_push").putExtra("param_value", "42"));
        // This waits for a started activity rather than a post, since the result of the push is an
        // intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://content.test/42", intent.getDataString());
        controller.recreate(); // e.g. a rotation: the push is not opened again
        // After recreation the intent has no command extra left, and once posts are drained no
        // intent is started.
        assertNull(controller.get().getIntent().getStringExtra("command"));
        await(() -> posted());
        assertNull(started());

        // Any other command opens nothing, even with an id the stub knows.
        start(new Intent().putExtra("command", "Other").putExtra("param_value", "42"));
        await(() -> posted());
        assertNull(started());
    }

    @Test
    public void screenshot() throws Exception {
        start(null);
        File dir = Environment.getExternalStorageDirectory();
        // An empty string still shows the toast, but no file is written.
        bridge().take_a_screen("");
        assertEquals("Screenshot captured..!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dir.listFiles((d, name) -> name.endsWith(".png")).length);

        bridge().take_a_screen(PNG);
        File[] files = dir.listFiles((d, name) -> name.endsWith(".png"));
        // files[0] is the only .png, since the first call wrote none.
        assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), Files.readAllBytes(files[0].toPath()));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("image/*", intent.getType());
        assertEquals(Uri.fromFile(files[0]), intent.getData());
    }

    @Test
    public void shareToastAndAccountStatus() {
        start(null);
        bridge().share("Look at this", "Share");
        Intent intent = started();
        // The started intent is the send intent itself, with the text in EXTRA_TEXT.
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("Look at this", intent.getStringExtra(Intent.EXTRA_TEXT));

        bridge().toast_it("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        bridge().change_acc_status("active");
        // The status lands in the com.priroro preferences, the same file that get_lang and
        // get_profile_country read.
        assertEquals("active", activity.getSharedPreferences("com.priroro", Context.MODE_PRIVATE).getString("acc_status", null));
    }

    @Test
    public void phoneStatePermission() {
        start(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        // The activity asks only for READ_PHONE_STATE, with request code 123; the replies below
        // use the same code.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);

        // app_version is cleared so the grant path is seen to set it again.
        GlobalVars.app_version = "";
        activity.onRequestPermissionsResult(123, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("1", GlobalVars.app_version);
        controller.recreate(); // the request is still open: the new activity's request is answered with empty arrays
        activity.onRequestPermissionsResult(123, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial answered to the recreated activity shows this toast.
        assertEquals("Reading phone state Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceHelpers() throws Exception {
        start(null);
        // Read before any preferences are written, so it is expected to match the default locale's
        // language.
        String device = activity.get_lang();
        // commit() writes synchronously, so the next reads see lang fr and sel_c at.
        activity.getSharedPreferences("com.priroro", Context.MODE_PRIVATE).edit().putString("lang", "fr").putString("sel_c", "at").commit();
        assertEquals(device, java.util.Locale.getDefault().getLanguage());
        assertEquals("fr", activity.get_lang());
        assertEquals("at", activity.get_profile_country());
        activity.getSharedPreferences("com.priroro", Context.MODE_PRIVATE).edit().clear().commit();
        // With the preferences cleared, the profile country comes back as an empty string.
        assertEquals("", activity.get_profile_country());

        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        shadowOf(phone).setSimCountryIso("US");
        // The ISO is lower-cased, and us maps to +1.
        assertEquals("us", activity.getSimCountryISO());
        assertEquals("+1", activity.getSimCountryISO_ccode());
        shadowOf(phone).setSimCountryIso("");
        shadowOf(phone).setNetworkCountryIso("FR");
        // With an empty SIM country the network country is used instead: FR gives fr.
        assertEquals("fr", activity.getSimCountryISO());

        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A null active network makes NetworkManager return NONE.
        assertEquals("NONE", new NetworkManager(activity).get_Current_Network_Type());

        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G991B");
        // The manufacturer is capitalized and put before the model: samsung with SM-G991B gives
        // Samsung SM-G991B.
        assertEquals("Samsung SM-G991B", activity.getDeviceName());
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Google Pixel 8");
        // A model that already starts with the manufacturer is returned as it is: Google Pixel 8
        // stays Google Pixel 8.
        assertEquals("Google Pixel 8", activity.getDeviceName());

        View view = new View(activity);
        view.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        // The view is measured to exactly 10 by 20 and never laid out, and captureScreen's bitmap
        // has that size.
        Bitmap shot = MainActivity.captureScreen(view);
        assertEquals(10, shot.getWidth());
        assertEquals(20, shot.getHeight());
        activity.saveImage(shot);
        File[] files = Environment.getExternalStorageDirectory().listFiles((d, name) -> name.endsWith(".png"));
        assertTrue(files[0].length() > 0);
        assertEquals("image/*", started().getType());
    }
}
