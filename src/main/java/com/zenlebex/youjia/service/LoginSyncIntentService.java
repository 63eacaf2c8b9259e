/*
 * Runs login-related jobs on the IntentService worker thread, chosen by intent action: refreshing
 * the news list, refreshing push tags, downloading module icons, or syncing the login cache and
 * school config when no action is set. The static start methods build these intents. Static
 * volatile flags, read from callers' threads, stop a second news refresh or icon download from
 * starting while one is running. News results are stored off the Volley callback and reported by a
 * local broadcast, while icons are cached on the Login and announced with an EventBus event.
 * Unrecognised actions go to a Worker.
 */
package com.zenlebex.youjia.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.util.AsyncHandler;
import com.zenlebex.timetable.util.Fn;
import com.zenlebex.timetable.util.IOUtils;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.database.NewsContract;
import com.zenlebex.youjia.events.ModuleIconLoadedEvent;
import com.zenlebex.youjia.model.Login;
import com.zenlebex.youjia.model.Module;
import com.zenlebex.youjia.model.School;
import com.zenlebex.youjia.requests.news.NewsListReq;
import com.zenlebex.youjia.requests.news.NewsListResult;
import com.google.common.collect.Maps;
import com.zenlebex.youjia.util.YoujiaLog;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import zenlebex.G;

/**
 * EAS 登录辅助操作，如数据缓存，刷新学校配置等
 */
public class LoginSyncIntentService extends IntentService {

    /**
     * Set by startRefreshNews on the caller's thread and cleared only in broadcastRefreshNewsDone,
     * so every response path has to broadcast.
     */
    static volatile boolean sIsRefreshing = false;
    static volatile boolean sIsNewsRefreshing = false;
    /**
     * Set and cleared only inside updateModuleIcons.
     */
    static volatile boolean sIsUpdateModuleIcon = false;

    /**
     * Both fields are set in onCreate, so they are ready before onHandleIntent runs.
     */
    Context mContext;
    private Login mLogin;

    public LoginSyncIntentService() {
        super(LoginSyncIntentService.class.getSimpleName());
    }

    private void onRefreshNews(Intent intent) {
        refreshNewsAsync();
    }

    /**
     * Queues the request and returns at once, so onHandleIntent can finish before any news is
     * stored; the result arrives later on Volley's listeners. It asks for page 1 with 50 items for
     * the logged-in school's key.
     */
    private void refreshNewsAsync() {
        if (YoujiaLog.INFO) YoujiaLog.i(" sIsNewsRefreshing=" + sIsNewsRefreshing);
        Map<String, String> params = Maps.newHashMap();
        params.put("count", "50");
        params.put("page", "1");
        params.put("key", mLogin.getSchoolKey());
        NewsListReq req = new NewsListReq(params, new Response.Listener<NewsListResult>() {
            @Override
            public void onResponse(final NewsListResult result) {
                // A null or empty list counts as a failure but still broadcasts, which clears the
                // flag.
                if (Fn.nullOrEmpty(result.newsList)) {
                    broadcastRefreshNewsDone(false, "返回新闻列表为空");
                } else {
                    //must async add
                    AsyncHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NewsContract.add(mContext, result.newsList);
                            broadcastRefreshNewsDone(true, null);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every network failure also broadcasts, which resets sIsNewsRefreshing; without it
                // later refreshes would be skipped for good.
                YoujiaLog.error(error);
                broadcastRefreshNewsDone(false, getString(R.string.network_error_or_contact_support));
            }
        });
        TimeTableApp.queue().add(req);
    }

    /**
     * Returns without starting the service while a refresh is pending. The flag is set here,
     * before the intent is queued, so quick repeated calls start only one refresh.
     */
    public static void startRefreshNews(Context context) {
        if (sIsNewsRefreshing) {
            if (YoujiaLog.INFO) YoujiaLog.i("news refreshing is ing");
            return;
        }

        sIsNewsRefreshing = true;
        Intent intent = new Intent(context, LoginSyncIntentService.class);
        intent.setAction("com.zenlebex.youjia.action.REFRESH_NEWS");
        context.startService(intent);
    }

    /**
     * There is no guard here; a repeated request is dropped by the sIsUpdateModuleIcon check when
     * it is handled.
     */
    public static void startUpdateModuleIcon(Context context) {
        Intent intent = new Intent(context, LoginSyncIntentService.class);
        intent.setAction("com.zenlebex.youjia.action.REFRESH_MODULE_ICONS");
        context.startService(intent);
    }

    /**
     * Downloads icons one at a time and blocks the worker thread on each one. With a 15-second
     * limit per icon, four uncached icons that all time out can hold the thread for about a
     * minute. A module is skipped when it is disabled, when its icon does not start with http, or
     * when its name already has an entry in the shared icon map.
     */
    private void updateModuleIcons(School school) {
        if (school == null) return;

        if (sIsUpdateModuleIcon) {
            YoujiaLog.i("is already run");
            return;
        }

        sIsUpdateModuleIcon = true;
        YoujiaLog.i(" fetch module icons sync");

        List<Module> modules = school.getModules();

        if (modules != null && !modules.isEmpty()) {

            // The same pixel size is passed as both width and height, so ImageRequest scales each
            // icon to fit a square.
            final int moduleIconSize = G.pxOf(R.dimen.home_module_icon_width);

            for (Module module : modules) {

                if (!module.enable) continue;

                String icon = module.icon;
                final String name = module.name;

                if (icon == null || !icon.startsWith("http") ||
                        // 缓存里面有，就不需要重新去拿到了
                        Module.sModuleIconMap.get(name) != null)
                    continue;

                // The future is both the success and the error listener, so get returns the bitmap
                // or throws ExecutionException wrapping the Volley error.
                RequestFuture<Bitmap> future = RequestFuture.newFuture();

                ImageRequest request = new ImageRequest(icon, future,
                        moduleIconSize, moduleIconSize, Bitmap.Config.ARGB_8888, future);

                TimeTableApp.queue().add(request);

                try {
                    final Bitmap bitmap = future.get(15, TimeUnit.SECONDS);
                    // The icon is cached in memory first; the file write below happens later on
                    // AsyncHandler.
                    mLogin.putCacheIcon(module, bitmap);

                    if (YoujiaLog.INFO) {
                        YoujiaLog.i(name + " module bitmap final size=" + bitmap.getWidth()
                                + "," + bitmap.getHeight());
                    }

                    // 异步写入图标文件
                    AsyncHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            IOUtils.writeBitmap(mContext, Module.filenameForIcon(name), bitmap);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException | TimeoutException e) {
                    YoujiaLog.e("ERROR IN GET MODULE ICON=" + icon + " ERROR:" + e.getMessage());
                }
            }
        }


        // Posted even when some or all downloads failed or the school has no modules, so listeners
        // get a completion signal after every run that passed the guards.
        EventBus.getDefault().post(new ModuleIconLoadedEvent());
        sIsUpdateModuleIcon = false;
        YoujiaLog.i("fetch module icon Done");
    }

    /**
     * Sends on the local broadcast manager with is_ok and message extras; message is null on
     * success. The flag is cleared last, which lets the next startRefreshNews through.
     */
    void broadcastRefreshNewsDone(boolean isOk, String message) {
        if (YoujiaLog.INFO) YoujiaLog.i("broadcast news refreshing is done");
        Intent intent = new Intent("action.ACTION_REFRESH_NEWS_DONE");
        intent.putExtra("is_ok", isOk);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        sIsNewsRefreshing = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mLogin = Login.getLogin(mContext);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        if (YoujiaLog.INFO) YoujiaLog.i("action=" + action);

        // These action strings must match the ones set by the static start methods.
        if ("com.zenlebex.youjia.action.REFRESH_NEWS".equals(action)) {
            onRefreshNews(intent);
        } else if ("com.zenlebex.youjia.action.REFRESH_PUSH_TAGS".equals(action)) {
            mLogin.refreshTags();
        } else if ("com.zenlebex.youjia.action.REFRESH_MODULE_ICONS".equals(action)) {
            updateModuleIcons(mLogin.getSchool());
        } else if (Fn.isEmpty(action)) {
            //没有action, 缓存合并
            mLogin.sync();
            // newly sync config
            mLogin.updateSchoolConfigIfNeed();
        } else {
            //other services
            Worker.create(mContext).onHandleIntent(intent);
        }
    }
}
