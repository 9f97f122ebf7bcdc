/*
 * Keeps seeded passes in a static concurrent map, each guarded by synchronizing on its Pass, and
 * serves them over HTTP through handle. GET /stamp/<passId> is parked in the pass's waiting list
 * until deviceStamp records a device stamp and answers it; a stamp made while no phone waits is
 * counted in unreported, so the next GET is answered at once. Other paths decode a ParamBundle
 * body and answer getPassInfo, getPassInfoBatch, or stampFromH5, which records a stamp only when
 * number equals the pass's code. Each static helper first calls delegate, which invokes the
 * same-named method reflectively on the system class loader's copy, so callers in another loader
 * share that copy's map.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;

import cn.base.lib.net.DataReader;
import cn.base.lib.net.DataWriter;
import cn.base.lib.net.ParamBundle;
import cn.base.lib.net.StreamUtil;

/**
 * Stand-in for the pass server of the pass-verification SDK (ServerConfig's release and test
 * hosts). It keeps passes and their stamps. Actions are POST /<action> with a ParamBundle body
 * (DataWriter format) and answer a ParamBundle; a refusal is HTTP 400 with its message as text:
 * getPassInfo {passId}, getPassInfoBatch {passIds}, stampFromH5 {passId, number (the stamp's code),
 * input (amount), sequenceId}. GET /stamp/<passId> waits until the stamp device reports the pass
 * (deviceStamp) and answers {result:0}.
 *
 * Tests seed and read it through the static helpers; like StandInServer, they run in the system
 * class loader's copy of this class, the one that serves the requests.
 */
public final class PassServer {

	/** A pass and what the stamp device and the server know of it. */
	private static final class Pass {
		final String id;
		final String userId;
		final boolean amount;
		/** The code the merchant's stamp gives for this pass. */
		final String code;
		/** The verification data sent by sound and NFC. */
		final byte[] data = new byte[16];
		final String token;
		final long endTime = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
		final long periodEnd = System.currentTimeMillis() + 24L * 3600 * 1000;
		/** Stamps put on the pass: {number, input, "device" or "code"}. */
		final List<String[]> stamps = new ArrayList<String[]>();
		final List<HttpExchange> waiting = new ArrayList<HttpExchange>();
		int unreported;

		Pass(String id, String userId, boolean amount, String code) {
			this.id = id;
			this.userId = userId;
			this.amount = amount;
			this.code = code;
			new SecureRandom().nextBytes(data);
			this.token = "QR-" + id;
		}
	}

	private static final Map<String, Pass> passes = new ConcurrentHashMap<String, Pass>();

	private PassServer() {
	}

	/** Seeds a pass; an amount pass asks for the amount before it is sent; code is what its stamp gives. */
	public static void addPass(String passId, String userId, boolean amount, String code) {
		if (delegate("addPass", passId, userId, amount, code) == NO_DELEGATE) {
			passes.put(passId, new Pass(passId, userId, amount, code));
		}
	}

	/** The pass's verification data, which the SDK sends by sound and NFC. */
	public static byte[] passData(String passId) {
		Object d = delegate("passData", passId);
		return d != NO_DELEGATE ? (byte[]) d : passes.get(passId).data.clone();
	}

	/** The stamps put on the pass, oldest first: {number, input, "device" or "code"}. */
	@SuppressWarnings("unchecked")
	public static List<String[]> stamps(String passId) {
		Object d = delegate("stamps", passId);
		if (d != NO_DELEGATE) {
			return (List<String[]>) d;
		}
		Pass p = passes.get(passId);
		synchronized (p) {
			return new ArrayList<String[]>(p.stamps);
		}
	}

	/**
	 * What the merchant's stamp device gives for a payload it received (the pass's data first): the
	 * pass's code, or null for data of no pass.
	 */
	public static String codeFor(byte[] payload) {
		Object d = delegate("codeFor", (Object) payload);
		if (d != NO_DELEGATE) {
			return (String) d;
		}
		for (Pass p : passes.values()) {
			if (payload.length >= p.data.length && Arrays.equals(Arrays.copyOf(payload, p.data.length), p.data)) {
				return p.code;
			}
		}
		return null;
	}

	/** Whether a phone is waiting (GET /stamp/<passId>) for the pass's stamp. */
	public static boolean isWaiting(String passId) {
		Object d = delegate("isWaiting", passId);
		if (d != NO_DELEGATE) {
			return (Boolean) d;
		}
		Pass p = passes.get(passId);
		synchronized (p) {
			return !p.waiting.isEmpty();
		}
	}

	/** The stamp device that received the pass (by sound) stamps it and reports it to the server. */
	public static void deviceStamp(String passId) {
		if (delegate("deviceStamp", passId) != NO_DELEGATE) {
			return;
		}
		Pass p = passes.get(passId);
		List<HttpExchange> waiting;
		synchronized (p) {
			p.stamps.add(new String[] {p.code, null, "device"});
			waiting = new ArrayList<HttpExchange>(p.waiting);
			p.waiting.clear();
			if (waiting.isEmpty()) {
				p.unreported++;
			}
		}
		for (HttpExchange ex : waiting) {
			try {
				reply(ex, stamped());
			} catch (IOException e) {
				// the phone gave up waiting
			}
		}
	}

	private static ParamBundle stamped() {
		ParamBundle r = new ParamBundle();
		r.put("result", 0);
		return r;
	}

	private static final Object NO_DELEGATE = new Object();

	/**
	 * Runs the method in the system class loader's copy of this class (where StandInServer serves
	 * the requests), unless this is that copy.
	 */
	private static Object delegate(String method, Object... args) {
		try {
			Class<?> c = ClassLoader.getSystemClassLoader().loadClass(PassServer.class.getName());
			if (c == PassServer.class) {
				return NO_DELEGATE;
			}
			for (java.lang.reflect.Method m : c.getMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					return m.invoke(null, args);
				}
			}
			return NO_DELEGATE;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/stamp/")) {
			StreamUtil.readFully(ex.getRequestBody(), -1);
			Pass p = passes.get(path.substring("/stamp/".length()));
			if (p == null) {
				refuse(ex, 404, "凭证不存在");
				return;
			}
			synchronized (p) {
				if (p.unreported == 0) {
					// answered by deviceStamp, on another thread
					p.waiting.add(ex);
					return;
				}
				p.unreported--;
			}
			reply(ex, stamped());
			return;
		}
		ParamBundle req;
		try {
			InputStream in = ex.getRequestBody();
			req = (ParamBundle) new DataReader(new ByteArrayInputStream(StreamUtil.readFully(in, -1))).readObject();
		} catch (Exception e) {
			refuse(ex, 400, "请求格式错误");
			return;
		}
		String action = path.substring(path.lastIndexOf('/') + 1);
		if ("getPassInfo".equals(action)) {
			Pass p = passes.get(String.valueOf(req.getString("passId")));
			if (p == null) {
				refuse(ex, 400, "凭证不存在");
				return;
			}
			ParamBundle r = new ParamBundle();
			r.put("pass", info(p));
			reply(ex, r);
		} else if ("getPassInfoBatch".equals(action)) {
			List<Object> found = new ArrayList<Object>();
			String[] ids = req.getStringArray("passIds");
			for (int i = 0; ids != null && i < ids.length; i++) {
				Pass p = passes.get(ids[i]);
				if (p != null) {
					ParamBundle one = new ParamBundle();
					one.put("pass", info(p));
					found.add(one);
				}
			}
			ParamBundle r = new ParamBundle();
			r.put("size", found.size());
			r.put("passArray", found.toArray());
			reply(ex, r);
		} else if ("stampFromH5".equals(action)) {
			Pass p = passes.get(String.valueOf(req.getString("passId")));
			if (p == null) {
				refuse(ex, 400, "凭证不存在");
				return;
			}
			ParamBundle r = new ParamBundle();
			if (!p.code.equals(req.getString("number"))) {
				r.put("result", 1);
				r.put("error", "验证码错误");
			} else {
				synchronized (p) {
					p.stamps.add(new String[] {req.getString("number"), req.getString("input"), "code"});
				}
				r.put("result", 0);
			}
			reply(ex, r);
		} else {
			refuse(ex, 404, "未知操作：" + action);
		}
	}

	private static ParamBundle info(Pass p) {
		ParamBundle no2 = new ParamBundle();
		no2.put("m_content", p.userId);
		ParamBundle offline = new ParamBundle();
		offline.put("data", p.data);
		offline.put("code", p.token);
		offline.put("periodEnd", p.periodEnd);
		ParamBundle pass = new ParamBundle();
		pass.put("_id", p.id);
		pass.put("no2", no2);
		pass.put("stamp", p.amount ? new String[] {"input"} : new String[] {"code"});
		pass.put("e_time_ori", p.endTime);
		pass.put("offline", offline);
		return pass;
	}

	private static void reply(HttpExchange ex, ParamBundle body) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		new DataWriter(bout).writeObject(body);
		send(ex, 200, "application/octet-stream", bout.toByteArray());
	}

	private static void refuse(HttpExchange ex, int status, String message) throws IOException {
		send(ex, status, "text/plain; charset=utf-8", message.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			ex.close();
		}
	}
}
