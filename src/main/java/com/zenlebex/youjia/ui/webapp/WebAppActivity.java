/*
 * Shows a web page named by the launching intent in an HTML5WebView. The intent's extras also set
 * the toolbar label, background color, cache mode and whether the login token is appended to the
 * URL. onCreate binds the views, registers on EventBus and configures the WebView, then loads the
 * page unless saved state was restored; with no network it shows the error view instead.
 * MyWebViewClient routes links: same-host http pages and javascript URLs stay in the WebView,
 * while other hosts and tel, sms, mail and market links go to other apps. HTML5WebChromeClient
 * moves full-screen video into video_layout. Share events become a bitmap of the whole page or of
 * the visible window.
 */
package com.zenlebex.youjia.ui.webapp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zenlebex.timetable.ui.base.AppActivity;
import com.zenlebex.timetable.util.ColorUtils;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.VersionUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import zenlebex.G;
import zenlebex.ui.Toasts;

@SuppressLint("SetJavaScriptEnabled")
public class WebAppActivity extends AppActivity {

    /**
     * Created in onCreate. onBackPressed asks it first whether full-screen video is showing.
     */
    HTML5WebChromeClient webChromeClient;
    private String mLabel;
    private String mBackground;

    @InjectView(R.id.empty_webapp)
    View mEmptyWebapp;

    @InjectView(R.id.note)
    TextView mNote;

    @InjectView(R.id.webview)
    HTML5WebView mWebView;

    @InjectView(R.id.nonvideo_layout)
    ViewGroup mNonVideoLayout;

    @InjectView(R.id.webview_progress_bar)
    ProgressBar mWebViewProgressBar;
    /**
     * Read from the need_auth_token extra, default false. When true, loadData also puts the token
     * into the URL, in addition to the X-Auth-Token header that is sent whenever a token exists.
     */
    private boolean mNeedAuthToken;


    /**
     * Appends the app marker at most once. A user agent that already contains the
     * Youjia-Zskb/zjdx/Android/ prefix, at any version, is returned unchanged, so suffixes never
     * stack. For example, "Mozilla/5.0 X" becomes "Mozilla/5.0 X Youjia-Zskb/zjdx/Android/2.0.1".
     */
    private String createYoujiaUserAgent(String userAgent) {
        String extUa = "Youjia-Zskb/zjdx/Android/2.0.1";
        if (userAgent == null || !userAgent.contains("Youjia-Zskb/zjdx/Android/")) {
            userAgent += " " + extUa;
        }
        return userAgent;
    }

    /**
     * Only the IO, timeout and connect codes get their own text; every other code keeps the
     * general network text. Whichever text is chosen gets the same retry hint appended by
     * String.format.
     */
    private String errorMessageOf(int errorCode) {
        String note = "网络异常";
        switch (errorCode) {
            case WebViewClient.ERROR_IO:
                note = "网络连接出错";
                break;
            case WebViewClient.ERROR_TIMEOUT:
                note = "连接超时";
                break;
            case WebViewClient.ERROR_CONNECT:
                note = "无法连接到服务器";
                break;
        }
        note = String.format("%s ,请检查网络连接后重试", note);
        return note;
    }

    private void goDial(String sUrl) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(sUrl));
        startActivity(intent);
    }

    /**
     * Must run before loadData, because the client, user agent and JavaScript interface only
     * affect loads made after they are set. White is passed to parseColor as the fallback color.
     * The database and app cache both use the private "database" directory.
     */
    private void initWebView() {
        int bgColor = ColorUtils.parseColor(mBackground, Color.WHITE);
        mWebView.setBackgroundColor(bgColor);

        WebSettings settings = mWebView.getSettings();
        mWebView.setWebViewClient(new MyWebViewClient());
        // The current user agent is read back, so the WebView's default string is kept and only
        // extended.
        settings.setUserAgentString(createYoujiaUserAgent(mWebView.getSettings().getUserAgentString()));
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        String databasePath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(databasePath);
        settings.setAppCachePath(getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(getCacheMode());
        // Page scripts reach a WebappInterface bound to this activity through the global name
        // Youjia.
        mWebView.addJavascriptInterface(new WebappInterface(this), "Youjia");

        // Downloads are not fetched here. The URL is handed to whichever app handles ACTION_VIEW
        // for it.
        mWebView.setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Log.i("WebAppActivity", String.format("onDownloadStart url:%s,minetype:%s", url, mimetype));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    private void loadData(String resUrl) {
        mWebView.setVisibility(View.VISIBLE);

        String token = mLogin.getAuthTokenOrNull();

        Map<String, String> headers = new HashMap<String, String>();
        String url = resUrl;
        if (token != null) {
            headers.put("X-Auth-Token", token);
            if (mNeedAuthToken) {
                if (resUrl.indexOf('?') > 0) {
                    url = resUrl + "&t=" + token;
                } else {
                    url = resUrl + "?t=" + token;
                }
            }

        }

        mWebView.loadUrl(url, headers);
    }

    private void sendMail(String sUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
        startActivity(intent);
    }

    private void sendSms(String sUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
        startActivity(intent);
    }

    private void showAppDetailInMarket(String sUri) {

        // Unlike the tel, sms and mail helpers, this method catches its own failure: a device with
        // no app for the URI gets a toast.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sUri)));

        } catch (Exception e) {
            e.printStackTrace();
            Toasts.showFailure(mContext, "没有应用商店");
        }


    }

    /**
     * Reached from btn_click_refresh. On Honeycomb and later, recreate runs onCreate again, which
     * redoes the network check and the load. On older versions it only hides the error view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void clickRefresh(View v) {
        mEmptyWebapp.setVisibility(View.GONE);
        if (VersionUtils.hasHoneycomb()) {
            recreate();
        }

    }

    protected int getCacheMode() {

        // LOAD_DEFAULT is used when the launching intent has no cacheMode extra.
        return getIntent().getIntExtra("cacheMode", WebSettings.LOAD_DEFAULT);

    }

    /**
     * 获Url,不带令牌
     */
    protected String getResUrl() {
        // Also the reference host for MyWebViewClient's same-site check. loadData adds the token
        // to its own copy of this value, never to the intent extra.
        return getIntent().getStringExtra("resUrl");
    }

    @Override
    protected int layoutResId() {
        return R.layout.webapp;
    }


    /**
     * Back is handled in order: first it closes full-screen video and stops it, then it walks the
     * page history, and only on the first page does it close the activity.
     */
    @Override
    public void onBackPressed() {
        // Notify the HTML5WebChromeClient, and handle it ourselves if
        // it doesn't handle it
        if (webChromeClient.onBackPressed()) {
            // Stop any video still playing
            G.stopVideo(mWebView);
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        YoujiaLog.i("newConfig=" + newConfig);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        YoujiaLog.i("onCreate icicle =" + savedInstanceState);

        // Must come before any use of the bound fields, such as initWebView, switchToErrorView and
        // the progress bar below.
        ButterKnife.inject(this);
        // Paired with unregister in onDestroy, so onEventMainThread receives ShareWithCaptureEvent
        // posts only while the activity exists.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();

        mLabel = intent.getStringExtra("label");

        // Any exception from the toolbar title lookup or cast, including a missing view, is
        // ignored, and the label is then not shown.
        if (!TextUtils.isEmpty(mLabel)) {
            try {

                TextView tv = ((TextView) findViewById(R.id.app_toolbar_title));
                tv.setText(mLabel);
            } catch (Exception e) {
            }
        }

        mBackground = intent.getStringExtra("background");

        mNeedAuthToken = intent.getBooleanExtra("need_auth_token", false);

        // Without a network the WebView is neither configured nor loaded. Only the connect-error
        // text is shown, and the refresh button retries.
        if (G.isNetworkAvailable()) {

            initWebView();

            // A recreate with no page state to restore, as the refresh makes, loads the page again.
            if (savedInstanceState == null || mWebView.restoreState(savedInstanceState) == null) {
                loadData(getResUrl());
            }

        } else {
            switchToErrorView(WebViewClient.ERROR_CONNECT);
        }

        // Stays hidden until HTML5WebChromeClient shows a custom video view in it.
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.video_layout);
        videoLayout.setVisibility(View.GONE);
        // Progress runs from 0 to 100. The bar is hidden when progress reaches 100, and smaller
        // values only move it.
        mWebViewProgressBar.setMax(100);
        // The loading view is null, so onPrepared has nothing to hide. mNonVideoLayout is the view
        // hidden while video is full-screen.
        webChromeClient = new HTML5WebChromeClient(mNonVideoLayout, videoLayout, null, mWebView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                if (progress == 100) {
                    mWebViewProgressBar.setVisibility(View.GONE);
                } else {
                    mWebViewProgressBar.setProgress(progress);
                }

            }
        };
        // Each change passes the window and the new state to G.toggleVideoFullScreen, then hides
        // or shows the action bar.
        webChromeClient.setOnToggledFullscreen(new HTML5WebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(final boolean fullscreen) {
                G.toggleVideoFullScreen(getWindow(), fullscreen);
                WebAppActivity.this.toggleFullscreen(fullscreen);
            }
        });
        mWebView.setWebChromeClient(webChromeClient);


        // setWebContentsDebuggingEnabled exists only from KitKat, hence the version check and the
        // @TargetApi on onCreate.
        if (VersionUtils.hasKitKat()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // The WebView is detached from its parent before it is destroyed. The fields are cleared
        // so the activity keeps no reference to the destroyed view.
        mNonVideoLayout.removeView(mWebView);
        mWebView.destroy();
        mWebView = null;
        webChromeClient = null;
    }

    /**
     * EventBus delivers each posted ShareWithCaptureEvent on the main thread, which view capture
     * requires. wholepage chooses the full-page picture over the visible window.
     */
    public void onEventMainThread(ShareWithCaptureEvent event) {

        if (event.wholepage) {

            sharePage(event.title, event.description);

        } else {

            shareScreenshot(event.title, event.description);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        G.stopVideo(mWebView);
    }

    /**
     * Renders the whole page, including parts scrolled out of view, into an ARGB_8888 bitmap of
     * the picture's size. At 4 bytes per pixel, a 1080 by 6000 page needs 25,920,000 bytes.
     */
    public void sharePage(String title, String description) {

        Toasts.showSuccess(mContext, "正在生成图片");
        Picture picture = mWebView.capturePicture();
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(),
                picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        picture.draw(canvas);

        Share.shareBitmap(mContext, bitmap, description, title);

    }

    /**
     * Captures the whole window through the root view, so the toolbar and other views appear too.
     * createBitmap copies the drawing cache before the cache is turned off.
     */
    public void shareScreenshot(String title, String description) {

        Toasts.showSuccess(mContext, R.string.screenshoting);
        // create bitmap screen capture

        View rootView = mWebView.getRootView();
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        Share.shareBitmap(mContext, bitmap, description, title);

    }

    /**
     * Hides both the WebView and the progress bar. loadData shows the WebView again, but the error
     * view stays until clickRefresh hides it.
     */
    public void switchToErrorView(int errorCode) {
        String note = errorMessageOf(errorCode);
        mNote.setText(note);
        mWebViewProgressBar.setVisibility(View.GONE);
        mEmptyWebapp.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);

    }

    public void toggleFullscreen(boolean isFullscreen) {

        ActionBar bar = getSupportActionBar();

        // With no support action bar, a full-screen change leaves the bars as they are.
        if (bar != null) {

            if (isFullscreen) {
                bar.hide();
            } else {
                bar.show();
            }
        }
    }

    class MyWebViewClient extends WebViewClient {
        private boolean handleUrlLoading(String sUrl) {
            if (sUrl.startsWith("http") && !TextUtils.equals(Uri.parse(sUrl).getHost(), Uri.parse(getResUrl()).getHost())) {
                // Another site's page opens in the browser, away from the "Youjia" object.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl)));
            } else if (sUrl.startsWith("http") || sUrl.startsWith("https") || sUrl.startsWith("javascript")) {

                return false;
            } else if (sUrl.startsWith("tel:")) {
                goDial(sUrl);
            } else if (sUrl.startsWith("sms:") || sUrl.startsWith("smsto:") || sUrl.startsWith("mms:") || sUrl.startsWith("mmsto:")) {
                sendSms(sUrl);
            } else if (sUrl.startsWith("mailto:")) {
                sendMail(sUrl);
            } else if (sUrl.startsWith("market://")) {
                showAppDetailInMarket(sUrl);
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.i("WebAppActivity", "onLoadResource#" + url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (YoujiaLog.INFO) {
                Log.i("WebAppActivity", "onPageFinished#" + url);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (YoujiaLog.INFO) {
                Log.i("WebAppActivity", "onPageStarted#" + url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i("WebAppActivity", "onReceivedError#" + '[' + errorCode + "," + description + "," + failingUrl + ']');
            // Any reported load error replaces the whole page with the error view.
            switchToErrorView(errorCode);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {
            // An empty URL is left to the WebView's own handling.
            if (Str.isEmpty(sUrl)) {
                return false;
            }
            if (YoujiaLog.INFO) {
                Log.i("WebAppActivity", "shouldOverrideUrlLoading# =" + sUrl);
            }

            boolean result;
            try {
                result = handleUrlLoading(sUrl);
            } catch (ActivityNotFoundException e) {
                Toasts.showFailure(mContext, R.string.something_wrong);
                result = true;
            }

            return result;

        }

    }

}
