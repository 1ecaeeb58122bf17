// Stand-in for the app's server (not the real one): its data in memory, seeded from seed.json, and the
// reply of every /xiaogu/ path and of WeChat's /sns/ token and user info paths, computed from that data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's HTTP API from memory. The constructor replaces each {base} marker in the seed
 * JSON with the base address, then parses it into articles, page layouts, books and question
 * groups. Users, classes, handed-in answers, comments and collections start empty and grow with
 * calls. handle picks a method by exact path, and calls that go through it run one at a time
 * because it is synchronized. Each method reads its inputs through Req, where a query parameter
 * wins over a body field of the same name and a missing or unparsable number becomes -1, and
 * answers with a Gson tree built by o, ok or err, with error 0 meaning success. Users are keyed by
 * userId and classes by roomNo, and a handed-in sitting is stored under
 * "roomNo/testletsId/userId", which grading, class results and per-question counts all read back.
 */
class Store {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Query parameters and JSON body of one request. */
    static class Req {
        final Map<String, String> query;
        final JsonObject body;

        Req(Map<String, String> query, JsonObject body) {
            this.query = query;
            this.body = body == null ? new JsonObject() : body;
        }

        String s(String name) {
            if (query.containsKey(name)) return query.get(name);
            JsonElement e = body.get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        long l(String name) {
            try {
                return Long.parseLong(s(name).trim());
            } catch (RuntimeException e) {
                return -1;
            }
        }

        int i(String name) {
            return (int) l(name);
        }

        List<Long> ids(String name) {
            List<Long> ids = new ArrayList<>();
            if (body.has(name) && body.get(name).isJsonArray())
                for (JsonElement e : body.getAsJsonArray(name)) ids.add(e.getAsLong());
            return ids;
        }
    }

    static class User {
        long userId;
        int userType;
        String email = "", name = "", sex = "", country = "", province = "", city = "", university = "",
                institute = "", userNo = "", headImgUrl = "", phoneNo = "", weiboNo = "", weiboId = "",
                wechatNo = "", wechatId = "", qqNo = "", qqId = "";
        int roomNo;
        int noticeNum;
        transient String password;
    }

    static class Article {
        long articleId;
        String title, subtitle, location, publishTime, articleOrigin, urlOrigin, label;
        int articleType;
        String articleImgUrl, miniImgUrl, outline;
        JsonArray content;
        int scanNum, loveNum;
        List<Integer> sections;
    }

    static class Section {
        int content, displayOrder, displayType, size;
        String displayTitle;
    }

    static class Book {
        String bookTitle;
        List<Concept> concepts;
    }

    static class Concept {
        long conceptId;
        String conceptTitle;
        List<KnowledgePoint> knowledgePoints;
    }

    static class KnowledgePoint {
        String knowledgePointTitle;
        List<Long> articles;
    }

    static class Testlet {
        long testletsId;
        String testletsName;
        int testletsType;
        List<Test> tests;
    }

    static class Test {
        int testNo, testType, testScore;
        String testAnswer, testAnalysis;
        JsonObject testContent;
    }

    static class Seed {
        List<Article> articles;
        List<Section> homePage, newsPage;
        List<Book> books;
        List<Testlet> testlets;
    }

    static class Room {
        int roomNo;
        String roomName, roomUniversity, roomImgUrl = "";
        long teacherId;
        List<Long> members = new ArrayList<>();
        /** testletsId -> the group's state in this class. */
        Map<Long, RoomTestlet> testlets = new LinkedHashMap<>();
    }

    static class RoomTestlet {
        int activeState = 1;
        String publishTime;
    }

    static class Sitting {
        int grade;
        List<JsonObject> answers = new ArrayList<>();
    }

    static class Comment {
        long commentId, articleId, userId, responseUserId;
        int commentType;
        String content, time;
    }

    private final Seed seed;
    private final Map<Long, Article> articles = new LinkedHashMap<>();
    private final Map<Long, Testlet> bank = new LinkedHashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /** "roomNo/testletsId/userId" -> the answers a student handed in. */
    private final Map<String, Sitting> sittings = new HashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    /** userId -> collected article ids, latest first. */
    private final Map<Long, List<Long>> collections = new HashMap<>();
    private long nextUserId = 10001, nextCommentId = 1;
    private int nextRoomNo = 100001;
    private final String base;

    Store(String seedJson, String base) {
        this.base = base;
        seed = GSON.fromJson(seedJson.replace("{base}", base), Seed.class);
        for (Article a : seed.articles) articles.put(a.articleId, a);
        for (Testlet t : seed.testlets) bank.put(t.testletsId, t);
    }

    /** The reply to a path (trailing slash removed), or null when the path is unknown. */
    synchronized Object handle(String path, Req r) {
        switch (path) {
            // users
            case "/xiaogu/user/register": return register(r, false);
            case "/xiaogu/user/thirdRegister": return register(r, true);
            case "/xiaogu/user/login": return login(r);
            case "/xiaogu/user/qqLogin": return thirdLogin("qq", r.s("qqId"));
            case "/xiaogu/user/weiboLogin": return thirdLogin("weibo", r.s("weiboId"));
            case "/xiaogu/user/wechatLogin": return thirdLogin("wechat", r.s("wechatId"));
            case "/xiaogu/user/changeQQNo": return link("qq", r);
            case "/xiaogu/user/changeWeiboNo": return link("weibo", r);
            case "/xiaogu/user/changeWeChatNo": return link("wechat", r);
            case "/xiaogu/user/changeMsg": return changeMsg(r);
            case "/xiaogu/user/changeHeadImgUrl": return changeHeadImgUrl(r);
            case "/xiaogu/user/changePsw": return changePsw(r);
            case "/xiaogu/user/findPassword": return findPassword(r);
            case "/xiaogu/user/uploadHeadImg/getToken": return ok("", "uploadToken", StubServer.uploadToken(r.s("bucket")));
            // classes, students
            case "/xiaogu/room/getRoomMsg": return roomMsg(r);
            case "/xiaogu/room/getStudentList": return studentList(r);
            case "/xiaogu/room/student/joinRoom": return joinRoom(r);
            case "/xiaogu/room/student/exitRoom": return exitRoom(r);
            case "/xiaogu/room/student/getTestletsList": return studentTestlets(r);
            case "/xiaogu/room/student/getTestletsMsg": return testletsMsg(r);
            case "/xiaogu/room/student/getTestletsTest": return testletsTest(r);
            case "/xiaogu/room/student/submitResult": return submitResult(r);
            case "/xiaogu/room/student/getResult": return result(r);
            // classes, teachers
            case "/xiaogu/room/teacher/createRoom": return createRoom(r);
            case "/xiaogu/room/teacher/changeRoomMsg": return changeRoomMsg(r);
            case "/xiaogu/room/teacher/changeRoomImg": return changeRoomImg(r);
            case "/xiaogu/room/teacher/getRoomList": return roomList(r);
            case "/xiaogu/room/teacher/getAllTestlets": return allTestlets(r);
            case "/xiaogu/room/teacher/addTestlets": return addTestlets(r);
            case "/xiaogu/room/teacher/deleteTestlets": return deleteTestlets(r);
            case "/xiaogu/room/teacher/updateTestlets": return updateTestlets(r);
            case "/xiaogu/room/teacher/getTestletsList": return teacherTestlets(r);
            case "/xiaogu/room/teacher/deleteStudent": return deleteStudent(r);
            case "/xiaogu/room/teacher/getStudentGrade": return studentGrade(r);
            case "/xiaogu/room/teacher/getTestAccurate": return testAccurate(r);
            // articles
            case "/xiaogu/article/getHomePage": return sections(seed.homePage);
            case "/xiaogu/article/getNewsPage": return sections(seed.newsPage);
            case "/xiaogu/article/getBookConcept": return bookConcept();
            case "/xiaogu/article/getKnowledgePoint": return knowledgePoint(r);
            case "/xiaogu/article/getArticleList": return articleList(r);
            case "/xiaogu/article/getArticleDetail": return articleDetail(r);
            case "/xiaogu/article/getCommentList": return commentList(r);
            case "/xiaogu/article/addOneComment": return addComment(r);
            case "/xiaogu/article/deleteOneComment": return deleteComment(r);
            case "/xiaogu/article/addOneLove": return love(r, 1);
            case "/xiaogu/article/deleteOneLove": return love(r, -1);
            case "/xiaogu/article/addOneCollection": return collect(r, true);
            case "/xiaogu/article/deleteOneCollection": return collect(r, false);
            case "/xiaogu/article/getCollection": return collection(r);
            case "/xiaogu/article/getUserArticleState": return articleState(r);
            // WeChat
            case "/sns/oauth2/access_token": return wxToken(r);
            case "/sns/userinfo": return wxUserInfo(r);
            default: return null;
        }
    }

    // ---- reply helpers

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject ok(String msg, Object... kv) {
        JsonObject o = o(kv);
        o.addProperty("error", 0);
        o.addProperty("errorMessage", msg);
        return o;
    }

    static JsonObject err(int code, String msg) {
        return o("error", code, "errorMessage", msg);
    }

    static <T> List<T> page(List<T> all, int offset, int size) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return all.subList(from, Math.min(all.size(), from + Math.max(size, 0)));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    // ---- users

    private JsonObject userReply(User u, String msg) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        o.addProperty("error", 0);
        o.addProperty("errorMessage", msg);
        return o;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private static String thirdId(User u, String kind) {
        return kind.equals("qq") ? u.qqId : kind.equals("weibo") ? u.weiboId : u.wechatId;
    }

    private static void setThird(User u, String kind, String no, String id) {
        if (kind.equals("qq")) { u.qqNo = nz(no); u.qqId = nz(id); }
        else if (kind.equals("weibo")) { u.weiboNo = nz(no); u.weiboId = nz(id); }
        else { u.wechatNo = nz(no); u.wechatId = nz(id); }
    }

    private User userByThird(String kind, String id) {
        if (id == null || id.isEmpty()) return null;
        for (User u : users.values()) if (id.equals(thirdId(u, kind))) return u;
        return null;
    }

    private Object register(Req r, boolean third) {
        String email = nz(r.s("email")).trim(), password = nz(r.s("password"));
        int userType = r.i("userType");
        if (email.isEmpty() || password.isEmpty() || (userType != 1 && userType != 2))
            return err(1, "注册信息不完整");
        if (!password.equals(r.s("passwordRepeat"))) return err(1, "两次密码不一样");
        if (userByEmail(email) != null) return err(2, "邮箱已被注册");
        for (String kind : new String[]{"qq", "weibo", "wechat"})
            if (third && userByThird(kind, r.s(kind + "Id")) != null) return err(3, "该第三方账号已关联其他用户");
        User u = new User();
        u.userId = nextUserId++;
        u.userType = userType;
        u.email = email;
        u.password = password;
        u.userNo = nz(r.s("userNo"));
        u.name = nz(r.s("userName"));
        if (third) {
            u.country = nz(r.s("country"));
            u.province = nz(r.s("province"));
            u.city = nz(r.s("city"));
            u.sex = nz(r.s("sex"));
            u.headImgUrl = nz(r.s("headImgUrl"));
            for (String kind : new String[]{"qq", "weibo", "wechat"})
                setThird(u, kind, r.s(kind + "No"), r.s(kind + "Id"));
        }
        users.put(u.userId, u);
        return userReply(u, "注册成功");
    }

    private Object login(Req r) {
        String account = nz(r.s("emailOrPhoneNo")).trim();
        User found = userByEmail(account);
        for (User u : users.values()) if (found == null && !u.phoneNo.isEmpty() && u.phoneNo.equals(account)) found = u;
        if (found == null) return err(1, "用户不存在");
        if (!found.password.equals(r.s("password"))) return err(2, "密码错误");
        return userReply(found, "登录成功");
    }

    private Object thirdLogin(String kind, String id) {
        User u = userByThird(kind, id);
        return u == null ? err(1, "该账号尚未关联") : userReply(u, "登录成功");
    }

    private Object link(String kind, Req r) {
        User u = users.get(r.l("userId"));
        if (u == null) return err(1, "用户不存在");
        String id = r.s(kind + "Id");
        User other = userByThird(kind, id);
        if (other != null && other != u) return err(2, "该第三方账号已关联其他用户");
        setThird(u, kind, r.s(kind + "No"), id);
        return ok(nz(id).isEmpty() ? "解除绑定成功" : "关联成功");
    }

    private Object changeMsg(Req r) {
        User u = users.get(r.l("userId"));
        if (u == null) return err(1, "用户不存在");
        String email = nz(r.s("email")).trim();
        User owner = userByEmail(email);
        if (owner != null && owner != u) return err(2, "邮箱已被注册");
        JsonObject merged = GSON.toJsonTree(u).getAsJsonObject();
        for (String f : new String[]{"sex", "name", "country", "province", "city", "university", "institute", "userNo", "phoneNo"})
            if (r.s(f) != null) merged.addProperty(f, r.s(f));
        if (!email.isEmpty()) merged.addProperty("email", email);
        User changed = GSON.fromJson(merged, User.class);
        changed.password = u.password;
        users.put(u.userId, changed);
        return ok("修改成功");
    }

    private Object changeHeadImgUrl(Req r) {
        User u = users.get(r.l("userId"));
        if (u == null) return err(1, "用户不存在");
        u.headImgUrl = nz(r.s("headImgUrl"));
        return ok("修改成功");
    }

    private Object changePsw(Req r) {
        User u = users.get(r.l("userId"));
        if (u == null) return err(1, "用户不存在");
        if (!u.password.equals(r.s("oldPsw"))) return err(2, "原密码错误");
        String psw = nz(r.s("newPsw"));
        if (psw.isEmpty()) return err(3, "新密码不能为空");
        u.password = psw;
        return ok("密码修改成功");
    }

    private Object findPassword(Req r) {
        User u = userByEmail(nz(r.s("email")).trim());
        return u == null ? err(1, "该邮箱尚未注册") : ok("重置密码的邮件已发送至" + u.email);
    }

    // ---- classes

    private Room room(Req r) {
        return rooms.get(r.i("roomNo"));
    }

    /** A class's card; the teacher's name goes under teacherKey. */
    private JsonObject roomInfo(Room room, String teacherKey) {
        User teacher = users.get(room.teacherId);
        return o("roomImgUrl", room.roomImgUrl, "roomName", room.roomName, "roomNo", room.roomNo,
                "roomStudentNum", room.members.size(), "roomUniversity", room.roomUniversity,
                teacherKey, teacher == null ? "" : teacher.name);
    }

    private Object roomMsg(Req r) {
        Room room = room(r);
        if (room == null) return err(1, "没有这个班级");
        if (users.get(room.teacherId) == null) return err(2, "班级没有老师");
        JsonObject o = roomInfo(room, "teacherName");
        o.addProperty("error", 0);
        return o;
    }

    private Object studentList(Req r) {
        Room room = room(r);
        if (room == null) return err(1, "没有这个班级");
        JsonArray list = new JsonArray();
        for (Long id : page(room.members, r.i("page"), r.i("pageSize"))) {
            User u = users.get(id);
            list.add(o("name", u.name, "university", u.university, "userHeadImgUrl", u.headImgUrl,
                    "userId", u.userId, "userNo", u.userNo));
        }
        return ok("", "roomStudentNum", room.members.size(), "students", list);
    }

    private Object joinRoom(Req r) {
        Room room = room(r);
        User u = users.get(r.l("userId"));
        if (room == null) return err(1, "没有这个班级");
        if (u == null || u.userType != 1) return err(2, "该用户不是学生");
        if (room.members.contains(u.userId)) return err(3, "您已在该班级中");
        Room old = rooms.get(u.roomNo);
        if (old != null) old.members.remove(u.userId);
        room.members.add(u.userId);
        u.roomNo = room.roomNo;
        return ok("加入班级成功");
    }

    private Object exitRoom(Req r) {
        Room room = room(r);
        User u = users.get(r.l("userId"));
        if (room == null) return err(1, "没有这个班级");
        if (u == null) return err(2, "用户不存在");
        if (!room.members.remove(u.userId)) return err(3, "您不在该班级中");
        u.roomNo = 0;
        return ok("退出班级成功");
    }

    private Object createRoom(Req r) {
        User u = users.get(r.l("userId"));
        if (u == null) return err(1, "该用户不存在");
        if (u.userType != 2) return err(2, "该用户不是老师");
        Room room = new Room();
        room.roomNo = nextRoomNo++;
        room.teacherId = u.userId;
        room.roomName = nz(r.s("roomName"));
        room.roomUniversity = nz(r.s("roomUniversity"));
        rooms.put(room.roomNo, room);
        return ok("班级创建成功");
    }

    private Object changeRoomMsg(Req r) {
        Room room = room(r);
        if (room == null) return err(1, "班级不存在");
        if (r.s("roomName") != null) room.roomName = r.s("roomName");
        if (r.s("roomUniversity") != null) room.roomUniversity = r.s("roomUniversity");
        return ok("修改成功");
    }

    private Object changeRoomImg(Req r) {
        Room room = room(r);
        if (room == null) return err(1, "班级不存在");
        room.roomImgUrl = nz(r.s("roomImgUrl"));
        return ok("修改成功");
    }

    private Object roomList(Req r) {
        JsonArray list = new JsonArray();
        for (Room room : rooms.values())
            if (room.teacherId == r.l("userId")) list.add(roomInfo(room, "name"));
        return list;
    }

    private Object allTestlets(Req r) {
        Room room = room(r);
        JsonArray list = new JsonArray();
        for (Testlet t : bank.values())
            if (room == null || !room.testlets.containsKey(t.testletsId))
                list.add(o("testletsId", t.testletsId, "testletsName", t.testletsName));
        return list;
    }

    private Object addTestlets(Req r) {
        Room room = room(r);
        if (room == null) return err(1, "班级不存在");
        List<Long> ids = r.ids("testletsIds");
        for (Long id : ids) if (!bank.containsKey(id)) return err(2, "题组不存在");
        for (Long id : ids) if (!room.testlets.containsKey(id)) room.testlets.put(id, new RoomTestlet());
        return ok("添加题组成功");
    }

    private Object deleteTestlets(Req r) {
        Room room = room(r);
        if (room == null) return err(1, "班级不存在");
        List<Long> ids = r.ids("testletsIds");
        for (Long id : ids) if (!room.testlets.containsKey(id)) return err(2, "题组不存在");
        for (Long id : ids) {
            room.testlets.remove(id);
            sittings.keySet().removeIf(k -> k.startsWith(room.roomNo + "/" + id + "/"));
        }
        return ok("删除成功");
    }

    private Object updateTestlets(Req r) {
        Room room = room(r);
        RoomTestlet rt = room == null ? null : room.testlets.get(r.l("testletsId"));
        if (rt == null) return err(1, "班级不存在或者题组不存在或者班级没有这个题组");
        int state = r.i("state");
        if ((state != 1 && state != 2) || state == rt.activeState) return err(2, "修改状态不正确");
        rt.activeState = state;
        if (state == 2) rt.publishTime = now();
        return ok("修改成功");
    }

    private Object teacherTestlets(Req r) {
        Room room = room(r);
        JsonArray list = new JsonArray();
        if (room != null)
            for (Map.Entry<Long, RoomTestlet> e : room.testlets.entrySet())
                list.add(o("activeState", e.getValue().activeState, "testletsId", e.getKey(),
                        "testletsName", bank.get(e.getKey()).testletsName));
        return list;
    }

    private Object deleteStudent(Req r) {
        Room room = room(r);
        if (room == null) return err(1, "班级不存在");
        for (Long id : r.ids("userIds"))
            if (room.members.remove(id)) users.get(id).roomNo = 0;
        return ok("删除成功", "roomStudentNum", room.members.size());
    }

    private Object studentGrade(Req r) {
        Room room = room(r);
        if (room == null) return err(1, "班级不存在");
        JsonArray list = new JsonArray();
        for (Long id : page(room.members, r.i("page"), r.i("pageSize"))) {
            User u = users.get(id);
            int sum = 0;
            for (Long t : room.testlets.keySet()) {
                Sitting s = sittings.get(room.roomNo + "/" + t + "/" + id);
                if (s != null) sum += s.grade;
            }
            list.add(o("headImgUrl", u.headImgUrl, "name", u.name, "userGrade", String.valueOf(sum),
                    "userId", u.userId, "userNo", u.userNo));
        }
        return ok("", "roomStudentNum", room.members.size(), "students", list);
    }

    private Object testAccurate(Req r) {
        Room room = room(r);
        Testlet t = bank.get(r.l("testletsId"));
        JsonArray list = new JsonArray();
        if (room == null || t == null || !room.testlets.containsKey(t.testletsId)) return list;
        String prefix = room.roomNo + "/" + t.testletsId + "/";
        for (Test q : t.tests) {
            int right = 0, whole = 0;
            for (Map.Entry<String, Sitting> e : sittings.entrySet()) {
                if (!e.getKey().startsWith(prefix)) continue;
                whole++;
                for (JsonObject a : e.getValue().answers)
                    if (a.get("testNo").getAsInt() == q.testNo && a.get("answerState").getAsInt() == 1) right++;
            }
            list.add(o("rightNum", right, "testNo", q.testNo, "wholeNum", whole));
        }
        return list;
    }

    // ---- exams

    private Object studentTestlets(Req r) {
        User u = users.get(r.l("userId"));
        Room room = u == null ? null : rooms.get(u.roomNo);
        int state = r.i("state");
        JsonArray list = new JsonArray();
        if (room == null) return list;
        for (Map.Entry<Long, RoomTestlet> e : room.testlets.entrySet()) {
            boolean sat = sittings.containsKey(room.roomNo + "/" + e.getKey() + "/" + u.userId);
            if (state == 2 ? sat : (state == 1 && !sat && e.getValue().activeState == 2))
                list.add(o("testletsId", e.getKey(), "testletsName", bank.get(e.getKey()).testletsName));
        }
        return list;
    }

    private Object testletsMsg(Req r) {
        Testlet t = bank.get(r.l("testletsId"));
        if (t == null) return err(1, "没有这个题组");
        Room room = room(r);
        RoomTestlet rt = room == null ? null : room.testlets.get(t.testletsId);
        if (rt == null) return err(2, "班级里没有这个题组或者没有这个班级");
        int fullMark = 0;
        for (Test q : t.tests) fullMark += q.testScore;
        return ok("", "fullMark", fullMark, "publishTime", rt.publishTime, "testNum", t.tests.size(),
                "testletsName", t.testletsName, "testletsType", t.testletsType);
    }

    private Object testletsTest(Req r) {
        Testlet t = bank.get(r.l("testletsId"));
        JsonArray list = new JsonArray();
        if (t != null)
            for (Test q : t.tests)
                list.add(o("testAnalysis", q.testAnalysis, "testContent", GSON.toJson(q.testContent),
                        "testAnswer", q.testAnswer, "testNo", q.testNo, "testScore", q.testScore, "testType", q.testType));
        return list;
    }

    private Object submitResult(Req r) {
        Testlet t = bank.get(r.l("testletsId"));
        if (t == null) return err(1, "没有这个题组");
        Room room = room(r);
        User u = users.get(r.l("userId"));
        if (room == null || u == null || !room.testlets.containsKey(t.testletsId) || !room.members.contains(u.userId))
            return err(2, "班级里没有这个题组或者您不在这个班级");
        Map<Integer, String> given = new HashMap<>();
        JsonArray results = r.body.has("testResults") ? r.body.getAsJsonArray("testResults") : new JsonArray();
        for (JsonElement e : results) {
            JsonObject a = e.getAsJsonObject();
            given.put(a.get("testNo").getAsInt(), a.has("answerContent") ? a.get("answerContent").getAsString() : "");
        }
        Sitting s = new Sitting();
        for (Test q : t.tests) {
            String answer = nz(given.get(q.testNo));
            boolean right = answer.equalsIgnoreCase(q.testAnswer);
            if (right) s.grade += q.testScore;
            s.answers.add(o("answerContent", answer, "answerState", right ? 1 : 2, "testNo", q.testNo));
        }
        sittings.put(room.roomNo + "/" + t.testletsId + "/" + u.userId, s);
        return ok("提交成功", "testletsGrade", s.grade);
    }

    private Object result(Req r) {
        Sitting s = sittings.get(r.i("roomNo") + "/" + r.l("testletsId") + "/" + r.l("userId"));
        if (s == null) return o("error", 1, "errorMessage", "没有答题记录", "testResults", new JsonArray(), "testletsGrade", 0);
        return ok("", "testResults", s.answers, "testletsGrade", s.grade);
    }

    // ---- articles

    private int commentNum(long articleId) {
        int n = 0;
        for (Comment c : comments) if (c.articleId == articleId) n++;
        return n;
    }

    private int collectNum(long articleId) {
        int n = 0;
        for (List<Long> ids : collections.values()) if (ids.contains(articleId)) n++;
        return n;
    }

    private JsonObject pageItem(Article a) {
        return o("articleId", a.articleId, "title", a.title, "subtitle", a.subtitle, "articleType", a.articleType,
                "articleImgUrl", a.articleImgUrl, "miniImgUrl", a.miniImgUrl, "outline", a.outline,
                "label", a.label, "articleOrigin", a.articleOrigin, "scanNum", a.scanNum);
    }

    private JsonObject listItem(Article a) {
        return o("articleId", a.articleId, "title", a.title, "subtitle", a.subtitle, "scanNum", a.scanNum,
                "collectNum", collectNum(a.articleId), "commentNum", commentNum(a.articleId),
                "loveNum", a.loveNum, "miniImgUrl", a.miniImgUrl);
    }

    private JsonArray listItems(List<Article> list) {
        JsonArray items = new JsonArray();
        for (Article a : list) items.add(listItem(a));
        return items;
    }

    /** Articles of a content id, newest first (sortMethod 2: most read first). */
    private List<Article> ofContent(int content, int sortMethod) {
        List<Article> list = new ArrayList<>();
        for (Article a : articles.values()) if (a.sections.contains(content)) list.add(a);
        Comparator<Article> newest = (x, y) -> y.publishTime.compareTo(x.publishTime);
        Collections.sort(list, sortMethod == 2 ? (x, y) -> y.scanNum - x.scanNum : newest);
        return list;
    }

    private Object sections(List<Section> sections) {
        JsonArray list = new JsonArray();
        for (Section s : sections) {
            JsonArray items = new JsonArray();
            for (Article a : page(ofContent(s.content, 1), 0, s.size)) items.add(pageItem(a));
            list.add(o("content", s.content, "displayOrder", s.displayOrder, "displayTitle", s.displayTitle,
                    "displayType", s.displayType, "articles", items));
        }
        return list;
    }

    private Object bookConcept() {
        JsonArray list = new JsonArray();
        for (Book b : seed.books) {
            JsonArray concepts = new JsonArray();
            for (Concept c : b.concepts) concepts.add(o("conceptId", c.conceptId, "conceptTitle", c.conceptTitle));
            list.add(o("bookTitle", b.bookTitle, "concepts", concepts));
        }
        return list;
    }

    private Object knowledgePoint(Req r) {
        JsonArray list = new JsonArray();
        for (Book b : seed.books)
            for (Concept c : b.concepts) {
                if (c.conceptId != r.l("conceptId")) continue;
                for (KnowledgePoint k : c.knowledgePoints) {
                    List<Article> items = new ArrayList<>();
                    for (Long id : k.articles) items.add(articles.get(id));
                    list.add(o("knowledgePointTitle", k.knowledgePointTitle, "articles", listItems(items)));
                }
            }
        return list;
    }

    private Object articleList(Req r) {
        List<Article> all = ofContent(r.i("content"), r.i("sortMethod"));
        return ok("", "total", all.size(), "articles", listItems(page(all, r.i("page"), r.i("pageSize"))));
    }

    private Object articleDetail(Req r) {
        Article a = articles.get(r.l("articleId"));
        if (a == null) return err(1, "该文章不存在");
        a.scanNum++;
        JsonObject o = GSON.toJsonTree(a).getAsJsonObject();
        o.remove("sections");
        o.addProperty("content", GSON.toJson(a.content));
        o.addProperty("commentNum", commentNum(a.articleId));
        o.addProperty("error", 0);
        return o;
    }

    private JsonObject commentReply(Comment c) {
        User u = users.get(c.userId), to = users.get(c.responseUserId);
        return o("userId", c.userId, "userName", u == null ? "" : u.name, "userImgUrl", u == null ? "" : u.headImgUrl,
                "commentTime", c.time, "commentId", c.commentId, "commentContent", c.content,
                "responseUserName", to == null ? "" : to.name, "commentType", c.commentType);
    }

    private Object commentList(Req r) {
        long articleId = r.l("articleId");
        if (!articles.containsKey(articleId)) return err(1, "该文章不存在");
        List<Comment> all = new ArrayList<>();
        for (Comment c : comments) if (c.articleId == articleId) all.add(c);
        JsonArray list = new JsonArray();
        for (Comment c : page(all, r.i("page"), r.i("pageSize"))) list.add(commentReply(c));
        return ok("", "total", all.size(), "comments", list);
    }

    private Object addComment(Req r) {
        Comment c = new Comment();
        c.articleId = r.l("articleId");
        c.userId = r.l("userId");
        c.commentType = r.i("commentType");
        c.responseUserId = c.commentType == 2 ? r.l("responseUserId") : 0;
        c.content = nz(r.s("content"));
        if (!articles.containsKey(c.articleId)) return err(1, "该文章不存在");
        if (!users.containsKey(c.userId)) return err(2, "用户不存在");
        if (c.commentType == 2 && !users.containsKey(c.responseUserId)) return err(3, "您回复的不存在");
        c.commentId = nextCommentId++;
        c.time = now();
        comments.add(c);
        JsonObject o = commentReply(c);
        o.addProperty("error", 0);
        o.addProperty("errorMessage", "评论成功");
        return o;
    }

    private Object deleteComment(Req r) {
        long id = r.l("commentId");
        return comments.removeIf(c -> c.commentId == id) ? ok("删除成功") : err(1, "该评论不存在");
    }

    private Object love(Req r, int delta) {
        Article a = articles.get(r.l("articleId"));
        if (a == null) return err(1, "该文章不存在");
        a.loveNum = Math.max(0, a.loveNum + delta);
        return ok("", "loveNum", a.loveNum);
    }

    private Object collect(Req r, boolean add) {
        long articleId = r.l("articleId"), userId = r.l("userId");
        if (!articles.containsKey(articleId)) return err(1, "该文章不存在");
        if (!users.containsKey(userId)) return err(2, "用户不存在");
        List<Long> ids = collections.computeIfAbsent(userId, k -> new ArrayList<>());
        ids.remove(articleId);
        if (add) ids.add(0, articleId);
        return ok(add ? "收藏成功" : "取消收藏成功");
    }

    private Object collection(Req r) {
        List<Article> all = new ArrayList<>();
        for (Long id : collections.getOrDefault(r.l("userId"), Collections.<Long>emptyList())) all.add(articles.get(id));
        return ok("", "total", all.size(), "articles", listItems(page(all, r.i("page"), r.i("pageSize"))));
    }

    private Object articleState(Req r) {
        long articleId = r.l("articleId");
        if (!articles.containsKey(articleId)) return err(1, "该文章不存在");
        List<Long> ids = collections.getOrDefault(r.l("userId"), Collections.<Long>emptyList());
        return ok("", "isCollected", ids.contains(articleId) ? 1 : 0);
    }

    // ---- WeChat

    private Object wxToken(Req r) {
        // Unlike WeChat's OAuth access_token endpoint, which checks the code against the app id
        // and secret and returns issued tokens along with expires_in and scope, this reply accepts
        // any code. It only builds access_token, refresh_token and openid by putting at-, rt- and
        // wx- in front of the code, so code abc gives openid wx-abc.
        String code = r.s("code");
        return o("access_token", "at-" + code, "refresh_token", "rt-" + code, "openid", "wx-" + code);
    }

    private Object wxUserInfo(Req r) {
        // Unlike WeChat's userinfo endpoint, which looks up the account behind the access token
        // and also returns its openid, this reply ignores the token and leaves openid out. It
        // returns a fixed sex, place and picture, and builds the nickname from the openid minus
        // its first three characters, so openid wx-abc gives 微信用户abc.
        return o("nickname", "微信用户" + r.s("openid").substring(3), "sex", 1, "province", "北京",
                "city", "北京", "country", "中国", "headimgurl", base + "/files/img.png");
    }
}
