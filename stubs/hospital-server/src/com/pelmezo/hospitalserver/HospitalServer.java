// Stand-in for the app's server, HospitalServer, which can't be had here: a small working
// replacement that answers the app's calls from seed.json and its own state in memory.
package com.pelmezo.hospitalserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class HospitalServer {
	private static final String CONTEXT = "/HospitalServer/";
	private static final String[] IDENTITY_TYPES = { "ID", "Army", "Passport" };

	private final ObjectMapper mapper = new ObjectMapper();
	private final HttpServer http;
	private final Random random = new Random();
	private final JsonNode seed;

	private final Map<String, String> hospitals = new LinkedHashMap<>();
	private final Map<String, String> departments = new LinkedHashMap<>();
	/** doctorId, name, hospitalId, deptId, grade, work time, description */
	private final List<String[]> experts = new ArrayList<>();
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Set<String[]>> collected = new HashMap<>();
	private final Map<String, List<Map<String, Object>>> reservations = new HashMap<>();
	private final Map<String, Integer> booked = new HashMap<>();
	private int nextReservation;

	public HospitalServer(int port) throws IOException {
		try (InputStream in = HospitalServer.class.getResourceAsStream("seed.json")) {
			seed = mapper.readTree(in);
		}
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(CONTEXT, this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		HospitalServer server = new HospitalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("HospitalServer stand-in on " + server.host());
	}

	public String host() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/HospitalServer";
	}

	/** The last code sent to this mobile number, as its SMS would show it. */
	public synchronized String codeFor(String mobile) {
		return codes.get(mobile);
	}

	/** Back to the seed's data: no accounts but the seed's, no collections, no reservations. */
	public synchronized void reset() {
		hospitals.clear();
		departments.clear();
		experts.clear();
		users.clear();
		codes.clear();
		collected.clear();
		reservations.clear();
		booked.clear();
		for (JsonNode h : seed.get("hospitals"))
			hospitals.put(h.get(0).asText(), h.get(1).asText());
		for (JsonNode d : seed.get("departments"))
			departments.put(d.get(0).asText(), d.get(1).asText());
		for (JsonNode e : seed.get("experts"))
			experts.add(mapper.convertValue(e, String[].class));
		for (JsonNode u : seed.get("users")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> user = mapper.convertValue(u, LinkedHashMap.class);
			users.put((String) user.get("userName"), user);
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("doctorPhoto/")) {
				String[] ids = path.substring("doctorPhoto/".length()).split("[/.]");
				String[] e = expert(ids[0], ids[1]);
				send(ex, e == null ? 404 : 200, "image/jpeg", e == null ? new byte[0] : photo(e[0]));
				return;
			}
			Object answer = answer(path + "?" + q.getOrDefault("operator", ""), q, body);
			if (answer == null)
				send(ex, 404, "text/plain", new byte[0]);
			else
				send(ex, 200, "application/json; charset=UTF-8", mapper.writeValueAsBytes(answer));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private Object answer(String call, Map<String, String> q, byte[] body) throws IOException {
		String userId = q.get("userId");
		switch (call) {
		case "login.do?":
			Map<String, Object> user = users.get(q.get("username"));
			if (user == null || !user.get("password").equals(q.get("password")))
				return common(false, "用户名或密码错误");
			return common(true, (String) user.get("userId"));
		case "getHospitals.do?":
			return root(new ArrayList<>(hospitals.keySet()), this::hospital);
		case "register.do?getCaptcha":
			return captcha(q.get("mobile"));
		case "register.do?register":
			return register(mapper.readTree(body));
		case "deptOp.do?getAllDeptL1":
			return root(new ArrayList<>(departments.keySet()), this::department);
		case "deptOp.do?getDeptL1ByHospitalId":
			return root(filter(new ArrayList<>(departments.keySet()),
					d -> experts.stream().anyMatch(e -> e[2].equals(q.get("hospitalId")) && e[3].equals(d))),
					this::department);
		case "deptOp.do?getHospitalByDeptL1":
			return root(filter(new ArrayList<>(hospitals.keySet()),
					h -> experts.stream().anyMatch(e -> e[2].equals(h) && e[3].equals(q.get("deptL1Id")))),
					this::hospital);
		case "doDisease.do?findDisease":
			List<JsonNode> diseases = new ArrayList<>();
			seed.get("diseases").forEach(diseases::add);
			return root(page(filter(diseases, d -> d.get(0).asText().contains(q.getOrDefault("keyword", ""))), q),
					d -> map("diseaseTypeName", d.get(0).asText(), "hospital", hospital(d.get(1).asText()),
							"deptL1", department(d.get(2).asText())));
		case "doctorOp.do?searchDoctor":
			return root(page(filter(experts, e -> matches(e, q)), q), this::expertJson);
		case "doctorOp.do?getDoctorInfo":
			String[] e = expert(q.get("hospitalId"), q.get("doctorId"));
			if (e == null)
				return map("success", false, "message", "没有这位专家");
			return map("success", true, "isCollect", collection(userId).stream().anyMatch(c -> c == e),
					"data", expertJson(e));
		case "doctorOp.do?getDoctorTemplate":
			return root(days(expert(q.get("hospitalId"), q.get("doctorId"))), this::dayJson);
		case "doctorOp.do?getDoctorTimeTemplates":
			e = expert(q.get("hospitalId"), q.get("doctorId"));
			LocalDate day = Instant.ofEpochMilli(Long.parseLong(q.get("time"))).atZone(zone()).toLocalDate();
			List<String> slots = new ArrayList<>();
			if (days(e).contains(day))
				for (int i = 0; i < seed.get("slots").size(); i++)
					slots.add(e[0] + "_" + day + "_" + i);
			return root(slots, this::slotJson);
		case "doReserve.do?reserve":
			return reserve(userId, q.get("templateId"));
		case "doReserve.do?cancleReserve":
			for (Map<String, Object> r : reservationsOf(userId)) {
				if (r.get("resourceId").equals(q.get("resourceId")) && (Boolean) r.get("cancellable")) {
					r.put("cancellable", false);
					r.put("status", "已取消");
					booked.merge(((Map<?, ?>) r.get("resourceTemplate")).get("templateId").toString(), -1, Integer::sum);
					return common(true, "取消成功");
				}
			}
			return common(false, "该预约不能取消");
		case "doUser.do?getUserInfo":
			Map<String, Object> u = userById(userId);
			if (u == null)
				return null;
			Map<String, Object> info = new LinkedHashMap<>(u);
			info.remove("password");
			info.put("identityCardType", map("value", IDENTITY_TYPES[(Integer) u.get("identityCardType") - 1]));
			return info;
		case "doUser.do?getUserExpert":
			return root(page(new ArrayList<>(collection(userId)), q), this::expertJson);
		case "doUser.do?getUserReserve":
			return root(page(reservationsOf(userId), q), r -> r);
		case "doUser.do?collectExpert":
		case "doUser.do?deleteExpert":
			e = expert(q.get("hospitalId"), q.get("doctorId"));
			if (e == null)
				return common(false, "没有这位专家");
			if (call.endsWith("collectExpert")) {
				collection(userId).add(e);
				return common(true, "收藏成功");
			}
			collection(userId).remove(e);
			return common(true, "已取消收藏");
		default:
			return null;
		}
	}

	private Object captcha(String mobile) {
		if (mobile == null || mobile.isEmpty())
			return common(false, "请输入手机号");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[HospitalServer] SMS to " + mobile + ": " + code);
		return common(true, "验证码已发送");
	}

	private Object register(JsonNode account) {
		JsonNode info = account.get("userInfo");
		String mobile = info.get("mobileNumber").asText();
		if (!account.get("captcha").asText().equals(codes.get(mobile)))
			return common(false, "验证码错误");
		String userName = account.get("username").asText();
		if (users.containsKey(userName))
			return common(false, "用户名已存在");
		codes.remove(mobile);
		users.put(userName, map("userName", userName, "password", account.get("password").asText(),
				"userId", "U" + (users.size() + 1), "name", info.get("name").asText(),
				"hospitalId", info.get("hospitalId").asText(),
				"identityCardType", info.get("identityCardType").asInt(),
				"identityCardNo", info.get("identityCardNo").asText(),
				"medicineCardNo", info.get("medicineCardNo").asText(), "mobileNumber", mobile));
		return common(true, "注册成功");
	}

	private Object reserve(String userId, String templateId) {
		String[] parts = templateId == null ? new String[0] : templateId.split("_");
		String[] e = parts.length == 3 ? expertById(parts[0]) : null;
		if (e == null || !days(e).contains(LocalDate.parse(parts[1])))
			return common(false, "没有这个时段");
		Map<String, Object> slot = slotJson(templateId);
		if ((Integer) slot.get("resourceNumber") <= 0)
			return common(false, "该时段已约满");
		Map<String, Object> user = userById(userId);
		if (user == null)
			return common(false, "请先登录");
		booked.merge(templateId, 1, Integer::sum);
		String id = "R" + (++nextReservation);
		Map<String, Object> reservation = map("reservationId", id, "resourceId", id, "cancellable", true,
				"status", "已预约", "submitTimeMills", System.currentTimeMillis(), "userId", userId,
				"userName", user.get("userName"), "resourceTemplate", slot);
		reservationsOf(userId).add(0, reservation);
		Map<String, Object> data = common(true, "预约成功");
		data.put("reservation", reservation);
		return data;
	}

	private boolean matches(String[] e, Map<String, String> q) {
		String keyword = q.get("keyword");
		if (keyword != null)
			return e[1].contains(keyword) || departments.get(e[3]).contains(keyword);
		return (isEmpty(q.get("hospitalId")) || e[2].equals(q.get("hospitalId")))
				&& (isEmpty(q.get("d1")) || e[3].equals(q.get("d1")));
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty() || s.equals("null");
	}

	private String[] expert(String hospitalId, String doctorId) {
		String[] e = expertById(doctorId);
		return e != null && e[2].equals(hospitalId) ? e : null;
	}

	private String[] expertById(String doctorId) {
		for (String[] e : experts)
			if (e[0].equals(doctorId))
				return e;
		return null;
	}

	private Map<String, Object> userById(String userId) {
		for (Map<String, Object> u : users.values())
			if (u.get("userId").equals(userId))
				return u;
		return null;
	}

	private Set<String[]> collection(String userId) {
		return collected.computeIfAbsent(userId, k -> new LinkedHashSet<>());
	}

	private List<Map<String, Object>> reservationsOf(String userId) {
		return reservations.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	/** The expert's working days: the seed's day offsets from today. */
	private List<LocalDate> days(String[] e) {
		List<LocalDate> days = new ArrayList<>();
		for (int i = 0; e != null && i < seed.get("days").size(); i++)
			days.add(LocalDate.now(zone()).plusDays(seed.get("days").get(i).asInt()));
		return days;
	}

	private Map<String, Object> dayJson(LocalDate day) {
		return map("millisTime", millis(day, LocalTime.MIDNIGHT), "registerFee", seed.get("slots").get(0).get(2).asText());
	}

	/** A time slot, by its template id: doctorId_date_index. */
	private Map<String, Object> slotJson(String templateId) {
		String[] parts = templateId.split("_");
		String[] e = expertById(parts[0]);
		LocalDate day = LocalDate.parse(parts[1]);
		JsonNode slot = seed.get("slots").get(Integer.parseInt(parts[2]));
		return map("templateId", templateId,
				"timeStartMills", millis(day, LocalTime.parse(slot.get(0).asText())),
				"timeEndMills", millis(day, LocalTime.parse(slot.get(1).asText())),
				"registerFee", slot.get(2).asText(),
				"resourceNumber", slot.get(3).asInt() - booked.getOrDefault(templateId, 0),
				"hospital", hospital(e[2]), "deptL1", department(e[3]), "doctor", expertJson(e));
	}

	private Map<String, Object> expertJson(String[] e) {
		return map("doctorId", e[0], "name", e[1], "hospital", hospital(e[2]), "deptL1", department(e[3]),
				"professionalGrade", e[4], "workTime", e[5], "description", e[6]);
	}

	private Map<String, Object> hospital(String id) {
		return map("hospitalId", id, "hospitalName", hospitals.get(id));
	}

	private Map<String, Object> department(String id) {
		return map("deptId", id, "deptName", departments.get(id));
	}

	private static long millis(LocalDate day, LocalTime time) {
		return day.atTime(time).atZone(zone()).toInstant().toEpochMilli();
	}

	private static ZoneId zone() {
		return ZoneId.systemDefault();
	}

	private static byte[] photo(String doctorId) throws IOException {
		BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((doctorId.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
		g.fillRect(0, 0, 90, 120);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static Map<String, Object> common(boolean success, String message) {
		return map("isSuccess", success, "errorMessage", message);
	}

	private static <T> Map<String, Object> root(List<T> items, java.util.function.Function<T, Object> json) {
		List<Object> list = new ArrayList<>();
		for (T item : items)
			list.add(json.apply(item));
		return map("root", list);
	}

	private static <T> List<T> filter(List<T> items, Predicate<T> keep) {
		List<T> kept = new ArrayList<>();
		for (T item : items)
			if (keep.test(item))
				kept.add(item);
		return kept;
	}

	/** pageIndex counts from 1; without pageSize the whole list is one page. */
	private static <T> List<T> page(List<T> items, Map<String, String> q) {
		if (q.get("pageSize") == null)
			return items;
		int size = Integer.parseInt(q.get("pageSize"));
		int from = Math.min(items.size(), (Integer.parseInt(q.getOrDefault("pageIndex", "1")) - 1) * size);
		return items.subList(from, Math.min(items.size(), from + size));
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return map;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
