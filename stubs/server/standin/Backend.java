package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own backend (its hosts are unreachable here): the work behind every call of
 * com.dalribex.api.*, kept in memory and started from seed.json. A call is told by its action `a` and
 * its last `m` (v1 hosts: m = module, a = action; v2 hosts: a = controller, m = method). The logged-in
 * user is the one the `al` cookie names. Replies use the envelope {"result":"ok"|"fail","message","data"}.
 */
class Backend {

	private static final int PAGE = 10;
	/** Brands per page of the brand list (small, so that the seed's cities have a second page). */
	private static final int BRAND_PAGE = 3;
	private static JSONObject seed;
	/** users, orders, wallet, favourites, occasions, friends, requests, feedback, posts: all JSON records */
	private static JSONObject db;
	private static final Map<String, Long> sessions = new HashMap<String, Long>();
	private static final Map<String, List<String>> outbox = new HashMap<String, List<String>>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final List<byte[]> files = new ArrayList<byte[]>();
	private static final Random random = new Random();
	private static long nextId = 5000;
	private static boolean zh;

	static synchronized void load() throws Exception {
		seed = new JSONObject(new String(seedBytes(), "UTF-8"));
		db = new JSONObject();
		for (String k : new String[]{"orders", "wallet", "favourites", "addresses", "occasions", "requests", "feedback", "posts"}) {
			db.put(k, new JSONArray());
		}
		db.put("users", seed.getJSONArray("users"));
		db.put("friends", seed.getJSONArray("friends"));
		for (JSONObject r : list(seed.getJSONArray("requests"))) {
			r.put("id", ++nextId);
			db.getJSONArray("requests").put(r);
		}
	}

	static byte[] seedBytes() {
		try {
			return StandInServer.readFile("seed.json");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static synchronized String lastSms(String phone) {
		List<String> l = outbox.get(phone);
		return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
	}

	static synchronized String dump() {
		return db.toString();
	}

	static synchronized byte[] file(String name) {
		int i = name.indexOf('.');
		try {
			return files.get(Integer.parseInt(i < 0 ? name : name.substring(0, i)));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The update host's package of the newest version (the app's download link): this build's own
	 * package (resources.ap_ of the build directory, where the trust store lies too); null if none.
	 */
	static byte[] download(String host, String path) {
		if (!host.endsWith("updates.example") || !path.startsWith("/download/android/") || !path.endsWith(".apk")) {
			return null;
		}
		try {
			java.io.File apk = new java.io.File(new java.io.File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "resources.ap_");
			return java.nio.file.Files.readAllBytes(apk.toPath());
		} catch (Exception e) {
			return null;
		}
	}

	static synchronized boolean paid(long orderId) {
		try {
			JSONObject o = find("orders", "id", orderId);
			if (o == null || o.optBoolean("paid")) {
				return false;
			}
			o.put("paid", true);
			deliver(o);
			return true;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- dispatch

	static synchronized JSONObject call(Map<String, String> p, Map<String, byte[]> up, String[] cookie) throws Exception {
		zh = !"en".equals(p.get("language"));
		String key = p.get("a") + "|" + (p.containsKey("m") ? p.get("m") : "");
		Long uid = cookie[0] == null ? null : sessions.get(cookie[0]);
		JSONObject me = uid == null ? null : find("users", "uid", uid);
		cookie[0] = null;
		switch (key) {
			// --- passport, version
			case "passport|CheckVersion":
				return checkVersion(p.get("version"));
			case "RegNew1|passport":
				return sendCode(p.get("phone"), true);
			case "getpasswd1|passport":
				return sendCode(p.get("phone"), false);
			case "RegNew2|passport":
				return register(p, cookie);
			case "getpasswd2|passport":
				return resetPassword(p);
			case "login|passport":
			case "Passport|Login":
				return login(p, cookie, key.startsWith("login"));
		}
		if (me == null && !key.equals("Dalribex|") && !key.startsWith("Dalribex|Brand") && !key.startsWith("Dalribex|Card")
				&& !key.equals("giftlist|gift") && !key.equals("GetBrandInfo|gift") && !key.equals("GetGiftCardInfo|gift")
				&& !key.equals("User|GetRegionArr") && !key.equals("GetCat|User") && !key.equals("Upload|upload")) {
			return fail("请先登录", "Please log in first");
		}
		long my = me == null ? 0 : me.getLong("uid");
		switch (key) {
			case "logout|passport":
			case "Passport|Logout":
				return logout(my);
			case "Passport|ModifyPwdAndLogout":
				me.put("password", p.get("newpwd"));
				me.put("is_init_pwd", "0");
				return logout(my);
			case "Passport|ModifyPwd":
				if (empty(p.get("newpwd"))) {
					return fail("请输入新密码", "Enter a new password");
				}
				me.put("password", p.get("newpwd"));
				me.put("is_init_pwd", "0");
				return ok();
			case "changepassword|passport":
				if (!me.optString("password").equals(p.get("oldpwd"))) {
					return fail("原密码错误", "The old password is wrong");
				}
				if (empty(p.get("newpwd"))) {
					return fail("请输入新密码", "Enter a new password");
				}
				me.put("password", p.get("newpwd"));
				return ok();
			case "changev|passport":
			case "Passport|Changev":
				return ok().put("data", new JSONArray().put(meJson(me)));
			case "BindUsername|passport":
				return bindUsername(me, p.get("username"));
			// --- profile and account
			case "UpdateUserInfo|User":
				return updateUser(me, p);
			case "GetUserinfoByUid|User": {
				JSONObject u = find("users", "uid", num(p.get("uid")));
				return u == null ? fail("用户不存在", "No such user") : ok().put("data", new JSONArray().put(userJson(u, my)));
			}
			case "User|GetRegionArr":
				return ok().put("list", regions());
			case "User|UpdateRegion":
				return updateRegion(me, num(p.get("province_id")), num(p.get("city_id")));
			case "GetCat|User":
				return ok().put("data", new JSONArray().put(seed.getJSONObject("cats")));
			case "AddFeedback|User":
				if (empty(p.get("content"))) {
					return fail("请输入反馈内容", "Write your feedback");
				}
				db.getJSONArray("feedback").put(new JSONObject().put("uid", my).put("content", p.get("content")).put("time", now()));
				return ok();
			case "SaveMobileToken|User":
				me.put("push_token", p.get("token"));
				return ok();
			case "BindAccount|User":
			case "UpdateToken|User":
				return bindOpen(me, p, key.startsWith("Bind"));
			case "UnBindAccount|User":
				me.remove(p.get("type"));
				return ok();
			case "FriendsList|User":
				return openFriends(me, p.get("type"));
			case "importMobileUser|User":
				return importContacts(my, new JSONArray(p.get("info")));
			case "Upload|upload":
				return upload(me, p.get("type"), up.get("upfile"));
			// --- addresses
			case "User|getAddress":
				return addresses(my);
			case "User|AddPostmail":
			case "User|ModifyPostmail":
				return saveAddress(me, p, key.endsWith("AddPostmail"));
			case "User|DelPostmail": {
				JSONObject a = mine("addresses", num(p.get("id")), my);
				if (a == null) {
					return fail("地址不存在", "No such address");
				}
				remove("addresses", a);
				return ok();
			}
			case "User|IsDefaultMail":
				return defaultAddress(my, num(p.get("id")));
			// --- favourites
			case "User|AddToMyBrand":
				return addFavourite(my, p.get("brandName"), (int) num(p.get("brandType")), num(p.get("brandId")));
			case "AddToMyFavorite|User":
				return addFavourite(my, p.get("name"), typeOf(p.get("type")), brandNamed(p.get("name")));
			case "User|DelMyBrand": {
				JSONObject f = mine("favourites", num(p.get("fid")), my);
				if (f == null) {
					return fail("收藏不存在", "No such favourite");
				}
				remove("favourites", f);
				return ok();
			}
			case "DelMyFavorite|User":
				delFavourite(my, p.get("type"), p.get("name"));
				return ok();
			case "MultiDelMyFavorite|User":
				for (JSONObject f : list(new JSONArray(p.get("info")))) {
					delFavourite(my, f.optString("type"), f.optString("data"));
				}
				return ok();
			case "FavoriteList|User":
				return favouriteList(num(p.get("uid")));
			case "Friend|FriendFavor":
				return friendFavour(num(p.get("uid")));
			case "Friend|NearBrand":
				return nearBrands(num(p.get("uid")));
			// --- brands and cards
			case "Dalribex|":
				return brandList(my, (int) num(p.get("cardType")), (int) num(p.get("brandType")), p.get("cityName"), (int) Math.max(1, num(p.get("p"))));
			case "Dalribex|BrandDetail":
				return brandDetail(my, num(p.get("id")));
			case "Dalribex|BrandDes": {
				JSONObject b = brand(num(p.get("id")));
				return b == null ? noBrand() : ok().put("brand_des", b.optString("0".equals(p.get("desType")) ? "desc" : "notes"));
			}
			case "Dalribex|CardDesc": {
				JSONObject c = card(num(p.get("id")));
				return c == null ? noBrand() : ok().put("description", c.optString("rule") + "\n" + c.optString("useinfo"));
			}
			case "Dalribex|BrandImg": {
				JSONObject b = brand(num(p.get("id")));
				return b == null ? noBrand() : ok().put("img_url", b.getJSONArray("pics"));
			}
			case "Dalribex|CardImg": {
				JSONObject c = card(num(p.get("id")));
				return c == null ? noBrand() : ok().put("img_url", new JSONArray().put(c.optString("img")));
			}
			case "Dalribex|BrandShop": {
				JSONObject b = brand(num(p.get("id")));
				return b == null ? noBrand() : ok().put("list", shopsByProvince(b));
			}
			case "giftlist|gift":
				return giftList(p.get("type"), p.get("tag"), p.containsKey("max_id") ? num(p.get("max_id")) : -1);
			case "GetGiftCardInfo|gift": {
				JSONObject c = card(num(p.get("id")));
				return c == null ? noBrand() : ok().put("data", new JSONArray().put(cardV1(c)));
			}
			case "GetBrandInfo|gift": {
				JSONObject b = brand(num(p.get("id")));
				return b == null ? noBrand() : ok().put("data", new JSONArray().put(brandV1(b, my)));
			}
			case "GetBrandInfoFromWallet|gift": {
				JSONObject w = mine("wallet", num(p.get("id")), my);
				return w == null ? noCard() : ok().put("data", new JSONArray().put(new JSONObject()
						.put("order_id", w.getLong("id")).put("shopinfo", shopsV1(brand(w.getLong("brand_id"))))));
			}
			// --- orders and wallet
			case "sendGiftCard|gift":
			case "sendActivityCard|gift":
			case "sendPercentCard|gift":
				return order(me, p);
			case "resendGiftCard|gift":
				return passOn(me, num(p.get("order_id")), p.get("to_uid"), p.get("message"));
			case "alipayto|gift":
			case "Purchase|gift": {
				JSONObject o = find("orders", "id", num(p.get("order_id")));
				if (o == null || o.getLong("uid") != my) {
					return fail("订单不存在", "No such order");
				}
				return ok().put("data", new JSONArray().put(new JSONObject().put("order_id", o.getLong("id"))
						.put("fee", o.optString("fee")).put("upmp_tn", o.optString("tn")).put("paid", o.optBoolean("paid"))));
			}
			case "CardPackage|":
				return wallet(my, (int) num(p.get("cardType")), (int) num(p.get("otherType")), (int) Math.max(1, num(p.get("p"))));
			case "CardPackage|MySendCards":
				return sentCards(my, (int) Math.max(1, num(p.get("p"))));
			case "CardPackage|DelOrder":
				return deleteCard(my, num(p.get("id")), "2".equals(p.get("type")));
			case "DelMyCard|gift":
				return deleteCard(my, num(p.get("orderid")), false);
			case "AddRecycle|gift":
				return deleteCard(my, num(p.get("id")), true);
			case "CardPackage|UseEcard": {
				JSONObject w = mine("wallet", num(p.get("oid")), my);
				if (w == null || !"2".equals(card(w.getLong("card_id")).optString("use_type"))) {
					return noCard();
				}
				w.put("used", true);
				return ok().put("val", w.getString("card_pwd"));
			}
			case "CardPackage|SubmitMail": {
				JSONObject w = mine("wallet", num(p.get("oid")), my);
				JSONObject a = mine("addresses", num(p.get("mid")), my);
				if (w == null || a == null) {
					return fail("地址或卡券不存在", "No such card or address");
				}
				w.put("mail", new JSONObject().put("address", a.optString("province") + a.optString("city") + a.optString("mail_address"))
						.put("consignee", a.optString("consignee")).put("courier_no", JSONObject.NULL).put("express_company", ""));
				return ok();
			}
			case "CardPackage|MessageList":
				return messages(my, num(p.get("id")));
			case "CardPackage|MessageReply":
				return reply(me, num(p.get("id")), p.get("msg"), p.get("msg_img"));
			// --- friends
			case "list|friend":
				return friendList(my);
			case "SearchUserBylogname|friend":
			case "SearchUser|friend":
				return search(my, p.get("account"), key.startsWith("SearchUser|"));
			case "AddFriendRequest|friend":
				return friendRequest(my, num(p.get("uid")), p.get("message"));
			case "addfriend|friend":
				return acceptRequest(my, num(p.get("id")));
			case "rmFriend|friend": {
				JSONObject f = friendship(my, num(p.get("id")));
				if (f == null) {
					return fail("不是好友", "Not a friend");
				}
				remove("friends", f);
				return ok();
			}
			case "Friend|ModifyNoteName": {
				JSONObject f = friendship(my, num(p.get("uid")));
				if (f == null) {
					return fail("不是好友", "Not a friend");
				}
				JSONObject side = f.getJSONObject(String.valueOf(my));
				side.put("remark_name", p.containsKey("noteName") ? p.get("noteName") : "");
				side.put("shield", (int) num(p.get("isShow")));
				return ok();
			}
			// --- calendar
			case "addMemorableDay|calendar":
				return addOccasion(my, p);
			case "delMemorableDay|calendar": {
				JSONObject o = mine("occasions", num(p.get("id")), my);
				if (o == null) {
					return fail("纪念日不存在", "No such day");
				}
				remove("occasions", o);
				return ok();
			}
			case "GetMemorableDay|calendar":
				return occasions(my, num(p.get("uid")));
			case "List|calendar":
				return calendar(my, (int) num(p.get("month")));
		}
		return fail("未知请求 " + key, "Unknown request " + key);
	}

	/** Plain answers of the third-party APIs (https), enough for the app to go on; posts are kept. */
	static synchronized Object thirdParty(String host, String path, Map<String, String> p) throws JSONException {
		String token = p.containsKey("access_token") ? p.get("access_token") : "";
		// The id is made from the token's hash, so any token yields an openid or Renren uid here.
		// The public QQ and Renren services reject tokens they did not issue.
		String id = String.valueOf(Math.abs(token.hashCode()));
		if (host.equals("graph.z.qq.com") && path.equals("/moc2/me")) {
			// This stub answers with the same fixed client_id for every token, while QQ returns
			// the id of the app the token was issued to.
			return "client_id=100000&openid=" + id;
		}
		String text = p.containsKey("status") ? p.get("status") : p.containsKey("content") ? p.get("content") : p.get("comment");
		if ((host.equals("api.weibo.com") && path.equals("/2/statuses/update.json"))
				|| (host.equals("upload.api.weibo.com") && path.equals("/2/statuses/upload.json"))) {
			// Weibo's statuses/update and upload publish the status and reply with a full status
			// object, including creation time and author. This stub publishes nothing: it keeps
			// the post in db posts and returns only its id and text.
			return post(host, token, text, p.get("url")).put("text", text);
		}
		if (host.equals("graph.qq.com") && path.equals("/share/add_share")) {
			post(host, token, p.get("title") + " " + p.get("comment"), p.get("url"));
			// ret is always 0 here, whatever the token or fields. QQ's add_share answers a bad
			// token with a nonzero ret and an error message.
			return new JSONObject().put("ret", 0);
		}
		if (host.equals("api.renren.com") && path.equals("/restserver.do")) {
			// Every restserver.do call gets this uid, since the method parameter is never read.
			// Renren's REST server answered according to that method.
			return new JSONObject().put("uid", Long.parseLong(id));
		}
		if (host.equals("api.renren.com") && (path.equals("/v2/share/url/put") || path.equals("/v2/status/put"))) {
			return new JSONObject().put("response", post(host, token, text, p.get("url")));
		}
		return null;
	}

	private static JSONObject post(String host, String token, String text, String url) throws JSONException {
		JSONObject post = new JSONObject().put("id", ++nextId).put("host", host).put("token", token).put("text", text).put("url", url);
		db.getJSONArray("posts").put(post);
		return new JSONObject().put("id", post.getLong("id"));
	}

	// ---------------------------------------------------------------- passport

	private static JSONObject checkVersion(String version) throws JSONException {
		String latest = seed.getString("version");
		String mine = version == null ? "0" : version;
		int need = compare(latest, mine) > 0 ? 1 : 0;
		int forced = need == 1 && compare(seed.getString("lowestVersion"), mine) > 0 ? 1 : 0;
		return ok().put("is_need_update", need).put("is_forced_update", forced).put("is_remind", need).put("version", latest);
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0) {
				return d > 0 ? 1 : -1;
			}
		}
		return 0;
	}

	private static JSONObject sendCode(String phone, boolean forRegister) throws JSONException {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail("手机号格式不正确", "Not a valid mobile number");
		}
		JSONObject u = find("users", "mobile", phone);
		if (forRegister && u != null) {
			return fail("该手机号已注册", "This number is already registered");
		}
		if (!forRegister && u == null) {
			return fail("该手机号未注册", "This number is not registered");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		if (!outbox.containsKey(phone)) {
			outbox.put(phone, new ArrayList<String>());
		}
		outbox.get(phone).add("验证码：" + code + "，10分钟内有效，请勿告诉他人。");
		return ok().put("message", zh ? "验证码已发送" : "The code has been sent");
	}

	private static boolean checkCode(String phone, String code) {
		if (code == null || !code.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	private static JSONObject register(Map<String, String> p, String[] cookie) throws JSONException {
		String phone = p.get("phone");
		if (!checkCode(phone, p.get("code"))) {
			return fail("验证码错误", "Wrong verification code");
		}
		if (find("users", "mobile", phone) != null) {
			return fail("该手机号已注册", "This number is already registered");
		}
		JSONObject u = newUser(phone, p.get("password"));
		cookie[0] = session(u.getLong("uid"));
		return ok().put("logname", phone).put("password", u.getString("password"));
	}

	/** A user who registered before (a test's setup); its uid. */
	static synchronized long addUser(String phone, String password) throws JSONException {
		return newUser(phone, password).getLong("uid");
	}

	/** A test's setup: two registered users who are friends already. */
	static synchronized void befriend(String phone1, String phone2) throws JSONException {
		long a = find("users", "mobile", phone1).getLong("uid");
		long b = find("users", "mobile", phone2).getLong("uid");
		if (friendship(a, b) == null) {
			db.getJSONArray("friends").put(new JSONObject().put("a", a).put("b", b));
		}
	}

	/**
	 * A test's setup: a friend (made one if not yet) orders a card for another user with the form
	 * fields the app sends (a, card_id, fee, message, ...), and the order is paid; the order id.
	 */
	static synchronized long sendCard(String fromPhone, String toPhone, String... fields) throws JSONException {
		JSONObject from = find("users", "mobile", fromPhone);
		long to = find("users", "mobile", toPhone).getLong("uid");
		if (friendship(from.getLong("uid"), to) == null) {
			db.getJSONArray("friends").put(new JSONObject().put("a", from.getLong("uid")).put("b", to));
		}
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			p.put(fields[i], fields[i + 1]);
		}
		p.put("to_uid", String.valueOf(to));
		JSONObject r = order(from, p);
		if (!"ok".equals(r.getString("result"))) {
			throw new IllegalStateException(r.getString("message"));
		}
		long id = num(r.getJSONArray("data").getJSONObject(0).getString("id"));
		paid(id);
		return id;
	}

	private static JSONObject newUser(String phone, String password) throws JSONException {
		long uid = 1000 + db.getJSONArray("users").length() + 1;
		while (find("users", "uid", uid) != null) {
			uid++;
		}
		JSONObject u = new JSONObject().put("uid", uid).put("mobile", phone).put("nickname", phone)
				// no password given: the server makes one (the register reply hands it back), is_init_pwd "1"
				.put("password", password == null ? String.format("%06d", random.nextInt(1000000)) : password)
				.put("is_init_pwd", password == null ? "1" : "0")
				.put("gender", 1).put("birthday", "").put("province", "").put("city", "").put("avatar", "").put("custom_bg", "")
				.put("login_name", "").put("is_hidden_year", 0);
		db.getJSONArray("users").put(u);
		return u;
	}

	private static JSONObject resetPassword(Map<String, String> p) throws JSONException {
		JSONObject u = find("users", "mobile", p.get("phone"));
		if (u == null) {
			return fail("该手机号未注册", "This number is not registered");
		}
		if (!checkCode(p.get("phone"), p.get("code"))) {
			return fail("验证码错误", "Wrong verification code");
		}
		if (empty(p.get("password"))) {
			return fail("请输入新密码", "Enter a new password");
		}
		u.put("password", p.get("password"));
		u.put("is_init_pwd", "0");
		return ok();
	}

	private static JSONObject login(Map<String, String> p, String[] cookie, boolean v1) throws JSONException {
		String name = p.get("logname");
		JSONObject u = find("users", "mobile", name);
		if (u == null && !empty(name)) {
			u = find("users", "login_name", name);
		}
		if (u == null || empty(p.get("password")) || !u.optString("password").equals(p.get("password"))) {
			return fail("帐号或密码错误", "Wrong account or password");
		}
		if (p.containsKey("token")) {
			u.put("push_token", p.get("token"));
		}
		cookie[0] = session(u.getLong("uid"));
		JSONObject me = meJson(u);
		if (v1) {
			return ok().put("data", new JSONArray().put(me));
		}
		Iterator<String> keys = me.keys();
		JSONObject r = ok();
		while (keys.hasNext()) {
			String k = keys.next();
			r.put(k, me.get(k));
		}
		return r;
	}

	private static String session(long uid) {
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
		sessions.put(token, uid);
		return token;
	}

	private static JSONObject logout(long uid) throws JSONException {
		sessions.values().removeIf(v -> v == uid);
		return ok();
	}

	private static JSONObject bindUsername(JSONObject me, String name) throws JSONException {
		if (!empty(me.optString("login_name"))) {
			return fail("帐号名只能设置一次", "The account name can be set only once");
		}
		if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]{3,19}")) {
			return fail("帐号名须为4-20位字母、数字或下划线，以字母开头", "4-20 letters, digits or _, starting with a letter");
		}
		if (find("users", "login_name", name) != null) {
			return fail("该帐号名已被使用", "This account name is taken");
		}
		me.put("login_name", name);
		return ok();
	}

	/** The Me object the app keeps (login replies). */
	private static JSONObject meJson(JSONObject u) throws JSONException {
		long uid = u.getLong("uid");
		JSONArray fav = new JSONArray();
		for (JSONObject f : list(db.getJSONArray("favourites"))) {
			if (f.getLong("uid") == uid) {
				fav.put(f.getString("label"));
			}
		}
		JSONArray postmail = new JSONArray();
		for (JSONObject a : list(addresses(uid).getJSONArray("list"))) {
			postmail.put(mailMe(a));
		}
		String login = u.optString("login_name");
		JSONObject me = new JSONObject().put("uid", uid).put("username", login).put("login_name", login)
				.put("is_init_username", empty(login) ? "1" : "0").put("mobile", u.optString("mobile"))
				.put("nickname", u.optString("nickname")).put("gender", u.optInt("gender")).put("birthday", u.optString("birthday"))
				.put("province", u.optString("province")).put("city", u.optString("city"))
				.put("delivery_address", postmail.length() > 0 ? postmail.getJSONObject(0).getString("mail_address") : "")
				.put("avatar", u.optString("avatar")).put("user_no", String.valueOf(100000 + uid))
				.put("is_init_pwd", u.optString("is_init_pwd", "0")).put("custom_bg", u.optString("custom_bg"))
				.put("is_hidden_year", u.optInt("is_hidden_year")).put("max_mail", 5).put("fav", fav).put("postmail", postmail);
		for (String t : new String[]{"qq", "weibo", "renren"}) {
			JSONObject b = u.optJSONObject(t);
			if (b != null) {
				me.put(t, new JSONObject().put("id", b.optString("id")).put("accessToken", b.optString("token"))
						.put("token", b.optString("token")).put("expiresTime", b.optLong("expire_time")).put("expire_time", b.optLong("expire_time")));
			}
		}
		return me;
	}

	// ---------------------------------------------------------------- profile

	private static JSONObject updateUser(JSONObject me, Map<String, String> p) throws JSONException {
		if (p.containsKey("nickname")) {
			me.put("nickname", p.get("nickname"));
		}
		if (p.containsKey("avatar")) {
			me.put("avatar", p.get("avatar"));
		}
		if (p.containsKey("gender")) {
			me.put("gender", (int) num(p.get("gender")) == 1 ? 1 : 0);
		}
		if (p.containsKey("year")) {
			String b = p.get("year") + pad(p.get("month")) + pad(p.get("day"));
			if (!b.matches("\\d{8}")) {
				return fail("生日格式不正确", "Not a valid birthday");
			}
			me.put("birthday", b);
		}
		if (p.containsKey("is_hidden_year")) {
			me.put("is_hidden_year", (int) num(p.get("is_hidden_year")));
		}
		return ok();
	}

	private static JSONArray regions() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject r : list(seed.getJSONArray("regions"))) {
			JSONArray cities = new JSONArray();
			for (JSONObject c : list(r.getJSONArray("cities"))) {
				cities.put(both(new JSONObject(), "city_id", c.getLong("id"), "city_name", c.getString("name")));
			}
			out.put(both(new JSONObject(), "province_id", r.getLong("id"), "province_name", r.getString("name"), "city_list", cities));
		}
		return out;
	}

	private static JSONObject updateRegion(JSONObject me, long provinceId, long cityId) throws JSONException {
		for (JSONObject r : list(seed.getJSONArray("regions"))) {
			if (r.getLong("id") == provinceId) {
				for (JSONObject c : list(r.getJSONArray("cities"))) {
					if (c.getLong("id") == cityId) {
						me.put("province", r.getString("name"));
						me.put("city", c.getString("name"));
						return ok();
					}
				}
			}
		}
		return fail("城市不存在", "No such city");
	}

	private static JSONObject upload(JSONObject me, String type, byte[] data) throws JSONException {
		if (data == null || data.length == 0) {
			return fail("没有图片", "No picture");
		}
		files.add(data);
		String url = "http://upload.vendor.example/files/" + (files.size() - 1) + ".jpg";
		if ("custom_bg".equals(type)) {
			if (me == null) {
				return fail("请先登录", "Please log in first");
			}
			me.put("custom_bg", url);
		}
		return ok().put("data", new JSONArray().put(url));
	}

	private static JSONObject bindOpen(JSONObject me, Map<String, String> p, boolean bind) throws JSONException {
		String type = p.get("type");
		if (!"qq".equals(type) && !"weibo".equals(type) && !"renren".equals(type)) {
			return fail("不支持的平台", "Unknown platform");
		}
		for (JSONObject u : list(db.getJSONArray("users"))) {
			JSONObject b = u.optJSONObject(type);
			if (b != null && b.optString("id").equals(p.get("id")) && u != me) {
				return fail("该帐号已绑定其他用户", "This account is linked to another user");
			}
		}
		if (!bind && me.optJSONObject(type) == null) {
			return fail("尚未绑定", "Not linked yet");
		}
		me.put(type, new JSONObject().put("id", p.get("id")).put("token", p.get("token")).put("expire_time", num(p.get("expire_time"))));
		return ok();
	}

	/**
	 * Friends on a platform = the seed's people there who have no user here (uid 0: to invite), and
	 * the users of this app who linked an account there.
	 */
	private static JSONObject openFriends(JSONObject me, String type) throws JSONException {
		if (me.optJSONObject(type) == null) {
			return fail("尚未绑定", "Not linked yet");
		}
		long my = me.getLong("uid");
		JSONArray out = new JSONArray();
		for (JSONObject o : list(seed.getJSONObject("openFriends").getJSONArray(type))) {
			out.put(both(new JSONObject(), "id", o.getString("id"), "name", o.getString("name"), "uid", 0, "is_my_friend", 0));
		}
		for (JSONObject u : list(db.getJSONArray("users"))) {
			JSONObject b = u.optJSONObject(type);
			if (b != null && u != me) {
				out.put(both(new JSONObject(), "id", b.optString("id"), "name", u.optString("nickname"), "uid", u.getLong("uid"),
						"is_my_friend", friendship(my, u.getLong("uid")) != null ? 1 : 0));
			}
		}
		return ok().put("data", out);
	}

	private static JSONObject importContacts(long my, JSONArray mobiles) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < mobiles.length(); i++) {
			String m = mobiles.getString(i);
			JSONObject u = find("users", "mobile", m);
			if (u == null) {
				continue; // only the numbers of users come back; the app invites the rest
			}
			long uid = u.getLong("uid") == my ? 0 : u.getLong("uid");
			out.put(both(new JSONObject(), "mobile", m, "uid", uid, "is_my_friend", uid != 0 && friendship(my, uid) != null ? 1 : 0));
		}
		return ok().put("data", out);
	}

	// ---------------------------------------------------------------- addresses

	private static JSONObject addresses(long my) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject a : list(db.getJSONArray("addresses"))) {
			if (a.getLong("uid") == my) {
				JSONObject c = new JSONObject().put("infoid", a.getLong("id")).put("is_first", a.getInt("is_first"));
				for (String k : new String[]{"consignee", "province", "city", "mail_address", "postcode", "phone"}) {
					c.put(k, a.optString(k));
				}
				if (a.getInt("is_first") == 1) {
					out = prepend(out, c);
				} else {
					out.put(c);
				}
			}
		}
		return ok().put("list", out);
	}

	private static JSONObject mailMe(JSONObject c) throws JSONException {
		JSONObject m = both(new JSONObject(), "infoid", c.optString("infoid"), "is_first", c.optString("is_first"), "mail_address", c.optString("mail_address"));
		for (String k : new String[]{"consignee", "province", "city", "postcode", "phone"}) {
			m.put(k, c.optString(k));
		}
		return m;
	}

	private static JSONObject saveAddress(JSONObject me, Map<String, String> p, boolean add) throws JSONException {
		long my = me.getLong("uid");
		JSONObject a;
		if (add) {
			if (addresses(my).getJSONArray("list").length() >= 5) {
				return fail("最多保存5个地址", "At most 5 addresses");
			}
			a = new JSONObject().put("id", ++nextId).put("uid", my).put("is_first", 0);
		} else if ((a = mine("addresses", num(p.get("id")), my)) == null) {
			return fail("地址不存在", "No such address");
		}
		if (empty(p.get("consignee")) || empty(p.get("address")) || empty(p.get("tel"))) {
			return fail("请填写收件人、地址和电话", "Fill in name, address and phone");
		}
		a.put("consignee", p.get("consignee")).put("province", str(p.get("province"))).put("city", str(p.get("city")))
				.put("mail_address", p.get("address")).put("postcode", str(p.get("postcode"))).put("phone", p.get("tel"));
		if (add) {
			db.getJSONArray("addresses").put(a);
		}
		if ("1".equals(p.get("set_default")) || addresses(my).getJSONArray("list").length() == 1) {
			defaultAddress(my, a.getLong("id"));
		}
		JSONObject r = mailMe(new JSONObject().put("infoid", a.getLong("id")).put("is_first", a.getInt("is_first"))
				.put("consignee", a.getString("consignee")).put("province", a.getString("province")).put("city", a.getString("city"))
				.put("mail_address", a.getString("mail_address")).put("postcode", a.getString("postcode")).put("phone", a.getString("phone")));
		return r.put("result", "ok").put("message", "");
	}

	private static JSONObject defaultAddress(long my, long id) throws JSONException {
		if (mine("addresses", id, my) == null) {
			return fail("地址不存在", "No such address");
		}
		for (JSONObject a : list(db.getJSONArray("addresses"))) {
			if (a.getLong("uid") == my) {
				a.put("is_first", a.getLong("id") == id ? 1 : 0);
			}
		}
		return ok();
	}

	// ---------------------------------------------------------------- favourites

	private static int typeOf(String label) throws JSONException {
		JSONObject types = seed.getJSONObject("brandTypes");
		for (Iterator<String> i = types.keys(); i.hasNext(); ) {
			String k = i.next();
			if (types.getString(k).equals(label)) {
				return Integer.parseInt(k);
			}
		}
		return 0;
	}

	private static long brandNamed(String name) throws JSONException {
		for (JSONObject b : list(seed.getJSONArray("brands"))) {
			if (b.getString("name").equals(name)) {
				return b.getLong("id");
			}
		}
		return 0;
	}

	private static JSONObject addFavourite(long my, String label, int type, long brandId) throws JSONException {
		if (empty(label)) {
			return fail("请输入收藏内容", "Write what you like");
		}
		JSONObject b = brand(brandId);
		if (b != null) {
			type = b.getInt("type");
		}
		for (JSONObject f : list(db.getJSONArray("favourites"))) {
			if (f.getLong("uid") == my && f.getString("label").equals(label) && f.getInt("type") == type) {
				return ok().put("fid", f.getLong("id"));
			}
		}
		JSONObject f = new JSONObject().put("id", ++nextId).put("uid", my).put("label", label).put("type", type).put("brand_id", b == null ? 0 : brandId);
		db.getJSONArray("favourites").put(f);
		return ok().put("fid", f.getLong("id"));
	}

	private static void delFavourite(long my, String type, String label) throws JSONException {
		for (JSONObject f : list(db.getJSONArray("favourites"))) {
			if (f.getLong("uid") == my && f.getString("label").equals(label) && (typeLabel(f).equals(type) || "品牌".equals(type))) {
				remove("favourites", f);
			}
		}
	}

	private static String typeLabel(JSONObject f) throws JSONException {
		return seed.getJSONObject("brandTypes").optString(String.valueOf(f.getInt("type")), "品牌");
	}

	private static JSONObject favouriteList(long uid) throws JSONException {
		Map<String, JSONArray> byType = new java.util.LinkedHashMap<String, JSONArray>();
		for (JSONObject f : list(db.getJSONArray("favourites"))) {
			if (f.getLong("uid") == uid) {
				String t = typeLabel(f);
				if (!byType.containsKey(t)) {
					byType.put(t, new JSONArray());
				}
				byType.get(t).put(f.getString("label"));
			}
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byType.entrySet()) {
			out.put(new JSONObject().put("type", e.getKey()).put("data", e.getValue()));
		}
		return ok().put("data", out);
	}

	private static JSONObject friendFavour(long uid) throws JSONException {
		JSONObject r = ok().put("food", new JSONArray()).put("shop", new JSONArray()).put("happy", new JSONArray());
		String[] keys = {null, "food", "shop", "happy"};
		for (JSONObject f : list(db.getJSONArray("favourites"))) {
			int t = f.getInt("type");
			if (f.getLong("uid") == uid && t >= 1 && t <= 3) {
				r.getJSONArray(keys[t]).put(new JSONObject().put("fid", f.getLong("id")).put("favor", f.getString("label"))
						.put("brand_id", String.valueOf(f.getLong("brand_id"))));
			}
		}
		return r;
	}

	/** A user's brands: those liked and those of the cards in the wallet, by brand type. */
	private static JSONObject nearBrands(long uid) throws JSONException {
		List<Long> ids = new ArrayList<Long>();
		for (JSONObject f : list(db.getJSONArray("favourites"))) {
			if (f.getLong("uid") == uid && f.getLong("brand_id") != 0 && !ids.contains(f.getLong("brand_id"))) {
				ids.add(f.getLong("brand_id"));
			}
		}
		for (JSONObject w : list(db.getJSONArray("wallet"))) {
			if (w.getLong("owner") == uid && !w.optBoolean("gone") && !ids.contains(w.getLong("brand_id"))) {
				ids.add(w.getLong("brand_id"));
			}
		}
		JSONArray out = new JSONArray();
		for (int t = 1; t <= 3; t++) {
			JSONArray brands = new JSONArray();
			for (long id : ids) {
				JSONObject b = brand(id);
				if (b.getInt("type") == t) {
					brands.put(new JSONObject().put("brand_id", String.valueOf(id)).put("brand_logo", b.optString("logo")).put("brand_name", b.getString("name")));
				}
			}
			if (brands.length() > 0) {
				out.put(new JSONObject().put("type_name", seed.getJSONObject("brandTypes").getString(String.valueOf(t))).put("type_id", t).put("brand_list", brands));
			}
		}
		return ok().put("list", out);
	}

	// ---------------------------------------------------------------- brands and cards

	private static JSONObject brand(long id) throws JSONException {
		for (JSONObject b : list(seed.getJSONArray("brands"))) {
			if (b.getLong("id") == id) {
				return b;
			}
		}
		return null;
	}

	private static JSONObject card(long id) throws JSONException {
		for (JSONObject b : list(seed.getJSONArray("brands"))) {
			for (JSONObject c : list(b.getJSONArray("cards"))) {
				if (c.getLong("id") == id) {
					return c.put("brand_id", b.getLong("id"));
				}
			}
		}
		return null;
	}

	private static boolean inCity(JSONObject b, String city) throws JSONException {
		if (empty(city)) {
			return true;
		}
		for (JSONObject s : list(b.getJSONArray("shops"))) {
			String c = s.getString("city");
			if (city.startsWith(c) || c.startsWith(city)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject brandList(long my, int cardType, int brandType, String city, int page) throws JSONException {
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject b : list(seed.getJSONArray("brands"))) {
			JSONArray cards = new JSONArray();
			for (JSONObject c : list(b.getJSONArray("cards"))) {
				if (cardType == 0 || c.getString("type").startsWith(String.valueOf(cardType))) {
					cards.put(both(new JSONObject(), "card_type", c.getString("type"), "price", c.getJSONObject("price")).put("type", c.getString("type")));
				}
			}
			if ((brandType == 0 || b.getInt("type") == brandType) && cards.length() > 0 && inCity(b, city)) {
				hits.add(new JSONObject().put("id", String.valueOf(b.getLong("id"))).put("brand_logo", b.optString("logo"))
						.put("brand_name", b.getString("name")).put("brand_type", b.getInt("type")).put("simple_des", b.optString("simple_des"))
						.put("card_list", cards));
			}
		}
		JSONArray brands = new JSONArray();
		for (int i = (page - 1) * BRAND_PAGE; i < Math.min(hits.size(), page * BRAND_PAGE); i++) {
			brands.put(hits.get(i));
		}
		JSONArray adverts = new JSONArray();
		if (page == 1) {
			for (JSONObject a : list(seed.getJSONArray("adverts"))) {
				adverts.put(both(new JSONObject(), "adv_type", a.getString("type"), "adv_name", a.getString("name"),
						"brand_id", a.optString("brand_id"), "url", a.optString("url"), "img_url", a.optString("img")));
			}
		}
		return ok().put("brand", brands).put("advert", adverts).put("is_end", page * BRAND_PAGE >= hits.size() ? 1 : 0);
	}

	private static JSONObject shopJson(JSONObject s) throws JSONException {
		return both(new JSONObject(), "shop_name", s.getString("name"), "shop_addr", s.getString("addr"), "shop_tel", s.getString("tel"),
				"lat", s.optString("lat"), "lng", s.optString("lng"), "is_choose_coord", s.has("lat") ? "1" : "0", "city_name", s.getString("city"));
	}

	private static JSONObject cardDetail(JSONObject c) throws JSONException {
		return new JSONObject().put("card_id", String.valueOf(c.getLong("id"))).put("use_type", c.getInt("use_type"))
				.put("card_img", c.optString("img")).put("card_type", c.getString("type")).put("notes", c.optString("notes"))
				.put("card_name", c.getString("name")).put("card_rule", c.optString("rule")).put("card_useinfo", c.optString("useinfo"))
				.put("card_starttime", c.getString("start")).put("card_endtime", c.getString("end")).put("card_val", c.optString("val"))
				.put("card_advsum", c.optString("advsum")).put("price", c.getJSONObject("price"))
				.put("minnum", c.optInt("minnum")).put("maxnum", c.optInt("maxnum"));
	}

	private static JSONObject brandDetail(long my, long id) throws JSONException {
		JSONObject b = brand(id);
		if (b == null) {
			return noBrand();
		}
		long fid = 0;
		for (JSONObject f : list(db.getJSONArray("favourites"))) {
			if (f.getLong("uid") == my && f.getLong("brand_id") == id) {
				fid = f.getLong("id");
			}
		}
		JSONArray cards = new JSONArray();
		for (JSONObject c : list(b.getJSONArray("cards"))) {
			cards.put(cardDetail(c));
		}
		return ok().put("id", id).put("brand_name", b.getString("name")).put("brand_logo", b.optString("logo"))
				.put("brand_img", b.optString("img")).put("is_liked", fid != 0 ? 1 : 0).put("fid", fid)
				.put("brand_type", String.valueOf(b.getInt("type"))).put("address", shopJson(b.getJSONArray("shops").getJSONObject(0)))
				.put("brand_desc", b.optString("desc")).put("card_list", cards);
	}

	private static JSONArray shopsByProvince(JSONObject b) throws JSONException {
		Map<String, JSONArray> byProvince = new java.util.LinkedHashMap<String, JSONArray>();
		for (JSONObject s : list(b.getJSONArray("shops"))) {
			if (!byProvince.containsKey(s.getString("province"))) {
				byProvince.put(s.getString("province"), new JSONArray());
			}
			byProvince.get(s.getString("province")).put(shopJson(s));
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byProvince.entrySet()) {
			long pid = 0;
			for (JSONObject r : list(seed.getJSONArray("regions"))) {
				if (r.getString("name").equals(e.getKey())) {
					pid = r.getLong("id");
				}
			}
			out.put(new JSONObject().put("pid", pid).put("province_name", e.getKey()).put("shop", e.getValue()));
		}
		return out;
	}

	private static JSONArray shopsV1(JSONObject b) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject s : list(b.getJSONArray("shops"))) {
			out.put(both(new JSONObject(), "shop_name", s.getString("name"), "shop_addr", s.getString("addr"), "shop_tel", s.getString("tel")));
		}
		return out;
	}

	private static JSONObject brandV1(JSONObject b, long my) throws JSONException {
		long id = b.getLong("id");
		boolean liked = false;
		for (JSONObject f : list(db.getJSONArray("favourites"))) {
			liked |= f.getLong("uid") == my && f.getLong("brand_id") == id;
		}
		return new JSONObject().put("brand_id", id).put("brand_name", b.getString("name"))
				.put("brand_cat", seed.getJSONObject("brandTypes").getString(String.valueOf(b.getInt("type"))))
				.put("brand_logo", b.optString("logo")).put("brand_desc", b.optString("desc")).put("brand_detail", b.optString("img"))
				.put("img", b.optString("img")).put("is_favorited", liked ? 1 : 0).put("brand_img", b.getJSONArray("pics"))
				.put("shopinfo", shopsV1(b));
	}

	private static JSONObject cardV1(JSONObject c) throws JSONException {
		JSONObject b = brand(c.getLong("brand_id"));
		JSONObject price = c.getJSONObject("price");
		JSONObject value = new JSONObject().put("type", price.getString("type")).put("value", price.optString("value"))
				.put("min", price.optString("min")).put("max", price.optString("max")).put("step", price.optString("step"))
				.put("set", price.optJSONArray("set") == null ? new JSONArray() : price.getJSONArray("set"));
		return both(new JSONObject(), "id", c.getLong("id"), "brand_id", b.getLong("id"), "name", c.getString("name"),
				"brand_logo", b.optString("logo"), "brand_bg", c.optString("img"), "brand_detail", b.optString("img"),
				"introduce", c.optString("rule"), "discount", c.optString("discount", "0"), "value", value)
				.put("brand_name", b.getString("name"));
	}

	/** v1 card list: type "tag" filters by brand type (tag), any other type by card type; max_id pages. */
	private static JSONObject giftList(String type, String tag, long maxId) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject b : list(seed.getJSONArray("brands"))) {
			for (JSONObject c : list(b.getJSONArray("cards"))) {
				boolean hit = empty(type) || ("tag".equals(type) ? String.valueOf(b.getInt("type")).equals(tag) : c.getString("type").startsWith(type));
				if (hit && (maxId == -1 || c.getLong("id") > maxId) && out.length() < PAGE) {
					out.put(cardV1(card(c.getLong("id"))));
				}
			}
		}
		return ok().put("data", new JSONObject().put("list", out));
	}

	// ---------------------------------------------------------------- orders and wallet

	private static List<Long> recipients(long my, String to) {
		List<Long> out = new ArrayList<Long>();
		if (to != null) {
			for (String s : to.split("\\|")) {
				long uid = num(s);
				out.add(uid == -1 ? my : uid);
			}
		}
		return out;
	}

	private static JSONObject order(JSONObject me, Map<String, String> p) throws JSONException {
		long my = me.getLong("uid");
		JSONObject c = card(num(p.get("card_id")));
		if (c == null) {
			return noCard();
		}
		String kind = p.get("a").equals("sendGiftCard") ? "1" : p.get("a").equals("sendActivityCard") ? "2" : "3";
		if (!c.getString("type").startsWith(kind)) {
			return fail("卡券类型不符", "Wrong card type");
		}
		List<Long> to = recipients(my, p.get("to_uid"));
		if (to.isEmpty()) {
			return fail("请选择好友", "Choose a friend");
		}
		for (long uid : to) {
			if (uid != my && friendship(my, uid) == null) {
				return fail("只能送给好友", "Cards go to friends only");
			}
		}
		if (c.optInt("maxnum") > 0 && to.size() > c.getInt("maxnum") || to.size() < c.optInt("minnum")) {
			return fail("赠送人数不符合要求", "Wrong number of friends for this card");
		}
		String fee = "0";
		if (kind.equals("1")) {
			fee = p.get("fee");
			if (!priceAllowed(c.getJSONObject("price"), fee)) {
				return fail("金额不正确", "Not a valid amount");
			}
		}
		JSONObject o = new JSONObject().put("id", ++nextId).put("uid", my).put("card_id", c.getLong("id")).put("to", new JSONArray(to))
				.put("fee", fee).put("message", str(p.get("message"))).put("msg_img", str(p.get("msg_img"))).put("nick_name", str(p.get("nick_name")))
				.put("add_time", now()).put("paid", !kind.equals("1")).put("tn", kind.equals("1") ? "tn" + nextId : "");
		if (c.getInt("use_type") == 4) {
			if (empty(p.get("consignee")) || empty(p.get("mail_address")) || empty(p.get("phone"))) {
				return fail("请填写收货地址", "Give a shipping address");
			}
			o.put("mail", new JSONObject().put("address", str(p.get("province")) + p.get("mail_address")).put("consignee", p.get("consignee"))
					.put("phone", p.get("phone")).put("postcode", str(p.get("postcode"))).put("courier_no", JSONObject.NULL).put("express_company", ""));
			if ("1".equals(p.get("is_save_address"))) {
				String[] pc = str(p.get("province")).split("-", 2);
				JSONObject a = new JSONObject().put("id", ++nextId).put("uid", my).put("is_first", 0).put("consignee", p.get("consignee"))
						.put("province", pc[0]).put("city", pc.length > 1 ? pc[1] : "").put("mail_address", p.get("mail_address"))
						.put("postcode", str(p.get("postcode"))).put("phone", p.get("phone"));
				db.getJSONArray("addresses").put(a);
			}
		}
		db.getJSONArray("orders").put(o);
		if (o.getBoolean("paid")) {
			deliver(o);
		}
		JSONObject d = new JSONObject().put("id", String.valueOf(o.getLong("id"))).put("add_time", o.getString("add_time"))
				.put("fee", fee).put("nick_name", o.getString("nick_name")).put("card_name", c.getString("name"));
		if (kind.equals("1")) {
			d.put("upmp_tn", o.getString("tn"));
		}
		return ok().put("data", new JSONArray().put(d));
	}

	private static boolean priceAllowed(JSONObject price, String fee) throws JSONException {
		String t = price.getString("type");
		if (fee == null) {
			return false;
		}
		if (t.equals("set")) {
			for (int i = 0; i < price.getJSONArray("set").length(); i++) {
				if (num(price.getJSONArray("set").getString(i)) == num(fee)) {
					return true;
				}
			}
			return false;
		}
		if (t.equals("range")) {
			long f = num(fee);
			return f >= price.getInt("min") && f < price.getInt("max") && (f - price.getInt("min")) % price.getInt("step") == 0;
		}
		return true;
	}

	/** A paid (or free) order fills the wallet of each recipient. */
	private static void deliver(JSONObject o) throws JSONException {
		JSONObject c = card(o.getLong("card_id"));
		JSONArray to = o.getJSONArray("to");
		for (int i = 0; i < to.length(); i++) {
			newCard(o.getLong("uid"), to.getLong(i), c, o.getLong("id"), o.getString("fee"), o.getString("message"),
					o.getString("msg_img"), o.optJSONObject("mail"));
		}
	}

	private static JSONObject newCard(long from, long owner, JSONObject c, long orderId, String fee, String message, String msgImg,
			JSONObject mail) throws JSONException {
		long id = ++nextId;
		JSONObject w = new JSONObject().put("id", id).put("order_id", orderId).put("owner", owner).put("from", from)
				.put("card_id", c.getLong("id")).put("brand_id", c.getLong("brand_id")).put("fee", fee)
				.put("message", str(message)).put("msg_img", str(msgImg)).put("time", now())
				.put("card_no", String.format("%016d", Math.abs(random.nextLong()) % 10000000000000000L))
				.put("card_pwd", String.format("%08d", random.nextInt(100000000)))
				.put("verify_code", String.format("%06d", random.nextInt(1000000)))
				.put("passid", "pass" + id).put("resent", false).put("used", false);
		if (mail != null) {
			w.put("mail", mail);
		}
		if (c.getInt("use_type") == 1) {
			// a pass card is verified at the shop through the pass server; its stamp gives the verify code
			PassServer.addPass(w.getString("passid"), String.valueOf(owner), c.optBoolean("amount"), w.getString("verify_code"));
		}
		db.getJSONArray("wallet").put(w);
		return w;
	}

	private static JSONObject passOn(JSONObject me, long walletId, String to, String message) throws JSONException {
		long my = me.getLong("uid");
		JSONObject w = mine("wallet", walletId, my);
		if (w == null || w.optBoolean("gone")) {
			return noCard();
		}
		if (w.getBoolean("resent") || w.getBoolean("used") || "4".equals(useType(w))) {
			return fail("该卡券不能转赠", "This card cannot be passed on");
		}
		List<Long> uids = recipients(my, to);
		if (uids.size() != 1 || uids.get(0) == my || friendship(my, uids.get(0)) == null) {
			return fail("只能转赠给一位好友", "Pass it on to one friend");
		}
		w.put("gone", true);
		JSONObject n = newCard(my, uids.get(0), card(w.getLong("card_id")), w.getLong("order_id"), w.getString("fee"), message, "", null);
		n.put("resent", true);
		return ok().put("data", new JSONArray().put(new JSONObject().put("id", String.valueOf(n.getLong("id")))));
	}

	private static String useType(JSONObject w) throws JSONException {
		return String.valueOf(card(w.getLong("card_id")).getInt("use_type"));
	}

	private static String status(JSONObject w) throws JSONException {
		if (w.getBoolean("used")) {
			return "2";
		}
		return day(card(w.getLong("card_id")).getString("end")).before(today()) ? "3" : "1";
	}

	private static JSONObject walletJson(JSONObject w, long my) throws JSONException {
		JSONObject c = card(w.getLong("card_id"));
		JSONObject b = brand(w.getLong("brand_id"));
		long from = w.getLong("from");
		JSONObject sender = find("users", "uid", from == my && w.getLong("owner") != my ? w.getLong("owner") : from);
		JSONObject price = c.getJSONObject("price");
		if (!"0".equals(w.getString("fee"))) {
			price = new JSONObject().put("type", "single").put("value", w.getString("fee"));
		}
		JSONObject o = both(new JSONObject(), "id", String.valueOf(w.getLong("id")), "uid", String.valueOf(sender.getLong("uid")),
				"brand_id", String.valueOf(b.getLong("id")), "brand_name", b.getString("name"), "brand_logo", b.optString("logo"),
				"card_id", String.valueOf(c.getLong("id")), "card_name", c.getString("name"), "card_type", c.getString("type"),
				"card_status", status(w), "use_type", useType(w), "is_resend", w.getBoolean("resent") ? "0" : "1",
				"price", price.toString(), "val", "0".equals(w.getString("fee")) ? price.optString("value", c.optString("val")) : w.getString("fee"),
				"active_time", w.getString("time").substring(0, 10), "expiration_time", c.getString("end"),
				"send_time", w.getString("time"), "user_avatar", sender.optString("avatar"), "user_name", sender.optString("nickname"),
				"passid", w.getString("passid"), "qr_code", w.getString("passid"), "card_num", w.getString("card_no"),
				"card_no", w.getString("card_no"), "card_pwd", w.getBoolean("used") ? w.getString("card_pwd") : "",
				"verify_code", w.getString("verify_code"));
		if (w.has("mail")) {
			both(o, "mail", w.getJSONObject("mail").toString());
		}
		return o;
	}

	private static JSONObject page(List<JSONObject> items, int page, long my) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(items.size(), page * PAGE); i++) {
			out.put(walletJson(items.get(i), my));
		}
		return ok().put("list", out).put("is_end", page * PAGE >= items.size() ? 1 : 0);
	}

	private static JSONObject wallet(long my, int cardType, int otherType, int page) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		Date soon = new Date(today().getTime() + 30L * 24 * 3600 * 1000);
		for (JSONObject w : list(db.getJSONArray("wallet"))) {
			if (w.getLong("owner") != my || w.optBoolean("gone") || w.optBoolean("deleted")) {
				continue;
			}
			JSONObject c = card(w.getLong("card_id"));
			String s = status(w);
			boolean hit = cardType == 0 || c.getString("type").startsWith(String.valueOf(cardType));
			if (otherType >= 1 && otherType <= 3) {
				hit &= brand(w.getLong("brand_id")).getInt("type") == otherType;
			} else if (otherType == 101) {
				hit &= s.equals("2");
			} else if (otherType == 102) {
				hit &= s.equals("3");
			} else if (otherType == 103) {
				hit &= s.equals("1") && day(c.getString("end")).before(soon);
			}
			if (hit) {
				items.add(0, w);
			}
		}
		if (otherType == 100) {
			items.sort((x, y) -> {
				try {
					return brand(x.getLong("brand_id")).getString("name").compareTo(brand(y.getLong("brand_id")).getString("name"));
				} catch (JSONException e) {
					return 0;
				}
			});
		}
		// the older wallet screen (ActWalletPage) reads data.list, in the keys of its Wallet bean
		JSONArray old = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(items.size(), page * PAGE); i++) {
			JSONObject w = items.get(i);
			JSONObject n = walletJson(w, my);
			long sent = day(w.getString("time").substring(0, 10)).getTime() / 1000;
			old.put(new JSONObject().put("id", w.getLong("id")).put("order_id", w.getLong("order_id"))
					.put("passId", w.getString("passid")).put("card_id", w.getLong("card_id")).put("card_num", w.getString("card_no"))
					.put("name", n.getString("card_name")).put("type", n.getString("card_type")).put("value", n.getString("val"))
					.put("brand_id", w.getLong("brand_id")).put("brand_name", n.getString("brand_name")).put("brand_logo", n.getString("brand_logo"))
					.put("message", w.getString("message")).put("send_time", sent)
					.put("expiration_time", day(card(w.getLong("card_id")).getString("end")).getTime() / 1000)
					.put("use_time", w.getBoolean("used") ? System.currentTimeMillis() / 1000 : 0)
					.put("send_uid", n.getLong("uid")).put("send_user_nickname", n.getString("user_name"))
					.put("send_user_avatar", n.getString("user_avatar")).put("is_resend", n.getInt("is_resend")));
		}
		return page(items, page, my).put("data", new JSONObject().put("list", old));
	}

	private static JSONObject sentCards(long my, int page) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject w : list(db.getJSONArray("wallet"))) {
			if (w.getLong("from") == my && w.getLong("owner") != my && !w.optBoolean("hidden")) {
				items.add(0, w);
			}
		}
		return page(items, page, my);
	}

	private static JSONObject deleteCard(long my, long id, boolean sent) throws JSONException {
		JSONObject w = find("wallet", "id", id);
		if (w == null || (sent ? w.getLong("from") : w.getLong("owner")) != my) {
			return noCard();
		}
		w.put(sent ? "hidden" : "deleted", true);
		return ok();
	}

	private static JSONObject messages(long my, long id) throws JSONException {
		JSONObject w = find("wallet", "id", id);
		if (w == null || (w.getLong("owner") != my && w.getLong("from") != my)) {
			return noCard();
		}
		JSONObject from = find("users", "uid", w.getLong("from"));
		boolean self = w.getLong("from") == w.getLong("owner");
		JSONObject r = ok().put("from_id", self || empty(w.getString("message")) && empty(w.getString("msg_img")) ? "0" : String.valueOf(from.getLong("uid")))
				.put("from_msg", w.getString("message")).put("from_nickname", from.optString("nickname")).put("from_time", w.getString("time"))
				.put("form_avatar", from.optString("avatar")).put("from_msg_img", w.getString("msg_img")).put("reply_id", "0");
		JSONObject reply = w.optJSONObject("reply");
		if (reply != null) {
			JSONObject owner = find("users", "uid", w.getLong("owner"));
			r.put("reply_id", String.valueOf(reply.getLong("id"))).put("reply_msg", reply.getString("msg"))
					.put("reply_nickname", owner.optString("nickname")).put("reply_time", reply.getString("time"))
					.put("reply_avatar", owner.optString("avatar")).put("reply_msg_img", reply.getString("msg_img"));
		}
		return r;
	}

	private static JSONObject reply(JSONObject me, long id, String msg, String img) throws JSONException {
		JSONObject w = mine("wallet", id, me.getLong("uid"));
		if (w == null) {
			return noCard();
		}
		if (empty(msg) && empty(img)) {
			return fail("请输入回复内容", "Write a reply");
		}
		if (w.has("reply")) {
			return fail("已经回复过了", "Already replied");
		}
		w.put("reply", new JSONObject().put("id", ++nextId).put("msg", str(msg)).put("msg_img", str(img)).put("time", now()));
		return ok();
	}

	// ---------------------------------------------------------------- friends

	/** A friendship record {"a":uid,"b":uid,"<uid>":{remark_name, shield}} (the side of each user). */
	private static JSONObject friendship(long x, long y) throws JSONException {
		for (JSONObject f : list(db.getJSONArray("friends"))) {
			if ((f.getLong("a") == x && f.getLong("b") == y) || (f.getLong("a") == y && f.getLong("b") == x)) {
				for (long u : new long[]{x, y}) {
					if (!f.has(String.valueOf(u))) {
						f.put(String.valueOf(u), new JSONObject().put("remark_name", "").put("shield", 0));
					}
				}
				return f;
			}
		}
		return null;
	}

	private static JSONObject userJson(JSONObject u, long my) throws JSONException {
		long uid = u.getLong("uid");
		JSONObject f = my == uid ? null : friendship(my, uid);
		JSONObject side = f == null ? null : f.getJSONObject(String.valueOf(my));
		String name = u.optString("nickname");
		String shown = side == null || side.getString("remark_name").isEmpty() ? name : side.getString("remark_name");
		String letter = shown.isEmpty() ? "#" : shown.substring(0, 1).toUpperCase();
		String[] pinyin = shown.isEmpty() ? null : PinyinHelper.toHanyuPinyinStringArray(shown.charAt(0));
		if (pinyin != null && pinyin.length > 0) {
			letter = pinyin[0].substring(0, 1).toUpperCase();
		}
		return both(new JSONObject(), "uid", uid, "nickname", name, "remark_name", shown,
				"avatar", u.optString("avatar"), "birthday", u.optString("birthday"), "city", u.optString("city"),
				"province", u.optString("province"), "gender", u.optInt("gender"), "custom_bg", u.optString("custom_bg"),
				"memorialday_shield", side == null ? 0 : side.getInt("shield"), "first_letter", letter.matches("[A-Z]") ? letter : "#", "firstletter", letter.matches("[A-Z]") ? letter : "#",
				"is_friend", f != null ? 1 : 0, "message", "", "message_id", 0);
	}

	private static JSONObject friendList(long my) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject r : list(db.getJSONArray("requests"))) {
			if (r.getLong("to") == my) {
				out.put(both(userJson(find("users", "uid", r.getLong("from")), my), "message", r.optString("message"), "message_id", r.getLong("id")));
			}
		}
		for (JSONObject f : list(db.getJSONArray("friends"))) {
			long other = f.getLong("a") == my ? f.getLong("b") : f.getLong("b") == my ? f.getLong("a") : 0;
			if (other != 0) {
				out.put(userJson(find("users", "uid", other), my));
			}
		}
		return ok().put("data", out);
	}

	private static JSONObject search(long my, String account, boolean byUid) throws JSONException {
		JSONObject u = null;
		if (!empty(account)) {
			u = byUid ? find("users", "uid", num(account)) : find("users", "login_name", account);
			if (u == null && !byUid) {
				u = find("users", "mobile", account);
			}
		}
		JSONArray out = new JSONArray();
		if (u != null) {
			JSONObject j = userJson(u, my);
			out.put(both(j, "is_my_friend", j.getInt("is_friend")));
		}
		return ok().put("data", out);
	}

	private static JSONObject friendRequest(long my, long to, String message) throws JSONException {
		if (to == my) {
			return fail("不能添加自己为好友", "You cannot add yourself");
		}
		if (find("users", "uid", to) == null) {
			return fail("用户不存在", "No such user");
		}
		if (friendship(my, to) != null) {
			return fail("你们已经是好友了", "You are friends already");
		}
		for (JSONObject r : list(db.getJSONArray("requests"))) {
			if (r.getLong("from") == to && r.getLong("to") == my) {
				return acceptRequest(my, r.getLong("id"));
			}
			if (r.getLong("from") == my && r.getLong("to") == to) {
				r.put("message", str(message));
				return ok();
			}
		}
		db.getJSONArray("requests").put(new JSONObject().put("id", ++nextId).put("from", my).put("to", to).put("message", str(message)));
		return ok();
	}

	private static JSONObject acceptRequest(long my, long id) throws JSONException {
		JSONObject r = find("requests", "id", id);
		if (r == null || r.getLong("to") != my) {
			return fail("好友请求不存在", "No such friend request");
		}
		remove("requests", r);
		if (friendship(my, r.getLong("from")) == null) {
			db.getJSONArray("friends").put(new JSONObject().put("a", r.getLong("from")).put("b", my));
		}
		return ok();
	}

	// ---------------------------------------------------------------- calendar

	private static JSONObject addOccasion(long my, Map<String, String> p) throws JSONException {
		String date = p.get("year") + pad(p.get("month")) + pad(p.get("day"));
		if (!date.matches("\\d{8}") || empty(p.get("name"))) {
			return fail("请选择日期和类型", "Choose a date and a type");
		}
		JSONObject o = new JSONObject().put("id", ++nextId).put("uid", my).put("content", p.get("name")).put("date", date)
				.put("private", "1".equals(p.get("is_private")));
		db.getJSONArray("occasions").put(o);
		return ok().put("data", new JSONArray().put(both(new JSONObject(), "id", o.getLong("id"), "content", p.get("name"), "date", date)));
	}

	private static JSONObject occasions(long my, long uid) throws JSONException {
		if (uid != my && friendship(my, uid) == null) {
			return fail("不是好友", "Not a friend");
		}
		JSONArray out = new JSONArray();
		for (JSONObject o : list(db.getJSONArray("occasions"))) {
			if (o.getLong("uid") == uid && (uid == my || !o.getBoolean("private"))) {
				out.put(both(new JSONObject(), "id", o.getLong("id"), "content", o.getString("content"), "date", o.getString("date")));
			}
		}
		return ok().put("data", out);
	}

	/** The month's birthdays and memorable days of me and my friends (not shielded), and its holidays. */
	private static JSONObject calendar(long my, int month) throws JSONException {
		String mm = pad(String.valueOf(month));
		String year = new SimpleDateFormat("yyyy").format(new Date());
		List<Long> people = new ArrayList<Long>();
		people.add(my);
		for (JSONObject f : list(db.getJSONArray("friends"))) {
			long other = f.getLong("a") == my ? f.getLong("b") : f.getLong("b") == my ? f.getLong("a") : 0;
			if (other != 0 && friendship(my, other).getJSONObject(String.valueOf(my)).getInt("shield") == 0) {
				people.add(other);
			}
		}
		JSONArray out = new JSONArray();
		for (long uid : people) {
			JSONObject u = find("users", "uid", uid);
			String birthday = u.optString("birthday");
			if (birthday.length() == 8 && birthday.substring(4, 6).equals(mm)) {
				out.put(occasion(u, my, year + birthday.substring(4), zh ? "生日" : "Birthday"));
			}
			for (JSONObject o : list(db.getJSONArray("occasions"))) {
				if (o.getLong("uid") == uid && (uid == my || !o.getBoolean("private")) && o.getString("date").substring(4, 6).equals(mm)) {
					out.put(occasion(u, my, year + o.getString("date").substring(4), o.getString("content")));
				}
			}
		}
		JSONArray holidays = new JSONArray();
		for (JSONObject h : list(seed.getJSONArray("holidays"))) {
			if (h.getString("date").startsWith(mm)) {
				holidays.put(new JSONObject().put("avatar", "").put("date", year + h.getString("date")).put("name", h.getString("name")));
			}
		}
		return ok().put("data", new JSONArray().put(new JSONObject().put("canlendar", out).put("holiday", holidays)));
	}

	private static JSONObject occasion(JSONObject u, long my, String date, String content) throws JSONException {
		JSONObject j = userJson(u, my);
		String b = u.optString("birthday");
		return both(new JSONObject(), "uid", j.getLong("uid"), "nickname", j.getString("nickname"), "remark_name", j.getString("remark_name"),
				"avatar", j.getString("avatar"), "birthday", b, "birthday_display", b.length() == 8 ? b.substring(0, 4) + "." + b.substring(4, 6) + "." + b.substring(6) : b,
				"date", date, "content", content, "city", j.getString("city"), "province", j.getString("province"),
				"gender", j.getInt("gender"), "custom_bg", j.getString("custom_bg"));
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", "ok").put("message", "");
	}

	private static JSONObject fail(String zhText, String enText) throws JSONException {
		return new JSONObject().put("result", "fail").put("message", zh ? zhText : enText);
	}

	private static JSONObject noBrand() throws JSONException {
		return fail("品牌或卡券不存在", "No such brand or card");
	}

	private static JSONObject noCard() throws JSONException {
		return fail("卡券不存在", "No such card");
	}

	/** Puts each key/value pair under its snake_case key and under its camelCase form as well. */
	private static JSONObject both(JSONObject o, Object... kv) throws JSONException {
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			o.put(k, kv[i + 1]);
			StringBuilder camel = new StringBuilder();
			for (String part : k.split("_")) {
				camel.append(camel.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
			}
			o.put(camel.toString(), kv[i + 1]);
		}
		return o;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	private static JSONArray prepend(JSONArray a, Object first) throws JSONException {
		JSONArray out = new JSONArray().put(first);
		for (int i = 0; i < a.length(); i++) {
			out.put(a.get(i));
		}
		return out;
	}

	private static JSONObject find(String table, String key, Object value) throws JSONException {
		if (value == null) {
			return null;
		}
		for (JSONObject o : list(db.getJSONArray(table))) {
			if (o.has(key) && o.get(key).toString().equals(value.toString())) {
				return o;
			}
		}
		return null;
	}

	/** A record of the table with this id that belongs to the user (field uid or owner). */
	private static JSONObject mine(String table, long id, long my) throws JSONException {
		JSONObject o = find(table, "id", id);
		return o != null && o.optLong(o.has("owner") ? "owner" : "uid") == my ? o : null;
	}

	private static void remove(String table, JSONObject o) throws JSONException {
		JSONArray a = db.getJSONArray(table);
		for (int i = 0; i < a.length(); i++) {
			if (a.get(i) == o) {
				a.remove(i);
				return;
			}
		}
	}

	private static long num(String s) {
		try {
			return s == null ? 0 : (long) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String pad(String s) {
		return s != null && s.length() == 1 ? "0" + s : str(s);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static Date today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static Date day(String yyyyMMdd) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
