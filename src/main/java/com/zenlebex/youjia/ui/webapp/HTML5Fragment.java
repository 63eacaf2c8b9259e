/*
 * Hosts a WebView for a web app page. onCreate keeps the application context. onCreateView then
 * inflates and binds the views, registers for bus events, builds the fullscreen-video chrome
 * client and configures the WebView with JavaScript, DOM storage, a tagged user agent, a
 * JavaScript object named Youjia and a download handler. MyWebViewClient sends links to other
 * hosts, and tel, sms, mailto and market links, to other apps. Share events from the bus draw
 * either the whole page or the visible window into a bitmap for Share. Pausing stops video, and
 * onDestroyView unregisters from the bus.
 */
package com.zenlebex.youjia.ui.webapp;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.util.YoujiaLog;

import de.greenrobot.event.EventBus;

import zenlebex.G;
import zenlebex.ui.Toasts;

public class HTML5Fragment extends Fragment {
    WebView mWebView;
    ViewGroup mNonVideoLayout;
    View mEmptyWebapp;
    TextView mNote;

    HTML5WebChromeClient webChromeClient;
    protected Context mContext;

    /**
     * Appends the app tag to the default agent only when it is missing, so applying it again
     * leaves the string unchanged.
     */
    private String createYoujiaUserAgent(String oldStr) {
        if (oldStr == null || !oldStr.contains("Youjia-Zskb/Android/")) {
            return oldStr + " Youjia-Zskb/Android/1.8.1";
        } else {
            // TODO 加上版本号
            return oldStr;
        }
    }

    /**
     * Like goDial and sendSms, this lets ActivityNotFoundException from startActivity escape.
     * shouldOverrideUrlLoading catches it and shows a failure toast.
     */
    private void sendMail(String mailtoUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mailtoUrl));
        startActivity(intent);
    }

    /*
     * @参数 String phoneNumUrl 以 "tel:" 开头的地址
     */
    private void goDial(String phoneNumUrl) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(phoneNumUrl));
        startActivity(intent);
    }

    private void sendSms(String smstoUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(smstoUrl));
        startActivity(intent);
    }

    /**
     * Needs mWebView, set by ButterKnife.inject, and mContext, set in onCreate, since the
     * JavaScript object is built with it.
     */
    private void setupWebView() {
        mWebView.getSettings().setUserAgentString(
                createYoujiaUserAgent(mWebView.getSettings().getUserAgentString()));
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Page scripts reach WebappInterface through the global name Youjia. JavaScript is enabled
        // just above.
        mWebView.addJavascriptInterface(new WebappInterface(this.mContext), "Youjia");
        // The WebView never fetches downloads itself. The URL goes to whichever app can view it.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {

                YoujiaLog.i(String.format("onDownloadStart url:%s,minetype:%s", url, mimetype));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Unlike the other link handlers, this one catches every failure itself. A device without a
     * store shows a toast, and the link still counts as handled.
     */
    private void showAppDetailInMarket(String marketUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toasts.showFailure(mContext, "没有应用商店");
        }
    }

    public void clickRefresh(View view) {
        // Recreating the activity rebuilds this fragment and its views from scratch.
        getActivity().recreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity and serves toasts, sharing and the
        // JavaScript object.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.html5_fragment_layout, container, false);

        ButterKnife.inject(this, root);
        // Paired with onDestroyView, so a view made again for the same fragment gets the events too.
        EventBus.getDefault().register(this);
        // Passed to the chrome client together with mNonVideoLayout for fullscreen video.
        ViewGroup videoLayout = (ViewGroup) root.findViewById(R.id.video_layout);
        videoLayout.setVisibility(View.GONE);

        webChromeClient = new HTML5WebChromeClient(mNonVideoLayout, videoLayout);
        // Each time the chrome client reports a change, G switches the activity window into or out
        // of fullscreen.
        webChromeClient.setOnToggledFullscreen(new HTML5WebChromeClient.ToggledFullscreenCallback() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void toggledFullscreen(boolean fullscreen) {

                G.toggleVideoFullScreen(getActivity().getWindow(), fullscreen);
            }
        });

        // setupWebView installs its own WebViewClient. The chrome client is attached afterwards.
        setupWebView();
        mWebView.setWebChromeClient(webChromeClient);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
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
        YoujiaLog.i("stopVideo");
        G.stopVideo(mWebView);
    }

    @SuppressWarnings("deprecation")
    public void sharePage(String title, String content) {
        Toasts.showSuccess(mContext, "正在生成图片");
        // 获取Picture对象
        Picture pic = mWebView.capturePicture();
        // 创建相应大小的位图
        Bitmap bitmap = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);
        // 生成的画布
        Canvas canvas = new Canvas(bitmap);
        // 将Pic绘制到生成的画布上
        pic.draw(canvas);

        Share.shareBitmap(mContext, bitmap, content , title);
    }

    public void shareScreenshot(String title, String content) {
        Toasts.showSuccess(mContext, R.string.screenshoting);
        // The root view covers the whole window that holds the WebView, so the shot includes
        // whatever else that window shows.
        View v = mWebView.getRootView();
        v.setDrawingCacheEnabled(true); // 把上面获取到的View对象转换为一张Bitmap图片
        // The copy is taken while the cache is on, because turning the cache off releases the
        // cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        Share.shareBitmap(mContext, bitmap, content, title);
    }

    class MyWebViewClient extends WebViewClient {
        /**
         * 电话、短信、邮件、应用商店及其他网站的链接自己处理并返回true，其余返回false交给WebView加载
         */
        private boolean handleUrlLoading(String clickedUrl) {
            // When a page on host A opens a link on host B, the link goes to another app and this
            // returns true. A link on host A reaches the next branch and loads in the WebView.
            // While the WebView has no URL yet, every http link loads in place.
            if (clickedUrl.startsWith("http") && mWebView.getUrl() != null
                    && !TextUtils.equals(Uri.parse(clickedUrl).getHost(), Uri.parse(mWebView.getUrl()).getHost())) {
                // Another site's page opens in the browser, away from the "Youjia" object.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickedUrl)));
            } else if (clickedUrl.startsWith("http") || clickedUrl.startsWith("https")
                    || clickedUrl.startsWith("javascript")) {

                return false;
            } else if (clickedUrl.startsWith("tel:")) {

                goDial(clickedUrl);
            } else if (clickedUrl.startsWith("sms:") || clickedUrl.startsWith("smsto:")
                    || clickedUrl.startsWith("mms:") || clickedUrl.startsWith("mmsto:")) {

                sendSms(clickedUrl);
            } else if (clickedUrl.startsWith("mailto:")) {

                sendMail(clickedUrl);
            } else if (clickedUrl.startsWith("market://")) {

                showAppDetailInMarket(clickedUrl);
            } else {

                // Any other scheme is left for the WebView to load.
                return false;
            }
            // Returning true tells the WebView not to load the URL.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An empty URL is left to the WebView.
            if (Str.isEmpty(url)) {
                return false;
            }

            if(YoujiaLog.INFO) Log.i("MyWebViewClient", "shouldOverrideUrlLoading# =" + url);
            try {
                return handleUrlLoading(url);
            } catch (ActivityNotFoundException e) {
                // No app handles the scheme. Returning true keeps the WebView from trying to load
                // it.
                Toasts.showFailure(mContext, R.string.something_wrong);
                return true;
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);


            Log.i("MyWebViewClient", "onLoadResource#" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i("MyWebViewClient", "onReceivedError#[" + errorCode + "," + description + ","
                    + failingUrl + "]");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(YoujiaLog.INFO) Log.i("MyWebViewClient", "onPageFinished#" + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if(YoujiaLog.INFO) Log.i("MyWebViewClient", "onPageStarted#" + url);
        }
    }
}
