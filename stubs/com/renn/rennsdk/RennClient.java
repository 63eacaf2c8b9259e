// Stand-in for RenRen SDK's client: login is granted at once and answered on the main thread.
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RennClient {
    public interface LoginListener {
        void onLoginSuccess();
        void onLoginCanceled();
    }

    private static RennClient sInstance;
    private final RennService service = new RennService(this);
    private LoginListener listener;
    private boolean login;

    public static synchronized RennClient getInstance(Context context) {
        if (sInstance == null) sInstance = new RennClient();
        return sInstance;
    }

    public boolean isLogin() { return login; }

    public void setLoginListener(LoginListener listener) { this.listener = listener; }

    public RennService getRennService() { return service; }

    /** Answers the listener set by then: success with an activity, cancel without. */
    public void login(final Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                login = activity != null;
                if (listener == null) return;
                if (login) listener.onLoginSuccess();
                else listener.onLoginCanceled();
            }
        });
    }
}
