// Stand-in for the app's REST backend (base path /rfidnew), for local runs and tests.
// Serves the endpoints the app calls, from the seed /backend/seed.json kept in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    static final Charset U = StandardCharsets.UTF_8;
    /** upload path -> {group, status text} */
    static final Map<String, String[]> KINDS = new HashMap<>();
    static final Set<String> SCANS = Set.of("uploadZcxl", "uploadCskczc", "uploadZcpd", "uploadZcck", "uploadYsgs", "jcqxSaomiao", "fpqxNormal");
    static {
        String[] t = {"uploadZcxl", "JC", "扫描接车", "sgjcUploadZcxl", "JC", "手工接车", "sgjcSpUploadZcxl", "JC", "手工视频接车",
            "uploadCskczc", "KC", "库存扫描", "uploadCskcsg", "KC", "库存手工扫描",
            "uploadZcpd", "PD", "已盘点", "uploadSgpd", "PD", "已盘点(手工)", "sgpdsp", "PD", "已盘点(视频)",
            "uploadZcck", "CK", "已分配", "uploadSgck", "CK", "已分配(手工)", "uploadSgspck", "CK", "已分配(视频)",
            "uploadYsgs", "DJ", "扫描登记", "uploadSgsm", "DJ", "手工登记",
            "jcqxSaomiao", "JCQX", "扫描接车取消", "jcqxShougong", "JCQX", "手工接车取消",
            "fpqxNormal", "FPQX", "扫描分配取消", "fpqxShougong", "FPQX", "手工分配取消", "xsqxShougong", "XSQX", "手工销售取消",
            "bdbqShougong", "BQ", "标签补打申请", "bdbqNiantie", "BQ", "标签补打黏贴",
            "uploadTkdyk", "TK1", "退库DYK", "uploadTkjxs", "TK0", "退库经销商"};
        for (int i = 0; i < t.length; i += 3) KINDS.put(t[i], new String[]{t[i + 1], t[i + 2]});
    }

    private final HttpServer server;
    private final JSONObject seed;
    private final Path dir;
    private final List<Map<String, Object>> records = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> reports = new LinkedHashMap<>();
    private int seq;

    static class Req { Map<String, String> f = new HashMap<>(); String fileName; byte[] file; }

    private Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), U));
        }
        dir = Files.createTempDirectory("backend-uploads");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/rfidnew"; }
    public void stop() { server.stop(0); }
    public List<Map<String, Object>> records() { return Collections.unmodifiableList(records); }

    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8085).baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Object res = null;
            if (path.startsWith("/rfidnew/rest/")) {
                Req r = read(ex);
                synchronized (this) {
                    try {
                        res = route(path.substring(14), r);
                    } catch (RuntimeException e) {
                        res = err("请求参数错误");
                    }
                }
            }
            if (res == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = JSON.toJSONString(res).getBytes(U);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- routing

    private Map<String, Object> route(String p, Req r) throws IOException {
        Map<String, String> f = r.f;
        switch (p) {
            case "login": return login(f);
            case "getVinByRfid": {
                JSONObject t = find("tags", "rfid", s(f, "rfid"));
                return t == null ? err("未找到该标签绑定的VIN") : ok(s(t, "vin"));
            }
            case "resetPwd": case "ysgsResetPwd": return resetPwd(p.equals("ysgsResetPwd"), f);
            case "searchJieche": return list(params(r), "JC", "jcsj", "zt", "count_jc");
            case "searchDengji": return list(params(r), "DJ", "jcsj", "zt", null);
            case "searchCkcx": return list(params(r), "CK", "cksj", "ckzt", "count_ck");
            case "jcqxChaxun": return list(params(r), "JCQX", "jcsj", "zt", "count_jcqx");
            case "fpqxChaxun": return list(params(r), "FPQX", "jcsj", "zt", "count_fpqx");
            case "xsqxChaxun": return list(params(r), "XSQX", "xsqxsj", "zt", "count_xsqx");
            case "searchTuiku": { JSONObject q = params(r); return list(q, "TK" + s(q, "fl"), "tksj", "fl", "count_tk"); }
            case "uploadPdpc": {
                List<Object> out = new ArrayList<>();
                for (Object b : batches(s(params(r), "jxsdm"))) out.add(row("url", b));
                return ok(out);
            }
            case "searchPdcx": case "searchWpdcx": return stocktake(params(r), p.equals("searchWpdcx"));
            case "listDz": {
                List<Object> out = new ArrayList<>();
                for (JSONObject a : arr("addresses"))
                    if (s(a, "jxsdm").equals(s(f, "username")) && s(a, "fl").equals(s(f, "fl"))) out.add(a);
                return ok(out);
            }
            case "dzmx": {
                JSONObject a = find("addresses", "id", s(f, "dzId"));
                return a == null ? err("地址不存在") : ok(List.of(a));
            }
            case "dzxg": case "uploadDz": return saveAddress(p.equals("uploadDz"), f);
            case "fwbdwcx": {
                JSONObject t = find("tags", "rfid", s(f, "rfid"));
                return ok(List.of(t == null ? row("url", "0", "text", "未找到该标签对应的车辆") : row("url", "1", "text", s(t, "fwbdw"))));
            }
            case "ztgl/ddcx": {
                List<Object> out = new ArrayList<>();
                for (JSONObject o : orders(s(f, "username"))) {
                    JSONArray h = o.getJSONArray("history");
                    out.add(row("ddbh", s(o, "ddbh"), "VIN", s(o, "VIN"), "cx", s(o, "cx"), "ddzt", s(h.getJSONObject(h.size() - 1), "ddzt")));
                }
                return ok(out);
            }
            case "ztgl/ddcxmx": case "ztgl/ddwz": {
                JSONObject o = null;
                for (JSONObject x : orders(s(f, "username"))) if (s(x, "ddbh").equals(s(f, "ddno"))) o = x;
                if (o == null) return err("订单不存在");
                if (p.endsWith("ddwz")) return ok(List.of(row("ddbh", s(o, "ddbh"), "jd", s(o, "jd"), "wd", s(o, "wd"))));
                List<Object> out = new ArrayList<>();
                for (Object h : o.getJSONArray("history"))
                    out.add(row("ddbh", s(o, "ddbh"), "VIN", s(o, "VIN"), "cx", s(o, "cx"), "ddzt", s((JSONObject) h, "ddzt"),
                        "czsj", s((JSONObject) h, "czsj"), "cph", s(o, "cph"), "tel", s(o, "tel")));
                return ok(out);
            }
            case "zsc/zscsbmx": {
                JSONObject c = car(f);
                return c == null ? err("未找到该车辆的运输信息") : ok(List.of(details(c)));
            }
            case "zsc/sctp": {
                if (r.file == null || r.file.length == 0) return err("没有收到图片");
                String name = ++seq + "_" + safe(r.fileName), url = "/upload/zsc/" + name;
                Path file = Files.write(dir.resolve(name), r.file);
                records.add(Collections.unmodifiableMap(row("kind", "sctp", "vin", s(f, "vin").toUpperCase(), "time", now(), "file", file.toString(), "url", url)));
                return ok(url);
            }
            case "zsc/zscsbbc": case "zsc/zscsbtj": case "zsc/zscmxcx": return report(p.substring(4), f);
            case "zsc/zsccx": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> m : reports.values()) {
                    String d = s(m, "zssj").isEmpty() ? s(m, "bcsj") : s(m, "zssj");
                    if (m.get("user").equals(s(f, "username")) && inRange(d, s(f, "sj1"), s(f, "sj2")))
                        out.add(row("VIN", m.get("VIN"), "cx", m.get("cx"), "zt", m.get("zt"), "zssj", m.get("zssj")));
                }
                return ok(out);
            }
            default: return KINDS.containsKey(p) ? upload(p, r) : null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> login(Map<String, String> f) {
        JSONObject a = find("accounts", "code", s(f, "jxsdm"));
        if (a == null || !s(a, "pwd").equals(f.get("pwd"))) return err("用户名或密码错误");
        switch (s(a, "kind")) {
            case "ysgs": return ok("2", "ysgsdm", s(a, "ysgsdm"));
            case "public": return ok("公共账号", "ysgsdm", s(a, "ysgsdm"));
            default: return ok("登录成功");
        }
    }

    private Map<String, Object> resetPwd(boolean ysgs, Map<String, String> f) {
        JSONObject a = null;
        for (JSONObject x : arr("accounts"))
            if (ysgs ? "ysgs".equals(s(x, "kind")) && s(x, "ysgsdm").equals(s(f, "ysgsdm"))
                     : !"ysgs".equals(s(x, "kind")) && s(x, "code").equals(s(f, "jxsdm"))) a = x;
        if (a == null) return err("账号不存在");
        if (!s(a, "pwd").equals(s(f, "oldPwd"))) return res("002", "原密码错误");
        String n = s(f, "newPwd");
        if (n.length() < 6 || n.length() > 16 || !n.equals(s(f, "restPwd"))) return err("新密码须为6-16位且两次输入一致");
        a.put("pwd", n);
        return ok("修改密码成功");
    }

    // ---------------------------------------------------------------- uploads and queries

    private Map<String, Object> upload(String kind, Req r) throws IOException {
        String[] k = KINDS.get(kind);
        JSONObject p = JSON.parseObject(r.f.get("params"));
        String vin = s(p, "vin").toUpperCase(), user = s(p, "jxsmc");
        if (user.isEmpty()) user = s(p, "jxsdm").isEmpty() ? s(p, "ysgsdm") : s(p, "jxsdm");
        if (vin.isEmpty()) return err("VIN不能为空");
        if (user.isEmpty()) return err("用户不能为空");
        Map<String, Object> rec = row("kind", kind, "group", k[0], "zt", k[1], "vin", vin, "user", user,
            "lat", s(p, "djgpsx"), "lon", s(p, "djgpsy"), "ysgsdm", s(p, "ysgsdm"), "time", now());
        if (k[0].equals("PD")) {
            List<Object> b = batches(user);
            if (b.isEmpty()) return err("没有盘点批次");
            rec.put("batch", b.get(0).toString());
        }
        if (SCANS.contains(kind)) {
            JSONObject t = find("tags", "rfid", s(p, "rfid"));
            if (t == null) return err("标签未登记：" + s(p, "rfid"));
            if (!s(t, "vin").equalsIgnoreCase(vin)) return err("标签与VIN不符：" + vin);
            rec.put("rfid", s(t, "rfid"));
            rec.put("lb", s(p, "lb"));
        } else {
            if (vin.length() != 17) return err("VIN必须为17位：" + vin);
            if (r.file == null || r.file.length == 0) return err("没有收到照片或视频文件");
            rec.put("file", Files.write(dir.resolve(++seq + "_" + safe(r.fileName)), r.file).toString());
        }
        records.add(Collections.unmodifiableMap(rec));
        return ok("上传成功（" + k[1] + "），VIN：" + vin);
    }

    private List<Map<String, Object>> recs(String group, String user, String a, String z, String vin) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : records)
            if (group.equals(m.get("group")) && user.equals(m.get("user")) && inRange(s(m, "time"), a, z) && s(m, "vin").contains(vin)) out.add(m);
        return out;
    }

    private Map<String, Object> list(JSONObject p, String group, String timeKey, String ztKey, String countKey) {
        String user = s(p, "jxsdm");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : recs(group, user, s(p, "sjq"), s(p, "sjz"), s(p, "vin").toUpperCase())) {
            Map<String, Object> row = row("vin", m.get("vin"), timeKey, m.get("time"), ztKey, m.get("zt"));
            if (group.equals("CK")) row.put("jcsj", stock(user, true).getOrDefault(s(m, "vin"), ""));
            out.add(row);
        }
        return countKey == null ? ok(out) : ok(out, countKey, String.valueOf(out.size()));
    }

    /** The dealer's vehicles in stock (seed plus stock uploads, and receptions if asked): VIN -> stock/reception time. */
    private Map<String, String> stock(String user, boolean receptions) {
        Map<String, String> m = new LinkedHashMap<>();
        for (JSONObject x : arr("stock")) if (s(x, "jxsdm").equals(user)) m.put(s(x, "vin"), s(x, "rksj"));
        for (Map<String, Object> r : records)
            if (user.equals(r.get("user")) && ("KC".equals(r.get("group")) || receptions && "JC".equals(r.get("group")))) m.putIfAbsent(s(r, "vin"), s(r, "time"));
        return m;
    }

    private Map<String, Object> stocktake(JSONObject p, boolean missing) {
        String user = s(p, "jxsdm"), batch = s(p, "dateStr");
        Map<String, String> stock = stock(user, !missing);
        List<Object> out = new ArrayList<>();
        Set<Object> counted = new HashSet<>();
        for (Map<String, Object> m : recs("PD", user, "", "", ""))
            if (batch.equals(m.get("batch"))) {
                counted.add(m.get("vin"));
                if (!missing) out.add(row("vin", m.get("vin"), "jcsj", stock.getOrDefault(s(m, "vin"), ""), "pdsj", m.get("time"), "pdzt", m.get("zt")));
            }
        if (missing)
            for (Map.Entry<String, String> e : stock.entrySet())
                if (!counted.contains(e.getKey())) out.add(row("vin", e.getKey(), "jcsj", e.getValue(), "pdsj", "", "pdzt", "未盘点"));
        return ok(out, "count_pd", String.valueOf(out.size()));
    }

    private List<Object> batches(String user) {
        JSONArray b = seed.getJSONObject("batches").getJSONArray(user);
        return b == null ? List.of() : b;
    }

    // ---------------------------------------------------------------- addresses

    private Map<String, Object> saveAddress(boolean add, Map<String, String> f) {
        if (s(f, "erwmc").isEmpty() || s(f, "dz").isEmpty() || s(f, "jxsdm").isEmpty()) return err("名称和详细地址不能为空");
        JSONObject a;
        if (add) {
            int id = 0;
            for (JSONObject x : arr("addresses")) id = Math.max(id, Integer.parseInt(s(x, "id")));
            a = new JSONObject(row("id", String.valueOf(id + 1), "jxsdm", s(f, "jxsdm"), "fl", "接车地点", "sx", "有效"));
            seed.getJSONArray("addresses").add(a);
        } else {
            a = find("addresses", "id", s(f, "id"));
            if (a == null || !s(a, "jxsdm").equals(s(f, "jxsdm"))) return err("地址不存在");
            if ("已审核".equals(s(a, "zt"))) return err("已审核的地址不能修改");
        }
        a.putAll(row("xz", s(f, "xz"), "ewmc", s(f, "erwmc"), "dz", s(f, "dz"), "djgpsx", s(f, "jd"), "djgpsy", s(f, "wd"), "zt", "已申请"));
        return ok(add ? "新增成功" : "修改成功");
    }

    // ---------------------------------------------------------------- orders and damage reports

    private List<JSONObject> orders(String user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : arr("orders")) if (!user.isEmpty() && (user.equals(s(o, "jxsdm")) || user.equals(s(o, "ysgsdm")))) out.add(o);
        return out;
    }

    private JSONObject car(Map<String, String> f) {
        for (JSONObject o : orders(s(f, "username"))) if (s(o, "VIN").equalsIgnoreCase(s(f, "vin"))) return o;
        return null;
    }

    private static Map<String, Object> details(JSONObject c) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"VIN", "cx", "ysgs", "jsy", "tel", "pdsj", "yjcsj"}) m.put(k, s(c, k));
        return m;
    }

    private Map<String, Object> report(String op, Map<String, String> f) {
        JSONObject c = car(f);
        if (c == null) return err("未找到该车辆的运输信息");
        String key = s(f, "username") + "|" + s(c, "VIN");
        Map<String, Object> rep = reports.get(key);
        boolean done = rep != null && "已提交".equals(rep.get("zt"));
        if (op.equals("zscsbbc")) {
            if (done) return err("质损信息已提交，不能修改");
            if (rep == null) reports.put(key, rep = row("user", s(f, "username"), "VIN", s(c, "VIN"), "cx", s(c, "cx"), "zt", "草稿"));
            rep.putAll(row("zssj", s(f, "fsrq"), "zsbw", s(f, "zsbw"), "yy", s(f, "yy"), "bz", s(f, "bz"), "xm", s(f, "xm"),
                "tel1", s(f, "tel"), "fj", s(f, "fj"), "bcsj", now().substring(0, 10)));
            return ok("保存成功，请确认信息无误后提交信息，提交后无法修改信息");
        }
        if (rep == null) return err("没有已保存的质损信息");
        if (op.equals("zscsbtj")) {
            if (done) return err("质损信息已提交");
            rep.put("zt", "已提交");
            return ok("提交成功");
        }
        Map<String, Object> m = details(c);
        for (String k : new String[]{"zt", "zssj", "zsbw", "yy", "bz", "xm", "tel1", "fj"}) m.put(k, rep.get(k));
        return ok(List.of(m));
    }

    // ---------------------------------------------------------------- helpers

    private List<JSONObject> arr(String name) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : seed.getJSONArray(name)) out.add((JSONObject) o);
        return out;
    }

    private JSONObject find(String name, String key, String val) {
        for (JSONObject o : arr(name)) if (!val.isEmpty() && s(o, key).equalsIgnoreCase(val)) return o;
        return null;
    }

    private JSONObject params(Req r) { return JSON.parseObject(r.f.get("params")); }

    static String s(Map<String, ?> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v.toString().trim();
    }

    static boolean inRange(String time, String a, String z) {
        String d = time.length() > 10 ? time.substring(0, 10) : time;
        return (a.isEmpty() || d.compareTo(a) >= 0) && (z.isEmpty() || d.compareTo(z) <= 0);
    }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static String safe(String name) {
        String n = name == null ? "" : name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        return n.isEmpty() ? "upload.bin" : n.replaceAll("[^\\w.-]", "_");
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> res(String code, Object info, Object... extra) {
        Map<String, Object> m = row("result", code, "resultInfo", info);
        m.putAll(row(extra));
        return m;
    }

    static Map<String, Object> ok(Object info, Object... extra) { return res("000", info, extra); }
    static Map<String, Object> err(String msg) { return res("001", msg); }

    // ---------------------------------------------------------------- request parsing

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = ex.getRequestBody().readAllBytes();
        form(ex.getRequestURI().getRawQuery(), r.f);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(ct);
        if (ct.toLowerCase().startsWith("multipart/") && bm.find()) multipart(body, ("--" + bm.group(1)).getBytes(U), r);
        else form(new String(body, U), r.f);
        return r;
    }

    private static void form(String s, Map<String, String> m) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), U), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), U));
        }
    }

    private static void multipart(byte[] body, byte[] delim, Req r) {
        int i = indexOf(body, delim, 0);
        while (i >= 0) {
            int start = i + delim.length;
            int head = indexOf(body, "\r\n\r\n".getBytes(U), start);
            int next = head < 0 ? -1 : indexOf(body, delim, head + 4);
            if (next < 0) return;
            String h = new String(body, start, head - start, U);
            byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
            String name = attr(h, "(?<![A-Za-z])name"), fn = attr(h, "filename");
            if (fn != null && "file".equals(name)) {
                r.fileName = fn;
                r.file = data;
            } else if (name != null) r.f.put(name, new String(data, U));
            i = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?i)" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
