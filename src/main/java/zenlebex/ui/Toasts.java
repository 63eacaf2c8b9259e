/*
 * Shows toast messages while keeping at most one on screen: every show path cancels the toast held
 * in sToast before making a new one. The overloads funnel into show(Context, String, int) or,
 * without a context, into show(String, int) and show(int, int), which take the context from
 * G.ctxOrNull and show nothing before G.init has run. Success and failure variants all end as the
 * same short toast.
 */
package zenlebex.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenlebex.youjia.R;

import zenlebex.G;

public class Toasts {
    /**
     * The last toast shown, kept so the next show can cancel it; null after cancel or before any
     * show.
     */
    private static Toast sToast;

    public static void cancel() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    public static void networkError() {
        Toasts.showFailure(R.string.msg_network_error);
    }

    public static void show(int res, int duration) {
        Context ctx = G.ctxOrNull();
        if (ctx != null) {
            // With no context from G nothing is shown and the current toast is left in place.
            Toasts.show(ctx.getString(res), duration);
        }
    }

    public static void show(Context context, int res, int duration) {
        show(context, context.getString(res), duration);
    }

    public static void show(Context context, String msg, int duration) {
        cancel();
        sToast = Toast.makeText(context, msg, duration);
        sToast.show();
    }

    public static void show(String msg, int duration) {
        // Cancels before checking the context, so with no context the current toast disappears and
        // nothing replaces it.
        cancel();
        Context ctx = G.ctxOrNull();
        if (ctx != null) {
            sToast = Toast.makeText(ctx, msg, duration);
            sToast.show();
        }
    }

    public static void show(boolean success, String message) {
        // Null or empty messages are ignored in both branches, leaving the current toast
        // untouched.
        if (success) {
            if (!TextUtils.isEmpty(message)) {
                Toasts.showSuccess(message);
            }
        } else {
            if (!TextUtils.isEmpty(message)) {
                Toasts.showFailure(message);
            }
        }
    }

    public static void showFailure(int msgRes) {
        showShort(msgRes);
    }

    public static void showFailure(Context context, int msgRes) {
        showShort(context, msgRes);
    }

    public static void showFailure(Context context, String message) {
        showShort(context, message);
    }

    public static void showFailure(String msg) {
        showShort(msg);
    }

    public static void showLong(Context context, String msg) {
        Toasts.show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showLongFailure(Context context, String message) {
        showLong(context, message);
    }

    public static void showShort(int res) {
        Toasts.show(res, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int res) {
        Toasts.show(context, res, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context ctx, String msg) {
        Toasts.show(ctx, msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(String msg) {
        Toasts.show(msg, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(int msgRes) {
        showShort(msgRes);
    }

    public static void showSuccess(Context context, int res) {
        showSuccess(context, context.getString(res));
    }

    public static void showSuccess(Context context, String message) {
        showShort(context, message);
    }

    public static void showSuccess(String msg) {
        showShort(msg);
    }
}
