// Stand-in for the app's web service, for tests and the start command (the real service can't be
// had here). It serves the scripts the app posts to under factory_services/ and office_service/,
// visitor/uploadBatch, and GET of uploaded files under factoryupload/ and officeupload/, on
// 127.0.0.1 at a free port. State starts from stubs/server/seed.json (read from the project dir)
// and lives in memory. Every answer is a JSON array whose element 0 holds "error_code" ("0" is
// success) and the keys the app reads; a wrong username/password pair gets "1" with "message".
//
// held(table) returns a copy of a table: "checkins" (visitor check-ins of both sites, "site" is
// "factory" or "office"; "check_out" is "" while the visitor is in), "live" (the check-ins still
// in), "expected" (expected visitors, "arrived" set at check-in), "deliveries", "vendors",
// "stock", "attendance" (employee QR check-ins and the batch attendance uploads), "guest_checkins",
// "otps" (mobile, code, site: the OTP each verification issued), "uploads" (folder, name, size),
// "badges" (visitor/uploadBatch bodies). site("factory") and site("office") return the live
// account and master data objects (login, flags, employees...), which a test may change.
package com.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Answers each request through one synchronized serve, which buffers the body and then either
 * returns stored upload bytes for a GET or hands a POST to answer, with unknown paths giving 404
 * and a thrown JSONException 400 (other exceptions 500). answer sends upload scripts to a
 * multipart parser and stores visitor/uploadBatch bodies without any credential check. Any other
 * known script must carry the site's login username and password before the factory or office
 * branch runs. Those branches read and change the seed's tables through add, find, list and pick,
 * and add numbers new records from a counter that reset does not rewind.
 */
public class StandInServer {
    private static final List<String> FACTORY = Arrays.asList("guard_login", "guardfirstlogin", "verification2",
            "expected_visitors", "expected_visitors_checkin", "visitor_checkin", "previous_visitors", "live_visitors",
            "emp_checkin", "employee_list", "live_stock", "add_stock", "update_stock_details", "delivery_checkin");
    private static final List<String> OFFICE = Arrays.asList("second_login", "first_admin_login", "frequent_login",
            "verification3", "skip_otp", "expected_visitor_list", "expected_visitors_checkin", "visitor_allow_deny",
            "visitor_checkin", "delivery_checkin", "vendor_checkin", "previous_visitors", "live_visitor", "checkout_visitor",
            "checkout_with_feedback", "checkout_by_mobile", "emp_checkin", "employee_checkin", "eventlist",
            "event_member_list", "guest_checkin");
    // upload script -> folder the file is served from
    private static final Map<String, String> UPLOADS = new HashMap<String, String>();
    static {
        UPLOADS.put("factory_services/imageupload.php", "factoryupload");
        UPLOADS.put("factory_services/signature.php", "factoryupload");
        UPLOADS.put("office_service/image_upload.php", "officeupload");
        UPLOADS.put("office_service/office_signatureUpload.php", "officeupload");
    }
    private static final String[] STOCK = {"id", "factory_id", "factory_guard_id", "stock_name", "driver_name", "vehicle_no",
            "stock_qty", "unit", "stock_amt", "bad_qty", "reason", "stock_image", "load_image", "check_in", "add_date"};

    private final HttpServer http;
    private JSONObject db;
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private int nextId = 2000;

    private StandInServer() throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
    }

    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    /** Forgets all that was sent and starts again from the seed. */
    public synchronized void reset() throws IOException {
        try {
            db = new JSONObject(new String(Files.readAllBytes(
                    Paths.get(System.getProperty("basedir", "."), "stubs", "server", "seed.json")), StandardCharsets.UTF_8));
            files.clear();
        } catch (JSONException e) {
            throw new IOException("stubs/server/seed.json: " + e.getMessage(), e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized JSONArray held(String table) {
        JSONArray all = tables().optJSONArray(table.equals("live") ? "checkins" : table), out = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject r = all.optJSONObject(i);
            if (!table.equals("live") || r.optString("check_out").isEmpty()) out.put(copy(r));
        }
        return out;
    }

    public JSONObject site(String name) {
        return db.optJSONObject(name);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buf = new byte[8192], out;
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) read.write(buf, 0, n);
        byte[] body = read.toByteArray();
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (ex.getRequestMethod().equals("GET")) {
                out = files.get(path);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                String answer = answer(path, ex.getRequestHeaders().getFirst("Content-Type"), body);
                out = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
            }
            if (out == null) {
                status = 404;
                type = "text/plain";
                out = ("not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = e instanceof JSONException ? 400 : 500;
            out = ("[{\"error_code\":\"1\",\"message\":\"" + e.getClass().getSimpleName() + "\"}]").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String answer(String path, String contentType, byte[] body) throws JSONException {
        if (UPLOADS.containsKey(path)) return upload(UPLOADS.get(path), contentType, body);
        String[] p = path.split("/");
        String name = p.length == 2 ? p[1].replaceFirst("\\.php$", "") : "";
        boolean fac = p[0].equals("factory_services"), batch = path.equals("visitor/uploadBatch");
        List<String> names = fac ? FACTORY : p[0].equals("office_service") ? OFFICE : null;
        if (!batch && (names == null || !path.endsWith(".php") || !names.contains(name))) return null;
        JSONObject q = new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (batch) { // the badge; the app sends no credentials and reads an object
            add("badges", q, "office");
            return new JSONObject().put("error_code", "0").toString();
        }
        JSONObject site = site(fac ? "factory" : "office"), login = site.getJSONObject("login");
        JSONObject r = !login.getString("username").equals(q.optString("username"))
                || !login.getString("password").equals(q.optString("password"))
                ? error("1", "Invalid username or password.") : fac ? factory(name, q, site) : office(name, q, site);
        return new JSONArray().put(r).toString();
    }

    private JSONObject factory(String name, JSONObject q, JSONObject site) throws JSONException {
        JSONObject r = ok(), v;
        if (name.equals("guard_login")) {
            r.put("data", new JSONArray().put(account(site))).put("settings", new JSONArray().put(site.get("settings")))
                    .put("settings2", new JSONArray().put(site.get("settings2")));
        } else if (name.equals("guardfirstlogin")) {
            for (String k : new String[]{"staffdetails", "employee", "factory_watchlist", "employee_watchlist", "Getallfield", "dropdownlist"})
                r.put(k, site.getJSONArray(k));
            r.put("allsettings", new JSONArray().put(site.get("settings2")));
        } else if (name.equals("verification2")) {
            return verify(true, opt(q, "contact_no"));
        } else if (name.equals("expected_visitors")) {
            r.put("expected", list("expected", "factory", "arrived", "", "visitor_name", "visitor_no", "visitor_type", "factuser_id", "id", "image", "code"));
        } else if (name.equals("expected_visitors_checkin")) {
            JSONObject e = find("expected", "factory", "id", q.optString("id"));
            if (q.has("id") && (e == null || !e.getString("arrived").isEmpty())) return error("1", "Expected visit not found.");
            v = visit(true, q);
            if (v == null) return error("1", "Visitor is already checked in.");
            if (e != null) fill(v, e.put("arrived", v.getString("check_in")), "visitor_name", "visitor_no", "visitor_type", "factuser_id", "image");
        } else if (name.equals("visitor_checkin")) {
            if (visit(true, q) == null) return error("1", "Visitor is already checked in.");
        } else if (name.equals("previous_visitors")) {
            if (!q.has("visitor_name")) // the list of previous visitors (PreviousVisitorActivity) by the typed mobile
                return r.put("visitorsdetails", previous(true, opt(q, "visitor_no"), "factory_id",
                        "visitor_name", "visitor_no", "visitor_type", "factuser_id", "id", "factory_guard_id", "image", "vehicle_no"));
            JSONObject before = find("checkins", "factory", "id", q.optString("id")); // a re-check-in (RecheckInActivity)
            v = visit(true, q);
            if (v == null) return error("1", "Visitor is already checked in.");
            if (before != null) fill(v, before, "vehicle_no", "image");
        } else if (name.equals("live_visitors")) {
            if (q.optString("method").equals("checkout")) return checkout("checkins", "factory", q.optString("id"), q);
            r.put("live_details", list("checkins", "factory", "check_out", "", "visitor_name", "visitor_no", "id", "image", "visitor_type"));
        } else if (name.equals("emp_checkin")) {
            return attendance(site.getJSONArray("employee"), "unique_id", q, "factory");
        } else if (name.equals("employee_list")) {
            sync(q, "factory");
        } else if (name.equals("live_stock")) {
            r.put("stock", list("stock", null, null, null, STOCK));
        } else if (name.equals("add_stock")) {
            add("stock", q, null).put("check_in", time(q, "check_in"));
        } else if (name.equals("update_stock_details")) {
            v = find("stock", null, "id", q.optString("id"));
            if (v == null) return error("1", "Stock entry not found.");
            for (String k : STOCK) if (q.has(k)) v.put(k, q.getString(k));
        } else if (name.equals("delivery_checkin")) {
            delivery(q, "factory");
        }
        return r;
    }

    private JSONObject office(String name, JSONObject q, JSONObject site) throws JSONException {
        JSONObject r = ok(), v;
        if (name.equals("second_login") || name.equals("frequent_login")) {
            r.put("data", new JSONArray().put(account(site))).put("employeedata", site.getJSONArray("employeedata"));
        } else if (name.equals("first_admin_login")) {
            r.put("data", new JSONArray().put(account(site)));
            for (String k : new String[]{"employeedata", "visitor_spam_office", "visitor_spam_emp", "Getallfield", "dropdownlist",
                    "purpose_data", "feedback_data", "drop_redio_data"})
                r.put(k, site.getJSONArray(k));
            r.put("NDA_TEMPLATE", Base64.getEncoder().encodeToString(site.optString("nda").getBytes(StandardCharsets.UTF_8)));
        } else if (name.equals("verification3") || name.equals("skip_otp")) {
            String mobile = opt(q, "visitior_no");
            if (find(site.getJSONArray("visitor_spam_office"), "contact_no", mobile) != null) return error("1", "Visitor denied by office.");
            return verify(false, mobile);
        } else if (name.equals("expected_visitor_list")) {
            r.put("expectedVisitorData", list("expected", "office", "arrived", "", "name", "contact_no", "code", "visitor_id=id",
                    "employeename", "employeemobile", "employeetovisit", "purpose", "imagename"));
        } else if (name.equals("expected_visitors_checkin")) {
            JSONObject e = find("expected", "office", "id", q.optString("visitor_id"));
            if (e == null || !e.getString("arrived").isEmpty()) return error("1", "Expected visitor not found.");
            v = visit(false, q);
            if (v == null) return error("1", "Visitor is already checked in.");
            fill(v, e.put("arrived", v.getString("check_in")), "name", "contact_no", "purpose", "employeetovisit", "employeename",
                    "employeemobile", "imagename");
        } else if (name.equals("visitor_allow_deny") || name.equals("visitor_checkin")) {
            String mobile = opt(q, "visitor_mobile"), host = opt(q, "employee_Id", "employee_id");
            if (find(site.getJSONArray("visitor_spam_office"), "contact_no", mobile) != null) return error("1", "Visitor denied by office.");
            JSONArray denied = site.getJSONArray("visitor_spam_emp");
            for (int i = 0; i < denied.length(); i++)
                if (!mobile.isEmpty() && denied.getJSONObject(i).optString("contact_no").equals(mobile)
                        && denied.getJSONObject(i).optString("employeetovisit").equals(host))
                    return error("4", "Visitor denied by employee.");
            v = visit(false, q);
            if (v == null) return error("1", "Visitor is already checked in.");
            r.put("visitor_id", v.getString("id"));
        } else if (name.equals("delivery_checkin")) {
            delivery(q, "office");
        } else if (name.equals("vendor_checkin")) {
            add("vendors", q, "office").put("check_in", time(q, "whenCheckedIn"));
        } else if (name.equals("previous_visitors")) {
            r.put("searchResult", previous(false, opt(q, "privious_details"), "name", "contact_no", "employeename", "visitor_id=id",
                    "imagename", "email", "employeetovisit", "address", "comingfrom", "visitor_signature_name"));
        } else if (name.equals("live_visitor")) {
            r.put("visitor_details", list("checkins", "office", "check_out", "", "name", "contact_no", "imagename", "visitor_id=id", "purpose"));
            r.put("deliver_details", list("deliveries", "office", "check_out", "", "name", "mobile", "imagename", "delivery_id=id", "deliveryType"));
        } else if (name.equals("checkout_visitor") || name.equals("checkout_with_feedback")) {
            if (q.optString("method").equals("checkout_delivery")) return checkout("deliveries", "office", q.optString("delivery_id"), q);
            return checkout("checkins", "office", q.optString("visitor_id"), q);
        } else if (name.equals("checkout_by_mobile")) {
            JSONArray found = new JSONArray(), live = list("checkins", "office", "check_out", "", "name", "contact_no", "purpose",
                    "imagename", "visitor_id=id");
            for (int i = 0; i < live.length(); i++)
                if (live.getJSONObject(i).getString("contact_no").equals(q.optString("visitor_no"))) found.put(live.get(i));
            if (found.length() == 0) return error("1", "Visitor does not exist.");
            r.put("visitorsdetails", found);
        } else if (name.equals("emp_checkin")) {
            return attendance(site.getJSONArray("employeedata"), "unique_code", q, "office");
        } else if (name.equals("employee_checkin")) {
            sync(q, "office");
        } else if (name.equals("eventlist")) {
            r.put("eventsData", site.getJSONArray("events"));
        } else if (name.equals("event_member_list")) {
            if (find(site.getJSONArray("events"), "event_id", q.optString("event_id")) == null) return error("1", "Event not found.");
            JSONArray guests = site.getJSONArray("guests"), out = new JSONArray();
            for (int i = 0; i < guests.length(); i++)
                if (guests.getJSONObject(i).optString("event_id").equals(q.optString("event_id"))) out.put(guests.get(i));
            r.put("eventVisitorsData", out);
        } else if (name.equals("guest_checkin")) {
            JSONObject g = find(site.getJSONArray("guests"), "guest_id", q.optString("guest_id"));
            if (g == null) return error("1", "Guest not found.");
            if (!q.optString("method").matches("events_members_check(in|out)")) return error("1", "Unknown method.");
            boolean out = q.optString("method").equals("events_members_checkout");
            String when = time(q, out ? "whenCheckedOut" : "whenCheckedIn");
            if (out) g.put("whencheckedout", when).put("whencheckedin", "0000-00-00 00:00:00");
            else g.put("whencheckedin", when);
            add("guest_checkins", q, "office").put("event_id", g.optString("event_id"));
        }
        return r;
    }

    // new (0) with an OTP, returning (2), in the live list (3) or expected (4), from the records
    private JSONObject verify(boolean fac, String mobile) throws JSONException {
        String site = fac ? "factory" : "office", key = fac ? "visitor_no" : "contact_no";
        if (live(site, mobile) != null) return error("3", "Visitor is already checked in.");
        JSONObject e = null, seen = null;
        JSONArray all = tables().getJSONArray("expected");
        for (int i = 0; i < all.length() && !mobile.isEmpty(); i++) {
            JSONObject x = all.getJSONObject(i);
            if (x.optString("site").equals(site) && x.optString(key).equals(mobile) && x.optString("arrived").isEmpty()) e = x;
        }
        if (e != null) return error("4", "Expected visitor.").put("expectedvisitorsdetails", new JSONArray().put(fac
                ? pick(e, "visitor_name", "visitor_no", "visitor_type", "image", "id", "factuser_id", "code")
                : pick(e, "name", "employeename", "contact_no", "imagename", "employeemobile", "visitor_id=id", "purpose", "employeetovisit", "code")));
        all = tables().getJSONArray("checkins");
        for (int i = 0; i < all.length() && !mobile.isEmpty(); i++)
            if (all.getJSONObject(i).optString("site").equals(site) && all.getJSONObject(i).optString(key).equals(mobile)) seen = all.getJSONObject(i);
        if (seen != null) return error("2", "Returning visitor.").put("visitorsdetails", new JSONArray().put(fac
                ? pick(seen, "visitor_name", "visitor_no", "visitor_type", "vehicle_no", "image", "factuser_id", "id")
                : pick(seen, "name", "employeename", "contact_no", "imagename", "email", "employeetovisit", "address", "comingfrom",
                "visitor_signature_name", "visitor_id=id")));
        String code = String.valueOf(1000 + random.nextInt(9000));
        tables().getJSONArray("otps").put(new JSONObject().put("mobile", mobile).put("code", code).put("site", site));
        return ok().put(fac ? "verificationcode" : "code", code);
    }

    // a visitor check-in with the app's keys under one name per site; null when the mobile is still in
    private JSONObject visit(boolean fac, JSONObject q) throws JSONException {
        String site = fac ? "factory" : "office";
        String mobile = fac ? opt(q, "visitor_no", "contact_no") : opt(q, "visitor_mobile");
        if (live(site, mobile) != null) return null;
        JSONObject v = add("checkins", q, site).put("check_in", time(q, "check_in", "whenCheckedIn")).put("check_out", "");
        if (fac) return v.put("visitor_no", mobile);
        return v.put("name", opt(q, "visitor_name")).put("contact_no", mobile).put("email", opt(q, "visitor_email"))
                .put("address", opt(q, "visitor_address")).put("comingfrom", opt(q, "coming_From"))
                .put("visitor_signature_name", opt(q, "signature")).put("employeetovisit", opt(q, "employee_Id", "employee_id"))
                .put("employeename", opt(q, "employee_Name")).put("employeemobile", opt(q, "employee_mobile"))
                .put("addon_details", opt(q, "visitor_addon_details"));
    }

    private void delivery(JSONObject q, String site) throws JSONException {
        add("deliveries", q, site).put("check_in", time(q, "check_in", "whenCheckedIn")).put("check_out", "");
    }

    private JSONObject checkout(String table, String site, String id, JSONObject q) throws JSONException {
        JSONObject v = find(table, site, "id", id);
        if (v == null || !v.getString("check_out").isEmpty()) return error("1", "Visitor is not checked in.");
        v.put("check_out", time(q, "check_out", "date"));
        if (q.has("feedback_data")) v.put("feedback", q.getString("feedback_data"));
        return ok();
    }

    private JSONObject attendance(JSONArray employees, String key, JSONObject q, String site) throws JSONException {
        JSONObject emp = find(employees, key, q.optString("emp_id"));
        if (emp == null) return error("1", "Employee not found.");
        boolean out = q.optString("method").equals("checkout");
        if (emp.has("status")) emp.put("status", out ? "1" : "0");
        JSONObject open = null;
        JSONArray all = tables().getJSONArray("attendance");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.optString("site").equals(site) && a.optString("emp_id").equals(q.optString("emp_id")) && a.optString("check_out").isEmpty()) open = a;
        }
        if (!out || open == null) open = add("attendance", q, site).put("check_in", out ? "" : time(q, "check_in"));
        open.put("check_out", out ? time(q, "check_out") : "");
        return ok();
    }

    private void sync(JSONObject q, String site) throws JSONException {
        JSONArray rows = new JSONArray(q.optString("emp_Attendance", "[]"));
        for (int i = 0; i < rows.length(); i++) add("attendance", rows.getJSONObject(i), site).put("source", "batch");
    }

    // latest check-in per visitor whose mobile (factory) or name or mobile (office) holds the text
    private JSONArray previous(boolean fac, String text, String... keys) throws JSONException {
        JSONArray all = tables().getJSONArray("checkins"), out = new JSONArray();
        Set<String> seen = new HashSet<String>();
        String t = text.toLowerCase();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject v = all.getJSONObject(i);
            String mobile = v.optString(fac ? "visitor_no" : "contact_no"), name = v.optString(fac ? "visitor_name" : "name");
            if (v.optString("site").equals(fac ? "factory" : "office") && (mobile.contains(t) || !fac && name.toLowerCase().contains(t))
                    && seen.add(mobile.isEmpty() ? name : mobile)) out.put(pick(v, keys));
        }
        return out;
    }

    private String upload(String folder, String contentType, byte[] body) throws JSONException {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        String boundary = b < 0 ? "" : contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        for (String part : s.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n"), f = part.indexOf("filename=\"");
            if (boundary.isEmpty() || head < 0 || f < 0 || f > head) continue;
            String name = part.substring(f + 10, part.indexOf('"', f + 10)).replaceFirst(".*[/\\\\]", "");
            if (name.isEmpty()) continue;
            byte[] data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
            files.put(folder + "/" + name, data);
            tables().getJSONArray("uploads").put(new JSONObject().put("folder", folder).put("name", name).put("size", data.length));
            return new JSONArray().put(ok().put("imagename", name)).toString();
        }
        return new JSONArray().put(error("1", "No file in the upload.")).toString();
    }

    // --- small helpers over the tables

    private JSONObject tables() {
        return db.optJSONObject("tables");
    }

    // a new record: the request's keys (not the password), its site and a new id
    private JSONObject add(String table, JSONObject q, String site) throws JSONException {
        JSONObject r = copy(q);
        r.remove("password");
        if (site != null) r.put("site", site);
        r.put("id", String.valueOf(nextId++));
        tables().getJSONArray(table).put(r);
        return r;
    }

    private JSONObject find(String table, String site, String key, String value) throws JSONException {
        JSONArray all = tables().getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if ((site == null || r.optString("site").equals(site)) && r.optString(key).equals(value)) return r;
        }
        return null;
    }

    private static JSONObject find(JSONArray all, String key, String value) throws JSONException {
        for (int i = 0; i < all.length(); i++)
            if (!value.isEmpty() && all.getJSONObject(i).optString(key).equals(value)) return all.getJSONObject(i);
        return null;
    }

    private JSONObject live(String site, String mobile) throws JSONException {
        JSONArray all = tables().getJSONArray("checkins");
        for (int i = 0; i < all.length() && !mobile.isEmpty(); i++) {
            JSONObject v = all.getJSONObject(i);
            if (v.optString("site").equals(site) && v.optString("check_out").isEmpty()
                    && v.optString(site.equals("factory") ? "visitor_no" : "contact_no").equals(mobile)) return v;
        }
        return null;
    }

    // records of a table (of a site, where a key has a value) as the app reads them
    private JSONArray list(String table, String site, String key, String value, String... keys) throws JSONException {
        JSONArray all = tables().getJSONArray(table), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if ((site == null || r.optString("site").equals(site)) && (key == null || r.optString(key).equals(value))) out.put(pick(r, keys));
        }
        return out;
    }

    // the named keys, each as a string ("" when missing); "a=b" answers key a with the record's b
    private static JSONObject pick(JSONObject r, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            String[] ab = k.split("=");
            out.put(ab[0], r.optString(ab[ab.length - 1]));
        }
        return out;
    }

    private static void fill(JSONObject v, JSONObject from, String... keys) throws JSONException {
        for (String k : keys) if (v.optString(k).isEmpty()) v.put(k, from.optString(k));
    }

    private static JSONObject account(JSONObject site) throws JSONException {
        JSONObject a = copy(site.getJSONObject("login"));
        a.remove("password");
        return a;
    }

    // the first of the keys with a value ("null" counts as none)
    private static String opt(JSONObject q, String... keys) {
        for (String k : keys) {
            String v = q.optString(k);
            if (!v.isEmpty() && !v.equals("null")) return v;
        }
        return "";
    }

    // the request's time (yyyy-mm-dd hh:mm:ss, the fraction dropped), or now
    private static String time(JSONObject q, String... keys) {
        String t = opt(q, keys);
        if (t.isEmpty()) t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return t.replaceFirst("\\.\\d*$", "");
    }

    private static JSONObject copy(JSONObject r) {
        JSONObject out = new JSONObject();
        try {
            for (Iterator<String> it = r.keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, r.get(k));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error_code", "0");
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("error_code", code).put("message", message).put("error_message", message);
    }
}
