/*
 * Part of the stand-in for the app's backend: the catalogue (brands, series, types with guide prices, procedures,
 * validities, hot brands), home contents, messages (push logs), car sources with their feedback, and car demands
 * with their quotes.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static stubserver.StubServer.Kind.OBJ;
import static stubserver.StubServer.Kind.STR;

final class MarketApi {
    static final String[] COLUMNS = {"活动专栏", "车源专栏", "寻车专栏", "垫资专栏", "系统消息"};

    private MarketApi() {
    }

    static void install(StubServer s) {
        catalogue(s);
        home(s);
        sources(s);
        demands(s);
    }

    private static void catalogue(StubServer s) {
        s.on("GET", "mobile/car/find_all_car_brand", OBJ, r -> {
            Map<String, JSONArray> byLetter = new TreeMap<>();
            for (JSONObject b : r.store.rows("brand")) {
                JSONObject o = new JSONObject(true);
                o.put("id", b.getString("id"));
                o.put("name", b.getString("name"));
                o.put("icon", b.getString("icon"));
                byLetter.computeIfAbsent(b.getString("letter"), k -> new JSONArray()).add(o);
            }
            List<JSONObject> out = new ArrayList<>();
            byLetter.forEach((letter, brands) -> {
                JSONObject o = new JSONObject(true);
                o.put("letter", letter);
                o.put("brand", brands);
                out.add(o);
            });
            return out;
        });
        s.on("GET", "mobile/car/get_series/{}", OBJ, r -> {
            int brandId = r.id(0);
            r.store.get("brand", brandId, "品牌");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject sub : r.store.rows("sub")) {
                if (sub.getIntValue("brandId") == brandId) {
                    JSONObject o = new JSONObject(true);
                    o.put("name", sub.getString("name"));
                    o.put("carSeries", r.store.rows("series").stream().filter(x -> x.getIntValue("subId") == sub.getIntValue("id"))
                            .map(x -> Store.pick(x, "id,name")).collect(Collectors.toList()));
                    out.add(o);
                }
            }
            return out;
        });
        s.on("GET", "mobile/car/get_types/{}", OBJ, r -> {
            JSONObject series = r.store.get("series", r.id(0), "车系");
            JSONObject sub = r.store.get("sub", series.getIntValue("subId"), "子品牌");
            JSONObject brand = r.store.get("brand", sub.getIntValue("brandId"), "品牌");
            JSONObject o = new JSONObject(true);
            o.put("carBrandId", brand.getIntValue("id"));
            o.put("carBrandName", brand.getString("name"));
            o.put("carSubBrandId", sub.getIntValue("id"));
            o.put("carSubBrandName", sub.getString("name"));
            o.put("carSeriesId", series.getIntValue("id"));
            o.put("carSeriesName", series.getString("name"));
            o.put("types", r.store.rows("type").stream().filter(t -> t.getIntValue("seriesId") == series.getIntValue("id"))
                    .map(t -> Store.pick(t, "id,name,price")).collect(Collectors.toList()));
            return o;
        });
        s.on("GET", "mobile/car/find_all_car_procedure", OBJ, r -> r.store.rows("procedure"));
        s.on("GET", "mobile/car/find_all_car_validity", OBJ, r ->
                r.store.rows("validity").stream().map(v -> Store.pick(v, "id,duration")).collect(Collectors.toList()));
        s.on("GET", "mobile/hot_brand/list", OBJ, r -> r.page(r.store.rows("brand").stream().filter(b -> b.getBooleanValue("hot"))
                .map(b -> {
                    JSONObject o = new JSONObject(true);
                    o.put("id", b.getIntValue("id"));
                    o.put("carBrandId", b.getString("id"));
                    o.put("carBrandName", b.getString("name"));
                    o.put("icon", b.getString("icon"));
                    return o;
                }).collect(Collectors.toList())));
    }

    private static void home(StubServer s) {
        s.on("GET", "mobile/home_page/get_carousel_list/{}", OBJ, r -> homeItems(r, "carousel"));
        s.on("GET", "mobile/home_page/get_activity_list/{}", OBJ, r -> homeItems(r, "activity"));
        s.on("GET", "mobile/home_page/get_hot_car/{}", OBJ, r -> r.store.list("source", x -> x.getIntValue("status") == 4).stream()
                .limit(r.id(0)).map(x -> {
                    JSONObject o = new JSONObject(true);
                    o.put("id", x.getIntValue("id"));
                    o.put("imagUrl", x.getString("picUrl").split(",")[0]);
                    o.put("linkUrl", "pages/source.html?id=" + x.getIntValue("id"));
                    o.put("activityTheme", r.store.carName(x.getIntValue("carTypeId")));
                    return o;
                }).collect(Collectors.toList()));

        s.on("GET", "mobile/push_log/get_count", STR, r ->
                String.valueOf(r.store.list("push", p -> p.getIntValue("dealerId") == r.userId() && p.getIntValue("logStatus") == 0).size()));
        s.on("POST", "mobile/push_log/list", OBJ, r -> {
            List<JSONObject> out = new ArrayList<>();
            for (String column : COLUMNS) {
                List<JSONObject> logs = r.store.list("push", p -> p.getIntValue("dealerId") == r.userId() && column.equals(p.getString("pushColumnName")));
                if (!logs.isEmpty()) {
                    JSONObject o = new JSONObject(true);
                    o.put("columnName", column);
                    o.put("totalNum", logs.stream().filter(p -> p.getIntValue("logStatus") == 0).count());
                    o.put("entity", logView(logs.get(0)));
                    o.put("dealerId", r.userId());
                    out.add(o);
                }
            }
            return out;
        });
        s.on("POST", "mobile/push_log/column_list", OBJ, r -> {
            String column = r.need("pushColumn");
            JSONObject page = r.page(r.store.list("push", p -> p.getIntValue("dealerId") == r.userId() && column.equals(p.getString("pushColumnName"))));
            List<JSONObject> views = new ArrayList<>();
            for (Object o : (List<?>) page.get("data")) {
                views.add(logView((JSONObject) o));
                ((JSONObject) o).put("logStatus", 1);
            }
            page.put("data", views);
            return page;
        });
    }

    private static List<JSONObject> homeItems(Req r, String kind) {
        return r.store.list("home", h -> kind.equals(h.getString("kind"))).stream().limit(r.id(0))
                .map(h -> Store.pick(h, "id,activityTheme,imagUrl,linkUrl")).collect(Collectors.toList());
    }

    private static JSONObject logView(JSONObject log) {
        return Store.pick(log, "id,pushColumnName,pushComment,afterOpenUrl,carSourceId,carDemandId,carOrderId,dealerId,phoneNum,"
                + "pushOperator,logStatus,operationTime,lastPushTime,createTime");
    }

    // ---- car sources -----------------------------------------------------------------------------------------

    private static void sources(StubServer s) {
        s.on("POST", "mobile/car_source/list", OBJ, r -> {
            String keyword = r.s("parameter");
            return r.page(r.store.list("source", x -> x.getIntValue("status") == 4
                    && (keyword == null || r.store.carName(x.getIntValue("carTypeId")).contains(keyword))).stream()
                    .map(x -> sourceView(r, x, false)).collect(Collectors.toList()));
        });
        s.on("POST", "mobile/car_source/my_list", OBJ, r -> r.page(r.store.list("source",
                x -> x.getIntValue("dealerId") == r.userId() && x.getIntValue("status") != 0).stream()
                .map(x -> sourceView(r, x, false)).collect(Collectors.toList())));
        s.on("POST", "mobile/car_source/car_source_submit", STR, r -> {
            JSONObject sent = new JSONObject();
            fillSource(r, sent);
            JSONObject x = r.store.add("source", "dealerId", r.userId(), "addDate", System.currentTimeMillis());
            x.putAll(sent);
            r.store.push(r.userId(), "车源专栏", "车源已提交，等待审核：" + r.store.carName(x.getIntValue("carTypeId")), "carSourceId", x.getIntValue("id"), null);
            return "发布成功，等待审核";
        });
        s.on("POST", "mobile/car_source/car_source_update", STR, r -> {
            JSONObject x = r.store.own("source", r.i("id"), "车源", "dealerId", r.userId());
            if (x.getIntValue("status") == 0 || x.getIntValue("status") == 5) {
                throw new Fail("该车源不能修改");
            }
            JSONObject sent = new JSONObject();
            fillSource(r, sent);
            x.putAll(sent);
            return "修改成功，等待审核";
        });
        s.on("GET", "mobile/car_source/view_detail/{}", OBJ, r -> {
            JSONObject x = r.store.get("source", r.id(0), "车源");
            if (x.getIntValue("status") != 4 && x.getIntValue("dealerId") != r.userId()) {
                throw new Fail("车源已下架");
            }
            return sourceView(r, x, true);
        });
        s.on("GET", "mobile/car_source/view_audit_detail/{}", OBJ, r ->
                sourceView(r, r.store.own("source", r.id(0), "车源", "dealerId", r.userId()), true));
        s.on("DELETE", "mobile/car_source/delete", STR, r -> {
            JSONObject x = r.store.own("source", r.i("id"), "车源", "dealerId", r.userId());
            x.put("status", 0);
            x.put("deleteReason", r.s("deleteReason"));
            return "删除成功";
        });
        s.on("POST", "mobile/car_source/under_shelves/{}", STR, r -> {
            move(r.store.own("source", r.id(0), "车源", "dealerId", r.userId()), 4, 1, "只有出售中的车源可以下架");
            return "下架成功";
        });
        s.on("POST", "mobile/car_source/shelves/{}", STR, r -> {
            move(r.store.own("source", r.id(0), "车源", "dealerId", r.userId()), 1, 4, "只有已下架的车源可以上架");
            return "上架成功";
        });
        s.on("POST", "mobile/car_source/change_price", STR, r -> {
            JSONObject x = r.store.own("source", r.i("id"), "车源", "dealerId", r.userId());
            x.put("price", r.money("price"));
            return "改价成功";
        });
        s.on("POST", "mobile/car_source_feedback/list", OBJ, r -> {
            int sourceId = r.i("carSourceId");
            return r.page(r.store.list("feedback", f -> f.getIntValue("carSourceId") == sourceId).stream()
                    .map(f -> Store.pick(f, "id,feedback,createDate")).collect(Collectors.toList()));
        });
        s.on("POST", "mobile/car_source_feedback/submit", STR, r -> {
            certified(r);
            JSONObject x = r.store.get("source", r.i("carSourceId"), "车源");
            if (x.getIntValue("dealerId") == r.userId()) {
                throw new Fail("不能反馈自己的车源");
            }
            r.store.add("feedback", "carSourceId", x.getIntValue("id"), "userId", r.userId(), "feedback", r.need("feedback"),
                    "createDate", System.currentTimeMillis());
            r.store.push(x.getIntValue("dealerId"), "车源专栏", "您的车源收到反馈：" + r.need("feedback"), "carSourceId", x.getIntValue("id"), null);
            return "反馈成功";
        });
    }

    private static void fillSource(Req r, JSONObject x) {
        int typeId = r.i("carTypeId");
        r.store.carName(typeId);
        r.store.get("procedure", r.i("carProcedureId"), "车辆手续");
        int validity = r.i("validity");
        long days = r.store.validityDays(validity);
        if (r.need("picUrl").split(",").length == 0) {
            throw new Fail("请上传车辆图片");
        }
        x.put("carTypeId", typeId);
        for (String k : new String[]{"color", "interiorColor", "curLocation", "salesArea", "picUrl"}) {
            x.put(k, r.need(k));
        }
        x.put("remark", r.s("remark"));
        x.put("carInStock", Boolean.parseBoolean(r.need("carInStock")));
        x.put("price", r.money("price"));
        x.put("deposit", r.s("deposit") == null ? null : r.money("deposit"));
        x.put("carProcedureId", r.i("carProcedureId"));
        x.put("validity", validity);
        x.put("deadlineDate", System.currentTimeMillis() + days * Store.DAY);
        x.put("status", 2);
        x.put("reviewRemark", null);
    }

    static void move(JSONObject row, int from, int to, String error) {
        if (row.getIntValue("status") != from) {
            throw new Fail(error);
        }
        row.put("status", to);
    }

    static void certified(Req r) {
        if (r.user.getIntValue("status") != 1) {
            throw new Fail("请先完成资质认证");
        }
    }

    static JSONObject sourceView(Req r, JSONObject x, boolean detail) {
        int typeId = x.getIntValue("carTypeId");
        JSONObject o = Store.pick(x, detail ? "id,carTypeId,price,status,color,interiorColor,addDate,carInStock,carProcedureId,"
                + "validity,deadlineDate,deposit,picUrl,curLocation,salesArea,remark,reviewRemark,dealerId" : "id,status,color,interiorColor,price,addDate,picUrl");
        o.put("carName", r.store.carName(typeId));
        o.put("carTypePrice", r.store.guidePrice(typeId));
        o.put("statusString", Store.label(Store.SOURCE_STATUS, x.getIntValue("status")));
        o.put("carInStockString", x.getBooleanValue("carInStock") ? "现车" : "期车");
        if (detail) {
            o.put("procedureName", r.store.get("procedure", x.getIntValue("carProcedureId"), "车辆手续").getString("name"));
            o.put("durationName", r.store.validityName(x.getIntValue("validity")));
            o.put("dealerPhone", r.store.row("user", x.getIntValue("dealerId")).getString("phone"));
            List<JSONObject> feedback = r.store.list("feedback", f -> f.getIntValue("carSourceId") == x.getIntValue("id"));
            o.put("carSourceFeedback", feedback.isEmpty() ? null : feedback.get(0).getString("feedback"));
        }
        return o;
    }

    /** Back office: audit a waiting source (pass → 出售中, fail → 审核未通过 + remark) or mark one sold. */
    static void auditSource(Store store, JSONObject x, String action, String remark) {
        String name = store.carName(x.getIntValue("carTypeId"));
        if ("sold".equals(action)) {
            move(x, 4, 5, "只有出售中的车源可以成交");
            return;
        }
        move(x, 2, "pass".equals(action) ? 4 : 3, "该车源不在待审核状态");
        x.put("reviewRemark", "pass".equals(action) ? null : remark);
        store.push(x.getIntValue("dealerId"), "车源专栏", "pass".equals(action) ? "车源审核通过：" + name : "车源审核未通过：" + name + "，" + remark,
                "carSourceId", x.getIntValue("id"), null);
    }

    // ---- car demands and quotes ------------------------------------------------------------------------------

    private static void demands(StubServer s) {
        s.on("POST", "mobile/car_demand/get_car_demand_list", OBJ, r -> {
            String keyword = r.s("queryParameter");
            return r.page(r.store.list("demand", d -> (d.getIntValue("status") == 2 || d.getIntValue("status") == 3)
                    && (keyword == null || r.store.carName(d.getIntValue("carTypeId")).contains(keyword))).stream()
                    .map(d -> demandView(r, d)).collect(Collectors.toList()));
        });
        s.on("POST", "mobile/car_demand/get_my_car_demand_list", OBJ, r -> r.page(r.store.list("demand",
                d -> d.getIntValue("dealerId") == r.userId() && d.getIntValue("status") != 0).stream()
                .map(d -> demandView(r, d)).collect(Collectors.toList())));
        s.on("POST", "mobile/car_demand/release_car", STR, r -> {
            int typeId = r.i("carTypeId");
            r.store.carName(typeId);
            long days = r.store.validityDays(r.i("validity"));
            long now = System.currentTimeMillis();
            r.store.add("demand", "dealerId", r.userId(), "carTypeId", typeId, "validity", r.i("validity"), "color", r.need("color"),
                    "interiorColor", r.need("interiorColor"), "expectedPrice", r.money("expectedPrice"), "area", r.need("area"),
                    "location", r.need("location"), "remark", r.s("remark"), "status", 2, "addDate", now, "deadline", now + days * Store.DAY);
            return "发布成功";
        });
        s.on("DELETE", "mobile/car_demand/delete_car_demand", STR, r -> {
            JSONObject d = r.store.own("demand", r.i("id"), "寻车", "dealerId", r.userId());
            d.put("status", 0);
            d.put("deleteReason", r.s("deleteReason"));
            return "删除成功";
        });
        s.on("PUT", "mobile/car_demand/cancel_car_demand/{}", STR, r -> {
            move(r.store.own("demand", r.id(0), "寻车", "dealerId", r.userId()), 2, 1, "只有寻车中的寻车可以下架");
            return "下架成功";
        });
        s.on("PUT", "mobile/car_demand/putaway_car_demand/{}", STR, r -> {
            move(r.store.own("demand", r.id(0), "寻车", "dealerId", r.userId()), 1, 2, "只有已下架的寻车可以上架");
            return "上架成功";
        });
        s.on("GET", "mobile/car_demand/get_car_demand/{}", OBJ, r -> {
            JSONObject d = r.store.get("demand", r.id(0), "寻车");
            JSONObject o = demandView(r, d);
            o.putAll(Store.pick(d, "location,area,remark,expectedPrice"));
            return o;
        });
        s.on("POST", "mobile/car_quote/add_car_quote", STR, r -> {
            certified(r);
            JSONObject d = r.store.get("demand", r.i("carDemandId"), "寻车");
            if (d.getIntValue("status") != 2) {
                throw new Fail("该寻车已停止报价");
            }
            if (d.getIntValue("dealerId") == r.userId()) {
                throw new Fail("不能给自己的寻车报价");
            }
            long now = System.currentTimeMillis();
            BigDecimal quote = r.money("quote");
            r.store.add("quote", "carDemandId", d.getIntValue("id"), "userId", r.userId(), "quote", quote, "phone", r.need("phone"),
                    "contacts", r.need("contacts"), "location", r.s("location"), "validity", r.i("validity"), "remark", r.s("remark"),
                    "addDate", now, "deadlineDate", now + r.store.validityDays(r.i("validity")) * Store.DAY);
            r.store.push(d.getIntValue("dealerId"), "寻车专栏", "您的寻车收到新报价：" + quoteString(quote), "carDemandId", d.getIntValue("id"), null);
            return "报价成功";
        });
        s.on("POST", "mobile/car_quote/get_car_demand_quote_info", OBJ, r -> {
            int demandId = r.i("carDemandId");
            return r.page(r.store.list("quote", q -> q.getIntValue("carDemandId") == demandId).stream().map(q -> {
                JSONObject quoter = r.store.row("user", q.getIntValue("userId"));
                JSONObject o = Store.pick(q, "id,contacts,phone,deadlineDate,quote");
                o.put("area", quoter.getString("city"));
                o.put("quoteString", quoteString(q.getBigDecimal("quote")));
                o.put("quoteLocation", q.getString("location"));
                o.put("portrait", quoter.getString("portrait"));
                return o;
            }).collect(Collectors.toList()));
        });
        s.on("POST", "mobile/car_quote/get_my_car_quote", OBJ, r -> r.page(r.store.list("quote", q -> q.getIntValue("userId") == r.userId())
                .stream().map(q -> {
                    JSONObject d = r.store.row("demand", q.getIntValue("carDemandId"));
                    JSONObject o = demandView(r, d);
                    o.putAll(Store.pick(q, "quote,addDate,deadlineDate"));
                    o.put("quoteId", q.getIntValue("id"));
                    o.put("quoteString", quoteString(q.getBigDecimal("quote")));
                    return o;
                }).collect(Collectors.toList())));
    }

    static String quoteString(BigDecimal quote) {
        return "报价：" + Store.round(quote.divide(new BigDecimal(10000))) + "万";
    }

    static JSONObject demandView(Req r, JSONObject d) {
        JSONObject o = Store.pick(d, "id,carTypeId,status,color,interiorColor,addDate");
        o.put("carName", r.store.carName(d.getIntValue("carTypeId")));
        o.put("statusString", Store.label(Store.DEMAND_STATUS, d.getIntValue("status")));
        o.put("price", r.store.guidePrice(d.getIntValue("carTypeId")));
        o.put("dealerName", r.store.company(d.getIntValue("dealerId")));
        o.put("quoteCount", r.store.list("quote", q -> q.getIntValue("carDemandId") == d.getIntValue("id")).size());
        long left = d.getLongValue("deadline") - System.currentTimeMillis();
        o.put("expiryTimeDescription", left <= 0 ? "已过期" : (left + Store.DAY - 1) / Store.DAY + "天后过期");
        return o;
    }
}
