// Stands in for the app's server: the data and the ops behind /API/AgentInterface.aspx (and the
// share pages' visit log). Data lives in memory, seeded from stubs/server/stubserver/seed.json;
// every reply is computed from that data and from the request.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Store {
	static final String SEED = "stubs/server/stubserver/seed.json";
	static final int PAGE = 10;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** One row of data: string fields, "" when absent. */
	static class Rec extends LinkedHashMap<String, String> {
		String s(String k) {
			String v = get(k);
			return v == null ? "" : v;
		}

		long c(String k) {
			return cents(s(k));
		}

		String day() {
			return s("time").length() >= 10 ? s("time").substring(0, 10) : "";
		}

		boolean is(String k, String v) {
			return s(k).equals(v);
		}
	}

	final String base;
	final Map<String, String> names = new HashMap<String, String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	Rec settings;
	List<Rec> agents, users, orders, f2f, spreads, visits, notices, cash, locations;
	final List<Rec> feedback = new ArrayList<Rec>();
	final List<String> verifyCodes = new ArrayList<String>();
	int uploads;

	Store(String base) throws Exception {
		this.base = base;
		for (String kind : new String[] { "province", "city", "region" }) {
			NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("src/main/res/xml/" + kind + ".xml")).getElementsByTagName(kind);
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				names.put(e.getAttribute("id"), e.getAttribute("name"));
			}
		}
	}

	// ---------------------------------------------------------------- seed

	synchronized void load() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8));
		files.clear();
		feedback.clear();
		verifyCodes.clear();
		uploads = 0;
		settings = rec(seed.getJSONObject("settings"));
		agents = recs(seed, "agents");
		users = recs(seed, "users");
		orders = recs(seed, "orders");
		f2f = recs(seed, "facetoface");
		spreads = recs(seed, "spreads");
		visits = recs(seed, "visits");
		notices = recs(seed, "notices");
		cash = recs(seed, "cash");
		locations = recs(seed, "locations");
	}

	List<Rec> recs(JSONObject seed, String key) throws Exception {
		List<Rec> list = new ArrayList<Rec>();
		JSONArray a = seed.getJSONArray(key);
		for (int i = 0; i < a.length(); i++) {
			list.add(rec(a.getJSONObject(i)));
		}
		return list;
	}

	/** A seed object as a row: "daysAgo"/"monthsAgo"/"at" become "time", "files/x" becomes a served URL. */
	Rec rec(JSONObject o) throws Exception {
		Rec r = new Rec();
		Iterator<String> keys = o.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			Object v = o.get(k);
			if (v instanceof JSONArray) {
				JSONArray a = (JSONArray) v;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < a.length(); i++) {
					sb.append(i > 0 ? "|" : "").append(url(a.getString(i)));
				}
				r.put(k, sb.toString());
			} else if (!k.equals("daysAgo") && !k.equals("monthsAgo") && !k.equals("at")) {
				r.put(k, url(v.toString()));
			}
		}
		if (o.has("daysAgo") || o.has("monthsAgo")) {
			LocalDate d = LocalDate.now().minusMonths(o.optInt("monthsAgo")).minusDays(o.optInt("daysAgo"));
			LocalDateTime now = LocalDateTime.now();
			LocalDateTime t = d.atTime(LocalTime.parse(o.optString("at", "10:00:00")));
			r.put("time", (t.isAfter(now) ? d.atStartOfDay() : t).format(TIME));
		}
		return r;
	}

	String url(String v) throws Exception {
		if (!v.startsWith("files/")) {
			return v;
		}
		String name = v.substring(6);
		if (!files.containsKey(name)) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(name.hashCode() & 0xffffff));
			g.fillRect(0, 0, 64, 64);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			files.put(name, out.toByteArray());
		}
		return base + v;
	}

	// ---------------------------------------------------------------- helpers

	static long cents(String s) {
		try {
			return new BigDecimal(s.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
		} catch (Exception e) {
			return 0;
		}
	}

	static String money(long c) {
		return BigDecimal.valueOf(c, 2).toPlainString();
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String thisMonth() {
		return LocalDate.now().toString().substring(0, 7);
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				Object v = kv[i + 1];
				j.put((String) kv[i], v instanceof JSONObject || v instanceof JSONArray ? v : String.valueOf(v));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return j;
	}

	static JSONObject ok(Object result) {
		return o("status", "0", "result", result);
	}

	static JSONObject fail(String status, String msg) {
		return o("status", status, "result", msg);
	}

	static JSONArray arr(JSONObject... rows) {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows) {
			a.put(r);
		}
		return a;
	}

	static JSONObject put(JSONObject j, Object... kv) throws Exception {
		JSONObject add = o(kv);
		Iterator<String> it = add.keys();
		while (it.hasNext()) {
			String k = it.next();
			j.put(k, add.get(k));
		}
		return j;
	}

	/** Page `page` (from 1) of the rows, PAGE a page; sets hasNext on the reply. */
	static JSONArray page(List<JSONObject> rows, Map<String, String> q, JSONObject reply) throws Exception {
		int p = 1;
		try {
			p = Math.max(1, Integer.parseInt(q.get("page").trim()));
		} catch (Exception e) {
			// page 1
		}
		int from = Math.min((p - 1) * PAGE, rows.size()), to = Math.min(from + PAGE, rows.size());
		JSONArray a = new JSONArray();
		for (JSONObject r : rows.subList(from, to)) {
			a.put(r);
		}
		reply.put("hasNext", to < rows.size() ? "1" : "0");
		return a;
	}

	/** Newest first: by time, then by the numeric id in `key`. */
	static List<Rec> newest(List<Rec> in, final String key) {
		List<Rec> l = new ArrayList<Rec>(in);
		Collections.sort(l, new Comparator<Rec>() {
			public int compare(Rec a, Rec b) {
				int c = b.s("time").compareTo(a.s("time"));
				return c != 0 ? c : Long.compare(num(b.s(key)), num(a.s(key)));
			}
		});
		return l;
	}

	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String nextId(List<Rec> l, String key, long min) {
		long n = min;
		for (Rec r : l) {
			n = Math.max(n, num(r.s(key)) + 1);
		}
		return String.valueOf(n);
	}

	static Rec find(List<Rec> l, String key, String v) {
		for (Rec r : l) {
			if (r.s(key).equals(v) && v.length() > 0) {
				return r;
			}
		}
		return null;
	}

	static String q(Map<String, String> q, String k) {
		String v = q.get(k);
		return v == null ? "" : v;
	}

	String name(String id) {
		String n = names.get(id);
		return n == null ? "" : n;
	}

	String regionText(Rec r, String p, String c, String g) {
		StringBuilder sb = new StringBuilder();
		for (String id : new String[] { r.s(p), r.s(c), r.s(g) }) {
			if (name(id).length() > 0) {
				sb.append(sb.length() > 0 ? " " : "").append(name(id));
			}
		}
		return sb.toString();
	}

	Rec agent(Map<String, String> q) {
		return find(agents, "AgentID", q(q, "AgentID"));
	}

	static JSONObject noAgent() {
		return fail("-1", "代理商不存在");
	}

	// ---------------------------------------------------------------- derived sets

	List<Rec> usersOf(Rec a) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec u : users) {
			if (u.is("AgentID", a.s("AgentID"))) {
				l.add(u);
			}
		}
		return l;
	}

	/** Users in a partner's district (agents have none). */
	List<Rec> regionUsersOf(Rec a) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec u : users) {
			if (a.is("IsAgent", "1") && u.is("RegionID", a.s("RegionID"))) {
				l.add(u);
			}
		}
		return l;
	}

	List<Rec> subAgentsOf(Rec a) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec s : agents) {
			if (s.is("Leader", a.s("AgentID"))) {
				l.add(s);
			}
		}
		return l;
	}

	List<Rec> ordersOf(List<Rec> us) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec o : orders) {
			for (Rec u : us) {
				if (o.is("UserID", u.s("UserID"))) {
					l.add(o);
				}
			}
		}
		return newest(l, "OrderID");
	}

	long regionFee(Rec o) {
		return Math.round(o.c("bonusfee") * Double.parseDouble(settings.s("regionRate")));
	}

	long leaderFee(Rec o) {
		return Math.round(o.c("backfee") * Double.parseDouble(settings.s("leaderRate")));
	}

	/** ThisReg, ActiveCount, TotalReg, Unti_ActiveCount over these users. */
	Object[] userCounts(List<Rec> us) {
		int thisReg = 0, active = 0, ever = 0;
		for (Rec u : us) {
			if (u.s("time").startsWith(thisMonth())) {
				thisReg++;
			}
			boolean a = false, e = false;
			for (Rec o : orders) {
				if (o.is("UserID", u.s("UserID"))) {
					e = true;
					a |= o.s("time").startsWith(thisMonth());
				}
			}
			active += a ? 1 : 0;
			ever += e ? 1 : 0;
		}
		return new Object[] { "ThisReg", thisReg, "ActiveCount", active, "TotalReg", us.size(), "Unti_ActiveCount", ever };
	}

	/** Per day (newest first): volume, PV, Bonus; fee 0 = backfee, 1 = region share. */
	List<JSONObject> bonusDays(List<Rec> os, int fee) {
		Map<String, long[]> days = new TreeMap<String, long[]>(Collections.reverseOrder());
		for (Rec o : os) {
			long[] d = days.get(o.day());
			if (d == null) {
				days.put(o.day(), d = new long[3]);
			}
			d[0] += o.c("orderfee");
			d[1] += o.c("bonusfee");
			d[2] += fee == 0 ? o.c("backfee") : regionFee(o);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, long[]> e : days.entrySet()) {
			long[] d = e.getValue();
			rows.add(o("volume", money(d[0]), "PV", money(d[1]), "Bonus", money(d[2]), "Date", e.getKey()));
		}
		return rows;
	}

	/** Sum of the Bonus (or PV) column of bonusDays rows, optionally this month only. */
	static long sum(List<JSONObject> rows, String col, boolean month) throws Exception {
		long s = 0;
		for (JSONObject r : rows) {
			if (!month || r.getString("Date").startsWith(thisMonth())) {
				s += cents(r.getString(col));
			}
		}
		return s;
	}

	/** AgentBonusDetail rows of every day: [day, agentname, bonusfee, backfee, agenttype] per day and sub-agent. */
	List<String[]> agentBonusRows(Rec a) {
		Map<String, long[]> m = new TreeMap<String, long[]>(Collections.reverseOrder());
		Map<String, Rec> who = new HashMap<String, Rec>();
		for (Rec s : subAgentsOf(a)) {
			for (Rec o : ordersOf(usersOf(s))) {
				String k = o.day() + "\t" + s.s("AgentID");
				long[] d = m.get(k);
				if (d == null) {
					m.put(k, d = new long[2]);
				}
				d[0] += o.c("backfee");
				d[1] += leaderFee(o);
				who.put(k, s);
			}
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (Map.Entry<String, long[]> e : m.entrySet()) {
			Rec s = who.get(e.getKey());
			rows.add(new String[] { e.getKey().substring(0, 10), s.s("AgentName"), money(e.getValue()[0]),
					money(e.getValue()[1]), s.is("IsAgent", "1") ? "合作商" : "代理商" });
		}
		return rows;
	}

	long[] agentBonusTotals(Rec a) {
		long[] t = new long[4]; // month income, month bonus, total income, total bonus
		for (String[] r : agentBonusRows(a)) {
			boolean month = r[0].startsWith(thisMonth());
			t[0] += month ? cents(r[2]) : 0;
			t[1] += month ? cents(r[3]) : 0;
			t[2] += cents(r[2]);
			t[3] += cents(r[3]);
		}
		return t;
	}

	long pv(List<Rec> os) {
		long s = 0;
		for (Rec o : os) {
			s += o.c("bonusfee");
		}
		return s;
	}

	List<Rec> spreadsOf(Rec a, String kind) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec s : spreads) {
			if (s.is("kind", kind) && s.is("AgentID", a.s("AgentID"))) {
				l.add(s);
			}
		}
		l = newest(l, "SpreadID");
		for (Rec s : new ArrayList<Rec>(l)) {
			if (s.is("IsDefault", "1")) {
				l.remove(s);
				l.add(0, s);
			}
		}
		return l;
	}

	List<Rec> noticesOf(Rec a) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec n : notices) {
			boolean mine = n.is("AgentID", a.s("AgentID")) || n.is("AgentID", "0");
			if (mine && !("," + n.s("deletedBy") + ",").contains("," + a.s("AgentID") + ",")) {
				l.add(n);
			}
		}
		return newest(l, "NoticeID");
	}

	List<Rec> f2fOf(Rec a, String key) {
		List<Rec> l = new ArrayList<Rec>();
		for (Rec o : f2f) {
			if (o.is("AgentID", a.s("AgentID")) && (o.s("username").contains(key) || o.s("orderno").contains(key))) {
				l.add(o);
			}
		}
		return newest(l, "orderid");
	}

	long bonusTotal(Rec a) {
		try {
			return sum(bonusDays(ordersOf(usersOf(a)), 0), "Bonus", false)
					+ sum(bonusDays(ordersOf(regionUsersOf(a)), 1), "Bonus", false) + agentBonusTotals(a)[3];
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	long cashTotal(Rec a) {
		long s = 0;
		for (Rec c : cash) {
			s += c.is("AgentID", a.s("AgentID")) ? c.c("Amount") : 0;
		}
		return s;
	}

	boolean accountDone(Rec a) {
		boolean partner = a.is("IsAgent", "1");
		return a.s("IDCard").length() > 0 && a.s("Address").length() > 0 && a.s("IDCardImg").length() > 0
				&& (!partner || a.s("LicenseNo").length() > 0 && a.s("LicenseImg").length() > 0);
	}

	String qr(String data) {
		return base + "?app=qr.get&data=" + data + "&level=L&size=6";
	}

	static int versionCmp(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? num(x[i]) : 0, r = i < y.length ? num(y[i]) : 0;
			if (p != r) {
				return Long.compare(p, r);
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- ops

	synchronized JSONObject op(String op, Map<String, String> q) throws Exception {
		String name = op.toLowerCase();
		String kind = name.contains("_agent") ? "agent" : "user";
		name = name.replace("_agent1", "1").replace("_agent", "");
		switch (name) {
		case "login": return login(q);
		case "getindexinfo": return indexInfo(q);
		case "checkversionforandroid": return checkVersion(q);
		case "getlocation": return location(q);
		case "isexistsagentcode":
			return find(agents, "AgentCode", q(q, "AgentCode")) == null ? fail("-2", "推广ID不存在") : ok("推广ID存在");
		case "sendverifycode": return sendVerifyCode(q);
		case "reg2": return reg(q, null);
		case "reg": return reg(q, agent(q));
		case "getfree": return ok(settings.s(q(q, "IsAgent").equals("1") ? "feePartner" : "feeAgent"));
		case "getresourseinfo": return resourseInfo(q);
		case "getbankinfo": return bankInfo(q);
		case "changebankinfo": return changeBank(q);
		case "setpwd": return setPwd(q);
		case "getagentinfo": return agentInfo(q);
		case "updateagent": return updateAgent(q);
		case "updatefacetofaceinfo": return updateF2fInfo(q);
		case "getmyuser": return myUser(q);
		case "userbonus": return userBonus(q);
		case "userbonusdetail": return userBonusDetail(q);
		case "getregionuser": return regionUser(q);
		case "regionbonus": return regionBonus(q);
		case "getmyagent": return myAgent(q);
		case "agentbonus": return agentBonus(q);
		case "agentbonusdetail": return agentBonusDetail(q);
		case "getspreadlist1": return spreadList(q, kind);
		case "getspreadinfo": return spreadInfo(q, kind);
		case "addspread": return addSpread(q, kind);
		case "updatespread": return updateSpread(q, kind);
		case "delspread": return delSpread(q, kind);
		case "spreadcount": return spreadCount(q, kind);
		case "getcash": return getCash(q);
		case "getmycashlist": return cashList(q);
		case "getnotice": return noticeList(q);
		case "delnotice": return delNotice(q);
		case "getorder_facetoface": return f2fList(q);
		case "facetofacepay": return pay(q);
		case "feedback": return feedBack(q);
		default: return fail("-1", "unknown op " + op);
		}
	}

	JSONObject login(Map<String, String> q) {
		Rec a = find(agents, "Phone", q(q, "Phone"));
		if (a == null || a.s("LoginPwd").length() == 0 || !a.is("LoginPwd", q(q, "LoginPwd"))) {
			return fail("-1", "手机号或密码错误");
		}
		a.put("Token", q(q, "Token"));
		return ok(arr(o("AgentID", a.s("AgentID"))));
	}

	JSONObject indexInfo(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return fail("-4", "账号不存在，请重新登录");
		}
		long total = bonusTotal(a), taken = cashTotal(a);
		List<Rec> subs = subAgentsOf(a);
		return ok(o("TotleFree", money(total), "AcquireFree", money(taken), "LeftFree", money(total - taken),
				"isshop", a.s("isshop"), "totaluserreg", usersOf(a).size(), "totalregionuser", regionUsersOf(a).size(),
				"totalagentreg", subs.size(), "dtExtension_agent", spreadsOf(a, "agent").size(),
				"dtExtension_user", spreadsOf(a, "user").size(), "NoticeCount", noticesOf(a).size(),
				"qrcode_tguser", qr(base + "wap/reguser.aspx?code=" + a.s("AgentCode")),
				"qrcode_tgagent", qr(base + "wap/regagent.aspx?code=" + a.s("AgentCode")),
				"resourse_finished", accountDone(a) && a.s("AlipayAccount").length() > 0 ? "1" : "0",
				"FacetofaceCount", f2fOf(a, "").size(), "Logo", a.s("Logo"), "LoginPwd", a.s("LoginPwd"),
				"Address", a.s("Address"), "AgentCode", a.s("AgentCode"), "Phone", a.s("Phone"),
				"AlipayAccount", a.s("AlipayAccount"), "IsAgent", a.s("IsAgent"), "isopen", a.s("isopen")));
	}

	JSONObject checkVersion(Map<String, String> q) {
		String v = q(q, "appversion");
		boolean latest = v.length() > 0 && versionCmp(v, settings.s("latestVersion")) >= 0;
		return latest ? o("status", "0", "result", "已是最新版本", "version", settings.s("latestVersion"))
				: o("status", "1", "result", "有新版本", "version", settings.s("latestVersion"));
	}

	JSONObject location(Map<String, String> q) {
		double lon, lat;
		try {
			lon = Double.parseDouble(q(q, "longitude"));
			lat = Double.parseDouble(q(q, "latitude"));
		} catch (Exception e) {
			return fail("-1", "位置无效");
		}
		Rec best = null;
		double bd = Double.MAX_VALUE;
		for (Rec l : locations) {
			double dx = Double.parseDouble(l.s("longitude")) - lon, dy = Double.parseDouble(l.s("latitude")) - lat;
			if (dx * dx + dy * dy < bd) {
				bd = dx * dx + dy * dy;
				best = l;
			}
		}
		if (best == null || bd > 4) {
			return fail("-1", "不在服务区域");
		}
		return ok(arr(o("provinceid", best.s("provinceid"), "cityid", best.s("cityid"), "regionid", best.s("regionid"),
				"provincename", name(best.s("provinceid")), "cityname", name(best.s("cityid")),
				"regionname", name(best.s("regionid")))));
	}

	JSONObject sendVerifyCode(Map<String, String> q) {
		if (find(agents, "Phone", q(q, "phone")) != null) {
			return fail("-2", "该手机号已注册");
		}
		if (q(q, "phone").length() == 0) {
			return fail("-1", "请输入手机号");
		}
		verifyCodes.add(q(q, "phone") + ":" + q(q, "verifycode"));
		System.out.println("stubserver: verify code " + q(q, "verifycode") + " to " + q(q, "phone"));
		return ok("验证码已发送");
	}

	/** Reg2 (a == null: new agent) and Reg (completes the provisional agent a). */
	JSONObject reg(Map<String, String> q, Rec a) {
		String phone = q(q, "Phone"), code = q(q, "AgentCode");
		if (phone.length() == 0 || q(q, "LinkMan").length() == 0) {
			return fail("-1", "请填写完整信息");
		}
		Rec other = find(agents, "Phone", phone);
		if (other != null && other != a) {
			return fail("-1", "该手机号已注册");
		}
		Rec leader = find(agents, "AgentCode", code);
		if (code.length() > 0 && leader == null) {
			return fail("-1", "推广ID不存在");
		}
		if (a == null && q.containsKey("AgentID") && q(q, "AgentID").length() > 0) {
			return noAgent();
		}
		boolean fresh = a == null || a.remove("provisional") != null;
		if (a == null) {
			a = new Rec();
			a.put("AgentID", nextId(agents, "AgentID", 1001));
			a.put("LoginPwd", "");
			agents.add(a);
		}
		if (a.s("AgentCode").length() == 0) {
			a.put("AgentCode", "A" + a.s("AgentID"));
		}
		for (String k : new String[] { "Phone", "LinkMan", "AgentName", "ProvinceID", "CityID", "RegionID", "IsAgent", "Address" }) {
			if (q.containsKey(k)) {
				a.put(k, q(q, k));
			}
		}
		if (fresh || leader != null) {
			a.put("Leader", leader == null ? "" : leader.s("AgentID"));
		}
		if (fresh) {
			a.put("isopen", "1");
			a.put("isshop", "0");
			a.put("IsCheck", "0");
			a.put("time", now());
		}
		return ok(arr(o("AgentID", a.s("AgentID"))));
	}

	JSONObject resourseInfo(Map<String, String> q) {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		return ok(o("resouse_finished_account", accountDone(a) ? "1" : "0",
				"resouse_finished_bankcard", a.s("AlipayAccount").length() > 0 ? "1" : "0"));
	}

	JSONObject bankInfo(Map<String, String> q) {
		Rec a = agent(q);
		if (a == null || a.s("AlipayAccount").length() == 0) {
			return fail("-1", "未绑定银行卡");
		}
		return ok(arr(o("AlipayAccount", a.s("AlipayAccount"), "AlipayName", a.s("AlipayName"),
				"AlipayProvince", name(a.s("AlipayProvinceID")), "AlipayCity", name(a.s("AlipayCityID")),
				"AlipayProvinceID", a.s("AlipayProvinceID"), "AlipayCityID", a.s("AlipayCityID"))));
	}

	JSONObject changeBank(Map<String, String> q) {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		if (q(q, "AlipayAccount").length() == 0 || q(q, "AlipayName").length() == 0) {
			return fail("-1", "请填写银行卡信息");
		}
		for (String k : new String[] { "AlipayAccount", "AlipayName", "AlipayProvinceID", "AlipayCityID" }) {
			a.put(k, q(q, k));
		}
		return ok("绑定成功");
	}

	JSONObject setPwd(Map<String, String> q) {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		if (q(q, "LoginPwd").length() == 0) {
			return fail("-1", "密码不能为空");
		}
		a.put("LoginPwd", q(q, "LoginPwd"));
		return ok("修改成功");
	}

	JSONObject agentInfo(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		Rec l = find(agents, "AgentID", a.s("Leader"));
		if (l == null) {
			l = new Rec();
		}
		List<Rec> subUsers = new ArrayList<Rec>();
		for (Rec s : subAgentsOf(a)) {
			subUsers.addAll(usersOf(s));
		}
		JSONArray pics = new JSONArray();
		for (String p : a.s("Facetoface_piclist").split("\\|")) {
			if (p.length() > 0) {
				pics.put(o("imageurl", p));
			}
		}
		JSONObject r = o("AgentName", a.s("AgentName"), "LinkMan", a.s("LinkMan"), "Phone", a.s("Phone"),
				"Address", a.s("Address"), "AlipayProvince", name(a.s("AlipayProvinceID")),
				"AlipayCity", name(a.s("AlipayCityID")), "AlipayName", a.s("AlipayName"),
				"AlipayAccount", a.s("AlipayAccount"), "IsAgent", a.s("IsAgent"), "IDCardImg", a.s("IDCardImg"),
				"LicenseImg", a.s("LicenseImg"), "IDCard", a.s("IDCard"), "LicenseNo", a.s("LicenseNo"),
				"AgentCount", subAgentsOf(a).size(), "RegionCount", regionUsersOf(a).size(),
				"UserCount", usersOf(a).size(), "UserPV", money(pv(ordersOf(usersOf(a)))),
				"RegionPV", money(pv(ordersOf(regionUsersOf(a)))), "AgentPV", money(pv(ordersOf(subUsers))),
				"Leader_AgentName", l.s("AgentName"), "Leader_Region", regionText(l, "ProvinceID", "CityID", "RegionID"),
				"Leader_LinkMan", l.s("LinkMan"), "Leader_Phone", l.s("Phone"));
		put(r, "Facetoface_Name", a.s("Facetoface_Name"), "Facetoface_Tel", a.s("Facetoface_Tel"),
				"Facetoface_Address", a.s("Facetoface_Address"), "Facetoface_OpenTime", a.s("Facetoface_OpenTime"),
				"Facetoface_Content", a.s("Facetoface_Content"),
				"Facetoface_ProvinceName", name(a.s("Facetoface_ProvinceID")),
				"Facetoface_CityName", name(a.s("Facetoface_CityID")),
				"Facetoface_RegionName", name(a.s("Facetoface_RegionID")),
				"Facetoface_ProvinceID", a.s("Facetoface_ProvinceID"), "Facetoface_CityID", a.s("Facetoface_CityID"),
				"Facetoface_RegionID", a.s("Facetoface_RegionID"), "Facetoface_piclist", pics);
		return ok(arr(r));
	}

	JSONObject updateAgent(Map<String, String> q) {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		boolean partner = a.is("IsAgent", "1");
		if (q(q, "IDCard").length() == 0 || q(q, "Address").length() == 0 || q(q, "IDCardImg").length() == 0
				|| partner && (q(q, "LicenseNo").length() == 0 || q(q, "LicenseImg").length() == 0)) {
			return fail("-1", "请完善资料");
		}
		for (String k : new String[] { "LicenseNo", "IDCard", "Address", "IDCardImg", "LicenseImg" }) {
			a.put(k, q(q, k));
		}
		return ok("修改成功");
	}

	JSONObject updateF2fInfo(Map<String, String> q) {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		if (q(q, "name").length() == 0) {
			return fail("-1", "请填写店铺名称");
		}
		StringBuilder pics = new StringBuilder();
		for (String p : q(q, "picarr").split("\\|")) {
			if (p.length() > 0 && !p.equals("null")) {
				pics.append(pics.length() > 0 ? "|" : "").append(p);
			}
		}
		String[][] map = { { "name", "Name" }, { "tel", "Tel" }, { "opentime", "OpenTime" }, { "content", "Content" },
				{ "address", "Address" }, { "provinceid", "ProvinceID" }, { "cityid", "CityID" }, { "regionid", "RegionID" } };
		for (String[] m : map) {
			String v = q(q, m[0]);
			a.put("Facetoface_" + m[1], m[1].endsWith("ID") && v.equals("null") ? "" : v);
		}
		a.put("Facetoface_piclist", pics.toString());
		return ok("保存成功");
	}

	JSONObject myUser(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		String key = q(q, "username");
		List<Rec> us = usersOf(a);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Rec u : newest(us, "UserID")) {
			if (u.s("UserName").contains(key) || u.s("NickName").contains(key)) {
				rows.add(o("ChildUserID", u.s("UserID"), "NickName", u.s("NickName"), "UserName", u.s("UserName"),
						"RegDate", u.s("time"), "ProvinceID", u.s("ProvinceID"), "CityID", u.s("CityID"),
						"RegionID", u.s("RegionID"), "AgentRegion", regionText(u, "ProvinceID", "CityID", "RegionID")));
			}
		}
		JSONObject reply = o("status", "0");
		JSONObject r = o(userCounts(us));
		r.put("Child", page(rows, q, reply));
		reply.put("result", r);
		return reply;
	}

	JSONObject userBonus(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		List<JSONObject> days = bonusDays(ordersOf(usersOf(a)), 0);
		JSONObject reply = put(o(userCounts(usersOf(a))), "status", "0",
				"ThisMonthBonus", money(sum(days, "Bonus", true)), "TotalBonus", money(sum(days, "Bonus", false)));
		reply.remove("TotalReg");
		reply.remove("Unti_ActiveCount");
		reply.put("result", page(days, q, reply));
		return reply;
	}

	JSONObject userBonusDetail(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		JSONArray rows = new JSONArray();
		long[] t = new long[3];
		for (Rec o : ordersOf(usersOf(a))) {
			if (o.day().equals(q(q, "date"))) {
				Rec u = find(users, "UserID", o.s("UserID"));
				rows.put(o("username", u.s("UserName"), "orderfee", money(o.c("orderfee")), "bonusfee", money(o.c("bonusfee")),
						"backfee", money(o.c("backfee")), "ordertype", o.s("ordertype")));
				t[0] += o.c("orderfee");
				t[1] += o.c("bonusfee");
				t[2] += o.c("backfee");
			}
		}
		return o("status", "0", "result", rows, "total_orderfee", money(t[0]), "total_bonusfee", money(t[1]),
				"total_backfee", money(t[2]));
	}

	JSONObject regionUser(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		List<Rec> us = regionUsersOf(a);
		Map<String, int[]> days = new TreeMap<String, int[]>(Collections.reverseOrder());
		for (Rec u : us) {
			int[] d = days.get(u.day());
			if (d == null) {
				days.put(u.day(), d = new int[2]);
			}
			d[0]++;
		}
		Map<String, String> seen = new HashMap<String, String>();
		for (Rec o : ordersOf(us)) {
			if (seen.put(o.day() + "\t" + o.s("UserID"), "") == null) {
				int[] d = days.get(o.day());
				if (d == null) {
					days.put(o.day(), d = new int[2]);
				}
				d[1]++;
			}
		}
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, int[]> e : days.entrySet()) {
			rows.put(o("DayReg", e.getValue()[0], "DayActive", e.getValue()[1], "Date", e.getKey()));
		}
		return put(o(userCounts(us)), "status", "0", "result", rows);
	}

	JSONObject regionBonus(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		List<JSONObject> days = bonusDays(ordersOf(regionUsersOf(a)), 1);
		JSONArray rows = new JSONArray();
		for (JSONObject d : days) {
			rows.put(d);
		}
		return o("status", "0", "ThisMonthBonus", money(sum(days, "Bonus", true)),
				"TotalBonus", money(sum(days, "Bonus", false)), "result", rows);
	}

	JSONObject myAgent(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		String key = q(q, "loginname");
		int[] n = new int[4];
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Rec s : newest(subAgentsOf(a), "AgentID")) {
			int t = s.is("IsAgent", "1") ? 0 : 1;
			n[t] += s.s("time").startsWith(thisMonth()) ? 1 : 0;
			n[t + 2]++;
			if (s.s("Phone").contains(key) || s.s("AgentName").contains(key)) {
				rows.add(o("ChildAgentID", s.s("AgentID"), "AgentName", s.s("AgentName"), "Phone", s.s("Phone"),
						"AgentProvinceID", s.s("ProvinceID"), "AgentCityID", s.s("CityID"), "AgentRegionID", s.s("RegionID"),
						"CreateTime", s.s("time"), "IsAgent", s.s("IsAgent"), "IsCheck", s.s("IsCheck")));
			}
		}
		JSONObject reply = o("status", "0");
		JSONObject r = o("ThisReg1", n[0], "ThisReg2", n[1], "TotalReg1", n[2], "TotalReg2", n[3]);
		r.put("Child", page(rows, q, reply));
		reply.put("result", r);
		return reply;
	}

	JSONObject agentBonus(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		Map<String, long[]> days = new TreeMap<String, long[]>(Collections.reverseOrder());
		for (String[] r : agentBonusRows(a)) {
			long[] d = days.get(r[0]);
			if (d == null) {
				days.put(r[0], d = new long[2]);
			}
			d[0] += cents(r[2]);
			d[1] += cents(r[3]);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, long[]> e : days.entrySet()) {
			rows.add(o("ChildIncome", money(e.getValue()[0]), "Bonus", money(e.getValue()[1]), "Date", e.getKey()));
		}
		long[] t = agentBonusTotals(a);
		JSONObject reply = o("status", "0", "ThisMonthBonus_Agent", money(t[0]), "ThisMonthBonus", money(t[1]),
				"TotalBonus_Agent", money(t[2]), "TotalBonus", money(t[3]));
		reply.put("result", page(rows, q, reply));
		return reply;
	}

	JSONObject agentBonusDetail(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		JSONArray rows = new JSONArray();
		long[] t = new long[2];
		for (String[] r : agentBonusRows(a)) {
			if (r[0].equals(q(q, "date"))) {
				rows.put(o("agentname", r[1], "bonusfee", r[2], "backfee", r[3], "agenttype", r[4]));
				t[0] += cents(r[2]);
				t[1] += cents(r[3]);
			}
		}
		return o("status", "0", "result", rows, "total_bonusfee", money(t[0]), "total_backfee", money(t[1]));
	}

	/** A spread with the owner's contact and region names. */
	JSONObject spreadRow(Rec s) {
		Rec a = find(agents, "AgentID", s.s("AgentID"));
		if (a == null) {
			a = new Rec();
		}
		return o("SpreadID", s.s("SpreadID"), "Content", s.s("Content"), "Logo", s.s("Logo"), "Name", a.s("LinkMan"),
				"Phone", a.s("Phone"), "Address", a.s("Address"), "Province", name(a.s("ProvinceID")),
				"City", name(a.s("CityID")), "Region", name(a.s("RegionID")), "Title", s.s("Title"),
				"ProvinceID", a.s("ProvinceID"), "CityID", a.s("CityID"), "RegionID", a.s("RegionID"),
				"IsHide", s.s("IsHide"), "IsDefault", s.s("IsDefault"));
	}

	Rec spread(Map<String, String> q, String kind) {
		Rec s = find(spreads, "SpreadID", q(q, "SpreadID"));
		return s != null && s.is("kind", kind) ? s : null;
	}

	JSONObject spreadList(Map<String, String> q, String kind) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Rec s : spreadsOf(a, kind)) {
			rows.add(spreadRow(s));
		}
		JSONObject reply = o("status", "0");
		reply.put("result", page(rows, q, reply));
		return reply;
	}

	JSONObject spreadInfo(Map<String, String> q, String kind) {
		Rec s = spread(q, kind);
		if (s == null) {
			return fail("-1", "推广不存在");
		}
		JSONObject r = spreadRow(s);
		return ok(arr(o("Logo", s.s("Logo"), "Title", s.s("Title"), "Name", r.optString("Name"),
				"Phone", r.optString("Phone"), "Address", r.optString("Address"), "Content", s.s("Content"),
				"Province", r.optString("Province"), "City", r.optString("City"), "Region", r.optString("Region"),
				"IsHide", s.s("IsHide"))));
	}

	JSONObject addSpread(Map<String, String> q, String kind) {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		if (q(q, "Title").trim().length() == 0 || q(q, "Logo").length() == 0 || q(q, "Content").trim().length() == 0) {
			return fail("-1", "请填写完整");
		}
		Rec s = new Rec();
		s.put("SpreadID", nextId(spreads, "SpreadID", 1));
		s.put("kind", kind);
		s.put("AgentID", a.s("AgentID"));
		s.put("Title", q(q, "Title"));
		s.put("Logo", q(q, "Logo"));
		s.put("Content", q(q, "Content").trim());
		s.put("IsHide", q(q, "IsHide").equals("1") ? "1" : "0");
		s.put("IsDefault", "0");
		s.put("time", now());
		spreads.add(s);
		return ok(s.s("SpreadID"));
	}

	JSONObject updateSpread(Map<String, String> q, String kind) {
		Rec s = spread(q, kind);
		if (s == null || !s.is("AgentID", q(q, "AgentID"))) {
			return fail("-1", "推广不存在");
		}
		if (q(q, "Title").trim().length() == 0 || q(q, "Logo").length() == 0 || q(q, "Content").trim().length() == 0) {
			return fail("-1", "请填写完整");
		}
		s.put("Title", q(q, "Title"));
		s.put("Logo", q(q, "Logo"));
		s.put("Content", q(q, "Content").trim());
		s.put("IsHide", q(q, "IsHide").equals("1") ? "1" : "0");
		return ok("修改成功");
	}

	JSONObject delSpread(Map<String, String> q, String kind) {
		Rec s = spread(q, kind);
		if (s == null) {
			return fail("-1", "推广不存在");
		}
		if (s.is("IsDefault", "1")) {
			return fail("-1", "默认推广不能删除");
		}
		spreads.remove(s);
		return ok("删除成功");
	}

	JSONObject spreadCount(Map<String, String> q, String kind) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		LocalDate today = LocalDate.now();
		String t = today.toString(), y = today.minusDays(1).toString(), m = thisMonth(),
				lm = today.minusMonths(1).toString().substring(0, 7);
		int[] n = new int[4];
		JSONArray rows = new JSONArray();
		List<Rec> mine = new ArrayList<Rec>();
		for (Rec v : visits) {
			if (v.is("kind", kind) && v.is("AgentID", a.s("AgentID"))) {
				mine.add(v);
			}
		}
		for (Rec v : newest(mine, "VisitID")) {
			n[0] += v.s("time").startsWith(lm) ? 1 : 0;
			n[1] += v.s("time").startsWith(m) ? 1 : 0;
			n[2] += v.s("time").startsWith(y) ? 1 : 0;
			n[3] += v.s("time").startsWith(t) ? 1 : 0;
			rows.put(o("Device", v.s("Device"), "Address", v.s("Address"), "IPAddress", v.s("IPAddress"), "VisitTime", v.s("time")));
		}
		return o("status", "0", "LastMonthCount", n[0], "ThisMonthCunnt", n[1], "LastDayCount", n[2], "TodayCount", n[3],
				"result", rows);
	}

	JSONObject getCash(Map<String, String> q) {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		long amount;
		try {
			amount = new BigDecimal(q(q, "Amount").trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
		} catch (Exception e) {
			return fail("-1", "请输入正确的金额");
		}
		if (amount <= 0) {
			return fail("-1", "请输入正确的金额");
		}
		if (amount > bonusTotal(a) - cashTotal(a)) {
			return fail("-1", "可提现金额不足");
		}
		Rec c = new Rec();
		c.put("CashID", nextId(cash, "CashID", 1));
		c.put("AgentID", a.s("AgentID"));
		c.put("Amount", money(amount));
		c.put("IsCheck", "0");
		c.put("time", now());
		cash.add(c);
		return ok("0");
	}

	JSONObject cashList(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Rec c : newest(cash, "CashID")) {
			if (c.is("AgentID", a.s("AgentID"))) {
				rows.add(o("CashID", c.s("CashID"), "Amount", money(c.c("Amount")), "CreateTime", c.s("time"),
						"IsCheck", c.s("IsCheck")));
			}
		}
		JSONObject reply = o("status", "0");
		reply.put("result", page(rows, q, reply));
		return reply;
	}

	JSONObject noticeList(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Rec n : noticesOf(a)) {
			rows.add(o("NoticeID", n.s("NoticeID"), "NoticeType", n.s("NoticeType"), "CreateTime", n.s("time"),
					"Content", n.s("Content"), "Title", n.s("Title")));
		}
		JSONObject reply = o("status", "0");
		reply.put("result", page(rows, q, reply));
		return reply;
	}

	JSONObject delNotice(Map<String, String> q) {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		for (Rec n : noticesOf(a)) {
			if (n.is("NoticeID", q(q, "noticeid"))) {
				n.put("deletedBy", n.s("deletedBy") + "," + a.s("AgentID"));
				return ok("删除成功");
			}
		}
		return fail("-1", "消息不存在");
	}

	JSONObject f2fList(Map<String, String> q) throws Exception {
		Rec a = agent(q);
		if (a == null) {
			return noAgent();
		}
		long fee = 0, supply = 0;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Rec o : f2fOf(a, q(q, "searchkey").trim())) {
			fee += o.c("totalfee");
			supply += o.c("supplytotalfee");
			rows.add(o("orderid", o.s("orderid"), "orderno", o.s("orderno"), "totalfee", money(o.c("totalfee")),
					"orderstatus", o.s("orderstatus"), "username", o.s("username"), "createtime", o.s("time"),
					"isordercomment", o.s("isordercomment"), "supplytotalfee", money(o.c("supplytotalfee"))));
		}
		JSONObject reply = o("status", "0", "totalcount", rows.size(), "all_totalfee", money(fee),
				"all_supplytotalfee", money(supply));
		reply.put("result", page(rows, q, reply));
		return reply;
	}

	JSONObject pay(Map<String, String> q) {
		String typed = q(q, "totalfee").trim();
		long fee;
		try {
			fee = new BigDecimal(typed).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
		} catch (Exception e) {
			fee = -1;
		}
		String shown = fee >= 0 ? money(fee) : typed;
		Rec a = agent(q), u = find(users, "PayCode", q(q, "PayCode").trim());
		String err = a == null ? "商户不存在" : fee <= 0 ? "金额不正确" : u == null ? "无效的付款码"
				: u.c("Balance") < fee ? "余额不足" : null;
		if (err != null) {
			return o("status", "-1", "result", err, "fee", shown, "username", "");
		}
		u.put("Balance", money(u.c("Balance") - fee));
		Rec o = new Rec();
		o.put("orderid", nextId(f2f, "orderid", 1));
		o.put("orderno", "F" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.s("orderid"));
		o.put("AgentID", a.s("AgentID"));
		o.put("totalfee", money(fee));
		o.put("supplytotalfee", money(fee - Math.round(fee * Double.parseDouble(settings.s("payRate")))));
		o.put("orderstatus", "1");
		o.put("username", u.s("UserName"));
		o.put("isordercomment", "0");
		o.put("time", now());
		f2f.add(o);
		return o("status", "0", "result", "支付成功", "fee", money(fee), "username", u.s("UserName"),
				"orderid", o.s("orderid"), "orderno", o.s("orderno"));
	}

	JSONObject feedBack(Map<String, String> q) {
		if (q(q, "Content").trim().length() == 0) {
			return fail("-1", "请输入反馈内容");
		}
		Rec f = new Rec();
		for (String k : new String[] { "UserID", "Feedbacktype", "Content", "linkinfo" }) {
			f.put(k, q(q, k));
		}
		f.put("time", now());
		feedback.add(f);
		return ok("提交成功");
	}

	// ---------------------------------------------------------------- uploads and share pages

	synchronized JSONObject upload(String op, Map<String, String> q, byte[] img) throws Exception {
		if (img == null || img.length == 0) {
			return fail("-1", "没有文件");
		}
		String name = "u" + (++uploads) + ".jpg", url = base + "files/" + name;
		files.put(name, img);
		String lower = op.toLowerCase();
		if (lower.equals("uploadlogo")) {
			Rec a = agent(q);
			if (a != null) {
				a.put("Logo", url);
			}
			return ok(url);
		} else if (lower.equals("uploadimg")) {
			return ok(o("Img", url));
		} else if (lower.equals("uploadspreadlogo")) {
			return ok(url);
		} else if (lower.startsWith("uploadidcard")) {
			String id = op.substring("UploadIDCard".length());
			Rec a = find(agents, "AgentID", id.length() > 0 ? id : q(q, "AgentID"));
			if (a == null) {
				a = new Rec();
				a.put("AgentID", nextId(agents, "AgentID", 1001));
				a.put("provisional", "1");
				a.put("time", now());
				agents.add(a);
			}
			a.put("IDCardImg", url);
			return ok(o("AgentID", a.s("AgentID"), "IDCardImg", url));
		} else if (lower.equals("uploadlicense")) {
			Rec a = agent(q);
			if (a != null) {
				a.put("LicenseImg", url);
			}
			return ok(o("LicenseImg", url));
		}
		files.remove(name);
		return fail("-1", "unknown op " + op);
	}

	synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** A share page of a spread (kind user or agent); records the visit. Null when there is no such spread. */
	synchronized String sharePage(String kind, Map<String, String> q, String device, String ip) {
		long code = num(q(q, "SpreadID"));
		String sid = String.valueOf(code >= 1000000 ? code / 1000000 : code);
		Rec s = find(spreads, "SpreadID", sid);
		if (s == null || !s.is("kind", kind)) {
			return null;
		}
		Rec a = find(agents, "AgentID", code >= 1000000 ? String.valueOf(code % 1000000) : q(q, "agentid"));
		if (a == null) {
			a = find(agents, "AgentID", s.s("AgentID"));
		}
		Rec v = new Rec();
		v.put("VisitID", nextId(visits, "VisitID", 1));
		v.put("kind", kind);
		v.put("AgentID", a == null ? s.s("AgentID") : a.s("AgentID"));
		v.put("SpreadID", sid);
		v.put("Device", device == null ? "" : device);
		v.put("Address", "");
		v.put("IPAddress", ip);
		v.put("time", now());
		visits.add(v);
		JSONObject r = spreadRow(s);
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(s.s("Title")))
				.append("</title></head><body><h1>").append(esc(s.s("Title"))).append("</h1><img src=\"")
				.append(esc(s.s("Logo"))).append("\"><p>").append(esc(s.s("Content"))).append("</p>");
		if (!s.is("IsHide", "1")) {
			h.append("<p>").append(esc(r.optString("Name"))).append(" ").append(esc(r.optString("Phone"))).append("</p><p>")
					.append(esc(r.optString("Province") + r.optString("City") + r.optString("Region") + r.optString("Address")))
					.append("</p>");
		}
		return h.append("</body></html>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
