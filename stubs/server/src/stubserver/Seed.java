/*
 * Part of the stand-in for the app's backend: the small data set it starts with. Dealers 13800000001 and
 * 13800000002 are certified (dealer 1 has salesman 13800000004), 13800000003 is not; every password is "123456".
 * Orders, deposits, chargebacks and the rest are made through the same steps the API and the back office use.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the starting data that Store's constructor puts into an empty Store. fill adds four users
 * first, then the catalogue: four brands, each with one sub-brand and two series, and each series
 * with two car types. Guide prices start at 200000, the second type of a series costs 60000 more,
 * and each series adds 20000, so type 1 is 200000, type 2 is 260000 and type 3 is 220000. Next
 * come the reference tables, banners and push messages, then car sources, demands and quotes,
 * priced from guide prices. After that come six advance orders, which MoneyApi's own steps move
 * into their states, then stock, stock-out applies and a published version. Later rows refer to
 * earlier ones by ids that Store gives out from 1 in insertion order, so the order of the add
 * calls matters: for example, the two deposits are fetched as rows 1 and 2. The pictures are
 * generated 64×48 single-colour PNGs stored in the Store's files, and params turns key/value pairs
 * into the string map that the API steps read.
 */
final class Seed {
    private Seed() {
    }

    static void fill(Store s) {
        long now = System.currentTimeMillis();
        dealer(s, "13800000001", "张三", "一号车行", 1, 4, "北京", "北京");
        dealer(s, "13800000002", "李四", "二号车行", 1, 4, "上海", "上海");
        dealer(s, "13800000003", "赵六", null, 0, 0, "广东", "广州");
        dealer(s, "13800000004", "王五", null, 1, 0, "北京", "北京").put("category", 1);

        String[][] brands = {{"A", "奥迪", "一汽-大众奥迪"}, {"B", "宝马", "华晨宝马"}, {"D", "大众", "上汽大众"}, {"F", "丰田", "广汽丰田"}};
        String[][] series = {{"A4L", "Q5L"}, {"3系", "X3"}, {"帕萨特", "途观L"}, {"凯美瑞", "汉兰达"}};
        int price = 200000;
        for (int b = 0; b < brands.length; b++) {
            s.add("brand", "letter", brands[b][0], "name", brands[b][1], "icon", picture(s, "brand" + b, b), "hot", b < 3);
            s.add("sub", "brandId", b + 1, "name", brands[b][2]);
            for (String name : series[b]) {
                int seriesId = s.add("series", "subId", b + 1, "name", name).getIntValue("id");
                s.add("type", "seriesId", seriesId, "name", "2024款 舒适型", "price", new BigDecimal(price));
                s.add("type", "seriesId", seriesId, "name", "2024款 豪华型", "price", new BigDecimal(price + 60000));
                price += 20000;
            }
        }
        s.add("procedure", "name", "手续齐全");
        s.add("procedure", "name", "手续随车");
        int[] days = {3, 7, 15, 30};
        for (int d : days) {
            s.add("validity", "duration", d + "天", "days", d);
        }
        s.add("home", "kind", "carousel", "imagUrl", picture(s, "home1", 5), "linkUrl", "pages/spring.html", "activityTheme", "春季购车节",
                "content", "春季购车节，垫资利率优惠。");
        s.add("home", "kind", "carousel", "imagUrl", picture(s, "home2", 6), "linkUrl", "pages/newcar.html", "activityTheme", "新车上架",
                "content", "本周新上架车源一览。");
        s.add("home", "kind", "activity", "imagUrl", picture(s, "home3", 7), "linkUrl", "pages/meeting.html", "activityTheme", "经销商交流会",
                "content", "经销商交流会报名中。");
        for (int dealer = 1; dealer <= 3; dealer++) {
            s.push(dealer, "活动专栏", "经销商交流会报名中", null, null, "pages/meeting.html");
        }

        // Car sources: three on sale from dealer 2, and one of each state from dealer 1.
        int[][] sources = {{2, 1, 4}, {2, 5, 4}, {2, 9, 4}, {1, 3, 4}, {1, 6, 2}, {1, 11, 3}, {1, 14, 1}};
        for (int[] x : sources) {
            int typeId = x[1];
            JSONObject row = s.add("source", "dealerId", x[0], "carTypeId", typeId, "color", "白色", "interiorColor", "黑色",
                    "carInStock", typeId % 2 == 1, "price", s.guidePrice(typeId).subtract(new BigDecimal(15000)), "deposit", new BigDecimal(5000),
                    "carProcedureId", 1, "curLocation", "北京", "salesArea", "全国", "validity", 2, "remark", "可开票",
                    "picUrl", picture(s, "source" + typeId, typeId), "status", x[2], "addDate", now - typeId * 3600_000L,
                    "deadlineDate", now + 7 * Store.DAY);
            if (x[2] == 3) {
                row.put("reviewRemark", "图片不清晰");
            }
        }
        s.add("feedback", "carSourceId", 1, "userId", 1, "feedback", "价格还能再谈吗？", "createDate", now - 3600_000L);
        s.push(2, "车源专栏", "您的车源收到反馈：价格还能再谈吗？", "carSourceId", 1, null);

        // Demands: two open ones from dealer 2 (one with a quote from dealer 1), one open and one put away from dealer 1.
        int[][] demands = {{2, 2, 2}, {2, 7, 2}, {1, 10, 2}, {1, 13, 1}};
        for (int[] d : demands) {
            s.add("demand", "dealerId", d[0], "carTypeId", d[1], "validity", 3, "color", "黑色", "interiorColor", "米色",
                    "expectedPrice", s.guidePrice(d[1]).subtract(new BigDecimal(10000)), "area", "华北", "location", "北京",
                    "remark", "尽快", "status", d[2], "addDate", now - d[1] * 3600_000L, "deadline", now + 15 * Store.DAY);
        }
        s.add("quote", "carDemandId", 1, "userId", 1, "quote", s.guidePrice(2).subtract(new BigDecimal(12000)), "phone", "13800000001",
                "contacts", "张三", "location", "北京", "validity", 2, "remark", "现车", "addDate", now - 1800_000L, "deadlineDate", now + 7 * Store.DAY);
        s.push(2, "寻车专栏", "您的寻车收到新报价", "carDemandId", 1, null);
        s.add("quote", "carDemandId", 3, "userId", 2, "quote", s.guidePrice(10).subtract(new BigDecimal(8000)), "phone", "13800000002",
                "contacts", "李四", "location", "上海", "validity", 3, "remark", "期车一周", "addDate", now - 900_000L, "deadlineDate", now + 15 * Store.DAY);
        s.push(1, "寻车专栏", "您的寻车收到新报价", "carDemandId", 3, null);
        s.push(1, "车源专栏", "车源审核未通过：图片不清晰", "carSourceId", 6, null);
        s.push(1, "系统消息", "您的资质认证已通过", null, null, null);

        // Dealer 1's advance orders: 1 waiting, 2 to supplement, 3 loaned (deposit rejected, check/logistics/contract open),
        // 4 loaned with a chargeback sent back, 5 loaned (free for a deposit or a chargeback), 6 finished with all confirmed.
        JSONObject[] orders = new JSONObject[6];
        for (int i = 0; i < orders.length; i++) {
            orders[i] = s.add("order", "dealerId", 1, "addTime", now - (6 - i) * Store.DAY, "back", 0, "orderNumber", "DZ2026120" + (i + 1));
            int typeId = 2 * i + 1;
            MoneyApi.fillOrder(s, orders[i], params("carTypeId", typeId, "carBrandId", (i / 2) + 1, "carSubBrandId", (i / 2) + 1,
                    "carSeriesId", (typeId + 1) / 2, "amount", 1, "totalPrice", s.guidePrice(typeId), "paymentAmount",
                    s.guidePrice(typeId).multiply(new BigDecimal("0.7")).intValue(), "remark", "尽快放款",
                    "contracts", picture(s, "contract" + i, i), "depositPic", picture(s, "deposit" + i, i + 1),
                    "supplierInfoPic", picture(s, "supplier" + i, i + 2), "supplierAddressPic", picture(s, "address" + i, i + 3)));
        }
        MoneyApi.orderAction(s, orders[1], "supplement", params("remark", "请补充购车合同原件照片"));
        Map<String, String> loan = params("color", "白色", "carConfig", "标准配置", "interestRate", "0.6", "supplierName", "华北汽贸",
                "supplierProvinceCity", "河北 石家庄", "supplierAddress", "石家庄市汽车城8号", "supplierPerson", "钱七",
                "supplierPhone", "13900000009", "accountNumber", "6222000011112222", "accountName", "华北汽贸有限公司",
                "openningBank", "工商银行石家庄分行", "driverInfo", "孙师傅 13700000007");
        for (int i = 2; i < 6; i++) {
            MoneyApi.orderAction(s, orders[i], "loan", loan);
        }
        s.add("deposit", "orderId", 3, "dealerId", 1, "status", 1, "deposit", orders[2].get("deposit"), "voucherPic", picture(s, "voucher3", 9),
                "remark", "已转账", "addTime", now - Store.DAY);
        MoneyApi.reviewDeposit(s, s.row("deposit", 1), false, "到账金额不足");
        orders[3].put("back", 1);
        orders[3].put("backRemark", "客户取消购车");
        orders[3].put("backTime", now - 3600_000L);
        MoneyApi.orderAction(s, orders[3], "backReject", params("remark", "请补充退单说明"));
        s.add("deposit", "orderId", 6, "dealerId", 1, "status", 1, "deposit", orders[5].get("deposit"), "voucherPic", picture(s, "voucher6", 10),
                "remark", "已转账", "addTime", now - Store.DAY);
        MoneyApi.reviewDeposit(s, s.row("deposit", 2), true, null);
        for (JSONObject x : s.list("inspection", x -> x.getIntValue("orderId") == 6)) {
            x.put("status", 3);
            x.put("confirmRemark", "车况良好");
            x.put("confirmDate", now);
        }
        for (JSONObject x : s.list("logistics", x -> x.getIntValue("orderId") == 6)) {
            x.put("status", 3);
            x.put("comment", "已收车");
            x.put("confirmDate", now);
        }
        JSONObject signed = s.first("contract", c -> c.getIntValue("orderId") == 6);
        signed.put("status", 1);
        signed.put("userAStatus", 1);
        MoneyApi.orderAction(s, orders[5], "complete", params());

        // Dealer 1's stock and two stock-out applies to dealer 2 (one open, one done).
        for (int i = 1; i <= 4; i++) {
            s.add("stock", "dealerId", 1, "vin", "LSVAB4180N200000" + i, "carTypeId", i + 2, "color", i % 2 == 0 ? "黑色" : "白色",
                    "carConfig", "标准配置", "out", false);
        }
        for (int i = 1; i <= 2; i++) {
            JSONObject a = s.add("apply", "ownerId", 1, "dealerId", 2, "stockId", i, "remark", "调车", "status", 1,
                    "applyTime", now - i * Store.DAY, "applyCode", "CK2026120" + i);
            if (i == 2) {
                MoneyApi.completeApply(s, a);
            }
        }
        try {
            AccountApi.publishVersion(s, "0.0.1", "首个版本");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JSONObject dealer(Store s, String phone, String person, String company, int status, int salesmanId,
                                     String province, String city) {
        boolean certified = company != null;
        return s.add("user", "phone", phone, "password", "123456", "person", person, "name", company, "portrait", null,
                "category", 0, "status", status, "remark", null, "province", province, "city", city, "county", null,
                "provinceNid", 0, "cityNid", 0, "address", certified ? city + "市汽车园" + phone.substring(10) + "号" : null,
                "companyName", company, "documentId", certified ? "91110000MA0" + phone.substring(6) : null,
                "businessLicense", certified ? picture(s, "license" + phone, 11) : null, "legalPersonName", certified ? person : null,
                "legalPersonPhone", certified ? phone : null, "legalPersonEmail", null, "legalPersonId", certified ? "11010119800101" + phone.substring(7) : null,
                "legalPersonPic", certified ? picture(s, "legal" + phone, 12) : null, "salesmanId", salesmanId, "addTime", System.currentTimeMillis());
    }

    private static Map<String, String> params(Object... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return m;
    }

    /** A small picture, stored as a file; the value is its path on the server ("files/&lt;key&gt;.png"). */
    private static String picture(Store s, String key, int shade) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((shade * 37 % 100) / 100f, 0.5f, 0.9f));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.putFile("seed/" + key + ".png", out.toByteArray());
        return "files/seed/" + key + ".png";
    }
}
