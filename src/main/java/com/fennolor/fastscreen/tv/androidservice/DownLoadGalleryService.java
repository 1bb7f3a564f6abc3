/*
 * Downloads a zip of background pictures, unpacks it into app storage, and records the picture
 * paths both in the "picture" table and in the global list on AppGlobalData. onCreate reads the
 * stored version from preferences and, when TV info is available, requests the poster info. From
 * then on each step posts the next one to mHandler, so the JSON reply, version check, download,
 * unzip and database rewrite run in that order on the main thread. The version in preferences is
 * written only after the new paths are committed, so an update cut off earlier starts again on the
 * next run.
 */
package com.fennolor.fastscreen.tv.androidservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennolor.fastscreen.tv.R;
import com.fennolor.fastscreen.tv.activity.App;
import com.fennolor.fastscreen.tv.db.PictureOpenHelper;
import com.fennolor.fastscreen.tv.entity.GetPosterInfo;
import com.fennolor.fastscreen.tv.entity.MusicBgBean;
import com.fennolor.fastscreen.tv.entity.TVInfo;
import com.fennolor.fastscreen.tv.globaldata.AppGlobalData;
import com.fennolor.fastscreen.tv.utils.FileUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 当前类注释:下载更新背景相关图片
 */

public class DownLoadGalleryService extends Service {

    /**
     * The message codes form one chain run through mHandler. The versions are compared; then
     * either the stored paths are loaded and checked for existence, or the package is downloaded,
     * unzipped and written to the database. Both routes end in HANDLER_UPDATE_SUCCEED, and every
     * failure falls back to the stored paths, which are then not downloaded again.
     */
    private final static int HANDLER_CREATE_NOTIFY_VIEW = 1;//创建一个更新的通知窗口
    private final static int HANDLER_COMPARE_VRSION = 2;//比较版本
    private final static int HANDLER_DOWN_LOAD_FILE = 3;//下载壁纸文件
    private final static int HANDLER_UPDATE_FAILED = 4;//更新失败
    private final static int HANDLER_REMOVE_NOTIFY_VIEW = 5;//从WindowManager移除视图
    private final static int HANDLER_UNZIP = 6;//解压文件
    private final static int HANDLER_LOADING_RATE = 7;//更新下载速率
    private final static int HANDLER_DELETE_SAVE_PICTURES_INFO = 8;//储存更新的图片信息到数据库
    private final static int HANDLER_SAVE_PICTURES_INFO = 9;//获取更新的图片信息到全局
    private final static int HANDLER_UPDATE_SUCCEED = 10;//更新成功
    private final static int HANDLER_CHECK_ISREAL_EXISTS_PICTURES = 11;//检测本地是否存在有效的图片路径


    private static final String TAG = DownLoadGalleryService.class.getSimpleName();
    private static final String FILE_NAME = "picture.zip"; //下载保存图片的包名
    private static final String IMAGE_TYPE = ".jpg";//图片后缀名
    private static final String SHARED_XML = "pictureversionname";
    private static final String SHARED_KEY = "poster_versions";
    /**
     * Used when no version has been stored yet; the fetched version is compared with it as it
     * stands, so a first run downloads unless the server reports exactly "-1".
     */
    private static final String SHARED_DEFAULT_VAULE = "-1";
    SharedPreferences sharedPreferences;
    /**
     * The editor is written only in deleteAndsavePicturesInfo, after the new rows are committed.
     */
    SharedPreferences.Editor editor;

    /**
     * BASE_CACHE_PATH holds both the downloaded zip and its unpacked files; BASE_PATH receives
     * them only after a checked, successful unzip.
     */
    private String FULL_PATH;//下载保存图片的包名的全路径
    private String BASE_PATH;//存在图片的父级文件夹路径
    private String BASE_CACHE_PATH;//保存解压文件的缓存路径
    String currentVersionName;//当前版本名
    String downVersionName;//下载版本名
    /**
     * One list shared by the database read, the folder scan and the global field; each filler
     * clears it first.
     */
    private ArrayList<String> picturePaths = new ArrayList<>();
    private TVInfo tvInfo;
    private MusicBgBean musicBgBean;
    private LayoutInflater mLayoutInflater;
    private View mView;
    private WindowManager.LayoutParams mLayoutParams;
    private WindowManager mWindowManager;
    private TextView tv_notify_tip;
    private TextView tv_notify_rate;
    private String url;
    /**
     * Never reset within this service instance: once set, the success text is not shown and
     * missing files no longer start a download, which keeps the failure route from looping.
     */
    private boolean updateFailed;//本次更新已失败,之后只读取原有数据

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * android 2.0以下的要复写的方法
     * 如果想做兼容的话就这样写
     *
     * @param intent
     * @param startId
     */
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onCreate() {
        // All three paths sit under the app's internal files directory, so no storage permission
        // is involved.
        BASE_PATH = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "DownLoadGallery";
        BASE_CACHE_PATH = getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "CacheGallery";
        FULL_PATH = BASE_CACHE_PATH + File.separator + FILE_NAME;

        //获取当前图片版本名
        sharedPreferences = getSharedPreferences(SHARED_XML, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Read once here; compareVrsion compares every later reply against this value.
        currentVersionName = sharedPreferences.getString(SHARED_KEY, SHARED_DEFAULT_VAULE);

        //下载详细信息对应的json数据JavaBean
        obtainJsonData();
    }

    /**
     * Without TV info no request is made and no message is posted, so on that route this service
     * neither loads the stored paths nor sets the global list.
     */
    private void obtainJsonData() {
        //得到电视信息
        tvInfo = AppGlobalData.getTvInfo();
        if (tvInfo != null) {
            //拼接请求地址
            url = GetPosterInfo.host + "api/getPosterInfo.json?";
            //执行json与JavaBean对象的转化
            getJson2JavaBean();
        }

    }

    @SuppressLint("InflateParams")
    private void createNotifyView() {
        //创建一个WindowManager
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayoutInflater = LayoutInflater.from(this);
        // A fixed-size overlay in the bottom right corner that does not take key focus, so input
        // keeps going to the window beneath it.
        mLayoutParams = new WindowManager.LayoutParams(//固定的通知窗口
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        mLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        mView = mLayoutInflater.inflate(R.layout.lay_notification, null);//这个布局就是一个普通的布局
        tv_notify_tip = (TextView) mView.findViewById(R.id.tv_notify_tip);
        tv_notify_rate = (TextView) mView.findViewById(R.id.tv_notify_rate);
        // The view is shown at once and stays until HANDLER_REMOVE_NOTIFY_VIEW is handled.
        mWindowManager.addView(mView, mLayoutParams);//显示出来的通知

    }

    private void getJson2JavaBean() {

        // The query carries the TV platform and client from TVInfo, so the reply can differ per
        // device.
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("app_name", "FastCast");
        params.addQueryStringParameter("poster_type", "music_bg");
        params.addQueryStringParameter("tv_tpye", tvInfo.getTvPlatform());
        params.addQueryStringParameter("tv_client", tvInfo.getTvClient());
        KLog.d(TAG, params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                KLog.json(result);
                Type type = new TypeToken<MusicBgBean>() {
                }.getType();
                // The parsed bean is kept in a field because compareVrsion and downloadFile both
                // read its first poster entry later.
                musicBgBean = new Gson().fromJson(result, type);
                mHandler.sendEmptyMessage(HANDLER_COMPARE_VRSION);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                KLog.d(TAG, ex);
                // A failed request takes the failure route, which falls back to the paths already
                // stored.
                mHandler.sendEmptyMessage(HANDLER_UPDATE_FAILED);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @SuppressLint("DefaultLocale")
    protected boolean compareVrsion() {
        KLog.d(TAG, "Enter compareVrsion!");
        boolean flag = false;
        if ((musicBgBean != null) && (musicBgBean.getPosterInfo().size() > 0)) {
            KLog.d(TAG, musicBgBean.getPosterInfo().get(0).getPosterVersions());
            downVersionName = musicBgBean.getPosterInfo().get(0).getPosterVersions().toLowerCase().trim();
            if (currentVersionName.equals(downVersionName)) {
                flag = true;
            }
        }
        return flag;
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CREATE_NOTIFY_VIEW:
                    KLog.d(TAG, "\u521b\u5efa\u66f4\u65b0\u901a\u77e5\u7a97\u53e3");
                    createNotifyView();
                    break;
                case HANDLER_COMPARE_VRSION:
                    KLog.d(TAG, "\u6bd4\u5bf9\u7248\u672c");
                    // 比对当前版本号,跟更新版本号,如果版本号和更新版本号不同,调用下载任务
                    if (!compareVrsion()) {
                        KLog.d(TAG, "\u7248\u672c\u4e0d\u4e00\u81f4");
                        mHandler.sendEmptyMessage(HANDLER_DOWN_LOAD_FILE);
                    } else {
                        KLog.d(TAG, "\u7248\u672c\u4e00\u81f4");
                        //获取数据库中数据
                        mHandler.sendEmptyMessage(HANDLER_SAVE_PICTURES_INFO);
                    }
                    break;
                case HANDLER_DOWN_LOAD_FILE:
                    KLog.d(TAG, "\u5220\u9664\u539f\u6765\u7684\u6587\u4ef6,\u4e0b\u8f7dzip\u6587\u4ef6\u5230\u6307\u5b9a\u76ee\u5f55");
                    //删除原来的文件(解压后会将现在的文件移到这里),下载
                    downloadFile();
                    break;
                case HANDLER_UPDATE_FAILED:
                    // Set before anything else, so the HANDLER_SAVE_PICTURES_INFO route below
                    // already sees it.
                    updateFailed = true;
                    // The tip view is null when the failure came before the download started,
                    // since the window is created only in onStarted; then there is nothing to show
                    // or remove.
                    if (tv_notify_tip != null) {
                        KLog.d(TAG, "\u66f4\u65b0\u9047\u5230\u95ee\u9898,\u66f4\u65b0\u5931\u8d25");
                        tv_notify_tip.setText(R.string.text_notify_tip_update_failed);//设置更新失败提示语
                        KLog.d(TAG, "\u5ef6\u8fdf3\u79d2\u79fb\u9664\u66f4\u65b0\u901a\u77e5\u7a97\u53e3");
                        mHandler.sendEmptyMessageDelayed(HANDLER_REMOVE_NOTIFY_VIEW, 3000);//延时3秒执行该事件
                    }
                    KLog.d(TAG, "\u83b7\u53d6\u539f\u5148\u7684\u6570\u636e");
                    // Falls back to the stored paths; because updateFailed is set, missing files
                    // there stop the chain instead of starting another download.
                    mHandler.sendEmptyMessage(HANDLER_SAVE_PICTURES_INFO);
                    break;
                case HANDLER_REMOVE_NOTIFY_VIEW:
                    KLog.d(TAG, "\u79fb\u9664\u66f4\u65b0\u901a\u77e5\u7a97\u53e3");
                    // Only posted after the window has been created, since both posts sit behind a
                    // null check on tv_notify_tip.
                    mWindowManager.removeView(mView);
                    break;
                case HANDLER_UNZIP:
                    KLog.d(TAG, "\u89e3\u538b\u6587\u4ef6");
                    // Unpacks only when every entry resolves inside the cache folder. The old
                    // pictures are cleared before the move so that files from both packages never
                    // mix in BASE_PATH.
                    if (entriesStayInside(FULL_PATH, BASE_CACHE_PATH)
                            && FileUtils.unZip(FULL_PATH, BASE_CACHE_PATH + File.separator)) {
                        KLog.d(TAG, "\u89e3\u538b\u6210\u529f");
                        FileUtils.clearFiles(BASE_PATH);
                        FileUtils.moveFile(new File(BASE_CACHE_PATH), BASE_PATH + File.separator);
                        //删除数据库中原有数据并保存新数据路径
                        mHandler.sendEmptyMessage(HANDLER_DELETE_SAVE_PICTURES_INFO);
                    } else {
                        // A rejected archive or failed unzip leaves BASE_PATH and the database as
                        // they were.
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_FAILED);
                    }
                    break;
                case HANDLER_DELETE_SAVE_PICTURES_INFO:
                    KLog.d(TAG, "\u5220\u9664\u6570\u636e\u5e93\u4e2d\u539f\u6709\u6570\u636e\u5e76\u63d2\u5165\u65b0\u6570\u636e\u4fdd\u5b58\u56fe\u7247\u4fe1\u606f\u53e3");
                    // The success message is posted only after the new paths and the version have
                    // been committed.
                    if (deleteAndsavePicturesInfo()) {
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_SUCCEED);
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_FAILED);
                    }
                    break;
                case HANDLER_SAVE_PICTURES_INFO:
                    KLog.d(TAG, "\u83b7\u53d6\u6570\u636e\u5e93\u4e2d\u6570\u636e");
                    obtainAndsavePicturesInfo();
                    break;
                case HANDLER_UPDATE_SUCCEED:
                    // After a failure the view keeps its failure text, and its removal is scheduled
                    // already.
                    if (tv_notify_tip != null && !updateFailed) {
                        KLog.d(TAG, "\u66f4\u65b0\u6210\u529f");
                        tv_notify_tip.setText(R.string.text_notify_tip_update_succeed);//设置更新成功提示
                        KLog.d(TAG, "\u5ef6\u8fdf3\u79d2\u79fb\u9664\u66f4\u65b0\u901a\u77e5\u7a97\u53e3");
                        mHandler.sendEmptyMessageDelayed(HANDLER_REMOVE_NOTIFY_VIEW, 3000);//延时3秒执行该事件
                    }
                    break;
                case HANDLER_CHECK_ISREAL_EXISTS_PICTURES:
                    KLog.d(TAG, "\u68c0\u6d4b\u662f\u5426\u771f\u7684\u5b58\u5728\u56fe\u7247");
                    // Reached only from the database read, with picturePaths just refilled from
                    // the stored rows.
                    if (checkIsRealExistsPictures()) {
                        KLog.d(TAG, "\u771f\u5b9e\u5b58\u5728,\u5730\u5740\u6709\u6548");
                        //保存到全局数据
                        KLog.d(TAG, "\u4fdd\u5b58\u5230\u5168\u5c40\u6570\u636e");
                        // The same list instance is published, not a copy, so later changes to
                        // picturePaths show through the global field.
                        AppGlobalData.picturePaths = picturePaths;
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_SUCCEED);
                    } else if (!updateFailed) {
                        KLog.d(TAG, "\u4e0d\u5b58\u5728,\u5730\u5740\u65e0\u6548,\u4ece\u65b0\u4e0b\u8f7d");
                        // The database lists files that are gone, so the package is fetched again;
                        // this uses the reply already parsed in musicBgBean.
                        mHandler.sendEmptyMessage(HANDLER_DOWN_LOAD_FILE);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 检查压缩包中的所有条目解压后是否都位于目标文件夹内
     */
    private static boolean entriesStayInside(String zipPath, String destDir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zipPath);
            // A trailing separator is appended so that a sibling such as ".../CacheGallery2/a.jpg"
            // does not pass as being inside ".../CacheGallery".
            String base = new File(destDir).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                // getCanonicalPath resolves ".." and symbolic links, so an entry named "../a.jpg"
                // resolves to the parent of destDir and fails the check.
                String target = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                // The second test accepts an entry that resolves to destDir itself, such as a "./"
                // folder entry.
                if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            KLog.d(TAG, e);
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    KLog.d(TAG, e);
                }
            }
        }
    }

    /**
     * 检测数据库的路径是否有效(是否存在图片)
     */
    protected boolean checkIsRealExistsPictures() {
        boolean flag = false;
        // True only when the list is non-empty and every path exists. One missing file gives
        // false, and the caller then downloads the package again, unless this run failed already.
        if (picturePaths!=null&&picturePaths.size()>0){
            // Stops at the first missing file, so the result reflects every path only when all of
            // them exist.
            for (int i = 0; i < picturePaths.size(); i++) {
                File file = new File(picturePaths.get(i));
                if (file.exists()){
                    flag = true;
                }else{
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * 执行下载,保存到指定目录
     */
    protected void downloadFile() {
        // Reached after a failed or empty reply when the version check fell through; posting a
        // failure here avoids calling get(0) on an empty list.
        if (musicBgBean == null || musicBgBean.getPosterInfo().size() == 0) {
            mHandler.sendEmptyMessage(HANDLER_UPDATE_FAILED);
            return;
        }
        // Only the first poster entry is used, matching the entry whose version compareVrsion
        // read.
        RequestParams params = new RequestParams(musicBgBean.getPosterInfo().get(0).getPosterUrl().trim());
        KLog.d(TAG, params.getUri());
        //删除存放解压的文件的缓存的文件夹下所有文件,建立缓存文件
        FileUtils.clearFiles(BASE_CACHE_PATH);
        params.setSaveFilePath(FULL_PATH);
        KLog.d(TAG, params.getSaveFilePath());
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
                KLog.d(TAG, "onWaiting");
            }

            @Override
            public void onStarted() {
                KLog.d(TAG, "onStarted");
                // Made at once, on this (main) thread: the first onLoading is queued already, and it
                // writes into the window.
                mHandler.handleMessage(mHandler.obtainMessage(HANDLER_CREATE_NOTIFY_VIEW));

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                KLog.d(TAG, current);
                // Integer percent from long arithmetic: 500,000 of 2,000,000 bytes gives
                // 50,000,000 / 2,000,000 = 25, shown as "25%". Multiplying before dividing keeps
                // values below 1% from all reading as 0.
                String rate = (current * 100 / total) + "%";
                tv_notify_rate.setText(rate);
            }

            @Override
            public void onSuccess(File result) {
                KLog.d(TAG, "onSuccess");
                //执行解压缩
                mHandler.sendEmptyMessage(HANDLER_UNZIP);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                KLog.d(TAG, ex);
                // The window already exists at this point, so the failure route shows its text and
                // removes it three seconds later.
                mHandler.sendEmptyMessage(HANDLER_UPDATE_FAILED);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                KLog.d(TAG, "onFinished");


            }
        });
    }

    /**
     * 从文件夹中读取出文件中所有的图片列表
     *
     * @param file 图片父文件或者文件夹
     */
    @SuppressLint("DefaultLocale")
    protected void getPicturesPath(File file) {
        // Recurses through subfolders and appends to picturePaths, so the caller must clear the
        // list first.
        File[] files = file.listFiles();
        // A folder whose name starts with "._" is skipped along with everything below it.
        if(!file.getName().startsWith("._")) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    // The suffix test is case-insensitive, so "A.JPG" is kept while ".jpeg" or
                    // ".png" files are not.
                    if (!files[i].getName().startsWith("._")&&files[i].getName().toLowerCase().trim().endsWith(IMAGE_TYPE)) {
                        KLog.d(TAG, files[i].getAbsolutePath());
                        picturePaths.add(files[i].getAbsolutePath());
                    }
                } else if (files[i].isDirectory()) {
                    getPicturesPath(files[i]);
                }
            }
        }
    }

    /*
    * 从数据库中获得图片路径
    * */
    private void obtainAndsavePicturesInfo() {
        // Cleared so the rows read below replace, rather than add to, whatever an earlier step
        // left in the list.
        picturePaths.clear();
        PictureOpenHelper pictureOpenHelper = new PictureOpenHelper(App.appContext);
        SQLiteDatabase db = pictureOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("picture", null, null, null, null, null, null);
            // With an empty table no further message is sent, so neither the existence check nor a
            // download follows from this path. The list is refilled, not appended to.
            if (cursor.getCount() > 0) {
                KLog.d(TAG, "\u6570\u636e\u5e93\u4e2d\u539f\u6709\u56fe\u7247\u4fe1\u606f\u6570:" + cursor.getCount());
                while (cursor.moveToNext()) {
                    // Only the "path" column is read; each row becomes one list entry, in the
                    // order the query returns them.
                    picturePaths.add(cursor.getString(cursor.getColumnIndex("path")));
                    KLog.d(TAG, cursor.getString(cursor.getColumnIndex("path")));
                }
                mHandler.sendEmptyMessage(HANDLER_CHECK_ISREAL_EXISTS_PICTURES);
            } else {
                KLog.d(TAG, "\u6570\u636e\u5e93\u4e2d\u6ca1\u6709\u56fe\u7247\u4fe1\u606f\u6570");
            }
        } catch (Exception e) {
            KLog.d(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor is closed before the database, since it reads from that database.
            if (db != null) {
                db.close();
            }
        }
    }

    /*
    * 清空数据库中原有图片路径并保存新图片路径
     * @return boolean 是否更新成功
    * */
    private boolean deleteAndsavePicturesInfo() {
        //丢弃之前从数据库读取的旧路径
        picturePaths.clear();
        // Scans BASE_PATH after the new files have been moved there; an empty folder yields zero
        // rows yet still counts as success.
        getPicturesPath(new File(BASE_PATH));

        PictureOpenHelper pictureOpenHelper = new PictureOpenHelper(App.appContext);
        SQLiteDatabase db = pictureOpenHelper.getWritableDatabase();
        //开启事务
        db.beginTransaction();
        try {
            //删除之前保存的图片信息
            int delete = db.delete("picture", null, null);
            KLog.d(TAG, "delete count = " + delete);
            // One ContentValues is reused; each put replaces the single "path" value before the
            // next insert.
            ContentValues values = new ContentValues();
            for (int i = 0; i < picturePaths.size(); i++) {
                values.put("path", picturePaths.get(i));
                // insertOrThrow throws rather than returning -1, so a failed row reaches the catch
                // and rolls back the whole batch.
                long insert = db.insertOrThrow("picture", "path", values);
                KLog.d(TAG, "insertOrThrow = " + insert);
            }
            db.setTransactionSuccessful();
            //保存到全局数据
            AppGlobalData.picturePaths = picturePaths;
            // Saving the version here, after the rows, means a crash earlier leaves the old
            // version stored and the update is retried next time.
            editor.putString(SHARED_KEY,downVersionName);
            editor.commit();

        } catch (Exception e) {
            KLog.d(TAG, e);
            // The finally block still runs after this return, so the transaction is ended, and
            // thereby rolled back, and the database closed.
            return false;
        } finally {
            if (db != null) {
                //结束事务
                db.endTransaction();
                db.close();
            }
        }
        return true;
    }
}
