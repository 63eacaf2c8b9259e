package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own server (accounts, school configs and school-list updates, the proxy
 * to each school's academic system, subject sync, exams, news, upload tokens, file storage,
 * the latest-version record), on the JDK's HTTP server. It works on the JSON files of a data dir,
 * copied to a new working dir at start. Paths: com.zenlebex.youjia.api.ApiClient.
 */
public class AppServer {
    interface H {
        void handle(HttpExchange x, String rest) throws Exception;
    }

    private static final long DAY = 86400L;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File dir, files;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Object[]> tokens = new HashMap<>();   // auth token -> {email, expires_at}
    private final Map<String, Long> uptokens = new HashMap<>();     // upload token -> expires_at
    private final Map<String, Object[]> captchas = new HashMap<>(); // session -> {eas id, code, expires_at}
    private final Map<String, String> logins = new HashMap<>();     // eas session -> "<eas id> <userid>"
    private final JSONObject schools, eas, calendar, version;
    private final JSONArray accounts, exams, news;

    public static AppServer start(int port, File dataDir) throws IOException {
        return new AppServer(port, dataDir);
    }

    public static void main(String[] a) throws IOException {
        AppServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8390,
                new File(a.length > 1 ? a[1] : "stubs/server/data"));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("app server stand-in at " + s.baseUrl() + ", working dir " + s.dir);
    }

    private AppServer(int port, File data) throws IOException {
        if (!new File(data, "schools.json").isFile()) throw new FileNotFoundException(data + "/schools.json");
        dir = Files.createTempDirectory("appserver").toFile();
        copy(data, dir);
        files = new File(dir, "files");
        files.mkdirs();
        schools = (JSONObject) load("schools.json");
        eas = (JSONObject) load("eas.json");
        calendar = (JSONObject) load("calendar.json");
        version = (JSONObject) load("version.json");
        accounts = (JSONArray) load("accounts.json");
        exams = (JSONArray) load("exams.json");
        news = (JSONArray) load("news.json");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        routes();
        http.setExecutor(pool);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        delete(dir);
    }

    private void routes() {
        // accounts (uapi: JSON bodies, replies {ok, error, error_code, ...})
        on("POST", "/uapi/auth", (x, r) -> {
            JSONObject p = jsonBody(x), a = p == null ? null : account(p.getString("email"));
            if (a == null || !sha("SHA-256", a.getString("salt") + p.getString("password")).equals(a.getString("hash"))) {
                uerr(x, 1001, "邮箱或密码错误");
            } else {
                login(x, a);
            }
        });
        on("POST", "/uapi/reg", (x, r) -> {
            JSONObject p = jsonBody(x);
            String email = p == null ? null : p.getString("email"), pw = p == null ? null : p.getString("password");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                uerr(x, 1002, "邮箱格式不正确");
            } else if (pw == null || pw.length() < 6) {
                uerr(x, 1003, "密码至少6位");
            } else if (find(p.getString("key")) == null) {
                uerr(x, 1004, "未找到该学校");
            } else if (account(email) != null) {
                uerr(x, 1005, "该邮箱已注册");
            } else {
                String salt = hex(8);
                JSONObject a = obj("sid", nextId(accounts, "sid", 10001), "type", 1, "email", email, "salt", salt,
                        "hash", sha("SHA-256", salt + pw), "realname", p.getString("realname"),
                        "school", p.getString("key"), "subjects", new JSONArray());
                accounts.add(a);
                save("accounts.json", accounts);
                login(x, a);
            }
        });
        on("POST", "/uapi/profile", (x, r) -> {
            JSONObject a = user(x), p = jsonBody(x);
            if (a == null || p == null) {
                uerr(x, a == null ? 401 : 400, a == null ? "登录已过期,请重新登录" : "请求格式错误");
                return;
            }
            JSONArray updated = new JSONArray();
            for (String f : new String[]{"realname", "sex", "single", "avatar"}) {
                if (!p.containsKey(f)) continue;
                Object v = p.get(f);
                if (f.equals("avatar")) {
                    File img = file(p.getString(f));
                    if (img == null || !img.isFile()) {
                        uerr(x, 1006, "头像未上传");
                        return;
                    }
                    v = baseUrl() + "/files/" + img.getName();
                }
                a.put(f, v);
                updated.add(f);
            }
            save("accounts.json", accounts);
            ok(x, "student", student(a), "updated", updated);
        });
        on("POST", "/uapi/subjects/upload", (x, r) -> {
            JSONObject a = user(x), p = jsonBody(x);
            JSONArray s = p == null ? null : p.getJSONArray("subjects");
            if (a == null || s == null) {
                uerr(x, a == null ? 401 : 400, a == null ? "登录已过期,请重新登录" : "请求格式错误");
                return;
            }
            long cid = 1000;
            for (Object o : accounts) cid = Math.max(cid, nextId(((JSONObject) o).getJSONArray("subjects"), "cid", 0) - 1);
            for (Object o : s) {
                if (((JSONObject) o).getLongValue("cid") <= 100) ((JSONObject) o).put("cid", ++cid);
            }
            a.put("subjects", s);
            save("accounts.json", accounts);
            ok(x, "subjects", s);
        });
        on("POST", "/uapi/subjects/download", (x, r) -> {
            JSONObject a = user(x);
            if (a == null) uerr(x, 401, "登录已过期,请重新登录");
            else ok(x, "subjects", a.getJSONArray("subjects"));
        });
        on("POST", "/uapi/exam", (x, r) -> {
            JSONObject a = user(x), p = jsonBody(x);
            if (a == null && x.getRequestHeaders().containsKey("X-Auth-Token")) {
                uerr(x, 401, "登录已过期,请重新登录");
            } else if (p == null || isEmpty(p.getString("name"))) {
                uerr(x, 400, "考试名称不能为空");
            } else {
                JSONObject e = null;
                for (Object o : exams) {
                    JSONObject old = (JSONObject) o;
                    if (p.getLongValue("id") > 0 && old.getLongValue("id") == p.getLongValue("id")
                            && String.valueOf(old.get("device_id")).equals(String.valueOf(p.get("device_id")))) e = old;
                }
                if (e == null) {
                    p.put("id", nextId(exams, "id", 1));
                    exams.add(e = p);
                } else {
                    e.putAll(p);
                }
                if (a != null) e.put("email", a.getString("email"));
                save("exams.json", exams);
                ok(x, "exam", e);
            }
        });
        on("POST", "/uapi/uptoken", (x, r) -> {
            JSONObject p = jsonBody(x);
            if (p == null || find(p.getString("key")) == null) {
                uerr(x, 1004, "未找到该学校");
            } else {
                String t = hex(16);
                uptokens.put(t, now() + 3600);
                ok(x, "token", t, "expires_at", uptokens.get(t));
            }
        });
        // file storage, as the upload stand-in sends it: raw body, token and key in the query
        on("POST", "/upload", (x, r) -> {
            // Unlike Qiniu's form upload, which posts the token, key and file as multipart form
            // fields, this handler reads the token and key from the query string and takes the
            // whole raw request body as the file.
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            byte[] b = bytes(x.getRequestBody());
            Long exp = uptokens.get(q.get("token"));
            File f = file(q.get("key"));
            if (exp == null || exp < now()) send(x, 401, obj("error", "bad token"));
            else if (f == null) send(x, 400, obj("error", "bad key"));
            else if (f.exists()) send(x, 409, obj("error", "file exists"));
            else {
                Files.write(f.toPath(), b);
                send(x, 200, obj("key", f.getName(), "hash", sha("SHA-1", b), "url", baseUrl() + "/files/" + f.getName()));
            }
        });
        on("GET", "/files/", (x, key) -> {
            File f = file(key);
            if (f == null || !f.isFile()) send(x, 404, obj("error", "not found"));
            else send(x, 200, type(key), Files.readAllBytes(f.toPath()));
        });
        // schools
        on("GET", "/school/", (x, r) -> {
            String[] p = r.split("/");
            JSONObject s = find(p[0]);
            if (p.length > 1) {
                if (s == null || !p[1].equals("timetables")) send(x, 200, obj("ok", false, "message", "未找到该学校"));
                else ok(x, "timeTables", timeTables(s.getJSONArray("timeTables")));
            } else if (s == null) {
                send(x, 404, obj("ok", false, "message", "未找到该学校"));
            } else {
                ok(x, "data", school(s, num(form(x.getRequestURI().getRawQuery()).get("type"), 0)));
            }
        });
        on("GET", "/schools/update/", (x, since) -> {
            if (!since.matches("\\d{8}")) send(x, 200, obj("ok", false, "message", "日期格式错误"));
            else ok(x, "data", changesSince(since));
        });
        on("POST", "/university/uploadCalendar", (x, r) -> {
            Map<String, String> p = form(text(x));
            String key = p.get("u"), d = p.get("start_date");
            if (find(key) == null || date(d) == null) {
                send(x, 200, obj("ok", false, "message", "参数错误"));
            } else {
                JSONObject c = calendar.containsKey(key) ? calendar.getJSONObject(key) : new JSONObject();
                c.put(d, c.getIntValue(d) + 1);
                calendar.put(key, c);
                save("calendar.json", calendar);
                ok(x);
            }
        });
        // the academic-system (EAS) proxy: replies {ok, code, message, data}
        on("GET", "/eas/list/", (x, key) -> {
            if (find(key) == null) {
                easErr(x, "SCHOOL_NOT_FOUND", "未找到该学校");
                return;
            }
            JSONArray l = new JSONArray();
            for (JSONObject s : systems(key)) {
                l.add(obj("id", s.get("id"), "name", s.get("name"), "has_verify_code", s.get("has_verify_code")));
            }
            ok(x, "data", obj("eas", l));
        });
        on("GET", "/eas/vcode/", (x, id) -> {
            JSONObject s = system(id);
            if (s == null) {
                easErr(x, "EAS_NOT_FOUND", "未找到该教务系统");
            } else if (!s.getBooleanValue("has_verify_code")) {
                easErr(x, "NO_VCODE", "该教务系统不需要验证码");
            } else {
                StringBuilder code = new StringBuilder();
                while (code.length() < 4) code.append("ABCDEFGHJKMNPQRSTUVWXY3456789".charAt(rnd.nextInt(29)));
                String session = hex(16);
                captchas.put(session, new Object[]{id, code.toString(), now() + 300});
                ok(x, "data", obj("vcode", captcha(code.toString()), "session", session));
            }
        });
        on("POST", "/eas/data", (x, r) -> {
            Map<String, String> p = form(text(x));
            JSONObject s = system(p.get("eas_id"));
            String act = String.valueOf(p.get("action")), uid = p.get("userid"), session = p.get("session");
            if (s == null || !s.getString("school").equals(p.get("university_code"))) {
                easErr(x, "EAS_NOT_FOUND", "未找到该学校的教务系统");
                return;
            }
            if (!act.matches("subject|exam|score")) {
                easErr(x, "BAD_ACTION", "不支持的操作");
                return;
            }
            if (s.getBooleanValue("has_verify_code") && !(s.getString("id") + " " + uid).equals(logins.get(session))) {
                Object[] c = session == null ? null : captchas.remove(session);
                if (c == null || !c[0].equals(s.getString("id")) || (Long) c[2] < now()) {
                    easErr(x, "VCODE_EXPIRED", "验证码已过期,请刷新验证码");
                    return;
                }
                if (!((String) c[1]).equalsIgnoreCase(p.get("vcode"))) {
                    easErr(x, "VCODE_WRONG", "验证码错误");
                    return;
                }
            }
            JSONObject st = null;
            for (Object o : eas.getJSONObject("students").getJSONArray(s.getString("db"))) {
                JSONObject e = (JSONObject) o;
                if (e.getString("userid").equals(uid) && e.getString("password").equals(p.get("password"))) st = e;
            }
            if (st == null) {
                easErr(x, "LOGIN_FAILED", "学号或密码错误");
                return;
            }
            String ns = hex(16);
            logins.put(ns, s.getString("id") + " " + uid);
            JSONArray rows = targets(st, act);
            JSONObject d = obj("session", ns);
            if (!rows.isEmpty()) d.put(act, rows); // no rows: the key is left out
            ok(x, "message", "", "data", d);
        });
        // news: /rest/news/<channel>?page=&count=, /rest/news/content/<id> or /rest/news/<channel>/<id>
        on("GET", "/rest/news/", (x, r) -> {
            String[] p = r.split("/");
            if (p.length > 1) {
                JSONObject n = null;
                for (Object o : news) if (((JSONObject) o).getString("id").equals(p[1])) n = (JSONObject) o;
                if (n == null || !(p[0].equals("content") || p[0].equals(n.getString("channel")))) send(x, 404, obj("error", "not found"));
                else send(x, 200, "text/html; charset=utf-8", n.getString("content").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            List<JSONObject> l = newsOf(p[0]);
            if (l.isEmpty()) send(x, 404, obj("error", "unknown channel"));
            else send(x, 200, page(l, q.get("page"), q.get("count")));
        });
        on("GET", "/exams/top", (x, r) -> send(x, 200, load("top_exams.json")));
        on("GET", "/version/latest", (x, r) ->
                ok(x, "name", version.get("name"), "code", version.get("code"), "note", version.get("note"),
                        "url", baseUrl() + "/files/" + version.getString("file")));
    }

    private void on(final String method, final String path, final H h) {
        http.createContext(path, x -> {
            try {
                if (!method.equals(x.getRequestMethod())) {
                    send(x, 405, obj("ok", false, "error", "method not allowed"));
                } else {
                    synchronized (AppServer.this) {
                        h.handle(x, x.getRequestURI().getPath().substring(path.length()));
                    }
                }
            } catch (Exception e) {
                send(x, 500, obj("ok", false, "error", String.valueOf(e)));
            } finally {
                x.close();
            }
        });
    }

    // accounts

    private JSONObject account(String email) {
        for (Object o : accounts) {
            if (((JSONObject) o).getString("email").equalsIgnoreCase(email)) return (JSONObject) o;
        }
        return null;
    }

    /** The account of the request's X-Auth-Token; null when it is missing, unknown or expired. */
    private JSONObject user(HttpExchange x) {
        Object[] t = tokens.get(x.getRequestHeaders().getFirst("X-Auth-Token"));
        return t == null || (Long) t[1] < now() ? null : account((String) t[0]);
    }

    private void login(HttpExchange x, JSONObject a) throws IOException {
        String token = hex(24);
        long exp = now() + 30 * DAY;
        tokens.put(token, new Object[]{a.getString("email"), exp});
        ok(x, "auth_token", token, "expires_at", exp, "student", student(a));
    }

    private JSONObject student(JSONObject a) {
        JSONObject s = (JSONObject) a.clone();
        s.remove("salt");
        s.remove("hash");
        JSONObject school = find(a.getString("school"));
        s.put("school", school == null ? null : school(school, a.getIntValue("type")));
        return s;
    }

    // schools

    /** The schools now: the base list with every change applied, by code. */
    private Map<String, JSONObject> current() {
        Map<String, JSONObject> m = new LinkedHashMap<>();
        for (Object o : schools.getJSONArray("schools")) m.put(((JSONObject) o).getString("code"), (JSONObject) o);
        for (Object o : schools.getJSONArray("changes")) apply(m, (JSONObject) o);
        return m;
    }

    private static String apply(Map<String, JSONObject> m, JSONObject c) {
        if ("delete".equals(c.getString("op"))) {
            m.remove(c.getString("code"));
            return c.getString("code");
        }
        JSONObject s = c.getJSONObject("school"), old = m.get(s.getString("code"));
        JSONObject n = old == null ? new JSONObject() : (JSONObject) old.clone();
        n.putAll(s);
        m.put(s.getString("code"), n);
        return s.getString("code");
    }

    /** A school merged over the defaults, or null for an unknown key. */
    private JSONObject find(String key) {
        JSONObject s = key == null ? null : current().get(key);
        if (s == null) return null;
        JSONObject d = (JSONObject) schools.getJSONObject("default").clone();
        d.putAll(s);
        return d;
    }

    /** The school config in the shape School reads: {university, module}. */
    private JSONObject school(JSONObject s, int type) {
        String key = s.getString("code");
        LocalDate start = termStart(LocalDate.now()), reported = null;
        JSONObject votes = calendar.getJSONObject(key);
        if (votes != null && !s.getBooleanValue("verified")) {
            for (String d : votes.keySet()) {
                LocalDate v = date(d);
                if (v != null && Math.abs(v.toEpochDay() - start.toEpochDay()) <= 30
                        && (reported == null || votes.getIntValue(d) > votes.getIntValue(reported.toString()))) reported = v;
            }
        }
        List<JSONObject> sys = systems(key);
        JSONObject u = obj("code", key, "name", s.get("name"), "maxSection", s.get("maxSection"),
                "has_verify_code", !sys.isEmpty() && sys.get(0).getBooleanValue("has_verify_code"),
                "start_date", (reported != null ? reported : start).toString(), "timetable", sections(s.getJSONArray("timetable")),
                "firstWeekday", s.get("firstWeekday"), "notice", s.get("notice"), "semester", semester(start),
                "isStartDateVerified", s.getBooleanValue("verified"));
        JSONArray mods = new JSONArray();
        for (Object o : s.getJSONArray("module")) {
            JSONObject m = (JSONObject) ((JSONObject) o).clone();
            int t = m.getIntValue("types");
            if (type != 0 && t != 0 && (t & type) == 0) continue;
            if (m.containsKey("pic")) m.put("pic", baseUrl() + m.getString("pic"));
            if (m.containsKey("web")) {
                JSONObject w = (JSONObject) m.getJSONObject("web").clone();
                w.put("url", baseUrl() + w.getString("url"));
                m.put("web", w);
            }
            mods.add(m);
        }
        return obj("university", u, "module", mods);
    }

    /** Terms start on the first Monday of September and of March. */
    static LocalDate termStart(LocalDate d) {
        LocalDate fall = firstMonday(d.getYear(), 9), spring = firstMonday(d.getYear(), 3);
        return !d.isBefore(fall) ? fall : !d.isBefore(spring) ? spring : firstMonday(d.getYear() - 1, 9);
    }

    private static LocalDate firstMonday(int year, int month) {
        return LocalDate.of(year, month, 1).with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY));
    }

    /** The app's term code (yyyy)(yy)(n): 2026271 is 2026-2027, first term. */
    static int semester(LocalDate start) {
        boolean fall = start.getMonthValue() >= 9;
        int y = fall ? start.getYear() : start.getYear() - 1;
        return y * 1000 + (y + 1) % 100 * 10 + (fall ? 1 : 2);
    }

    private static JSONArray sections(JSONArray times) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < times.size(); i++) {
            String[] t = times.getString(i).split("-");
            a.add(obj("section", i + 1, "start", t[0], "end", t[1]));
        }
        return a;
    }

    private static JSONArray timeTables(JSONArray list) {
        JSONArray a = new JSONArray();
        for (Object o : list) {
            JSONObject t = (JSONObject) ((JSONObject) o).clone();
            t.put("timeTable", sections(t.getJSONArray("timeTable")));
            t.put("isUserAdded", false);
            a.add(t);
        }
        return a;
    }

    /** The changes after a date, folded: {add:[entry], edit:[entry], delete:[code]}. */
    private JSONObject changesSince(String since) {
        Map<String, JSONObject> m = new LinkedHashMap<>();
        for (Object o : schools.getJSONArray("schools")) m.put(((JSONObject) o).getString("code"), (JSONObject) o);
        Set<String> add = new LinkedHashSet<>(), edit = new LinkedHashSet<>(), del = new LinkedHashSet<>();
        for (Object o : schools.getJSONArray("changes")) {
            JSONObject c = (JSONObject) o;
            String op = c.getString("op"), code = apply(m, c);
            if (c.getString("date").compareTo(since) <= 0) continue;
            if (op.equals("add")) add.add(code);
            else if (op.equals("edit") && !add.contains(code)) edit.add(code);
            else if (op.equals("delete") && !add.remove(code)) {
                edit.remove(code);
                del.add(code);
            }
        }
        return obj("add", entries(m, add), "edit", entries(m, edit), "delete", new JSONArray(new ArrayList<Object>(del)));
    }

    private static JSONArray entries(Map<String, JSONObject> m, Set<String> codes) {
        JSONArray a = new JSONArray();
        for (String c : codes) {
            JSONObject s = m.get(c);
            a.add(obj("code", c, "name", s.get("name"), "province", s.get("province"), "city", s.get("city"),
                    "location", s.getJSONArray("location").toJSONString()));
        }
        return a;
    }

    // academic systems

    private List<JSONObject> systems(String school) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : eas.getJSONArray("systems")) {
            if (((JSONObject) o).getString("school").equals(school)) l.add((JSONObject) o);
        }
        return l;
    }

    private JSONObject system(String id) {
        for (Object o : eas.getJSONArray("systems")) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    /** A student's rows for one action: subjects of this term; exams dated from the term's start, or by week text. */
    private static JSONArray targets(JSONObject st, String act) {
        LocalDate start = termStart(LocalDate.now());
        JSONArray out = new JSONArray();
        for (Object o : st.containsKey(act) ? st.getJSONArray(act) : new JSONArray()) {
            JSONObject e = (JSONObject) ((JSONObject) o).clone();
            if (act.equals("subject")) e.put("term", semester(start));
            if (act.equals("exam")) {
                int w = e.getIntValue("week"), d = e.getIntValue("weekday");
                if (e.getBooleanValue("dated")) {
                    e.put("date", start.plusDays((w - 1) * 7 + d - 1).toString());
                } else {
                    e.put("date", "第" + w + "周 星期" + d);
                    e.remove("week");
                    e.remove("weekday");
                }
                e.remove("dated");
            }
            out.add(e);
        }
        return out;
    }

    private String captcha(String code) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(96, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 96, 32);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(rnd.nextInt(150), rnd.nextInt(150), rnd.nextInt(150)));
            g.drawString(code.substring(i, i + 1), 6 + i * 22, 25 + rnd.nextInt(5) - 2);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // news

    private List<JSONObject> newsOf(String channel) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : news) {
            JSONObject n = (JSONObject) ((JSONObject) o).clone();
            if (!channel.equals(n.getString("channel"))) continue;
            n.remove("content");
            n.remove("channel");
            JSONArray pics = new JSONArray();
            for (Object p : n.getJSONArray("newsPics")) {
                JSONObject pic = (JSONObject) ((JSONObject) p).clone();
                pic.put("url", baseUrl() + pic.getString("url"));
                pics.add(pic);
            }
            n.put("newsPics", pics);
            l.add(n);
        }
        l.sort((a, b) -> Long.compare(b.getLongValue("created"), a.getLongValue("created")));
        return l;
    }

    private static JSONArray page(List<JSONObject> l, String page, String count) {
        int c = Math.max(1, num(count, 10)), from = Math.min(l.size(), (Math.max(1, num(page, 1)) - 1) * c);
        return new JSONArray(new ArrayList<Object>(l.subList(from, Math.min(l.size(), from + c))));
    }

    // helpers

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static void ok(HttpExchange x, Object... kv) throws IOException {
        JSONObject o = obj(kv);
        o.put("ok", true);
        send(x, 200, o);
    }

    private static void uerr(HttpExchange x, int code, String error) throws IOException {
        send(x, 200, obj("ok", false, "error", error, "error_code", code));
    }

    private static void easErr(HttpExchange x, String code, String message) throws IOException {
        send(x, 200, obj("ok", false, "code", code, "message", message));
    }

    private static void send(HttpExchange x, int status, Object json) throws IOException {
        send(x, status, "application/json; charset=utf-8", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
    }

    private static String type(String name) {
        return name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
    }

    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String text(HttpExchange x) throws IOException {
        return new String(bytes(x.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static JSONObject jsonBody(HttpExchange x) throws IOException {
        try {
            return JSON.parseObject(text(x));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static long nextId(JSONArray a, String field, long min) {
        long id = min;
        if (a != null) for (Object o : a) id = Math.max(id, ((JSONObject) o).getLongValue(field) + 1);
        return id;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A stored file by key; null for a key that would leave the files dir. */
    private File file(String key) {
        return isEmpty(key) || key.contains("/") || key.contains("\\") || key.startsWith(".") ? null : new File(files, key);
    }

    private String hex(int n) {
        byte[] b = new byte[n];
        rnd.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte v : b) s.append(String.format("%02x", v & 0xff));
        return s.toString();
    }

    private static String sha(String alg, Object data) throws Exception {
        byte[] b = data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes(StandardCharsets.UTF_8);
        return hex(MessageDigest.getInstance(alg).digest(b));
    }

    private Object load(String name) throws IOException {
        return JSON.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    private void save(String name, Object v) throws IOException {
        Files.write(new File(dir, name).toPath(), JSON.toJSONString(v).getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(File s, File d) throws IOException {
        if (s.isDirectory()) {
            d.mkdirs();
            for (String n : s.list()) copy(new File(s, n), new File(d, n));
        } else {
            Files.copy(s.toPath(), d.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void delete(File f) {
        File[] l = f.listFiles();
        if (l != null) for (File c : l) delete(c);
        f.delete();
    }
}
