// Stands in for the app's REST server: a small working replacement on the JDK's HttpServer and Gson,
// keeping accounts, résumés, jobs and the rest in memory. Seed: seed.json beside this file; reference lists: src/main/sql/kgz.sql.
package com.drasarel.kgz.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The stand-in API server. {@code main} starts it on 127.0.0.1 (port argument, default 8090); tests use {@link #start(int)}.
 * Envelope: flag (0 FAIL, 1 SUCCESS, 2 = résumé does not meet the job), info/Info, Datas, Page, Count (= total pages).
 * Every request is answered with HTTP 200 and JSON; paths are matched without case and with doubled slashes collapsed.
 */
public class ApiServer {

	static final int PAGE_SIZE = 10;
	static final String[] SERVERS = { "新浪微博", "QQ", "", "人人网" };

	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").disableHtmlEscaping().create();
	private final Random random = new Random();
	private final HttpServer http;
	private final RefData ref;
	private int nextId = 1000;

	// state
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<JsonObject> jobs = new ArrayList<>();
	private final Map<String, JsonObject> companies = new HashMap<>();
	private JsonObject seed;
	private final List<Record> favourites = new ArrayList<>();
	private final List<Record> interviews = new ArrayList<>();
	private final List<Record> recommends = new ArrayList<>();
	private final List<Record> binds = new ArrayList<>();
	private final List<Message> messages = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private Map<String, String[]> hometowns;

	static class Account {
		int ID;
		String Mobile, Password, RealName, Email, Image, Token, BaiDuToken, RongCloudToken;
		boolean isVIP, appliedVIP;
		Resume resume;
	}

	static class Resume {
		int ID;
		String gender, birthYear, education, experience, marriage, status, hometownID, realName, description, school,
				specialty, startTime, leaveTime, idNumber, currentResidence, residence;
		int salary = -1;
		Date created = new Date();
		List<Place> places = new ArrayList<>();
		List<String> positions = new ArrayList<>();
		List<Work> works = new ArrayList<>();
	}

	static class Place {
		int ID;
		String cityPY, regionCode, hotspotCode;
	}

	static class Work {
		int ID;
		String CompanyName, Position, StartTime, LeaveTime;
	}

	/** Favourite, interview booking, referral or OAuth binding of an account. */
	static class Record {
		int ID, account, status, server;
		String jobId, realName, phone, openID;
		Date created = new Date();
	}

	/** A message to an account: an interview feedback (feedback = true) or a notice. */
	static class Message {
		int ID, account, type, interviewStatus;
		boolean feedback;
		String jobId, content, typeShow, statusShow, url;
		Date created = new Date();
	}

	/** Case-insensitive request parameters (query, form body or multipart text parts; the last value wins). */
	static class Params {
		final Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		byte[] file;

		String get(String key) {
			return map.get(key);
		}

		boolean has(String key) {
			String v = map.get(key);
			return v != null && !v.trim().isEmpty();
		}

		int page() {
			try {
				return Math.max(1, Integer.parseInt(map.get("pageIndex")));
			} catch (Exception e) {
				return 1;
			}
		}
	}

	private ApiServer(int port) throws IOException {
		ref = RefData.load();
		loadSeed();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "kgz-api-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port). */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code "sent" to a mobile (null if none is pending). */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** The push (Baidu) and IM (RongCloud) tokens the server holds for an account: {BaiDuToken, RongCloudToken}. */
	public synchronized String[] pushTokens(String mobile) {
		Account a = findAccount(mobile);
		return new String[] { a.BaiDuToken, a.RongCloudToken };
	}

	public static void main(String[] args) {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("KGZ stand-in API server on http://127.0.0.1:" + server.port() + "/  (demo account 13800000000 / 123456)");
	}

	/* ------------------------------------------------------------------------------------------ seed */

	private void loadSeed() throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("seed.json");
		if (in == null)
			in = new FileInputStream("stubs/com/drasarel/kgz/server/seed.json");
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		}
		for (JsonElement e : seed.getAsJsonArray("companies"))
			companies.put(e.getAsJsonObject().get("ID").getAsString(), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("jobs"))
			jobs.add(e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject a = e.getAsJsonObject();
			Account account = newAccount(a.get("Mobile").getAsString(), a.get("Password").getAsString(), a.get("RealName").getAsString());
			account.Email = a.get("Email").getAsString();
			JsonObject r = a.getAsJsonObject("Resume");
			Resume resume = account.resume;
			resume.gender = r.get("Gender").getAsString();
			resume.birthYear = r.get("BirthdayYear").getAsString();
			resume.education = r.get("Education").getAsString();
			resume.experience = r.get("WorkExperience").getAsString();
			resume.marriage = r.get("Marriage").getAsString();
			resume.status = r.get("Status").getAsString();
			resume.salary = r.get("Salary").getAsInt();
			resume.description = r.get("Description").getAsString();
			resume.school = r.get("School").getAsString();
			resume.specialty = r.get("Specialty").getAsString();
			resume.startTime = r.get("StartTime").getAsString();
			resume.leaveTime = r.get("LeaveTime").getAsString();
			for (JsonElement p : r.getAsJsonArray("Places")) {
				Place place = new Place();
				JsonObject o = p.getAsJsonObject();
				place.cityPY = o.get("CityPY").getAsString();
				place.regionCode = o.get("RegionCode").getAsString();
				place.hotspotCode = o.get("HotspotCode").getAsString();
				place.ID = nextId++;
				resume.places.add(place);
			}
			for (JsonElement p : r.getAsJsonArray("Positions"))
				resume.positions.add(p.getAsString());
			for (JsonElement w : r.getAsJsonArray("Works")) {
				Work work = gson.fromJson(w, Work.class);
				work.ID = nextId++;
				resume.works.add(work);
			}
		}
	}

	private Account newAccount(String mobile, String password, String realName) {
		Account a = new Account();
		a.ID = nextId++;
		a.Mobile = mobile;
		a.Password = password;
		a.RealName = realName;
		a.Token = UUID.randomUUID().toString().replace("-", "");
		a.resume = new Resume();
		a.resume.ID = nextId++;
		a.resume.realName = realName;
		accounts.add(a);
		Message m = new Message();
		m.ID = nextId++;
		m.account = a.ID;
		m.typeShow = "系统通知";
		m.content = "欢迎使用快工作，完善简历可以更快找到好工作！";
		messages.add(m);
		return a;
	}

	/* ------------------------------------------------------------------------------------------ HTTP */

	private void handle(HttpExchange ex) throws IOException {
		try {
			// the app sends "//api/...", which java.net.URI reads as an authority: take the request line as it came
			String uri = ex.getRequestURI().toString();
			String path = (uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri).replaceAll("/+", "/");
			Params p = params(ex);
			String base = "http://" + (ex.getRequestHeaders().getFirst("Host") == null ? "127.0.0.1:" + port()
					: ex.getRequestHeaders().getFirst("Host")) + "/";
			String lower = path.toLowerCase();
			if (lower.startsWith("/img/")) {
				send(ex, "image/png", image(path.substring(5)));
			} else if (lower.startsWith("/files/") && files.containsKey(path.substring(7))) {
				send(ex, "image/jpeg", files.get(path.substring(7)));
			} else if (lower.startsWith("/page/")) {
				send(ex, "text/html; charset=utf-8", page(path.substring(6)).replace("{host}", base).getBytes(StandardCharsets.UTF_8));
			} else {
				Object result;
				synchronized (this) {
					result = route(lower, p);
				}
				String json = gson.toJson(result).replace("{host}", base);
				send(ex, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, "application/json; charset=utf-8", gson.toJson(fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Params params(HttpExchange ex) throws IOException {
		Params p = new Params();
		String uri = ex.getRequestURI().toString();
		decode(uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null, p);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		InputStream in = ex.getRequestBody();
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		byte[] body = buf.toByteArray();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data"))
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
		else if (type != null && type.startsWith("application/x-www-form-urlencoded"))
			decode(new String(body, StandardCharsets.UTF_8), p);
		return p;
	}

	private static void decode(String query, Params p) throws UnsupportedEncodingException {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			p.map.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	/** Text parts become parameters; a part with a filename becomes the uploaded file. */
	private static void multipart(byte[] body, String boundary, Params p) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delim, 0);
		while (start >= 0) {
			int from = start + delim.length + 2; // skip CRLF
			int next = indexOf(body, delim, from);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, from, headEnd - from, StandardCharsets.UTF_8);
				int end = next - 2; // CRLF before the delimiter
				byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
				System.arraycopy(body, headEnd + 4, content, 0, content.length);
				String name = attr(head, "name");
				if (attr(head, "filename") != null)
					p.file = content;
				else if (name != null)
					p.map.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0)
			i = head.indexOf(";" + name + "=\"");
		if (i < 0)
			return null;
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** A solid placeholder PNG whose colour follows the name. */
	private static byte[] image(String name) throws IOException {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < 120; x++)
			for (int y = 0; y < 120; y++)
				img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private String page(String name) {
		if (name.startsWith("job/")) {
			JsonObject job = job(name.substring(4));
			if (job != null)
				return "<html><body><h3>" + job.get("Name").getAsString() + "</h3>" + job.get("Description").getAsString() + "</body></html>";
		}
		JsonObject pages = seed.getAsJsonObject("pages");
		return pages.has(name) ? pages.get(name).getAsString() : "<html><body>404</body></html>";
	}

	/* ------------------------------------------------------------------------------------------ routes */

	private Object route(String path, Params p) {
		String id = null;
		Object result = call(path, null, p);
		if (result == null && path.lastIndexOf('/') > 0) {
			id = path.substring(path.lastIndexOf('/') + 1);
			result = call(path.substring(0, path.lastIndexOf('/')), id, p);
		}
		return result != null ? result : fail("未知接口: " + path);
	}

	/** Answers one API path (id = the trailing path segment of ".../Delete/{id}" paths); null if the path is unknown. */
	private Object call(String path, String id, Params p) {
		switch (path) {
		// accounts
		case "/api/accounts/login":
			return login(p);
		case "/api/accounts/add":
			return register(p);
		case "/api/accounts/isexistmobile":
			return findAccount(p.get("MobilePhone")) != null ? ok("该手机号已注册") : fail("该手机号未注册");
		case "/api/accounts/sendmobilecode":
			return sendCode(p.get("Mobile"));
		case "/api/accounts/resetpassword":
			return resetPassword(p);
		case "/api/accounts/updatepassword":
			return updatePassword(p);
		case "/api/accounts/update":
			return updateAccount(p);
		case "/api/accounts/get":
			return auth(p) == null ? fail("请先登录") : user(auth(p), "");
		case "/api/accounts/uploadavatar":
			return uploadAvatar(p);
		case "/api/accounts/oauthlogin":
			return oauthLogin(p);
		case "/api/accounts/oauthloginupdateuserinfo":
			return oauthRegister(p);
		case "/api/accounts/oauthbind":
			return oauthBind(p);
		case "/api/accounts/oauthbindlist":
			return oauthBindList(p);
		case "/api/accounts/oauthbinddelete":
			return deleteRecord(binds, id, p);
		case "/api/accounts/setbaidutoken":
			return setToken(p, true);
		case "/api/accounts/getrongcloudtoken":
			return rongToken(p);
		case "/api/accounts/setrongcloudtoken":
			return setToken(p, false);
		// jobs
		case "/api/jobs/getlist":
			return jobList(p);
		case "/api/jobs/get":
			return jobGet(p);
		case "/api/jobs/getsimilarlist":
			return similarList(p);
		case "/api/companies/get":
			return companyGet(p);
		case "/api/favoritejob/add":
			return favouriteAdd(p);
		case "/api/favoritejob/getlist":
			return recordJobs(favourites, p, null);
		case "/api/favoritejob/delete":
			return deleteRecord(favourites, id, p);
		case "/api/interviewjob/add":
			return interviewAdd(p);
		case "/api/interviewjob/getlist":
			return recordJobs(interviews, p, p.get("StatusOfInterview"));
		case "/api/interviewjob/delete":
			return deleteRecord(interviews, id, p);
		case "/api/recommendjob/add":
			return recommendAdd(p);
		case "/api/recommendjob/getlist":
			return recommendList(p);
		case "/api/recommendjob/delete":
			return deleteRecord(recommends, id, p);
		// messages, help page, customer service
		case "/api/message/getinterviewlist":
			return messageList(p, true);
		case "/api/message/getlist":
			return messageList(p, false);
		case "/api/message/delete":
			return messageDelete(p, id);
		case "/api/message/deleteall":
			return messageDeleteAll(p);
		case "/api/message/getapplist":
			return articles(p);
		case "/api/jobshelp/getpage": {
			Map<String, Object> m = ok("");
			m.put("Info", seed.get("help"));
			return m;
		}
		case "/api/privateletter/getlist": {
			Map<String, Object> m = ok("");
			m.put("Datas", seed.get("customerService"));
			return m;
		}
		// résumé
		case "/api/resumes/getbyuserid":
			return auth(p) == null ? fail("请先登录") : resume(auth(p));
		case "/api/resumes/update":
			return resumeUpdate(p);
		case "/api/resumes/updatedescription":
			return resumeDescription(p);
		case "/api/resumeworkplace/get":
			return placeList(p);
		case "/api/resumeworkplace/add":
			return placeAdd(p);
		case "/api/resumeworkplace/delete":
			return placeDelete(p, id);
		case "/api/resumeposition/get":
			return positionList(p);
		case "/api/resumeposition/add":
			return positionAdd(p);
		case "/api/resumeposition/delete":
			return positionDelete(p, id);
		case "/api/resumeworkexperience/getresumeworkexperience":
			return workList(p);
		case "/api/resumeworkexperience/get":
			return workGet(p, id);
		case "/api/resumeworkexperience/add":
			return workSave(p, null);
		case "/api/resumeworkexperience/update":
			return id == null ? null : workSave(p, id);
		case "/api/resumeworkexperience/delete":
			return workDelete(p, id);
		default:
			return null;
		}
	}

	/* ------------------------------------------------------------------------------------------ envelope */

	private static Map<String, Object> env(int flag, String info) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("flag", flag);
		m.put("info", info);
		m.put("Info", info);
		m.put("Datas", new ArrayList<>());
		m.put("Page", 1);
		m.put("Count", 1);
		return m;
	}

	static Map<String, Object> ok(String info) {
		return env(1, info);
	}

	static Map<String, Object> fail(String info) {
		return env(0, info);
	}

	/** One page of list (Page = page returned, Count = total pages, at least 1). */
	private static Map<String, Object> paged(List<?> list, int page) {
		int count = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		Map<String, Object> m = ok("");
		if (page > count) {
			m.put("Page", count);
			m.put("Count", count);
			return m;
		}
		m.put("Datas", new ArrayList<>(list.subList((page - 1) * PAGE_SIZE, Math.min(list.size(), page * PAGE_SIZE))));
		m.put("Page", page);
		m.put("Count", count);
		return m;
	}

	private static String fmt(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}

	/* ------------------------------------------------------------------------------------------ accounts */

	private Account findAccount(String mobile) {
		for (Account a : accounts)
			if (a.Mobile.equals(mobile))
				return a;
		return null;
	}

	private Account account(int id) {
		for (Account a : accounts)
			if (a.ID == id)
				return a;
		return null;
	}

	/** The account of AccountID + token, or null. */
	private Account auth(Params p) {
		for (Account a : accounts)
			if (String.valueOf(a.ID).equals(p.get("AccountID")) && a.Token.equals(p.get("token")))
				return a;
		return null;
	}

	private Map<String, Object> user(Account a, String info) {
		Map<String, Object> m = ok(info);
		m.put("ID", a.ID);
		m.put("Token", a.Token);
		m.put("token", a.Token);
		m.put("RealName", a.RealName);
		m.put("Mobile", a.Mobile);
		m.put("Email", a.Email);
		m.put("Image", a.Image);
		m.put("isVIP", a.isVIP);
		return m;
	}

	private Object login(Params p) {
		Account a = findAccount(p.get("Mobile"));
		if (a == null || !a.Password.equals(p.get("Password")))
			return fail("手机号或密码错误");
		return user(a, "登录成功");
	}

	private Object sendCode(String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}"))
			return fail("手机号码格式不正确");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		// No SMS is sent here; the code is only printed to standard output and kept in codes,
		// where lastCode reads it and checkCode uses it up.
		System.out.println("[SMS] " + mobile + " 验证码: " + code);
		return ok("验证码已发送");
	}

	/** Checks and uses up the SMS code of mobile. */
	private boolean checkCode(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile)))
			return false;
		codes.remove(mobile);
		return true;
	}

	private Object register(Params p) {
		String mobile = p.get("Mobile");
		if (findAccount(mobile) != null)
			return fail("该手机号已注册");
		if (!p.has("Password"))
			return fail("请输入密码");
		if (!checkCode(mobile, p.get("ValidateCode")))
			return fail("验证码错误");
		Account a = newAccount(mobile, p.get("Password"), p.get("RealName"));
		Resume r = a.resume;
		r.gender = p.get("Gender");
		r.birthYear = p.get("BirthdayYear");
		r.education = p.get("Education");
		r.experience = p.get("WorkExperience");
		return user(a, "注册成功");
	}

	private Object resetPassword(Params p) {
		Account a = findAccount(p.get("MobilePhone"));
		if (a == null)
			return fail("该手机号未注册");
		if (!checkCode(a.Mobile, p.get("ValidateCode")))
			return fail("验证码错误");
		if (!p.has("Password"))
			return fail("请输入密码");
		a.Password = p.get("Password");
		return ok("密码已重置");
	}

	private Object updatePassword(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		if (!a.Password.equals(p.get("OldPassword")))
			return fail("原密码错误");
		if (!p.has("Password"))
			return fail("请输入新密码");
		a.Password = p.get("Password");
		return ok("密码修改成功");
	}

	private Object updateAccount(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		if (p.get("Email") != null)
			a.Email = p.get("Email");
		if (p.get("RealName") != null) {
			a.RealName = p.get("RealName");
			a.resume.realName = a.RealName;
		}
		return ok("修改成功");
	}

	private Object uploadAvatar(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		if (p.file == null || p.file.length == 0)
			return fail("没有收到图片");
		String name = "avatar-" + a.ID + "-" + (nextId++) + ".jpg";
		files.put(name, p.file);
		a.Image = "{host}files/" + name;
		Map<String, Object> m = ok("上传成功");
		m.put("ImageUrl", a.Image);
		return m;
	}

	private Record bind(String server, String openID) {
		for (Record r : binds)
			if (String.valueOf(r.server).equals(server) && r.openID.equals(openID))
				return r;
		return null;
	}

	private Object oauthLogin(Params p) {
		Record b = bind(p.get("Server"), p.get("openID"));
		if (b == null || !p.has("openID"))
			return fail("该账号尚未绑定手机号");
		return user(account(b.account), "登录成功");
	}

	private Record addBind(Account a, Params p) {
		Record r = new Record();
		r.ID = nextId++;
		r.account = a.ID;
		r.server = Integer.parseInt(p.get("Server"));
		r.openID = p.get("openID");
		binds.add(r);
		return r;
	}

	private Object oauthRegister(Params p) {
		String mobile = p.get("Mobile");
		if (!p.has("openID") || !p.has("Server"))
			return fail("缺少第三方账号");
		if (bind(p.get("Server"), p.get("openID")) != null)
			return fail("该第三方账号已绑定");
		if (!checkCode(mobile, p.get("ValidateCode")))
			return fail("验证码错误");
		Account a = findAccount(mobile);
		if (a != null && !a.Password.equals(p.get("Password")))
			return fail("该手机号已注册，密码错误");
		if (a == null) {
			if (!p.has("Password"))
				return fail("请输入密码");
			a = newAccount(mobile, p.get("Password"), p.get("RealName"));
		}
		addBind(a, p);
		return user(a, "绑定成功");
	}

	private Object oauthBind(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		Record b = bind(p.get("Server"), p.get("openID"));
		if (b != null)
			return b.account == a.ID ? ok("已绑定") : fail("该第三方账号已绑定其他手机号");
		addBind(a, p);
		return ok("绑定成功");
	}

	private Object oauthBindList(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		List<Map<String, Object>> list = new ArrayList<>();
		for (Record r : binds)
			if (r.account == a.ID) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("ID", r.ID);
				m.put("Server", r.server);
				m.put("ServerName", r.server < SERVERS.length ? SERVERS[r.server] : "");
				list.add(m);
			}
		Map<String, Object> m = ok("");
		m.put("Datas", list);
		return m;
	}

	private Object setToken(Params p, boolean baidu) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		if (baidu)
			a.BaiDuToken = p.get("BaiDuToken");
		else
			a.RongCloudToken = p.get("RongCloudToken");
		return ok("");
	}

	private Object rongToken(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		if (a.RongCloudToken == null)
			a.RongCloudToken = "rong-" + a.ID + "-" + UUID.randomUUID().toString().substring(0, 8);
		Map<String, Object> m = ok("");
		m.put("RongCloudToken", a.RongCloudToken);
		return m;
	}

	/** Deletes the signed-in account's record with this id (favourite, booking, referral, binding). */
	private Object deleteRecord(List<Record> list, String id, Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		for (Record r : list)
			if (r.account == a.ID && String.valueOf(r.ID).equals(id)) {
				list.remove(r);
				return ok("删除成功");
			}
		return fail("记录不存在");
	}

	/* ------------------------------------------------------------------------------------------ jobs */

	private JsonObject job(String id) {
		for (JsonObject j : jobs)
			if (j.get("ID").getAsString().equals(id))
				return j;
		return null;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private Record record(List<Record> list, Account a, String jobId) {
		if (a != null)
			for (Record r : list)
				if (r.account == a.ID && r.jobId.equals(jobId))
					return r;
		return null;
	}

	/** A job as the app reads it: the seed fields plus display texts and the signed-in account's flags. */
	private JsonObject jobJson(JsonObject seedJob, Account a) {
		JsonObject j = seedJob.deepCopy();
		String id = str(seedJob, "ID");
		j.addProperty("flag", 1);
		j.addProperty("info", "");
		j.addProperty("JobID", id);
		j.addProperty("Area", ref.placeName(str(seedJob, "CityPY"), str(seedJob, "RegionCode"), null));
		j.addProperty("Salary", ref.value("Salary", str(seedJob, "SalaryID")));
		j.addProperty("Education", ref.value("Education", str(seedJob, "EducationID")));
		j.addProperty("WorkExperience", ref.value("Experience", str(seedJob, "WorkExperienceID")));
		j.addProperty("JobType", ref.value("Attribute", str(seedJob, "JobTypeID")));
		JsonObject company = companies.get(str(seedJob, "CompanyID"));
		j.addProperty("CompanyName", company == null ? "" : str(company, "Name"));
		j.addProperty("isFavourite", record(favourites, a, id) != null);
		j.addProperty("isInterview", record(interviews, a, id) != null);
		j.addProperty("isRecommend", !str(seedJob, "AwardInfo").isEmpty());
		j.addProperty("ShareLink", "{host}page/job/" + id);
		j.addProperty("ShareInfo", "我在快工作发现了一个好岗位：" + str(seedJob, "Name") + "，" + str(j, "Salary") + "/月");
		return j;
	}

	/** Whether a job passes every search parameter the app sends (absent / 不限 / -1 = any). */
	private boolean matches(JsonObject j, Params p) {
		String v;
		if (!ref.any("Gender", v = p.get("Gender")) && !str(j, "Gender").isEmpty() && !str(j, "Gender").equals(v))
			return false;
		if (!ref.any(null, v = p.get("Birthday"))) {
			int age = Calendar.getInstance().get(Calendar.YEAR) - num(v, 0);
			int min = num(str(j, "AgeMin"), 0), max = num(str(j, "AgeMax"), 0);
			if ((min > 0 && age < min) || (max > 0 && age > max))
				return false;
		}
		if (!ref.any("Education", v = p.get("Education")) && num(str(j, "EducationID"), 0) > num(v, 0))
			return false;
		if (!ref.any("Experience", v = p.get("WorkExperience")) && num(str(j, "WorkExperienceID"), 0) > num(v, 0))
			return false;
		for (String key : new String[] { "CityPY", "RegionCode", "HotspotCode" })
			if (!ref.any(null, v = p.get(key)) && !v.equals(str(j, key)))
				return false;
		if (!ref.any(null, v = p.get("PositionID"))) {
			Map<String, String> pos = ref.position(v);
			boolean whole = pos != null && v.equals(pos.get("ParentID"));
			if (whole ? !v.equals(ref.category(str(j, "PositionID"))) : !v.equals(str(j, "PositionID")))
				return false;
		}
		if (!ref.any("Salary", v = p.get("Salary")) && !v.equals(str(j, "SalaryID")))
			return false;
		if (!ref.any("Attribute", v = p.get("JobType")) && !v.equals(str(j, "JobTypeID")))
			return false;
		if (!ref.any(null, v = p.get("Tag")) && !("|" + str(j, "Welfare") + "|").contains("|" + v + "|"))
			return false;
		if ("1".equals(p.get("statusOfJobAward")) && str(j, "AwardInfo").isEmpty())
			return false;
		return true;
	}

	private static double distance(JsonObject j, double lat, double lng) {
		double dLat = j.get("Lat").getAsDouble() - lat, dLng = (j.get("Lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
		return dLat * dLat + dLng * dLng;
	}

	private Object jobList(Params p) {
		Account a = auth(p);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject j : jobs)
			if (matches(j, p))
				found.add(j);
		if (p.has("Lat") && p.has("Lng")) {
			final double lat = Double.parseDouble(p.get("Lat")), lng = Double.parseDouble(p.get("Lng"));
			Collections.sort(found, Comparator.comparingDouble(j -> distance(j, lat, lng)));
		}
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject j : found)
			out.add(jobJson(j, a));
		return paged(out, p.page());
	}

	private Object jobGet(Params p) {
		JsonObject j = job(p.get("JobID"));
		if (j == null)
			return fail("该岗位不存在或已下线");
		return jobJson(j, auth(p));
	}

	private Object similarList(Params p) {
		JsonObject job = job(p.get("JobID"));
		if (job == null)
			return fail("该岗位不存在或已下线");
		String category = ref.category(str(job, "PositionID"));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject j : jobs)
			if (j != job && category != null && category.equals(ref.category(str(j, "PositionID"))))
				out.add(jobJson(j, auth(p)));
		return paged(out, p.page());
	}

	private Object companyGet(Params p) {
		JsonObject c = companies.get(p.get("CompanyID"));
		if (c == null)
			return fail("该公司不存在");
		Map<String, Object> m = ok("");
		for (Map.Entry<String, JsonElement> e : c.entrySet())
			m.put(e.getKey(), e.getValue().getAsString());
		return m;
	}

	private Object favouriteAdd(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		if (job(p.get("JobID")) == null)
			return fail("该岗位不存在或已下线");
		if (record(favourites, a, p.get("JobID")) != null)
			return fail("已收藏");
		Record r = new Record();
		r.ID = nextId++;
		r.account = a.ID;
		r.jobId = p.get("JobID");
		favourites.add(r);
		return ok("收藏成功");
	}

	/** Favourites or bookings of the account as jobs: ID = record id, JobID = job id. */
	private Object recordJobs(List<Record> list, Params p, String status) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		List<JsonObject> out = new ArrayList<>();
		for (int i = list.size() - 1; i >= 0; i--) {
			Record r = list.get(i);
			JsonObject j = job(r.jobId);
			if (r.account != a.ID || j == null || (status != null && !"-1".equals(status) && !status.equals(String.valueOf(r.status))))
				continue;
			JsonObject o = jobJson(j, a);
			o.addProperty("ID", String.valueOf(r.ID));
			o.addProperty("JobID", r.jobId);
			out.add(o);
		}
		return paged(out, p.page());
	}

	/** Whether the résumé meets the job's gender, age, education and experience requirements. */
	private boolean meets(Resume r, JsonObject j) {
		if (!str(j, "Gender").isEmpty() && !str(j, "Gender").equals(r.gender))
			return false;
		int edu = num(str(j, "EducationID"), 0), exp = num(str(j, "WorkExperienceID"), 0);
		if ((edu > 0 && num(r.education == null ? "" : r.education, -1) < edu) || (exp > 0 && num(r.experience == null ? "" : r.experience, -1) < exp))
			return false;
		if (r.birthYear != null && num(r.birthYear, 0) > 0) {
			int age = Calendar.getInstance().get(Calendar.YEAR) - num(r.birthYear, 0);
			int min = num(str(j, "AgeMin"), 0), max = num(str(j, "AgeMax"), 0);
			if ((min > 0 && age < min) || (max > 0 && age > max))
				return false;
		}
		return true;
	}

	private Object interviewAdd(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		JsonObject j = job(p.get("JobID"));
		if (j == null)
			return fail("该岗位不存在或已下线");
		if (record(interviews, a, p.get("JobID")) != null)
			return fail("您已预约过该岗位");
		if (!meets(a.resume, j))
			return env(2, "您的简历不符合该岗位的要求，请完善简历");
		Record r = new Record();
		r.ID = nextId++;
		r.account = a.ID;
		r.jobId = p.get("JobID");
		interviews.add(r);
		feedback(a, j, 2, "预约成功", "您已成功预约「" + str(j, "Name") + "」的面试，面试时间：" + str(j, "InterviewTime"));
		return ok("预约成功");
	}

	private void feedback(Account a, JsonObject j, int interviewStatus, String statusShow, String content) {
		Message m = new Message();
		m.ID = nextId++;
		m.account = a.ID;
		m.feedback = true;
		m.jobId = str(j, "ID");
		m.type = 1;
		m.typeShow = "面试通知";
		m.interviewStatus = interviewStatus;
		m.statusShow = statusShow;
		m.content = content;
		messages.add(m);
	}

	/**
	 * What the employer does with a booking: status 2 = interview passed, 1 = failed; adds the feedback message.
	 * Returns false when there is no such booking.
	 */
	public synchronized boolean setInterviewStatus(int bookingId, int status) {
		for (Record r : interviews)
			if (r.ID == bookingId) {
				r.status = status;
				JsonObject j = job(r.jobId);
				feedback(account(r.account), j, status == 2 ? 2 : 0, status == 2 ? "面试通过" : "面试未通过",
						"您预约的「" + str(j, "Name") + "」面试" + (status == 2 ? "已通过，请按通知入职" : "未通过，继续加油"));
				return true;
			}
		return false;
	}

	private Object recommendAdd(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		if (job(p.get("JobID")) == null)
			return fail("该岗位不存在或已下线");
		if (!p.has("MobilePhone"))
			return fail("请选择联系人");
		Record r = new Record();
		r.ID = nextId++;
		r.account = a.ID;
		r.jobId = p.get("JobID");
		r.realName = p.get("RealName");
		r.phone = p.get("MobilePhone");
		recommends.add(r);
		return ok("推荐成功");
	}

	private Object recommendList(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = recommends.size() - 1; i >= 0; i--) {
			Record r = recommends.get(i);
			JsonObject j = job(r.jobId);
			if (r.account != a.ID || j == null)
				continue;
			JsonObject jj = jobJson(j, a);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("ID", r.ID);
			m.put("JobID", r.jobId);
			m.put("RealName", r.realName);
			m.put("Phone", r.phone);
			m.put("Name", str(jj, "Name"));
			m.put("Area", str(jj, "Area"));
			m.put("Salary", str(jj, "Salary"));
			m.put("WorkExperience", str(jj, "WorkExperience"));
			out.add(m);
		}
		return paged(out, p.page());
	}

	/* ------------------------------------------------------------------------------------------ messages */

	private Object messageList(Params p, boolean feedback) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		List<Map<String, Object>> out = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message msg = messages.get(i);
			if (msg.account != a.ID || msg.feedback != feedback)
				continue;
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("ID", msg.ID);
			m.put("MessageType", msg.type);
			m.put("ShowMessageType", msg.typeShow);
			m.put("Content", msg.content);
			m.put("ShowCreatedTime", fmt(msg.created, "yyyy-MM-dd HH:mm"));
			if (feedback) {
				m.put("CreatedTime", fmt(msg.created, "yyyy-MM-dd HH:mm:ss"));
				m.put("JobID", num(msg.jobId, 0));
				m.put("InterviewStatus", msg.interviewStatus);
				m.put("StatusOfInterviewShow", msg.statusShow);
			} else {
				m.put("CreatedTime", msg.created);
			}
			if (msg.url != null)
				m.put("Url", msg.url);
			out.add(m);
		}
		return paged(out, p.page());
	}

	private Object messageDelete(Params p, String id) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		for (Message m : messages)
			if (m.account == a.ID && String.valueOf(m.ID).equals(id)) {
				messages.remove(m);
				return ok("删除成功");
			}
		return fail("消息不存在");
	}

	private Object messageDeleteAll(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		for (int i = messages.size() - 1; i >= 0; i--)
			if (messages.get(i).account == a.ID && !messages.get(i).feedback)
				messages.remove(i);
		return ok("已清空");
	}

	private Object articles(Params p) {
		List<JsonElement> list = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("articles"))
			list.add(e);
		return paged(list, p.page());
	}

	/* ------------------------------------------------------------------------------------------ résumé */

	private Map<String, Object> resume(Account a) {
		Resume r = a.resume;
		Map<String, Object> m = ok("");
		m.put("ID", r.ID);
		m.put("Gender", r.gender == null ? "" : ref.value("Gender", r.gender));
		m.put("GenderID", "1".equals(r.gender));
		if (num(r.birthYear == null ? "" : r.birthYear, 0) > 0) {
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(num(r.birthYear, 0), 0, 1);
			m.put("Birthday", c.getTime());
		}
		m.put("BirthdayYear", r.birthYear);
		m.put("HometownID", r.hometownID);
		m.put("Hometown", hometown(r.hometownID));
		m.put("Education", ref.value("Education", r.education));
		m.put("EducationID", num(r.education == null ? "" : r.education, -1));
		m.put("Marriage", ref.value("Marriage", r.marriage));
		m.put("MarriageID", num(r.marriage == null ? "" : r.marriage, -1));
		m.put("WorkExperience", ref.value("Experience", r.experience));
		m.put("WorkExperienceID", num(r.experience == null ? "" : r.experience, -1));
		m.put("Salary", r.salary);
		if (!r.places.isEmpty()) {
			Place first = r.places.get(0);
			m.put("Area", ref.placeName(first.cityPY, first.regionCode, first.hotspotCode));
			m.put("CityPY", first.cityPY);
			m.put("RegionCode", first.regionCode);
			m.put("HotspotCode", first.hotspotCode);
		}
		m.put("Description", r.description);
		m.put("PositionID", r.positions.isEmpty() ? null : r.positions.get(0));
		m.put("Status", num(r.status == null ? "" : r.status, 0));
		m.put("StatusDescription", ref.value("Status", r.status));
		m.put("CreatedTime", r.created);
		m.put("RealName", r.realName);
		m.put("IDNumber", r.idNumber);
		m.put("CurrentResidence", r.currentResidence);
		m.put("Residence", r.residence);
		m.put("Specialty", r.specialty);
		m.put("School", r.school);
		m.put("StartTime", r.startTime);
		m.put("LeaveTime", r.leaveTime);
		m.put("PositionList", desired(r));
		m.put("WorkPlaceList", places(r));
		m.put("WorkExperienceList", r.works);
		return m;
	}

	/** "省 市" (or "省") for a HometownID "1|stateCode|cityCode|" (or "1|stateCode|"), from src/main/assets/city.xml when it is there. */
	private String hometown(String id) {
		if (id == null)
			return null;
		if (hometowns == null) {
			hometowns = new HashMap<>();
			File file = new File("src/main/assets/city.xml");
			if (file.isFile()) {
				try {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
					NodeList states = doc.getElementsByTagName("State");
					for (int i = 0; i < states.getLength(); i++) {
						Element state = (Element) states.item(i);
						hometowns.put(state.getAttribute("Code"), new String[] { state.getAttribute("Name") });
						NodeList cities = state.getElementsByTagName("City");
						for (int k = 0; k < cities.getLength(); k++) {
							Element city = (Element) cities.item(k);
							hometowns.put(state.getAttribute("Code") + "|" + city.getAttribute("Code"),
									new String[] { state.getAttribute("Name"), city.getAttribute("Name") });
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		String[] parts = id.split("\\|");
		String[] names = parts.length > 2 ? hometowns.get(parts[1] + "|" + parts[2]) : parts.length > 1 ? hometowns.get(parts[1]) : null;
		return names == null ? null : String.join(" ", names);
	}

	private List<Map<String, Object>> desired(Resume r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : r.positions) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("ID", id);
			m.put("PositionID", id);
			m.put("Name", ref.positionName(id));
			list.add(m);
		}
		return list;
	}

	private List<Map<String, Object>> places(Resume r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Place place : r.places) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("ID", place.ID);
			m.put("CityPy", place.cityPY);
			m.put("RegionCode", place.regionCode);
			m.put("HotspotCode", place.hotspotCode);
			m.put("Name", ref.placeName(place.cityPY, place.regionCode, place.hotspotCode));
			list.add(m);
		}
		return list;
	}

	/** The résumé of ResumeID (when given) or of the signed-in account. */
	private Resume resumeOf(Params p, Account a) {
		if (p.has("ResumeID")) {
			for (Account x : accounts)
				if (String.valueOf(x.resume.ID).equals(p.get("ResumeID")))
					return a == null || a == x ? x.resume : null;
			return null;
		}
		return a == null ? null : a.resume;
	}

	private Object resumeUpdate(Params p) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		Resume r = a.resume;
		String v;
		if ((v = p.get("Gender")) != null)
			r.gender = v;
		if ((v = p.get("BirthdayYear")) != null)
			r.birthYear = v;
		if ((v = p.get("Education")) != null)
			r.education = v;
		if ((v = p.get("WorkExperience")) != null)
			r.experience = v;
		if ((v = p.get("Marriage")) != null)
			r.marriage = v;
		if ((v = p.get("Status")) != null)
			r.status = v;
		if ((v = p.get("Salary")) != null)
			r.salary = num(v, -1);
		if ((v = p.get("HometownID")) != null)
			r.hometownID = v;
		if ((v = p.get("RealName")) != null) {
			r.realName = v;
			a.RealName = v;
		}
		if ((v = p.get("Email")) != null)
			a.Email = v;
		if ((v = p.get("Description")) != null)
			r.description = v;
		if ((v = p.get("School")) != null)
			r.school = v;
		if ((v = p.get("Specialty")) != null)
			r.specialty = v;
		if ((v = p.get("StartTime")) != null)
			r.startTime = v;
		if ((v = p.get("LeaveTime")) != null)
			r.leaveTime = v;
		if ((v = p.get("IDNumber")) != null)
			r.idNumber = v;
		if ((v = p.get("CurrentResidence")) != null)
			r.currentResidence = v;
		if ((v = p.get("Residence")) != null)
			r.residence = v;
		if ("true".equalsIgnoreCase(p.get("ApplyVIP"))) {
			a.appliedVIP = true; // membership is granted by the server's staff, never by the request
			return ok("申请已提交，请等待审核");
		}
		return ok("保存成功");
	}

	private Object resumeDescription(Params p) {
		Resume r = resumeOf(p, auth(p));
		if (auth(p) == null || r == null)
			return fail("请先登录");
		r.description = p.get("Description");
		return ok("保存成功");
	}

	private Object placeList(Params p) {
		Resume r = resumeOf(p, auth(p));
		if (r == null)
			return fail("简历不存在");
		return paged(places(r), 1);
	}

	private Object placeAdd(Params p) {
		Account a = auth(p);
		Resume r = resumeOf(p, a);
		if (a == null || r == null)
			return fail("请先登录");
		if (ref.city(p.get("CityPY")) == null)
			return fail("请选择城市");
		for (Place x : r.places)
			if (x.cityPY.equals(p.get("CityPY")) && String.valueOf(x.regionCode).equals(String.valueOf(p.get("RegionCode")))
					&& String.valueOf(x.hotspotCode).equals(String.valueOf(p.get("HotspotCode"))))
				return fail("该地点已添加");
		Place place = new Place();
		place.ID = nextId++;
		place.cityPY = p.get("CityPY");
		place.regionCode = p.get("RegionCode");
		place.hotspotCode = p.get("HotspotCode");
		r.places.add(place);
		return ok("添加成功");
	}

	private Object placeDelete(Params p, String id) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		for (Place x : a.resume.places)
			if (String.valueOf(x.ID).equals(id)) {
				a.resume.places.remove(x);
				return ok("删除成功");
			}
		return fail("地点不存在");
	}

	private Object positionList(Params p) {
		Resume r = resumeOf(p, auth(p));
		if (auth(p) == null || r == null)
			return fail("请先登录");
		return paged(desired(r), 1);
	}

	private Object positionAdd(Params p) {
		Account a = auth(p);
		Resume r = resumeOf(p, a);
		if (a == null || r == null)
			return fail("请先登录");
		String id = p.get("PositionID");
		if (ref.position(id) == null)
			return fail("请选择职位");
		if (r.positions.contains(id))
			return fail("该职位已添加");
		r.positions.add(id);
		return ok("添加成功");
	}

	private Object positionDelete(Params p, String id) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		return a.resume.positions.remove(id) ? ok("删除成功") : fail("职位不存在");
	}

	private Object workList(Params p) {
		Resume r = resumeOf(p, auth(p));
		if (r == null)
			return fail("简历不存在");
		return paged(r.works, 1);
	}

	private Work work(Account a, String id) {
		for (Work w : a.resume.works)
			if (String.valueOf(w.ID).equals(id))
				return w;
		return null;
	}

	private Object workGet(Params p, String id) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		Work w = work(a, id);
		if (w == null)
			return fail("工作经历不存在");
		Map<String, Object> m = ok("");
		m.put("ID", w.ID);
		m.put("CompanyName", w.CompanyName);
		m.put("Position", w.Position);
		m.put("StartTime", w.StartTime);
		m.put("LeaveTime", w.LeaveTime);
		return m;
	}

	private Object workSave(Params p, String id) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		if (!p.has("CompanyName") || !p.has("Position"))
			return fail("请填写公司名称和职位");
		Work w = id == null ? new Work() : work(a, id);
		if (w == null)
			return fail("工作经历不存在");
		w.CompanyName = p.get("CompanyName");
		w.Position = p.get("Position");
		w.StartTime = p.get("StartTime");
		w.LeaveTime = p.get("LeaveTime");
		if (id == null) {
			w.ID = nextId++;
			a.resume.works.add(w);
		}
		return ok("保存成功");
	}

	private Object workDelete(Params p, String id) {
		Account a = auth(p);
		if (a == null)
			return fail("请先登录");
		Work w = work(a, id);
		if (w == null)
			return fail("工作经历不存在");
		a.resume.works.remove(w);
		return ok("删除成功");
	}
}
