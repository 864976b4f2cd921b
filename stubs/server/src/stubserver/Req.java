/*
 * Part of the stand-in for the app's backend: one incoming request (form, query and multipart fields, path values,
 * the signed-in user) and the helpers the handlers share to read it and to shape lists into the app's PageEntity.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

final class Req {
    final HttpExchange ex;
    final String path;
    final Map<String, String> params;
    final Map<String, byte[]> files = new HashMap<>();
    /** The raw request body (a plain file upload sends its bytes as the body). */
    final byte[] body;
    final List<String> vars = new ArrayList<>();
    Store store;
    JSONObject user;

    Req(HttpExchange ex, byte[] body, Matcher m) {
        this.ex = ex;
        this.body = body;
        this.path = ex.getRequestURI().getPath().substring(1);
        this.params = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            WebApi.multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
        } else if (body.length > 0 && !"application/octet-stream".equals(type)) {
            params.putAll(StubServer.parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        for (int i = 1; i <= m.groupCount(); i++) {
            vars.add(m.group(i));
        }
    }

    /** The parameter, or null when absent or empty. */
    String s(String key) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? null : v;
    }

    String need(String key) {
        String v = s(key);
        if (v == null) {
            throw new Fail("缺少参数：" + key);
        }
        return v;
    }

    int i(String key) {
        try {
            return Integer.parseInt(need(key));
        } catch (NumberFormatException e) {
            throw new Fail("参数错误：" + key);
        }
    }

    BigDecimal money(String key) {
        try {
            return new BigDecimal(need(key));
        } catch (NumberFormatException e) {
            throw new Fail("金额格式错误：" + key);
        }
    }

    String var(int index) {
        return vars.get(index);
    }

    int id(int index) {
        return Integer.parseInt(vars.get(index));
    }

    int userId() {
        return user.getIntValue("id");
    }

    /** Scheme and host the caller used, so links follow whatever address the app was given. */
    String base() {
        return "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
    }

    /** One page of a list, 1-based (page below 1 is the first), rows 10 unless sent: {data, total, page, rows}. */
    JSONObject page(List<JSONObject> all) {
        int page = Math.max(1, s("page") == null ? 1 : Integer.parseInt(s("page")));
        int rows = s("rows") == null ? 10 : Math.max(1, Integer.parseInt(s("rows")));
        int from = Math.min(all.size(), (page - 1) * rows);
        JSONObject o = new JSONObject(true);
        o.put("data", new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows))));
        o.put("total", all.size());
        o.put("page", page);
        o.put("rows", rows);
        return o;
    }

    Raw raw(int status, String type, byte[] body) {
        return new Raw(status, type, body);
    }

    Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    Raw json(Object o) {
        return raw(200, "application/json; charset=utf-8", com.alibaba.fastjson.JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    static final class Raw {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}

/** A business error: its message goes back to the app as the envelope's data and err. */
final class Fail extends RuntimeException {
    Fail(String message) {
        super(message);
    }
}
