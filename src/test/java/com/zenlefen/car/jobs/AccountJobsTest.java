/*
 * Drives the account flows end to end under Robolectric: each test opens the login screen through
 * openLogin, fills fields with type or retype and clicks buttons. Checks the app makes locally are
 * asserted straight away, while checks that need a server reply are polled with waitUntil. The
 * shared StubServer is started once per class, and its database supplies the expected tokens, SMS
 * codes and file bytes. Tests that change server state (the published version, a user's password)
 * restore it in a finally block, so later tests in the same JVM see the seeded data. Follow-up
 * screens opened for a result are built from the captured intent, and their results are handed
 * back with receiveResult.
 */
package com.zenlefen.car.jobs;

import static com.zenlefen.car.AppTestSupport.follow;
import static com.zenlefen.car.AppTestSupport.text;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.raltedor.utils.AppConfig;
import com.raltedor.utils.prefs.PrefsUtils;
import com.zenlefen.car.AppTestSupport;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.LoginActivity;
import com.zenlefen.car.acts.forgot.ForgotPassword2Activity;
import com.zenlefen.car.acts.forgot.ForgotPasswordActivity;
import com.zenlefen.car.acts.home.MainActivity;
import com.zenlefen.car.acts.register.Register2Activity;
import com.zenlefen.car.acts.register.RegisterActivity;
import com.zenlefen.car.acts.webview.WebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * Jobs A2–A5: log in, version update, register and forgotten password, through the login screen and the
 * screens it opens, against the stand-in server. A1 (first-run guide) is StartAppTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Set once for the whole class and queried for seeded users, sent SMS codes and served files.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.server();
    }

    /**
     * Each test starts with a fresh application, so the storage grant is repeated before every
     * test.
     */
    @Before
    public void grantStorage() {
        // The user allowed storage on the login screen's request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void a2_logIn() {
        // The login is tried three times, and each try reaches a different check: an empty
        // password fails locally, a wrong password is refused by the server, and the right one
        // with the box ticked signs in.
        LoginActivity login = openLogin();
        type(login, R.id.login_phone, "13800000001");
        login.findViewById(R.id.loginBtn).performClick();
        // Asserted with no wait, because the empty-password check runs on the main thread before
        // any request is sent.
        assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_password, "654321");
        login.findViewById(R.id.loginBtn).performClick();
        // The wrong password goes to the server, so the toast appears only after the reply is
        // delivered.
        waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // retype replaces the field; type would append and give "654321123456".
        retype(login, R.id.login_password, "123456");
        ((CheckBox) login.findViewById(R.id.login_agree)).setChecked(true);
        login.findViewById(R.id.loginBtn).performClick();
        // A successful login shows as the screen finishing, and only then is the main screen's
        // start intent recorded.
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored token must equal the one the server holds for this user, which shows that the
        // login reply was saved.
        assertEquals(server.db().userByPhone("13800000001").getString("token"), PrefsUtils.getString(login, AppConfig.TOKEN_KEY));

        // Remember password: the next login screen comes filled in; forgot and register open their screens.
        LoginActivity again = openLogin();
        // Because the box was ticked on the previous login, the phone, the password and the box
        // itself come back from preferences.
        assertEquals("13800000001", text(again, R.id.login_phone));
        assertEquals("123456", text(again, R.id.login_password));
        assertTrue(((CheckBox) again.findViewById(R.id.login_agree)).isChecked());
        again.findViewById(R.id.login_forget).performClick();
        // Only the class of the screen the click started is checked.
        assertEquals(ForgotPasswordActivity.class, follow(again).getClass());
        again.findViewById(R.id.login_register).performClick();
        assertEquals(RegisterActivity.class, follow(again).getClass());
    }

    @Test
    public void a3_versionCheckAndUpdate() throws Exception {
        // AppConfig fixed the app's folders from the storage of the first start in this JVM; each test gets
        // fresh storage, so this one is put back where those folders are, as a device keeps it.
        Path storage = Paths.get(AppConfig.SD_ROOT_DIR);
        // Creates the redirected folder so that the update download has a directory to write into.
        Files.createDirectories(storage);
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // Publishes a newer version in version row 1, so the check the login screen makes when it
        // opens reports an update.
        server.admin("version", 1, "publish", Collections.singletonMap("version", "2.0.0"));
        try {
            // Each of the three login screens answers the offer differently: declining, dismissing
            // with back, or accepting.
            LoginActivity later = openLogin();
            MaterialDialog offer = updateDialog();
            assertEquals("发现新版本，请立即更新", offer.getContentView().getText().toString());
            // The negative button finishes the login screen itself, so no wait is needed.
            offer.getActionButton(DialogAction.NEGATIVE).performClick();
            assertTrue(later.isFinishing());

            LoginActivity blocked = openLogin();
            // Dismissing with back leaves the screen open, but login stays refused until the
            // update is taken.
            updateDialog().onBackPressed();
            type(blocked, R.id.login_phone, "13800000001");
            type(blocked, R.id.login_password, "123456");
            blocked.findViewById(R.id.loginBtn).performClick();
            // The refusal happens before any request is sent, so the toast is checked at once.
            assertEquals("请更新完最新版本再登录，谢谢！", ShadowToast.getTextOfLatestToast());

            LoginActivity login = openLogin();
            updateDialog().getActionButton(DialogAction.POSITIVE).performClick();
            Intent[] installer = new Intent[1];
            // The one-element array lets the lambda keep the intent it polled, because
            // getNextStartedActivity removes the intent from the queue and a second call would
            // return null.
            waitUntil(() -> (installer[0] = shadowOf(login).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            File apk = new File(AppConfig.UPDATE_APK_DIR, "car-2.0.0.apk");
            // The downloaded file must match, byte for byte, what the server serves at that path.
            assertArrayEquals(server.db().file("apk/car-2.0.0.apk"), Files.readAllBytes(apk.toPath()));
            MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("版本更新", progress.getTitleView().getText().toString());
            // The progress text reads as downloaded over total, both in KB, with a non-zero total,
            // for example "512KB / 2048KB".
            assertTrue(progress.getContentView().getText().toString().matches("\\d+KB / [1-9]\\d*KB"));
        } finally {
            // Puts back the seeded version and description, so other tests' login screens get no
            // update offer.
            Map<String, String> seeded = new HashMap<>();
            seeded.put("version", "0.0.1");
            seeded.put("description", "首个版本");
            server.admin("version", 1, "publish", seeded);
        }
    }

    @Test
    public void a4_register() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_register).performClick();
        RegisterActivity step1 = follow(login);
        type(step1, R.id.forgot_phone, "13512345678");
        step1.findViewById(R.id.sendCode).performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Three seconds of main-looper time pass, and the countdown must then show a value from 50
        // to 59 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(text(step1, R.id.sendCode).matches("5\\d秒"));
        // The phone field stays locked while a code is pending.
        assertFalse(step1.findViewById(R.id.forgot_phone).isEnabled());

        // Picks a code that surely differs from the one sent: if the server sent 000000, the test
        // types 111111 instead.
        type(step1, R.id.forgot_code, "000000".equals(server.lastSmsCode("13512345678")) ? "111111" : "000000");
        step1.findViewById(R.id.nextBtn).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        retype(step1, R.id.forgot_code, server.lastSmsCode("13512345678"));
        step1.findViewById(R.id.nextBtn).performClick();
        // Uses peek rather than get, so the intent stays queued for the next line to take.
        waitUntil(() -> shadowOf(step1).peekNextStartedActivity() != null);
        Intent toStep2 = shadowOf(step1).getNextStartedActivity();
        // Step two is built from the captured intent, so it receives step one's extras.
        Register2Activity step2 = Robolectric.buildActivity(Register2Activity.class, toStep2).setup().get();

        step2.findViewById(R.id.agreeTv).performClick();
        Intent agreement = shadowOf(step2).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement opens in the web screen with a relative page path.
        assertEquals("pages/help_register.html", agreement.getStringExtra("url"));

        type(step2, R.id.true_name, "王小明");
        type(step2, R.id.pwd, "abc12345");
        type(step2, R.id.agpwd, "abc12345");
        step2.findViewById(R.id.register).performClick();
        // Registering without the agreement ticked is refused locally, so the toast is checked
        // without waiting.
        assertEquals("请勾选用户服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) step2.findViewById(R.id.agree)).setChecked(true);
        step2.findViewById(R.id.register).performClick();
        waitUntil(step2::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // 771 is the code step two finishes with; handing it back to step one makes step one
        // finish too.
        assertEquals(771, shadowOf(step2).getResultCode());
        shadowOf(step1).receiveResult(toStep2, 771, null);
        assertTrue(step1.isFinishing());

        JSONObject user = server.db().userByPhone("13512345678");
        assertEquals("王小明", user.getString("person"));
        // Province and city are entered on neither step, yet they are expected in the saved user
        // row.
        assertEquals("浙江", user.getString("province"));
        assertEquals("杭州", user.getString("city"));
        // The new account must log in with the password it chose.
        assertLogsIn("13512345678", "abc12345");
    }

    @Test
    public void a5_forgotPassword() throws Exception {
        String phone = "13800000004";
        // The id is read before the flow starts, so the finally block can reset the password even
        // if a step fails midway.
        int id = server.db().userByPhone(phone).getIntValue("id");
        try {
            LoginActivity login = openLogin();
            login.findViewById(R.id.login_forget).performClick();
            ForgotPasswordActivity step1 = follow(login);
            type(step1, R.id.forgot_phone, phone);
            step1.findViewById(R.id.sendCode).performClick();
            waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
            type(step1, R.id.forgot_code, server.lastSmsCode(phone));
            step1.findViewById(R.id.nextBtn).performClick();
            waitUntil(() -> shadowOf(step1).peekNextStartedActivity() != null);
            Intent toStep2 = shadowOf(step1).getNextStartedActivity();
            ForgotPassword2Activity step2 = Robolectric.buildActivity(ForgotPassword2Activity.class, toStep2).setup().get();
            // Step two shows the phone number carried over from step one.
            assertEquals(phone, text(step2, R.id.forgot_phone));

            type(step2, R.id.forgot_pwd, "newpass1");
            type(step2, R.id.forgot_agpwd, "newpass1");
            step2.findViewById(R.id.forgotBtn).performClick();
            waitUntil(step2::isFinishing);
            assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
            // Whatever code step two finished with is handed back, and step one closes on it.
            shadowOf(step1).receiveResult(toStep2, shadowOf(step2).getResultCode(), null);
            assertTrue(step1.isFinishing());

            LoginActivity old = openLogin();
            retype(old, R.id.login_phone, phone);
            retype(old, R.id.login_password, "123456");
            old.findViewById(R.id.loginBtn).performClick();
            waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
            // The old password is refused, and the screen stays open.
            assertFalse(old.isFinishing());
            assertLogsIn(phone, "newpass1");
        } finally {
            // Restores the seeded password so that other tests can sign in as this user.
            server.admin("user", id, "set", Collections.singletonMap("password", "123456"));
        }
    }

    private static LoginActivity openLogin() {
        // setup runs the screen through create, start and resume; idling the main looper then runs
        // work the first start posted, before the test touches the screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The update dialog the login screen shows once the version check answers. */
    private static MaterialDialog updateDialog() {
        // Polls until the latest dialog is a showing MaterialDialog with the update-offer title;
        // the title tells it apart from other dialogs such as the download progress.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString().equals("版本更新提示"));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void assertLogsIn(String phone, String password) {
        // Uses retype on the fields because the new screen may come prefilled from a remembered
        // login.
        LoginActivity login = openLogin();
        retype(login, R.id.login_phone, phone);
        retype(login, R.id.login_password, password);
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The phone is stored under client_phone after a successful login.
        assertEquals(phone, PrefsUtils.getString(login, "client_phone"));
        // Remember password was not ticked: the password is not kept on the device.
        assertEquals("", PrefsUtils.getString(login, "client_pwd"));
    }

    /** Types into a field as the keyboard does (into its text, key by key in effect). */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).getText().append(text);
    }

    /**
     * Replaces the whole text, unlike type, so prefilled or earlier input is not kept.
     */
    private static void retype(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.getText().replace(0, field.length(), text);
    }

}
