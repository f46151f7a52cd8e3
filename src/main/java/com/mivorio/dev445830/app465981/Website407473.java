/*
 * Shows a WebView with JavaScript, storage, cookies and zoom enabled. It loads an asset page named
 * by an intent extra, a restored state, or a default URL from resources. LinkWebViewClient decides
 * for each navigation whether the WebView loads it or an intent hands it to another app, and
 * records the target in lastUrl so an about:blank load can replay it. LocationChromeClient answers
 * geolocation prompts and, when runtime permission is missing, parks the prompt in geoCallback and
 * geoOrigin until onRequestPermissionsResult answers it under request code 1. A progress view
 * replaces the refresh menu icon from onPageStarted until onPageFinished.
 */
package com.mivorio.dev445830.app465981;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website407473 extends MivorioActivity {

    /**
     * -1 means not yet fetched; onCreate fills it only then.
     */
    int adId = -1;

    /*packaged*/ WebView webView;
    MenuItem refreshMenuItem;

    private static MivorioActivity.ThemeChecker themeHelper = new MivorioActivity.ThemeChecker();

    private int lastState = -1;
    /**
     * While false, sms and smsto links go to launchUriIntent and other unrecognized schemes load
     * in the WebView. When true, web URIs load and everything else is converted and opened
     * externally.
     */
    private boolean handleExternalSchemes = false;
    /**
     * Lets onCreateOptionsMenu show the progress view when the menu is built after onPageStarted
     * has already fired.
     */
    private boolean pageLoading = false;
    /**
     * While false, geolocation stays off in the settings and every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives all five zoom and viewport settings together.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds a pending geolocation prompt across the runtime permission request;
     * onRequestPermissionsResult answers it and clears both fields.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    private static String[] LOCATION_PERMISSIONS = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Calls a no-argument WebView method by name through reflection; if the method is missing or
     * fails, the call has no effect.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(name);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
                // Fall through
            } catch (IllegalAccessException ex) {
                // Fall through
            } catch (InvocationTargetException ite) {
                // Fall through
            }
        }
    }

    /**
     * onPageFinished undoes this by setting the action view to null.
     */
    protected final void refreshMenuIcon() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.webview_refresh_progress);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website407473_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is offered only when the theme checker matches "material".
        return themeHelper.matchesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (adId == -1) {
            adId = AdIdHelper.getAdId(this);
        }

        setToolbarTitle(R.string.Website407473_activity_title);

        // Creates the sync manager that onResume, onPause and onPageFinished later fetch with
        // getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new LocationChromeClient());

        // The chrome client checks the same flag, so prompts are denied even when a page asks
        // while the setting is off.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new LinkWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed content in compatibility mode and third-party cookies apply only from Lollipop on;
        // older versions keep the defaults.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays available without the on-screen zoom buttons.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download opens in whatever app handles its URL and mime type; if none is found,
        // DeviceCapabilities.openUrl is tried instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW);
                downloadIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(downloadIntent);
                } catch (android.content.ActivityNotFoundException e) {
                    DeviceCapabilities.openUrl(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";

        Intent intent = this.getIntent();

        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev445830.app465981.NAVIGATION_PAGE");
        }

        if ((navigationPage != null) && (!navigationPage.equals(""))) {
            String pageToLoad = "file:///android_asset/Website407473" + navigationPage;
            webView.loadUrl(pageToLoad);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website407473_webview_content));
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        refreshMenuItem = menu.findItem(R.id.refresh);

        // Covers the case where the page started loading before the menu existed.
        if (pageLoading) {
            refreshMenuIcon();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, com.mivorio.dev445830.app465981.ads.AdPlacement.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history, and only with no history left goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh: {
                if (webView != null) {
                    webView.reload();
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: the WebView and cookie syncing are paused while the activity is in
        // the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 matches the requests made by LocationChromeClient, and a prompt must be pending.
        // An empty result, as from a cancelled request, counts as denied, as does any single
        // denial, e.g. [GRANTED, DENIED] gives false. The prompt is answered without being
        // remembered and then cleared.
        if ((requestCode == 1) && (geoCallback != null) && (geoOrigin != null)) {
            boolean permissionsGranted = (grantResults.length > 0);
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                    break;
                }
            }
            geoCallback.invoke(geoOrigin, permissionsGranted, false);
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the page when no navigation extra is present.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    private final class LocationChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater aQuotaUpdater) {
            // Grants twice the estimate, e.g. an estimated 5 MB gives a 10 MB quota.
            aQuotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                boolean fineLocation = (android.support.v4.content.ContextCompat.checkSelfPermission(Website407473.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                boolean coarseLocation = (android.support.v4.content.ContextCompat.checkSelfPermission(Website407473.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

                if (fineLocation && coarseLocation) {
                    callback.invoke(origin, true, false);
                } else {
                    geoCallback = callback;
                    geoOrigin = origin;

                    boolean showRationaleLocation = ActivityCompat.shouldShowRequestPermissionRationale(Website407473.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                    boolean showRationalCoarse = ActivityCompat.shouldShowRequestPermissionRationale(Website407473.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

                    if (showRationaleLocation || showRationalCoarse) {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The answer arrives in onRequestPermissionsResult, which
                                        // completes the stored prompt.
                                        ActivityCompat.requestPermissions(Website407473.this, LOCATION_PERMISSIONS, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog denies the prompt the same way the cancel
                                // button does.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website407473.this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener);
                        builder.setOnCancelListener(cancelListener);
                        builder.create().show();

                    } else {
                        ActivityCompat.requestPermissions(Website407473.this, LOCATION_PERMISSIONS, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    private final class LinkWebViewClient extends WebViewClient {
        /**
         * The last URL routed or loaded; the about:blank branch replays it.
         */
        String lastUrl = "";

        /**
         * lastUrl is updated before the attempt, so a failed launch is still recorded; any
         * exception shows a toast and returns false.
         */
        private boolean launchUriIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent backIntent = DeviceCapabilities.createIntent(uri, scheme);
                startActivity(backIntent);
                return true;
            } catch (Exception e6) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * true means the WebView does not load the URI; false lets it load. Scheme checks come
         * before the handleExternalSchemes branch, so tel, mailto, geo, market and vnd.youtube
         * always go to an intent, while sms and smsto do so only while that flag is false.
         */
        private boolean shouldOpenUri(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();

            // mivorio URIs never load in the WebView. A failure to open one only shows a toast.
            if (UriUtils.isMivorioUri(uri)) {
                if (!DeviceCapabilities.openMivorioUri(Website407473.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                launchIntentForAction(Intent.ACTION_DIAL, UriConverter.convert(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!handleExternalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriIntent(UriConverter.convert(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentForAction(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentForAction(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentForAction(Intent.ACTION_VIEW, UriConverter.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentForAction(Intent.ACTION_VIEW, UriConverter.convert(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (handleExternalSchemes) {
                Uri httpUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = uriString;
                        return false;
                    }
                    httpUrl = UriConverter.toExternalUri(uri);
                    String httpString = httpUrl.toString();
                    try {
                        DeviceCapabilities.openUrl(view.getContext(), httpString);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = httpString;
                    return true;
                } catch (Exception e) {
                }
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayString(UriUtils.getDisplayString(uri))), Toast.LENGTH_SHORT).show();
                } else if (httpUrl != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(httpUrl)), Toast.LENGTH_SHORT).show();
                    lastUrl = httpUrl.toString();
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uriString;
                return true;
            } else if ("file:///android_asset/webkit/".equals(uriString)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(uriString)) {
                // Replays the previous target instead of showing a blank page. For example, a
                // lastUrl of tel:123 is routed through shouldOpenUri again and reopens the dialer,
                // while an http lastUrl is loaded again in the WebView.
                Uri lastURL = Uri.parse(lastUrl);
                boolean handleLastURL = false;
                if (lastURL != null) {
                    String lastScheme = lastURL.getScheme();
                    handleLastURL = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }
                if (handleLastURL) {
                    shouldOpenUri(view, lastURL);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                lastUrl = uriString;
                return false;
            }
        }

        /**
         * An errorStringId of 0 suppresses the toast on failure; the result is true only if an
         * activity was started.
         */
        private boolean launchIntentForAction(String action, Uri uri, int errorStringId) {
            lastUrl = uri.toString();
            try {
                Intent mapsIntent = new Intent(action, uri);
                startActivity(mapsIntent);
                return true;
            } catch (Exception err) {
                if (errorStringId != 0) {
                    Toast.makeText(getApplicationContext(), errorStringId, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (android.view.View) null);
            }
            // Pushes cookies gathered during the page load to storage.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            refreshMenuIcon();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOpenUri(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and blocked from loading.
            if ((url == null) || (url.equals(""))) {
                lastUrl = url;
                return true;
            } else {
                return shouldOpenUri(view, Uri.parse(url));
            }
        }
    }
}
