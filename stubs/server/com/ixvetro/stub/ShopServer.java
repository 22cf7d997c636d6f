/*
 * ShopServer: a stand-in for the photo-print shop's server, in memory, for runs and tests on this
 * machine. It answers every request the app makes (the keys the app sends and reads), routed by path
 * alone (/phone/<name>.do and /shop/get_Phone_Photos_Detail.do), whatever the host. Answers are
 * computed from the request and the state, which starts from the seed below in each new instance.
 *
 * Run: java -cp <classes>:<nanohttpd>:<fastjson> com.ixvetro.stub.ShopServer [port]   (default 8080)
 * In a test: ShopServer s = new ShopServer(0); s.start(); ... s.getListeningPort() ... s.stop();
 */
package com.ixvetro.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import fi.iki.elonen.NanoHTTPD;

public class ShopServer extends NanoHTTPD {

	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final long NORMAL = 23634, WRAP = 25654;
	private static final String CATALOGUE_VERSION = "2";
	private static final BigDecimal FREE_SHIPPING = new BigDecimal("100.00");
	private static final int ORDER_PAGE = 5, COUPON_PAGE = 2;
	private static final String HEAD_URL = "http://www.shop.example:8080/phone/head.png";
	private static final String DELIVERY_TIME = "工作日、双休日与节假日均可送货";

	private static class Member {
		final long id;
		final String name;
		String password, email, phone, payPassword;
		BigDecimal money = new BigDecimal("0.00");
		final List<JSONObject> addrs = new ArrayList<>();

		Member(long id, String name, String password, String email) {
			this.id = id;
			this.name = name;
			this.password = password;
			this.email = email;
		}
	}

	private static class Goods {
		final long id, sizeId, paperId, wrapId;
		final String name;
		final BigDecimal price;

		Goods(long id, long sizeId, long paperId, long wrapId, String name, BigDecimal price) {
			this.id = id;
			this.sizeId = sizeId;
			this.paperId = paperId;
			this.wrapId = wrapId;
			this.name = name;
			this.price = price.setScale(2);
		}
	}

	private static class Coupon {
		final String code, name, description, start = "2024-01-01", end = "2030-12-31";
		final BigDecimal discount;
		final long ownerId;

		Coupon(String code, String name, String discount, String description, long ownerId) {
			this.code = code;
			this.name = name;
			this.discount = new BigDecimal(discount);
			this.description = description;
			this.ownerId = ownerId;
		}
	}

	private static class Photo {
		final long id, memberId;
		final byte[] data;
		final String set;

		Photo(long id, long memberId, byte[] data, String set) {
			this.id = id;
			this.memberId = memberId;
			this.data = data;
			this.set = set;
		}
	}

	private static class Order {
		long id, memberId;
		String billId, detail, createTime, shipname, mobilePhone, provinceName, cityName, countyName, address;
		String deliveryName = "", waybillNo = "";
		BigDecimal totalPrice, fee, cheapPrice, realPrice;
		int state;
	}

	private final Map<Integer, String> regions = new HashMap<>();
	private final List<Member> members = new ArrayList<>();
	private final List<JSONObject> sizes = new ArrayList<>();
	private final List<JSONObject> papers = new ArrayList<>();
	private final Map<Long, Goods> goods = new LinkedHashMap<>();
	private final List<JSONObject> deliveries = new ArrayList<>();
	private final List<Coupon> coupons = new ArrayList<>();
	private final Map<Long, Photo> photos = new HashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<JSONObject> helps = new ArrayList<>();
	private final List<String[]> recharges = new ArrayList<>();
	private final List<String> devices = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Random random = new Random();
	private final byte[] headPng = png(new Color(0xE0, 0x60, 0x30));
	private JSONObject release;
	private long nextMemberId = 1, nextAddrId = 1, nextPhotoId = 1, nextOrderId = 1001;
	private int nextRecharge = 1;

	public ShopServer(int port) {
		super(port);
		seed();
	}

	public static void main(String[] args) throws Exception {
		ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
		System.out.println("ShopServer listening on port " + server.getListeningPort());
		Thread.currentThread().join();
	}

	// ---- test accessors ----

	public synchronized void setRelease(int versionCode, String versionName, String apkUrl) {
		release = obj("versionCode", versionCode, "versionName", versionName, "apkUrl", apkUrl);
	}

	/** The last code "sent" to that mobile, null if none. */
	public synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** "szImei|phoneName" of each phone_user_enter.do call, oldest first. */
	public synchronized List<String> devices() {
		return new ArrayList<>(devices);
	}

	// ---- seed ----

	private void seed() {
		String[] rs = { "1:北京市", "2:北京市", "3:东城区", "4:西城区", "5:朝阳区", "6:广东省", "7:广州市", "8:天河区",
				"9:越秀区", "10:深圳市", "11:南山区", "12:福田区", "13:浙江省", "14:杭州市", "15:西湖区", "16:上城区",
				"17:宁波市", "18:海曙区", "19:鄞州区" };
		for (String r : rs) {
			regions.put(Integer.parseInt(r.substring(0, r.indexOf(':'))), r.substring(r.indexOf(':') + 1));
		}
		Member demo = newMember("demo", "demo123", "demo@example.com");
		demo.phone = "13800138000";
		demo.money = new BigDecimal("500.00");
		demo.payPassword = "123456";
		saveAddr(demo, JSON.parseObject("{reciever:'张三',provinceId:6,cityId:7,countyId:8,address:'天河路1号',"
				+ "mobile:'13800138000',tel:'',isUsed:1}"));
		saveAddr(demo, JSON.parseObject("{reciever:'李四',provinceId:13,cityId:14,countyId:15,address:'文三路2号',"
				+ "mobile:'13900139000',tel:'',isUsed:0}"));
		newMember("amy", "amy12345", "amy@example.com");

		// sizes: id, name, type, min width, min height, order; price of the plain print
		Object[][] sz = { { 1, "5寸", 0, 900, 1200, 0, "0.80" }, { 2, "6寸", 0, 1050, 1500, 1, "1.00" },
				{ 3, "7寸", 0, 1200, 1680, 2, "1.50" }, { 4, "8寸", 1, 1500, 2100, 0, "5.00" },
				{ 5, "10寸", 1, 1800, 2400, 1, "8.00" }, { 6, "拍立得3寸", 2, 600, 840, 0, "1.50" },
				{ 7, "拍立得4寸", 2, 750, 1050, 1, "2.00" }, { 8, "拍立得5寸", 2, 900, 1200, 2, "2.50" },
				{ 9, "拍立得6寸", 2, 1050, 1500, 3, "3.00" } };
		Object[][] pp = { { 1, "光面", 0, 0 }, { 2, "绒面", 1, 0 }, { 3, "磨砂", 2, 0 }, { 4, "光面", 0, 1 },
				{ 5, "绒面", 1, 1 }, { 6, "磨砂", 2, 1 }, { 7, "光面", 0, 2 }, { 8, "绒面", 1, 2 } };
		for (Object[] s : sz) {
			sizes.add(obj("photosizeid", s[0], "name", s[1], "type", s[2], "mixpixelwidth", s[3], "minpixelheight", s[4],
					"order", s[5]));
		}
		for (Object[] p : pp) {
			papers.add(obj("phototextureid", p[0], "name", p[1], "order", p[2], "type", p[3]));
		}
		// goods: every size x paper of its type; id = sizeId*100 + paperId, laminated (type 0) 1000 more;
		// price = size price + 0.10 per paper order + 0.50 laminated. 10寸 x 磨砂 (would be 506) has none.
		for (Object[] s : sz) {
			for (Object[] p : pp) {
				int sizeId = (Integer) s[0], paperId = (Integer) p[0], type = (Integer) s[2];
				if (!p[3].equals(type) || (sizeId == 5 && paperId == 6)) continue;
				long id = sizeId * 100 + paperId;
				BigDecimal price = new BigDecimal((String) s[6]).add(new BigDecimal("0.10").multiply(
						new BigDecimal((Integer) p[2])));
				goods.put(id, new Goods(id, sizeId, paperId, NORMAL, s[1] + "" + p[1] + "冲印", price));
				if (type == 0) {
					BigDecimal wrapped = price.add(new BigDecimal("0.50"));
					goods.put(id + 1000, new Goods(id + 1000, sizeId, paperId, WRAP, s[1] + "" + p[1] + "塑封冲印", wrapped));
				}
			}
		}
		deliveries.add(obj("id", 1L, "name", "快递", "price", new BigDecimal("10.00")));
		deliveries.add(obj("id", 2L, "name", "EMS", "price", new BigDecimal("20.00")));
		coupons.add(new Coupon("save5", "5元优惠券", "5.00", "立减5元", demo.id));
		coupons.add(new Coupon("save10", "10元优惠券", "10.00", "立减10元", demo.id));
		coupons.add(new Coupon("save20", "20元优惠券", "20.00", "立减20元", demo.id));
		for (; nextPhotoId <= 4; nextPhotoId++) {
			photos.put(nextPhotoId, new Photo(nextPhotoId, demo.id, png(new Color(50 * (int) nextPhotoId, 120, 200)), null));
		}
		JSONObject home = demo.addrs.get(0);
		seedOrder(demo, 3, "2024-05-01 10:00:00", home, 1, detail(201, 20, 1));
		seedOrder(demo, 3, "2024-05-20 15:30:00", home, 1, detail(102, 10, 2, 301, 4, 3));
		seedOrder(demo, 4, "2024-06-02 09:15:00", home, 1, detail(1201, 6, 4));
		seedOrder(demo, 2, "2024-06-15 18:40:00", demo.addrs.get(1), 2, detail(404, 2, 1));
		seedOrder(demo, 1, "2024-07-01 11:05:00", home, 1, detail(607, 4, 2));
		seedOrder(demo, 0, "2024-07-10 20:20:00", home, 1, detail(504, 70, 3));
		seedOrder(demo, 0, "2024-07-20 08:45:00", home, 1, detail(201, 10, 1));
		seedOrder(demo, 0, "2024-08-01 13:00:00", home, 1, detail(101, 5, 4, 1101, 5, 4));

		helps.add(obj("id", 1L, "name", "如何下单冲印照片", "content",
				"<p>选择冲印类型、尺寸和相纸，挑选手机里的照片，设置张数后加入购物车，结算时上传照片并提交订单。</p>"));
		helps.add(obj("id", 2L, "name", "运费与包邮", "content",
				"<p>快递10元，EMS 20元；商品金额（扣除优惠后）满100元包邮。</p>"));
		helps.add(obj("id", 3L, "name", "售后服务", "content",
				"<p>收到照片后如有质量问题，请在7天内联系客服，我们将免费重印。</p>"));
		setRelease(1, "1.0", "http://www.shop.example:8080/phone/app.apk");
	}

	private Member newMember(String name, String password, String email) {
		Member m = new Member(nextMemberId++, name, password, email);
		members.add(m);
		return m;
	}

	/** Detail JSON text from triples goodsId, total, imgId (one photo with all the copies). */
	private static String detail(long... v) {
		JSONObject d = new JSONObject(true);
		for (int i = 0; i < v.length; i += 3) {
			JSONArray sel = new JSONArray();
			sel.add(obj("imgId", v[i + 2], "num", v[i + 1]));
			d.put(String.valueOf(v[i]), obj("total", v[i + 1], "state", 0, "sel", sel));
		}
		return d.toJSONString();
	}

	private void seedOrder(Member m, int state, String time, JSONObject addr, long deliveryId, String detail) {
		Order o = newOrder(m, JSON.parseObject(detail, Feature.OrderedField), addr, deliveryId, null, time);
		o.state = state;
		if (state == 2 || state == 3) {
			o.deliveryName = "顺丰速运";
			o.waybillNo = "SF12345678" + (90 + o.id % 10);
		}
	}

	// ---- HTTP ----

	@Override
	public Response serve(IHTTPSession session) {
		try {
			String uri = session.getUri();
			if ("/phone/head.png".equals(uri)) {
				return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(headPng), headPng.length);
			}
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			readParams(session, p, files);
			String name = uri.equals("/shop/get_Phone_Photos_Detail.do") ? "catalogue"
					: uri.startsWith("/phone/") && uri.endsWith(".do") ? uri.substring(7, uri.length() - 3) : "";
			Object answer;
			synchronized (this) {
				answer = route(name, p, files);
			}
			if (answer == null) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found: " + uri);
			byte[] body = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
			return newFixedLengthResponse(Response.Status.OK, JSON_TYPE, new ByteArrayInputStream(body), body.length);
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
		}
	}

	private Object route(String name, Map<String, String> p, Map<String, byte[]> files) {
		switch (name) {
		case "regist": return regist(p);
		case "phone_login": return login(p);
		case "phone_login_encryption": return loginEncryption(p);
		case "phone_user_enter": return userEnter(p);
		case "phone_change_pwd": return changePwd(p);
		case "phone_get_code": return getCode(p);
		case "phone_checked": return checked(p);
		case "phone_send_code": return sendCode(p);
		case "phone_find_pwd": return findPwd(p);
		case "phone_set_pwd": return setPwd(p);
		case "phone_set_paypwd": return setPayPwd(p);
		case "catalogue": return catalogue(p);
		case "phone_sizeprice": return sizePrice();
		case "phone_help": return obj("res", "success", "helps", helps);
		case "phone_addrs": return addrs(p);
		case "phone_addr_update": return addrUpdate(p);
		case "phone_order_settle": return settle(p);
		case "phone_upload_photo": return upload(p, files);
		case "phone_order_submit": return submit(p);
		case "phone_order_detail": return orderDetail(p);
		case "phone_member_orders": return memberOrders(p);
		case "pay_used_remaining": return payFromBalance(p);
		case "phone_member_coupons": return memberCoupons(p);
		case "phone_member_money": return memberMoney(p);
		case "phone_recharge": return recharge(p);
		case "phone_version": return release;
		default: return null;
		}
	}

	/** Form body and query string through NanoHTTPD; multipart read here (UTF-8 text parts, file bytes). */
	@SuppressWarnings("deprecation")
	private static void readParams(IHTTPSession session, Map<String, String> p, Map<String, byte[]> files)
			throws Exception {
		String type = session.getHeaders().get("content-type");
		if (session.getMethod() == Method.POST && type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			p.putAll(session.getParms());
			String length = session.getHeaders().get("content-length");
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (length != null && b.find()) {
				parseMultipart(session.getInputStream().readNBytes(Integer.parseInt(length.trim())), b.group(1), p, files);
			}
		} else {
			if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
				session.parseBody(new HashMap<String, String>());
			}
			p.putAll(session.getParms());
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		if (pos < 0) return;
		pos += delim.length - 2;
		while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int headEnd = indexOf(body, crlf2, pos);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) return;
			String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
			Matcher n = PART_NAME.matcher(head);
			String name = n.find() ? n.group(1) : "";
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
			if (PART_FILE.matcher(head).find() || "file".equals(name)) {
				files.put(name, data);
			} else {
				p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next + delim.length;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---- members ----

	private Member byName(String name) {
		return first(members, m -> m.name.equals(name));
	}

	private Member byId(String id) {
		return first(members, m -> String.valueOf(m.id).equals(trim(id)));
	}

	/** The member when pwd is its password (with auto=1: the MD5 of it), else null. */
	private Member check(String name, String pwd, String auto) {
		Member m = byName(name);
		if (m == null || pwd == null) return null;
		return pwd.equals("1".equals(auto) ? md5(m.password) : m.password) ? m : null;
	}

	private Member check(Map<String, String> p) {
		return check(p.get("userName"), p.get("pwd"), p.get("auto"));
	}

	private Object regist(Map<String, String> p) {
		String name = trim(p.get("userName")), pwd = p.get("pwd");
		if (name.isEmpty() || pwd == null || pwd.isEmpty()) return obj("res", "failed", "msg", "用户名和密码不能为空");
		if (byName(name) != null) return obj("res", "failed", "msg", "用户名已存在");
		Member m = newMember(name, pwd, p.get("email"));
		return obj("res", "ok", "name", m.name, "pwd", pwd, "userId", m.id);
	}

	private Object login(Map<String, String> p) {
		Member m = check(p);
		return m == null ? obj("res", "failed") : obj("res", "ok", "memberId", m.id);
	}

	private Object loginEncryption(Map<String, String> p) {
		return obj("res", check(p.get("userName"), p.get("pwd"), "1") == null ? "failed" : "ok");
	}

	private Object userEnter(Map<String, String> p) {
		devices.add(p.get("szImei") + "|" + p.get("phoneName"));
		return obj("res", "ok");
	}

	private Object changePwd(Map<String, String> p) {
		Member m = check(p);
		String pwd = p.get("new");
		if (m == null || !m.password.equals(p.get("old")) || pwd == null || pwd.isEmpty()) return obj("res", "failed");
		m.password = pwd;
		return obj("res", "ok");
	}

	private void sendSms(Member m, String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(m.id + "|" + mobile, code);
		lastCodes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
	}

	private Object getCode(Map<String, String> p) {
		Member m = byId(p.get("userId"));
		String mobile = trim(p.get("mobile"));
		if (m == null || mobile.isEmpty()) return obj("result", "sendFail", "word", "验证码发送失败");
		for (Member o : members) {
			if (o != m && mobile.equals(o.phone)) return obj("result", "forbid", "word", "该手机号已被其他用户验证");
		}
		if (mobile.equals(m.phone)) return obj("result", "ischecked", "word", "该手机号已验证");
		sendSms(m, mobile);
		return obj("result", "sendOK", "word", "验证码已发送");
	}

	private Object checked(Map<String, String> p) {
		Member m = byId(p.get("userId"));
		String mobile = trim(p.get("mobile"));
		String code = m == null ? null : codes.get(m.id + "|" + mobile);
		if (code == null || !code.equals(trim(p.get("code")))) return obj("result", "bindingErr", "info", "验证码错误");
		codes.remove(m.id + "|" + mobile);
		m.phone = mobile;
		return obj("result", "bindingOK", "info", "验证成功");
	}

	private Object sendCode(Map<String, String> p) {
		Member m = byId(p.get("userId"));
		String mobile = trim(p.get("mobile"));
		if (m == null) return obj("result", "sendFail");
		if (m.phone == null) return obj("result", "noBanding");
		if (!m.phone.equals(mobile)) return obj("result", "difference");
		sendSms(m, mobile);
		return obj("result", "sendOK");
	}

	private Object findPwd(Map<String, String> p) {
		Member m = byId(p.get("userId"));
		String key = (m == null ? "" : m.id) + "|" + trim(p.get("mobile"));
		String code = codes.get(key);
		if (m == null || code == null || !code.equals(trim(p.get("code")))) return obj("result", "codeError");
		codes.remove(key);
		codes.put(key + "|checked", code);
		return obj("result", "codeOk");
	}

	private Object setPwd(Map<String, String> p) {
		Member m = byId(p.get("userId"));
		String pwd = p.get("pwd");
		// only with the code phone_find_pwd checked for this member and mobile, once
		String key = (m == null ? "" : m.id) + "|" + trim(p.get("mobile")) + "|checked";
		String code = codes.get(key);
		if (m == null || pwd == null || pwd.isEmpty() || code == null || !code.equals(trim(p.get("code")))) return obj("res", "failed");
		codes.remove(key);
		m.password = pwd;
		return obj("res", "ok");
	}

	private Object setPayPwd(Map<String, String> p) {
		Member m = byId(p.get("userId"));
		String pwd = p.get("pwd");
		if (m == null || pwd == null || pwd.length() < 6) return obj("res", "fail");
		m.payPassword = pwd;
		return obj("res", "ok");
	}

	// ---- catalogue ----

	private Object catalogue(Map<String, String> p) {
		if (CATALOGUE_VERSION.equals(p.get("versionNumber"))) return obj("versionnumber", CATALOGUE_VERSION);
		JSONArray gs = new JSONArray();
		for (Goods g : goods.values()) {
			gs.add(obj("id", g.id, "phototextureid", g.paperId, "photowrapid", g.wrapId, "photosizeid", g.sizeId,
					"name", g.name, "marketprice", g.price.toPlainString()));
		}
		return obj("phonephotosize", sizes, "phonephototexture", papers, "goods", gs, "versionnumber", CATALOGUE_VERSION);
	}

	private Object sizePrice() {
		JSONArray rows = new JSONArray();
		for (JSONObject s : sizes) {
			rows.add(obj("sizename", s.getString("name"), "glazeprice", paperPrice(s, "光面"), "suedeprice",
					paperPrice(s, "绒面"), "fuzzingprice", paperPrice(s, "磨砂")));
		}
		return obj("res", "success", "sizeprices", rows);
	}

	private String paperPrice(JSONObject size, String paperName) {
		for (JSONObject paper : papers) {
			if (paper.getString("name").equals(paperName) && paper.getIntValue("type") == size.getIntValue("type")) {
				for (Goods g : goods.values()) {
					if (g.wrapId == NORMAL && g.sizeId == size.getLongValue("photosizeid")
							&& g.paperId == paper.getLongValue("phototextureid")) {
						return g.price.toPlainString();
					}
				}
			}
		}
		return "0";
	}

	// ---- addresses ----

	private Object addrs(Map<String, String> p) {
		Member m = check(p);
		return m == null ? obj("res", "failed") : obj("res", "success", "addrs", m.addrs);
	}

	private Object addrUpdate(Map<String, String> p) {
		Member m = check(p);
		if (m == null) return obj("res", "failed");
		String type = trim(p.get("type"));
		JSONObject target = findAddr(m, p.get("addrId"));
		if ("del".equals(type) && target != null) {
			m.addrs.remove(target);
		} else if ("setDefault".equals(type) && target != null) {
			makeDefault(m, target);
		} else if ("add".equals(type) && p.get("addr") != null) {
			saveAddr(m, JSON.parseObject(p.get("addr")));
		} else {
			return obj("res", "failed");
		}
		return obj("res", "success", "addrs", m.addrs);
	}

	private static JSONObject findAddr(Member m, String id) {
		return first(m.addrs, a -> a.getString("id").equals(trim(id)));
	}

	private static void makeDefault(Member m, JSONObject target) {
		for (JSONObject a : m.addrs) {
			a.put("isUsed", a == target ? 1 : 0);
		}
	}

	/** Updates the member's address with that id, else adds one; region names follow the ids. */
	private void saveAddr(Member m, JSONObject in) {
		JSONObject a = findAddr(m, in.getString("id"));
		if (a == null) {
			a = new JSONObject(true);
			a.put("id", nextAddrId++);
			m.addrs.add(a);
		}
		for (String k : new String[] { "reciever", "address", "mobile", "tel" }) {
			a.put(k, trim(in.getString(k)));
		}
		for (String k : new String[] { "province", "city", "county" }) {
			int id = in.getIntValue(k + "Id");
			a.put(k + "Id", id);
			a.put(k + "Name", regions.containsKey(id) ? regions.get(id) : trim(in.getString(k + "Name")));
		}
		a.put("isUsed", in.getIntValue("isUsed") == 1 ? 1 : 0);
		if (a.getIntValue("isUsed") == 1) {
			makeDefault(m, a);
		}
	}

	private static JSONObject defaultAddr(Member m) {
		JSONObject a = first(m.addrs, x -> x.getIntValue("isUsed") == 1);
		return a != null || m.addrs.isEmpty() ? a : m.addrs.get(0);
	}

	// ---- orders ----

	/** The member's coupon with that code (any case), else null. */
	private Coupon coupon(Member m, String code) {
		return first(coupons, c -> c.code.equalsIgnoreCase(trim(code)) && c.ownerId == m.id);
	}

	private Object settle(Map<String, String> p) {
		Member m = check(p.get("user"), p.get("pwd"), p.get("auto"));
		if (m == null) return obj("error", "用户名或密码错误");
		if (m.phone == null) return obj("error", "需要验证手机");
		BigDecimal cheap = new BigDecimal("0.00");
		if (!trim(p.get("code")).isEmpty()) {
			Coupon c = coupon(m, p.get("code"));
			if (c == null) return obj("error", "不存在或者你无权使用此优惠券");
			cheap = c.discount;
		}
		BigDecimal total = new BigDecimal("0.00");
		JSONArray carts = p.get("carts") == null ? new JSONArray() : JSON.parseArray(p.get("carts"));
		for (int i = 0; i < carts.size(); i++) {
			Goods g = goods.get(carts.getJSONObject(i).getLong("goodsId"));
			if (g == null) return obj("error", "商品数据错误");
			total = total.add(g.price.multiply(new BigDecimal(carts.getJSONObject(i).getIntValue("num"))));
		}
		// fastjson leaves out a null "mdi" (member without addresses)
		return obj("mdi", defaultAddr(m), "totalGoodsPrice", total, "dls", deliveries, "cheap", cheap, "nofee",
				total.subtract(cheap).compareTo(FREE_SHIPPING) >= 0, "deliveryId", parseLong(p.get("deliveryId")));
	}

	private Object upload(Map<String, String> p, Map<String, byte[]> files) {
		Member m = check(p);
		byte[] data = files.containsKey("file") ? files.get("file") : files.isEmpty() ? null : files.values().iterator().next();
		if (m == null || data == null || data.length == 0) return obj("id", 0);
		Photo ph = new Photo(nextPhotoId++, m.id, data, "1".equals(p.get("type")) ? p.get("set") : null);
		photos.put(ph.id, ph);
		return obj("id", ph.id);
	}

	private Object submit(Map<String, String> p) {
		Member m = check(p);
		JSONObject addr = m == null ? null : findAddr(m, p.get("addressId"));
		JSONObject detail;
		try {
			detail = JSON.parseObject(p.get("detail"), Feature.OrderedField);
		} catch (RuntimeException e) {
			detail = null;
		}
		if (addr == null || detail == null || detail.isEmpty()) return obj("res", "failed");
		for (String goodsId : detail.keySet()) {
			JSONObject item = detail.getJSONObject(goodsId);
			if (goods.get(parseLong(goodsId)) == null || item.getIntValue("total") <= 0) return obj("res", "failed");
			JSONArray sel = item.getJSONArray("sel");
			for (int i = 0; sel != null && i < sel.size(); i++) {
				Photo ph = photos.get(sel.getJSONObject(i).getLong("imgId"));
				if (ph == null || ph.memberId != m.id) return obj("res", "failed");
			}
		}
		Order o = newOrder(m, detail, addr, parseLong(p.get("deliveryId")), coupon(m, p.get("code")), now("yyyy-MM-dd HH:mm:ss"));
		o.detail = p.get("detail");
		return obj("res", "ok", "orderId", o.id);
	}

	/** A new unpaid order, priced from the catalogue, the delivery (first one when unknown) and the coupon. */
	private Order newOrder(Member m, JSONObject detail, JSONObject addr, long deliveryId, Coupon c, String time) {
		Order o = new Order();
		o.id = nextOrderId++;
		o.memberId = m.id;
		o.billId = "P" + time.substring(0, 10).replace("-", "") + o.id;
		o.detail = detail.toJSONString();
		o.createTime = time;
		BigDecimal total = new BigDecimal("0.00");
		for (String goodsId : detail.keySet()) {
			total = total.add(goods.get(parseLong(goodsId)).price
					.multiply(new BigDecimal(detail.getJSONObject(goodsId).getIntValue("total"))));
		}
		JSONObject d = first(deliveries, x -> x.getLongValue("id") == deliveryId);
		d = d != null ? d : deliveries.get(0);
		o.totalPrice = total;
		o.cheapPrice = c == null ? new BigDecimal("0.00") : c.discount;
		o.fee = total.subtract(o.cheapPrice).compareTo(FREE_SHIPPING) >= 0 ? new BigDecimal("0.00") : d.getBigDecimal("price");
		o.realPrice = total.add(o.fee).subtract(o.cheapPrice);
		o.shipname = addr.getString("reciever");
		o.mobilePhone = addr.getString("mobile");
		o.provinceName = addr.getString("provinceName");
		o.cityName = addr.getString("cityName");
		o.countyName = addr.getString("countyName");
		o.address = addr.getString("address");
		orders.add(o);
		return o;
	}

	private Order findOrder(String id) {
		return first(orders, o -> String.valueOf(o.id).equals(trim(id)));
	}

	private Object orderDetail(Map<String, String> p) {
		Order o = findOrder(p.get("orderId"));
		if (o == null) return obj("res", "failed");
		String detail = o.detail;
		if ("1".equals(p.get("detail"))) {
			JSONObject d = JSON.parseObject(o.detail, Feature.OrderedField);
			JSONArray list = new JSONArray();
			for (String goodsId : d.keySet()) {
				list.add(obj("name", goods.get(parseLong(goodsId)).name, "num", d.getJSONObject(goodsId).getIntValue("total")));
			}
			detail = list.toJSONString();
		}
		return obj("orderId", o.id, "billId", o.billId, "detail", detail, "totalPrice", o.totalPrice, "fee", o.fee,
				"cheapPrice", o.cheapPrice, "realPrice", o.realPrice, "createTime", o.createTime, "shipname", o.shipname,
				"mobilePhone", o.mobilePhone, "deliveryTime", DELIVERY_TIME, "state", o.state, "provinceName",
				o.provinceName, "cityName", o.cityName, "countyName", o.countyName, "address", o.address,
				"deliveryName", o.deliveryName, "waybillNo", o.waybillNo);
	}

	private Object memberOrders(Map<String, String> p) {
		Member m = check(p);
		if (m == null) return obj("res", "failed");
		int type = (int) parseLong(p.get("type"));
		List<Order> mine = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			int s = o.state;
			if (o.memberId == m.id && (type == 0 || type == 1 && s == 0 || type == 2 && (s == 1 || s == 2) || type == 3 && s == 3)) {
				mine.add(o);
			}
		}
		JSONArray info = new JSONArray();
		for (Order o : page(mine, p.get("page"), ORDER_PAGE)) {
			JSONObject d = JSON.parseObject(o.detail, Feature.OrderedField);
			String name = goods.get(parseLong(d.keySet().iterator().next())).name + (d.size() > 1 ? " 等" : "");
			info.add(obj("id", o.id, "billId", o.billId, "createTime", o.createTime, "goodsName", name, "price",
					o.realPrice, "state", o.state));
		}
		return obj("res", "success", "info", info);
	}

	private static <T> List<T> page(List<T> all, String page, int size) {
		int from = (int) Math.max(parseLong(page) - 1, 0) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(from + size, all.size()));
	}

	private Object payFromBalance(Map<String, String> p) {
		Member m = byId(p.get("userId"));
		Order o = findOrder(p.get("orderID"));
		if (m == null || o == null || o.memberId != m.id) return obj("r", "errUser");
		if (m.payPassword == null) return obj("r", "noPwd");
		if (!m.payPassword.equals(p.get("payPwd"))) return obj("r", "errPwd");
		if (o.state != 0 || m.money.compareTo(o.realPrice) < 0) return obj("r", "errpayOrder");
		m.money = m.money.subtract(o.realPrice);
		o.state = 1;
		return obj("r", "ok");
	}

	// ---- coupons, money ----

	private Object memberCoupons(Map<String, String> p) {
		Member m = check(p);
		if (m == null) return obj("res", "failed");
		List<Coupon> mine = new ArrayList<>();
		for (Coupon c : coupons) {
			if (c.ownerId == m.id) {
				mine.add(c);
			}
		}
		JSONArray list = new JSONArray();
		for (Coupon c : page(mine, p.get("pagingPage"), COUPON_PAGE)) {
			list.add(obj("cpnsname", c.name, "cpnsprefix", c.code, "pmtdescription", c.description, "start", c.start,
					"end", c.end));
		}
		return obj("res", "success", "info", obj("list", list, "valueListInfo", obj("totalNumberOfEntries", mine.size())));
	}

	private Object memberMoney(Map<String, String> p) {
		Member m = check(p);
		// a string: the app passes info through org.json, which drops a number's trailing zeros (500.00 -> 500)
		return m == null ? obj("res", "failed")
				: obj("res", "success", "info", obj("membername", m.name, "membermoney", m.money.toPlainString(),
						"memberHeadPic", HEAD_URL));
	}

	private Object recharge(Map<String, String> p) {
		Member m = byId(p.get("userId"));
		String money = trim(p.get("money"));
		if (m == null || !money.matches("[0-9]+(\\.[0-9]+)?") || new BigDecimal(money).signum() <= 0) {
			return obj("res", "failed");
		}
		String billId = "R" + now("yyyyMMdd") + String.format("%04d", nextRecharge++);
		recharges.add(new String[] { billId, String.valueOf(m.id), money, "unpaid" });
		return obj("billId", billId);
	}

	// ---- helpers ----

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static <T> T first(Iterable<T> items, Predicate<T> test) {
		for (T t : items) {
			if (test.test(t)) return t;
		}
		return null;
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(trim(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 64x64 PNG of one colour. */
	private static byte[] png(Color color) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) {
			img.setRGB(i % 64, i / 64, color.getRGB());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
