/*
 * Stand-in for the school's server (the K12IF interface the app reaches through WebServiceIf and
 * VolleyRequest), on the JDK's own HTTP server.
 *
 * POST /K12IF/interfaceCall.if: form field (or multipart part) "json" = BaseParameter; its
 * "signature" is the RSA-encrypted DES key text, "enyData" the DES-encrypted {header, data}. The
 * request is decrypted with private.key (its public half is Globals.RSA_PUBLIC_KEY), dispatched on
 * "tid" and answered {"header":{"ret":"1"},"data":{...}} or, when a rule fails,
 * {"header":{"ret":"0","errCode":..,"errMsg":..},"data":{}}.
 * GET /<path> serves uploads, seeded pictures (small PNGs made here) and the update file.
 * seed.json holds what only a school makes; what the app creates is kept in memory while it runs.
 */
package com.miritix.k12.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

public class SchoolServer {
    /** The fixed loopback port; the settings k12.server and k12.files point here in tests and the start. */
    public static final int PORT = 18080;
    private static SchoolServer running;

    private final PrivateKey key;
    private final JSONObject dict;
    private final Map<String, JSONObject> schools, classes, teachers, pupils, members;
    private final JSONArray exams, homework, notices, circle, versions;
    private final JSONObject safety;
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> resetAllowed = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> pictures = new HashSet<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    /** Starts the stand-in on 127.0.0.1:PORT once per class loader; a port already served is left as it is. */
    public static synchronized void start() throws Exception {
        if (running != null)
            return;
        SchoolServer s = new SchoolServer(new File("stubs/server"));
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            running = s; // another copy (another test class loader) serves the port
            return;
        }
        http.createContext("/", s::handle);
        http.start();
        running = s;
    }

    SchoolServer(File dir) throws Exception {
        byte[] pk = Base64.getMimeDecoder().decode(Files.readAllBytes(new File(dir, "private.key").toPath()));
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pk));
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()), StandardCharsets.UTF_8),
                Feature.OrderedField);
        dict = seed.getJSONObject("dict");
        schools = byId(seed.getJSONArray("schools"));
        classes = byId(seed.getJSONArray("classes"));
        teachers = byId(seed.getJSONArray("teachers"));
        pupils = byId(seed.getJSONArray("pupils"));
        members = byId(seed.getJSONArray("members"));
        exams = seed.getJSONArray("exams");
        homework = seed.getJSONArray("homework");
        notices = seed.getJSONArray("notices");
        circle = seed.getJSONArray("circle");
        versions = seed.getJSONArray("versions");
        safety = seed.getJSONObject("safety");
        for (JSONObject s : schools.values())
            pictures.addAll(s.getJSONArray("banner").toJavaList(String.class));
        for (JSONObject t : teachers.values())
            if (t.getString("head") != null)
                pictures.add(t.getString("head"));
        for (JSONArray list : new JSONArray[]{homework, notices})
            for (JSONObject o : list.toJavaList(JSONObject.class))
                pictures.addAll(o.getJSONArray("img").toJavaList(String.class));
        for (JSONObject post : circle.toJavaList(JSONObject.class)) {
            pictures.addAll(post.getJSONArray("pic").toJavaList(String.class));
            JSONArray comments = post.getJSONArray("comments");
            for (int i = 0; i < comments.size(); i++) { // seeded replies name the comment by index
                JSONObject c = comments.getJSONObject(i);
                c.put("id", "K" + (++seq));
                if (c.containsKey("re"))
                    c.put("re", comments.getJSONObject(c.getIntValue("re")).getString("id"));
            }
        }
    }

    private static Map<String, JSONObject> byId(JSONArray list) {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        for (JSONObject o : list.toJavaList(JSONObject.class))
            map.put(o.getString("id"), o);
        return map;
    }

    /** A rule that fails: answered with ret 0 and this code and message. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if ("POST".equals(ex.getRequestMethod()) && path.endsWith("interfaceCall.if")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<String, String> text = new HashMap<>();
                Map<String, byte[]> files = new LinkedHashMap<>();
                parseForm(ex.getRequestHeaders().getFirst("Content-Type"), body, text, files);
                if (text.get("json") != null && System.clearProperty("k12.server.html." + JSON.parseObject(text.get("json")).getString("tid")) != null) {
                    send(ex, 200, "text/html", "<html><body>error</body></html>".getBytes()); // set by htmlNext
                    return;
                }
                String answer = answer(text.get("json"), files, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
                send(ex, 200, "application/json;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(ex.getRequestMethod()) && file(path) != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", file(path));
            } else {
                send(ex, 404, "text/plain", ("no " + path).getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form fields of a urlencoded or multipart body; file parts go to files. */
    private static void parseForm(String type, byte[] body, Map<String, String> text, Map<String, byte[]> files) throws IOException {
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0)
                    continue;
                String head = part.substring(0, split), value = part.substring(split + 4, part.length() - 2);
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find())
                    continue;
                if (file.find())
                    files.put(name.group(1) + "/" + file.group(1), bytes);
                else
                    text.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    text.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** The bytes a GET of this path serves, or null. */
    private synchronized byte[] file(String path) throws IOException {
        if (uploads.containsKey(path))
            return uploads.get(path);
        for (Object v : versions)
            if (path.equals(((JSONObject) v).getString("updateUrl")))
                return ("k12 parent app " + ((JSONObject) v).getString("version")).getBytes();
        if (!pictures.contains(path))
            return null;
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB); // one colour per name
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private synchronized String answer(String json, Map<String, byte[]> files, String base) {
        JSONObject header = new JSONObject(), answer = new JSONObject();
        answer.put("header", header);
        try {
            JSONObject request = JSON.parseObject(decrypt(JSON.parseObject(json)));
            JSONObject body = request.getJSONObject("data");
            answer.put("data", dispatch(JSON.parseObject(json).getString("tid"), body == null ? new JSONObject() : body, files, base));
            header.put("ret", "1");
        } catch (Fail f) {
            header.put("ret", "0");
            header.put("errCode", f.code);
            header.put("errMsg", f.getMessage());
            answer.put("data", new JSONObject());
        }
        return answer.toJSONString();
    }

    /** signature = Base64(RSA(DES key text)), enyData = Base64(DES(data JSON)). */
    private String decrypt(JSONObject p) {
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, key);
            String desKey = new String(rsa.doFinal(Base64.getMimeDecoder().decode(p.getString("signature"))), StandardCharsets.UTF_8);
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(Base64.getMimeDecoder().decode(desKey))));
            return new String(des.doFinal(Base64.getMimeDecoder().decode(p.getString("enyData"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail("Ex000001", "请求解密失败");
        }
    }

    // ---------------------------------------------------------------- dispatch

    private JSONObject dispatch(String tid, JSONObject b, Map<String, byte[]> files, String base) {
        switch (String.valueOf(tid)) {
            case "IF00010001": return login(b);
            case "IF00010002": return smsCode(b, "reg:");
            case "IF00010008": return smsCode(b, "fgt:");
            case "IF00010003": return register(b);
            case "IF00010009": return forgetValidUser(b);
            case "IF00010005": return updatePaw(b);
            case "IF00010004": return bindStudent(b);
            case "IF00010006": return obj("result", student(lastPupil(member(b.getString("memberId")))));
            case "IF00010007": return saveHead(b, files);
            case "IF00020001": return areaSchools(b);
            case "IF00000001": return dictionary();
            case "IF00000002": return version(b);
            case "IF00000003": return schoolCourses(b);
            case "IF00000004": return obj("result", store("upload/file/", files));
            case "IF00000005": return feedback(b);
            case "IF00000006": return obj("figure_show", String.join("#", school(b.getString("schoolId")).getJSONArray("banner").toJavaList(String.class)));
            case "IF00030001": return page(safetyRecords(b, r -> true), b);
            case "IF00030002": return page(safetyRecords(b, SchoolServer::abnormal), b);
            case "IF00040001": return latestGrades(b);
            case "IF00040002": return courseGrades(b);
            case "IF00040003": return ranks(b);
            case "IF00050001": return homeworkOf(b, null);
            case "IF00050002": return page(homeworkOf(b, h -> str(b, "course").equals(h.getString("course"))
                    || str(b, "course").equals(dict.getString(h.getString("course")))).getJSONArray("result"), b);
            case "IF00050003": return homeworkOf(b, h -> h.getString("beginDate").equals(b.getString("date")));
            case "IF00060001": return notices(b, n -> str(b, "classId").equals(n.getString("classId")));
            case "IF00060002": return notices(b, n -> str(b, "schoolId").equals(n.getString("schoolId")));
            case "IF00070001": return teachersOf(b, base);
            case "IF01050002": return circlePage(b);
            case "IF01050003": return comment(b);
            case "IF01050004": return deletePost(b);
            case "IF01050005": return deleteComment(b);
            case "IF01050006": return like(b, true);
            case "IF01050007": return like(b, false);
            default: throw new Fail("Ex000002", "未知接口 " + tid);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject login(JSONObject b) {
        JSONObject m = byPhone(b.getString("phone"));
        if (m == null)
            throw new Fail("Ex010101", "该手机号未注册");
        if (!m.getString("password").equals(b.getString("password")))
            throw new Fail("Ex010102", "密码错误");
        return obj("id", m.getString("id"), "username", m.getString("username"), "head", str(m, "head"));
    }

    /** Makes a six-digit code for the phone (sent back, there being no SMS gateway) and keeps it. */
    private JSONObject smsCode(JSONObject b, String kind) {
        String phone = str(b, "phone");
        if (!phone.matches("1\\d{10}"))
            throw new Fail("Ex010201", "手机号码格式不正确");
        if (kind.equals("reg:") && byPhone(phone) != null)
            throw new Fail("Ex010202", "该手机号已注册");
        if (kind.equals("fgt:") && byPhone(phone) == null)
            throw new Fail("Ex010101", "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(kind + phone, code);
        System.setProperty("k12.server.sms." + kind + phone, code); // the SMS, for sms()
        return obj("code", code);
    }

    // Tests reach the copy that serves the port (it may sit in another class loader) through system properties.

    /** Tests: the code the SMS to this phone brings (register or forgotten password), null before one is sent or once used. */
    public static String sms(String phone, boolean register) {
        return System.getProperty("k12.server.sms." + (register ? "reg:" : "fgt:") + phone);
    }

    /** Tests: the next call of this interface code (tid) is answered with an HTML page instead of its answer. */
    public static void htmlNext(String tid) {
        System.setProperty("k12.server.html." + tid, "1");
    }

    private void checkCode(String kind, JSONObject b) {
        String code = codes.get(kind + b.getString("phone"));
        if (code == null || !code.equals(b.getString("code")))
            throw new Fail("Ex010203", "验证码错误");
        codes.remove(kind + b.getString("phone"));
        System.clearProperty("k12.server.sms." + kind + b.getString("phone"));
    }

    private JSONObject register(JSONObject b) {
        if (byPhone(b.getString("phone")) != null)
            throw new Fail("Ex010202", "该手机号已注册");
        if (str(b, "password").length() < 6)
            throw new Fail("Ex010301", "密码不能少于6位");
        checkCode("reg:", b);
        String id = "M" + (++seq);
        members.put(id, obj("id", id, "phone", b.getString("phone"), "password", b.getString("password"),
                "username", b.getString("phone"), "pupils", new JSONArray()));
        chatAccount(id);
        return obj("id", id);
    }

    /** The new user's chat account (stubs/chat/chat.sh register: prosodyctl, the app's fixed chat password). */
    private static void chatAccount(String id) {
        try {
            Process p = new ProcessBuilder("bash", "stubs/chat/chat.sh", "register", id).inheritIO().start();
            if (p.waitFor() != 0)
                System.err.println("chat account " + id + " not created");
        } catch (IOException | InterruptedException e) {
            System.err.println("chat account " + id + " not created: " + e);
        }
    }

    private JSONObject forgetValidUser(JSONObject b) {
        JSONObject m = byPhone(b.getString("phone"));
        if (m == null)
            throw new Fail("Ex010101", "该手机号未注册");
        checkCode("fgt:", b);
        resetAllowed.add(m.getString("id"));
        return obj("id", m.getString("id"));
    }

    /** With oldPassword it must match; without, the member must have passed forgetValidUser. */
    private JSONObject updatePaw(JSONObject b) {
        JSONObject m = member(b.getString("id"));
        if (str(b, "newPassword").length() < 6)
            throw new Fail("Ex010301", "密码不能少于6位");
        if (b.containsKey("oldPassword") && !m.getString("password").equals(b.getString("oldPassword")))
            throw new Fail("Ex010501", "原密码错误");
        if (!b.containsKey("oldPassword") && !resetAllowed.remove(m.getString("id")))
            throw new Fail("Ex010502", "请先验证手机号码");
        m.put("password", b.getString("newPassword"));
        return new JSONObject();
    }

    private JSONObject saveHead(JSONObject b, Map<String, byte[]> files) {
        JSONObject m = member(b.getString("memberId"));
        List<String> paths = store("upload/head/" + m.getString("id") + "_", files);
        m.put("head", paths.get(0));
        return obj("head", paths.get(0));
    }

    private List<String> store(String prefix, Map<String, byte[]> files) {
        if (files.isEmpty())
            throw new Fail("Ex000401", "没有上传文件");
        List<String> paths = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            String name = f.getKey().substring(f.getKey().indexOf('/') + 1);
            String path = prefix + (++seq) + name.substring(Math.max(0, name.lastIndexOf('.'))).replaceAll("[^.\\w]", "");
            uploads.put(path, f.getValue());
            paths.add(path);
        }
        return paths;
    }

    private JSONObject feedback(JSONObject b) {
        member(b.getString("mid"));
        if (str(b, "content").trim().isEmpty())
            throw new Fail("Ex000501", "反馈内容不能为空");
        JSONObject f = obj("id", "F" + (++seq), "mid", b.getString("mid"), "mark", b.getString("mark"), "content", b.getString("content"));
        feedback.add(f);
        return obj("id", f.getString("id"));
    }

    private JSONObject version(JSONObject b) {
        for (Object v : versions)
            if (((JSONObject) v).getString("appType").equals(b.getString("appType")))
                return (JSONObject) v;
        throw new Fail("Ex000201", "未知的应用");
    }

    private JSONObject dictionary() {
        JSONArray list = new JSONArray();
        for (String code : dict.keySet())
            list.add(obj("dcode", code, "dname", dict.getString(code)));
        return obj("result", list);
    }

    // ---------------------------------------------------------------- schools and pupils

    /** Schools whose area matches addr; "北京市/北京市/东城区" and "北京市/东城区" are the same place. */
    private JSONObject areaSchools(JSONObject b) {
        JSONArray list = new JSONArray();
        for (JSONObject s : schools.values())
            if (area(s.getString("area")).equals(area(str(b, "addr"))))
                list.add(obj("id", s.getString("id"), "name", s.getString("name")));
        return obj("result", list);
    }

    private static String area(String addr) {
        List<String> parts = new ArrayList<>();
        for (String p : addr.split("/"))
            if (!p.isEmpty() && (parts.isEmpty() || !parts.get(parts.size() - 1).equals(p)))
                parts.add(p);
        return String.join("/", parts);
    }

    /** Course codes per grade; a school without any answers an empty list ("[]"), as the grades screen expects. */
    private JSONObject schoolCourses(JSONObject b) {
        JSONObject courses = school(b.getString("schoolId")).getJSONObject("courses");
        return obj("result", courses.isEmpty() ? new JSONArray() : courses);
    }

    private JSONObject bindStudent(JSONObject b) {
        JSONObject m = member(b.getString("memberId")), s = school(b.getString("schoolId"));
        for (JSONObject p : pupils.values())
            if (p.getString("number").equals(b.getString("number"))
                    && classes.get(p.getString("classId")).getString("schoolId").equals(s.getString("id"))) {
                JSONArray linked = m.getJSONArray("pupils");
                linked.remove(p.getString("id"));
                linked.add(p.getString("id")); // the last linked pupil is the current one
                return new JSONObject();
            }
        throw new Fail("Ex010401", "未找到该学号的学生");
    }

    private JSONObject lastPupil(JSONObject m) {
        JSONArray linked = m.getJSONArray("pupils");
        if (linked.isEmpty())
            throw new Fail("Ex010601", "该账号未关联学生");
        return pupils.get(linked.getString(linked.size() - 1));
    }

    private JSONObject student(JSONObject p) {
        JSONObject c = classes.get(p.getString("classId")), s = schools.get(c.getString("schoolId"));
        return obj("id", p.getString("number"), "studentId", p.getString("id"), "name", p.getString("name"),
                "schoolId", s.getString("id"), "schoolCode", s.getString("code"), "schoolName", s.getString("name"),
                "classId", c.getString("id"), "grade", c.getString("grade"), "bclass", c.getString("bclass"),
                "address", p.getString("address"), "birthday", p.getString("birthday"), "gender", p.getString("gender"),
                "age", String.valueOf(Period.between(LocalDate.parse(p.getString("birthday")), LocalDate.now()).getYears()),
                "teacherId", c.getString("master"));
    }

    private JSONObject teachersOf(JSONObject b, String base) {
        JSONObject c = null;
        for (JSONObject o : classes.values())
            if (o.getString("schoolId").equals(b.getString("schoolId")) && o.getString("grade").equals(b.getString("grade"))
                    && o.getString("bclass").equals(b.getString("class")))
                c = o;
        if (c == null)
            throw new Fail("Ex000701", "未找到该班级");
        JSONArray list = new JSONArray();
        for (JSONObject t : teachers.values())
            if (t.getJSONArray("classes").contains(c.getString("id")))
                list.add(obj("id", t.getString("id"), "name", t.getString("name"), "subject", dict.getString(t.getString("course")),
                        "phoneNumber", str(t, "phone"), "teaHead", t.getString("head") == null ? null : base + t.getString("head")));
        return obj("result", list);
    }

    // ---------------------------------------------------------------- grades

    private List<JSONObject> examsOf(JSONObject p, Predicate<JSONObject> rule) {
        return exams.toJavaList(JSONObject.class).stream()
                .filter(e -> e.getJSONObject("scores").containsKey(p.getString("id")) && rule.test(e))
                .sorted(Comparator.comparing(e -> e.getString("examDate"))).collect(Collectors.toList());
    }

    private JSONObject grade(JSONObject e, JSONObject p) {
        return obj("id", e.getString("id") + "_" + p.getString("id"), "alias", e.getString("alias"), "examDate", e.getString("examDate"),
                "scoure", e.getJSONObject("scores").getString(p.getString("id")), "courseName", dict.getString(e.getString("course")),
                "type", e.getString("type"), "semester", e.getString("semester"));
    }

    /** The latest exam of each course, newest first. */
    private JSONObject latestGrades(JSONObject b) {
        JSONObject p = pupil(b.getString("studentId"));
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        for (JSONObject e : examsOf(p, e -> true))
            latest.put(e.getString("course"), e);
        JSONArray list = new JSONArray();
        latest.values().stream().sorted(Comparator.comparing((JSONObject e) -> e.getString("examDate")).reversed())
                .forEach(e -> list.add(grade(e, p)));
        return obj("result", list);
    }

    /** One course's exams in date order, in one semester when it is given. */
    private JSONObject courseGrades(JSONObject b) {
        JSONObject p = pupil(b.getString("studentId"));
        JSONArray list = new JSONArray();
        for (JSONObject e : examsOf(p, e -> e.getString("course").equals(b.getString("course"))
                && (str(b, "semester").isEmpty() || e.getString("semester").equals(b.getString("semester")))))
            list.add(grade(e, p));
        return page(list, b);
    }

    /** Rank = 1 + the number of higher scores, in the exam's grade and in the pupil's class. */
    private JSONObject ranks(JSONObject b) {
        String[] id = str(b, "id").split("_");
        JSONObject e = null;
        for (Object o : exams)
            if (((JSONObject) o).getString("id").equals(id[0]))
                e = (JSONObject) o;
        if (e == null || id.length < 2 || !e.getJSONObject("scores").containsKey(id[1]))
            throw new Fail("Ex000801", "未找到该成绩");
        JSONObject scores = e.getJSONObject("scores");
        int mine = scores.getIntValue(id[1]), gradeRank = 1, classRank = 1, classCount = 0;
        String cls = pupil(id[1]).getString("classId");
        for (String pid : scores.keySet()) {
            boolean same = pupils.get(pid).getString("classId").equals(cls), higher = scores.getIntValue(pid) > mine;
            gradeRank += higher ? 1 : 0;
            classRank += same && higher ? 1 : 0;
            classCount += same ? 1 : 0;
        }
        return obj("result", obj("gradeRanking", "" + gradeRank, "gradeCount", "" + scores.size(),
                "classRanking", "" + classRank, "classCount", "" + classCount));
    }

    // ---------------------------------------------------------------- homework, notices, safety

    /** The class's homework, newest first: of the latest day when rule is null. */
    private JSONObject homeworkOf(JSONObject b, Predicate<JSONObject> rule) {
        String cls = b.containsKey("classId") ? b.getString("classId") : pupil(b.getString("studentId")).getString("classId");
        List<JSONObject> list = homework.toJavaList(JSONObject.class).stream().filter(h -> h.getString("classId").equals(cls))
                .sorted(Comparator.comparing((JSONObject h) -> h.getString("beginDate")).reversed()).collect(Collectors.toList());
        if (rule == null && !list.isEmpty()) {
            String last = list.get(0).getString("beginDate");
            rule = h -> h.getString("beginDate").equals(last);
        }
        JSONArray out = new JSONArray();
        for (JSONObject h : list)
            if (rule == null || rule.test(h)) {
                JSONObject o = (JSONObject) h.clone();
                o.put("course", dict.getString(h.getString("course")));
                out.add(o);
            }
        return obj("result", out);
    }

    private JSONObject notices(JSONObject b, Predicate<JSONObject> rule) {
        JSONArray list = new JSONArray();
        notices.toJavaList(JSONObject.class).stream().filter(rule)
                .sorted(Comparator.comparing((JSONObject n) -> n.getString("createData")).reversed()).forEach(list::add);
        return page(list, b);
    }

    private JSONArray safetyRecords(JSONObject b, Predicate<JSONObject> rule) {
        pupil(b.getString("studentId"));
        JSONArray days = safety.getJSONArray(b.getString("studentId")), list = new JSONArray();
        for (int i = days == null ? -1 : days.size() - 1; i >= 0; i--) {
            JSONArray d = days.getJSONArray(i);
            JSONObject r = obj("date", d.getString(0) + " " + (d.getString(1).isEmpty() ? "00:00" : d.getString(1)),
                    "amInDate", d.getString(1), "amOutDate", d.getString(2), "pmInDate", d.getString(3), "pmOutDate", d.getString(4));
            if (rule.test(r))
                list.add(r);
        }
        return list;
    }

    /** Abnormal: arrived after 08:00, left before 16:30, or a card missing at either end of the day. */
    static boolean abnormal(JSONObject r) {
        String in = r.getString("amInDate"), out = r.getString("pmOutDate");
        return in.isEmpty() || out.isEmpty() || in.compareTo("08:00") > 0 || out.compareTo("16:30") < 0;
    }

    // ---------------------------------------------------------------- class circle

    private JSONObject post(String id) {
        for (Object o : circle)
            if (((JSONObject) o).getString("id").equals(id))
                return (JSONObject) o;
        throw new Fail("Ex015001", "该动态不存在");
    }

    private JSONObject circlePage(JSONObject b) {
        String user = str(b, "userId");
        JSONArray list = new JSONArray();
        circle.toJavaList(JSONObject.class).stream().filter(q -> q.getString("classId").equals(str(b, "sclassId")))
                .sorted(Comparator.comparing((JSONObject q) -> q.getString("createDate")).reversed()).forEach(q -> {
                    JSONObject t = teachers.get(q.getString("teacher"));
                    JSONArray likes = new JSONArray(), comments = new JSONArray();
                    for (Object m : q.getJSONArray("likes"))
                        likes.add(obj("userId", m, "likeName", nameOf((String) m)));
                    for (Object c : q.getJSONArray("comments"))
                        comments.add(commentView(q, (JSONObject) c));
                    list.add(obj("circleId", q.getString("id"), "sclassId", q.getString("classId"), "className", className(q.getString("classId")),
                            "content", q.getString("content"), "createDate", q.getString("createDate"),
                            "picUrl", String.join("#", q.getJSONArray("pic").toJavaList(String.class)),
                            "userId", t.getString("id"), "userName", t.getString("name"), "teacherInfo", obj("head", str(t, "head")),
                            "isLike", q.getJSONArray("likes").contains(user) ? "1" : "0", "likes", likes, "comments", comments));
                });
        return page(list, b);
    }

    private JSONObject commentView(JSONObject post, JSONObject c) {
        JSONObject v = obj("commentId", c.getString("id"), "content", c.getString("content"), "replyUserId", c.getString("by"),
                "replyName", nameOf(c.getString("by")), "replayRole", role(c.getString("by")));
        for (Object o : post.getJSONArray("comments"))
            if (((JSONObject) o).getString("id").equals(c.getString("re"))) {
                String by = ((JSONObject) o).getString("by");
                v.putAll(obj("byCommentId", c.getString("re"), "byReplyUserId", by, "byReplyName", nameOf(by), "byReplayRole", role(by)));
            }
        return v;
    }

    private JSONObject comment(JSONObject b) {
        JSONObject q = post(b.getString("circleId"));
        member(b.getString("commentUserId"));
        if (str(b, "content").trim().isEmpty())
            throw new Fail("Ex015002", "评论内容不能为空");
        JSONObject c = obj("id", "K" + (++seq), "by", b.getString("commentUserId"), "content", b.getString("content"));
        if (!str(b, "replyId").isEmpty()) {
            if (q.getJSONArray("comments").stream().noneMatch(o -> ((JSONObject) o).getString("id").equals(b.getString("replyId"))))
                throw new Fail("Ex015003", "回复的评论不存在");
            c.put("re", b.getString("replyId"));
        }
        q.getJSONArray("comments").add(c);
        return obj("commentId", c.getString("id"));
    }

    private JSONObject deleteComment(JSONObject b) {
        for (Object q : circle)
            if (((JSONObject) q).getJSONArray("comments").removeIf(c -> ((JSONObject) c).getString("id").equals(b.getString("id"))))
                return new JSONObject();
        throw new Fail("Ex015004", "该评论不存在");
    }

    private JSONObject deletePost(JSONObject b) {
        JSONObject q = post(b.containsKey("circleId") ? b.getString("circleId") : b.getString("id"));
        if (!q.getString("teacher").equals(b.getString("userId")))
            throw new Fail("Ex015005", "只能删除自己发表的动态");
        circle.remove(q);
        return new JSONObject();
    }

    private JSONObject like(JSONObject b, boolean on) {
        JSONArray likes = post(b.getString("circleId")).getJSONArray("likes");
        String m = member(b.getString("userId")).getString("id");
        likes.remove(m);
        if (on)
            likes.add(m);
        return new JSONObject();
    }

    /** A teacher's name, or for a member the name of the current pupil (as the app shows it). */
    private String nameOf(String id) {
        if (teachers.containsKey(id))
            return teachers.get(id).getString("name");
        JSONObject m = members.get(id);
        return m == null ? "" : m.getJSONArray("pupils").isEmpty() ? m.getString("username") : lastPupil(m).getString("name");
    }

    private String role(String id) {
        return teachers.containsKey(id) ? "01" : "02";
    }

    private String className(String id) {
        JSONObject c = classes.get(id);
        return dict.getString(c.getString("grade")) + dict.getString(c.getString("bclass"));
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject byPhone(String phone) {
        for (JSONObject m : members.values())
            if (m.getString("phone").equals(phone))
                return m;
        return null;
    }

    private JSONObject member(String id) {
        return found(members.get(id), "Ex000101", "用户不存在");
    }

    private JSONObject pupil(String id) {
        return found(pupils.get(id), "Ex000301", "学生不存在");
    }

    private JSONObject school(String id) {
        return found(schools.get(id), "Ex000601", "学校不存在");
    }

    private static JSONObject found(JSONObject o, String code, String msg) {
        if (o == null)
            throw new Fail(code, msg);
        return o;
    }

    /** data.result = the page pager.page (from 1) of pager.pageRecorders rows; the whole list without a pager. */
    private static JSONObject page(JSONArray list, JSONObject b) {
        JSONObject pager = b.getJSONObject("pager");
        if (pager == null)
            return obj("result", list);
        int size = pager.getIntValue("pageRecorders"), from = Math.max(0, (pager.getIntValue("page") - 1) * size);
        return obj("result", new JSONArray(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))));
    }

    private static String str(JSONObject o, String key) {
        return o.getString(key) == null ? "" : o.getString(key);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2)
            o.put((String) kv[i], kv[i + 1]);
        return o;
    }
}
