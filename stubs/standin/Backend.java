/*
 * Stand-in for the app's backend (HttpRequest.rootUrl "https://api.app-backend.example/"), which texts the
 * verification codes through its own SMS gateway: one small HTTP server on 127.0.0.1 that keeps its state in
 * memory and computes every reply from what it was sent (see the README).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] THEMES = {"吃", "喝", "玩", "乐", "衣", "食", "行", "家", "真心话", "大冒险"};
    static final String[] HANDS = {"", "锤子", "剪刀", "布"};
    static final List<String> ACTIONS = Arrays.asList("index/login", "index/logout", "index/getNewVersion",
            "user/getUserInfo", "user/modifyInfo", "user/iWantSay", "pankou/getPropsList", "pankou/pankouCreate",
            "pankou/getNewPankouList", "pankou/pankouCall", "user/getMyPankouList", "user/delMyPankou",
            "user/getFriendPKlist", "user/getFriendList", "user/searchFriend", "user/forFriend",
            "mes/getMessageList", "mes/readMessage", "mes/delMessage");

    static class User {
        String uid, mobile = "", pw = "", wx = "", usertype, nm, face, sex = "1", birth = "", notify = "1", cid = "";
        String lastDay = "";
        int condays;
        Map<String, String> friends = new LinkedHashMap<String, String>(); // friend uid -> my remark ("" none)
        Set<String> hidden = new HashSet<String>(); // pkids I deleted from my list
    }

    static class Prop {
        String pid, pname, pic, ptype;
    }

    static class Wager {
        String pkid, fp, jp = "", ptype, pid, say, target, fpSh, jpSh = "", status = "2", winner = "", cTm, sm;
        List<String> fds = new ArrayList<String>();
    }

    static class Message {
        String id, to, from, code, kind = "1", txt, tm, pkid = "";
        boolean read;
    }

    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** Form fields; missing, null-valued or "null" fields read as "". */
    static class Args extends HashMap<String, String> {
        String s(String key) {
            String v = get(key);
            return v == null || v.trim().equals("null") ? "" : v.trim();
        }
    }

    static class Reply {
        int status;
        String type;
        byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private HttpServer server;
    private ExecutorService pool;
    private String url;
    private int nextUid = 10000, nextPk = 0, nextMes = 0, nextFile = 0;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, Wager> wagers = new LinkedHashMap<String, Wager>();
    private final List<Message> messages = new ArrayList<Message>();
    private final Map<String, List<Prop>> props = new LinkedHashMap<String, List<Prop>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<String> feedback = new ArrayList<String>();
    private final Map<String, List<String>> sms = new HashMap<String, List<String>>();
    /** The code last texted to each mobile, until it is used. */
    private final Map<String, String> codes = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private String relVer = "1.0", relMes = "当前已是最新版本", relForce = "0";

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static Backend start(int port) {
        final Backend b = new Backend();
        try {
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            b.url = "http://127.0.0.1:" + b.server.getAddress().getPort() + "/";
            b.loadProps();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                b.exchange(ex);
            }
        });
        b.pool = Executors.newCachedThreadPool();
        b.server.setExecutor(b.pool);
        b.server.start();
        return b;
    }

    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Texts the SMS gateway got for a mobile, oldest first. */
    public List<String> texts(String mobile) {
        synchronized (sms) {
            List<String> l = sms.get(mobile);
            return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
        }
    }

    /** The release getNewVersion answers; its package is served at url() + "download/dingguang.apk". */
    public synchronized void setRelease(String ver, String mes, boolean force) {
        relVer = ver;
        relMes = mes;
        relForce = force ? "1" : "0";
    }

    /** The feedback texts iWantSay kept, oldest first. */
    public synchronized List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("-Ddingguang.server=" + b.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        Reply r;
        try {
            // the raw target, since URI reads "//user/x" as host "user" and path "/x"
            java.net.URI uri = ex.getRequestURI();
            String target = !uri.isAbsolute() ? uri.toString()
                    : uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/").replaceFirst("^/", "");
            Args a = new Args();
            parseForm(q < 0 ? null : target.substring(q + 1), a);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), a);
            r = serve(path, a);
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            ex.getResponseBody().write(r.body);
        }
        ex.close();
    }

    private static void parseForm(String text, Args a) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            a.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private Reply serve(String path, Args a) throws IOException {
        if (path.equals("sms/texts")) {
            return json(texts(a.s("mobile")));
        }
        synchronized (this) {
            if (path.equals("download/dingguang.apk")) {
                return new Reply(200, "application/vnd.android.package-archive",
                        ("dingguang package, version " + relVer).getBytes(StandardCharsets.UTF_8));
            }
            if (path.startsWith("qrcode/") && path.endsWith(".png")) {
                User u = users.get(path.substring(7, path.length() - 4));
                if (u != null) {
                    return png(qrcode(u.uid));
                }
            }
            if (path.startsWith("img/") && path.endsWith(".png")) {
                return png(solid(path));
            }
            if (files.containsKey(path)) {
                return new Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", files.get(path));
            }
            if (path.endsWith(".html")) {
                String html = page(path);
                if (html != null) {
                    return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (ACTIONS.contains(path)) {
                return json(api(path, a));
            }
        }
        return new Reply(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(Object o) {
        return new Reply(200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** Draws a six-digit code for mobile, keeps it for the form that follows and texts it. */
    private void textCode(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        String content = "【叮咣】" + code + "，这可是砸开芝麻大门的金砖，duang~【示例公司】";
        synchronized (sms) {
            if (!sms.containsKey(mobile)) {
                sms.put(mobile, new ArrayList<String>());
            }
            sms.get(mobile).add(content);
        }
        System.out.println("SMS to " + mobile + ": " + content);
    }

    /** Whether code is the one texted to mobile; a matching code is used up. */
    private boolean useCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    // ---------------------------------------------------------------- API

    private Map<String, Object> api(String action, Args a) {
        try {
            User me = null;
            if (!action.equals("index/login")) {
                String uid = sessions.get(a.s("sid"));
                check(uid != null, "请先登录");
                me = users.get(uid);
            }
            return map("code", 1, "msg", "", "result", call(action, me, a));
        } catch (Fail f) {
            return map("code", 0, "msg", f.getMessage());
        }
    }

    private Object call(String action, User me, Args a) {
        if (action.equals("index/login")) {
            return login(a);
        } else if (action.equals("index/logout")) {
            sessions.remove(a.s("sid"));
            return "";
        } else if (action.equals("index/getNewVersion")) {
            return map("ver", relVer, "mes", relMes, "uri", url + "download/dingguang.apk", "forceupdate", relForce);
        } else if (action.equals("user/getUserInfo")) {
            return info(a.s("uid").isEmpty() ? me : user(a.s("uid")));
        } else if (action.equals("user/modifyInfo")) {
            return modify(me, a);
        } else if (action.equals("user/iWantSay")) {
            check(!a.s("mes").isEmpty(), "请输入你的想法");
            feedback.add(me.uid + ": " + a.s("mes") + (a.s("contact").isEmpty() ? "" : " (" + a.s("contact") + ")"));
            return "感谢" + me.nm + "的反馈，我们会尽快处理！";
        } else if (action.equals("pankou/getPropsList")) {
            List<Prop> list = props.get(a.s("ptype"));
            check(list != null, "没有这个主题");
            List<Object> out = new ArrayList<Object>();
            for (Prop p : list) {
                out.add(map("pid", p.pid, "pname", p.pname, "pic", p.pic, "ptype", p.ptype));
            }
            return out;
        } else if (action.equals("pankou/pankouCreate")) {
            return create(me, a);
        } else if (action.equals("pankou/getNewPankouList")) {
            List<Object> out = new ArrayList<Object>();
            for (Wager w : newestFirst(wagers.values())) {
                if (w.status.equals("2") && !w.fp.equals(me.uid) && (w.target.equals("2") || w.fds.contains(me.uid))) {
                    out.add(item(w, me.uid));
                }
            }
            return page(out, a.s("page"));
        } else if (action.equals("pankou/pankouCall")) {
            return accept(me, a);
        } else if (action.equals("user/getMyPankouList")) {
            check(a.s("opt").equals("3") || a.s("opt").equals("4"), "参数错误");
            return page(pkList(me, a.s("opt"), me.uid), a.s("page"));
        } else if (action.equals("user/delMyPankou")) {
            Wager w = wagers.get(a.s("pkid"));
            check(w != null && (w.fp.equals(me.uid) || w.jp.equals(me.uid) || offered(w, me)) && !me.hidden.contains(w.pkid),
                    "盘口不存在");
            me.hidden.add(w.pkid);
            return "";
        } else if (action.equals("user/getFriendPKlist")) {
            return page(pkList(user(a.s("uid")), "3", me.uid), a.s("page"));
        } else if (action.equals("user/getFriendList")) {
            List<Object> out = new ArrayList<Object>();
            for (Map.Entry<String, String> e : me.friends.entrySet()) {
                User f = users.get(e.getKey());
                out.add(map("uid", f.uid, "nm", e.getValue().isEmpty() ? f.nm : e.getValue(), "uf", f.face,
                        "rela", "1"));
            }
            return out;
        } else if (action.equals("user/searchFriend")) {
            String key = a.s("key");
            check(!key.isEmpty(), "请输入搜索内容");
            List<Object> out = new ArrayList<Object>();
            for (User u : users.values()) {
                if (u != me && (u.nm.contains(key) || u.mobile.equals(key))) {
                    out.add(map("uid", u.uid, "nm", u.nm, "uf", u.face));
                }
            }
            return page(out, a.s("page"));
        } else if (action.equals("user/forFriend")) {
            forFriend(me, a);
            return "";
        } else if (action.equals("mes/getMessageList")) {
            List<Object> out = new ArrayList<Object>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).to.equals(me.uid)) {
                    out.add(mesItem(messages.get(i)));
                }
            }
            List<Object> p = page(out, a.s("page"));
            check(!p.isEmpty(), "暂无消息");
            return p;
        } else if (action.equals("mes/readMessage") || action.equals("mes/delMessage")) {
            List<Message> mine = new ArrayList<Message>();
            for (Message m : messages) {
                if (m.to.equals(me.uid) && (a.s("type").equals("2") || m.id.equals(a.s("mes_id")))) {
                    mine.add(m);
                }
            }
            check(a.s("type").equals("1") || a.s("type").equals("2"), "参数错误");
            check(!mine.isEmpty() || a.s("type").equals("2"), "消息不存在");
            for (Message m : mine) {
                m.read = true;
            }
            if (action.equals("mes/delMessage")) {
                messages.removeAll(mine);
            }
            return "";
        }
        throw new Fail("接口不存在");
    }

    private Object login(Args a) {
        User u;
        if (a.s("login_type").equals("2")) {
            check(!a.s("wx_id").isEmpty(), "微信授权失败");
            u = find(a.s("wx_id"), "");
            if (u == null) {
                u = newUser("2", a.s("usr_name").isEmpty() ? "微信用户" : a.s("usr_name"));
                u.wx = a.s("wx_id");
                u.face = or(a.s("usr_picb"), u.face);
                u.sex = a.s("usr_sex").equals("2") ? "2" : "1";
            }
        } else if (a.s("login_type").equals("1")) {
            String mobile = a.s("mobile"), pw = a.s("mobile_passwd"), reg = a.s("mobile_reg");
            check(!mobile.isEmpty(), "请输入手机号");
            u = find("", mobile);
            if (reg.equals("3") || reg.equals("4")) {
                check(reg.equals("4") || u == null, "该手机号已注册");
                check(reg.equals("3") || u != null, "该手机号未注册");
                textCode(mobile);
                return "";
            }
            check(reg.isEmpty() || reg.equals("1") || reg.equals("2"), "参数错误");
            check(!pw.isEmpty(), "请输入密码");
            if (reg.equals("1")) {
                check(u == null, "该手机号已注册");
                check(useCode(mobile, a.s("mobile_code")), "输入的验证码有误，请重新输入");
                u = newUser("1", mobile.length() >= 7
                        ? mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4) : mobile);
                u.mobile = mobile;
            } else {
                check(u != null, "该手机号未注册");
                check(!reg.equals("2") || useCode(mobile, a.s("mobile_code")), "您的验证码有误，请重新输入");
                check(reg.equals("2") || u.pw.equalsIgnoreCase(pw), "密码错误");
            }
            u.pw = pw;
        } else {
            throw new Fail("不支持的登录方式");
        }
        u.cid = or(a.s("igetui_cid"), u.cid);
        LocalDate today = LocalDate.now();
        if (!u.lastDay.equals(today.toString())) {
            u.condays = u.lastDay.equals(today.minusDays(1).toString()) ? u.condays + 1 : 1;
            u.lastDay = today.toString();
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.uid);
        return map("sid", sid, "uid", u.uid, "nickname", u.nm, "urlface", u.face, "usertype", u.usertype,
                "sex", u.sex, "condays", String.valueOf(u.condays));
    }

    private User newUser(String usertype, String nm) {
        User u = new User();
        u.uid = String.valueOf(++nextUid);
        u.usertype = usertype;
        u.nm = nm;
        u.face = url + "img/face_" + u.uid + ".png";
        users.put(u.uid, u);
        Message m = message(u.uid, "", "3", "欢迎加入叮咣，" + nm + "！发起你的第一个盘口，和朋友一决高下吧。", "");
        m.kind = "";
        return u;
    }

    /** The account of a WeChat id or of a mobile, or null. */
    private User find(String wx, String mobile) {
        for (User u : users.values()) {
            if ((!wx.isEmpty() && u.wx.equals(wx)) || (!mobile.isEmpty() && u.mobile.equals(mobile))) {
                return u;
            }
        }
        return null;
    }

    private User user(String uid) {
        User u = users.get(uid);
        check(u != null, "用户不存在");
        return u;
    }

    private Map<String, Object> info(User u) {
        String invite = JSON.toJSONString(map("url", url + "invite/" + u.uid + ".html",
                "text", "我是" + u.nm + "，快来叮咣加我为好友，一起发盘口吧！"));
        String glory = JSON.toJSONString(map("url", url + "glory/" + u.uid + ".html",
                "text", u.nm + "在叮咣已赢得" + pkList(u, "4", u.uid).size() + "个战利品，快来挑战吧！"));
        return map("uid", u.uid, "uf", u.face, "nm", u.nm, "sex", u.sex, "birth", u.birth, "usertype", u.usertype,
                "qrcode", url + "qrcode/" + u.uid + ".png", "newmes", String.valueOf(unread(u)), "notify", u.notify,
                "addfriend", invite, "myglory", glory);
    }

    private Object modify(User me, Args a) {
        if (!a.s("mob_pwold").isEmpty() || !a.s("mob_pwnew").isEmpty()) {
            check(me.pw.equalsIgnoreCase(a.s("mob_pwold")), "原密码错误");
            check(!a.s("mob_pwnew").isEmpty(), "请输入新密码");
        }
        if (!a.s("ufpic").isEmpty()) { // Base64 image; a '+' may arrive as ' '
            byte[] pic;
            try {
                pic = Base64.getMimeDecoder().decode(a.s("ufpic").replace(' ', '+'));
                check(ImageIO.read(new ByteArrayInputStream(pic)) != null, "");
            } catch (Exception e) {
                throw new Fail("头像图片无法识别");
            }
            boolean isPng = pic.length > 1 && (pic[0] & 0xff) == 0x89 && pic[1] == 'P';
            String path = "upload/" + me.uid + "_" + (++nextFile) + (isPng ? ".png" : ".jpg");
            files.put(path, pic);
            me.face = url + path;
        }
        me.nm = or(a.s("nm"), me.nm);
        me.sex = or(a.s("sex"), me.sex);
        me.birth = or(a.s("birth"), me.birth);
        me.notify = or(a.s("notify"), me.notify);
        me.cid = or(a.s("igetui_cid"), me.cid);
        me.pw = or(a.s("mob_pwnew"), me.pw);
        return info(me);
    }

    // ---------------------------------------------------------------- wagers

    private Object create(User me, Args a) {
        Prop prop = null;
        for (Prop p : props.containsKey(a.s("ptype")) ? props.get(a.s("ptype")) : Collections.<Prop>emptyList()) {
            if (p.pid.equals(a.s("pid"))) {
                prop = p;
            }
        }
        check(prop != null, "请选择道具");
        check(validHand(a.s("sh")), "请出拳");
        Wager w = new Wager();
        if (a.s("target").equals("1")) {
            for (String uid : a.s("fds").split("[\\s,;\"\\[\\]]+")) {
                if (users.containsKey(uid) && !uid.equals(me.uid) && !w.fds.contains(uid)) {
                    w.fds.add(uid);
                }
            }
            check(!w.fds.isEmpty(), "请选择好友");
        } else {
            check(a.s("target").equals("2"), "参数错误");
        }
        w.pkid = String.valueOf(++nextPk);
        w.fp = me.uid;
        w.ptype = prop.ptype;
        w.pid = prop.pid;
        w.say = a.s("say");
        w.target = a.s("target");
        w.fpSh = a.s("sh");
        w.cTm = LocalDateTime.now().format(TIME);
        w.sm = w.cTm;
        wagers.put(w.pkid, w);
        for (String uid : w.fds) {
            message(uid, me.uid, "1", me.nm + "向你发起了" + THEMES[Integer.parseInt(w.ptype) - 1] + "盘口「"
                    + prop.pname + "」" + (w.say.isEmpty() ? "" : "：" + w.say), w.pkid);
        }
        return item(w, me.uid);
    }

    private Object accept(User me, Args a) {
        Wager w = wagers.get(a.s("pkid"));
        check(w != null, "盘口不存在");
        check(!w.fp.equals(me.uid), "不能接自己发的盘口");
        check(w.status.equals("2"), "该盘口已结束");
        check(w.target.equals("2") || w.fds.contains(me.uid), "这个盘口不是发给你的");
        check(validHand(a.s("sh")), "请出拳");
        w.jp = me.uid;
        w.jpSh = a.s("sh");
        w.winner = w.fpSh.equals(w.jpSh) ? "0" : beats(w.fpSh, w.jpSh) ? "1" : "2";
        w.status = "5";
        w.sm = LocalDateTime.now().format(TIME);
        String outcome = w.winner.equals("0") ? "平局" : w.winner.equals("1") ? "你赢了" : "你输了";
        message(w.fp, me.uid, "2", me.nm + "接了你的盘口「" + prop(w.pid).pname + "」：" + outcome, w.pkid);
        return item(w, me.uid);
    }

    private static boolean validHand(String sh) {
        return sh.equals("1") || sh.equals("2") || sh.equals("3");
    }

    /** "1" hammer beats "2" scissors, "2" beats "3" cloth, "3" beats "1". */
    private static boolean beats(String a, String b) {
        return (a.equals("1") && b.equals("2")) || (a.equals("2") && b.equals("3")) || (a.equals("3") && b.equals("1"));
    }

    /** Wager list of u (opt "3" all published/accepted, and in my own list the open ones offered to me; "4" won),
     *  items as seen by viewer. */
    private List<Object> pkList(User u, String opt, String viewer) {
        List<Object> out = new ArrayList<Object>();
        for (Wager w : newestFirst(wagers.values())) {
            boolean mine = (w.fp.equals(u.uid) || w.jp.equals(u.uid) || (u.uid.equals(viewer) && offered(w, u)))
                    && !u.hidden.contains(w.pkid);
            boolean won = (w.fp.equals(u.uid) && w.winner.equals("1")) || (w.jp.equals(u.uid) && w.winner.equals("2"));
            if (mine && (opt.equals("3") || won)) {
                out.add(item(w, viewer));
            }
        }
        return out;
    }

    /** An open wager addressed to u. */
    private static boolean offered(Wager w, User u) {
        return w.status.equals("2") && w.fds.contains(u.uid);
    }

    private static List<Wager> newestFirst(Collection<Wager> all) {
        List<Wager> l = new ArrayList<Wager>(all);
        Collections.reverse(l);
        return l;
    }

    /** A wager as the ForFlangeBean fields, fd_* being the other party as seen by viewer. */
    private Map<String, Object> item(Wager w, String viewer) {
        Prop p = prop(w.pid);
        User fp = users.get(w.fp), jp = users.get(w.jp);
        User fd = !viewer.equals(w.fp) ? fp : jp != null ? jp : users.get(w.fds.isEmpty() ? "" : w.fds.get(0));
        // fp_sh stays hidden from others until the wager is accepted
        return map("pkid", w.pkid, "status", w.status, "winner", w.winner, "target", w.target, "ptype", w.ptype,
                "pid", w.pid, "pname", p.pname, "pic", p.pic, "say", w.say, "c_tm", w.cTm, "sm", w.sm, "fm", "",
                "cashed", "0", "fp_uid", fp.uid, "fp_nm", fp.nm, "fp_pic", fp.face,
                "fp_sh", w.status.equals("2") && !viewer.equals(w.fp) ? "" : w.fpSh,
                "jp_uid", jp == null ? "" : jp.uid, "jp_nm", jp == null ? "" : jp.nm, "jp_pic", jp == null ? "" : jp.face,
                "jp_sh", w.jpSh, "fd_nm", fd == null ? "" : fd.nm, "fd_pic", fd == null ? "" : fd.face,
                "shareUrl", url + "pankou/" + w.pkid + ".html", "shareCt", shareText(w));
    }

    private String shareText(Wager w) {
        String fp = users.get(w.fp).nm, pname = prop(w.pid).pname;
        if (w.status.equals("2")) {
            return fp + "在叮咣发起了" + THEMES[Integer.parseInt(w.ptype) - 1] + "盘口「" + pname + "」"
                    + (w.say.isEmpty() ? "" : "：" + w.say) + "，敢来接盘吗？";
        }
        String jp = users.get(w.jp).nm;
        String result = w.winner.equals("0") ? "打成平局" : (w.winner.equals("1") ? fp : jp) + "赢了";
        return fp + "出" + HANDS[Integer.parseInt(w.fpSh)] + "，" + jp + "出" + HANDS[Integer.parseInt(w.jpSh)]
                + "，" + result + "！盘口「" + pname + "」";
    }

    private Prop prop(String pid) {
        for (List<Prop> l : props.values()) {
            for (Prop p : l) {
                if (p.pid.equals(pid)) {
                    return p;
                }
            }
        }
        throw new Fail("道具不存在");
    }

    private void loadProps() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("props.json");
        if (in == null) {
            throw new IOException("standin/props.json is not on the class path");
        }
        JSONObject all = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        in.close();
        for (String ptype : all.keySet()) {
            JSONArray arr = all.getJSONArray(ptype);
            List<Prop> list = new ArrayList<Prop>();
            for (int i = 0; i < arr.size(); i++) {
                Prop p = new Prop();
                p.ptype = ptype;
                p.pid = arr.getJSONObject(i).getString("pid");
                p.pname = arr.getJSONObject(i).getString("pname");
                p.pic = url + arr.getJSONObject(i).getString("pic");
                list.add(p);
            }
            props.put(ptype, list);
        }
    }

    // ---------------------------------------------------------------- friends and messages

    private void forFriend(User me, Args a) {
        String flag = a.s("flag");
        if (flag.equals("2") || flag.equals("3")) {
            Message req = null;
            for (Message m : messages) {
                if (m.id.equals(a.s("mesid")) && m.to.equals(me.uid) && m.code.equals("6")) {
                    req = m;
                }
            }
            check(req != null, "好友请求不存在");
            check(req.kind.equals("1"), "该请求已处理");
            req.kind = flag;
            req.read = true;
            User asker = users.get(req.from);
            if (flag.equals("2") && !me.friends.containsKey(asker.uid)) {
                me.friends.put(asker.uid, "");
                asker.friends.put(me.uid, "");
                message(asker.uid, me.uid, "7", me.nm + "已同意你的好友请求", "");
            }
            return;
        }
        User other = user(a.s("uid"));
        if (flag.equals("1")) {
            check(other != me, "不能添加自己为好友");
            check(!me.friends.containsKey(other.uid), "你们已经是好友了");
            message(other.uid, me.uid, "6", a.s("say").isEmpty() ? me.nm + "请求添加你为好友" : a.s("say"), "");
        } else if (flag.equals("4") || flag.equals("5")) {
            check(me.friends.containsKey(other.uid), "对方不是你的好友");
            if (flag.equals("4")) {
                me.friends.remove(other.uid);
                other.friends.remove(me.uid);
            } else {
                me.friends.put(other.uid, a.s("mark"));
            }
        } else {
            throw new Fail("参数错误");
        }
    }

    private Message message(String to, String from, String code, String txt, String pkid) {
        Message m = new Message();
        m.id = String.valueOf(++nextMes);
        m.to = to;
        m.from = from;
        m.code = code;
        m.txt = txt;
        m.pkid = pkid;
        m.tm = LocalDateTime.now().format(TIME);
        messages.add(m);
        return m;
    }

    private int unread(User u) {
        int n = 0;
        for (Message m : messages) {
            if (m.to.equals(u.uid) && !m.read) {
                n++;
            }
        }
        return n;
    }

    private Map<String, Object> mesItem(Message m) {
        User from = users.get(m.from);
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        if (!m.pkid.isEmpty()) {
            r.putAll(item(wagers.get(m.pkid), m.to));
        } else if (m.code.equals("3")) {
            r.put("shareUrl", url + "notice/" + m.id + ".html");
            r.put("shareCt", m.txt);
        }
        r.putAll(map("mes_id", m.id, "mes_code", m.code, "mes_kind", m.kind, "mes_txt", m.txt, "mes_tm", m.tm,
                "isRead", m.read ? "1" : "0", "uc", from == null ? "叮咣" : from.nm, "uid", from == null ? "" : from.uid,
                "p_uf", from == null ? url + "img/logo.png" : from.face));
        return r;
    }

    // ---------------------------------------------------------------- pages and pictures

    private String page(String path) {
        String id = path.substring(path.indexOf('/') + 1, path.length() - 5);
        if (path.equals("about2.html") || path.equals("about.html")) {
            return html("关于叮咣", "<p>叮咣 " + esc(relVer) + "：和朋友用石头剪刀布来赌一把。</p>");
        } else if (path.startsWith("pankou/") && wagers.containsKey(id)) {
            Wager w = wagers.get(id);
            Map<String, Object> it = item(w, w.fp);
            return html("叮咣盘口", "<p><img src=\"" + it.get("pic") + "\" width=\"64\"> " + esc(prop(w.pid).pname)
                    + "</p><p>" + esc(shareText(w)) + "</p><p>发起于 " + w.cTm + "</p>");
        } else if (path.startsWith("notice/")) {
            for (Message m : messages) {
                if (m.id.equals(id) && m.code.equals("3")) {
                    return html("系统公告", "<p>" + esc(m.txt) + "</p><p>" + m.tm + "</p>");
                }
            }
        } else if (path.startsWith("invite/") && users.containsKey(id)) {
            User u = users.get(id);
            return html("加我为好友", "<p>我是" + esc(u.nm) + "，在叮咣搜索我的昵称或扫描二维码加我为好友。</p><img src=\""
                    + url + "qrcode/" + u.uid + ".png\" width=\"200\">");
        } else if (path.startsWith("glory/") && users.containsKey(id)) {
            User u = users.get(id);
            StringBuilder sb = new StringBuilder("<ul>");
            for (Object o : pkList(u, "4", u.uid)) {
                Map<?, ?> it = (Map<?, ?>) o;
                sb.append("<li>").append(it.get("c_tm")).append(" 赢了").append(esc(String.valueOf(it.get("fd_nm"))))
                        .append("：").append(esc(String.valueOf(it.get("pname")))).append("</li>");
            }
            return html(u.nm + "的战利品", sb.append("</ul>").toString());
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static BufferedImage qrcode(String text) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, hints);
            BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < bits.getWidth(); x++) {
                for (int y = 0; y < bits.getHeight(); y++) {
                    img.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            return img;
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid 64x64 picture whose colour comes from its name. */
    private static BufferedImage solid(String name) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7f7f7f) + 0x404040;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        return img;
    }

    // ---------------------------------------------------------------- small helpers

    /** v, or old when v is empty. */
    private static String or(String v, String old) {
        return v.isEmpty() ? old : v;
    }

    private static void check(boolean ok, String failure) {
        if (!ok) {
            throw new Fail(failure);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    /** Page n (1-based) of ten; no page number means the whole list. */
    private static List<Object> page(List<Object> all, String page) {
        int p;
        try {
            p = Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return all;
        }
        int from = Math.min(Math.max(p - 1, 0) * 10, all.size());
        return new ArrayList<Object>(all.subList(from, Math.min(from + 10, all.size())));
    }
}
