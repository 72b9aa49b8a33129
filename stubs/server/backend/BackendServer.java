// Stands in for the app's backend (ConstValue.BASE_URL + "kireapi/..."), which cannot be had here:
// a small working server on 127.0.0.1 with its state in memory, seeded from /backend/seed.json.
/*
 * API: POST kireapi/<group>/<name>, form or multipart, UTF-8. Always HTTP 200 + {rscode, msg, data}
 * (childlist: a bare array); unknown paths 404. Credentials: user_id = member mid, access_key = the
 * member's access_key, issued at login and joinmember, cleared at logout.
 * GET paths (relative to baseUrl(), so WEB_BASE_URL = BASE_URL = baseUrl()):
 *   page/provision, page/privacy, page/openlicense, page/event   pages (PROVISION, PRIVACY, OPENLICENSE)
 *   parentinginfo/?mc=A|B|C                                     parenting style pages
 *   userfolder/event_img/<file>    banner images       userfolder/quiz_snd/<file>   quiz clips
 *   userfolder/child_img/<file>    child photos uploaded by addchild/editchild (CHILD_PHOTO_URL)
 *   kireapi/api_report/eventbanner_click/?user_id=&idx=   records the click, redirects to the banner's ad_url
 * State (state(), lock it while reading): seed.json's keys, then what the server records. Records tests add:
 *   members   {mid, email, password (plain text), name, phone (digits), phonecode, sns ("" | naver | kakao | facebook),
 *              sns_id, sns_token, reg_date, push_noti1, push_noti2 ("Y"/"N"), access_key}
 *   children  {cidx, mid, ord, childname, sex ("1" boy, "2" girl), birthdate "yyyy-MM-dd", photo, color, rdate}
 *   purchases {idx, mid, payment_type (1 paid: product_id, purchase_token, order_id | 2 coupon: code),
 *              start, end ("yyyy-MM-dd", active while start <= today <= end), date, device_id, m_os}
 *   coupons   {code, days, valid_from, valid_to ("yyyy-MM-dd" or ""), max_uses (0 = no cap), product_title, product}
 * Recorded: certs {purpose, phone, phonecode, email, code, time}, devices, clicks, favorites and picks {cidx, vidx, time},
 *   history {idx, cidx, vidx, start, end, viewst (1 = completed)}, quizlog {idx, cidx, sidx, vidx, answer, correct, time},
 *   errvideos, searchlog {keyword: count}, surveys {idx, mid, cidx, kind, round, cobj, judgeobj, result, time}.
 * Seed: products {sku: {months, product_title, product, price}}, banners, pages, parentinginfo, categories {tag: label},
 *   videos {idx, url (YouTube id), title, stitle, cate, top100, keywords; savevideopick adds ones with mid},
 *   quizzes {idx, vidx, question, answer (1 = O), difficulty, category, clip}, rows {topmenu: [[label, rule]]} (rows 0-19;
 *   rules all, fav, top, unseen, seen, new, c:<tag>; row 20 is the PICK list "row20"), keywords, survey, snum, tendency, parenting.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the app's HTTP API from one in-memory JsonObject. serve() collects query, form or
 * multipart fields into a Req. POSTs under kireapi/ go through api(), which picks a handler by
 * path; GETs go through get(), which renders seeded pages, redirects banner clicks and returns
 * clips or images. Every handler runs holding the lock on that object, changes it in place and
 * answers through env(). A refusal is a thrown Fail, which api() turns into rscode 0 with the
 * endpoint's empty data from empty(). Entitlement is recomputed from purchase dates on each call.
 */
public class BackendServer {
    /**
     * The constructor adds each missing key as an empty array, so a(k) never gives null for these
     * names. "row20" is in neither list; it is read as a plain string.
     */
    private static final String[] ARRAYS = {"members", "children", "purchases", "coupons", "certs", "devices", "clicks", "banners",
            "favorites", "picks", "history", "quizlog", "errvideos", "surveys", "videos", "quizzes", "keywords", "survey", "snum", "tendency", "parenting"};
    /**
     * Keyed maps, created empty when the seed lacks them; searchlog starts empty unless seeded.
     */
    private static final String[] OBJECTS = {"products", "pages", "parentinginfo", "categories", "rows", "searchlog"};
    /**
     * The message for every failed credential check in auth(); guest() reuses it through auth().
     */
    private static final String NO_AUTH = "로그인 정보가 맞지 않습니다. 다시 로그인해 주세요.";
    /**
     * group(1) is "page" or the whole userfolder prefix, group(2) the folder (null for page) and
     * group(3) a single path segment of word characters, dots and hyphens. For example,
     * "userfolder/quiz_snd/q1.wav" gives quiz_snd and q1.wav, while a name containing "/" does not
     * match.
     */
    private static final Pattern FILE = Pattern.compile("(page|userfolder/(event_img|quiz_snd|child_img))/([\\w.-]+)");

    /**
     * Also the object returned by state(). serve() locks it around api(), and get() locks it while
     * reading pages, banners and photos.
     */
    private final JsonObject st;
    /**
     * Uploaded child photos by generated file name, kept apart from st, so they are not in state()
     * or seed data.
     */
    private final Map<String, byte[]> photos = new HashMap<>();
    /**
     * Source of the six-digit certification codes.
     */
    private final SecureRandom rnd = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;

    /** A refusal: answered as rscode 0 with this message and the endpoint's empty data shape. */
    static class Fail extends RuntimeException {
        /**
         * api() returns the message as msg and does not print a stack trace for this type, unlike
         * other runtime exceptions.
         */
        Fail(String msg) {
            super(msg);
        }
    }

    /** One request's fields (form, multipart text parts, query; the first non-empty value wins) and files. */
    static class Req {
        /**
         * Field name to value; put() decides which of several values for one name is kept.
         */
        final Map<String, String> p = new HashMap<>();
        /**
         * Multipart parts that carry filename=, stored as raw bytes. A later part with the same
         * name replaces an earlier one.
         */
        final Map<String, byte[]> files = new HashMap<>();

        /**
         * A missing field reads as "", so handlers test isEmpty() rather than null. Surrounding
         * spaces are dropped, e.g. " 12 " gives "12".
         */
        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        /**
         * A missing or non-numeric value gives 0, which handlers read as "not given". For example,
         * cidx=abc is treated like no cidx.
         */
        int i(String k) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** perpage, or d when none is given. */
        int per(int d) {
            // Zero, negative or non-numeric perpage falls back to d, e.g. perpage=0 with d 20
            // gives 20.
            return i("perpage") > 0 ? i("perpage") : d;
        }

        /**
         * An earlier non-empty value is kept and an earlier empty one is replaced. Because serve()
         * parses the query before the body, "?cidx=&cidx=3" yields 3, and a non-empty query value
         * beats a form field of the same name.
         */
        void put(String k, String v) {
            String o = p.get(k);
            if (o == null || o.isEmpty()) p.put(k, v);
        }
    }

    /**
     * data becomes the live state and is not copied, so the caller's object changes as requests
     * arrive. The server is already accepting requests when the constructor returns.
     */
    private BackendServer(int port, JsonObject data) throws IOException {
        st = data;
        for (String k : ARRAYS) if (!st.has(k)) st.add(k, new JsonArray());
        for (String k : OBJECTS) if (!st.has(k)) st.add(k, new JsonObject());
        // Bound to loopback only. Port 0 lets the system choose, and port() reads the chosen one
        // back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // Four daemon threads, so open requests do not keep the JVM alive; main() joins itself for
        // that reason.
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        // One context for every path; all routing happens in serve().
        http.createContext("/", this::serve);
        http.start();
    }

    /** The shipped seed data, a fresh copy each call. */
    public static JsonObject seed() {
        // A missing resource makes getResourceAsStream return null, and the reader then throws
        // NullPointerException rather than UncheckedIOException. Each call parses the file again,
        // so callers may change the result freely.
        try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend/seed.json"), UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with data as its live state. */
    public static BackendServer start(int port, JsonObject data) {
        try {
            // Bind failures such as a port already in use arrive here as IOException and leave as
            // UncheckedIOException.
            return new BackendServer(port, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        // The bound port, which differs from the requested one when 0 was passed.
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        // Ends in "/" so relative paths such as "kireapi/..." or a banner's relative ad_url can be
        // appended directly.
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        // Stops at once without waiting for exchanges, then interrupts the pool threads.
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live state the server mutates; synchronize on it. */
    public JsonObject state() {
        // The same object the handlers mutate. Readers outside the server must hold its monitor,
        // as the request threads do, or they may see a half-applied change.
        return st;
    }

    public static void main(String[] args) throws Exception {
        // Listens on the first argument as a port, or 18080, with fresh seed data.
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, seed());
        System.out.println("backend listening on " + s.baseUrl());
        // Joining the current thread blocks forever; without it main would return and the daemon
        // server threads would die with the JVM.
        Thread.currentThread().join();
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            // Query fields go in first, so put() lets them win over body fields of the same name.
            query(ex.getRequestURI().getRawQuery(), r);
            // Leading and trailing slashes are stripped: "/kireapi/api_user/login/" becomes
            // "kireapi/api_user/login".
            String name = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String method = ex.getRequestMethod();
            // Only POST reaches the API. A GET of kireapi/api_report/eventbanner_click is handled
            // by get() instead.
            if (method.equals("POST") && name.startsWith("kireapi/")) {
                // The body is read before taking the lock, so a slow upload does not hold up other
                // requests.
                body(ex, r);
                JsonElement out;
                synchronized (st) {
                    // Drops the eight characters of "kireapi/", leaving e.g. "api_user/login".
                    out = api(name.substring(8), r);
                }
                // null marks an unknown endpoint (the switch default), which falls through to the
                // 404 below.
                if (out != null) {
                    send(ex, 200, "application/json; charset=UTF-8", out.toString().getBytes(UTF_8));
                    return;
                }
            } else if (method.equals("GET") && get(ex, name, r)) {
                return;
            }
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "error".getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // HttpExchange treats a length of 0 as chunked output, so an empty body is sent chunked
        // rather than with Content-Length 0.
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    /**
     * A pair without "=" gets the value "", empty pairs from "&&" are skipped, and URLDecoder
     * turns "+" into a space.
     */
    private static void query(String q, Req r) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            r.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    /**
     * Any body that is not multipart with a boundary is parsed as URL-encoded form data, whatever
     * its type; a missing header becomes "null" through String.valueOf and lands here too.
     */
    private static void body(HttpExchange ex, Req r) throws IOException {
        byte[] b = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int bi = ct.indexOf("boundary=");
        if (!ct.startsWith("multipart/") || bi < 0) {
            query(new String(b, UTF_8), r);
            return;
        }
        // The boundary parameter, unquoted and cut at the next ";", prefixed with "--" as it
        // appears between parts. ISO-8859-1 maps each character to one byte, so byte search
        // matches the raw body.
        byte[] bd = ("--" + ct.substring(bi + 9).split(";")[0].replace("\"", "").trim()).getBytes(ISO_8859_1);
        // Requiring ";" or a space before name= keeps filename="..." from being read as the field
        // name, since that has "e" before name=.
        Pattern np = Pattern.compile("[; ]name=\"([^\"]*)\"");
        // Walks delimiter to delimiter. The closing "--boundary--" has no later delimiter, so next
        // becomes -1 and the loop ends there.
        for (int i = indexOf(b, bd, 0); i >= 0; ) {
            // h is the blank line that ends the part's headers.
            int start = i + bd.length, next = indexOf(b, bd, start), h = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start);
            // Stops if a part has no header end before the next delimiter.
            if (next < 0 || h < 0 || h > next) break;
            String head = new String(b, start, h - start, UTF_8);
            // Content runs from after the blank line to the CRLF before the next delimiter. With h
            // = 100 and next = 110, the part holds bytes 104 to 107; Math.max keeps the range
            // non-negative for a part with no content.
            byte[] part = Arrays.copyOfRange(b, h + 4, Math.max(h + 4, next - 2));
            Matcher m = np.matcher(head);
            if (m.find()) {
                // File parts are stored even when empty; photo() ignores empty ones.
                if (head.contains("filename=")) r.files.put(m.group(1), part);
                else r.put(m.group(1), new String(part, UTF_8));
            }
            i = next;
        }
    }

    /**
     * Plain byte-by-byte search from the given position; -1 when absent or when x is longer than
     * what remains.
     */
    private static int indexOf(byte[] b, byte[] x, int from) {
        outer:
        for (int i = from; i <= b.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Wraps a seeded title and body in a minimal UTF-8 page for the app's web view.
     */
    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>").getBytes(UTF_8);
    }

    private boolean get(HttpExchange ex, String name, Req r) throws IOException {
        String type = "text/html; charset=UTF-8";
        byte[] b = null;
        Matcher m = FILE.matcher(name);
        synchronized (st) {
            // Reads as parentinginfo OR (a FILE match whose prefix is page). "parentinginfo/?mc=A"
            // arrives here as "parentinginfo" with mc in the query, and "page/privacy" looks up
            // pages["privacy"].
            if (name.equals("parentinginfo") || m.matches() && m.group(1).equals("page")) {
                JsonElement p = name.equals("parentinginfo") ? st.getAsJsonObject("parentinginfo").get(r.s("mc")) : st.getAsJsonObject("pages").get(m.group(3));
                // An unknown page or mc leaves b null, which becomes a 404.
                if (p != null) b = html(s(p.getAsJsonObject(), "title"), s(p.getAsJsonObject(), "body"));
            } else if (name.equals("kireapi/api_report/eventbanner_click")) {
                // The banner is chosen by the idx query field; an unknown idx gives 404 and
                // records no click.
                JsonObject ad = one("banners", o -> n(o, "idx") == r.i("idx"));
                if (ad == null) return false;
                // The click is recorded with mid 0 when user_id is missing or non-numeric.
                a("clicks").add(obj("mid", r.i("user_id"), "idx", n(ad, "idx"), "time", now()));
                String url = s(ad, "ad_url");
                // A relative ad_url is resolved against this server, e.g. "page/event" becomes
                // baseUrl() + "page/event".
                url = url.matches("https?://.*") ? url : baseUrl() + url;
                ex.getResponseHeaders().set("Location", url);
                // 302 with Location, plus a link in the body for clients that do not follow
                // redirects.
                send(ex, 302, type, html("이벤트", "<a href=\"" + url + "\">이벤트 페이지로 이동</a>"));
                return true;
            } else if (m.matches() && m.group(2).equals("child_img")) {
                // Photos come from memory and are labelled image/jpeg whatever was uploaded.
                b = photos.get(m.group(3));
                type = "image/jpeg";
            }
        }
        // Static clips and banner images. The page check comes first because group(2) is null for
        // page names, and the extension must match the folder (.png for event_img, .wav for
        // quiz_snd). Both folders read from the same flat /backend/ resource directory.
        if (m.matches() && !m.group(1).equals("page") && !m.group(2).equals("child_img")
                && m.group(3).endsWith(m.group(2).equals("event_img") ? ".png" : ".wav")) {
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + m.group(3))) {
                // A missing resource gives null and so a 404.
                b = in == null ? null : in.readAllBytes();
            }
            type = m.group(2).equals("event_img") ? "image/png" : "audio/wav";
        }
        if (b == null) return false;
        send(ex, 200, type, b);
        return true;
    }

    // ---- API dispatch

    private JsonElement api(String name, Req r) {
        try {
            // Each case maps one path to a handler; an unlisted path yields null and a 404.
            return switch (name) {
                case "api_user/login" -> login(r);
                case "api_user/exist_sns_emailcheck" -> existSns(r);
                case "api_user/exist_emailcheck" -> existEmail(r);
                case "api_user/joinmember" -> join(r);
                // The three purposes share certify(); oversea variants take the country code from
                // phonecode instead of assuming 82.
                case "api_user/certify_phone" -> certify(r, "join", false);
                case "api_user/findid_certify_phone" -> certify(r, "findid", false);
                case "api_user/findid_certify_phone_oversea" -> certify(r, "findid", true);
                case "api_user/findpassword_certify_phone" -> certify(r, "reset", false);
                case "api_user/findpassword_certify_phone_oversea" -> certify(r, "reset", true);
                case "api_user/forget_passwd" -> forgetPasswd(r);
                case "api_user/device" -> {
                    // Registers or refreshes the device for the authenticated member; data is
                    // null.
                    device(auth(r), r);
                    yield ok(null);
                }
                case "api_user/profile" -> ok(user(auth(r)));
                case "api_user/changeprofile" -> changeProfile(r);
                case "api_user/push_setting" -> pushSetting(r);
                case "api_user/push_setting_modify" -> pushModify(r);
                case "api_user/logout" -> logout(r);
                case "api_user/withdraw" -> withdraw(r);
                case "api_child/defaultchild" -> defaultChild(r);
                case "api_child/childlist" -> childList(r);
                case "api_child/addchild" -> addChild(r);
                case "api_child/editchild" -> editChild(r);
                case "api_child/delchild" -> {
                    // child() confirms the child belongs to the member before everything kept for
                    // it is deleted.
                    dropChild(child(auth(r), r.i("cidx")));
                    yield ok(null, "삭제되었습니다.");
                }
                case "api_user/regcoupon" -> regCoupon(r);
                case "api_user/monthlypaymentcheck" -> monthlyCheck(r);
                case "api_user/payment" -> payment(r);
                case "api_user/paymentlist" -> paymentList(r);
                case "api_user/paymenthistorylist" -> paymentHistory(r);
                case "api_report/eventbanner" -> eventBanner(r);
                case "api_video/mainlist" -> mainList(r);
                case "api_user/favorites_bychild" -> mark(r, "favorites", r.i("vidx"), true);
                case "api_user/unfavorites_bychild" -> mark(r, "favorites", r.i("vidx"), false);
                case "api_user/pickfavorites_bychild" -> mark(r, "picks", r.i("pidx"), true);
                case "api_user/unpickfavorites_bychild" -> mark(r, "picks", r.i("pidx"), false);
                case "api_video/delpick" -> delPick(r);
                case "api_video/get_youtube_title" -> youtubeTitle(r);
                case "api_video/savevideopick" -> saveVideoPick(r);
                case "api_user/search_keyword" -> searchKeyword();
                case "api_video/search" -> search(r);
                case "api_video/related_search" -> related(r);
                case "api_inter/checkhistory" -> checkHistory(r);
                case "api_inter/initialhistory" -> history(r, false);
                case "api_inter/savehistory" -> history(r, true);
                case "api_inter/puterrvideo" -> errVideo(r);
                case "api_quizs/suddennewquiz" -> quiz(r);
                // Both quiz-log paths record answers the same way.
                case "api_quizs/suddennewquizlog", "api_quizs/suddenquizlog" -> quizLog(r);
                case "api_report/reportvideo" -> reportVideo(r);
                case "api_report/reportquiz" -> reportQuiz(r);
                case "api_report/reportkeyword" -> reportKeyword(r);
                // substring(11) drops "api_survey/", leaving survey, surveymi, tendency or
                // parenting, which survey() also uses as state keys.
                case "api_survey/survey", "api_survey/surveymi", "api_survey/tendency", "api_survey/parenting" -> survey(r, name.substring(11));
                // substring(15) drops "api_survey/save", leaving survey, tendency or parenting as
                // the stored kind.
                case "api_survey/savesurvey", "api_survey/savetendency", "api_survey/saveparenting" -> saveSurvey(r, name.substring(15));
                default -> null;
            };
        } catch (RuntimeException e) {
            // Changes a handler made before throwing are kept. childlist gets a bare empty array,
            // since its normal answer has no envelope; other endpoints get rscode 0 with Fail's
            // message or a generic one.
            if (!(e instanceof Fail)) e.printStackTrace();
            return name.equals("api_child/childlist") ? new JsonArray()
                    : env(0, e instanceof Fail ? e.getMessage() : "요청을 처리하지 못했습니다. 잠시 후 다시 시도해 주세요.", empty(name));
        }
    }

    /** The data shape a caller dereferences even on a refusal. */
    private static JsonElement empty(String name) {
        // The part after the first slash: "api_user/paymentlist" gives "paymentlist".
        // search_keyword and related_search also contain "search", so they get the paged shape.
        String n = name.substring(name.indexOf('/') + 1);
        if (n.contains("certify_phone")) return obj("certify_number", "", "email", "");
        if (n.contains("payment") || n.contains("search")) return page(new ArrayList<JsonObject>(), 1, 20);
        if (n.equals("reportvideo") || n.equals("reportquiz")) return obj("list", new JsonArray(), "payed", 0);
        if (n.equals("mainlist")) return lists(21);
        if (n.equals("reportkeyword")) return lists(10);
        if (n.equals("checkhistory")) return new JsonPrimitive(0);
        return JsonNull.INSTANCE;
    }

    // ---- helpers

    private static JsonObject env(int rscode, String msg, JsonElement data) {
        // A null msg becomes "", and null data becomes JSON null through obj().
        return obj("rscode", rscode, "msg", msg == null ? "" : msg, "data", data);
    }

    private static JsonObject ok(JsonElement data) {
        return env(1, "", data);
    }

    private static JsonObject ok(JsonElement data, String msg) {
        return env(1, msg, data);
    }

    /**
     * Arguments alternate key, value, so an odd count throws ArrayIndexOutOfBoundsException.
     * JsonElements are added as they are, Numbers and Booleans as primitives, and anything else by
     * toString(), so a long count stays a number.
     */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    /**
     * Missing or JSON null gives "". A number gives its text, e.g. mid 3 gives "3", which is how
     * auth() compares mid with the user_id string.
     */
    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /**
     * Missing, null or unparseable values give 0. A numeric string is parsed, e.g. "7" gives 7,
     * while "x" gives 0.
     */
    static int n(JsonObject o, String k) {
        try {
            JsonElement e = o.get(k);
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException x) {
            return 0;
        }
    }

    /**
     * The live array from state, not a copy.
     */
    private JsonArray a(String k) {
        return st.getAsJsonArray(k);
    }

    /**
     * A new list holding the live objects, so changing an element changes state while reordering
     * the list does not.
     */
    private List<JsonObject> all(String k, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a(k)) if (f.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    /**
     * First match in array order, or null.
     */
    private JsonObject one(String k, Predicate<JsonObject> f) {
        for (JsonElement e : a(k)) if (f.test(e.getAsJsonObject())) return e.getAsJsonObject();
        return null;
    }

    /**
     * Removes every match through the iterator, so the array can shrink during the scan.
     */
    private void remove(String k, Predicate<JsonObject> f) {
        for (Iterator<JsonElement> it = a(k).iterator(); it.hasNext(); ) if (f.test(it.next().getAsJsonObject())) it.remove();
    }

    /**
     * Highest value plus one, or 1 for an empty array. After the top entry is deleted its id comes
     * back: with 1, 2 and 3 present and 3 removed, the next id is 3 again.
     */
    private int next(String k, String f) {
        int m = 0;
        for (JsonElement e : a(k)) m = Math.max(m, n(e.getAsJsonObject(), f));
        return m + 1;
    }

    /** Page p (1-based) of l, per items. */
    static <T> List<T> slice(List<T> l, int p, int per) {
        // A page below 1 counts as 1. Past the end the result is empty; otherwise it is a subList
        // view of l. With 25 items and per 20, page 2 holds items 20 to 24 and page 3 is empty.
        int from = (Math.max(p, 1) - 1) * per;
        return from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + per));
    }

    /** Page p of l as {total_rows, list}. */
    static JsonObject page(List<JsonObject> l, int p, int per) {
        JsonArray list = new JsonArray();
        for (JsonObject o : slice(l, p, per)) list.add(o);
        // total_rows is the size of the whole list, not of the page.
        return obj("total_rows", l.size(), "list", list);
    }

    /** {list0..list<n-1>: [], their labels: "", payed: 0}; reportkeyword also reads childname. */
    private static JsonObject lists(int n) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < n; i++) {
            o.add("list" + i, new JsonArray());
            o.addProperty("list" + i + "_label", "");
        }
        o.addProperty("payed", 0);
        if (n == 21) o.add("tkeyword", new JsonArray());
        else o.addProperty("childname", "");
        return o;
    }

    static String today() {
        // ISO yyyy-MM-dd, so the string comparisons against start and end fields order dates
        // correctly.
        return LocalDate.now().toString();
    }

    /** The date part of a "yyyy-MM-dd HH:mm:ss" time. */
    static String day(String t) {
        // Keeps the first ten characters of a longer string and returns shorter ones unchanged,
        // including "".
        return t.length() > 10 ? t.substring(0, 10) : t;
    }

    static String now() {
        // Local server time; history rows are compared with today() by prefix, so both use the
        // same clock.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String token() {
        // 32 hex characters, used as a member's access_key.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String digits(String s) {
        // Keeps digits only, e.g. "12-34 56" gives "123456".
        return s.replaceAll("[^0-9]", "");
    }

    private JsonObject auth(Req r) {
        String id = r.s("user_id"), key = r.s("access_key");
        // An empty key never matches, so a member whose access_key was cleared by logout or a
        // password reset is refused until they log in again. mid is compared as text with user_id.
        JsonObject m = key.isEmpty() ? null : one("members", o -> s(o, "mid").equals(id) && s(o, "access_key").equals(key));
        if (m == null) throw new Fail(NO_AUTH);
        return m;
    }

    private JsonObject child(JsonObject m, int cidx) {
        // Looks up the cidx only among this member's children, so another member's child fails the
        // same way as a missing one.
        JsonObject c = one("children", o -> n(o, "cidx") == cidx && n(o, "mid") == n(m, "mid"));
        if (c == null) throw new Fail("아이 정보를 찾을 수 없습니다.");
        return c;
    }

    private JsonObject member(String k, String v) {
        // Case-insensitive. An empty value returns null, so SNS members with no email never count
        // as duplicates of each other.
        return v.isEmpty() ? null : one("members", o -> s(o, k).equalsIgnoreCase(v));
    }

    // ---- entitlement: computed from purchases (type 1) and coupon redemptions (type 2), never stored

    private List<JsonObject> active(int mid, int type) {
        String t = today();
        return all("purchases", p -> n(p, "mid") == mid && n(p, "payment_type") == type
                && s(p, "start").compareTo(t) <= 0 && s(p, "end").compareTo(t) >= 0);
    }

    private int payed(int mid) {
        // A paid subscription (1) outranks a coupon (2); 0 means neither is active.
        return !active(mid, 1).isEmpty() ? 1 : !active(mid, 2).isEmpty() ? 2 : 0;
    }

    /** A new period of this type starts today, or the day after the last active one of that type ends. */
    private LocalDate from(int mid, int type) {
        LocalDate d = LocalDate.now();
        for (JsonObject p : active(mid, type)) {
            LocalDate e = LocalDate.parse(s(p, "end").substring(0, 10)).plusDays(1);
            if (e.isAfter(d)) d = e;
        }
        return d;
    }

    /**
     * The greatest end among active periods, or "" when none is active.
     */
    private String until(int mid, int type) {
        String e = "";
        for (JsonObject p : active(mid, type)) if (s(p, "end").compareTo(e) > 0) e = s(p, "end");
        return e;
    }

    // ---- records as the app's models read them

    private JsonObject user(JsonObject m) {
        // mtoken carries the access key. Profile fields the server does not keep are sent blank,
        // and payed_st is recomputed on each call.
        return obj("mid", n(m, "mid"), "memail", s(m, "email"), "mname", s(m, "name"), "mnickname", "", "mem_icon", "", "mphoto", "",
                "mphonecode", s(m, "phonecode"), "mphone", s(m, "phone"), "msns", s(m, "sns"), "mtoken", s(m, "access_key"),
                "reg_date", s(m, "reg_date"), "payed_st", payed(n(m, "mid")));
    }

    private JsonObject childObj(JsonObject c) {
        JsonObject m = one("members", o -> n(o, "mid") == n(c, "mid"));
        String bd = s(c, "birthdate");
        int cidx = n(c, "cidx");
        // Completed plays in insertion order; repeats of one video each count toward tot_vcnt.
        List<JsonObject> done = all("history", h -> n(h, "cidx") == cidx && n(h, "viewst") == 1);
        // last is the end time of the most recently appended completed play.
        String last = done.isEmpty() ? "" : s(done.get(done.size() - 1), "end"), t = today();
        return obj("cidx", cidx, "p_id", n(c, "mid"), "childname", s(c, "childname"), "p_userid", m == null ? "" : s(m, "email"),
                "ord", s(c, "ord"), "sex", s(c, "sex"), "birthy", bd.length() >= 4 ? bd.substring(0, 4) : "", "birthdate", bd,
                "photo", s(c, "photo"), "rdate", s(c, "rdate"), "unread_qp", 0, "tot_vcnt", done.size(), "upst", 0, "maxno", 0,
                "viewdaycnt", done.stream().filter(h -> s(h, "end").startsWith(t)).count(), "viewdate", day(last), "curst", false, "vcate", "", "vmenu", 0, "color", n(c, "color"));
    }

    /**
     * Ordered by ord, then cidx. defaultChild() takes the first of this order.
     */
    private List<JsonObject> kids(int mid) {
        List<JsonObject> l = all("children", c -> n(c, "mid") == mid);
        l.sort(Comparator.comparingInt((JsonObject c) -> n(c, "ord")).thenComparingInt(c -> n(c, "cidx")));
        return l;
    }

    private void device(JsonObject m, Req r) {
        String did = r.s("device_id"), fcm = r.s("m_did");
        // Nothing is stored when both ids are missing.
        if (did.isEmpty() && fcm.isEmpty()) return;
        // Replaces the member's earlier row for the same device_id, or for the same FCM id when no
        // device_id is sent, so re-registering does not add rows.
        remove("devices", d -> n(d, "mid") == n(m, "mid") && (did.isEmpty() ? s(d, "m_did").equals(fcm) : s(d, "device_id").equals(did)));
        // The user agent falls back to a request field named User-Agent, not the HTTP header,
        // since Req holds only fields.
        a("devices").add(obj("mid", n(m, "mid"), "device_id", did, "m_did", fcm, "device_name", r.s("device_name"),
                "user_agent", r.s("user_agent").isEmpty() ? r.s("User-Agent") : r.s("user_agent"), "m_os", r.s("m_os"), "time", now()));
    }

    // ---- accounts

    private JsonElement login(Req r) {
        JsonObject m;
        if (!r.s("sns").isEmpty()) {
            // SNS login requires a non-empty sns_id; the matched member's stored sns_token is
            // replaced by the new one.
            m = one("members", o -> s(o, "sns").equals(r.s("sns")) && s(o, "sns_id").equals(r.s("sns_id")) && !r.s("sns_id").isEmpty());
            // An unknown SNS account is answered with rscode 3 rather than a Fail, so the app can
            // tell "go register" apart from a refusal.
            if (m == null) return env(3, "가입되지 않은 계정입니다. 회원가입을 진행해 주세요.", null);
            m.addProperty("sns_token", r.s("sns_token"));
        } else {
            // Email login: the email matches case-insensitively, and the password must match
            // exactly and be non-empty.
            m = member("email", r.s("email"));
            if (m == null || r.s("password").isEmpty() || !s(m, "password").equals(r.s("password")))
                throw new Fail("이메일 또는 비밀번호가 맞지 않습니다.");
        }
        // Each login issues a new key, which ends the member's sessions elsewhere, since only one
        // key is kept.
        m.addProperty("access_key", token());
        device(m, r);
        return ok(user(m));
    }

    private JsonElement existSns(Req r) {
        // Refuses a known SNS pair first, then an email already used by any member; an empty email
        // passes the second check.
        if (one("members", o -> s(o, "sns").equals(r.s("sns")) && s(o, "sns_id").equals(r.s("sns_id"))) != null)
            throw new Fail("이미 가입된 계정입니다.");
        if (member("email", r.s("email")) != null) throw new Fail("이미 이메일 계정으로 가입되어 있습니다. 이메일로 로그인해 주세요.");
        return ok(null);
    }

    private JsonElement existEmail(Req r) {
        if (r.s("email").isEmpty()) throw new Fail("이메일을 입력해 주세요.");
        if (member("email", r.s("email")) != null) throw new Fail("이미 사용 중인 이메일입니다.");
        return ok(null);
    }

    private JsonElement join(Req r) {
        String sns = r.s("sns"), email = r.s("email");
        if (r.s("name").isEmpty()) throw new Fail("이름을 입력해 주세요.");
        // Email sign-up needs email and password; SNS sign-up needs only sns_id, and its stored
        // password becomes that sns_id.
        if (sns.isEmpty() ? email.isEmpty() || r.s("password").isEmpty() : r.s("sns_id").isEmpty())
            throw new Fail("가입 정보를 모두 입력해 주세요.");
        // The duplicate check is skipped for an empty email, because member() returns null for "".
        if (member("email", email) != null) throw new Fail("이미 사용 중인 이메일입니다.");
        if (!sns.isEmpty() && one("members", o -> s(o, "sns").equals(sns) && s(o, "sns_id").equals(r.s("sns_id"))) != null)
            throw new Fail("이미 가입된 계정입니다.");
        int mid = next("members", "mid");
        JsonObject m = obj("mid", mid, "email", email, "password", sns.isEmpty() ? r.s("password") : r.s("sns_id"), "name", r.s("name"),
                "phone", digits(r.s("phone")), "phonecode", r.s("phonecode").isEmpty() ? "82" : r.s("phonecode"), "sns", sns,
                "sns_id", r.s("sns_id"), "sns_token", r.s("sns_token"), "reg_date", now(), "push_noti1", "Y", "push_noti2", "Y", "access_key", token());
        a("members").add(m);
        // Up to three children are taken from childname1..3 with childbirth1..3. Skipped slots do
        // not use up an ord, so filling 1 and 3 gives ords 1 and 2, and color follows ord. Any sex
        // other than "1" is stored as "2".
        for (int i = 1, ord = 1; i <= 3; i++) {
            String cn = r.s("childname" + i), bd = r.s("childbirth" + i);
            if (cn.isEmpty() || bd.isEmpty()) continue;
            a("children").add(obj("cidx", next("children", "cidx"), "mid", mid, "ord", ord, "childname", cn,
                    "sex", r.s("childsex" + i).equals("1") ? "1" : "2", "birthdate", bd, "photo", "", "color", ord++, "rdate", now()));
        }
        device(m, r);
        return ok(user(m), "회원가입이 완료되었습니다.");
    }

    /** The certifications: a fresh code each call (the app compares it; SMS is not sent). */
    private JsonElement certify(Req r, String purpose, boolean oversea) {
        // Domestic requests assume country code 82; oversea ones take phonecode without "+".
        String phone = digits(r.s("phone")), code = oversea ? r.s("phonecode").replace("+", "") : "82", email = r.s("email");
        if (phone.isEmpty() || code.isEmpty()) throw new Fail("휴대폰 번호를 확인해 주세요.");
        // A member with no phonecode counts as 82. For reset the email must match too.
        JsonObject m = one("members", o -> s(o, "phone").equals(phone) && (s(o, "phonecode").isEmpty() ? "82" : s(o, "phonecode")).equals(code)
                && (!purpose.equals("reset") || s(o, "email").equalsIgnoreCase(email)));
        // Only reset and domestic findid require a matching member. join issues a code either way,
        // and oversea findid answers an empty email when no member matches.
        if (m == null && purpose.equals("reset")) throw new Fail("입력하신 정보와 일치하는 회원이 없습니다.");
        if (m == null && purpose.equals("findid") && !oversea) throw new Fail("등록된 휴대폰 번호가 없습니다.");
        // Zero-padded to six digits, e.g. 42 gives "000042".
        String num = String.format("%06d", rnd.nextInt(1000000));
        // Recorded with a millisecond time, which forgetPasswd() checks.
        a("certs").add(obj("purpose", purpose, "phone", phone, "phonecode", code, "email", email, "code", num, "time", System.currentTimeMillis()));
        return ok(obj("certify_number", num, "email", m == null ? "" : s(m, "email")));
    }

    private JsonElement forgetPasswd(Req r) {
        String phone = digits(r.s("phone")), pw = r.s("password");
        // The email must be non-empty and match case-insensitively, and the digits-only phone must
        // equal the stored one; phonecode is not compared.
        JsonObject m = one("members", o -> s(o, "email").equalsIgnoreCase(r.s("email")) && !r.s("email").isEmpty() && s(o, "phone").equals(phone));
        if (m == null) throw new Fail("입력하신 정보와 일치하는 회원이 없습니다.");
        // Ten minutes in milliseconds (600000); only reset codes issued after this instant count.
        long t = System.currentTimeMillis() - 10 * 60 * 1000;
        if (one("certs", c -> s(c, "purpose").equals("reset") && s(c, "phone").equals(phone) && s(c, "email").equalsIgnoreCase(r.s("email"))
                && c.get("time").getAsLong() > t) == null) throw new Fail("휴대폰 인증을 다시 진행해 주세요.");
        // Length 8 to 20 inclusive, measured in UTF-16 units.
        if (pw.length() < 8 || pw.length() > 20) throw new Fail("비밀번호는 8~20자로 입력해 주세요.");
        m.addProperty("password", pw);
        // Clearing the key logs the member out everywhere until the next login.
        m.addProperty("access_key", "");
        // Used reset codes for that phone are removed, so the next reset needs a new
        // certification.
        remove("certs", c -> s(c, "purpose").equals("reset") && s(c, "phone").equals(phone));
        return ok(null, "비밀번호가 변경되었습니다. 새 비밀번호로 로그인해 주세요.");
    }

    private JsonElement changeProfile(Req r) {
        JsonObject m = auth(r);
        // A phone change returns at once and ignores any name or password sent with it.
        if (!r.s("phone").isEmpty()) {
            m.addProperty("phone", digits(r.s("phone")));
            if (!r.s("phonecode").isEmpty()) m.addProperty("phonecode", r.s("phonecode").replace("+", ""));
            return ok(user(m), "휴대폰 번호가 변경되었습니다.");
        }
        String pw = r.s("password");
        // Both password checks run before anything is written, so a rejected password also leaves
        // the name unchanged.
        if (!pw.isEmpty()) {
            if (!s(m, "sns").isEmpty()) throw new Fail("SNS 회원은 비밀번호를 변경할 수 없습니다.");
            if (pw.length() < 8 || pw.length() > 20) throw new Fail("비밀번호는 8~20자로 입력해 주세요.");
        }
        if (r.s("name").isEmpty() && pw.isEmpty()) throw new Fail("변경할 정보를 입력해 주세요.");
        if (!r.s("name").isEmpty()) m.addProperty("name", r.s("name"));
        if (!pw.isEmpty()) m.addProperty("password", pw);
        return ok(user(m), "회원정보가 수정되었습니다.");
    }

    private JsonElement pushSetting(Req r) {
        JsonObject m = auth(r);
        // Anything other than "N", including a missing value, reads as "Y".
        return ok(obj("push_noti1", s(m, "push_noti1").equals("N") ? "N" : "Y", "push_noti2", s(m, "push_noti2").equals("N") ? "N" : "Y"));
    }

    private JsonElement pushModify(Req r) {
        JsonObject m = auth(r);
        for (int i = 1; i <= 2; i++) {
            String v = r.s("noti_" + i);
            // Values other than Y or N are ignored without a refusal.
            if (v.equals("Y") || v.equals("N")) m.addProperty("push_noti" + i, v);
        }
        return ok(null);
    }

    private JsonElement logout(Req r) {
        JsonObject m = auth(r);
        // One shared key per member, so logging out ends every device's session.
        m.addProperty("access_key", "");
        // Without device_id all of the member's devices are removed; with it, only that one.
        remove("devices", d -> n(d, "mid") == n(m, "mid") && (r.s("device_id").isEmpty() || s(d, "device_id").equals(r.s("device_id"))));
        return ok(null);
    }

    private JsonElement withdraw(Req r) {
        JsonObject m = auth(r);
        int mid = n(m, "mid");
        // Children and their records go first, while mid is still known.
        for (JsonObject c : kids(mid)) dropChild(c);
        remove("devices", d -> n(d, "mid") == mid);
        remove("members", o -> o == m);
        // Purchases are kept but detached with mid 0; they still count toward a coupon's max_uses.
        for (JsonObject p : all("purchases", p -> n(p, "mid") == mid)) p.addProperty("mid", 0);
        return ok(null, "회원 탈퇴가 완료되었습니다.");
    }

    // ---- children

    /** Deletes a child and everything kept for it. */
    private void dropChild(JsonObject c) {
        int cidx = n(c, "cidx");
        // Also drops the in-memory photo bytes. A child without a photo removes the "" key, which
        // is never stored.
        photos.remove(s(c, "photo"));
        // "children" is in the list, so the child row is removed along with its favorites, picks,
        // plays, quiz answers, error reports and surveys.
        for (String k : new String[]{"children", "favorites", "picks", "history", "quizlog", "errvideos", "surveys"})
            remove(k, o -> n(o, "cidx") == cidx);
    }

    private JsonElement defaultChild(Req r) {
        JsonObject m = auth(r);
        // An explicit cidx must belong to the member; without one the first child by ord is used.
        if (r.i("cidx") > 0) return ok(childObj(child(m, r.i("cidx"))));
        List<JsonObject> l = kids(n(m, "mid"));
        // Having no children is answered with rscode 0 directly, not through Fail.
        return l.isEmpty() ? env(0, "등록된 아이가 없습니다.", null) : ok(childObj(l.get(0)));
    }

    private JsonElement childList(Req r) {
        JsonArray l = new JsonArray();
        // A bare array; failed credentials also end as an empty array, through api()'s catch.
        for (JsonObject c : kids(n(auth(r), "mid"))) l.add(childObj(c));
        return l;
    }

    private void photo(JsonObject c, Req r) {
        byte[] b = r.files.get("photo");
        // Only a non-empty file part named photo replaces the picture.
        if (b == null || b.length == 0) return;
        photos.remove(s(c, "photo"));
        // The name joins cidx and the current milliseconds, and get() serves it under
        // userfolder/child_img/.
        String name = "c" + n(c, "cidx") + "_" + System.currentTimeMillis() + ".jpg";
        photos.put(name, b);
        c.addProperty("photo", name);
    }

    private JsonElement addChild(Req r) {
        JsonObject m = auth(r);
        int mid = n(m, "mid");
        List<JsonObject> l = kids(mid);
        // At most three children per member.
        if (l.size() >= 3) throw new Fail("아이는 최대 3명까지 등록할 수 있습니다.");
        // At least two UTF-16 units.
        if (r.s("childname").length() < 2) throw new Fail("아이 이름을 2자 이상 입력해 주세요.");
        try {
            // Only ISO yyyy-MM-dd dates that LocalDate accepts pass.
            LocalDate.parse(r.s("birthdate"));
        } catch (RuntimeException e) {
            throw new Fail("생년월일을 확인해 주세요.");
        }
        // One more than the highest ord, since kids() is sorted by ord: ords 1 and 3 give 4.
        int ord = l.isEmpty() ? 1 : n(l.get(l.size() - 1), "ord") + 1;
        // color defaults to 1 when missing or not positive.
        JsonObject c = obj("cidx", next("children", "cidx"), "mid", mid, "ord", ord, "childname", r.s("childname"),
                "sex", r.s("sex").equals("1") ? "1" : "2", "birthdate", r.s("birthdate"), "photo", "", "color", r.i("color") > 0 ? r.i("color") : 1, "rdate", now());
        // cidx is already set, so the photo's file name can use it before the child is stored.
        photo(c, r);
        a("children").add(c);
        return ok(childObj(c), "아이가 등록되었습니다.");
    }

    private JsonElement editChild(Req r) {
        JsonObject c = child(auth(r), r.i("cidx"));
        // The new name comes from cname, not childname.
        if (r.s("cname").length() < 2) throw new Fail("아이 이름을 2자 이상 입력해 주세요.");
        c.addProperty("childname", r.s("cname"));
        photo(c, r);
        // data is the photo's file name, "" if it never had one.
        return ok(new JsonPrimitive(s(c, "photo")), "수정되었습니다.");
    }

    // ---- coupons and payments

    private JsonElement regCoupon(Req r) {
        JsonObject m = auth(r);
        int mid = n(m, "mid");
        String code = r.s("coupon_code"), t = today();
        JsonObject c = code.isEmpty() ? null : one("coupons", o -> s(o, "code").equals(code));
        if (c == null) throw new Fail("유효하지 않은 쿠폰 번호입니다.");
        // Empty bounds are open. Otherwise today must lie within valid_from..valid_to inclusive.
        if (!s(c, "valid_from").isEmpty() && s(c, "valid_from").compareTo(t) > 0 || !s(c, "valid_to").isEmpty() && s(c, "valid_to").compareTo(t) < 0)
            throw new Fail("사용 기간이 아닌 쿠폰입니다.");
        // Counts every redemption of the code by any member, including detached ones with mid 0.
        List<JsonObject> used = all("purchases", p -> n(p, "payment_type") == 2 && s(p, "code").equals(code));
        if (used.stream().anyMatch(p -> n(p, "mid") == mid)) throw new Fail("이미 등록한 쿠폰입니다.");
        if (n(c, "max_uses") > 0 && used.size() >= n(c, "max_uses")) throw new Fail("등록 가능한 수량이 모두 소진된 쿠폰입니다.");
        // Lasts at least one day. 30 days starting today ends 29 days later, and it starts after
        // any active coupon period.
        LocalDate from = from(mid, 2), to = from.plusDays(Math.max(n(c, "days"), 1) - 1);
        a("purchases").add(obj("idx", next("purchases", "idx"), "mid", mid, "payment_type", 2, "code", code, "start", from.toString(),
                "end", to.toString(), "date", now(), "m_os", r.s("m_os")));
        return ok(null, "쿠폰이 등록되었습니다.\n이용기간: " + from + " ~ " + to);
    }

    private JsonElement monthlyCheck(Req r) {
        int mid = n(auth(r), "mid");
        // rscode 1 means a paid period is already active, with its last day in msg; 0 means buying
        // may go ahead.
        return active(mid, 1).isEmpty() ? env(0, "", null) : env(1, "이미 정기구독 중입니다.\n이용기간: ~ " + until(mid, 1), null);
    }

    private JsonElement payment(Req r) {
        int mid = n(auth(r), "mid");
        // product_id is the sku key of the seeded products.
        JsonObject prod = st.getAsJsonObject("products").getAsJsonObject(r.s("product_id"));
        String tok = r.s("purchase_token");
        if (prod == null) throw new Fail("알 수 없는 상품입니다.");
        if (tok.isEmpty()) throw new Fail("결제 정보가 올바르지 않습니다.");
        // A purchase token is accepted once across all members.
        if (one("purchases", p -> s(p, "purchase_token").equals(tok)) != null) throw new Fail("이미 처리된 결제입니다.");
        // Ends the day before the same day of month, months later; plusMonths clamps to the
        // month's last day when needed. It starts after any active paid period.
        LocalDate from = from(mid, 1), to = from.plusMonths(n(prod, "months")).minusDays(1);
        // Computed once so the row's idx and its order_id agree, e.g. idx 7 gives an order id
        // ending "-7".
        int idx = next("purchases", "idx");
        a("purchases").add(obj("idx", idx, "mid", mid, "payment_type", 1, "product_id", r.s("product_id"), "purchase_token", tok,
                "order_id", "ORD-" + LocalDate.now().toString().replace("-", "") + "-" + idx, "device_id", r.s("device_id"),
                "m_os", r.s("m_os").isEmpty() ? "G" : r.s("m_os"), "date", now(), "start", from.toString(), "end", to.toString()));
        return ok(null, "정기구독 결제가 완료되었습니다.\n이용기간: " + from + " ~ " + to);
    }

    private List<JsonObject> paid(Req r, boolean coupons) {
        int mid = n(auth(r), "mid");
        // The member's purchases (coupons only when asked), newest first by reversing insertion
        // order.
        List<JsonObject> l = all("purchases", p -> n(p, "mid") == mid && (coupons || n(p, "payment_type") == 1));
        Collections.reverse(l);
        return l;
    }

    private JsonElement paymentList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : paid(r, true)) {
            boolean pay = n(p, "payment_type") == 1;
            // Paid rows take their title from the product, coupon rows from the coupon; a missing
            // definition leaves blanks.
            JsonObject def = pay ? st.getAsJsonObject("products").getAsJsonObject(s(p, "product_id")) : one("coupons", c -> s(c, "code").equals(s(p, "code")));
            if (def == null) def = new JsonObject();
            out.add(obj("idx", n(p, "idx"), "product_title", s(def, "product_title"), "product", s(def, "product"),
                    "period", s(p, "start") + " ~ " + s(p, "end"), "order_id", s(p, "order_id"), "product_id", s(p, "product_id"),
                    "price", pay ? s(def, "price") : "", "m_os", s(p, "m_os").isEmpty() ? "G" : s(p, "m_os"),
                    "result_msg", pay ? "결제 완료" : "쿠폰 등록", "payment_type", pay ? 1 : 2, "date", day(s(p, "date"))));
        }
        return ok(page(out, r.i("page"), r.per(20)));
    }

    private JsonElement paymentHistory(Req r) {
        List<JsonObject> out = new ArrayList<>();
        // Paid rows only, filtered by product_id and order_id when given; notification_type is
        // fixed at 4.
        for (JsonObject p : paid(r, false))
            if ((r.s("product_id").isEmpty() || r.s("product_id").equals(s(p, "product_id"))) && (r.s("order_id").isEmpty() || r.s("order_id").equals(s(p, "order_id"))))
                out.add(obj("idx", n(p, "idx"), "product_id", s(p, "product_id"), "purchase_token", s(p, "purchase_token"), "notification_type", 4,
                        "notification_msg", "정기구독 결제 (" + s(p, "start") + " ~ " + s(p, "end") + ")", "event_date", s(p, "date")));
        return ok(page(out, r.i("page"), r.per(20)));
    }

    private JsonElement eventBanner(Req r) {
        // No credentials needed; a missing m_os counts as "G".
        String t = today(), os = r.s("m_os").isEmpty() ? "G" : r.s("m_os");
        // The first banner in array order whose OS is empty or equal to os and whose start..end
        // includes today.
        JsonObject b = one("banners", o -> (s(o, "m_os").isEmpty() || s(o, "m_os").equals(os)) && s(o, "start").compareTo(t) <= 0 && s(o, "end").compareTo(t) >= 0);
        return b == null ? env(0, "진행 중인 이벤트가 없습니다.", null) : ok(obj("idx", n(b, "idx"), "ad_img", s(b, "ad_img"), "ad_url", s(b, "ad_url")));
    }

    // ---- videos: catalogue (no mid) and user-added PICK videos (with mid)

    private JsonObject video(int vidx) {
        // Finds catalogue and user-added videos alike.
        JsonObject v = one("videos", o -> n(o, "idx") == vidx);
        if (v == null) throw new Fail("영상 정보를 찾을 수 없습니다.");
        return v;
    }

    private String label(String cate) {
        // "" for an unknown tag; mainList() and reportKeyword() use that to reject or skip a
        // category.
        JsonElement e = st.getAsJsonObject("categories").get(cate);
        return e == null ? "" : e.getAsString();
    }

    private static List<String> keywords(JsonObject v) {
        List<String> l = new ArrayList<>();
        // A video without keywords gives an empty list.
        if (v.has("keywords")) for (JsonElement e : v.getAsJsonArray("keywords")) l.add(e.getAsString());
        return l;
    }

    /** The child's completed videos, oldest first, with the date last completed. */
    private Map<Integer, String> seen(int cidx) {
        Map<Integer, String> m = new LinkedHashMap<>();
        // Rows are in insertion order, so the map ends up keyed by last completion. Completions of
        // 5, 7, then 5 give the order 7, 5, with video 5 carrying its later day.
        for (JsonObject h : all("history", h -> n(h, "cidx") == cidx && n(h, "viewst") == 1)) {
            m.remove(n(h, "vidx"));
            m.put(n(h, "vidx"), day(s(h, "end")));
        }
        return m;
    }

    /** Video ids of the child's favorites or picks, newest first. */
    private List<Integer> ids(String k, int cidx) {
        List<Integer> l = new ArrayList<>();
        // Inserting at the front reverses insertion order, so the newest comes first.
        for (JsonObject o : all(k, o -> n(o, "cidx") == cidx)) l.add(0, n(o, "vidx"));
        return l;
    }

    private List<JsonObject> byIds(List<Integer> ids) {
        List<JsonObject> l = new ArrayList<>();
        // Keeps the order of ids and skips ids with no video.
        for (int id : ids) {
            JsonObject v = one("videos", o -> n(o, "idx") == id);
            if (v != null) l.add(v);
        }
        return l;
    }

    private JsonObject vobj(JsonObject v, int flag, Map<Integer, String> seen) {
        // Without a seen map, viewst is 0 and viewdate "". Missing fields give 0 or "", so an
        // empty object yields a blank row.
        String vd = seen == null ? null : seen.get(n(v, "idx"));
        // The flag fills "favorites"; mainList() passes PICK flags there for menu 3.
        return obj("num", "", "idx", n(v, "idx"), "stitle", s(v, "stitle"), "cate", s(v, "cate"), "category", label(s(v, "cate")),
                "title", s(v, "title"), "url", s(v, "url"), "favorites", flag, "viewst", vd == null ? 0 : 1, "vs", 0, "type", 0, "mixno", 0,
                "viewdate", vd == null ? "" : vd, "top100", n(v, "top100"));
    }

    /** {total_rows, list} of videos, favorites flagged for the child. */
    private JsonObject videoPage(List<JsonObject> l, Req r, int cidx) {
        List<Integer> favs = ids("favorites", cidx);
        Map<Integer, String> seen = seen(cidx);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : l) out.add(vobj(v, favs.contains(n(v, "idx")) ? 1 : 0, seen));
        // Ten per page unless perpage says otherwise.
        return page(out, r.i("page"), r.per(10));
    }

    /** One home row's videos by its seed rule; cate limits menu 2 to its category. */
    private List<JsonObject> rule(String rule, String cate, List<Integer> favs, Map<Integer, String> seen) {
        // Only catalogue videos (no mid), limited to cate when one is given.
        Predicate<JsonObject> in = v -> !v.has("mid") && (cate == null || s(v, "cate").equals(cate));
        List<Integer> order = new ArrayList<>(seen.keySet());
        // Reversed, so the most recently completed video comes first.
        Collections.reverse(order);
        List<JsonObject> l = rule.equals("fav") ? byIds(favs) : rule.equals("seen") ? byIds(order) : all("videos", in);
        // Also removes user-added videos and other categories from the favorites and seen lists.
        l.removeIf(in.negate());
        // "all", "fav", "seen" and unknown rules keep the base list as it is. top keeps top100 ==
        // 1, unseen drops completed videos, new orders by idx descending, and c:<tag> keeps that
        // category.
        switch (rule) {
            case "top" -> l.removeIf(v -> n(v, "top100") != 1);
            case "unseen" -> l.removeIf(v -> seen.containsKey(n(v, "idx")));
            case "new" -> l.sort(Comparator.comparingInt(v -> -n(v, "idx")));
            default -> {
                if (rule.startsWith("c:")) l.removeIf(v -> !s(v, "cate").equals(rule.substring(2)));
            }
        }
        return l;
    }

    private JsonElement mainList(Req r) {
        JsonObject m = auth(r);
        // cid is optional and per defaults to 50. Each row takes its own page<i> field.
        int cid = r.i("cid"), menu = r.i("topmenu"), per = r.per(50);
        String cate = r.s("topcate");
        // Only a given cid is checked against the member.
        if (cid > 0) child(m, cid);
        // Menus 1 to 3 only; menu 2 also needs a topcate with a label.
        if (menu < 1 || menu > 3 || menu == 2 && label(cate).isEmpty()) throw new Fail("메뉴를 확인해 주세요.");
        Map<Integer, String> seen = seen(cid);
        // Menu 3 marks PICK videos in the favorites field; the other menus mark favorites.
        List<Integer> favs = ids("favorites", cid), picks = ids("picks", cid), flags = menu == 3 ? picks : favs;
        // Row definitions are stored under the menu number as a string; a menu with none leaves
        // rows 0 to 19 empty.
        JsonArray defs = st.getAsJsonObject("rows").getAsJsonArray(String.valueOf(menu));
        JsonObject out = lists(21);
        for (int i = 0; i < 21; i++) {
            List<JsonObject> l = new ArrayList<>();
            // Row 20 is the child's PICK list for menus 1 and 3; menu 2 leaves it empty.
            if (i == 20 && menu != 2) {
                l = byIds(picks);
                out.addProperty("list20_label", s(st, "row20"));
            } else if (i < 20 && defs != null && i < defs.size()) {
                JsonArray d = defs.get(i).getAsJsonArray();
                l = rule(d.get(1).getAsString(), menu == 2 ? cate : null, favs, seen);
                // "{c}" in a label is replaced by the category's label.
                out.addProperty("list" + i + "_label", d.get(0).getAsString().replace("{c}", label(cate)));
            }
            for (JsonObject v : slice(l, r.i("page" + i), per))
                out.getAsJsonArray("list" + i).add(vobj(v, flags.contains(n(v, "idx")) ? 1 : 0, seen));
        }
        out.addProperty("payed", payed(n(m, "mid")));
        return ok(out);
    }

    /** Favorite or PICK on/off for the child; PICK answers the video. */
    private JsonElement mark(Req r, String k, int vidx, boolean on) {
        // The child must belong to the member, and the video must exist.
        int cidx = n(child(auth(r), r.i("cidx")), "cidx");
        JsonObject v = video(vidx);
        // Removing first keeps a repeated "on" from adding a second row; "off" for an absent mark
        // succeeds silently.
        remove(k, o -> n(o, "cidx") == cidx && n(o, "vidx") == vidx);
        if (on) a(k).add(obj("cidx", cidx, "vidx", vidx, "time", now()));
        // Only picks answer the video, flagged by the new state; favorites answer null data.
        return ok(k.equals("picks") ? vobj(v, on ? 1 : 0, null) : null);
    }

    private JsonElement delPick(Req r) {
        int cidx = n(child(auth(r), r.i("cidx")), "cidx"), vidx = r.i("vidx");
        Predicate<JsonObject> f = o -> n(o, "cidx") == cidx && n(o, "vidx") == vidx;
        // Unlike unpickfavorites, an absent PICK is refused.
        if (one("picks", f) == null) throw new Fail("PICK 목록에 없는 영상입니다.");
        remove("picks", f);
        return ok(null);
    }

    /**
     * Captures the 11-character id after youtu.be/, v=, /embed/ or /shorts/.
     */
    private static final Pattern YT = Pattern.compile("(?:youtu\\.be/|[?&]v=|/embed/|/shorts/)([\\w-]{11})");

    private static String youtubeId(String url) {
        Matcher m = YT.matcher(url);
        // Otherwise a bare 11-character id is accepted as it is; anything else gives "".
        return m.find() ? m.group(1) : url.matches("[\\w-]{11}") ? url : "";
    }

    /** Titles of known videos only: the server cannot ask YouTube. */
    private JsonElement youtubeTitle(Req r) {
        String id = youtubeId(r.s("url"));
        JsonObject v = id.isEmpty() ? null : one("videos", o -> s(o, "url").equals(id));
        // The title travels in msg with null data; rscode 0 means the video is not known.
        return v == null ? env(0, "", null) : env(1, s(v, "title"), null);
    }

    private JsonElement saveVideoPick(Req r) {
        JsonObject m = auth(r);
        if (r.i("cidx") == 0) throw new Fail("아이를 먼저 선택해 주세요.");
        int cidx = n(child(m, r.i("cidx")), "cidx");
        String id = youtubeId(r.s("url"));
        if (id.isEmpty()) throw new Fail("유튜브 영상 주소를 확인해 주세요.");
        if (r.s("title").isEmpty()) throw new Fail("제목을 입력해 주세요.");
        // A catalogue video with this id is preferred, then any user-added one, so two members'
        // picks of one clip share a video.
        JsonObject v = one("videos", o -> s(o, "url").equals(id) && !o.has("mid"));
        if (v == null) v = one("videos", o -> s(o, "url").equals(id));
        if (v == null) {
            // A new video keeps the member's mid and the given title. An existing video keeps its
            // own title, and the title sent is only checked for presence.
            v = obj("idx", next("videos", "idx"), "url", id, "title", r.s("title"), "stitle", "", "cate", "", "top100", 0, "keywords", new JsonArray(), "mid", n(m, "mid"));
            a("videos").add(v);
        }
        int vidx = n(v, "idx");
        if (one("picks", o -> n(o, "cidx") == cidx && n(o, "vidx") == vidx) != null) throw new Fail("이미 PICK에 담긴 영상입니다.");
        a("picks").add(obj("cidx", cidx, "vidx", vidx, "time", now()));
        return ok(vobj(v, 1, null), "PICK에 담았습니다.");
    }

    // ---- search

    /** The most searched keywords (that found videos), topped up from the seed list. */
    private JsonElement searchKeyword() {
        JsonObject log = st.getAsJsonObject("searchlog");
        List<String> l = new ArrayList<>(log.keySet());
        // Higher counts first, ties in alphabetical order.
        l.sort(Comparator.comparingInt((String k) -> -log.get(k).getAsInt()).thenComparing(k -> k));
        // Seed keywords fill in after logged ones, in seed order and without repeats; only the
        // first eight are returned.
        for (JsonElement e : a("keywords")) if (!l.contains(e.getAsString())) l.add(e.getAsString());
        JsonArray out = new JsonArray();
        for (String k : slice(l, 1, 8)) out.add(obj("keyword", k));
        return ok(out);
    }

    /** Guests (no credentials) may search; wrong credentials are refused. */
    private JsonObject guest(Req r) {
        // Only when both credentials are empty; one of them alone goes through auth() and can
        // fail.
        return r.s("user_id").isEmpty() && r.s("access_key").isEmpty() ? null : auth(r);
    }

    private JsonElement search(Req r) {
        JsonObject m = guest(r);
        String kw = r.s("keyword");
        if (kw.isEmpty()) throw new Fail("검색어를 입력해 주세요.");
        // Guests and calls without cidx use 0, so no favorites are flagged.
        int cidx = m == null || r.i("cidx") == 0 ? 0 : n(child(m, r.i("cidx")), "cidx");
        // Case-insensitive substring search over title, stitle and keywords of catalogue videos.
        // The newline joiner stops a match from spanning two fields.
        List<JsonObject> l = all("videos", v -> !v.has("mid") && (s(v, "title") + "\n" + s(v, "stitle") + "\n" + String.join("\n", keywords(v)))
                .toLowerCase().contains(kw.toLowerCase()));
        // Logged only on page 1 and only when something was found, so paging does not count twice.
        // The key is the keyword as typed.
        if (r.i("page") <= 1 && !l.isEmpty()) {
            JsonObject log = st.getAsJsonObject("searchlog");
            log.addProperty(kw, log.has(kw) ? log.get(kw).getAsInt() + 1 : 1);
        }
        return ok(videoPage(l, r, cidx));
    }

    /** Other videos of the same category, then those sharing a keyword. */
    private JsonElement related(Req r) {
        // Called only to refuse wrong credentials; the result is unused.
        guest(r);
        JsonObject v = video(r.i("vidx"));
        List<String> kw = keywords(v);
        // Same-category videos come first, none when the video has no category; o != v leaves the
        // video itself out.
        List<JsonObject> l = all("videos", o -> !o.has("mid") && o != v && !s(v, "cate").isEmpty() && s(o, "cate").equals(s(v, "cate")));
        for (JsonObject o : all("videos", o -> !o.has("mid") && o != v && keywords(o).stream().anyMatch(kw::contains)))
            if (!l.contains(o)) l.add(o);
        return ok(videoPage(l, r, 0));
    }

    // ---- playback

    /** The entitlement gate: plays only with an active purchase or coupon period; data is payed_st. */
    private JsonElement checkHistory(Req r) {
        JsonObject m = auth(r);
        int ps = payed(n(m, "mid"));
        // A child or video that does not match answers rscode 0 but still carries payed_st.
        if (one("children", o -> n(o, "cidx") == r.i("cidx") && n(o, "mid") == n(m, "mid")) == null || one("videos", o -> n(o, "idx") == r.i("vidx")) == null)
            return env(0, "아이 또는 영상 정보를 찾을 수 없습니다.", new JsonPrimitive(ps));
        return ps > 0 ? env(1, "", new JsonPrimitive(ps)) : env(0, "정기구독 또는 쿠폰 등록 후 모든 영상을 볼 수 있어요.", new JsonPrimitive(0));
    }

    /** initialhistory opens a play row; savehistory completes the latest open one (or adds a completed one). */
    private JsonElement history(Req r, boolean done) {
        // This endpoint reads cid and vid, not cidx and vidx.
        int cidx = n(child(auth(r), r.i("cid")), "cidx"), vidx = n(video(r.i("vid")), "idx");
        // Only savehistory looks for open rows of this child and video; initialhistory always
        // opens a new one.
        List<JsonObject> open = done ? all("history", o -> n(o, "cidx") == cidx && n(o, "vidx") == vidx && n(o, "viewst") == 0) : new ArrayList<>();
        // With no open row, savehistory adds a row that is completed at once. After two opens and
        // one save, the later open row is completed and the earlier stays open.
        JsonObject h = open.isEmpty() ? obj("idx", next("history", "idx"), "cidx", cidx, "vidx", vidx, "start", now(), "end", "", "viewst", 0) : open.get(open.size() - 1);
        if (open.isEmpty()) a("history").add(h);
        if (done) {
            h.addProperty("viewst", 1);
            h.addProperty("end", now());
        }
        return ok(null);
    }

    private JsonElement errVideo(Req r) {
        JsonObject m = auth(r);
        // A given cidx must belong to the member; 0 is stored as is.
        if (r.i("cidx") > 0) child(m, r.i("cidx"));
        a("errvideos").add(obj("idx", next("errvideos", "idx"), "mid", n(m, "mid"), "cidx", r.i("cidx"), "vidx", r.i("vidx"), "vurl", r.s("vurl"), "time", now()));
        return ok(null);
    }

    // ---- quizzes

    private JsonObject quizObj(JsonObject q) {
        // The clip URL points at this server's quiz_snd route, which serves only .wav files.
        return obj("num", "", "idx", n(q, "idx"), "category", s(q, "category"), "difficulty", n(q, "difficulty"),
                "url", baseUrl() + "userfolder/quiz_snd/" + s(q, "clip"), "question", s(q, "question"), "answer", n(q, "answer"));
    }

    /** The video's quiz, one this child has not answered yet first. */
    private JsonElement quiz(Req r) {
        int cidx = n(child(auth(r), r.i("cidx")), "cidx");
        // The quizzes for vidx in array order.
        List<JsonObject> qs = all("quizzes", q -> n(q, "vidx") == r.i("vidx"));
        if (qs.isEmpty()) return env(0, "", null);
        // Any earlier answer, right or wrong, counts as answered. When all are answered, the first
        // quiz is asked again.
        return ok(quizObj(qs.stream().filter(q -> one("quizlog", l -> n(l, "cidx") == cidx && n(l, "sidx") == n(q, "idx")) == null).findFirst().orElse(qs.get(0))));
    }

    /** Records the child's answer; right or wrong is judged here from the stored quiz. */
    private JsonElement quizLog(Req r) {
        int cidx = n(child(auth(r), r.i("cidx")), "cidx");
        JsonObject q = one("quizzes", o -> n(o, "idx") == r.i("sidx"));
        if (q == null) throw new Fail("퀴즈 정보를 찾을 수 없습니다.");
        // Only "0" or "1" is accepted.
        if (!r.s("answer").matches("[01]")) throw new Fail("답을 선택해 주세요.");
        int ans = r.i("answer");
        // Each submission is appended, so repeated answers are all kept.
        a("quizlog").add(obj("idx", next("quizlog", "idx"), "cidx", cidx, "sidx", n(q, "idx"), "vidx", n(q, "vidx"), "answer", ans,
                "correct", ans == n(q, "answer") ? 1 : 0, "time", now()));
        return ok(null);
    }

    // ---- reports, newest first

    /** A page of the child's k records, newest first, as numbered rows, with payed. */
    private JsonElement report(Req r, String k, Function<JsonObject, JsonObject> row) {
        JsonObject m = auth(r);
        // The page is at least 1, and per defaults to 50.
        int cidx = n(child(m, r.i("cidx")), "cidx"), p = Math.max(r.i("page"), 1), per = r.per(50);
        List<JsonObject> l = all(k, o -> n(o, "cidx") == cidx);
        Collections.reverse(l);
        JsonArray list = new JsonArray();
        for (JsonObject o : slice(l, p, per)) {
            JsonObject x = row.apply(o);
            // Numbers run across pages: page 2 with per 50 starts at "51".
            x.addProperty("num", String.valueOf((p - 1) * per + list.size() + 1));
            list.add(x);
        }
        return ok(obj("list", list, "payed", payed(n(m, "mid"))));
    }

    private JsonElement reportVideo(Req r) {
        return report(r, "history", h -> {
            // A video that no longer exists gives a blank row.
            JsonObject v = one("videos", o -> n(o, "idx") == n(h, "vidx")), row = vobj(v == null ? new JsonObject() : v, 0, null);
            row.addProperty("viewst", n(h, "viewst"));
            // Open plays show their start time and completed ones their end time, both as full
            // timestamps.
            row.addProperty("viewdate", n(h, "viewst") == 1 ? s(h, "end") : s(h, "start"));
            return row;
        });
    }

    private JsonElement reportQuiz(Req r) {
        return report(r, "quizlog", l -> {
            JsonObject q = one("quizzes", o -> n(o, "idx") == n(l, "sidx")), row = quizObj(q == null ? new JsonObject() : q);
            // The row's answer is the child's answer, replacing the quiz's own.
            row.addProperty("answer", n(l, "answer"));
            row.addProperty("correct", n(l, "correct"));
            return row;
        });
    }

    /** Keywords of the videos the child completed, one row per category, the busiest first. */
    private JsonElement reportKeyword(Req r) {
        JsonObject m = auth(r), c = child(m, r.i("cidx"));
        Map<String, Map<String, Integer>> rows = new LinkedHashMap<>();
        // Each completed video counts once, whatever its number of plays.
        for (int vidx : seen(n(c, "cidx")).keySet()) {
            JsonObject v = one("videos", o -> n(o, "idx") == vidx);
            // Videos in categories without a label are skipped. Each keyword adds 1 to its
            // category row, so two completed videos in one category that share a keyword give it
            // cnt 2.
            if (v != null && !label(s(v, "cate")).isEmpty())
                for (String k : keywords(v)) rows.computeIfAbsent(s(v, "cate"), x -> new LinkedHashMap<>()).merge(k, 1, Integer::sum);
        }
        List<String> cates = new ArrayList<>(rows.keySet());
        // Categories with more keyword hits come first. List.sort is stable, so ties keep
        // first-completion order.
        cates.sort(Comparator.comparingInt(k -> -rows.get(k).values().stream().mapToInt(Integer::intValue).sum()));
        JsonObject out = lists(10);
        // At most ten category rows.
        for (int i = 0; i < cates.size() && i < 10; i++) {
            String ct = cates.get(i);
            List<Map.Entry<String, Integer>> es = new ArrayList<>(rows.get(ct).entrySet());
            // Keywords by count descending; ties keep first-seen order.
            es.sort((x, y) -> y.getValue() - x.getValue());
            for (Map.Entry<String, Integer> e : slice(es, r.i("page" + i), r.per(50)))
                out.getAsJsonArray("list" + i).add(obj("keyword", e.getKey(), "cnt", e.getValue(), "cate", ct));
            out.addProperty("list" + i + "_label", label(ct));
        }
        out.addProperty("childname", s(c, "childname"));
        out.addProperty("payed", payed(n(m, "mid")));
        return ok(out);
    }

    // ---- surveys

    private JsonElement survey(Req r, String k) {
        // cid must name a child of the member, though the questions do not depend on it.
        child(auth(r), r.i("cid"));
        // The survey questions and snum arrays go out as stored.
        if (k.equals("survey")) return ok(obj("data", a("survey"), "snum", a("snum")));
        // tendency and parenting return their stored arrays as they are.
        if (!k.equals("surveymi")) return ok(a(k));
        JsonArray l = new JsonArray();
        // surveymi keeps questions whose ca equals cate; none is a refusal.
        for (JsonObject q : all("survey", q -> s(q, "ca").equals(r.s("cate")))) l.add(q);
        if (l.size() == 0) throw new Fail("검사 문항이 없습니다.");
        return ok(l);
    }

    /** Stores a submission; for parenting the result is the largest group, A, B or C. */
    private JsonElement saveSurvey(Req r, String kind) {
        JsonObject m = auth(r), cobj, judge;
        try {
            // Both fields must hold JSON objects. An empty or malformed one throws here and
            // becomes a Fail.
            cobj = JsonParser.parseString(r.s("cobj")).getAsJsonObject();
            judge = JsonParser.parseString(r.s("judgeobj")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail("검사 결과를 확인해 주세요.");
        }
        // The child comes from cidx inside cobj, not from a request field.
        int cidx = n(child(m, n(cobj, "cidx")), "cidx");
        // survey stores judge's misuper; tendency stores "".
        String result = kind.equals("survey") ? s(judge, "misuper") : "";
        if (kind.equals("parenting")) {
            int best = -1;
            for (String g : new String[]{"A", "B", "C"}) {
                JsonElement e = judge.get(g.toLowerCase() + "s");
                int cnt = e != null && e.isJsonObject() ? e.getAsJsonObject().size() : 0;
                // Strictly greater, so ties go to the earlier group. With as at 3 keys and bs and
                // cs at 5, the result is B. When none of them is present, all count 0 and A wins,
                // since best starts at -1.
                if (cnt > best) {
                    best = cnt;
                    result = g;
                }
            }
        }
        a("surveys").add(obj("idx", next("surveys", "idx"), "mid", n(m, "mid"), "cidx", cidx, "kind", kind, "round", r.i("round"),
                "cobj", cobj, "judgeobj", judge, "result", result, "time", now()));
        return ok(new JsonPrimitive(result), "검사 결과가 저장되었습니다.");
    }
}
