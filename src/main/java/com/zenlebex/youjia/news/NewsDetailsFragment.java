/*
 * Shows one news item chosen by a "position" argument from NewsListFragment.sCurrentNewsList: its
 * title, time and author, an optional picture preview that opens a gallery, and the body rendered
 * as HTML in an HTML5WebView. If the item has no stored content, the body is fetched with one of
 * two requests depending on VersionUtils.isVIP(). The result is written back to the item and to
 * the database through updateNewsContent, then rendered. The host activity can call onBackPressed
 * to let the fragment handle leaving fullscreen video or going back in web history. Video is
 * stopped when the fragment pauses.
 */
package com.zenlebex.youjia.news;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.database.NewsContract;
import com.zenlebex.youjia.model.News;
import com.zenlebex.youjia.requests.news.NewsReq;
import com.zenlebex.youjia.ui.webapp.HTML5WebChromeClient;
import com.zenlebex.youjia.ui.webapp.HTML5WebView;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.VersionUtils;
import com.zenlebex.youjia.util.YoujiaLog;

import zenlebex.G;
import zenlebex.ui.Toasts;

public class NewsDetailsFragment extends Fragment implements View.OnClickListener {
    private Context mContext;
    News mNews;
    /**
     * Filled in onCreateView; onBackPressed, onPause and the request callbacks all expect it to be
     * set.
     */
    private HTML5WebView mWebView; //文章内容
    private HTML5WebChromeClient webChromeClient;
    ProgressBar mProgressBar;

    private void downloadNewsContentForGA() {
        // The content URL is built from NewsActivity.sBaseUrl and the item id.
        final String url = NewsManager.getContentUrl(NewsActivity.sBaseUrl, mNews.id);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // updateNewsContent saves the response to the item and the database as well as
                // rendering it.
                updateNewsContent(response);
                updateWebview(response);
                mProgressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the progress bar is hidden and a network-error toast is shown; the
                // item's content stays empty, so the next onCreateView requests it again.
                mProgressBar.setVisibility(View.GONE);
                YoujiaLog.error(error);
                Toasts.networkError();
            }
        });
        // The app's shared queue, which holds no activity.
        TimeTableApp.queue().add(request);
    }

    private void downloadNewsContentForVip() {
        NewsReq request = new NewsReq(mNews.id, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (YoujiaLog.INFO) {
                    YoujiaLog.i("request news detail " + mNews.title);
                }
                updateNewsContent(response);
                mProgressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasts.networkError();
                mProgressBar.setVisibility(View.GONE);
                YoujiaLog.error(error);
            }
        });
        TimeTableApp.queue().add(request);
    }

    /**
     * The position is read back in onCreateView as an index into
     * NewsListFragment.sCurrentNewsList, with 0 as the default.
     */
    public static NewsDetailsFragment newInstance(int position) {
        NewsDetailsFragment newsFragment = new NewsDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        newsFragment.setArguments(bundle);
        return newsFragment;
    }

    public void enterNewsImages(Object state) {
        // The tag is the News that onCreateView attaches to the image wrapper, and only when the
        // item has pictures.
        News news = (News) state;
        Intent intent = new Intent(mContext, NewsImagesActivity.class);
        intent.putExtra("com.zenlebex.youjia.news", news);
        startActivity(intent);
        ActivityUtils.overideActivityTransitionAnimation(getActivity());
    }

    /**
     * Returns true when the back press was consumed. Leaving fullscreen video takes priority over
     * web history; otherwise the WebView goes back a page if it can.
     */
    public boolean onBackPressed() {
        boolean stopped = false;
        if (webChromeClient.onBackPressed()) {
            // leaving full screen video, stop playback manually
            G.stopVideo(mWebView);
            stopped = true;
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
            stopped = true;
        }
        return stopped;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_image_wrapper:
                enterNewsImages(v.getTag());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for building the intent and for the database update,
        // which can happen after the activity is gone.
        mContext = this.getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        int position = getArguments().getInt("position", 0);

        final View view = inflater.inflate(R.layout.news_article, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.GONE);
        final TextView newsTitle = (TextView) view.findViewById(R.id.news_title);
        final TextView newsMeta = (TextView) view.findViewById(R.id.news_meta);
        final View newsImageClickWrapper = view.findViewById(R.id.news_image_wrapper);
        final ImageView newsImagePreview = (ImageView) newsImageClickWrapper.findViewById(R.id
                .news_image);
        final TextView numberOfNewsPics = (TextView) newsImageClickWrapper.findViewById(R.id
                .news_images_label);
        mWebView = (HTML5WebView) view.findViewById(R.id.news_content);
        View nonVideoLayout = view.findViewById(R.id.news_content_layout);
        ViewGroup videoLayout = (ViewGroup) view.findViewById(R.id.news_video_layout);
        webChromeClient = new HTML5WebChromeClient(nonVideoLayout, videoLayout, null, mWebView);
        webChromeClient.setOnToggledFullscreen(new HTML5WebChromeClient.ToggledFullscreenCallback
                () {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    G.toggleVideoFullScreen(getActivity().getWindow(), true);
                } else {
                    G.toggleVideoFullScreen(getActivity().getWindow(), false);
                }
            }
        });
        mWebView.setWebChromeClient(webChromeClient);
        // The static list must already hold an entry at this position, or get throws.
        mNews = NewsListFragment.sCurrentNewsList.get(position);

        // The stored time is in seconds; multiplying by the long 1000L keeps the millisecond value
        // from overflowing int arithmetic.
        String newsDateTime = Dates.formatDatetime(mNews.created * 1000L) + "    来自 "
                + mNews.creator;
        String articleTitle = mNews.title;

        newsTitle.setText(articleTitle);
        newsMeta.setText(newsDateTime);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultFontSize(16);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setNeedInitialFocus(false);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setAllowFileAccess(false);
        // Empty content means the body has not been fetched yet, so the progress bar is shown
        // until one of the requests finishes.
        if (Str.isEmpty(mNews.content)) {
            mProgressBar.setVisibility(View.VISIBLE);
            if (!VersionUtils.isVIP()) {
                downloadNewsContentForGA();
            } else {
                downloadNewsContentForVip();
            }
        } else {
            if (YoujiaLog.INFO) {
                YoujiaLog.i(mNews.title + " HAS CONTENT " + Str.substring
                        (mNews.content, 16));
            }
            updateWebview(mNews.content);
        }

        if (mNews.hasPic()) {
            // %2d pads to two characters, so 5 pictures gives " 5".
            numberOfNewsPics.setText(String.format("图集，共%2d张", mNews.newsPics.size()));
            newsImageClickWrapper.setTag(mNews);
            newsImageClickWrapper.setOnClickListener(this);
            // Loads the medium-size URL of the preview picture into the thumbnail.
            NewsDetailActivity.picasso.load(mNews.previewPic().getMediumUrl()).into
                    (newsImagePreview);
        } else {
            newsImageClickWrapper.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing video so that it does not keep playing while the fragment is paused.
        G.stopVideo(mWebView);
    }

    public void updateNewsContent(String newsContent) {
        mNews.content = newsContent;
        // Persists the fetched body under the item's rowId so later views of this item can skip
        // the download.
        NewsContract.updateByRowId(mContext, mNews.rowId, mNews.content);
        updateWebview(newsContent);
    }

    void updateWebview(String newsContent) {
        // Prepends a style rule for paragraph colour and line height. With a null base URL,
        // relative links in the content have nothing to resolve against.
        String html = "<style>p{color:#313131;line-height: 1.5;}</style>" + newsContent;
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
