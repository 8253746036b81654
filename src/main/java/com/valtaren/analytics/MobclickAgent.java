package com.valtaren.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.valtaren.service.SendDataService;
import com.valtaren.utils.ValtarenUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main interface for Valtaren Android statistics service.
 */
public class MobclickAgent {
    public static Message message = new Message();
    private static String TAG = "MobclickAgent";
    private static long beginTime = 0;
    private static long endTime = 0;
    private static boolean isInit = false;
    private static File logFile;
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so each thread gets its own
     * instance. The pattern always yields 14 digits, year first down to seconds.
     */
    private static final ThreadLocal<SimpleDateFormat> threadlocal = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMddHHmmss");
        }
    };
    private static final String sep = System.getProperty("line.separator");
    private static SharedPreferences sharedPreferences;

    /**
     * 1.get phoneinfo and game key<br>
     * 2.get the app's private folder,and create the log file if not exists<br>
     * 3.set some other values<br>
     *
     * @param context
     */
    public static void init(Context context) {
        // 日志含手机号、IMEI和MAC：只放在应用私有目录，不放SD卡
        String filesPath = context.getFilesDir().getPath();

        String folderName = filesPath+"/"+context.getPackageName();
        Log.i(TAG, folderName);
        File folder = new File(folderName);

        if (!folder.exists()) {
            boolean bo = folder.mkdirs();
            Log.e(TAG, "SDcard log directory create:" + bo);
        }

        try {
            //设置日志文件夹权限
            Process p = Runtime.getRuntime().exec("chmod 700 " + folder);
            // waitFor blocks the calling thread, usually the UI thread from onResume, until chmod
            // exits.
            int status = p.waitFor();
            if (status == 0) {
                Log.i(TAG, "chmod succeed");
            } else {
                Log.i(TAG, "chmod failed");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.i(TAG, folder + " IS " + folder.exists());
        // The log file lives at filesDir/<package>/LOGDATA and is appended to by onPause and
        // onEvent.
        logFile = new File(folderName, ValtarenUtils.LOGDATA);

        if (!logFile.exists()) {
            try {
                boolean bo = logFile.createNewFile();
                Log.e(TAG, "SDcard log file create:" + bo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.i(TAG, logFile + " IS " + logFile.exists());

        //set the p values
        message.setPhonenumber(PhoneInfoSpider.getPhoneNumber(context));
        message.setImei(PhoneInfoSpider.getPhoneIMEI(context));
        message.setOsversion(Build.VERSION.RELEASE);
        message.setPhoneType(Build.PRODUCT);
        message.setPhoneScreen(PhoneInfoSpider.GetScreenResolution(context));
        message.setChannel(PhoneInfoSpider.getChannel(context));
        message.setNetType(PhoneInfoSpider.getNetWorkType(context));
        message.setGameVersion(PhoneInfoSpider.getVersionName(context));
        message.setGameName(PhoneInfoSpider.getGameName(context));
        message.setMac(PhoneInfoSpider.getMacAddress(context));
        message.setLocation(PhoneInfoSpider.getActivityName(context));
        message.setPhoneVersion(PhoneInfoSpider.getSignInfo(context));
        message.setTimestamp(threadlocal.get().format(new Date()));

        // isInit is set even if folder or file creation failed. In that case later writes fail
        // inside their own try blocks.
        isInit = true;
    }


    /**
     * Each Activity have one SessionOnResume interface to invoke.
     * onResume is recommended to invoke
     * in the onResume() lifecycle method in each Activity to be tracked.
     *
     * @param context
     */
    public static void onResume(Context context) {
        // Unlike onEvent, this runs init on every resume, so the device fields, the log folder,
        // the chmod and the timestamp are refreshed each time an Activity comes to the foreground.
        init(context);
        // beginTime is one static value shared by all Activities, so onPause measures from the
        // most recent onResume in any Activity.
        beginTime = System.currentTimeMillis();
        //用一个intent去开启服务
        Intent senddata_intent = new Intent(context, SendDataService.class);
        context.startService(senddata_intent);
    }

    /**
     * Each Activity class have one SessionOnPause interface to invoke.
     * <p/>
     * onPause() is recommended to invoke has left the foreground
     * in each Activity's onPause() lifecycle method.
     *
     * @param context
     */
    public static void onPause(Context context) {
        endTime = System.currentTimeMillis();
        // Integer division truncates, so 2500 ms is logged as 2 s. If no onResume ran first,
        // beginTime is still 0 and this is the full epoch time in seconds.
        long totaltime = (endTime - beginTime) / 1000;//from milliseconds to seconds;
        //作日志写入并停止服务
        FileWriter filewriter = null;
        BufferedWriter bw = null;
        try {
            // logFile is set only by init, so onResume or onEvent must have run before this.
            filewriter = new FileWriter(logFile, true);
            bw = new BufferedWriter(filewriter);
            // A session line has an empty "a=" and the elapsed seconds in "s=". Its timestamp is
            // whatever init or the last onEvent stored, not the pause time.
            bw.write("p=" + message.toString() + "&a=&s=" + totaltime + sep);
            bw.flush();
            // Closing the BufferedWriter also closes the FileWriter. The close in finally only
            // matters when a write throws before this line.
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(filewriter);
        }

        Intent senddata_intent = new Intent(context, SendDataService.class);
        context.stopService(senddata_intent);
    }

    /**
     * to record the custom event for CI
     *
     * @param context  者常用 Application context
     * @param event_id CI您的事件ID
     * @param map      CI您事件的属性键值对
     */
    public static void onEvent(Context context, String event_id, Map<String, String> map) {
        // Events initialise only once, unlike onResume, which re-runs init each time.
        if (!isInit) {
            init(context);
        }
        FileWriter filewriter = null;
        BufferedWriter bw;
        try {
            filewriter = new FileWriter(logFile, true);
            bw = new BufferedWriter(filewriter);
            // Every event line gets a fresh timestamp. This also changes the timestamp that the
            // next session line in onPause will carry.
            message.setTimestamp(threadlocal.get().format(new Date()));
            // Event lines always carry "s=0" and put the id and the attributes in "a=". This is
            // how they are told apart from session lines.
            bw.write("p=" + message.toString() + "&a=" + event_id + "," + ValtarenUtils.mapToString(map) + "&s=" + 0 + sep);
            Log.i(TAG, "p=" + message.toString() + "&a=" + event_id + "," + ValtarenUtils.mapToString(map) + "&s=" + 0 + sep);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(filewriter);
        }
    }

    // 写入失败时也释放文件句柄（已关闭时再关无影响）
    private static void close(FileWriter filewriter) {
        if (filewriter != null) {
            try {
                filewriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * to record the custom event for CI
     *
     * @param context  者常用 Application context
     * @param event_id CI您的事件ID
     * @param type     事件属性key
     * @param total    事件属性value
     */
    public static void onEvent(Context context, String event_id, String type, int total) {
        // A null key drops the event without writing anything.
        if (type != null) {
            Map<String, String> actionmessage = new HashMap<String, String>();
            // String.valueOf(int) gives e.g. "5". The float overload below gives "9.99" for 9.99f
            // and "1.0" for 1f.
            actionmessage.put(type, String.valueOf(total));
            onEvent(context, event_id, actionmessage);
        }
    }

    /**
     * to record the custom event for CI
     *
     * @param context  者常用 Application context
     * @param event_id CI您的事件ID
     * @param type     事件属性key
     * @param total    事件属性value
     */
    public static void onEvent(Context context, String event_id, String type, float total) {
        if (type != null) {
            Map<String, String> actionmessage = new HashMap<String, String>();
            actionmessage.put(type, String.valueOf(total));
            onEvent(context, event_id, actionmessage);
        }
    }

    /**
     * use for analyze user retain
     *
     * @param context
     */
    public static void onRegister(Context context) {
        sharedPreferences = context.getSharedPreferences("valtaren_do_register", Context.MODE_PRIVATE);
        // "0" is the default when nothing is stored. It counts as "not registered", as does an
        // explicit "0".
        String oldImei = sharedPreferences.getString("imei", "0");
        Log.i(TAG, "do onRegister imei is :" + oldImei);
        Log.i(TAG, "do onRegister imei == null || imei.equals(0) is :" + (oldImei == null || oldImei.equals("0")));
        if (oldImei == null || oldImei.equals("0")) {
            //set the Imei in preferences if no register before or it is cleared after register
            onEvent(context, "do_register", null);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The key says imei, but the stored value is IMEI and MAC concatenated. If both are
            // null, Java string concatenation stores "nullnull", which still counts as registered,
            // so the event is written once until the preferences are cleared.
            editor.putString("imei", message.getImei() + message.getMac());
            Log.i(TAG, "++++do onRegister set imei is :" + (message.getImei() + message.getMac()));
            // commit writes synchronously, so the flag is on disk before the method returns.
            editor.commit();
        }
    }

    /**
     * use for analyze the sales;
     *
     * @param context
     */
    public static void onPayFor(Context context, float money) {
        // The amount is recorded as attribute "money" of event "do_pay" through the float
        // overload.
        onEvent(context, "do_pay", "money", money);
    }

    private static class PhoneInfoSpider {
        /**
         * 判断是否获取了相应权限
         *
         * @param strPermission
         * @return
         */
        public static boolean IsHasPermission(Context context, String strPermission) {
            PackageManager localPackageManager = context.getPackageManager();
            return localPackageManager.checkPermission(strPermission,
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * 获取手机号码
         *
         * @return
         */
        public static String getPhoneNumber(Context context) {
            TelephonyManager telephonManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // "0" is returned only when the service is missing. Otherwise the value is whatever
            // the platform returns, which can be null.
            return telephonManager != null ? telephonManager.getLine1Number(): "0";
        }

        /**
         * 获取手机IMEI号
         *
         * @return
         */
        public static String getPhoneIMEI(Context context) {
            TelephonyManager telephonManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return telephonManager != null ? telephonManager.getDeviceId(): "0";
        }

        /**
         * 获取版本号
         *
         * @return
         */
        public static String getVersionCode(Context context) {
            String strVersionCode = "0";
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                strVersionCode = String.valueOf(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }
            return strVersionCode;
        }

        /**
         * 获取版本名称
         *
         * @return
         */
        public static String getVersionName(Context context) {
            String strVersionName = "0";
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                // versionName is null when the manifest does not declare one. "0" is returned only
                // when the package lookup fails.
                strVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            return strVersionName;
        }

        /**
         * 获取运营商名称
         *
         * @return
         */
        public static String GetNetServiceName(Context context) {
            String strNetServiceName = "0";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                strNetServiceName = telephonyManager != null ? telephonyManager
                        .getNetworkOperatorName(): "0";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strNetServiceName;
        }

        /**
         * 获取屏幕分辨率
         *
         * @return
         */
        public static String GetScreenResolution(Context context) {
            String strResolution = "0";
            try {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // Height comes first, e.g. "1920*1080" in portrait. The result depends on the
                // current orientation.
                strResolution = String.valueOf(height) + "*"
                        + String.valueOf(width);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResolution;
        }

        /**
         * 获取网络连接方式
         *
         * @return
         */
        public static int getNetWorkType(Context context) {
            // Codes: 0 means no permission, no ConnectivityManager or no connected network. 1
            // means Wi-Fi connected, which is the starting value and is kept. 100 plus the mobile
            // subtype means a mobile connection, e.g. subtype 13 gives 113.
            int nNetType = 1;

            PackageManager localPackageManager = context.getPackageManager();
            // A null PackageManager skips the permission check and goes straight to the
            // connectivity lookup.
            if (localPackageManager != null && localPackageManager.checkPermission(
                    "android.permission.ACCESS_NETWORK_STATE",
                    context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                nNetType = 0;
            } else {
                ConnectivityManager localConnectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (localConnectivityManager == null) {
                    nNetType = 0;
                } else {
                    NetworkInfo localNetworkInfo = localConnectivityManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Wi-Fi is checked first, so a device on both networks reports 1.
                    if ((localNetworkInfo == null)
                            || (localNetworkInfo.getState() != NetworkInfo.State.CONNECTED)) {
                        localNetworkInfo = localConnectivityManager
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        if ((localNetworkInfo == null)
                                || (localNetworkInfo.getState() != NetworkInfo.State.CONNECTED)) {
                            nNetType = 0;
                        } else {
                            final int nSubType = localNetworkInfo
                                    .getSubtype();
                            nNetType = 100 + nSubType;
                        }
                    }
                }
            }
            return nNetType;
        }

        /**
         * 获取地理位置
         *
         * @return
         */
        public static Location getLocation(Context context) {
            Location localLocation = null;
            try {
                LocationManager locationManager = (LocationManager) context
                        .getSystemService(Context.LOCATION_SERVICE);

                // GPS is tried first, then the network provider. Each is tried only when its
                // permission is granted, and null is returned when neither gives a fix.
                if (IsHasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                    localLocation = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (localLocation != null) {
                        return localLocation;
                    }
                }

                if (IsHasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                    localLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (localLocation != null) {
                        return localLocation;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return localLocation;
        }

        /**
         * 获取渠道号
         *
         * @return
         */
        public static String getChannel(Context context) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    // metaData is null when the manifest declares no meta-data. The resulting
                    // exception is caught, and "0" is returned.
                    String channel = appInfo.metaData.getString("VALTAREN_CHANNEL");
                    if (channel != null) {
                        return channel.trim();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not read VALTAREN_CHANNEL meta-data from AndriodManifest.xml.", e);
            }
            return "0";
        }

        /**
         * 游戏key
         *
         * @return
         */
        public static String getGameName(Context context) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo appInfo = pm.getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    // Same fallback as getChannel: a missing key or missing meta-data yields "0".
                    String gameKey = appInfo.metaData.getString("VALTAREN_GAMEKEY");
                    if (gameKey != null) {
                        return gameKey.trim();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not read VALTAREN_GAMEKEY meta-data from AndriodManifest.xml.", e);
            }
            return "0";
        }

        /**
         * 获取当前的MAC信息
         */
        public static String getMacAddress(Context context) {
            String mac = "0";
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (null != wifi) {
                WifiInfo info = wifi.getConnectionInfo();
                // The value is whatever WifiInfo reports. "0" is kept only when there is no
                // WifiManager.
                mac = info.getMacAddress();
            }
            return mac;
        }

        /**
         * 获取当前的前台activity
         */
        public static String getActivityName(Context context) {
            String activityName = "0";
            ActivityManager am = (ActivityManager) context.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // Only the top task is requested. Its top Activity class name is what init stores
                // in the location field.
                List<ActivityManager.RunningTaskInfo> forGroundActivity = am.getRunningTasks(1);
                if (forGroundActivity != null && forGroundActivity.size()>0) {
                    ActivityManager.RunningTaskInfo currentActivity = forGroundActivity.get(0);
                    if (currentActivity != null && currentActivity.topActivity != null)
                        activityName = currentActivity.topActivity.getClassName();
                }
            }
            return activityName;
        }

        /**
         * 功能：获取签名信息
         *
         * @param context
         * @return
         */
        public static String getSignInfo(Context context) {
            String strRet = "0";
            // "0" is the result when the package info cannot be read or the signature array is
            // empty.
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                Signature[] signs = pi.signatures;
                // Only the first signing certificate is used.
                strRet = parseSignature(signs[0].toByteArray());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return strRet;
        }

        /**
         * 功能：从签名中获取签名描述信息
         *
         * @param signature
         * @return
         */
        public static String parseSignature(byte[] signature) {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                if (certFactory != null) {
                    X509Certificate cert = (X509Certificate) certFactory
                            .generateCertificate(new ByteArrayInputStream(signature));
                    String pubKey = "0";
                    String signNumber = "0";
                    String issuer = "0";
                    String signName = "0";
                    if (cert.getPublicKey() != null)
                        pubKey = cert.getPublicKey().toString();

                    if (cert.getSerialNumber() != null)
                        signNumber = cert.getSerialNumber().toString();

                    if (cert.getSubjectDN() != null)
                        issuer = cert.getSubjectDN().toString();

                    signName = cert.getSigAlgName();
                    Log.i(TAG, signName + "_" + signNumber);
                    // Result is algorithm name and serial number joined by "_", e.g.
                    // "SHA256withRSA_12345".
                    return signName + "_" + signNumber;
                }
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            // Reached when the bytes do not parse as an X.509 certificate.
            return "0";
        }
    }
}
