/*
 * Stand-in for Qiniu's form upload (multipart POST of token/key/file to the zone's upload host, answered with
 * {"key","hash"}) and for the places the app opens in a web view: uploaded files, help and activity pages, the
 * contract page with its sign button; a plain file upload (the crash log); a plain upload service (POST upload) for
 * the request framework's upload calls. Also the back-office routes tests use to move things along (admin/...) and
 * dev/sms to read a sent SMS code.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.Kind.RAW;
import static stubserver.StubServer.Kind.STR;

final class WebApi {
    private static final Map<String, String> TITLES = new HashMap<>();

    static {
        TITLES.put("help_register", "注册协议");
        TITLES.put("help_sale", "销售帮助");
        TITLES.put("about_us", "关于我们");
        TITLES.put("help_source", "车源帮助");
        TITLES.put("help_find", "寻车帮助");
        TITLES.put("help_advance", "垫资帮助");
    }

    private WebApi() {
    }

    static void install(StubServer s) {
        s.on("POST", "", RAW, WebApi::upload);
        // A plain upload service for the framework's upload calls (multipart files or a JSON body): stores each
        // file under upload/<file name> (a JSON body under upload/body.json) and answers what it stored.
        s.on("POST", "upload", STR, r -> {
            List<String> stored = new ArrayList<>();
            r.files.forEach((name, bytes) -> {
                if (name.contains("/")) {
                    r.store.putFile("upload" + name.substring(name.indexOf('/')), bytes);
                    stored.add(name.substring(name.indexOf('/') + 1) + " " + bytes.length);
                }
            });
            if (r.files.isEmpty()) {
                r.store.putFile("upload/body.json", r.body);
                stored.add("body.json " + r.body.length);
            }
            Collections.sort(stored);
            return String.join(",", stored);
        });
        s.on("GET", "files/{*}", RAW, r -> {
            byte[] bytes = r.store.file(r.var(0));
            if (bytes == null) {
                return r.raw(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            }
            boolean png = bytes.length > 4 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
            boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
            return r.raw(200, png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream", bytes);
        });
        s.on("GET", "pages/source.html", RAW, r -> {
            JSONObject x = r.store.get("source", r.i("id"), "车源");
            JSONObject v = MarketApi.sourceView(r, x, true);
            StringBuilder b = new StringBuilder("<p>" + v.getString("statusString") + "</p><p>价格：" + v.get("price") + " 元</p><p>"
                    + v.getString("color") + " / " + v.getString("interiorColor") + "</p><p>" + v.getString("curLocation") + "</p>");
            for (String pic : v.getString("picUrl").split(",")) {
                b.append("<img src=\"").append(Store.abs(r.base(), pic)).append("\" width=\"300\">");
            }
            return r.html(v.getString("carName"), b.toString());
        });
        s.on("GET", "pages/{}.html", RAW, r -> {
            String name = r.var(0);
            JSONObject home = r.store.first("home", h -> ("pages/" + name + ".html").equals(h.getString("linkUrl")));
            String title = home != null ? home.getString("activityTheme") : TITLES.getOrDefault(name, name);
            String img = home == null ? "" : "<img src=\"" + Store.abs(r.base(), home.getString("imagUrl")) + "\" width=\"300\">";
            return r.html(title, img + "<p>" + (home != null && home.getString("content") != null ? home.getString("content") : title) + "</p>");
        });
        s.on("GET", "contract/{}", RAW, r -> contractPage(r, MoneyApi.contract(r.store, r.var(0))));
        s.on("POST", "contract/{}/sign", RAW, r -> {
            JSONObject c = MoneyApi.contract(r.store, r.var(0));
            c.put("status", 1);
            c.put("userAStatus", 1);
            c.put("signDate", System.currentTimeMillis());
            return contractPage(r, c);
        });

        // A plain file upload (the crash handler's log: the bytes as the body, the name in X-File-Name), kept as crash/<name>.
        s.on("POST", "crash", RAW, r -> {
            String name = r.ex.getRequestHeaders().getFirst("X-File-Name");
            r.store.putFile("crash/" + name, r.body);
            return r.raw(200, "text/plain; charset=utf-8", ("crash/" + name).getBytes(StandardCharsets.UTF_8));
        });
        s.on("GET", "dev/sms", RAW, r -> {
            JSONObject o = new JSONObject(true);
            o.put("phone", r.need("phone"));
            o.put("code", r.store.lastSmsCode(r.need("phone")));
            return r.json(o);
        });
        s.on("GET", "admin/state", RAW, r -> r.raw(200, "application/json; charset=utf-8", r.store.dump().getBytes(StandardCharsets.UTF_8)));
        s.on("POST", "admin/home", RAW, r -> {
            JSONObject h = r.store.add("home", "kind", r.need("kind"), "imagUrl", r.need("imagUrl"), "linkUrl", r.s("linkUrl"),
                    "activityTheme", r.need("activityTheme"), "content", r.s("content"));
            if ("activity".equals(h.getString("kind"))) {
                for (JSONObject u : r.store.list("user", u -> u.getIntValue("category") == 0)) {
                    r.store.push(u.getIntValue("id"), "活动专栏", h.getString("activityTheme"), null, null, h.getString("linkUrl"));
                }
            }
            return r.json(h);
        });
        s.on("POST", "admin/version", RAW, r -> {
            AccountApi.publishVersion(r.store, r.need("version"), r.s("description"));
            return r.json(r.store.row("version", 1));
        });
        s.on("POST", "admin/{}/{}/{}", RAW, r -> r.json(admin(r.store, r.var(0), r.store.get(r.var(0), r.id(1), r.var(0)), r.var(2), r.params)));
    }

    /**
     * Back office: user approve|reject, source pass|fail|sold, demand traded, order supplement|loan|complete|backReject|
     * backFinish, deposit pass|reject, apply complete, version publish, and on any row "set" (the sent fields are stored as sent).
     */
    static JSONObject admin(Store store, String table, JSONObject row, String action, Map<String, String> p) throws Exception {
        String remark = p.get("remark");
        switch (table + "/" + action) {
            case "user/approve":
            case "user/reject":
                AccountApi.review(store, row, action.equals("approve"), remark);
                break;
            case "source/pass":
            case "source/fail":
            case "source/sold":
                MarketApi.auditSource(store, row, action, remark);
                break;
            case "demand/traded":
                MarketApi.move(row, 2, 3, "只有寻车中的寻车可以成交");
                break;
            case "deposit/pass":
            case "deposit/reject":
                MoneyApi.reviewDeposit(store, row, action.equals("pass"), remark);
                break;
            case "apply/complete":
                MoneyApi.completeApply(store, row);
                break;
            case "version/publish":
                AccountApi.publishVersion(store, p.get("version"), p.get("description"));
                break;
            default:
                if (table.equals("order")) {
                    MoneyApi.orderAction(store, row, action, p);
                } else if (action.equals("set")) {
                    p.forEach((k, v) -> {
                        if (!k.equals("id")) {
                            row.put(k, v);
                        }
                    });
                } else {
                    throw new Fail("未知操作：" + table + "/" + action);
                }
        }
        return row;
    }

    private static Req.Raw contractPage(Req r, JSONObject c) {
        JSONObject v = MoneyApi.contractView(r.store, c);
        String body = "<p>合同编号：" + v.getString("contractId") + "</p><p>订单号：" + v.getString("orderNumber") + "</p><p>车型："
                + v.getString("carName") + "</p><p>甲方：" + v.getString("dealerName") + "</p><p>乙方：" + v.getString("outName")
                + "</p><p id=\"status\">" + v.getString("statusString") + "</p>"
                + (c.getIntValue("status") == 0 ? "<form method=\"post\" action=\"/contract/" + v.getString("contractId")
                + "/sign\"><button id=\"sign\" type=\"submit\">签署合同</button></form>" : "");
        return r.html("车辆垫资合同", body);
    }

    /** Qiniu's form upload: checks the token (signature, deadline, scope key), stores the file under the key. */
    private static Req.Raw upload(Req r) throws Exception {
        String[] token = String.valueOf(r.params.get("token")).split(":");
        byte[] file = r.files.get("file");
        String error = null;
        JSONObject policy = null;
        if (token.length != 3 || !token[0].equals("stub") || !AccountApi.hmac(token[2]).equals(token[1])) {
            error = "bad token";
        } else {
            policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(token[2]), StandardCharsets.UTF_8));
            if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
                error = "expired token";
            }
        }
        // A scope with no colon makes the whole scope the required key here, unlike Qiniu, which
        // reads such a scope as a bucket alone and lets the uploader choose any key.
        String key = policy == null ? null : policy.getString("scope").substring(policy.getString("scope").indexOf(':') + 1);
        if (error == null && r.s("key") != null && !r.s("key").equals(key)) {
            error = "key doesn't match with scope";
        }
        if (error == null && file == null) {
            error = "file is empty";
        }
        JSONObject o = new JSONObject(true);
        Req.Raw raw;
        if (error != null) {
            o.put("error", error);
            raw = r.raw(error.equals("file is empty") ? 400 : 401, "application/json", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
        } else {
            r.store.putFile(key, file);
            String k = key;
            JSONObject up = r.store.first("upload", u -> k.equals(u.getString("key")));
            up.put("uploaded", true);
            up.put("size", file.length);
            // The answer is always key and hash, and the put policy is read only for its deadline
            // and scope. Qiniu, unlike this stub, shapes the answer by the policy's returnBody and
            // rejects uploads that break limits the policy sets, such as fsizeLimit.
            o.put("key", key);
            o.put("hash", etag(file));
            raw = r.json(o);
        }
        raw.headers.put("X-Reqid", "stub" + System.nanoTime());
        raw.headers.put("X-Log", "stub");
        return raw;
    }

    /** Qiniu's etag: SHA-1 of the file (or of the 4 MB blocks' SHA-1s), prefixed, URL-safe Base64. */
    static String etag(byte[] data) throws Exception {
        int block = 4 * 1024 * 1024;
        byte[] sha;
        byte prefix;
        if (data.length <= block) {
            sha = MessageDigest.getInstance("SHA-1").digest(data);
            prefix = 0x16;
        } else {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int i = 0; i < data.length; i += block) {
                all.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + block))));
            }
            sha = all.digest();
            prefix = (byte) 0x96;
        }
        byte[] out = new byte[sha.length + 1];
        out[0] = prefix;
        System.arraycopy(sha, 0, out, 1, sha.length);
        return Base64.getUrlEncoder().encodeToString(out);
    }

    /** Splits a multipart/form-data body: text parts go to params, parts with a filename to files. */
    static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    files.put(name, content);
                    files.put(name + "/" + attribute(headers, "filename"), content);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String attr) {
        int i = headers.indexOf(" " + attr + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + attr + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + attr.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
