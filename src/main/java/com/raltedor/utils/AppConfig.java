/*
 * Collects app-wide constants: preference keys, HTTP status codes and method names, user-facing
 * error texts, timeouts, numeric codes and storage paths. TOKEN_KEY and the values from APP_NAME
 * onward are computed once, when the class initializes, by calling ConfigHelper. ConfigHelper
 * falls back to its defaults when ConfigStore holds nothing yet. So any ConfigStore setter for app
 * name, package name or version code must run before AppConfig is first touched; later changes
 * never reach these fields. ConfigHelper in turn reads DEFAULT_APP_NAME and DEFAULT_VERSION_CODE,
 * which are compile-time constants, so this mutual reference sees their literal values rather than
 * null.
 */
package com.raltedor.utils;

import android.os.Environment;

/**
 * 全局配置
 */
public class AppConfig {

    /**
     * token的key
     */
    public static final String TOKEN_KEY = ConfigHelper.getAppName() + "_token";
    /**
     * 客户端id
     */
    public static final String KEY_CLIENT_ID = "client_id";
    /**
     * 手机号
     */
    public static final String PHONE_KEY = "client_phone";
    /**
     * 客户端邮箱
     */
    public static final String EMAIL_KEY = "client_email";
    /**
     * 客户端账号
     */
    public static final String KEY_CLIENT_ACCOUNT = "client_account";
    /**
     * 客户端名字
     */
    public static final String KEY_CLIENT_NAME = "client_name";
    /**
     * 客户端昵称
     */
    public static final String KEY_CLIENT_NICK = "client_nick";
    /**
     * 客户端密码
     */
    public static final String PWD_KEY = "client_pwd";
    /**
     * 客户端地址
     */
    public static final String ADDRESS_KEY = "client_address";
    /**
     * 客户端是否登陆
     */
    public static final String KEY_IS_LOGINED = "isLogined";
    /**
     * 判断是否是第一次进入程序
     */
    public static final String KEY_FIRST_ENTER = "isFirstEnter";
    /**
     * 头像
     */
    public static final String HEADER_KEY = "client_header";
    /**
     * IMID KEY
     */
    public static final String IMID_KEY = "client_imid";

    /**
     * Http请求服务器正常响应
     */
    public static final int HTTP_OK = 200;
    /**
     * HTTP请求资源不存在
     */
    public static final int HTTP_NOT_FOUND = 404;
    /**
     * HTTP服务器内部错误
     */
    public static final int HTTP_SERVER_ERROR = 500;
    /**
     * HTTP请求方式:GET
     */
    public static final String METHOD_GET = "GET";
    /**
     * HTTP请求方式:POST
     */
    public static final String METHOD_POST = "POST";
    /**
     * HTTP请求方式:PUT
     */
    public static final String METHOD_PUT = "PUT";
    /**
     * HTTP请求方式:DELETE
     */
    public static final String METHOD_DELETE = "DELETE";
    /**
     * Http服务器无数据返回
     */
    public static final String NO_DATA_TEXT = "暂无数据";
    /**
     * Http服务器无响应
     */
    public static final String NO_RESPONSE_TEXT = "服务端无响应，请稍后尝试";
    /**
     * HTTP请求超时
     */
    public static final String TIMEOUT_TEXT = "连接超时，请稍后尝试";
    /**
     * Http网络不可用
     */
    public static final String NETWORK_UNAVAILABLE_TEXT = "网络连接不可用";

    /**
     * A plain static field rather than a constant, so any code can reassign it at runtime, and
     * readers then see the latest value.
     */
    public static long RETRY_DELAY = 1700000;
    public static final int HOURS_PER_DAY = 24;

    /**
     * Each name only repeats its value, so changing a number here without renaming the constant
     * makes the name and the value disagree.
     */
    public static final int CODE_94 = 94;
    public static final int CODE_661 = 661;
    public static final int CODE_662 = 662;
    public static final int CODE_663 = 663;
    public static final int CODE_664 = 664;
    public static final int CODE_665 = 665;
    public static final int CODE_771 = 771;
    public static final int CODE_772 = 772;
    public static final int CODE_773 = 773;
    public static final int CODE_774 = 774;
    public static final int CODE_775 = 775;
    public static final int CODE_81 = 81;
    public static final int CODE_82 = 82;
    public static final int CODE_83 = 83;
    public static final int CODE_84 = 84;
    public static final int CODE_85 = 85;
    public static final int CODE_888 = 888;
    public static final int CODE_889 = 889;

    /**
     * 0
     */
    public static final int CODE_0 = 0;
    /**
     * 1
     */
    public static final int CODE_1 = 1;
    /**
     * 2
     */
    public static final int CODE_2 = 2;
    /**
     * 3
     */
    public static final int CODE_3 = 3;
    /**
     * Same pattern as the codes above: the name and the value must change together.
     */
    public static final int CODE_AT_1 = 1;
    public static final int CODE_AT_10 = 10;
    public static final String MIME_IMAGE = "image/*";//图片type
    /**
     * 应用名称
     */
    static final String DEFAULT_APP_NAME = "simon";
    /**
     * 版本号
     */
    static final String DEFAULT_VERSION_CODE = "235";
    /**
     * 2秒
     */
    public static long TIMEOUT_SHORT = 2000L;
    /**
     * These use the same unit as TIMEOUT_SHORT, whose comment gives 2000 as two seconds, so these
     * are three and five seconds. Like it, they are not final and can be reassigned.
     */
    public static long TIMEOUT_MEDIUM = 3000L;
    public static long TIMEOUT_LONG = 5000L;
    /**
     * Evaluated once at class initialization. APP_PACKAGE comes from getAppId, which copies the
     * package name when no app id was set, so with defaults it is com.simon.
     */
    public static String APP_NAME = ConfigHelper.getAppName();
    public static String APP_PACKAGE = ConfigHelper.getAppId();
    public static String LOG_TAG = ConfigHelper.getLogTag();
    public static String APP_VERSION = ConfigHelper.getVersionCode();
    /**
     * Root of external storage with a trailing slash, captured once. Each directory below is this
     * root plus Android/data/<package name>/ and a subfolder.
     */
    public static String SD_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    /**
     * With the default package name the result is <root>/Android/data/com.simon/download/. The
     * trailing slash lets callers append a file name directly.
     */
    public static String DOWNLOAD_DIR = SD_ROOT_DIR + "Android/data/" + ConfigHelper.getPackageName() + "/download/";
    public static String IMAGE_DIR = SD_ROOT_DIR + "Android/data/" + ConfigHelper.getPackageName() + "/images/";
    public static String DATABASE_DIR = SD_ROOT_DIR + "Android/data/" + ConfigHelper.getPackageName() + "/database/";
    public static String UPDATE_APK_DIR = SD_ROOT_DIR + "Android/data/" + ConfigHelper.getPackageName() + "/updateApk/";
    /**
     * With the defaults this yields simon_release_235.apk, since APP_VERSION falls back to
     * DEFAULT_VERSION_CODE.
     */
    public static String APK_FILE_NAME = ConfigHelper.getAppName() + "_release_" + APP_VERSION + ".apk";
    public static String CRASH_DIR = SD_ROOT_DIR + "Android/data/" + ConfigHelper.getPackageName() + "/crash/";
    /**
     * These preference keys are prefixed with the app name, giving for example simon_first_uuid
     * with defaults, so apps configured with different names keep separate entries.
     * DeviceUtils.getDeviceKey stores its generated UUID under FIRST_UUID_KEY.
     */
    public static final String FIRST_UUID_KEY = ConfigHelper.getAppName() + "_first_uuid";
    public static final String UNIQUE_ID_KEY = ConfigHelper.getAppName() + "_app_uniqueid";
    public static final String VERSION_NAME_KEY = ConfigHelper.getAppName() + "_app_versionname";
    public static final String VERSION_CODE_KEY = ConfigHelper.getAppName() + "_app_versioncode";
    public static final String DB_NAME_KEY = ConfigHelper.getAppName() + "_dbname";
    public static final String DB_CODE_KEY = ConfigHelper.getAppName() + "_dbcode";
}
