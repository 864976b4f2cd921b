/*
 * Part of the stand-in for the app's backend: everything the server holds, in memory. Each table is a map of
 * rows (fastjson JSONObjects with an int "id"); sessions, SMS codes and stored files sit beside them. A small seed
 * on start gives every list of the app something to show. Tests read it through StubServer.db().
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class Store {
    static final long DAY = 24L * 3600 * 1000;
    static final String[] SOURCE_STATUS = {"已删除", "已下架", "待审核", "审核未通过", "出售中", "已成交"};
    static final String[] DEMAND_STATUS = {"已删除", "已下架", "寻车中", "已成交"};
    static final String[] CHECK_STATUS = {"未处理", "待确认", "未通过", "已确认"};
    static final String[] DEPOSIT_STATUS = {"未支付", "待确认", "未全部到账", "确认到账"};
    static final String[] ORDER_STATUS = {"已删除", "待审核", "待补充资料", "已放款", "已完成", "已退单"};
    static final String[] BACK_STATUS = {"", "退单已申请", "退单物管未通过", "退单完成", "已撤销"};
    static final String[] CONTRACT_STATUS = {"未签署", "已签署"};
    static final String[] APPLY_STATUS = {"", "处理中", "已完成"};

    private final Map<String, Map<Integer, JSONObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, JSONObject> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    final Random random = new Random();

    Store() {
        Seed.fill(this);
    }

    // ---- views for tests -------------------------------------------------------------------------------------

    /** A copy of a table's rows in insertion order ("user", "source", "demand", "quote", "order", ...). */
    public synchronized List<JSONObject> rows(String table) {
        return new ArrayList<>(table(table).values());
    }

    public synchronized JSONObject row(String table, int id) {
        return table(table).get(id);
    }

    public synchronized JSONObject userByPhone(String phone) {
        return first("user", u -> phone.equals(u.getString("phone")));
    }

    /** Bytes stored under a key (Qiniu uploads, seeded pictures, the apk), or null. */
    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Everything, as one JSON text (also served at GET /admin/state). */
    public synchronized String dump() {
        Map<String, Object> all = new LinkedHashMap<>();
        tables.forEach((name, rows) -> all.put(name, rows.values()));
        return JSON.toJSONString(all);
    }

    // ---- rows ------------------------------------------------------------------------------------------------

    Map<Integer, JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** A new row with the next id of its table (ids are never reused) and the given key/value pairs. */
    JSONObject add(String table, Object... kv) {
        Map<Integer, JSONObject> t = table(table);
        JSONObject row = new JSONObject(true);
        int id = lastIds.merge(table, 1, Integer::sum);
        row.put("id", id);
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        t.put(id, row);
        return row;
    }

    /** The row, or a business error "&lt;what&gt;不存在". */
    JSONObject get(String table, int id, String what) {
        JSONObject row = table(table).get(id);
        if (row == null) {
            throw new Fail(what + "不存在");
        }
        return row;
    }

    /** The row owned by the user under the owner field, else a business error. */
    JSONObject own(String table, int id, String what, String ownerField, int userId) {
        JSONObject row = get(table, id, what);
        if (row.getIntValue(ownerField) != userId) {
            throw new Fail("无权操作该" + what);
        }
        return row;
    }

    /** Rows that pass, newest first. */
    List<JSONObject> list(String table, Predicate<JSONObject> p) {
        return table(table).values().stream().filter(p)
                .sorted(Comparator.comparingInt((JSONObject o) -> o.getIntValue("id")).reversed())
                .collect(Collectors.toList());
    }

    JSONObject first(String table, Predicate<JSONObject> p) {
        return table(table).values().stream().filter(p).findFirst().orElse(null);
    }

    /** A new object with just the named fields of the row (comma list), as the app's model reads them. */
    static JSONObject pick(JSONObject row, String fields) {
        JSONObject o = new JSONObject(true);
        for (String f : fields.split(",")) {
            o.put(f, row.get(f));
        }
        return o;
    }

    static String label(String[] names, int status) {
        return status >= 0 && status < names.length ? names[status] : String.valueOf(status);
    }

    static BigDecimal round(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    /** A comma list of stored paths made absolute against the address the caller used ("files/a.png" → "http://h/files/a.png"). */
    static String abs(String base, String list) {
        if (list == null) {
            return null;
        }
        List<String> out = new ArrayList<>();
        for (String part : list.split(",")) {
            out.add(part.startsWith("http") || part.isEmpty() ? part : base + part);
        }
        return String.join(",", out);
    }

    void putFile(String key, byte[] bytes) {
        files.put(key, bytes);
    }

    // ---- sessions and codes ----------------------------------------------------------------------------------

    /** A new token for the user; any earlier token of the user goes stale. */
    String login(int userId) {
        sessions.values().removeIf(id -> id == userId);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    void logoutAll(int userId) {
        sessions.values().removeIf(id -> id == userId);
    }

    JSONObject userOfToken(String token) {
        Integer id = token == null ? null : sessions.get(token);
        return id == null ? null : table("user").get(id);
    }

    String sendCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        JSONObject c = new JSONObject();
        c.put("code", code);
        c.put("sent", System.currentTimeMillis());
        c.put("verified", false);
        codes.put(purpose + ":" + phone, c);
        lastCodes.put(phone, code);
        return code;
    }

    /** Checks a code sent within ten minutes; verify marks it, later steps require the mark. */
    void checkCode(String purpose, String phone, String code, boolean verify) {
        JSONObject c = codes.get(purpose + ":" + phone);
        if (c == null || !c.getString("code").equals(code)) {
            throw new Fail("验证码错误");
        }
        if (System.currentTimeMillis() - c.getLongValue("sent") > 10 * 60 * 1000) {
            throw new Fail("验证码已过期");
        }
        if (verify) {
            c.put("verified", true);
        } else if (!c.getBooleanValue("verified")) {
            throw new Fail("请先验证手机号");
        }
    }

    void dropCode(String purpose, String phone) {
        codes.remove(purpose + ":" + phone);
    }

    // ---- catalogue and names ---------------------------------------------------------------------------------

    /** Brand, sub-brand, series and type of a car type id: "sub-brand series type". */
    String carName(int typeId) {
        JSONObject type = get("type", typeId, "车型");
        JSONObject series = get("series", type.getIntValue("seriesId"), "车系");
        JSONObject sub = get("sub", series.getIntValue("subId"), "子品牌");
        return sub.getString("name") + " " + series.getString("name") + " " + type.getString("name");
    }

    BigDecimal guidePrice(int typeId) {
        return get("type", typeId, "车型").getBigDecimal("price");
    }

    String company(int userId) {
        JSONObject u = table("user").get(userId);
        return u == null ? null : u.getString("name");
    }

    String validityName(int validityId) {
        JSONObject v = table("validity").get(validityId);
        return v == null ? null : v.getString("duration");
    }

    long validityDays(int validityId) {
        return get("validity", validityId, "有效期").getLongValue("days");
    }

    // ---- messages --------------------------------------------------------------------------------------------

    /** A push log (message) for a dealer; ref is carSourceId, carDemandId or carOrderId. */
    JSONObject push(int dealerId, String column, String comment, String ref, Integer refId, String url) {
        long now = System.currentTimeMillis();
        JSONObject u = table("user").get(dealerId);
        JSONObject log = add("push", "dealerId", dealerId, "pushColumnName", column, "pushComment", comment,
                "afterOpenUrl", url, "logStatus", 0, "createTime", now, "operationTime", now, "lastPushTime", now,
                "phoneNum", u == null ? null : u.getString("phone"), "pushOperator", "系统");
        if (ref != null) {
            log.put(ref, refId);
        }
        return log;
    }
}
