/*
 * Stand-in for the app's company server, which cannot be had. It serves the calls the app makes
 * (call_transport/*, call_business/*, GET /Uploads/*) over http (80) and https (443) from data
 * loaded at start from the TSV seed files in seed/ beside this file, and changes that data on
 * writes. Run: java stubs/backend/Backend.java <keystore.p12> <storepass> <dataDir>
 * It exits when its standard input reaches end of file.
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import javax.net.ssl.*;

/**
 * Answers form requests on HTTP port 80 and HTTPS port 443 through a single handler: files under
 * /Uploads/ are served as they are; any other request's query string and url-encoded or multipart
 * body become named parts. Those parts are matched to the user, users.tsv, wuliu_orders.tsv and
 * yewu_orders.tsv rows held in memory, under one lock, and replies are JSON, either code 1 with
 * content or code 0 with a message. Every call but login finds the user by the user_name field and
 * reaches only rows with that user's phone. Writes change those rows in memory, save uploaded
 * photos under generated names in the Uploads folder of the data directory, and append locations
 * to locations.tsv, and each start clears these and copies the seed again. Each order's check-ups
 * sit in one column as id=photo,photo;id=photo, and new ids go on from the highest seeded
 * c-number.
 */
public class Backend {
    static final int PAGE = 10;
    static final Object LOCK = new Object();
    static final AtomicLong SEQ = new AtomicLong();
    static Path data, uploads;
    static List<Map<String, String>> users, wuliu, yewu;
    static int nextCheck;

    record Part(String file, byte[] body) {
        String text() { return new String(body, StandardCharsets.UTF_8); }
    }

    static class Fail extends Exception {
        Fail(String msg) { super(msg); }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: Backend <keystore.p12> <storepass> <dataDir>");
            System.exit(2);
        }
        Path src = Path.of(System.getProperty("jdk.launcher.sourcefile", "stubs/backend/Backend.java"));
        Path seed = src.toAbsolutePath().getParent().resolve("seed");
        data = Path.of(args[2]);
        uploads = data.resolve("Uploads");
        Files.createDirectories(data);
        deleteTree(uploads);
        copyTree(seed.resolve("Uploads"), uploads);
        Files.deleteIfExists(data.resolve("locations.tsv"));
        users = readTsv(seed.resolve("users.tsv"));
        wuliu = readTsv(seed.resolve("wuliu_orders.tsv"));
        yewu = readTsv(seed.resolve("yewu_orders.tsv"));
        for (Map<String, String> o : wuliu)
            for (String c : checkups(o).keySet())
                if (c.matches("c\\d{1,8}")) nextCheck = Math.max(nextCheck, Integer.parseInt(c.substring(1)));

        char[] pass = args[1].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ExecutorService pool = Executors.newFixedThreadPool(8);
        HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : List.of(http, https)) {
            s.createContext("/", Backend::handle);
            s.setExecutor(pool);
            s.start();
        }
        new Thread(() -> {
            try {
                while (System.in.read() != -1) { }
            } catch (IOException e) { }
            System.exit(0);
        }).start();
        System.out.println("backend ready");
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/Uploads/")) {
                serveFile(ex, path.substring("/Uploads/".length()));
                return;
            }
            Map<String, Part> form = readForm(ex);
            Object content;
            try {
                synchronized (LOCK) { content = call(path, form); }
                if (content == null) { send(ex, 404, err("未知接口")); return; }
                Map<String, Object> ok = new LinkedHashMap<>();
                ok.put("code", 1);
                ok.put("content", content);
                send(ex, 200, ok);
            } catch (Fail f) {
                send(ex, 200, err(f.getMessage()));
            }
        } catch (Exception e) {
            send(ex, 200, err("服务器错误: " + e));
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> err(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 0);
        m.put("msg", msg);
        return m;
    }

    static Object call(String path, Map<String, Part> f) throws Exception {
        if (path.equals("/call_transport/call_login")) {
            Map<String, String> u = find(users, "phone", text(f, "user_name"));
            if (u == null || !u.get("password").equals(text(f, "password"))) throw new Fail("用户名或密码错误");
            return pick(u, "login", "phone", "name", "identifier");
        }
        Map<String, String> user = find(users, "phone", text(f, "user_name"));
        if (user == null) {
            if (!path.startsWith("/call_transport/") && !path.startsWith("/call_business/")) return null;
            throw new Fail("用户不存在");
        }
        String phone = user.get("phone");
        switch (path) {
            case "/call_transport/checkup_list": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> o : mine(wuliu, phone))
                    if (o.get("status").equals(text(f, "status")))
                        rows.add(pick(o, "id", "sn", "client_name", "depart_city", "depart_address", "pickup_city", "pickup_address", "ctime"));
                return page(rows, text(f, "pages"));
            }
            case "/call_transport/apply_car_info": {
                Map<String, String> o = order(wuliu, phone, text(f, "apply_id"));
                Map<String, Object> m = pick(o, "id", "sn", "client_name", "depart_city", "depart_address", "pickup_city",
                        "pickup_address", "pickup_linkman", "pickup_phone", "remark", "in_review", "ctime");
                if (!checkups(o).isEmpty()) m.put("checkup", new ArrayList<>(checkups(o).keySet()));
                return m;
            }
            case "/call_transport/checkup_car": {
                String id = text(f, "check_id");
                for (Map<String, String> o : mine(wuliu, phone)) {
                    List<String> photos = checkups(o).get(id);
                    if (photos != null) {
                        Map<String, Object> m = pick(o, "in_review");
                        m.put("checkup_car", photos);
                        return m;
                    }
                }
                throw new Fail("验车单不存在");
            }
            case "/call_transport/sub_checkup": {
                Map<String, String> o = order(wuliu, phone, text(f, "apply_id"));
                LinkedHashMap<String, List<String>> cs = checkups(o);
                String id = text(f, "check_id");
                if (!id.isEmpty() && !cs.containsKey(id)) throw new Fail("验车单不存在");
                List<String> photos = photos(f, "checkup_car");
                if (photos.isEmpty()) throw new Fail("请上传验车单照片");
                cs.put(id.isEmpty() ? "c" + (++nextCheck) : id, photos);
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, List<String>> e : cs.entrySet())
                    sb.append(sb.length() > 0 ? ";" : "").append(e.getKey()).append('=').append(String.join(",", e.getValue()));
                o.put("checkups", sb.toString());
                o.put("status", "2");
                o.put("in_review", "1");
                return "";
            }
            case "/call_transport/location_apply_list": {
                if (!user.get("identifier").equals(text(f, "identifier"))) throw new Fail("身份标识不符");
                List<String> ids = new ArrayList<>();
                for (Map<String, String> o : mine(wuliu, phone))
                    if (o.get("locate").equals("1")) ids.add(o.get("id"));
                if (ids.isEmpty()) throw new Fail("没有需要定位的订单");
                return String.join(",", ids);
            }
            case "/call_transport/sub_location": {
                if (!user.get("identifier").equals(text(f, "identifier"))) throw new Fail("身份标识不符");
                String lng = text(f, "lng"), lat = text(f, "lat");
                try {
                    Double.parseDouble(lng);
                    Double.parseDouble(lat);
                } catch (NumberFormatException e) {
                    throw new Fail("缺少经纬度");
                }
                List<String> ids = new ArrayList<>();
                for (String id : text(f, "apply_id").split(",")) ids.add(order(wuliu, phone, id.trim()).get("id"));
                StringBuilder sb = new StringBuilder();
                for (String id : ids) sb.append(id).append('\t').append(lng).append('\t').append(lat).append('\n');
                Files.writeString(data.resolve("locations.tsv"), sb, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return "ok";
            }
            case "/call_business/order_list": {
                List<Object> rows = new ArrayList<>();
                for (Map<String, String> o : mine(yewu, phone))
                    if (o.get("code").equals(text(f, "code")))
                        rows.add(pick(o, "id", "sn", "status_str", "client_name", "ctime"));
                return page(rows, text(f, "pages"));
            }
            case "/call_business/order_info": {
                Map<String, String> o = order(yewu, phone, text(f, "apply_id"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("CallApply", pick(o, "sn", "status_str", "ctime", "status", "not_status", "in_review", "remark"));
                if (!o.get("client_name").isEmpty()) m.put("CallApplyInfos", pick(o, "client_name"));
                m.put("schedule", split(o.get("schedule"), "\\|"));
                return m;
            }
            case "/call_business/get_source_contract": {
                Map<String, String> o = order(yewu, phone, text(f, "apply_id"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("source_contract", split(o.get("source_contract"), ","));
                m.put("mail_letter", split(o.get("mail_letter"), ","));
                return m;
            }
            case "/call_business/sub_source_contract": {
                Map<String, String> o = order(yewu, phone, text(f, "apply_id"));
                List<String> sc = photos(f, "source_contract"), ml = photos(f, "mail_letter");
                if (sc.isEmpty() || ml.isEmpty()) throw new Fail("请上传销售合同和手续邮寄承诺函");
                o.put("source_contract", String.join(",", sc));
                o.put("mail_letter", String.join(",", ml));
                o.put("in_review", "1");
                return "";
            }
            case "/call_business/get_storage_sheet": {
                Map<String, String> o = order(yewu, phone, text(f, "apply_id"));
                return Map.of("storage_sheet", split(o.get("storage_sheet"), ","));
            }
            case "/call_business/sub_storage_sheet": {
                Map<String, String> o = order(yewu, phone, text(f, "apply_id"));
                List<String> ss = photos(f, "storage_sheet");
                if (ss.isEmpty()) throw new Fail("请上传入库确认单");
                o.put("storage_sheet", String.join(",", ss));
                o.put("in_review", "1");
                return "";
            }
            default:
                return null;
        }
    }

    static String text(Map<String, Part> f, String name) {
        Part p = f.get(name);
        return p == null ? "" : p.text().trim();
    }

    static Map<String, String> find(List<Map<String, String>> rows, String col, String val) {
        for (Map<String, String> r : rows) if (r.get(col).equals(val)) return r;
        return null;
    }

    static List<Map<String, String>> mine(List<Map<String, String>> rows, String phone) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) if (r.get("phone").equals(phone)) out.add(r);
        return out;
    }

    static Map<String, String> order(List<Map<String, String>> rows, String phone, String id) throws Fail {
        Map<String, String> o = find(mine(rows, phone), "id", id);
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    static Map<String, Object> pick(Map<String, String> r, String... cols) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String c : cols) m.put(c, r.get(c));
        return m;
    }

    static List<Object> page(List<Object> rows, String pages) throws Fail {
        int p;
        try {
            p = Integer.parseInt(pages.isEmpty() ? "1" : pages);
        } catch (NumberFormatException e) {
            throw new Fail("页码错误");
        }
        int from = (p - 1) * PAGE;
        if (p < 1 || from >= rows.size()) throw new Fail("没有更多数据");
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    static List<String> split(String s, String sep) {
        List<String> out = new ArrayList<>();
        for (String x : s.split(sep)) if (!x.isEmpty()) out.add(x);
        return out;
    }

    static LinkedHashMap<String, List<String>> checkups(Map<String, String> o) {
        LinkedHashMap<String, List<String>> m = new LinkedHashMap<>();
        for (String c : split(o.get("checkups"), ";")) {
            int eq = c.indexOf('=');
            m.put(c.substring(0, eq), split(c.substring(eq + 1), ","));
        }
        return m;
    }

    static List<String> photos(Map<String, Part> f, String prefix) throws IOException {
        List<String> out = new ArrayList<>();
        for (int i = 0; f.containsKey(prefix + i); i++) {
            Part p = f.get(prefix + i);
            if (p.file() == null) {
                if (!p.text().trim().isEmpty()) out.add(p.text().trim());
                continue;
            }
            String ext = ".jpg";
            int dot = p.file().lastIndexOf('.');
            if (dot >= 0 && p.file().substring(dot + 1).matches("[A-Za-z0-9]{1,5}"))
                ext = p.file().substring(dot).toLowerCase();
            String name = "up_" + System.currentTimeMillis() + "_" + SEQ.incrementAndGet() + ext;
            Files.write(uploads.resolve(name), p.body());
            out.add(name);
        }
        return out;
    }

    static void serveFile(HttpExchange ex, String rel) throws IOException {
        Path p = uploads.resolve(rel).normalize();
        if (rel.isEmpty() || rel.contains("..") || !p.startsWith(uploads) || !Files.isRegularFile(p)) {
            send(ex, 404, err("文件不存在"));
            return;
        }
        String n = rel.toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".gif") ? "image/gif" : n.endsWith(".webp") ? "image/webp" : "application/octet-stream";
        byte[] b = Files.readAllBytes(p);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
    }

    static Map<String, Part> readForm(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, Part> f = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) urlDecode(q, f);
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) multipart(body, ct, f);
        else urlDecode(new String(body, StandardCharsets.UTF_8), f);
        return f;
    }

    static void urlDecode(String s, Map<String, Part> f) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
            f.put(k, new Part(null, v.getBytes(StandardCharsets.UTF_8)));
        }
    }

    static void multipart(byte[] body, String ct, Map<String, Part> f) {
        String boundary = param(ct, "boundary");
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int hEnd = indexOf(body, sep, start);
            if (hEnd < 0) break;
            int next = indexOf(body, delim, hEnd + 4);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
            for (String h : headers.split("\r\n")) {
                if (!h.toLowerCase().startsWith("content-disposition:")) continue;
                String name = param(h, "name");
                if (name != null) f.put(name, new Part(param(h, "filename"), Arrays.copyOfRange(body, hEnd + 4, end)));
            }
            pos = next;
        }
    }

    static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            int eq = t.indexOf('=');
            if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = t.substring(eq + 1).trim();
                return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int status, Object json) throws IOException {
        byte[] b = toJson(json, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    static StringBuilder toJson(Object v, StringBuilder sb) {
        if (v == null) return sb.append("null");
        if (v instanceof Number || v instanceof Boolean) return sb.append(v);
        if (v instanceof Map<?, ?> m) {
            sb.append('{');
            int i = 0;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (i++ > 0) sb.append(',');
                toJson(String.valueOf(e.getKey()), sb).append(':');
                toJson(e.getValue(), sb);
            }
            return sb.append('}');
        }
        if (v instanceof Collection<?> c) {
            sb.append('[');
            int i = 0;
            for (Object o : c) toJson(o, i++ > 0 ? sb.append(',') : sb);
            return sb.append(']');
        }
        sb.append('"');
        for (char ch : v.toString().toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> {
                    if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                    else sb.append(ch);
                }
            }
        }
        return sb.append('"');
    }

    static List<Map<String, String>> readTsv(Path p) throws IOException {
        List<String> lines = Files.readAllLines(p, StandardCharsets.UTF_8);
        String[] cols = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] v = line.split("\t", -1);
            Map<String, String> r = new LinkedHashMap<>();
            for (int i = 0; i < cols.length; i++) r.put(cols[i], i < v.length ? v[i].trim() : "");
            rows.add(r);
        }
        return rows;
    }

    static void copyTree(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        if (!Files.isDirectory(from)) return;
        try (var s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(t);
                else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (var s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(x);
        }
    }
}
