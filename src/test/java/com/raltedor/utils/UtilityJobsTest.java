/*
 * Calls the utilities library directly under Robolectric: date and string formatting, device
 * identity and request signing, the crash handler that writes a log and uploads it to the stub
 * server, double-back exit, app info and preferences, and config values built from the app's name
 * and package. Each test passes the shared context APP to the utilities. Only L4 needs the server
 * from AppTestSupport. L4 also swaps the default uncaught-exception handler and restores it
 * afterwards.
 */
package com.raltedor.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.raltedor.utils.common.AppInfo;
import com.raltedor.utils.common.PrefsHelper;
import com.raltedor.utils.common.StringUtils;
import com.raltedor.utils.crash.CrashHandler;
import com.raltedor.utils.date.DateUtils;
import com.raltedor.utils.device.DeviceUtils;
import com.raltedor.utils.device.ExitHelper;
import com.zenlefen.car.AppTestSupport;
import com.zenlefen.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Jobs L1–L7, the maker's utilities, called as the app's code calls them (L4's upload against the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityJobsTest {

    /**
     * Read once, when the class is initialized; every test hands this same context to the
     * utilities.
     */
    private static final Context APP = RuntimeEnvironment.getApplication();

    @Test
    public void l1_dates() throws Exception {
        // Built from local fields in the system zone, so the formatters, which print local time,
        // give back the same fields in whatever zone the JVM runs.
        long time = LocalDateTime.of(2026, 3, 4, 21, 5, 9).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals("2026-03-04 21:05:09", DateUtils.formatDateTime(time));
        assertEquals("2026-03-04 21:05", DateUtils.formatDateHourMinute(time));
        assertEquals("2026-03-04", DateUtils.formatDate(time));
        assertEquals("2026年03月04日", DateUtils.formatChineseDate(time));
        assertEquals("2026.03.04", DateUtils.formatDotDate(time));
        // Zero millis counts as no time and formats to an empty string, not to the epoch.
        assertEquals("", DateUtils.formatDate(0));
        // Both days are parsed with the same pattern at midnight, so three calendar days apart
        // gives exactly 3.
        assertEquals(3, DateUtils.daysBetween(DateUtils.parseDate("2026-03-01", "yyyy-MM-dd"), DateUtils.parseDate("2026-03-04", "yyyy-MM-dd")));
        // timeAgo takes an elapsed span in millis, not a timestamp: 30 s falls in the "just now"
        // band, 300,000 ms reads as five minutes and 172,800,000 ms as two days.
        assertEquals("刚刚", DateUtils.timeAgo(30_000));
        assertEquals("5分钟前", DateUtils.timeAgo(5 * 60_000));
        assertEquals("2天前", DateUtils.timeAgo(2 * 86_400_000L));
        // formatDuration takes seconds: 90061 = 86400 + 3600 + 60 + 1, one each of day, hour,
        // minute and second.
        assertEquals("1天1时1分1秒", DateUtils.formatDuration(90061));
    }

    @Test
    public void l2_strings() {
        assertTrue(StringUtils.isBlank(""));
        // Trailing zeros go, and then a bare point: "3.000" becomes "3", not "3.".
        assertEquals("12.5", StringUtils.trimTrailingZeros("12.500"));
        assertEquals("3", StringUtils.trimTrailingZeros("3.000"));
        // Each byte becomes two upper-case hex digits, zero-padded: 10 gives "0A" and 15 gives
        // "0F".
        assertEquals("0A0F", StringUtils.toHex(new byte[]{10, 15}));
        // The {0} placeholder is replaced by the argument.
        assertEquals("共3条", StringUtils.format("共{0}条", 3));
        // The first character is kept and each later one becomes a star, so the length stays the
        // same.
        assertEquals("T**", StringUtils.maskFirstChar("Tom"));
        // The count is the number of characters kept before "..." is appended.
        assertEquals("abc...", StringUtils.ellipsize("abcdef", 3));
        // The result draws only from the given alphabet and has exactly the requested length.
        assertTrue(StringUtils.randomChars("xy", 8).matches("[xy]{8}"));
        assertTrue(StringUtils.isEmail("dealer@car.example.com"));
        assertFalse(StringUtils.isEmail("dealer@"));
        // A letter-and-digit mix passes, while an all-digit password of the same length fails.
        assertTrue(StringUtils.isPasswordValid("abc123"));
        assertFalse(StringUtils.isPasswordValid("123456"));
    }

    @Test
    public void l3_deviceInfoAndSignature() {
        // READ_PHONE_STATE is granted so DeviceUtils may read the device id through
        // TelephonyManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The hyphen shows that getAndroidId strips it: "ab-12" becomes "ab12".
        Settings.Secure.putString(APP.getContentResolver(), Settings.Secure.ANDROID_ID, "ab-12");
        // The login's deviceNumber: maker/model/sdk/release.
        assertTrue(DeviceUtils.getDeviceModelInfo().endsWith("/" + android.os.Build.VERSION.SDK_INT + "/" + android.os.Build.VERSION.RELEASE));
        assertEquals("ab12", DeviceUtils.getAndroidId(APP));
        Map<String, String> info = DeviceUtils.getDeviceInfoMap(APP);
        // phoneMode joins model and release with "##".
        assertEquals(android.os.Build.MODEL + "##" + android.os.Build.VERSION.RELEASE, info.get("phoneMode"));

        // The signature is deterministic for the same query and changes when the query changes.
        String signature = DeviceUtils.buildSignature(APP, "order=1");
        assertEquals(signature, DeviceUtils.buildSignature(APP, "order=1"));
        assertNotEquals(signature, DeviceUtils.buildSignature(APP, "order=2"));
        // The signature is the digest of language, version code, Android ID, device key, model
        // info and query, joined by "/" in that order. Changing any part or the order changes
        // every signature the server checks.
        assertEquals(com.raltedor.utils.digest.TextDigest.digest(APP.getResources().getConfiguration().locale.getLanguage() + "/" + AppInfo.getVersionCode(APP)
                + "/ab12/" + DeviceUtils.getDeviceKey(APP) + "/" + DeviceUtils.getDeviceModelInfo() + "/order=1"), signature);
        // A device without a device id (a tablet with no SIM) is keyed by a UUID made once and kept.
        shadowOf(APP.getSystemService(TelephonyManager.class)).setDeviceId(null);
        // With no device id the key is 32 lower-case hex digits. The second call returns the same
        // value, so the key is stored rather than remade.
        String key = DeviceUtils.getDeviceKey(APP);
        assertTrue(key, key.matches("[0-9a-f]{32}"));
        assertEquals(key, DeviceUtils.getDeviceKey(APP));
    }

    @Test
    public void l4_crashLogWrittenAndUploaded() throws Exception {
        // Starts the server if needed and sets the car.server property.
        StubServer server = AppTestSupport.server();
        // External storage is reported mounted, so the handler has somewhere to write the log
        // under CRASH_DIR.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Kept so that the finally block can restore it and later tests don't report into
        // passedOn.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // Set before init, so the handler has this recorder to pass each crash on to; passedOn
        // proves the exception went on after logging.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            CrashHandler.getInstance().init(APP, server.baseUrl() + "crash");
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            // join returns only after the handler has run on the crashing thread. The asserts
            // below rely on the write and the upload being finished by then.
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("boom", passedOn.get(0).getMessage());
        File[] logs = new File(AppConfig.CRASH_DIR).listFiles();
        // Exactly one log is expected, so the crash directory must hold no earlier logs.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The log header carries the installed version name and code, followed by the stack trace.
        assertTrue(log, log.contains("App Version: VersionName: 1.0_VersionCode: 1"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
        // The server stores the upload under "crash/" plus the file name, byte for byte equal to
        // the file on disk.
        assertArrayEquals(Files.readAllBytes(logs[0].toPath()), server.db().file("crash/" + logs[0].getName()));
    }

    @Test
    public void l5_exit() {
        // setup takes the activity through create, start and resume.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the "press again to exit" toast. The second press within
        // the window finishes the screen.
        ExitHelper.handleBackPress(screen, KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        ExitHelper.handleBackPress(screen, KeyEvent.KEYCODE_BACK, back);
        assertTrue(screen.isFinishing());
        ExitHelper.handleBackPressAndExit(screen, KeyEvent.KEYCODE_BACK, back, false);
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void l6_appInfoAndPrefs() {
        assertEquals(APP.getString(R.string.app_name), AppInfo.getAppName(APP));
        // Values kept from an earlier version give way to the installed one's.
        PrefsHelper.putInt(APP, AppConfig.VERSION_CODE_KEY, 0);
        PrefsHelper.putString(APP, AppConfig.VERSION_NAME_KEY, "0.9");
        assertEquals("1.0", AppInfo.getVersionName(APP));
        assertEquals(1, AppInfo.getVersionCode(APP));
        assertEquals("com.zenlefen.car", AppInfo.getPackageName(APP));
        // The device id is stable from call to call.
        String id = AppInfo.getDeviceId(APP);
        assertEquals(id, AppInfo.getDeviceId(APP));

        PrefsHelper.putFloat(APP, "rate", 1.5f);
        PrefsHelper.putBoolean(APP, "saveLogin", true);
        assertEquals(1.5f, PrefsHelper.getFloat(APP, "rate"), 0f);
        assertTrue(PrefsHelper.getBoolean(APP, "saveLogin"));
        // remove takes any number of keys.
        new PrefsHelper().remove(APP, "rate", "saveLogin");
        // Missing keys read as -1 for numbers and as an empty string for strings, not as zero or
        // null.
        assertEquals(-1f, PrefsHelper.getFloat(APP, "rate"), 0f);
        assertEquals(-1, PrefsHelper.getInt(APP, "missing"));
        assertEquals("", PrefsHelper.getString(APP, "missing"));

        // A label given as plain text, not as a resource.
        ApplicationInfo info = shadowOf(APP.getPackageManager()).getInternalMutablePackageInfo(APP.getPackageName()).applicationInfo;
        // With no label resource, getAppName must fall back to the plain-text nonLocalizedLabel.
        info.labelRes = 0;
        info.nonLocalizedLabel = "车商";
        assertEquals("车商", AppInfo.getAppName(APP));
    }

    @Test
    public void l7_config() {
        // BaseApplication set the app's name and package before AppConfig was read.
        String name = APP.getString(R.string.app_name);
        // The token key is derived from the app name, so each app built on the library keeps its
        // own token.
        assertEquals(name + "_token", AppConfig.TOKEN_KEY);
        assertEquals(name, ConfigHelper.getAppName());
        assertEquals("com.zenlefen.car", ConfigHelper.getPackageName());
        // CRASH_DIR sits under the app's own data folder on external storage, named by package.
        assertEquals(AppConfig.SD_ROOT_DIR + "Android/data/com.zenlefen.car/crash/", AppConfig.CRASH_DIR);
        assertEquals(name + "_release_1.apk", AppConfig.APK_FILE_NAME);
        // Short timeout, in milliseconds.
        assertEquals(2000L, AppConfig.TIMEOUT_SHORT);
    }
}
