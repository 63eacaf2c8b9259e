/*
 * Holds the application context and a one-time snapshot of display metrics in static fields, with
 * helpers for unit conversion, network checks, soft input and fullscreen video built on them. init
 * must run first: it stores the context that ctx, inputManager, pxOf and the network methods read,
 * and fills density and scaledDensity, which the conversion helpers multiply by. Toasts reads the
 * context through ctxOrNull, so it can do nothing instead of failing before init.
 */
package zenlebex;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

public class G {
    /**
     * Set only by init and never cleared; ctx throws while it is null, while ctxOrNull returns the
     * null.
     */
    private static Context sContext;

    /**
     * Copied from the context's DisplayMetrics in init and not refreshed afterwards; they stay
     * zero until then, so conversions return 0.
     */
    public static float density;
    public static int densityDpi;
    public static float scaledDensity;
    public static float xdpi;
    public static float ydpi;
    public static int widthPixels;
    public static int heightPixels;
    public static DisplayMetrics metrics;

    public static Context ctx() {
        if (sContext == null) {
            throw new IllegalStateException("ApplicationContext was null in G");
        }
        return sContext;
    }

    public static Context ctxOrNull() {
        return sContext;
    }

    /**
     * Scales v by density and truncates, but never below one pixel: at density 0.75 and v = 1 the
     * product 0.75 truncates to 0, so 1 is returned.
     */
    public static int dividerWidth(float v) {
        return Math.max(1, (int) (density * v));
    }

    /**
     * Truncates toward zero, so 3 dp at density 1.5 gives 4.5 and returns 4.
     */
    public static int dp2px(int dp) {
        return (int) (dp * density);
    }

    public static void enableSoftInput(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 获得网络连接类型
     * 0表示没有连接或网络状态未知，1表示WiFi，2表示移动网络非CMNET，3表示移动网络CMNET
     */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return 0;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            String name = info.getExtraInfo();
            // A mobile connection whose extra info is null or empty cannot be classed, so it is
            // reported as 0 rather than 2.
            if (TextUtils.isEmpty(name)) {
                return 0;
            }
            // Lowercasing makes the comparison ignore case, so any casing of cmnet gives 3.
            name = name.toLowerCase();
            return name.equals("cmnet") ? 3 : 2;
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else {
            return 0;
        }
    }

    public static void init(Context context) {
        sContext = context;

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        density = dm.density;
        densityDpi = dm.densityDpi;
        scaledDensity = dm.scaledDensity;
        xdpi = dm.xdpi;
        ydpi = dm.ydpi;
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        metrics = dm;
    }

    public static InputMethodManager inputManager() {
        return (InputMethodManager) ctx().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager conn = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // A connection that is still being set up counts as available.
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean isWifi() {
        return getNetworkType() == 1;
    }

    public static int pxOf(int id) {
        return ctx().getResources().getDimensionPixelSize(id);
    }

    /**
     * Uses scaledDensity, which includes the user's font scale; the fraction is truncated as in
     * dp2px.
     */
    public static int sp2px(int sp) {
        return (int) (sp * scaledDensity);
    }

    /**
     * Looks up onPause by reflection and calls it on the given view; any exception, including one
     * from a null webView, is caught and dropped, so this method never throws.
     */
    public static void stopVideo(WebView webView) {
        try {
            Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void toggleVideoFullScreen(Window window, boolean fullscreen) {
        // Both branches touch the same two window flags, so false undoes true; the system UI call
        // runs only on API 14 and up, where low profile dims the bars and visible restores them.
        if (fullscreen) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } else {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Shows the system wallpaper behind the window: the wallpaper flag, and a clear window
     * background so that it shows through.
     */
    public static void useWallpaperAsWindowBg(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
