/*
 * Runs the app's helpers from the screens that use them, against the stub server. Validation, the
 * SMS countdown and dialing go through ForgotPasswordActivity and LoginActivity. The price panel
 * is reached by following FindCarDetailActivity to IQuoteActivity after signIn. Session saving and
 * logout work only on stored preferences. The small utilities are called directly, as their
 * callers call them.
 */
package com.zenlefen.car.business;

import static com.zenlefen.car.AppTestSupport.follow;
import static com.zenlefen.car.AppTestSupport.server;
import static com.zenlefen.car.AppTestSupport.signIn;
import static com.zenlefen.car.AppTestSupport.text;
import static com.zenlefen.car.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.utils.AppConfig;
import com.raltedor.utils.prefs.PrefsUtils;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.LoginActivity;
import com.zenlefen.car.acts.find.FindCarDetailActivity;
import com.zenlefen.car.acts.find.IQuoteActivity;
import com.zenlefen.car.acts.forgot.ForgotPasswordActivity;
import com.zenlefen.car.model.UploadModel;
import com.zenlefen.car.model.UserInfo;
import com.zenlefen.car.utils.AppVersion;
import com.zenlefen.car.utils.PriceFormatter;
import com.zenlefen.car.utils.QueryStringBuilder;
import com.zenlefen.car.utils.status.CarScourceStatusEnum;
import com.zenlefen.car.utils.status.LogisticsInfoStatusEnum;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * Jobs M1–M8, the app's helpers, run from the screens that use them (or called as their callers call them),
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHelperJobsTest {

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Test
    public void m1_inputValidation() {
        // Needs no session.
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText phone = screen.findViewById(R.id.forgot_phone);
        phone.getText().append("1380000");
        screen.findViewById(R.id.sendCode).performClick();
        // Seven digits don't pass the mobile-number check, and the field is cleared.
        assertEquals("当前号码不是手机号！", ShadowToast.getTextOfLatestToast());
        assertEquals("", phone.getText().toString());
        // The next button applies a length check of its own: three digits are reported as too
        // short.
        phone.getText().append("138");
        screen.findViewById(R.id.nextBtn).performClick();
        assertEquals("手机号码过短，请重新输入！", ShadowToast.getTextOfLatestToast());
        // Makes eleven digits, which pass, so the next check reached is the empty code.
        phone.getText().append("00000004");
        screen.findViewById(R.id.nextBtn).performClick();
        assertEquals("验证码为空，请重新输入！", ShadowToast.getTextOfLatestToast());
        // isChinese holds for Chinese characters and fails for Latin letters.
        assertTrue(InputValidator.isChinese("王小明"));
        assertFalse(InputValidator.isChinese("Wang"));
    }

    @Test
    public void m2_formButtonsAndSmsCountdown() {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText phone = screen.findViewById(R.id.forgot_phone);
        TextView sendCode = screen.findViewById(R.id.sendCode);
        EditText code = screen.findViewById(R.id.forgot_code);
        phone.getText().append("13800000003");
        // Text watchers enable the buttons: a phone number enables send-code, and a code as well
        // enables next.
        assertTrue(sendCode.isEnabled());
        code.getText().append("1");
        assertTrue(screen.findViewById(R.id.nextBtn).isEnabled());

        // A real request to the server; the toast says the code was sent.
        sendCode.performClick();
        waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // During the countdown the phone field is locked and send-code can't be clicked, while
        // next still follows the code field.
        assertFalse(phone.isEnabled());
        assertFalse(sendCode.isClickable());
        code.getText().clear();
        assertFalse(screen.findViewById(R.id.nextBtn).isEnabled());
        // Moves the looper clock past the countdown without waiting for real time; the button then
        // reads "send again" and both controls unlock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", sendCode.getText().toString());
        assertTrue(phone.isEnabled());
        assertTrue(sendCode.isClickable());
    }

    @Test
    public void m3_pricePanel() {
        // This dealer doesn't own demand 2, so the screen offers a quote.
        signIn("13800000001");
        FindCarDetailActivity detail = Robolectric.buildActivity(FindCarDetailActivity.class,
                new Intent().putExtra("demandId", 2).putExtra("isOwner", false)).setup().get();
        waitUntil(() -> ((TextView) detail.findViewById(R.id.carName)).length() > 0);
        detail.findViewById(R.id.quoteLl).performClick();
        // quoteLl started IQuoteActivity, and follow builds it with the detail's extras.
        IQuoteActivity quote = follow(detail);
        // The panel's tabs and field say what they are.
        assertEquals("[直接报价, 销售价+点数, 折点, 优惠, 加价, 行情点（降）, 行情点（涨）, 请输入直接报价]", String.valueOf(java.util.Arrays.asList(
                text(quote, R.id.markPrice), text(quote, R.id.price), text(quote, R.id.point), text(quote, R.id.tab1), text(quote, R.id.tab2),
                text(quote, R.id.tab3), text(quote, R.id.tab4), ((EditText) quote.findViewById(R.id.et1)).getHint())));
        // Guide price 26万: the limits of each way of pricing, and the plain cases.
        ((EditText) quote.findViewById(R.id.et1)).getText().append("53");
        // The guide price is 26万 and 53 exceeds 2 × 26 = 52, so the direct-price limit is shown.
        assertEquals("直接报价不超过指导价2倍", text(quote, R.id.showPrice1));
        ((EditText) quote.findViewById(R.id.et1)).setText("26");
        // A direct price equal to the guide price is shown as selling at par.
        assertEquals("平价销售", text(quote, R.id.showPrice1));
        quote.findViewById(R.id.price).performClick();
        ((EditText) quote.findViewById(R.id.et2)).getText().append("30");
        // An amount of 30万 exceeds the guide price of 26万.
        assertEquals("优惠或加价金额不超过指导价", text(quote, R.id.showPrice2));
        quote.findViewById(R.id.point).performClick();
        ((EditText) quote.findViewById(R.id.et3)).getText().append("101");
        // A point change above 100 is refused.
        assertEquals("优惠或上涨点数不超过100", text(quote, R.id.showPrice3));
        ((EditText) quote.findViewById(R.id.et3)).setText("0");
        // Zero points leaves the guide price: 26.0万.
        assertEquals("26.0万", text(quote, R.id.showPrice3));
    }

    @Test
    public void m4_sessionSaveAndLogout() {
        Context app = RuntimeEnvironment.getApplication();
        // Stored before the save, to show that logout keeps these keys.
        PrefsUtils.putString(app, "client_account", "13800000004");
        PrefsUtils.putString(app, "deviceToken", "dt-1");
        PrefsUtils.putLong(app, "latelyPullData", 99L);
        UserInfo user = new UserInfo();
        user.setToken("tok-4");
        user.setPhone("13800000004");
        user.setPerson("王五");
        user.setStatus(1);
        user.setCategory(1);
        // The save spreads the user over preference keys: the token under TOKEN_KEY, person under
        // client_nick, status under realNamePass and category under isSale.
        SessionManager.saveUserInfo(app, user, true);
        assertTrue(PrefsUtils.getBoolean(app, "isLogined"));
        assertEquals("tok-4", PrefsUtils.getString(app, AppConfig.TOKEN_KEY));
        assertEquals("王五", PrefsUtils.getString(app, "client_nick"));
        assertEquals(1, PrefsUtils.getInt(app, "realNamePass"));
        assertEquals(1, PrefsUtils.getInt(app, "isSale"));

        // Logout clears the login flag and the token, but keeps the account, device token and
        // latelyPullData, and sets key "1".
        SessionManager.logout(app);
        assertFalse(PrefsUtils.getBoolean(app, "isLogined"));
        assertEquals("", PrefsUtils.getString(app, AppConfig.TOKEN_KEY));
        assertEquals("13800000004", PrefsUtils.getString(app, "client_account"));
        assertEquals("dt-1", PrefsUtils.getString(app, "deviceToken"));
        assertEquals(99L, PrefsUtils.getLong(app, "latelyPullData"));
        assertTrue(PrefsUtils.getBoolean(app, "1"));
    }

    @Test
    public void m6_dialing() {
        // The login screen asks before calling the service line; the password screen dials it at once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen asks in a dialog first; its positive button sends ACTION_DIAL, which
        // only opens the dialer.
        login.findViewById(R.id.serviceCall).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String line = login.getString(R.string.service_call);
        assertEquals("呼叫 " + line + "？", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + line, dial.getDataString());

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // This screen shows no dialog and starts the dial intent at once.
        forgot.findViewById(R.id.service_call).performClick();
        assertEquals("tel:" + line, shadowOf(forgot).getNextStartedActivity().getDataString());
    }

    @Test
    public void m8_smallUtilities() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A TreeMap gives the keys in sorted order, which the expected string follows. Values go
        // in unencoded, slashes and all.
        Map<String, String> params = new TreeMap<>();
        params.put("timeStamp", "1700000000000");
        params.put("phone", "13800000001");
        params.put("deviceNumber", "x/y/35/15");
        assertEquals("deviceNumber=x/y/35/15&phone=13800000001&timeStamp=1700000000000", QueryStringBuilder.toQueryString(params));
        // Grouping commas and two decimals; null formats as 0.00.
        assertEquals("1,234.50", PriceFormatter.formatMoney("1234.5"));
        assertEquals("0.00", PriceFormatter.formatMoney(null));
        // The installed version is 1.0, so 2.0.0 needs an update and 0.0.1 does not.
        assertTrue(AppVersion.isUpdateRequired(app, "2.0.0"));
        assertFalse(AppVersion.isUpdateRequired(app, "0.0.1"));
        assertEquals("1", AppVersion.getVersionCodeString(app));
        assertEquals("出售中", CarScourceStatusEnum.CONFIRMED.getDisplayName());
        assertEquals(Integer.valueOf(4), CarScourceStatusEnum.CONFIRMED.getValue());
        // Every LogisticsInfoStatusEnum constant has its own value, so no two statuses map to the
        // same code.
        assertEquals(LogisticsInfoStatusEnum.values().length, Arrays.stream(LogisticsInfoStatusEnum.values()).map(LogisticsInfoStatusEnum::getValue).distinct().count());

        // The second argument is the photo type; 222 marks the back list.
        UploadModel front = new UploadModel("/sdcard/front.jpg", 111);
        front.setQiniuUrl("http://pic/front.jpg");
        UploadModel back = new UploadModel("/sdcard/back.jpg", 222);
        back.setQiniuUrl("http://pic/back.jpg");
        ArrayList<UploadModel> fronts = new ArrayList<>(Arrays.asList(front));
        ArrayList<UploadModel> backs = new ArrayList<>(Arrays.asList(back));
        // getPhotoUrlsByType picks the list by type and returns the local paths. getQiniuUrls
        // below returns the addresses set by setQiniuUrl.
        assertEquals(Arrays.asList("/sdcard/back.jpg"), UploadUrlUtils.getPhotoUrlsByType(222, fronts, backs));
        assertEquals(Arrays.asList("http://pic/front.jpg"), UploadUrlUtils.getQiniuUrls(fronts));
    }
}
