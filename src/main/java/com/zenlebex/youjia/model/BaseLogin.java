/*
 * Holds the signed-in user's account state and keeps it in preferences. restore runs from the
 * constructor, and save or the individual setters write fields back; the static flags such as
 * entered and logined are shared by every instance. It also keeps the push tags as one '#'-joined
 * string, a home-screen lock whose password is AES-encrypted and whose retries back off, module
 * icons from an LRU cache or from files, and a list of request tasks stored in a file. Most
 * network calls go through a Volley queue created per request, and their results update the local
 * subject and exam stores and are reported by toasts and broadcasts.
 */
package com.zenlebex.youjia.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;
import com.zenlebex.timetable.app.TimeTableApp;
import com.zenlebex.timetable.http.EasDataReq;
import com.zenlebex.timetable.model.AcademicAuthInfo;
import com.zenlebex.timetable.model.BaseSchool;
import com.zenlebex.timetable.model.Course;
import com.zenlebex.timetable.model.Dates;
import com.zenlebex.timetable.model.Exam;
import com.zenlebex.timetable.model.JSONable;
import com.zenlebex.timetable.model.LoginBase;
import com.zenlebex.timetable.model.LoginPreferenceBase;
import com.zenlebex.timetable.model.Subject;
import com.zenlebex.timetable.provider.Subjects;
import com.zenlebex.timetable.provider.TimetableDatabaseHelper;
import com.zenlebex.timetable.service.AlarmIntentService;
import com.zenlebex.timetable.util.AES;
import com.zenlebex.timetable.util.AsyncHandler;
import com.zenlebex.timetable.util.BitmapUtils;
import com.zenlebex.timetable.util.DialogMaster;
import com.zenlebex.timetable.util.FileUtils;
import com.zenlebex.timetable.util.Fn;
import com.zenlebex.timetable.util.HashUtils;
import com.zenlebex.timetable.util.IOUtils;
import com.zenlebex.timetable.util.Json;
import com.zenlebex.timetable.util.Str;
import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.R;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.api.OkHttp;
import com.zenlebex.youjia.push.PushUtils;
import com.zenlebex.youjia.requests.uapi.DownloadSubjectsReq;
import com.zenlebex.youjia.requests.uapi.GetUptokenReq;
import com.zenlebex.youjia.requests.uapi.LoginedReqResult;
import com.zenlebex.youjia.requests.uapi.Student;
import com.zenlebex.youjia.requests.uapi.SyncSubjectResult;
import com.zenlebex.youjia.requests.uapi.UploadExamReq;
import com.zenlebex.youjia.requests.uapi.UploadExamResult;
import com.zenlebex.youjia.requests.uapi.UploadSubjectsReq;
import com.zenlebex.youjia.requests.uapi.YoujiaLoginReqResult;
import com.zenlebex.youjia.service.LoginSyncIntentService;
import com.zenlebex.youjia.util.ActivityUtils;
import com.zenlebex.youjia.util.BroadcastMaster;
import com.zenlebex.youjia.util.Cloud;
import com.google.common.collect.Lists;
import com.zenlebex.youjia.util.VersionUtils;
import com.zenlebex.youjia.util.YoujiaLog;
import com.zenlebex.youjia.widgets.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenlebex.ui.Toasts;

public abstract class BaseLogin extends LoginBase {

    /**
     * Home-screen lock stored as JSON under the home_lock preference. from returns one
     * process-wide instance built from the first context passed in, so every caller shares the
     * same password, retry count and next allowed time.
     */
    public static class Lock implements JSONable<Lock> {
        private static Lock _instance;
        public String password;
        /**
         * Plain password, decrypted from password on load or set directly by saveNewPassword;
         * checkPassword compares against it.
         */
        public String decodedPassword;
        /**
         * Epoch millis before which checkPassword refuses to check. It is stored under the
         * lastTryTime key rather than a key of its own name.
         */
        public long nextAllowTime;
        public long created;
        /**
         * Number of checks since the last success or reset, successful checks included; it drives
         * the backoff in checkPassword.
         */
        public int tryCount;
        private Context context;

        private Lock(Context context) {
            this.context = context;

            // A missing or unparsable preference leaves every field at its default, so hasHomeLock
            // reports no lock.
            String json = LoginPreferenceBase.getString(context, HOME_LOCK, null);
            JSONObject jsonObject = Json.parseOrNull(json);
            if (jsonObject != null) {
                password = jsonObject.getString("password");
                if (Str.isNotEmpty(password)) {
                    decodedPassword = AES.decrypt(password);
                }

                created = jsonObject.getLongValue("created");
                tryCount = jsonObject.getIntValue("tryCount");
                nextAllowTime = jsonObject.getLongValue("lastTryTime");

                // If the next allowed time is more than one day (86,400,000 ms) in the past, the
                // retry count is forgiven and checking is allowed from now. After resetTimeout
                // nextAllowTime is 0, so this branch also runs then.
                long now = System.currentTimeMillis();
                if (now - nextAllowTime > 86400000L) {
                    tryCount = 0;
                    nextAllowTime = now;
                }
            }
        }

        /**
         * Lazily creates the shared instance; later calls ignore their context argument.
         */
        public static Lock from(Context context) {
            if (_instance == null) {
                _instance = new Lock(context);
            }
            return _instance;
        }

        /**
         * An empty input returns false without counting a try. Inside the lockout window the
         * method throws CurrentNotAllowException carrying the remaining millis instead of
         * returning.
         */
        public boolean checkPassword(String originPassword) {
            if (Fn.isEmpty(originPassword)) return false;
            long now = System.currentTimeMillis();
            if (now < nextAllowTime) {
                throw new CurrentNotAllowException(nextAllowTime - now);
            }
            boolean success = originPassword.equals(decodedPassword);

            // The try is counted before the outcome is known, and resetTimeout zeroes it again on
            // success. Failures one to five are kept only in memory; nothing is persisted until
            // the sixth.
            tryCount++;
            if (success) {
                resetTimeout();
            } else {
                // Backoff starts at the sixth straight failure: minutes = 2^(tryCount / 5) with
                // integer division, so tries 6–9 wait 2 minutes, 10–14 wait 4 and 15–19 wait 8.
                if (tryCount > 5) {
                    //每失败5次,等待的分钟数翻倍
                    double minutes = Math.pow(2, tryCount / 5);
                    // The wait is counted from this failed check, not from the previous lockout.
                    nextAllowTime = (long) (now + minutes * 60000.0);
                    persist();
                }
            }

            return success;
        }

        /**
         * A lock exists whenever an encrypted password is stored; isHomeLockEnabled in the outer
         * class decides separately whether it is enforced.
         */
        public boolean hasHomeLock() {
            return Str.isNotEmpty(password);
        }

        /**
         * Writes the JSON form from toJson, which leaves out decodedPassword, to the home_lock
         * preference.
         */
        public void persist() {
            String s = toJson().toJSONString();
            LoginPreferenceBase.putString(context, HOME_LOCK, s);
        }

        /**
         * Runs after a success and when a new password is set. It clears the retry count, allows
         * checking immediately and persists.
         */
        public void resetTimeout() {
            tryCount = 0;
            nextAllowTime = 0;
            persist();
        }

        /**
         * Keeps the AES-encrypted form for persistence and the plain form in memory for
         * comparisons, stamps the creation time, then persists through resetTimeout.
         */
        public void saveNewPassword(String originPassword) {
            password = AES.encrypt(originPassword);
            decodedPassword = originPassword;
            created = Dates.millis();
            resetTimeout();
        }

        @Override
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("password", password);
            jsonObject.put("created", created);
            jsonObject.put("tryCount", tryCount);
            jsonObject.put("lastTryTime", nextAllowTime);
            return jsonObject;
        }
    }

    /**
     * Process-wide cache of module icons keyed by module name, capped at 1024 * 160 = 163,840 in
     * the units returned by BitmapUtils.getBitmapSize. getBitmapForModule never puts bundled
     * resource icons here.
     */
    private static final LruCache<String, Bitmap> sModuleBitmapCache = new LruCache<String, Bitmap>(1024 * 160) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return BitmapUtils.getBitmapSize(value);
        }
    };
    /**
     * User types are bit flags tested with a mask, so one userType may carry several. Example:
     * userType 0x0A passes both isTeacher (0x02) and isGuest (0x08).
     */
    public static final int TYPE_STUDENT = 0x01;
    public static final int TYPE_TEACHER = 0x02;
    public static final int TYPE_GUEST = 0x08;
    public static final int TYPE_PARENTS = 0x10;
    public static final int SEX_SECRET = 0;
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;
    public static final int SEX_OTHERS = 3;
    public static final String VIP_PUSH_TAGS = "vip_push_tags";
    public static final String FRAG_SINGLE_PICKER = "frag_single_picker";
    private static final String HOME_LOCK = "home_lock";
    protected static Login _instance;
    /**
     * These flags are static, so they are shared by every login instance; restore, save and the
     * setters move them to and from preferences.
     */
    protected static boolean logined;
    protected static boolean entered;
    protected static boolean noAccountFreshMan;
    private static boolean sNeedRebind = false;
    public int userType;
    /**
     * Server student id. hasPushAccount treats values above 10000 as a real account, and
     * pushAccount returns the id as text.
     */
    protected long sid;
    protected String pushId;
    protected boolean isPushBind;
    /**
     * The initializer value 2 is overwritten by restore in the constructor, which falls back to -1
     * when no value is stored.
     */
    protected int single = 2;
    /**
     * 学校的信息 存储在文件中
     */
    private School school;
    protected int platform = -1;
    protected String ypassword;
    protected String cookie;
    private Cloud.Uptoken mUpToken;
    /**
     * Request tasks loaded lazily from the file named by RequestTask.getFileName; null means they
     * are not loaded yet or no file exists.
     */
    protected List<RequestTask> mRequestTasks = null;

    /**
     * restore runs here, after this class's field initializers but before those of any subclass. A
     * subclass field set in onRestore is therefore overwritten afterwards if that field has an
     * initializer.
     */
    protected BaseLogin(Context ctx) {
        super(ctx);
        restore(settings());
    }

    /**
     * Asks the push service to drop every tag saved in push_tags; logout calls this before the
     * preferences are cleared.
     */
    private void deleteTagsForLogout() {
        List<String> oldTags = getSettedTags();
        PushUtils.delTags(mContext, oldTags);
    }

    /**
     * Takes the text after the last '/' as the avatar file name, so "a/b/c_2.jpg" gives "c_2.jpg".
     * Null or empty input gives "".
     */
    public static String getAvatarNameFromUrl(String url) {
        String avatarName;
        if (Str.isEmpty(url)) {
            avatarName = "";
        } else {
            String[] split = url.split("/");
            avatarName = split[split.length - 1];
        }
        return avatarName;
    }

    /**
     * Decodes a previously downloaded icon from the app files directory. It returns null when the
     * file is absent or decoding throws, and the stream is closed in every case.
     */
    private Bitmap getFromNetworkCachedIcons(String name) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            final File folder = mContext.getFilesDir();
            File cachedIconFile = new File(folder, Module.filenameForIcon(name));
            if (cachedIconFile.exists()) {
                is = new FileInputStream(cachedIconFile);
                bitmap = BitmapFactoryInstrumentation.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Tags for a known school without an account: the school key plus "-401" when a key is set,
     * and the fixed "2.0.1-401" tag. Example: key "abc" gives ["abc-401", "2.0.1-401"].
     */
    private List<String> getImportSubjectFailTags() {
        List<String> tags = new ArrayList<>();
        if (Str.isNotEmpty(schoolKey)) {
            tags.add(schoolKey + "-401");
        }
        if (Str.isNotEmpty("2.0.1")) {
            tags.add("2.0.1" + "-401");
        }
        return tags;
    }

    private long getLastShowRegBarTime() {
        return getLong("last_show_reg_bar_time", 0);
    }

    private int getPlatform() {
        return platform;
    }

    /**
     * Only a token that has not expired is cached, and a null token is dropped.
     */
    final void handleReqUptokenInternal(Cloud.Uptoken token) {
        if (token == null) return;
        if (token.isNotExpires()) {
            saveUpToken(token);
        }
    }

    /**
     * The task file is read only on first use. Once mRequestTasks is non-null later calls do
     * nothing, and a missing file leaves it null.
     */
    private void loadTasks() {
        if (mRequestTasks == null) {
            String data = IOUtils.readFile(mContext, RequestTask.getFileName());
            if (data != null) {
                mRequestTasks = JSON.parseArray(data, RequestTask.class);
            }
        }
    }

    /**
     * Replaces every local subject with the given list rather than merging, then refreshes the
     * subject widget and runs the import-success hook.
     */
    final void overrideSubjects(List<Subject> subjectList) {
        Subjects.deleteAll(mContext);
        Subjects.bulkAddSubject(mContext, subjectList);
        BroadcastMaster.notifySubjectWidgetUpdate(mContext);
        importSubjectSuccess();
    }

    private void rebind() {
        startPushWork();
    }

    /**
     * Compares the stored tags with getPreferTags and sends only the changes to the push service.
     * Example: old [a, b] and preferred [b, c] give add [c] and delete [a]; with no old tags,
     * every preferred tag is set. The push_tags preference itself is not rewritten here.
     */
    private void refreshTags(List<String> oldTags) {
        List<String> newTags = getPreferTags();
        if (YoujiaLog.DEBUG) YoujiaLog.i("refreshTags prefer tags:" + newTags);
        if (oldTags == null || oldTags.isEmpty()) {
            PushUtils.setTags(mContext, newTags);
            return;
        }

        List<String> toDel = new ArrayList<>();
        List<String> toAdd = new ArrayList<>(newTags);
        for (String newTag : newTags) {
            if (oldTags.contains(newTag)) {
                toAdd.remove(newTag);
            }
        }

        for (String oldTag : oldTags) {
            if (!newTags.contains(oldTag)) {
                toDel.add(oldTag);
            }
        }

        if (!toAdd.isEmpty()) {
            if (YoujiaLog.DEBUG) YoujiaLog.d("New Tags:" + toAdd);
            PushUtils.setTags(mContext, toAdd);
        }

        if (!toDel.isEmpty()) {
            if (YoujiaLog.DEBUG) YoujiaLog.d("Del Tags:" + toDel);
            PushUtils.delTags(mContext, toDel);
        }

        if (toAdd.isEmpty() && toDel.isEmpty()) {
            if (YoujiaLog.DEBUG) YoujiaLog.d("No Change In Tags");
        }
    }

    /**
     * Fetches an upload token for the school key. handleReqUptokenInternal caches the response
     * before the caller's listener sees it, and errors go straight to errorListener.
     */
    private void reqUptoken(final Response.Listener<Cloud.Uptoken> listener, Response.ErrorListener errorListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("key", schoolKey);
        GetUptokenReq tokenReq = new GetUptokenReq(params, new Response.Listener<Cloud.Uptoken>() {
            @Override
            public void onResponse(Cloud.Uptoken uptoken) {
                handleReqUptokenInternal(uptoken);
                if (listener != null) {
                    listener.onResponse(uptoken);
                }
            }
        }, errorListener);
        Volley.newRequestQueue(mContext).add(tokenReq);
    }

    public static void setAlarmHasBeenSet(Context context) {
        putLong(context, "alarm_has_been_set", System.currentTimeMillis());
    }

    private void setPlatform(int platform) {
        this.platform = platform;
    }

    /**
     * Push tags are stored as one '#'-joined string, so a tag must not contain '#'. Example: "a#
     * b##c" gives [a, b, c]; null or empty gives an empty immutable list.
     */
    private static List<String> splitTags(String tagsString) {
        return Str.isEmpty(tagsString) ? Collections.<String>emptyList() :
                Splitter.on('#').trimResults().omitEmptyStrings().splitToList(tagsString);
    }

    private void startPushWork() {
    }

    public void addTag(String tag) {
        addTags(Arrays.asList(tag));
    }

    /**
     * Merges tags into the stored set, with new tags first and then the old ones: old [a, b] plus
     * [b, c] saves [c, a, b]. Nothing is written when every tag is already stored, and duplicates
     * inside the argument are kept.
     */
    public void addTags(List<String> tags) {
        if (tags == null || tags.isEmpty()) return;
        List<String> oldTags = getSettedTags();
        if (oldTags.isEmpty()) {
            saveTags(tags);
        } else {
            List<String> addTags = Lists.newArrayList();
            for (String tag : tags) {
                if (!oldTags.contains(tag)) {
                    addTags.add(tag);
                }
            }
            if (!addTags.isEmpty()) {
                addTags.addAll(oldTags);
                saveTags(addTags);
            }
        }
    }

    /**
     * Can throw BaseLogin.CurrentNotAllowException while the lock is in its backoff window.
     */
    public boolean checkHomeLockPassword(String password) {
        return getHomeLock().checkPassword(password);
    }

    public String createAvatarName() {
        String oldAvatarName = getAvatarName();
        return createAvatarNameFromOld(oldAvatarName);
    }

    /**
     * Builds md5(email)_N.jpg, where N is one more than the number after the first '_' of the old
     * name, or 1 when there is none. Example: "x_3.jpg" gives md5_4.jpg. A non-numeric counter
     * makes Integer.valueOf throw NumberFormatException.
     */
    public String createAvatarNameFromOld(String oldAvatarName) {
        int number = 1;
        String md5 = HashUtils.md5(email);
        if (Str.isNotEmpty(oldAvatarName)) {
            String[] parts = oldAvatarName.split("\\.")[0].split("_");
            if (parts.length > 1) {
                number = Integer.valueOf(parts[1]) + 1;
            }
        }
        return md5 + "_" + number + ".jpg";
    }

    /**
     * Stores an empty string, which splitTags reads back as no tags.
     */
    public void deleteAllTags() {
        putString("push_tags", "");
    }

    /**
     * Removes the given tags from the stored set. It returns without writing when either list is
     * empty, and an emptied list is saved as "".
     */
    public void deleteTags(List<String> tags) {
        List<String> oldTags = getSettedTags();
        if (tags.isEmpty() || oldTags.isEmpty()) return;
        List<String> newTags = Lists.newArrayList();
        newTags.addAll(oldTags);
        newTags.removeAll(tags);
        saveTags(newTags);
    }

    /**
     * Shows a progress dialog titled after the target and runs startReqTarget. An empty message
     * from the target's result handler counts as success and goes to reqTargetSuccess; any other
     * message is shown as a failure toast.
     */
    @Override
    public void doRefresh(final Activity activity, final AcademicAuthInfo info) {
        DialogMaster.showProgressDialog(activity, activity.getString(info.getTarget().reqTitleResId()));
        startReqTarget(info, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DialogMaster.dismissDialog();
                String msg = info.getTarget().getResultHandler(mContext).handleResponse(s);
                if ("".equals(msg)) {
                    reqTargetSuccess(info);
                } else {
                    Toasts.showFailure(mContext, msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogMaster.dismissDialog();
                Toasts.showFailure(mContext, R.string.network_error_check_and_try_later);
            }
        });
    }

    /**
     * Returns the token only while the user has an email, a token and an unexpired expiry;
     * otherwise it logs and returns null.
     */
    @Nullable
    @Override
    public String getAuthTokenOrNull() {
        if (isYoujiaAuthed()) {
            return getAuthToken();
        } else {
            YoujiaLog.e("NO TOKEN OR EXPIRES");
            return null;
        }
    }

    public String getAvatarName() {
        return getAvatarNameFromUrl(avatar);
    }


    /**
     * Hook for subclasses to supply a module icon by name; when it returns null,
     * getBitmapForModule falls back to the cached icon files.
     */
    protected Bitmap getBitmapByName(String name) {
        return null;
    }

    /**
     * Lookup order: a bundled resource when the module has a positive resource id; otherwise the
     * LRU cache by module name, then getBitmapByName, then the downloaded icon file. Only the file
     * result is reshaped by createIconBitmap and cached, and null comes back when nothing is
     * found.
     */
    public Bitmap getBitmapForModule(Module module) {
        int resId = module.getIconResId();

        Bitmap bitmap = null;
        if (resId > 0) {
            bitmap = BitmapUtils.getBitmap(mContext, resId);
        } else {
            String key = module.name;
            bitmap = sModuleBitmapCache.get(key);

            if (bitmap == null) {
                bitmap = getBitmapByName(key);
                if (bitmap == null) {
                    bitmap = getFromNetworkCachedIcons(module.name);
                    if (bitmap != null) {
                        bitmap = Utilities.createIconBitmap(bitmap, mContext);
                        sModuleBitmapCache.put(key, bitmap);
                    }
                }
            }
        }

        return bitmap;
    }

    public String getCookie() {
        return cookie;
    }

    public Fragment getFragmentByTag(String tag) {
        return null;
    }

    public Lock getHomeLock() {
        return Lock.from(mContext);
    }

    /**
     * Returns the resource URL of the school's first news module, or null when there is none or no
     * school is loaded.
     */
    public String getNewsBaseUrl() {
        List<Module> modules = getSchoolModules();
        if (!modules.isEmpty()) {
            for (Module module : modules) {
                if (module.isNews()) {
                    return module.resUrl;
                }
            }
        }
        return null;
    }

    /**
     * Chooses push tags from the user's state. Without a user: a visitor tag for guests in the
     * NNEZ build, otherwise the import-fail tags when a school is known, otherwise none. With a
     * user: the school key, CET4 and CET6 in GA builds when the local database holds those exams,
     * and the stored VIP tags in VIP builds.
     */
    public List<String> getPreferTags() {
        List<String> tags;
        if (noUser()) {
            if (isGuest() && VersionUtils.IS_NNEZ) {
                tags = Arrays.asList("nnez_visitor");
            } else if (school != null || Str.isNotEmpty(schoolKey)) {
                tags = getImportSubjectFailTags();
            } else {
                tags = Collections.emptyList();
            }
        } else {
            tags = new ArrayList<>();

            if (Str.isNotEmpty(schoolKey)) {
                tags.add(schoolKey);
            }

            if (VersionUtils.isGA()) {
                final TimetableDatabaseHelper helper = TimetableDatabaseHelper.getHelper(mContext);
                if (helper.hasCET4Exam()) {
                    tags.add("CET4");
                }
                if (helper.hasCET6Exam()) {
                    tags.add("CET6");
                }
            }

            if (VersionUtils.isVIP()) {
                List<String> vipPushTags = getVipPushTags();
                if (Fn.bool(vipPushTags)) {
                    tags.addAll(vipPushTags);
                }
            }
        }
        return tags;
    }

    public String getPushId() {
        return pushId;
    }

    /**
     * Loads the school from its stored JSON file on first use; it stays null when the file cannot
     * be read.
     */
    @Override
    public School getSchool() {
        if (school == null) {
            loadSchool();
        }
        return school;
    }

    /**
     * Never returns null: a missing school or a missing module list gives an empty list.
     */
    public List<Module> getSchoolModules() {
        loadSchool();
        return school != null && school.getModules() != null ? school.getModules() : Collections.<Module>emptyList();
    }

    @Override
    public String getSchoolUrl() {
        return ApiClient.getSchoolUrl(schoolKey, userType);
    }

    /**
     * Reads the tags last saved under push_tags, which can differ from what getPreferTags would
     * choose now.
     */
    public List<String> getSettedTags() {
        String tagsString = getString("push_tags", null);
        return splitTags(tagsString);
    }

    public int getSingle() {
        return single;
    }

    public List<RequestTask> getTasks() {
        loadTasks();
        return mRequestTasks;
    }

    /**
     * Never returns null, because readUpToken returns an empty token when nothing valid is stored;
     * callers check expiry instead.
     */
    public Cloud.Uptoken getUpToken() {
        if (mUpToken == null) {
            mUpToken = readUpToken();
        }
        return mUpToken;
    }

    /**
     * Falls back in three steps: the loaded school's modules, then a school config update followed
     * by a reload, then the built-in native modules. Only enabled modules that fit version 2000100
     * are kept, sorted by Module's natural order.
     */
    public List<Module> getUserEnabledModule() {
        List<Module> moduleList = new ArrayList<>();
        List<Module> retModules = new ArrayList<>();
        List<Module> schoolModules = getSchoolModules();
        if (schoolModules.isEmpty()) {
            YoujiaLog.i("Try to update school config.");
            //尝试设置下最新的Module内容
            updateSchoolConfigIfNeed();
            schoolModules = getSchoolModules();
            if (schoolModules.isEmpty()) {
                YoujiaLog.w("Use BasicNativeModules.");
                moduleList.addAll(Modules.getBasicNativeModules());
            } else {
                moduleList.addAll(schoolModules);
            }
        } else {
            moduleList.addAll(schoolModules);
        }

        for (Module module : moduleList) {
            if (module.enable && module.isFitForVersion(2000100)) {
                retModules.add(module);
            }
        }

        Collections.sort(retModules);

        return retModules;
    }

    public String getUsername() {
        return username;
    }

    public List<String> getVipPushTags() {
        return splitTags(getString(VIP_PUSH_TAGS, null));
    }

    public void goReg(Activity activity) {
    }

    /**
     * Applies a successful login: copies identity and token fields from the result, keeps the
     * school, marks the user entered and saves. Subjects from the result are added in the
     * background without removing existing ones, the login broadcast goes out 3 seconds later, and
     * push is restarted.
     */
    public void handleLoginIn(String umail, School school, YoujiaLoginReqResult result) {
        this.schoolKey = school.key;
        email = umail;
        auth_token = result.auth_token;
        expires_at = result.expires_at;

        Student student = result.student;
        sid = student.sid;
        userType = student.type;
        realname = student.realname;
        avatar = student.avatar;
        sex = student.sex;
        single = student.single;
        userid = student.sno; // 使用学号作为用户名

        password = null;// 这次不保存login 的 password

        setSchool(school);
        entered = true;
        save();

        final List<Subject> subjectList = result.student.getSubjectList();
        if (!subjectList.isEmpty()) {
            AsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    Subjects.bulkAddSubject(mContext, subjectList);
                    BroadcastMaster.notifySubjectWidgetUpdate(mContext);
                }
            });
        }

        AsyncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BroadcastMaster.notifyLoginIn(mContext);
            }
        }, 3000);

        PushUtils.restartPush(mContext);
    }

    /**
     * Stores the new account's credentials and token and saves, then uploads the local courses so
     * the server copy matches the device.
     */
    public void handleRegSuccess(String umail, String upassword, LoginedReqResult result) {
        email = umail;
        ypassword = upassword;
        auth_token = result.auth_token;
        expires_at = result.expires_at;
        save();

        Toasts.showSuccess(mContext, "正在同步课程");

        tryUploadSubjects();
        rebind();
    }

    public boolean hasPushAccount() {
        return sid > 10000;
    }

    public void importExamSuccess() {
        AlarmIntentService.startActionExam(mContext, -1);
    }

    public void importSubjectSuccess() {
    }

    /**
     * Shows the avatar from its local file when one exists. Otherwise it shows a placeholder,
     * downloads the image at size × size and saves it for next time. Nothing happens when there is
     * no avatar URL.
     */
    public void initAvatarView(final ImageView view, int size) {
        if (Str.isNotEmpty(getAvatar())) {
            File file = FileUtils.getAvatarFile(mContext, getAvatarName());
            if (file.exists() && file.isFile()) {
                view.setImageURI(Uri.fromFile(file));
            } else {
                view.setImageResource(R.drawable.img_loading_placehoder);
                ImageRequest imageRequest = new ImageRequest(getAvatar(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        view.setImageBitmap(bitmap);
                        saveAvatarBitmap(bitmap);
                    }
                }, size, size, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        YoujiaLog.e("load avatar error:" + volleyError);
                        Toasts.showFailure(mContext, "加载头像失败");
                    }
                });
                Volley.newRequestQueue(mContext).add(imageRequest);
            }
        }
    }

    /**
     * The entered flag counts only while a school is also set.
     */
    public boolean isEntered() {
        return entered && hasSchool();
    }

    public boolean isFromSocial() {
        return false;
    }

    public boolean isGuest() {
        return (userType & TYPE_GUEST) == TYPE_GUEST;
    }

    public boolean isHomeLockEnabled() {
        return USettings.getBoolean(mContext, "pref_enable_home_lock", true);
    }

    /**
     * The fresh-man flag applies only while the user has neither a system account nor an account
     * on this service.
     */
    @Override
    public boolean isNoAccountFreshMan() {
        return noAccountFreshMan && !isSystemUser() && !isYoujiaUser();
    }

    public boolean isOAUser() {
        return false;
    }

    public boolean isPushBind() {
        return isPushBind;
    }

    public boolean isStartDateVerified() {
        return school != null && school.isStartDateVerified();
    }

    public boolean isTeacher() {
        return (userType & TYPE_TEACHER) == TYPE_TEACHER;
    }

    /**
     * True while the current time in seconds is before expires_at plus 15 days, and false without
     * a token. Example: expires_at 1,000,000 gives true until the clock reaches 2,296,000.
     */
    public boolean isTimeToRefreshAuthToken() {
        if (!hasAuthToken()) return false;
        long now = System.currentTimeMillis() / 1000;
        // expires_at 以秒计, 1296000 秒为 15 天
        return expires_at + 1296000L > now;
    }

    public boolean isYoujiaAuthed() {
        return isYoujiaUser() && hasAuthToken() && !isAuthTokenExpires();
    }

    public boolean isYoujiaUser() {
        // An expiry of 100 or less is treated as unset.
        return Str.isNotEmpty(email) && Str.isNotEmpty(auth_token) && expires_at > 100;
    }

    /**
     * Does nothing when a school is already held; a missing file leaves school null.
     */
    @Override
    protected void loadSchool() {
        if (school == null) {
            JSONObject schoolJson = BaseSchool.readSchoolJson(mContext, schoolKey);
            if (schoolJson != null) {
                setSchool(new School(schoolJson));
            }
        }
    }

    /**
     * The stored push tags are dropped from the push service before the preferences that hold them
     * are cleared. schoolKey is still needed to find the school file to delete, so it is blanked
     * only after that deletion.
     */
    @Override
    public void logout() {
        // Drops the push tags from the push service while they can still be read.
        deleteTagsForLogout();
        // Clears every key in settings(). The in-memory fields below are reset separately, because
        // clearing the preferences does not touch them.
        SharedPreferences.Editor editor = settings().edit();
        editor.clear();
        apply(editor);
        entered = false;
        realname = null;
        email = null;
        userid = null;
        password = null;
        logined = false;
        entered = false;
        userSelectedFirstWeekday = 0;
        userSelectedStartDay = null;
        auth_token = null;
        expires_at = 0;
        mUpToken = null;
        ypassword = null;
        avatar = null;
        noAccountFreshMan = false;
        school = null;
        selectedTimeTable = null;
        mRequestTasks = null;
        // Deletion failures are only logged, so logout still finishes.
        try {
            mContext.deleteFile(BaseSchool.schoolFileName(schoolKey));
            mContext.deleteFile(RequestTask.getFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        schoolKey = "";

        // Exam views and the subject widget are told to refresh after the data is gone.
        BroadcastMaster.notifyExamDataChanged(mContext);
        BroadcastMaster.notifySubjectWidgetUpdate(mContext);
        ActivityUtils.clearContactInfo(mContext);

        PushUtils.stopPush(mContext);
    }

    /**
     * Guests and VIP builds are never prompted; other users follow the base rule.
     */
    @Override
    public boolean needPromptAddTimeTable() {
        return !isGuest() && !VersionUtils.isVIP() && super.needPromptAddTimeTable();
    }

    @Override
    public boolean needPromptSetStartDay() {
        return !isGuest() && !VersionUtils.isVIP() && super.needPromptSetStartDay();
    }

    /**
     * One-shot flag: the first call returns true, the default, and stores false, so later calls
     * return false until something stores true again.
     */
    public boolean needRefreshAlarms() {
        boolean retval = getBoolean("need_refresh_alarms", true);
        if (retval) {
            putBoolean("need_refresh_alarms", false);
        }
        return retval;
    }

    /**
     * The lock is enforced only when the setting is on (it defaults to on) and a password exists.
     */
    @Override
    public boolean needUnLock() {
        return isHomeLockEnabled() && Lock.from(mContext).hasHomeLock();
    }

    /**
     * No user means no system account, no account on this service and not yet entered.
     */
    @Override
    public boolean noUser() {
        return !isSystemUser() && !isYoujiaUser() && !entered;
    }

    public void onLogout() {
    }

    /**
     * Hook run at the end of restore, after every field of this class has been read.
     */
    protected void onRestore(SharedPreferences config) {
    }

    public String pushAccount() {
        return String.valueOf(sid);
    }

    /**
     * An icon is added only when none is cached under that name, so an existing entry is never
     * replaced.
     */
    public void putCacheIcon(Module module, Bitmap bitmap) {
        if (bitmap != null && module != null) {
            if (sModuleBitmapCache.get(module.name) == null) {
                sModuleBitmapCache.put(module.name, bitmap);
            }
        }
    }

    /**
     * Parses the token from the qiniu_up_token preference; a missing or unparsable value gives an
     * empty Uptoken instead.
     */
    public Cloud.Uptoken readUpToken() {
        String token = getString("qiniu_up_token", "");
        if (Str.isNotEmpty(token)) {
            JSONObject json;
            try {
                json = JSON.parseObject(token);
                return new Cloud.Uptoken(json);
            } catch (Exception ignored) {
            }
        }

        return new Cloud.Uptoken();
    }

    public void receivePushMessage(String title, String content) {
    }

    public void refreshTags() {
        refreshTags(getSettedTags());

    }

    /**
     * Loads the list if needed and removes the first element equal to request under RequestTask's
     * equals. The file is then rewritten only if a list is loaded.
     */
    public void removeTask(RequestTask request) {
        loadTasks();
        if (mRequestTasks != null) {
            mRequestTasks.remove(request);
        }
        saveTasks();
    }

    /**
     * Adopts the credentials that just worked, clears the fresh-man flag and saves, then runs the
     * success hook for the target that was imported.
     */
    @Override
    public void reqTargetSuccess(AcademicAuthInfo info) {
        userid = info.getUserid();
        password = info.getPassword();
        easid = info.getEasId();
        if (noAccountFreshMan) {
            noAccountFreshMan = false;
        }
        save();
        switch (info.getTarget()) {
            case SUBJECT:
                importSubjectSuccess();
                break;
            case EXAM:
                importExamSuccess();
                break;
            default:
                break;
        }
    }

    @Override
    protected void restore(SharedPreferences config) {
        //首先调用 super.restore()
        super.restore(config);
        // Missing keys fall back to defaults: sid 0, platform -1, userType 0 and single -1.
        sid = config.getLong("sid", 0);
        setPlatform(config.getInt("platform", -1));
        entered = config.getBoolean("entered", false);
        logined = config.getBoolean("logined", false);
        noAccountFreshMan = config.getBoolean("noAccountFreshMan", false);
        userType = config.getInt("userType", 0);
        single = config.getInt("single", -1);
        isPushBind = config.getBoolean("is_push_bind", false);
        pushId = config.getString("pushId", null);
        cookie = config.getString("cookie", null);
        onRestore(config);
    }

    /**
     * isPushBind and pushId are not written here; their setters persist them at once.
     */
    @Override
    public void save() {
        super.save();
        SharedPreferences.Editor editor = editor();
        editor.putLong("sid", sid);
        editor.putInt("userType", userType);
        editor.putInt("single", single);
        editor.putInt("platform", getPlatform());
        editor.putString("cookie", cookie);
        editor.putBoolean("entered", entered);
        editor.putBoolean("logined", logined);
        editor.putBoolean("noAccountFreshMan", noAccountFreshMan);
        apply(editor);
    }

    /**
     * Writes the bitmap as a full-quality JPEG named after the last segment of getAvatar(); an
     * unopenable file is only logged.
     */
    public void saveAvatarBitmap(Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(FileUtils.getAvatarFile(mContext, getAvatarNameFromUrl(getAvatar())));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null or empty input clears the stored tags.
     */
    public void saveTags(List<String> tags) {
        if (tags == null || tags.isEmpty()) {
            deleteAllTags();
        } else {
            putString("push_tags", Joiner.on('#').join(tags));
        }
    }

    /**
     * Returns true without writing when no list is loaded; otherwise returns the result of writing
     * the list as a JSON array to the task file.
     */
    public boolean saveTasks() {
        if (mRequestTasks != null) {
            String data = RequestTask.createJSONArray(mRequestTasks).toJSONString();
            return IOUtils.writeFile(mContext, RequestTask.getFileName(), data);
        }
        return true;
    }

    /**
     * Caches the token in memory and in the qiniu_up_token preference; null is ignored.
     */
    public void saveUpToken(Cloud.Uptoken token) {
        if (token != null) {
            this.mUpToken = token;
            putString("qiniu_up_token", token.toJsonString());
        }
    }

    public void setAuthTokenExpirestAt(long millis) {
        expires_at = millis;
    }

    public boolean setBaseSchool(BaseSchool school) {
        return setSuperSchool(school);
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
        putString("cookie", cookie);
    }

    /**
     * Writes the static flag, so every instance sees the change, and persists it at once.
     */
    public void setEntered(boolean entered) {
        BaseLogin.entered = entered;
        putBoolean("entered", entered);
    }

    public void setNoAccountFreshMan(boolean noAccountFreshMan) {
        BaseLogin.noAccountFreshMan = noAccountFreshMan;
        putBoolean("noAccountFreshMan", noAccountFreshMan);
    }

    /**
     * Persists first, then updates the field. When binding is lost and a rebind is pending, push
     * work is started once and the pending flag is cleared.
     */
    public void setPushBind(boolean pushBind) {
        putBoolean("is_push_bind", pushBind);
        isPushBind = pushBind;
        if (!isPushBind && sNeedRebind) {
            sNeedRebind = false;
            startPushWork();
        }
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
        putString("pushId", pushId);
    }

    /**
     * Keeps the full School here and passes it to the base class as its BaseSchool.
     */
    public boolean setSchool(School school) {
        this.school = school;
        return setBaseSchool(school);
    }

    public boolean setSchoolJson(String schoolJson) {
        setSchool(new School(schoolJson));
        return true;
    }

    public void setSingle(int single) {
        this.single = single;
    }

    /**
     * Acts only for a non-null day that differs from the current one. It records the current term,
     * stores the day and posts it with the school key to the calendar API, where the result is
     * only logged. Alarms are rescheduled without waiting for the post.
     */
    public void setUserSelectedStartDay(final String day) {
        if (DEBUG) YoujiaLog.d("userSelectedStartDay" + "#" + day);
        if (day != null && !day.equals(userSelectedStartDay)) {
            userSelectedStartDay = day;
            putInt("latest_term_of_user_selected_startday", getCurrentTerm());
            putString("userSelectedStartDay", day);
            Volley.newRequestQueue(mContext).add(new StringRequest(Request.Method.POST,
                    ApiClient.API_UPLOAD_CALENDAR,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            YoujiaLog.d("update start time: " + s);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    YoujiaLog.e("update start time failed: " + volleyError.getMessage());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("u", schoolKey);
                    params.put("start_date", day);
                    return params;
                }
            });
            AlarmIntentService.startActionRefreshAndSchedule(mContext);
        }
    }

    /**
     * A null or empty list leaves the stored VIP tags unchanged.
     */
    public void setVipPushTags(List<String> vipPushTags) {
        if (Fn.bool(vipPushTags)) {
            putString(VIP_PUSH_TAGS, Joiner.on("#").join(vipPushTags));
        }
    }

    public void startOARefreshService() {
    }

    public void startRefreshPushTagsService() {
        Intent intent = new Intent(mContext, LoginSyncIntentService.class);
        intent.setAction("com.zenlebex.youjia.action.REFRESH_PUSH_TAGS");
        mContext.startService(intent);
    }

    /**
     * Sends the school key, academic id, credentials and the lowercased target name, so SUBJECT
     * becomes "subject". session and vcode are added only when present.
     */
    @Override
    public void startReqTarget(AcademicAuthInfo info, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("university_code", this.schoolKey);
        params.put("eas_id", info.getEasId());
        params.put("action", info.getTarget().name().toLowerCase());
        params.put("userid", info.getUserid());
        params.put("password", info.getPassword());

        if (Str.isNotEmpty(info.getSessionId())) {
            params.put("session", info.getSessionId());
        }
        if (Str.isNotEmpty(info.getVcode())) {
            params.put("vcode", info.getVcode());
        }

        EasDataReq request = new EasDataReq(params, listener, errorListener);
        Volley.newRequestQueue(mContext).add(request);
    }

    public void startSyncService() {
        Intent intent = new Intent(mContext, LoginSyncIntentService.class);
        mContext.startService(intent);
    }

    public void sync() {
    }

    public void syncContacts(Activity context, boolean forced) {
    }

    /**
     * Uploads each exam that getExpiresExams returns, one request per exam, with no error
     * listener.
     */
    public void syncExam() {
        TimetableDatabaseHelper helper = TimetableDatabaseHelper.getHelper(mContext);
        List<Exam> unFinishedExams = helper.getExpiresExams();
        if (!unFinishedExams.isEmpty()) {
            for (Exam exam : unFinishedExams) {
                uploadExam(exam, null);
            }
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Login{");
        sb.append("user_type=").append(userType);
        sb.append(", userid='").append(userid).append('\'');
        sb.append(", username='").append(username).append('\'');
        sb.append(", password='").append(password).append('\'');
        sb.append(", schoolKey='").append(schoolKey).append('\'');
        sb.append(", isNextTerm=").append(isNextTerm);
        sb.append(", lastAuthedTime=").append(lastAuthedTime);
        sb.append(", school=").append(school);
        sb.append(", email='").append(email).append('\'');
        sb.append(", ypassword='").append(ypassword).append('\'');
        sb.append(", realname='").append(realname).append('\'');
        sb.append(", avatar='").append(avatar).append('\'');
        sb.append(", sex=").append(sex);
        sb.append(", single=").append(single);
        sb.append(", noAccountFreshMan=").append(noAccountFreshMan);
        sb.append(", logined=").append(logined);
        sb.append(", platform=").append(platform);
        sb.append(", entered=").append(entered);
        sb.append(", userSelectedStartDay='").append(userSelectedStartDay).append('\'');
        sb.append(", userSelectedFirstWeekday=").append(userSelectedFirstWeekday);
        sb.append(", auth_token='").append(auth_token).append('\'');
        sb.append(", expires_at=").append(expires_at);
        sb.append(", selectedTimeTable=").append(selectedTimeTable);
        sb.append(", mRequestTasks=").append(mRequestTasks);
        sb.append(", mContext=").append(mContext);
        sb.append(", mUpToken=").append(mUpToken);
        sb.append(", isPushBind=").append(isPushBind);
        sb.append(", pushId=").append(pushId);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Downloads the account's subjects and, on a non-empty result, replaces all local subjects. A
     * server error, an empty list and a network error each give a different failure toast.
     */
    @Override
    public void tryDownloadSubjects(final Activity activity) {
        String string = activity.getString(R.string.downloading);
        DialogMaster.showProgressDialog(activity, string);
        DownloadSubjectsReq request = new DownloadSubjectsReq(getAuthToken(), new Response.Listener<SyncSubjectResult>() {
            @Override
            public void onResponse(SyncSubjectResult syncSubjectResult) {
                DialogMaster.dismissDialog();
                if (syncSubjectResult.hasError()) {
                    Toasts.showFailure(mContext, R.string.download_fail_try_again_or_contact_support);
                    YoujiaLog.e("DOWNLOAD SUBJECT ERROR:" + syncSubjectResult.error);
                } else if (syncSubjectResult.subjects != null && !syncSubjectResult.subjects.isEmpty()) {
                    overrideSubjects(syncSubjectResult.getSubjectList());
                    Toasts.showSuccess(mContext, R.string.download_subjects_success);
                } else {
                    Toasts.showFailure(mContext, "下载没有课程数据,是不是没有上传过呢?如有问题请联系客服");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogMaster.dismissDialog();
                Toasts.showFailure(mContext, R.string.network_error_or_contact_support);
            }
        });
        Volley.newRequestQueue(mContext).add(request);
    }

    /**
     * Uploads every local course and replaces the local subjects with the list the server returns.
     * The shared progress dialog is dismissed in every outcome, and on an empty reply the local
     * and returned counts are logged.
     */
    public void tryUploadSubjects() {
        List<Course> courses = getCourses();
        final int origSize = courses.size();
        JSONObject json = new JSONObject();
        json.put("subjects", Course.createJSONArrayFromCourses(courses));
        UploadSubjectsReq request = new UploadSubjectsReq(getAuthToken(), json, new Response.Listener<SyncSubjectResult>() {
            @Override
            public void onResponse(SyncSubjectResult syncSubjectResult) {
                if (YoujiaLog.DEBUG)
                    YoujiaLog.i("upload subject response:" + syncSubjectResult.toString());
                if (syncSubjectResult.hasError()) {
                    DialogMaster.dismissDialog();
                    Toasts.showFailure(mContext, R.string.upload_fail_try_again_or_contact_support);
                    YoujiaLog.e("UPLOAD SUBJECT ERROR:" + syncSubjectResult.error);
                } else if (syncSubjectResult.subjects != null && !syncSubjectResult.subjects.isEmpty()) {
                    overrideSubjects(syncSubjectResult.getSubjectList());
                    DialogMaster.dismissDialog();
                    Toasts.showSuccess(mContext, R.string.upload_subjects_success);
                } else {
                    DialogMaster.dismissDialog();
                    Toasts.showFailure(mContext, R.string.upload_fail_try_again_or_contact_support);
                    if (syncSubjectResult.subjects != null) {
                        YoujiaLog.e("orig size = " + origSize + ",new size=" + syncSubjectResult.subjects.size());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogMaster.dismissDialog();
                YoujiaLog.d("upload subject error:" + volleyError);
                Toasts.showFailure(mContext, R.string.network_error_or_contact_support);
            }
        });
        Volley.newRequestQueue(mContext).add(request);
    }

    public int unreadMessageCount() {
        return 0;
    }

    /**
     * Fetches the school config JSON with OkHttp.get, which returns the body directly, then
     * replaces the held school and starts the module icon update. An IOException or JSONException
     * is logged and swallowed.
     */
    public void updateSchoolConfigIfNeed() {
        if (!Fn.isEmpty(getSchoolKey())) {
            String url = TimeTableApp.appConfig().getSchoolUrl(getSchoolKey());
            try {
                String schoolJson = OkHttp.get(url);
                setSchoolJson(schoolJson);
                LoginSyncIntentService.startUpdateModuleIcon(mContext);
            } catch (IOException | JSONException e) {
                if (YoujiaLog.DEBUG) e.printStackTrace();
                YoujiaLog.e(e.getMessage());
            }
        }
    }

    /**
     * Uses the cached upload token unless it is null or expired. Otherwise it requests a fresh
     * token and uploads once that arrives, with request errors sent to errorListener.
     */
    public void uploadAvatar(final String path, final String key, Response.ErrorListener errorListener, final JSONObjectRet ret) {
        Cloud.Uptoken token = getUpToken();
        if (token == null || token.isExpires()) {
            reqUptoken(new Response.Listener<Cloud.Uptoken>() {
                @Override
                public void onResponse(Cloud.Uptoken uptoken) {
                    uploadAvatarInternal(path, key, ret, uptoken.token);
                }
            }, errorListener);
        } else {
            uploadAvatarInternal(path, key, ret, token.token);
        }
    }

    /**
     * Uploads the local file at path under key with CRC checking; ret receives the result.
     */
    protected void uploadAvatarInternal(String path, String key, JSONObjectRet ret, String token) {
        PutExtra putExtra = new PutExtra();
        putExtra.checkCrc = 1;
        putExtra.params.put("x:arg", "value");

        File file = new File(path);

        Uri uri = Uri.fromFile(file);

        IO.putFile(mContext, token, key, uri, putExtra, ret);
    }

    /**
     * Adds this device's installation id to the exam JSON and uploads it. On ok, the server's eid
     * is stored and the exam is marked updated in the database; otherwise the error goes to
     * listener when one was given.
     */
    public void uploadExam(final Exam exam, final Response.ErrorListener listener) {
        JSONObject json = exam.toJson();
        json.put("device_id", Login.installationId(mContext));
        UploadExamReq req = new UploadExamReq(getAuthTokenOrNull(), json.toJSONString(),
                new Response.Listener<UploadExamResult>() {
                    @Override
                    public void onResponse(UploadExamResult result) {
                        if (result.ok) {
                            exam.eid = result.eid;
                            exam.markUpdated();
                            TimetableDatabaseHelper.getHelper(mContext).updateExam(exam);
                            YoujiaLog.i("upload exam response:" + result);
                        } else if (listener != null) {
                            listener.onErrorResponse(new VolleyError(result.error));
                        }
                    }
                }, listener);
        Volley.newRequestQueue(mContext).add(req);
    }

    /**
     * Thrown by Lock.checkPassword during the backoff window; millis is the time left until the
     * next check is allowed.
     */
    public static class CurrentNotAllowException extends RuntimeException {
        public final long millis;

        public CurrentNotAllowException(long millis) {
            this.millis = millis;
        }
    }
}
