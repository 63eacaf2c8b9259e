package com.zenlebex.youjia.ui.webapp;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class HTML5WebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	private View activityNonVideoView;
	private ViewGroup activityVideoView;
	private View loadingView;
	private ToggledFullscreenCallback toggledFullscreenCallback;
	private HTML5WebView webView;

	private boolean isVideoFullscreen; // Indicates if the video is being
											// displayed using a custom view
											// (typically full-screen)
	private FrameLayout videoViewContainer;
	private CustomViewCallback videoViewCallback;

	@SuppressWarnings("unused")
	public HTML5WebChromeClient()
	{
		super();
	}

	/**
	 * Builds an video enabled WebChromeClient.
	 * 
	 * @param activityNonVideoView
	 *            A View in the activity's layout that contains every other view
	 *            that should be hidden when the video goes full-screen.
	 * @param activityVideoView
	 *            A ViewGroup in the activity's layout that will display the
	 *            video. Typically you would like this to fill the whole layout.
	 */
	public HTML5WebChromeClient(View activityNonVideoView, ViewGroup activityVideoView)
	{
		super();
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = null;
		this.webView = null;
		this.isVideoFullscreen = false;
	}

	/**
	 * Builds an video enabled WebChromeClient.
	 * 
	 * @param activityNonVideoView
	 *            A View in the activity's layout that contains every other view
	 *            that should be hidden when the video goes full-screen.
	 * @param activityVideoView
	 *            A ViewGroup in the activity's layout that will display the
	 *            video. Typically you would like this to fill the whole layout.
	 * @param loadingView
	 *            A View that is hidden once the video is prepared
	 * @param webView
	 *            The web view into which the video end listener is injected
	 */
	public HTML5WebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, HTML5WebView webView)
	{
		super();
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.webView = webView;
		this.isVideoFullscreen = false;
	}

	@Override
	public View getVideoLoadingProgressView()
	{
		return null;
	}

	private String createInjectEndFunction()
	{
		String ret = "";
		ret += "javascript:";
		ret += "var _ytrp_html5_video_last;";
		ret += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
		ret += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
		{
			ret += "_ytrp_html5_video_last = _ytrp_html5_video;";
			ret += "function _ytrp_html5_video_ended() {";
			{
				ret += "_VideoEnabledWebView.notifyVideoEnd();";
			}
			ret += "}";
			ret += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
		}
		ret += "}";

		return ret;
	}

	/**
	 * Notifies the class that the back key has been pressed by the user. This
	 * must be called from the Activity's onBackPressed(), and if it returns
	 * false, the activity itself should handle it. Otherwise don't do anything.
	 * 
	 * @return Returns true if the event was handled, and false if was not (video
	 *         view is not visible)
	 */
	public boolean onBackPressed()
	{
		if (!isVideoFullscreen)
			return false;
		else
		{ // Fullscreen videos go back to normal video mode
			onHideCustomView();
			return true;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		onHideCustomView();
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage cm)
	{
		Log.d(
				"YoujiaWebView",
				cm.messageLevel() + " " + cm.message() + " --From line " + cm.lineNumber() + " of source " + cm.sourceId()
		);
		return true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		return false;
	}

	@Override
	public void onHideCustomView()
	{
		if (isVideoFullscreen)
		{
			// Hide the video view, remove it, and show the non-video view
			activityVideoView.removeView(videoViewContainer);
			activityNonVideoView.setVisibility(View.VISIBLE);
			activityVideoView.setVisibility(View.INVISIBLE);

			// Call back, unless the callback is the chromium implementation
			if (videoViewCallback != null && !videoViewCallback.getClass().getName().contains(".chromium."))
			{
				videoViewCallback.onCustomViewHidden();
			}

			// Reset video
			isVideoFullscreen = false;
			videoViewContainer = null;
			videoViewCallback = null;
			if (toggledFullscreenCallback != null)
			{
				toggledFullscreenCallback.toggledFullscreen(false);
			}
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		if (loadingView != null)
		{
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback)
	{
		if (view instanceof FrameLayout)
		{
			// A video wants to be shown
			FrameLayout frameLayout = (FrameLayout) view;
			View focusedChild = frameLayout.getFocusedChild();

			// Save video related variables
			this.isVideoFullscreen = true;
			this.videoViewContainer = frameLayout;
			this.videoViewCallback = callback;

			// Hide the non-video view, add the video view, and show it
			activityNonVideoView.setVisibility(View.INVISIBLE);
			activityVideoView.addView(videoViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			activityVideoView.setVisibility(View.VISIBLE);

			if (focusedChild instanceof android.widget.VideoView)
			{
				android.widget.VideoView videoView = (android.widget.VideoView) focusedChild;

				// Handle all the required events
				videoView.setOnPreparedListener(this);
				videoView.setOnCompletionListener(this);
				videoView.setOnErrorListener(this);
			}
			else if (webView != null && webView.getSettings().getJavaScriptEnabled())
			{
				if (focusedChild instanceof SurfaceView)
				{
					// Video on a SurfaceView: inject a listener for its end
					webView.loadUrl(createInjectEndFunction());
				}
			}

			// Notify full-screen change
			if (toggledFullscreenCallback != null)
			{
				toggledFullscreenCallback.toggledFullscreen(true);
			}
		}
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
	{
		onShowCustomView(view, callback);
	}

	/**
	 * Set a callback that will be fired when the video starts or finishes
	 * displaying using a custom view (typically full-screen)
	 * 
	 * @param callback
	 *            A HTML5WebChromeClient.ToggledFullscreenCallback
	 *            callback
	 */
	public void setOnToggledFullscreen(ToggledFullscreenCallback callback)
	{
		this.toggledFullscreenCallback = callback;
	}

	public interface ToggledFullscreenCallback
	{
		public void toggledFullscreen(boolean fullscreen);
	}
}
