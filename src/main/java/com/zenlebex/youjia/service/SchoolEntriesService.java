/*
 * Keeps a local SQLite copy of the school list and orders it around the device's position. On each
 * start the worker thread first syncs the database with the server's add, edit and delete lists.
 * If no position is cached, it then starts the location client and waits until the callback
 * releases a latch. The callback loads the full list into the static cache, filters the schools
 * that match the located province and city, sorts them by distance, records the counts and posts a
 * loaded event. Static fields hold these results for other screens, and sIsLoading stops
 * startLoading from launching a second run while one is active.
 */
package com.zenlebex.youjia.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.zenlebex.timetable.event.SchoolEntriesLoadedEvent;
import com.zenlebex.timetable.http.SchoolEntriesRequest;
import com.zenlebex.timetable.util.USettings;
import com.zenlebex.youjia.api.ApiClient;
import com.zenlebex.youjia.model.LocationSchoolEntry;
import com.zenlebex.youjia.model.SimpleLocation;
import com.zenlebex.youjia.util.UmengHelper;
import com.zenlebex.youjia.util.YoujiaLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

import zenlebex.G;

/**
 * 获取定位信息后，整理所有的学校列表，把周边的放在前面
 */
public class SchoolEntriesService extends IntentService {
    // 所有的学校列表
    public static List<LocationSchoolEntry> sSchoolEntries = null;
    // 周边的学校列表
    public static List<LocationSchoolEntry> sLocalSchoolEntries = null;
    // 学校总数
    public static int sAllSchoolCount;
    // 周边学校数
    public static int sLocalSchoolCount;
    // 定位结果，是一种简化地址
    public static volatile SimpleLocation sLocation = null;
    // 百度定位客户端
    private LocationClient mLocationClient;
    // Opened by the location callback; the worker waits on it, since onDestroy stops the client.
    private volatile CountDownLatch mLocated = new CountDownLatch(1);
    // 服务运行时的参考对象
    Context mContext;

    /**
     * Set by startLoading and cleared by the location callback or onDestroy; while it is true,
     * further startLoading calls do nothing. It is volatile so that a write made on one thread is
     * seen by callers on another.
     */
    static volatile boolean sIsLoading = false;

    // 本地学校数据库路径
    private static String sSchoolDBPath = null;

    // 从assets里复制文件到databases目录
    private static boolean copyAssetsToFilesystem(Context ctx, String assetsSrc, String des) {
        // Returns true only when the whole asset was copied; any exception is logged, both streams
        // are closed and false is returned.
        boolean result = false;
        Log.i(SchoolEntriesService.class.getName(), "Copy " + assetsSrc + " to " + des);
        InputStream istream = null;
        OutputStream ostream = null;
        try {
            File outFile = new File(des);
            // An existing destination is deleted so the copy starts from an empty file; otherwise
            // only the immediate parent directory is created.
            if (outFile.exists()) {
                outFile.delete();
            } else {
                File parentDir = outFile.getParentFile();
                parentDir.mkdir();
            }
            AssetManager am = ctx.getAssets();
            istream = am.open(assetsSrc);
            ostream = new FileOutputStream(des);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = istream.read(buffer)) > 0) {
                ostream.write(buffer, 0, length);
            }
            istream.close();
            ostream.close();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (istream != null) {
                    istream.close();
                }
                if (ostream != null) {
                    ostream.close();
                }
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
        return result;
    }

    // 删除本地学校数据库文件
    public static void deleteOldSchoolDBFile() {
        // Once the file is removed, the next openSchoolsDB call fails to open it and copies the
        // bundled asset again.
        File file = new File(getSchoolDBPath());
        if (file.exists()) {
            file.delete();
        }
    }

    private int getAllSchoolCount() {
        // Opens and closes its own connection; returns 0 when the database cannot be opened or the
        // table is empty.
        int count = 0;
        SQLiteDatabase db = openSchoolsDB(mContext);
        if (db != null) {
            String sql = "SELECT COUNT(*) FROM schools";
            Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds whenever the query
            // runs.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            db.close();
        }
        return count;
    }

    // 本地学校表
    public static synchronized List<LocationSchoolEntry> getAllSchoolEntries(Context ctx) {
        // Once filled, the cache is returned as is; nothing in this class refreshes it, so later
        // database changes only show after sSchoolEntries is reset. The method is synchronized so
        // the location callback and the loading thread cannot both fill it.
        if (sSchoolEntries != null) {
            return sSchoolEntries;
        }
        List<LocationSchoolEntry> entries = new ArrayList<LocationSchoolEntry>();
        SQLiteDatabase db = openSchoolsDB(ctx);
        if (db != null) {
            LocationSchoolEntry entry = null;
            String code, name, qs, province, city, location;
            String sql = "SELECT * from schools";
            Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, null);
            // Stores the total row count here; the location callback later overwrites it with the
            // nearby count or 0.
            sLocalSchoolCount = cursor.getCount();

            while (cursor.moveToNext()) {
                code = cursor.getString(cursor.getColumnIndex("code"));
                name = cursor.getString(cursor.getColumnIndex("name"));
                // qs is always null here because no column is read for it.
                qs = null;
                province = cursor.getString(cursor.getColumnIndex("province"));
                city = cursor.getString(cursor.getColumnIndex("city"));
                location = cursor.getString(cursor.getColumnIndex("location"));
                entry = new LocationSchoolEntry(code, name, qs, province, city, location);
                entries.add(entry);
            }
            db.close();
            // When the database cannot be opened, the empty list is returned but not cached, so
            // the next call tries again.
            sSchoolEntries = entries;
        }
        return entries;
    }

    public static String getSchoolDBPath() {
        // The path is derived once from the files directory by replacing its last segment, e.g.
        // /data/data/pkg/files becomes /data/data/pkg/databases/schools.db.
        if (sSchoolDBPath == null) {
            String filesDir = G.ctx().getFilesDir().getPath();
            sSchoolDBPath = filesDir.substring(0, filesDir.lastIndexOf(File.separator) + 1) + "databases" + File.separator + "schools.db";
        }
        return sSchoolDBPath;
    }

    // 打开学校DB文件，先尝试/data/包名/databases，获取不到，就/assets/复制过去，再试试
    public static SQLiteDatabase openSchoolsDB(Context ctx) {
        SQLiteDatabase db = null;
        String dbpath = getSchoolDBPath();
        try {
            // Opening without a create flag fails when the file is missing or cannot be opened;
            // that failure is swallowed so the copy below runs.
            db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
        }
        if (db == null) {
            try {
                // The copy result is ignored; if the copy failed, the second open throws, which is
                // logged, and null is returned. Callers must check for null and close the handle.
                copyAssetsToFilesystem(ctx, "schools.db", dbpath);
                db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return db;
    }

    // 解析最新的学校数据库
    private void parseUpdateSchoolEntriesResponse(String response) {
        // Expects an object with ok and data, where data holds the add, edit and delete arrays;
        // when ok is false the table is left unchanged.
        YoujiaLog.i(response);
        SQLiteDatabase db = null;
        try {

            JSONObject jsonObj = JSONObjectInstrumentation.init(response);
            boolean ok = jsonObj.getBoolean("ok");
            if (ok) {
                // The response is parsed a second time to reach data.
                jsonObj = JSONObjectInstrumentation.init(response).getJSONObject("data");
                db = openSchoolsDB(mContext);
                // 需要插入的数据
                JSONArray addedJsonArray = jsonObj.getJSONArray("add");
                JSONObject jo;
                String code, name, province, city, location;
                String insertSql = "INSERT INTO schools VALUES (?, ?, ?, ?, ?)";
                // Each item is applied on its own, so a malformed item or a failed statement is
                // logged and skipped while the rest still apply. Values are bound by position, so
                // the table's columns must be in the order code, name, province, city, location.
                for (int i = 0, size = addedJsonArray.length(); i < size; i++) {
                    jo = (JSONObject) addedJsonArray.get(i);
                    try {
                        code = jo.getString("code");
                        name = jo.getString("name");
                        province = jo.getString("province");
                        city = jo.getString("city");
                        location = jo.getString("location");
                        Object[] bindArgs = new Object[] { code, name, province, city, location };
                        SQLiteInstrumentation.execSQL(db, insertSql, bindArgs);
                    } catch (Exception ex) {
                        YoujiaLog.d(ex.getMessage());
                    }
                }
                // With no transaction, a missing edit or delete array throws to the outer catch
                // after the earlier rows have already been written.
                JSONArray editedJsonArray = jsonObj.getJSONArray("edit");
                String updateSql = "UPDATE schools SET name=?, province=?, city=?, location=? WHERE code=?";
                for (int i = 0, size = editedJsonArray.length(); i < size; i++) {
                    jo = (JSONObject) editedJsonArray.get(i);
                    try {
                        name = jo.getString("name");
                        province = jo.getString("province");
                        city = jo.getString("city");
                        location = jo.getString("location");
                        code = jo.getString("code");
                        // code is bound last to match the WHERE placeholder.
                        Object[] bindArgs = new Object[] { name, province, city, location, code };
                        SQLiteInstrumentation.execSQL(db, updateSql, bindArgs);
                    } catch (Exception ex) {
                        YoujiaLog.d(ex.getMessage());
                    }
                }
                JSONArray deletedJsonArray = jsonObj.getJSONArray("delete");
                String deleteSql = "DELETE FROM schools WHERE code=?";
                for (int i = 0, size = deletedJsonArray.length(); i < size; i++) {
                    try {
                        // delete holds plain code strings, not objects.
                        code = deletedJsonArray.getString(i);
                        Object[] bindArgs = new Object[] { code };
                        SQLiteInstrumentation.execSQL(db, deleteSql, bindArgs);
                    } catch (Exception ex) {
                        YoujiaLog.d(ex.getMessage());
                    }
                }
            }
        } catch (Exception err) {
            YoujiaLog.d(err.getMessage());
        } finally {
            // Closed in finally, so the handle is released whether or not parsing failed.
            if (db != null) {
                db.close();
            }
        }
    }

    // 以城市为基准，以距离排序
    public static void sortByDistance(List<LocationSchoolEntry> list) {
        // Sorts ascending by distance to sLocation, nearest first; e.g. entries at distances 3.2
        // and 0.8 end up ordered 0.8, 3.2. sLocation is read on every comparison, so it must be
        // set before the call.
        Collections.sort(list, new Comparator<LocationSchoolEntry>() {
            @Override
            public int compare(LocationSchoolEntry lhs, LocationSchoolEntry rhs) {
                float ld = lhs.distanceTo(sLocation);
                float rd = rhs.distanceTo(sLocation);
                return ld == rd ? 0 : (ld < rd ? -1 : 1);
            }
        });
    }

    // 启动定位
    public static void startLoading(Context ctx) {
        // Clears the cached position so the new run locates again.
        if (!sIsLoading) {
            sLocation = null;
            sIsLoading = true;
            ctx.startService(new Intent(ctx, SchoolEntriesService.class));
        }
    }

    /**
     * 定位结果Callback
     */
    public void handleReceiveLocation(BDLocation location) {
        // The full list loads first (cached, so the loading thread can't redo it later): it stores the
        // total in sLocalSchoolCount, which the result below then sets to the nearby count.
        getAllSchoolEntries(mContext);

        // Without province and city the local filtering cannot run, so the cached lists stay as
        // they were.
        if (location == null || location.getProvince() == null || location.getCity() == null) {
            YoujiaLog.e("定位失败 location=" + location);
            UmengHelper.reportGetLocationFail(mContext);
            // No nearby schools: every school is one to search for.
            sLocalSchoolCount = 0;
        } else {
            sLocation = new SimpleLocation();
            sLocation.lat = location.getLatitude();
            sLocation.lng = location.getLongitude();
            String province = location.getProvince();
            // 省份
            if (province != null) {
                // Keeps only the first two characters of the province name, which the query later
                // matches with LIKE.
                province = province.substring(0, 2);
            }
            sLocation.province = province;
            String city = location.getCity();
            // 城市
            if (city != null) {
                // The city is stored with its suffix removed, so the LIKE match in
                // handleSchoolEntriesWithLocation can still find city names that carry a suffix.
                city = LocationSchoolEntry.removeCitySuffix(city);
            }
            sLocation.city = city;
            // 区县
            sLocation.district = location.getDistrict();
            if (YoujiaLog.INFO) {
                YoujiaLog.i("定位结果=" + sLocation);
            }
            UmengHelper.reportGetLocationSuccess(mContext, sLocation);
            // Runs only with a full position, so the nearby list and count are replaced only on
            // success.
            handleSchoolEntriesWithLocation();
            if (YoujiaLog.INFO) {
                YoujiaLog.i("Done! post event");
            }
        }
        // Counted from the database after the server sync rather than from the cached list.
        sAllSchoolCount = getAllSchoolCount();
        // Posted on failure too: with sLocation null the pick-school screen shows its fail view.
        EventBus.getDefault().post(new SchoolEntriesLoadedEvent());
        sIsLoading = false;
        // Releases the worker waiting in onHandleIntent, which then goes on to return and lets the
        // service stop.
        mLocated.countDown();
    }

    // 针对当前位置给学校列表排序，放在sLocalSchoolEntries里
    public void handleSchoolEntriesWithLocation() {
        // 必然是在定位之后
        if (sLocation != null) {
            // Uses its own connection, separate from the one getAllSchoolEntries opens.
            SQLiteDatabase db = openSchoolsDB(mContext);
            if (db != null) {
                List<LocationSchoolEntry> localCityEntries = new ArrayList<LocationSchoolEntry>();
                LocationSchoolEntry entry = null;
                String code, name, qs, province, city, location;
                if (YoujiaLog.DEBUG) {
                    YoujiaLog.d("刷选出本地学校");
                }
                String sql = "SELECT * from schools WHERE province like ? AND city like ?";
                // Both values are wrapped in % for substring matching; a null field becomes the
                // text "%null%" through string concatenation.
                String[] selectionArgs = new String[] { "%" + sLocation.province + "%", "%" + sLocation.city + "%" };
                Cursor cursor = SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
                // The number of matching rows becomes the nearby count that other screens read.
                sLocalSchoolCount = cursor.getCount();
                while (cursor.moveToNext()) {
                    code = cursor.getString(cursor.getColumnIndex("code"));
                    name = cursor.getString(cursor.getColumnIndex("name"));
                    qs = null;
                    province = cursor.getString(cursor.getColumnIndex("province"));
                    city = cursor.getString(cursor.getColumnIndex("city"));
                    location = cursor.getString(cursor.getColumnIndex("location"));
                    entry = new LocationSchoolEntry(code, name, qs, province, city, location);
                    localCityEntries.add(entry);
                }
                db.close();
                // 排序
                if (!localCityEntries.isEmpty()) {
                    if (YoujiaLog.INFO) {
                        YoujiaLog.i("sort by distance");
                    }
                    sortByDistance(localCityEntries);
                    if (YoujiaLog.INFO) {
                        YoujiaLog.d("sort by distance Done!");
                    }
                }
                if (YoujiaLog.INFO) {
                    YoujiaLog.i("localCityEntries:" + localCityEntries);
                }
                // The list is replaced even when empty; it is left unchanged when the database
                // cannot be opened.
                sLocalSchoolEntries = localCityEntries;
            }
        } else {
            YoujiaLog.w("定位未完成，无法处理学校列表！");
        }
    }

    public SchoolEntriesService() {
        // The name is given to the worker thread that IntentService creates.
        super("LocationSchoolEntriesService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();

        LocationClientOption option = new LocationClientOption();
        // The location request gives up after 10 seconds.
        option.setTimeOut(10 * 1000);
        // 打开GPS
        option.setOpenGps(true);
        // 需要地址信息
        option.setIsNeedAddress(true);

        // Created once for each service instance; the listener forwards every result to
        // handleReceiveLocation.
        mLocationClient = new LocationClient(mContext, option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                handleReceiveLocation(location);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reached after the worker had its location or gave up waiting for it; sIsLoading is
        // cleared here for the case where the location callback never arrived.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            sIsLoading = false;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The sync runs before locating, so the filtering and counts in the callback see the
        // updated table.
        updateSchoolDB();
        if (sLocation == null) {
            // A new latch is made for each intent, since a latch already counted down by an
            // earlier run would let await return at once.
            mLocated = new CountDownLatch(1);
            if (!mLocationClient.isStarted()) {
                mLocationClient.start();
            }
            mLocationClient.requestLocation();
            // The result comes back asynchronously, and the service is destroyed once this method
            // returns, so the worker waits for it: twice the client's 10 s time-out at most.
            try {
                // A time-out or an interrupt is not treated as an error; the method goes on
                // without a position.
                mLocated.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }
        // load sSchoolEntries
        Thread loadingThread = new Thread() {
            @Override
            public void run() {
                getAllSchoolEntries(mContext);
            }
        };
        // Fills the cache off the worker thread; when the callback has already filled it,
        // getAllSchoolEntries returns straight away.
        loadingThread.start();
    }

    /**
     * 同步学校列表：启动时总要去服务器刷新，如果失败，就算了
     */
    public void updateSchoolDB() {

        // The URL is built from a fixed argument.
        String url = ApiClient.getUpdateSchoolDBUrl("20150518");
        if (YoujiaLog.INFO) {
            YoujiaLog.i("SchoolList From " + url);
        }
        RequestFuture<String> future = RequestFuture.newFuture();
        // A new request queue is made for each call. future serves as both the success and the
        // error listener, so get either returns the body or throws ExecutionException.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        SchoolEntriesRequest request = new SchoolEntriesRequest(url, future, future);
        queue.add(request);
        try {
            // 最多等待24秒
            String response = future.get(24, TimeUnit.SECONDS);
            // 解析数据，更新数据库
            parseUpdateSchoolEntriesResponse(response);
            // The date is saved once any reply arrives, even when parsing finds ok false or fails.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String lastUpdateDate = dateFormat.format(new Date());
            USettings.putString(mContext, "pref_schools_db_last_update_date", lastUpdateDate);
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            YoujiaLog.e("SchoolList load failed from " + url + " caused by " + e.getMessage());
            // A failed sync is reported with the URL and cause, and the existing local database
            // stays in use.
            UmengHelper.reportLoadSchoolListFailed(mContext, sLocation, url + "#" + e.getMessage());
        }
    }

}
