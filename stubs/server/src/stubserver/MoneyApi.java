/*
 * Part of the stand-in for the app's backend: advance orders (垫资) and what follows them (supplements, cash
 * deposits, chargebacks, vehicle checks, logistics, contracts), the salesman's order lists, and stock-out applies.
 * The back-office steps (loan, supplement, complete, reviews) are static methods here, called by WebApi's admin routes
 * and by the seed.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static stubserver.StubServer.Kind.OBJ;
import static stubserver.StubServer.Kind.STR;

final class MoneyApi {
    static final String ORDER_VIEW = "id,orderNumber,status,carBrandId,carSubBrandId,carSeriesId,carTypeId,color,carConfig,interestRate,"
            + "description,amount,totalPrice,earnest,paymentAmount,deposit,supplierName,supplierProvinceCity,supplierAddress,"
            + "supplierPerson,supplierPhone,accountNumber,accountName,openningBank,accountNumberBak,accountNameBak,openningBankBak,"
            + "remark,addTime,payDate,contracts,depositPic,supplierInfoPic,supplierAddressPic,supplementPic,supplementExplain";

    private MoneyApi() {
    }

    static void install(StubServer s) {
        orders(s);
        afterSales(s);
        stock(s);
    }

    // ---- advance orders --------------------------------------------------------------------------------------

    private static void orders(StubServer s) {
        s.on("POST", "mobile/car_order/deale_order_submit", STR, r -> {
            MarketApi.certified(r);
            JSONObject o = null;
            if (r.s("orderId") != null) {
                o = r.store.own("order", r.i("orderId"), "订单", "dealerId", r.userId());
                if (o.getIntValue("status") != 1 && o.getIntValue("status") != 2) {
                    throw new Fail("该订单不能修改");
                }
            }
            JSONObject sent = new JSONObject();
            fillOrder(r.store, sent, r.params);
            if (o == null) {
                o = r.store.add("order", "dealerId", r.userId(), "addTime", System.currentTimeMillis(), "back", 0);
                o.put("orderNumber", new SimpleDateFormat("'DZ'yyyyMMdd").format(new Date()) + String.format("%04d", o.getIntValue("id")));
            }
            o.putAll(sent);
            push(r.store, o, r.s("orderId") != null ? "垫资申请已修改，等待审核" : "垫资申请已提交，等待审核");
            return "提交成功";
        });
        s.on("POST", "mobile/car_order/list_car_order", OBJ, r -> r.page(orders(r, o -> o.getIntValue("dealerId") == r.userId())));
        s.on("POST", "mobile/dealer_car_order/list_car_order", OBJ, r -> r.page(orders(r, o ->
                r.store.row("user", o.getIntValue("dealerId")).getIntValue("salesmanId") == r.userId())));
        s.on("GET", "mobile/dealer_car_order/view_detail/{}", OBJ, r -> {
            JSONObject o = r.store.get("order", r.id(0), "订单");
            if (o.getIntValue("dealerId") != r.userId() && r.store.row("user", o.getIntValue("dealerId")).getIntValue("salesmanId") != r.userId()) {
                throw new Fail("无权查看该订单");
            }
            return orderView(r.store, o, ORDER_VIEW);
        });
        s.on("GET", "mobile/car_order/car_order_apply_view_detail/{}", OBJ, r ->
                orderView(r.store, r.store.own("order", r.id(0), "订单", "dealerId", r.userId()), ORDER_VIEW));
        s.on("DELETE", "mobile/car_order/dealer_delete_car_order/{}", STR, r -> {
            MarketApi.move(r.store.own("order", r.id(0), "订单", "dealerId", r.userId()), 1, 0, "只有待审核的订单可以删除");
            r.store.table("order").remove(r.id(0));
            return "删除成功";
        });
        s.on("POST", "mobile/car_order/supplement_list", OBJ, r -> r.page(r.store.list("order",
                o -> o.getIntValue("dealerId") == r.userId() && o.getIntValue("status") == 2).stream()
                .map(o -> orderView(r.store, o, "id,orderNumber,paymentAmount,payDate,description")).collect(Collectors.toList())));
        s.on("POST", "mobile/car_order/supplement_submit", STR, r -> {
            JSONObject o = r.store.own("order", r.i("orderId"), "订单", "dealerId", r.userId());
            String pics = r.need("supplementPic");
            MarketApi.move(o, 2, 1, "该订单无需补充资料");
            o.put("supplementPic", pics);
            o.put("supplementExplain", r.s("supplementExplain"));
            push(r.store, o, "补充资料已提交，等待审核");
            return "提交成功";
        });
    }

    private static List<JSONObject> orders(Req r, Predicate<JSONObject> whose) {
        boolean done = "2".equals(r.s("type"));
        return r.store.list("order", o -> whose.test(o) && o.getIntValue("status") != 0 && (o.getIntValue("status") >= 4) == done).stream()
                .map(o -> orderView(r.store, o, "id,orderNumber,paymentAmount,payDate")).collect(Collectors.toList());
    }

    static void fillOrder(Store store, JSONObject o, Map<String, String> p) {
        int typeId = Integer.parseInt(need(p, "carTypeId"));
        store.carName(typeId);
        BigDecimal total = new BigDecimal(need(p, "totalPrice"));
        BigDecimal payment = new BigDecimal(need(p, "paymentAmount"));
        if (payment.compareTo(total.multiply(new BigDecimal("0.85"))) > 0) {
            throw new Fail("垫资金额不能超过购车总价格的85%");
        }
        for (String k : new String[]{"carBrandId", "carSubBrandId", "carSeriesId", "amount"}) {
            o.put(k, Integer.parseInt(need(p, k)));
        }
        for (String k : new String[]{"remark", "contracts", "depositPic", "supplierInfoPic", "supplierAddressPic"}) {
            o.put(k, p.get(k));
        }
        o.put("carTypeId", typeId);
        o.put("totalPrice", total);
        o.put("paymentAmount", payment);
        o.put("earnest", total.subtract(payment));
        o.put("deposit", Store.round(payment.multiply(new BigDecimal("0.1"))));
        o.put("status", 1);
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail("缺少参数：" + key);
        }
        return v;
    }

    static JSONObject orderView(Store store, JSONObject o, String fields) {
        JSONObject v = Store.pick(o, fields);
        v.put("carName", store.carName(o.getIntValue("carTypeId")));
        v.put("dealerName", store.company(o.getIntValue("dealerId")));
        v.put("statusString", Store.label(Store.ORDER_STATUS, o.getIntValue("status")));
        return v;
    }

    static void push(Store store, JSONObject o, String text) {
        store.push(o.getIntValue("dealerId"), "垫资专栏", o.getString("orderNumber") + "：" + text, "carOrderId", o.getIntValue("id"), null);
    }

    /** Back office on an order: supplement (待审核 → 待补充资料), loan (待审核 → 已放款, with contract, logistics and check), complete. */
    static void orderAction(Store store, JSONObject o, String action, Map<String, String> p) {
        long now = System.currentTimeMillis();
        switch (action) {
            case "supplement":
                MarketApi.move(o, 1, 2, "该订单不在待审核状态");
                o.put("description", p.getOrDefault("remark", "请补充资料"));
                push(store, o, "请补充资料：" + o.getString("description"));
                break;
            case "loan":
                MarketApi.move(o, 1, 3, "该订单不在待审核状态");
                for (String k : ORDER_VIEW.split(",")) {
                    if (p.containsKey(k) && !k.equals("status") && !k.equals("id")) {
                        o.put(k, p.get(k));
                    }
                }
                o.put("payDate", now);
                String car = store.carName(o.getIntValue("carTypeId"));
                store.add("contract", "contractId", "HT" + o.getString("orderNumber"), "orderId", o.getIntValue("id"),
                        "dealerId", o.getIntValue("dealerId"), "outName", p.getOrDefault("outName", "车源平台"), "status", 0,
                        "userAStatus", 0, "userBStatus", "1", "addDate", now);
                store.add("logistics", "orderId", o.getIntValue("id"), "dealerId", o.getIntValue("dealerId"), "status", 1,
                        "basicFee", new BigDecimal(p.getOrDefault("basicFee", "800")), "logisticsFee", new BigDecimal(p.getOrDefault("logisticsFee", "1200")),
                        "mileage", p.getOrDefault("mileage", "300"), "estimeatedDays", p.getOrDefault("estimeatedDays", "3"),
                        "supplierName", o.getString("supplierName"), "supplierPerson", o.getString("supplierPerson"),
                        "supplierPhone", o.getString("supplierPhone"), "supplierAddress", o.getString("supplierAddress"),
                        "logisticsCompanyName", p.getOrDefault("logisticsCompanyName", "顺达物流"), "driverInfo", p.get("driverInfo"),
                        "destination", store.row("user", o.getIntValue("dealerId")).getString("address"),
                        "estimatedInspectTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now + 3 * Store.DAY)), "addDate", now, "addTime", now);
                store.add("inspection", "orderId", o.getIntValue("id"), "dealerId", o.getIntValue("dealerId"), "status", 1,
                        "vin", p.getOrDefault("vin", "LVIN" + o.getString("orderNumber")), "pic", p.get("pic"),
                        "remark", p.getOrDefault("checkRemark", car + " 已到店待验车"), "summitDate", now, "addTime", now);
                push(store, o, "已放款");
                break;
            case "complete":
                MarketApi.move(o, 3, 4, "该订单未放款");
                push(store, o, "订单已完成");
                break;
            case "backReject":
                MarketApi.move(backState(o), 1, 2, "该订单没有待审核的退单");
                o.put("back", 2);
                o.put("materialManagementReviewRemark", p.getOrDefault("remark", "资料不全"));
                push(store, o, "退单物管未通过：" + o.getString("materialManagementReviewRemark"));
                break;
            case "backFinish":
                MarketApi.move(backState(o), 1, 3, "该订单没有待审核的退单");
                o.put("back", 3);
                o.put("riskManagementReviewRemark", p.get("remark"));
                o.put("backSuccessTime", now);
                o.put("status", 5);
                push(store, o, "退单完成");
                break;
            default:
                throw new Fail("未知操作：" + action);
        }
    }

    private static JSONObject backState(JSONObject o) {
        JSONObject state = new JSONObject();
        state.put("status", o.getIntValue("back"));
        return state;
    }

    // ---- deposits, chargebacks, checks, logistics, contracts -------------------------------------------------

    private static void afterSales(StubServer s) {
        s.on("POST", "mobile/cash_deposit/list_car_order", OBJ, r -> r.page(r.store.list("order", o -> o.getIntValue("dealerId") == r.userId()
                && o.getIntValue("status") == 3 && r.store.first("deposit", d -> d.getIntValue("orderId") == o.getIntValue("id")) == null).stream().map(o -> {
                    JSONObject v = orderView(r.store, o, "orderNumber,totalPrice,earnest,paymentAmount,deposit");
                    v.put("carOrderId", o.getIntValue("id"));
                    return v;
                }).collect(Collectors.toList())));
        s.on("POST", "mobile/cash_deposit/add_cash_deposit", STR, r -> {
            JSONObject o = r.store.own("order", r.i("carOrderId"), "订单", "dealerId", r.userId());
            if (o.getIntValue("status") != 3 || r.store.first("deposit", d -> d.getIntValue("orderId") == o.getIntValue("id")) != null) {
                throw new Fail("该订单不能提交保证金");
            }
            r.store.add("deposit", "orderId", o.getIntValue("id"), "dealerId", r.userId(), "status", 1, "deposit", o.get("deposit"),
                    "voucherPic", r.s("voucherPic"), "remark", r.s("remark"), "addTime", System.currentTimeMillis());
            return "提交成功";
        });
        s.on("POST", "mobile/cash_deposit/list_cash_deposit", OBJ, r -> r.page(r.store.list("deposit",
                d -> d.getIntValue("dealerId") == r.userId() && d.getIntValue("status") == r.i("status")).stream()
                .map(d -> depositView(r.store, d, "id,deposit,addTime,status")).collect(Collectors.toList())));
        s.on("GET", "mobile/cash_deposit/view/{}", OBJ, r -> depositView(r.store,
                r.store.own("deposit", r.id(0), "保证金", "dealerId", r.userId()), "id,deposit,voucherPic,remark,reviewRemark,addTime,auditTime,status"));
        s.on("POST", "mobile/cash_deposit/edit_cash_deposit", STR, r -> {
            JSONObject d = r.store.own("deposit", r.i("id"), "保证金", "dealerId", r.userId());
            String pics = r.need("voucherPic");
            MarketApi.move(d, 2, 1, "只有未通过的保证金可以修改");
            d.put("voucherPic", pics);
            d.put("remark", r.s("remark"));
            return "修改成功";
        });

        s.on("POST", "mobile/car_order/may_apply_back_list", OBJ, r -> r.page(r.store.list("order", o -> o.getIntValue("dealerId") == r.userId()
                && o.getIntValue("status") >= 1 && o.getIntValue("status") <= 3 && (o.getIntValue("back") == 0 || o.getIntValue("back") == 4))
                .stream().map(o -> orderView(r.store, o, "id,orderNumber,totalPrice,deposit,earnest")).collect(Collectors.toList())));
        s.on("POST", "mobile/car_order/back_add_order", STR, r -> {
            JSONObject o = r.store.own("order", r.i("orderId"), "订单", "dealerId", r.userId());
            if (o.getIntValue("status") < 1 || o.getIntValue("status") > 3 || (o.getIntValue("back") != 0 && o.getIntValue("back") != 4)) {
                throw new Fail("该订单不能退单");
            }
            o.put("backRemark", r.need("backRemark"));
            o.put("back", 1);
            o.put("backTime", System.currentTimeMillis());
            o.put("materialManagementReviewRemark", null);
            return "退单申请已提交";
        });
        s.on("POST", "mobile/car_order/back_list_car_order", OBJ, r -> {
            boolean done = "2".equals(r.s("type"));
            return r.page(r.store.list("order", o -> o.getIntValue("dealerId") == r.userId() && o.getIntValue("back") > 0
                    && (o.getIntValue("back") >= 3) == done).stream().map(o -> backView(r.store, o, "id,orderNumber,deposit,backTime"))
                    .collect(Collectors.toList()));
        });
        s.on("GET", "mobile/car_order/back_car_order_detail/{}", OBJ, r -> backView(r.store,
                r.store.own("order", r.id(0), "订单", "dealerId", r.userId()), "id,orderNumber,totalPrice,deposit,earnest,backRemark,"
                        + "materialManagementReviewRemark,riskManagementReviewRemark,backTime,backSuccessTime"));
        s.on("POST", "mobile/car_order/back_update_order", STR, r -> {
            JSONObject o = r.store.own("order", r.i("orderId"), "订单", "dealerId", r.userId());
            if (o.getIntValue("back") != 2) {
                throw new Fail("只有物管未通过的退单可以修改");
            }
            o.put("backRemark", r.need("backRemark"));
            o.put("back", 1);
            return "修改成功";
        });
        s.on("POST", "mobile/car_order/back_cancel_order", STR, r -> {
            JSONObject o = r.store.own("order", r.i("orderId"), "订单", "dealerId", r.userId());
            if (o.getIntValue("back") != 1 && o.getIntValue("back") != 2) {
                throw new Fail("该退单不能撤销");
            }
            o.put("back", 4);
            return "退单已撤销";
        });

        confirmable(s, "inspection", "car_inspection", "list_car_inspection", "confirm_car_inspection", "confirmRemark",
                x -> Store.pick(x, "id,status,vin,summitDate"),
                x -> Store.pick(x, "id,status,vin,remark,confirmRemark,pic,addTime,confirmDate"));
        confirmable(s, "logistics", "logistics", "list_logistics_info", "confirm_logistics_info", "comment",
                x -> Store.pick(x, "id,status,logisticsFee,basicFee,addDate"),
                x -> Store.pick(x, "id,status,supplierName,basicFee,mileage,estimeatedDays,supplierPerson,logisticsCompanyName,driverInfo,"
                        + "destination,estimatedInspectTime,supplierAddress,logisticsFee,supplierPhone,comment,addTime,confirmDate"));

        s.on("POST", "mobile/contractinfo/get_contractinfo_list", OBJ, r -> r.page(r.store.list("contract",
                c -> c.getIntValue("dealerId") == r.userId() && c.getIntValue("status") == r.i("status")).stream()
                .map(c -> contractView(r.store, c)).collect(Collectors.toList())));
        s.on("GET", "mobile/contractinfo/get_contract_url/{}", STR, r -> {
            JSONObject c = contract(r.store, r.var(0));
            if (c.getIntValue("dealerId") != r.userId()) {
                throw new Fail("无权查看该合同");
            }
            return r.base() + "contract/" + c.getString("contractId");
        });
    }

    /** Vehicle checks and logistics share one flow: listed by status, confirmed once while 待确认 (isPass → 已确认, else 未通过). */
    private static void confirmable(StubServer s, String table, String prefix, String listPath, String confirmPath, String remarkKey,
                                    Function<JSONObject, JSONObject> item, Function<JSONObject, JSONObject> detail) {
        String what = table.equals("logistics") ? "物流" : "验车";
        s.on("POST", "mobile/" + prefix + "/" + listPath, OBJ, r -> r.page(r.store.list(table,
                x -> x.getIntValue("dealerId") == r.userId() && x.getIntValue("status") == r.i("status")).stream()
                .map(x -> withOrder(r.store, x, item.apply(x))).collect(Collectors.toList())));
        s.on("GET", "mobile/" + prefix + "/view/{}", OBJ, r -> {
            JSONObject x = r.store.own(table, r.id(0), what, "dealerId", r.userId());
            return withOrder(r.store, x, detail.apply(x));
        });
        s.on("POST", "mobile/" + prefix + "/" + confirmPath, STR, r -> {
            JSONObject x = r.store.own(table, r.i("id"), what, "dealerId", r.userId());
            MarketApi.move(x, 1, Boolean.parseBoolean(r.need("isPass")) ? 3 : 2, "该" + what + "已确认");
            x.put(remarkKey, r.s(remarkKey));
            x.put("confirmDate", System.currentTimeMillis());
            return "确认成功";
        });
    }

    private static JSONObject withOrder(Store store, JSONObject x, JSONObject view) {
        JSONObject o = store.row("order", x.getIntValue("orderId"));
        view.put("orderNumber", o.getString("orderNumber"));
        view.put("carName", store.carName(o.getIntValue("carTypeId")));
        view.put("statusString", Store.label(Store.CHECK_STATUS, x.getIntValue("status")));
        return view;
    }

    static JSONObject depositView(Store store, JSONObject d, String fields) {
        JSONObject v = Store.pick(d, fields);
        JSONObject o = store.row("order", d.getIntValue("orderId"));
        v.putAll(Store.pick(o, "orderNumber,totalPrice,earnest,paymentAmount"));
        v.put("carOrderId", o.getIntValue("id"));
        v.put("carName", store.carName(o.getIntValue("carTypeId")));
        v.put("statusString", Store.label(Store.DEPOSIT_STATUS, d.getIntValue("status")));
        return v;
    }

    static JSONObject backView(Store store, JSONObject o, String fields) {
        JSONObject v = Store.pick(o, fields);
        v.put("carName", store.carName(o.getIntValue("carTypeId")));
        v.put("statusString", Store.label(Store.BACK_STATUS, o.getIntValue("back")));
        return v;
    }

    static JSONObject contract(Store store, String contractId) {
        JSONObject c = store.first("contract", x -> x.getString("contractId").equals(contractId));
        if (c == null) {
            throw new Fail("合同不存在");
        }
        return c;
    }

    static JSONObject contractView(Store store, JSONObject c) {
        JSONObject v = Store.pick(c, "id,contractId,outName,status,userAStatus,userBStatus,addDate");
        JSONObject o = store.row("order", c.getIntValue("orderId"));
        v.put("orderNumber", o.getString("orderNumber"));
        v.put("carName", store.carName(o.getIntValue("carTypeId")));
        v.put("dealerName", store.company(c.getIntValue("dealerId")));
        v.put("statusString", Store.label(Store.CONTRACT_STATUS, c.getIntValue("status")));
        v.put("userAStatusString", Store.label(Store.CONTRACT_STATUS, c.getIntValue("userAStatus")));
        return v;
    }

    /** Back office on a cash deposit: pass (待确认 → 确认到账) or reject (待确认 → 未全部到账 + remark). */
    static void reviewDeposit(Store store, JSONObject d, boolean pass, String remark) {
        MarketApi.move(d, 1, pass ? 3 : 2, "该保证金不在待确认状态");
        d.put("reviewRemark", pass ? null : remark);
        d.put("auditTime", System.currentTimeMillis());
        push(store, store.row("order", d.getIntValue("orderId")), pass ? "保证金已确认到账" : "保证金未通过：" + remark);
    }

    // ---- stock-out applies -----------------------------------------------------------------------------------

    private static void stock(StubServer s) {
        s.on("POST", "mobile/out_stock/dealer_list", OBJ, r -> r.page(r.store.list("user", u -> u.getIntValue("category") == 0
                && u.getIntValue("status") == 1 && u.getIntValue("id") != r.userId()
                && (r.s("name") == null || u.getString("name").contains(r.s("name")))).stream()
                .map(u -> Store.pick(u, "id,name")).collect(Collectors.toList())));
        s.on("POST", "mobile/out_stock/stock_list", OBJ, r -> r.page(r.store.list("stock", x -> x.getIntValue("dealerId") == r.userId()
                && free(r.store, x, 0) && (r.s("vin") == null || x.getString("vin").contains(r.s("vin")))).stream().map(x -> {
                    JSONObject v = Store.pick(x, "vin,color,carConfig");
                    v.put("stockId", x.getIntValue("id"));
                    v.put("carName", r.store.carName(x.getIntValue("carTypeId")));
                    return v;
                }).collect(Collectors.toList())));
        s.on("POST", "mobile/out_stock/stock_out_apply_add", STR, r -> {
            JSONObject sent = new JSONObject();
            fillApply(r, sent);
            JSONObject a = r.store.add("apply", "ownerId", r.userId(), "status", 1, "applyTime", System.currentTimeMillis());
            a.put("applyCode", "CK" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", a.getIntValue("id")));
            a.putAll(sent);
            return "提交成功";
        });
        s.on("POST", "mobile/out_stock/stock_out_apply_update", STR, r -> {
            JSONObject a = r.store.own("apply", r.i("id"), "出库申请", "ownerId", r.userId());
            if (a.getIntValue("status") != 1) {
                throw new Fail("该出库申请已完成");
            }
            fillApply(r, a);
            return "修改成功";
        });
        s.on("GET", "mobile/out_stock/view/{}", OBJ, r -> applyView(r.store, r.store.own("apply", r.id(0), "出库申请", "ownerId", r.userId()), true));
        s.on("POST", "mobile/out_stock/stock_in_list", OBJ, r -> applies(r, 1));
        s.on("POST", "mobile/out_stock/stock_out_list", OBJ, r -> applies(r, 2));
    }

    private static JSONObject applies(Req r, int status) {
        return r.page(r.store.list("apply", a -> a.getIntValue("ownerId") == r.userId() && a.getIntValue("status") == status).stream()
                .map(a -> applyView(r.store, a, false)).collect(Collectors.toList()));
    }

    /** A stock car is free when not out and not named by another open apply. */
    private static boolean free(Store store, JSONObject stock, int applyId) {
        return !stock.getBooleanValue("out") && store.first("apply", a -> a.getIntValue("stockId") == stock.getIntValue("id")
                && a.getIntValue("status") == 1 && a.getIntValue("id") != applyId) == null;
    }

    private static void fillApply(Req r, JSONObject a) {
        JSONObject dealer = r.store.get("user", r.i("dealerId"), "经销商");
        JSONObject stock = r.store.own("stock", r.i("stockId"), "库存车辆", "dealerId", r.userId());
        if (dealer.getIntValue("status") != 1 || dealer.getIntValue("id") == r.userId()) {
            throw new Fail("请选择其他已认证的经销商");
        }
        if (!free(r.store, stock, a.getIntValue("id"))) {
            throw new Fail("该车辆已在出库中");
        }
        a.put("dealerId", dealer.getIntValue("id"));
        a.put("stockId", stock.getIntValue("id"));
        a.put("remark", r.s("remark"));
    }

    static JSONObject applyView(Store store, JSONObject a, boolean detail) {
        JSONObject stock = store.row("stock", a.getIntValue("stockId"));
        JSONObject v = Store.pick(a, detail ? "id,applyCode,remark,applyTime,stockId,dealerId" : "id,applyCode,applyTime");
        v.put("statusString", Store.label(Store.APPLY_STATUS, a.getIntValue("status")));
        v.put("dealerName", store.company(a.getIntValue("dealerId")));
        v.put("carName", store.carName(stock.getIntValue("carTypeId")));
        v.put("vin", stock.getString("vin"));
        if (detail) {
            v.putAll(Store.pick(stock, "color,carConfig"));
        }
        return v;
    }

    /** Back office: the stock-out is done (处理中 → 已完成) and the car has left stock. */
    static void completeApply(Store store, JSONObject a) {
        MarketApi.move(a, 1, 2, "该出库申请已完成");
        store.row("stock", a.getIntValue("stockId")).put("out", true);
    }
}
