/*
 * Collects device and app facts into one "&"-separated string headed "11". getBasicInforString
 * clears listMap and runs the setters in order. Each setter appends a one-entry map whose "key"
 * value is the next field, so call order alone fixes each field's position. The map field is only
 * a scratch reference that every setter replaces. The two static helpers check and request a
 * runtime permission through the support library and share no state with the rest.
 */
package com.solnezo.tvbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 得到所有基本信息的封装
 */
@SuppressLint("DefaultLocale")
public class BasicInfor {

    /**
     * A Context is used directly and a Fragment gives its activity. Any other object is cast to
     * View and its context is taken. Every setter reads through this field.
     */
    private Context context;
    private Map<String, String> map = null;
    private String head = "11";
    private List<Map<String, String>> listMap;
    /**
     * Fetched on the first setImei call and reused by later calls on the same instance.
     */
    private TelephonyManager mTelephonyManager = null;

    public BasicInfor(Object object) {
        if (object instanceof Context) {
            context = (Context) object;
        } else if (object instanceof Fragment) {
            context = ((Fragment) object).getActivity();
        } else {
            context = ((View) object).getContext();
        }

        listMap = new ArrayList<Map<String, String>>();
    }

    /**
     * The call order fixes each field's position after head 11: time, device code, IMEI, MAC, SDK
     * version, versionCode|versionName, channel, model, brand, Android release, app name, package
     * name. Each call starts from an empty listMap.
     */
    public String getBasicInforString() {
        listMap.clear();
        setTime();
        setTvCode();
        setImei();
        setMacAddress();
        setSDKVersionCode();
        setTVVersionCode(1);
        setChannelCode();
        setModel();
        setBrand();
        setAndroidVersionCode();
        setTVVersionCode(2);
        setTVVersionCode(3);
        //下面将所有信息整合到一起
        StringBuffer infor = new StringBuffer(head);
        // Values are appended as stored. Model, brand, SDK version and the package-derived fields
        // were URL-encoded by their setters; time, device code, IMEI, MAC, channel and Android
        // release were not.
        for (int ii = 0; ii < listMap.size(); ii++) {
            infor.append("&" + listMap.get(ii).get("key"));
        }
        MyLog.system("信息：" + infor);
        return infor.toString();

    }

    private void setTime() {
        // Whole seconds since the epoch, the same unit used by the page and event records.
        String time = System.currentTimeMillis() / 1000 + "";
        map = new HashMap<String, String>();
        map.put("key", time);
        listMap.add(map);
    }

    /**
     * Returns a per-install id kept in the app's private files directory, prefixed with "Zxy". Any
     * I/O failure is rethrown unchecked, which aborts getBasicInforString.
     */
    private String getInstallationId() {
        String INSTALLATION = "INSTALLATION";
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try {
            // The file is written only when absent, so the same id comes back on later calls and
            // launches.
            if (!installation.exists())
                writeInstallationFile(installation);
            String sID = readInstallationFile(installation);
            return "Zxy" + sID;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String readInstallationFile(File installation)
            throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // The whole file is read in one go, sized by its length; the content written below is a
        // 36-character UUID string.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation)
            throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    private void setTvCode() {
        String strSERIAL = "";
        try {

            // Build.SERIAL is read by reflection. Any failure is caught and leaves strSERIAL
            // empty, which falls through to the installation id.
            Class<?> build = Class.forName("android.os.Build");
            if (build != null) {
                Field field = build.getDeclaredField("SERIAL");
                if (field != null) {
                    field.setAccessible(true);
                    strSERIAL = String.valueOf(field.get(build)).trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String stbId = null;
        // Only a serial exactly 32 characters long is used. A 16-character serial, for example,
        // falls back to getInstallationId.
        if (!TextUtils.isEmpty(strSERIAL) && strSERIAL.length() == 32) {
            stbId = strSERIAL;
        } else {

            stbId = getInstallationId();
        }
        map = new HashMap<String, String>();
        map.put("key", stbId);
        listMap.add(map);
    }

    private void setMacAddress() {
        //优先取有线mac地址，取不到再取无线mac地址
        String mac = getMacAddress();
        if (TextUtils.isEmpty(mac)) {
            mac = getWifiMacAddress();
        }

        map = new HashMap<String, String>();
        // An empty string keeps this field's position when neither interface address could be
        // read.
        map.put("key", mac == null ? "" : mac);
        listMap.add(map);
    }

    private String getMacAddress() {
        String macSerial = null;
        try {
            // The sysfs file holds a colon-separated address; its first 17 characters are six
            // two-digit hex groups, uppercased here. A missing file throws an IOException, which
            // is caught and leaves null, so the caller tries wlan0.
            macSerial = loadFileAsString("/sys/class/net/eth0/address").toUpperCase()
                    .substring(0, 17);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macSerial;
    }

    /**
     * The same read as getMacAddress, but for the wlan0 interface; it is public, so it can be
     * called outside this class.
     */
    public String getWifiMacAddress() {
        String macSerial = null;
        try {
            macSerial = loadFileAsString("/sys/class/net/wlan0/address").toUpperCase()
                    .substring(0, 17);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return macSerial;
    }

    /**
     * Reads the file in 1024-char chunks and concatenates them. Read errors reach the MAC getters
     * as IOException.
     */
    private String loadFileAsString(String FILEPATH) throws java.io.IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(new FileReader(FILEPATH));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = reader.read(buf)) != -1) {

            String readData = String.valueOf(buf, 0, numRead);

            fileData.append(readData);
        }
        reader.close();

        return fileData.toString();
    }

    private void setImei() {
        map = new HashMap<String, String>();
        try {
            if (mTelephonyManager == null) {
                mTelephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
            }
            // Any exception in this block, for example a SecurityException when the phone-state
            // permission is missing, is caught below and stores an empty field.
            String deviceid = mTelephonyManager.getDeviceId();
            // A null device id falls back to Settings.Secure.ANDROID_ID, and a null from that as
            // well becomes "".
            if (deviceid == null) {
                // 如果默认取出来的为null 取ANDROID_ID
                deviceid = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            map.put("key", deviceid == null ? "" : deviceid);
        } catch (Exception e) {
            map.put("key", "");
        }
        listMap.add(map);
    }

    private void setSDKVersionCode() {
        // The SDK's own version from Config, not the host app's versionCode, which comes in the
        // next field.
        String versionCode = Config.versionCode;
        map = new HashMap<String, String>();
        map.put("key", Util.toURLEncoded(versionCode));
        listMap.add(map);
    }

    /**
     * @param num 1 versionCode|versionName  2 appName 3 PackgeName
     */
    private void setTVVersionCode(int num) {
        // Each of the three calls repeats the PackageManager lookup and computes all four values,
        // then keeps only the one selected by num.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // If the package lookup fails, every value is "", so num 1 yields just "|".
        String versionCode = packageInfo == null ? "" : packageInfo.versionCode
                + "";// 版本号
        String versionName = packageInfo == null ? "" : packageInfo.versionName
                + "";// 版本名
        String appName = packageInfo == null ? "" : packageInfo.applicationInfo
                .loadLabel(packageManager).toString(); // 程序名
        String packageName = packageInfo == null ? "" : packageInfo.packageName
                + "";// 包名
        String info = null;
        if (num == 1) {
            info = versionCode + "|" + versionName;
        } else if (num == 2) {
            info = appName;
        } else if (num == 3) {
            info = packageName;
        }
        map = new HashMap<String, String>();
        map.put("key", Util.toURLEncoded(info));
        listMap.add(map);
    }

    private void setChannelCode() {
        map = new HashMap<String, String>();
        try {
            // Any exception from getChannelCode is caught and stores "" so the field keeps its
            // position.
            String channelCode = getChannelCode();
            map.put("key", channelCode);
        } catch (Exception e) {
            map.put("key", "");
        }
        listMap.add(map);
    }

    private String getChannelCode() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The manifest's APPSTORE_CHANNEL_ID meta-data is used whenever the application info is
        // found. Config.channelCode is used only when that lookup fails.
        return appInfo != null
                ? appInfo.metaData.getString("APPSTORE_CHANNEL_ID") : Config.channelCode;
    }

    private void setModel() {
        String model = Build.MODEL;

        map = new HashMap<String, String>();
        map.put("key", Util.toURLEncoded(model));
        listMap.add(map);
    }

    private void setBrand() {
        String brand = Build.BRAND;

        map = new HashMap<String, String>();
        map.put("key", Util.toURLEncoded(brand));
        listMap.add(map);
    }

    private void setAndroidVersionCode() {
        String androidVersionCode = Build.VERSION.RELEASE;
        // A null release becomes "1.0", so this field is never left null.
        androidVersionCode = androidVersionCode == null ? "1.0" : androidVersionCode;
        map = new HashMap<String, String>();
        map.put("key", androidVersionCode);
        listMap.add(map);
    }

    //一、检查某权限
    //String permissionStr :   如 Manifest.permission.CALL_PHONE  打电话权限
    //				       Manifest.permission.WRITE_CALENDAR 添加日历权限
    //                     如  检查读取您通讯录权限 checkJuris(this,Manifest.permission.READ_CONTACTS)
    public static boolean checkJuris(Activity activity, String permissionStr) {

        // Any exception from the check is swallowed and reported as not granted.
        boolean b = false;
        try {
            if (ContextCompat.checkSelfPermission(activity, permissionStr) ==
                    PackageManager.PERMISSION_GRANTED) {
                b = true;
            }
        } catch (Exception e) {
        }
        return b;
    }


    //二、申请单个权限，PERMISSION_CODE 会在 onRequestPermissionsResult 的 requestCode 中回传
    public static void requestJuris(Activity activity, String permissionStr, int PERMISSION_CODE) {
        // Returns immediately; the user's answer arrives later through the activity's permission
        // callback.
        ActivityCompat.requestPermissions(activity,
                new String[]{permissionStr},
                PERMISSION_CODE);
    }
}
