/*
 * Background service that checks once for a newer app release. onCreate reads the installed
 * package info, and onStart runs run() on a new thread, which requests release info for this
 * channel. When the first listed release has a higher version number than the installed
 * versionCode, it sends a broadcast carrying that entry. Each response callback ends with
 * stopSelf, so the service stops after one answer.
 */
package com.norbeto.novel.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.norbeto.novel.OkHttpUtils.OkHttpUtils;
import com.norbeto.novel.OkHttpUtils.callback.BeanCallBack;
import com.norbeto.novel.R;
import com.norbeto.novel.model.VersionModel;
import com.norbeto.novel.net.ApiHelper;
import com.norbeto.novel.utils.Constant;

public class AutoCheckVersionService extends Service implements Runnable {

    private Context mContext;
    private String channel="";
    private PackageInfo packageinfo;
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
            try {
                // Flag 0 asks only for basic package info; its versionCode is read later by run
                // and onSuccess.
                packageinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                stopSelf();
            }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The system can hand a null intent when it restarts the service, and then no check
        // starts; each non-null start spawns a new thread.
        if (intent != null) {
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        // Depends on onCreate having set packageinfo; onSuccess compares against
        // packageinfo.versionCode rather than the code argument.
        checkVersion(packageinfo.versionCode);
    }

    /**
     * 更新版本检测
     */
    private void checkVersion(int code) {
        // The URL uses the channel_code string resource and a fixed spId of 9.
        OkHttpUtils.getInstance().get(ApiHelper.checkVersion(getString(R.string.channel_code),9))
                .execute(new BeanCallBack<VersionModel>() {

                    @Override
                    public void onTokenInvalid() {
                        stopSelf();
                    }

                    @Override
                    public void onSuccess(VersionModel  model) {
                        if(model != null && model.content != null && model.content.size() != 0)
                        {
                            // Only the first entry counts, parsed as a decimal int; releaseVersion
                            // "12" against installed versionCode 11 sends the broadcast, while
                            // "11" does not.
                            if(Integer.valueOf(model.content.get(0).releaseVersion) > packageinfo.versionCode)
                            {
                                Intent intent = new Intent();
                                intent.setAction(Constant.BROADCAST_MY);
                                // VersionInfo is Serializable, so it travels as a Serializable
                                // extra under the key info.
                                intent.putExtra("info",model.content.get(0));
                                sendBroadcast(intent);
                            }
                        }
                        // Runs whether or not an update was found.
                        stopSelf();

                    }

                    @Override
                    public void onError(String msg) {
                        System.out.println(msg);
                        stopSelf();
                    }
                });

    }
}
