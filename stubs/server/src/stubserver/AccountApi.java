/*
 * Part of the stand-in for the app's backend: accounts (register with SMS code, login, forgotten and changed
 * passwords), dealer certification and profile, the Qiniu upload token, the app version with its apk, and the
 * stand-in for the phone-location API the registration screen asks (GET mobile/get, answered in that API's shape).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.StubServer.Kind.OBJ;
import static stubserver.StubServer.Kind.RAW;
import static stubserver.StubServer.Kind.STR;

final class AccountApi {
    static final String USER_VIEW = "token,phone,person,name,portrait,status,category";
    static final String AUTH_VIEW = "status,remark,companyName,documentId,province,provinceNid,city,cityNid,county,address,"
            + "businessLicense,legalPersonName,legalPersonId,legalPersonPhone,legalPersonEmail,legalPersonPic";
    private static final String[][] PHONE_AREAS = {
            {"130", "北京", "北京"}, {"131", "上海", "上海"}, {"132", "广东", "广州"}, {"133", "广东", "深圳"},
            {"135", "浙江", "杭州"}, {"136", "江苏", "南京"}, {"137", "四川", "成都"}, {"138", "湖北", "武汉"},
            {"139", "山东", "济南"}, {"150", "河南", "郑州"}, {"158", "福建", "厦门"}, {"186", "天津", "天津"}};
    /** The secret the stand-in's Qiniu tokens are signed with (the access key part reads "stub"). */
    static final byte[] QINIU_SECRET = "stub-qiniu-secret".getBytes(StandardCharsets.UTF_8);

    private AccountApi() {
    }

    static void install(StubServer s) {
        s.signedObj("login", r -> {
            JSONObject u = r.store.userByPhone(r.need("phone"));
            if (u == null || !u.getString("password").equals(r.need("password"))) {
                throw new Fail("手机号或密码错误");
            }
            u.put("androidDeviceTokens", r.s("androidDeviceTokens"));
            u.put("deviceNumber", r.s("deviceNumber"));
            u.put("token", r.store.login(u.getIntValue("id")));
            return Store.pick(u, USER_VIEW);
        });
        s.signed("register/send_code", r -> {
            String phone = phone(r);
            if (r.store.userByPhone(phone) != null) {
                throw new Fail("该手机号已注册");
            }
            r.store.sendCode("register", phone);
            return "验证码已发送";
        });
        s.signed("register/verify_phone", r -> {
            r.store.checkCode("register", phone(r), r.need("identifyingCode"), true);
            return "验证成功";
        });
        s.signed("register", r -> {
            String phone = phone(r);
            if (r.store.userByPhone(phone) != null) {
                throw new Fail("该手机号已注册");
            }
            r.store.checkCode("register", phone, r.need("verifyCode"), false);
            r.store.dropCode("register", phone);
            r.store.add("user", "phone", phone, "password", r.need("password"), "person", r.need("name"), "name", null,
                    "portrait", null, "category", 0, "status", 0, "remark", null, "province", r.s("province"),
                    "city", r.s("city"), "provinceNid", 0, "cityNid", 0, "source", r.s("source"), "salesmanId", 0,
                    "addTime", System.currentTimeMillis());
            return "注册成功";
        });
        s.signed("password/send_code", r -> {
            String phone = phone(r);
            if (r.store.userByPhone(phone) == null) {
                throw new Fail("该手机号未注册");
            }
            r.store.sendCode("password", phone);
            return "验证码已发送";
        });
        s.signed("password/verify_phone", r -> {
            r.store.checkCode("password", phone(r), r.need("identifyingCode"), true);
            return "验证成功";
        });
        s.signed("password/forgot_password", r -> {
            String phone = phone(r);
            JSONObject u = r.store.userByPhone(phone);
            if (u == null) {
                throw new Fail("该手机号未注册");
            }
            r.store.checkCode("password", phone, r.need("identifyingCode"), false);
            r.store.dropCode("password", phone);
            u.put("password", r.need("password"));
            r.store.logoutAll(u.getIntValue("id"));
            return "密码重置成功";
        });
        s.on("POST", "mobile/change_pwd", STR, r -> {
            if (!r.user.getString("password").equals(r.need("oldPwd"))) {
                throw new Fail("原密码错误");
            }
            r.user.put("password", r.need("newPwd"));
            r.store.logoutAll(r.userId());
            return "密码修改成功，请重新登录";
        });

        s.on("GET", "mobile/dealer/dealer_info", OBJ, r -> Store.pick(r.user, AUTH_VIEW));
        s.on("POST", "mobile/dealer/company_info", STR, r -> {
            JSONObject sent = new JSONObject();
            for (String k : new String[]{"companyName", "documentId", "businessLicense", "province", "city", "address"}) {
                sent.put(k, r.need(k));
            }
            sent.put("county", r.s("county"));
            sent.put("provinceNid", r.s("provinceNid") == null ? 0 : r.i("provinceNid"));
            sent.put("cityNid", r.s("cityNid") == null ? 0 : r.i("cityNid"));
            return submitted(r.user, sent);
        });
        s.on("POST", "mobile/dealer/legal_person_info", STR, r -> {
            JSONObject sent = new JSONObject();
            for (String k : new String[]{"legalPersonName", "legalPersonPhone", "legalPersonId", "legalPersonPic"}) {
                sent.put(k, r.need(k));
            }
            sent.put("legalPersonEmail", r.s("legalPersonEmail"));
            return submitted(r.user, sent);
        });
        s.on("POST", "mobile/dealer/save_portrait", STR, r -> {
            r.user.put("portrait", r.need("portrait"));
            return "头像保存成功";
        });
        s.on("PUT", "mobile/dealer/update_dealer", STR, r -> {
            r.user.put("person", r.need("person"));
            if (r.s("name") != null) {
                r.user.put("name", r.s("name"));
            }
            return "修改成功";
        });

        s.on("POST", "mobile/center/qiniu/get_token", OBJ, r -> {
            String key = "u" + r.userId() + "_" + Long.toHexString(System.nanoTime()) + Integer.toHexString(r.store.random.nextInt());
            JSONObject policy = new JSONObject(true);
            policy.put("scope", "car:" + key);
            policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
            String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
            r.store.add("upload", "key", key, "userId", r.userId(), "uploaded", false, "addTime", System.currentTimeMillis());
            JSONObject o = new JSONObject(true);
            o.put("token", "stub:" + hmac(encoded) + ":" + encoded);
            o.put("key", key);
            return o;
        });

        s.on("GET", "app_version/android", OBJ, r -> {
            JSONObject v = r.store.row("version", 1);
            JSONObject o = Store.pick(v, "version,description");
            o.put("url", r.base() + v.getString("file"));
            return o;
        });
        s.on("GET", "apk/{}", RAW, r -> {
            byte[] apk = r.store.file("apk/" + r.var(0));
            if (apk == null) {
                return r.raw(404, "text/plain", "no such apk".getBytes(StandardCharsets.UTF_8));
            }
            return r.raw(200, "application/vnd.android.package-archive", apk);
        });

        s.on("GET", "mobile/get", RAW, r -> {
            JSONObject o = new JSONObject(true);
            String phone = r.s("phone");
            // Any non-null key passes here, so only a request with no key gets the 10001 error; a
            // real phone-location service checks that the key is valid.
            if (r.s("key") == null) {
                o.put("resultcode", "101");
                o.put("reason", "错误的请求KEY");
                o.put("error_code", 10001);
                return r.json(o);
            }
            // Only the twelve prefixes in PHONE_AREAS resolve here, each to one fixed province and
            // city, and any other 11-digit number gets the 203 answer. A real lookup covers every
            // allocated prefix. The carrier is also fixed by rule here: 移动 for any 13x number and
            // 联通 otherwise, so 130 to 132, which are Unicom numbers, come back as 移动.
            for (String[] area : PHONE_AREAS) {
                if (phone != null && phone.length() == 11 && phone.startsWith(area[0])) {
                    JSONObject result = new JSONObject(true);
                    result.put("province", area[1]);
                    result.put("city", area[2]);
                    result.put("company", phone.startsWith("13") ? "移动" : "联通");
                    o.put("resultcode", "200");
                    o.put("reason", "Return Successd!");
                    o.put("result", result);
                    o.put("error_code", 0);
                    return r.json(o);
                }
            }
            o.put("resultcode", "203");
            o.put("reason", "查询不到该号码的归属地");
            o.put("error_code", 201102);
            return r.json(o);
        });
    }

    private static String phone(Req r) {
        String phone = r.need("phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("手机号格式错误");
        }
        return phone;
    }

    /** A certification part was sent: the dealer waits for the back office (status 0, remark cleared). */
    private static String submitted(JSONObject user, JSONObject sent) {
        if (user.getIntValue("category") != 0) {
            throw new Fail("业务员无需认证");
        }
        user.putAll(sent);
        user.put("status", 0);
        user.put("remark", null);
        return "提交成功，等待审核";
    }

    /** Back office: certification passed (status 1, company name becomes the dealer's name) or failed (2 + remark). */
    static void review(Store store, JSONObject user, boolean pass, String remark) {
        if (pass && (user.getString("companyName") == null || user.getString("legalPersonName") == null)) {
            throw new Fail("资料未提交完整");
        }
        user.put("status", pass ? 1 : 2);
        user.put("remark", pass ? null : remark);
        if (pass) {
            user.put("name", user.getString("companyName"));
        }
        store.push(user.getIntValue("id"), "系统消息", pass ? "您的资质认证已通过" : "您的资质认证未通过：" + remark, null, null, null);
    }

    /** Back office: publish a version; its apk is an archive of some 48 KB that names the version. */
    static void publishVersion(Store store, String version, String description) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(version.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // The archive has no AndroidManifest.xml, and its classes.dex is random bytes seeded
            // from the version string. Android's package installer therefore rejects this file,
            // unlike a real apk. Only its size and the version it names carry meaning.
            byte[] body = new byte[48 * 1024];
            new java.util.Random(version.hashCode()).nextBytes(body);
            zip.write(body);
            zip.closeEntry();
        }
        String file = "apk/car-" + version + ".apk";
        store.putFile(file, bytes.toByteArray());
        JSONObject v = store.table("version").computeIfAbsent(1, k -> new JSONObject(true));
        v.put("id", 1);
        v.put("version", version);
        v.put("description", description);
        v.put("file", file);
    }

    static String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(QINIU_SECRET, "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
