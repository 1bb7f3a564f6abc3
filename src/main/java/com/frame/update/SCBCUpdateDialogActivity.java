/*
 * Update dialog activity started with an APK URL, release notes and a version name in its intent
 * extras. onCreate looks up views by name through Res, fills in the texts and wires the buttons.
 * On API 23 and later, when the support library is present, it also asks for permission to write
 * external storage and closes itself if refused. Pressing OK downloads the APK into the cache
 * directory through DownloadManger, swaps the choice buttons for a progress group and then
 * launches the package installer, while UpdateConfig.isFroceUpdate hides cancel and makes success
 * or back press call the update manager's cancel.
 */
package com.frame.update;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.frame.H;
import com.frame.R;
import com.frame.common.utils.PackageUitls;
import com.frame.common.utils.StorageUtils;
import com.frame.common.view.NumberProgressBar;
import com.frame.update.callback.DownloadApkCallback;
import com.frame.update.utils.GetResourseId;
import com.frame.update.utils.Res;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class SCBCUpdateDialogActivity extends Activity {
    private static final String TAG = "UpdateDialogActivity";
    /**
     * Extra keys that CheckUpdateHelp fills when it starts this activity.
     */
    public static String APK_URL = "apK_url";
    public static String UPDATE_RECORD = "btn_ok_focus";
    public static final String UPDATE_VERSION = "version_name";

    private TextView mTvUpdateContent;
    private TextView mTvUpdateTitle;
    private TextView mCurrentVersion, mUpdatedVersion;
    private Button mBtnOk;
    private Button mBtnCancel;

    private String mAppUrl;
    private String mAppUpdateRecord;

    private DialogButtonListener mDialogButtonListener;

    private NumberProgressBar mUpdateProgress;
    private TextView mUpdateDownloadSize;
    private ViewGroup mDownloadGroup, mChooseGroup;
    /**
     * Request code that doNext matches to pick out this permission's answer.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Res.layout(this, "sbcb_update_dialog"));
        mTvUpdateContent = (TextView) findViewById(Res.id(this, "scbc_update_content"));
        mTvUpdateTitle = (TextView) findViewById(Res.id(this, "scbc_update_title"));
        mCurrentVersion = (TextView) findViewById(Res.id(this, "scbc_current_version"));
        mUpdatedVersion = (TextView) findViewById(Res.id(this, "scbc_updated_version"));
        mBtnOk = (Button) findViewById(Res.id(this, "scbc_update_id_ok"));
        mBtnCancel = (Button) findViewById(Res.id(this, "scbc_update_id_cancel"));

        mUpdateProgress = (NumberProgressBar) findViewById(Res.id(this, "scbc_update_progress"));
        mDownloadGroup = (ViewGroup) findViewById(Res.id(this, "scbc_update_group1"));
        mChooseGroup = (ViewGroup) findViewById(Res.id(this, "scbc_update_group2"));
        mUpdateDownloadSize = (TextView) findViewById(Res.id(this, "scbc_update_downloadSize"));
        initConfig();
        initListener();
        // Focus goes to OK so a remote or D-pad can confirm at once.
        mBtnOk.requestFocus();
        if (Build.VERSION.SDK_INT >= 23) {
            // The permission calls below use the support library, so they run only if reflection
            // finds its ContextCompat class with checkSelfPermission.
            if (checkV4()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);

                }
            }
        }
    }

    /**
     * 判断v4是否存在
     */

    private boolean checkV4() {
        boolean flag = false;
        try {
            // Either lookup throws when the class or method is missing, which leaves flag false.
            Class<?> aClass = Class.forName("android.support.v4.content.ContextCompat");
            aClass.getDeclaredMethod("checkSelfPermission", Context.class, String.class);
            flag = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            flag = false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }


    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards to doNext, which closes the dialog when write permission was refused.
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // an empty result means the request was interrupted, treated as denied
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }

        }
    }


    private void initConfig() {
        String currentVersion = PackageUitls.getVersion(this);
        mCurrentVersion.setText(currentVersion);
        Intent intent = getIntent();
        if (intent != null) {
            // When the extras are absent, mAppUrl stays null and mandatoryUpdate shows an error
            // toast instead of downloading.
            mAppUrl = intent.getStringExtra(APK_URL);
            mAppUpdateRecord = intent.getStringExtra(UPDATE_RECORD);
            String updateVer = intent.getStringExtra(UPDATE_VERSION);
            mUpdatedVersion.setText(updateVer);
            mTvUpdateContent.setText(mAppUpdateRecord);
        }
    }

    private void initListener() {
        // Fetched once here; used on forced updates after a successful download or a back press.
        mDialogButtonListener = H.getUpdateManger().getDialogButtonListener();
        mBtnOk.requestFocus();
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mandatoryUpdate(mAppUrl);
            }
        });

        // The cancel button is changed only if the layout shows it, and a forced update removes it
        // with GONE so the update cannot be skipped.
        int visibility = mBtnCancel.getVisibility();
        if (visibility == View.VISIBLE) {
            if (UpdateConfig.isFroceUpdate) {
                mBtnCancel.setVisibility(View.GONE);
            } else {
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }

    }


    private void mandatoryUpdate(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "更新出错", Toast.LENGTH_SHORT).show();
        } else {
            // The file name is the text after the last slash, so …/app.apk is saved as app.apk.
            String appName = url.substring(url.lastIndexOf("/") + 1);
            DownloadManger.getInstance().download(url,
                    new DownloadApkCallback(
                            StorageUtils.getCacheDirectory(this).getAbsolutePath(), appName) {
                        @Override
                        public void onBefore() {
                            // UpdateConfig state is set to 2 for the download, and both success
                            // and error set it back to 0.
                            UpdateConfig.setState(2);
                            mTvUpdateTitle.setText(getApplication().getString(GetResourseId.getResourseIdByName(getApplication().getPackageName(), "string", "downloading")));
                            mChooseGroup.setVisibility(View.GONE);
                            mDownloadGroup.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(File file, Call call, okhttp3.Response response) {
                            UpdateConfig.setState(0);
                            // Starts the installer, then closes the dialog; on a forced update the
                            // listener's cancel runs after finish.
                            installAPk(file);
                            finish();
                            if (UpdateConfig.isFroceUpdate) {
                                mDialogButtonListener.cancel();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            UpdateConfig.setState(0);
                            // The toast and the switch back to the choice buttons are posted onto
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SCBCUpdateDialogActivity.this, "更新出错", Toast.LENGTH_SHORT).show();
                                    mChooseGroup.setVisibility(View.VISIBLE);
                                    mDownloadGroup.setVisibility(View.GONE);
                                    mTvUpdateTitle.setText(R.string.find_new_version);
                                }
                            });
                        }

                        @Override
                        public void downloadProgress(long currentSize, long totalSize,
                                                     float progress, long networkSpeed) {
                            String currentSizeText = Formatter.formatFileSize(getApplicationContext(), currentSize);
                            String totalSizeText = Formatter.formatFileSize(getApplicationContext(), totalSize);
                            mUpdateDownloadSize.setText(currentSizeText + "/" + totalSizeText);
                            mUpdateProgress.setMax(100);
                            // The bar's maximum is 100 and progress is scaled by 100, so a
                            // progress of 0.42 shows as 42.
                            mUpdateProgress.setProgress((int) (progress * 100));
                        }
                    });

        }

    }


    @Override
    public void onBackPressed() {
        // On a forced update, back calls the listener's cancel before the activity closes.
        if (UpdateConfig.isFroceUpdate) {
            mDialogButtonListener.cancel();
        }
        super.onBackPressed();
    }

    private void installAPk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // chmod 644 makes the file readable by other apps such as the installer; the process
            // is started but not awaited, and a failure to start it is only logged.
            String[] cmd = {"chmod", "644", apkFile.toString()};

            ProcessBuilder builder = new ProcessBuilder(cmd);
            builder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A file Uri points the installer at the downloaded APK, and NEW_TASK starts the installer
        // in its own task.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }


}
