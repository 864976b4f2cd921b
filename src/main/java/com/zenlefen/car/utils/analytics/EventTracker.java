/*
 * Sends analytics events through MobclickAgent.onEvent, each with a map of string attributes. App
 * start, sign-in and sign-out start from the device-model map, and the sign-in and sign-out events
 * add the phone passed in. Simple and generic events carry the phone and name stored in
 * preferences plus an optional car. Recharge and sweep payment build their map only from their
 * arguments. The key constants are shared by all of these maps, so the same attribute name is
 * reused across events.
 */
package com.zenlefen.car.utils.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.raltedor.utils.device.DeviceUtils;
import com.raltedor.utils.prefs.PrefsUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventTracker {

    /**
     * The PHONE key is used by the sign-in, sign-out, user-info and payment maps alike.
     */
    private static final String PHONE = "phone";

    private static final String NAME = "name";

    private static final String PHONE_MODEL = "phone_model";

    private static final String DEVICE_ID = "deviceid";

    private static final String MAC = "mac";

    private static final String IMSI = "imsi";

    private static final String GOODS_ID = "goodsid";

    private static final String GOODS_NAME = "goodsname";

    private static final String USER_ID = "userid";

    private static final String PRICE = "price";

    private static final String PAY_WAY = "payway";

    private static final String SHOP_ID = "shopid";

    private static final String SHOP_NAME = "shopname";

    private static final String CAR = "car";

    public static void trackAppStart(Context context) {
        MobclickAgent.onEvent(context, "start_app",buildDeviceInfo(context));
    }

    /**
     * Takes the phone from the caller rather than from stored preferences.
     */
    public static void trackSignIn(Context context, String phone) {
        HashMap<String, String> info = buildDeviceInfo(context);
        info.put(PHONE, phone);

        MobclickAgent.onEvent(context, "sign_in", info);
    }

    public static void trackSignOut(Context context, String phone) {
        HashMap<String, String> info = buildDeviceInfo(context);
        info.put(PHONE, phone);

        MobclickAgent.onEvent(context, "sign_out", info);
    }

    public static void trackSimpleEvent(Context context, String value) {
        // Passing null leaves the car key out of the map.
        trackEvent(context, value, null);
    }

    /**
     * value is used as the event ID, so each distinct string is recorded as a separate event.
     */
    public static void trackEvent(Context context, String value, String car) {
        MobclickAgent.onEvent(context, value, buildUserInfo(context,car));
    }

    /**
     * Phone and name come from PrefsUtils.getString under the keys client_phone and client_name; car is added only
     * when not null or empty.
     */
    private static HashMap<String, String> buildUserInfo(Context context, String car) {
        HashMap<String, String> info = new HashMap<String, String>();
        String phone = PrefsUtils.getString(context, "client_phone");
        info.put(PHONE, phone);
        String name = PrefsUtils.getString(context, "client_name");
        info.put(NAME, name);

        if (!TextUtils.isEmpty(car)){
           info.put(CAR, car);
        }
        return info;
    }

    public static void trackRecharge(Context context, String userId,
                                     String phone, String goodsid, String goodsname,
                                     int price, String payway) {

        // Neither device data nor stored user data is added; price is sent as its decimal string,
        // e.g. 1500 becomes "1500".
        HashMap<String, String> info = new HashMap<String, String>();
        info.put(USER_ID, userId);
        info.put(PHONE, phone);
        info.put(GOODS_ID, goodsid);
        info.put(GOODS_NAME, goodsname);
        info.put(PRICE, String.valueOf(price));
        info.put(PAY_WAY, payway);

        MobclickAgent.onEvent(context, "recharge", info);
    }

    /**
     * Same shape as the recharge event, with the shop ID and name in place of the goods fields.
     */
    public static void trackSweepPayment(Context context, String userId, String phone, String shopId, String shopName, int price, String payway) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put(USER_ID, userId);
        info.put(PHONE, phone);
        info.put(SHOP_ID, shopId);
        info.put(SHOP_NAME, shopName);
        info.put(PRICE, String.valueOf(price));
        info.put(PAY_WAY, payway);

        MobclickAgent.onEvent(context, "sweeppayment", info);
    }

    /**
     * Holds only phone_model, taken from DeviceUtils.getDeviceModelInfo().
     */
    private static HashMap<String, String> buildDeviceInfo(Context context) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put(PHONE_MODEL, DeviceUtils.getDeviceModelInfo());

        return info;
    }
}
