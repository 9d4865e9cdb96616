// Part of the stand-in gateway (see GatewayServer): the gateway's calls. Each answer is computed
// from the in-memory state and the request's parameters; calls that change something change the state.
package stub.gateway;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GatewayApi {
    static class Reply {
        int status;
        String msg;
        Object data;
        int nextid;
        int statecode;

        Reply(int status, String msg, Object data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    private final Gson gson = new Gson();

    private static Reply ok(Object data) {
        return new Reply(0, "成功", data);
    }

    private static Reply fail(String msg) {
        return new Reply(1, msg, null);
    }

    /** The app's password hash: md5 of the sha1 hex. */
    static String shaMd5(String s) {
        return GatewayServer.md5(GatewayServer.hex("SHA-1", s));
    }

    Reply call(GatewayState s, String path, Map<String, String> p) {
        switch (path) {
            case "pub/getVersionInfoParent":
                return ok(s.app);
            case "pub/ieepMainUrlGetlist":
                List<Map<String, String>> urls = new ArrayList<>();
                for (String u : s.main_urls) {
                    Map<String, String> row = new HashMap<>();
                    row.put("main_url", u);
                    urls.add(row);
                }
                Map<String, Object> result = new HashMap<>();
                result.put("result", urls);
                return ok(result);
            case "main/login":
                return login(s, p);
            case "main/lastversion":
                Map<String, Float> versions = new HashMap<>();
                versions.put("appver", s.resource.appver);
                versions.put("resourcever", s.resource.resourcever);
                versions.put("eventsver", s.resource.eventsver);
                return ok(versions);
            case "main/lastresource":
                Map<String, String> res = new HashMap<>();
                res.put("url", "http://download.example/files/MQKT" + s.resource.resourcever + ".zip");
                return ok(res);
            default:
                break;
        }
        GatewayState.User me = s.user(p.getOrDefault("uid", ""));
        if (me == null) {
            return path.contains("/") && isKnown(path) ? new Reply(100, "请先登录", null) : null;
        }
        switch (path) {
            case "main/logout":
                me.online = false;
                return ok(null);
            case "main/updateClientId":
                me.clientid = p.get("clientid");
                me.pushmode = p.get("pushmode");
                return ok(null);
            case "main/ieepMissionGetList":
                return ok(missions(s, me));
            case "main/ieepReddotUpdate":
                s.readMissions.computeIfAbsent(me.uid, k -> new HashSet<>()).add(p.get("mission_type"));
                return ok(null);
            case "message/getNewMessages":
                return ok(messages(s));
            case "message/pushMessageUpdate":
                for (String pmid : p.getOrDefault("pmids", "").split(",")) {
                    for (GatewayState.Message m : s.messages) {
                        if (m.pmid.equals(pmid)) {
                            m.status = p.get("status");
                        }
                    }
                }
                return ok(null);
            case "message/pushMessageUpdateIEEP":
                for (GatewayState.Message m : s.messages) {
                    if (m.publicid == null || m.publicid.isEmpty()) {
                        m.status = "2";
                    }
                }
                return ok(null);
            case "class/getGroupTwitters":
                return twitters(s, me, p);
            case "class/likeornot":
                return like(s, me, p.get("twrid"));
            case "class/delTwitter":
                return delTwitter(s, me, p.get("twrid"));
            case "class/addTwitter":
                return addTwitter(s, me, p);
            case "class/sendComment":
                return sendComment(s, me, p);
            case "class/delComment":
                return delComment(s, me, p.get("cmtid"));
            case "class/parentMyTeachersGetlist":
                List<GatewayState.Teacher> teachers = new ArrayList<>();
                for (GatewayState.Teacher t : s.teachers) {
                    if (t.cid.equals(me.cid)) {
                        teachers.add(t);
                    }
                }
                return ok(teachers);
            case "main/viewInfo":
                GatewayState.User other = s.user(p.getOrDefault("touid", ""));
                return other == null ? fail("用户不存在") : ok(contact(other));
            case "main/updatePassword":
                if (!passwordOf(s, me).equals(p.get("oldpw"))) {
                    return fail("原密码错误");
                }
                s.changedPasswords.put(me.uid, p.get("newpw"));
                return new Reply(0, "密码修改成功", null);
            case "main/uploadAvatar":
                me.avatar = p.get("avatar");
                return ok(account(s, me));
            case "main/updatePersonalInfoV2":
                me.gender = p.get("gender");
                me.realname = p.get("realname");
                me.birthday = p.get("birthday");
                me.telephone = p.get("telephone");
                return ok(account(s, me));
            case "sys/feedback":
                String txt = p.getOrDefault("txt", "").trim();
                if (txt.isEmpty()) {
                    return fail("反馈内容不能为空");
                }
                s.feedback.add(me.uid + ":" + txt);
                return new Reply(0, "感谢您的反馈", null);
            default:
                return null;
        }
    }

    private static boolean isKnown(String path) {
        return path.startsWith("main/") || path.startsWith("message/") || path.startsWith("class/") || path.startsWith("sys/");
    }

    private static String passwordOf(GatewayState s, GatewayState.User u) {
        String changed = s.changedPasswords.get(u.uid);
        return changed != null ? changed : shaMd5(u.password);
    }

    private static Reply login(GatewayState s, Map<String, String> p) {
        GatewayState.User u = s.userByAccount(p.getOrDefault("account", ""));
        if (u == null || !passwordOf(s, u).equals(p.get("password"))) {
            return fail("账号或密码错误");
        }
        u.online = true;
        return new Reply(0, "登录成功", account(s, u));
    }

    /** The signed-in account as the app keeps it, with its class, school and page addresses. */
    private static Map<String, Object> account(GatewayState s, GatewayState.User u) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("uid", u.uid);
        a.put("account", u.account);
        a.put("realname", u.realname);
        a.put("avatar", u.avatar);
        a.put("gender", u.gender);
        a.put("birthday", u.birthday);
        a.put("telephone", u.telephone);
        a.put("role", u.role);
        a.put("kid", s.school.kid);
        a.put("kname", s.school.kname);
        GatewayState.SchoolClass c = s.schoolClass(u.cid);
        a.put("cid", u.cid);
        a.put("cname", c == null ? "" : c.cname);
        Map<String, String> dict = new LinkedHashMap<>(s.dict_urls);
        dict.put("is_mc", u.is_mc == null ? "0" : u.is_mc);
        a.put("dict_urls", dict);
        return a;
    }

    private static Map<String, String> contact(GatewayState.User u) {
        Map<String, String> c = new LinkedHashMap<>();
        c.put("uid", u.uid);
        c.put("gender", u.gender);
        c.put("account", u.account);
        c.put("birthday", u.birthday);
        c.put("telephone", u.telephone);
        c.put("role", u.role);
        c.put("avatar", u.avatar);
        c.put("realname", u.realname);
        c.put("child_health_url", u.child_health_url);
        return c;
    }

    private List<GatewayState.Mission> missions(GatewayState s, GatewayState.User me) {
        Set<String> read = s.readMissions.getOrDefault(me.uid, new HashSet<>());
        List<GatewayState.Mission> list = new ArrayList<>();
        for (GatewayState.Mission m : s.missions) {
            GatewayState.Mission copy = gson.fromJson(gson.toJson(m), GatewayState.Mission.class);
            if (read.contains(m.mission_type)) {
                copy.reddot = 0;
            }
            list.add(copy);
        }
        return list;
    }

    private static Map<String, List<GatewayState.Message>> messages(GatewayState s) {
        Map<String, List<GatewayState.Message>> result = new HashMap<>();
        List<GatewayState.Message> systems = new ArrayList<>();
        List<GatewayState.Message> publics = new ArrayList<>();
        for (GatewayState.Message m : s.messages) {
            (m.publicid == null || m.publicid.isEmpty() ? systems : publics).add(m);
        }
        result.put("systems", systems);
        result.put("publics", publics);
        return result;
    }

    /** A page of the class's posts, newest first, after the post nextid (-1: from the top). */
    private static Reply twitters(GatewayState s, GatewayState.User me, Map<String, String> p) {
        int fetch = Integer.parseInt(p.getOrDefault("fetchnum", "10"));
        int after = Integer.parseInt(p.getOrDefault("nextid", "-1"));
        List<GatewayState.Post> mine = new ArrayList<>();
        for (GatewayState.Post post : s.posts) {
            GatewayState.User author = s.user(post.uid);
            if (author != null && author.cid.equals(me.cid) && (after == -1 || Integer.parseInt(post.twrid) < after)) {
                mine.add(post);
            }
        }
        mine.sort((a, b) -> Integer.parseInt(b.twrid) - Integer.parseInt(a.twrid));
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = 0; i < Math.min(fetch, mine.size()); i++) {
            page.add(post(s, mine.get(i)));
        }
        Reply reply = ok(page);
        reply.nextid = mine.size() > fetch ? Integer.parseInt(mine.get(fetch - 1).twrid) : 0;
        return reply;
    }

    private static Map<String, Object> post(GatewayState s, GatewayState.Post post) {
        Map<String, Object> n = new LinkedHashMap<>();
        GatewayState.User author = s.user(post.uid);
        n.put("twrid", post.twrid);
        n.put("uid", post.uid);
        n.put("realname", author.realname);
        n.put("avatar", author.avatar);
        n.put("date", post.date);
        n.put("content", post.content);
        n.put("ftype", post.ftype);
        n.put("imgs", post.imgs);
        n.put("videoid", post.videoid);
        List<Map<String, String>> comments = new ArrayList<>();
        for (GatewayState.Comment c : s.comments) {
            if (c.twrid.equals(post.twrid)) {
                comments.add(comment(s, c));
            }
        }
        n.put("comments", comments);
        List<Map<String, String>> likers = new ArrayList<>();
        for (GatewayState.Liker l : s.likers) {
            if (l.twrid.equals(post.twrid)) {
                Map<String, String> liker = new LinkedHashMap<>();
                liker.put("uid", l.uid);
                liker.put("realname", s.user(l.uid).realname);
                liker.put("twrid", l.twrid);
                likers.add(liker);
            }
        }
        n.put("likers", likers);
        return n;
    }

    private static Map<String, String> comment(GatewayState s, GatewayState.Comment c) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("cmtid", c.cmtid);
        m.put("twrid", c.twrid);
        m.put("uid", c.uid);
        m.put("realname", s.user(c.uid).realname);
        m.put("touid", c.touid);
        GatewayState.User to = s.user(c.touid);
        m.put("torealname", to == null ? "" : to.realname);
        m.put("content", c.content);
        return m;
    }

    private static Reply like(GatewayState s, GatewayState.User me, String twrid) {
        if (s.post(twrid) == null) {
            return fail("动态不存在");
        }
        for (Iterator<GatewayState.Liker> it = s.likers.iterator(); it.hasNext(); ) {
            GatewayState.Liker l = it.next();
            if (l.twrid.equals(twrid) && l.uid.equals(me.uid)) {
                it.remove();
                return new Reply(0, "已取消点赞", null);
            }
        }
        GatewayState.Liker l = new GatewayState.Liker();
        l.twrid = twrid;
        l.uid = me.uid;
        s.likers.add(l);
        return new Reply(0, "点赞成功", null);
    }

    private static Reply delTwitter(GatewayState s, GatewayState.User me, String twrid) {
        GatewayState.Post post = s.post(twrid);
        if (post == null) {
            return fail("动态不存在");
        }
        if (!post.uid.equals(me.uid)) {
            return fail("只能删除自己发布的动态");
        }
        s.posts.remove(post);
        s.comments.removeIf(c -> c.twrid.equals(twrid));
        s.likers.removeIf(l -> l.twrid.equals(twrid));
        return new Reply(0, "删除成功", null);
    }

    private static Reply addTwitter(GatewayState s, GatewayState.User me, Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return fail("内容不能为空");
        }
        GatewayState.Post post = new GatewayState.Post();
        post.twrid = s.nextId(s.posts, "twrid");
        post.uid = me.uid;
        post.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        post.content = content;
        post.ftype = p.getOrDefault("ftype", "0");
        post.imgs = p.getOrDefault("imgs", "");
        post.videoid = "";
        s.posts.add(post);
        return new Reply(0, "发布成功", post(s, post));
    }

    private static Reply sendComment(GatewayState s, GatewayState.User me, Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (s.post(p.getOrDefault("twrid", "")) == null) {
            return fail("动态不存在");
        }
        if (content.isEmpty()) {
            return fail("评论内容不能为空");
        }
        GatewayState.Comment c = new GatewayState.Comment();
        c.cmtid = s.nextId(s.comments, "cmtid");
        c.twrid = p.get("twrid");
        c.uid = me.uid;
        c.touid = p.getOrDefault("touid", "-1");
        c.content = content;
        s.comments.add(c);
        return new Reply(0, "评论成功", comment(s, c));
    }

    private static Reply delComment(GatewayState s, GatewayState.User me, String cmtid) {
        for (GatewayState.Comment c : s.comments) {
            if (c.cmtid.equals(cmtid)) {
                if (!c.uid.equals(me.uid)) {
                    return fail("只能删除自己的评论");
                }
                s.comments.remove(c);
                return new Reply(0, "删除成功", null);
            }
        }
        return fail("评论不存在");
    }
}
