// Stand-in for the school's HTTP gateway (no such server can be had here): the gateway's data,
// kept in memory and seeded from stubs/gateway/gateway-data.json. Every answer is computed from it.
package stub.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GatewayState {
    public static final Path DATA = Paths.get("stubs", "gateway", "gateway-data.json");

    public static class App {
        public String version;
        public String changelog;
        public int force;
        public String update_url;
    }

    public static class Resource {
        public float appver;
        public float resourcever;
        public float eventsver;
        public String index;
    }

    public static class School {
        public String kid;
        public String kname;
    }

    public static class SchoolClass {
        public String cid;
        public String cname;
    }

    public static class User {
        public String uid;
        public String account;
        public String password;
        public String realname;
        public String role;
        public String gender;
        public String birthday;
        public String telephone;
        public String avatar;
        public String cid;
        public String is_mc;
        public String child_health_url;
        /** Set by the gateway: the push client id reported after sign-in, and whether signed in. */
        public String clientid;
        public String pushmode;
        public boolean online;
    }

    public static class Teacher {
        public String tuserid;
        public String cid;
        public String headpic;
        public String name;
        public String title;
        public String ieep_rank;
        public String ieep_info;
    }

    public static class Mission {
        public String mission_ID;
        public String mission_type;
        public String title;
        public String contents;
        public String key_word;
        public String icon;
        public String money_icon;
        public String mission_group;
        public String url;
        public String adddate;
        public String missiondate;
        public String group_id;
        public String group_title;
        public String group_describe;
        public int reddot;
    }

    public static class Message {
        public String pmid;
        public String action;
        public String status;
        public String date;
        public String title;
        public String content;
        public String publicid;
        public String filedesc;
        public String fileurl;
        public String contenturl;
    }

    public static class Post {
        public String twrid;
        public String uid;
        public String date;
        public String content;
        public String ftype;
        public String imgs;
        public String videoid;
    }

    public static class Comment {
        public String cmtid;
        public String twrid;
        public String uid;
        public String touid;
        public String content;
    }

    public static class Liker {
        public String twrid;
        public String uid;
    }

    public static class UpYun {
        public String bucket;
        public String form_api_secret;
    }

    public App app;
    public Resource resource;
    public List<String> main_urls;
    public School school;
    public List<SchoolClass> classes;
    public Map<String, String> dict_urls;
    public List<User> users;
    public List<Teacher> teachers;
    public List<Mission> missions;
    public List<Message> messages;
    public List<Post> posts;
    public List<Comment> comments;
    public List<Liker> likers;
    public Map<String, String> files;
    public UpYun upyun;

    /** Recorded by the gateway as requests come in. */
    public final List<String> feedback = new ArrayList<>();
    /** Files stored by UpYun's form upload, by save-key. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** Hosts that answer as if unreachable (502 from the proxy). */
    public final List<String> downHosts = new ArrayList<>();
    /** Missions whose red dot a user has read: uid -> mission types. */
    public final Map<String, Set<String>> readMissions = new HashMap<>();
    /** Passwords changed through the gateway: uid -> hashed password. */
    public final Map<String, String> changedPasswords = new HashMap<>();
    /** Paths of every request, in order, with the host: "gateway.example/main/login". */
    public final List<String> requests = new ArrayList<>();

    public static GatewayState load() {
        try (Reader reader = new InputStreamReader(Files.newInputStream(DATA), StandardCharsets.UTF_8)) {
            GatewayState state = new Gson().fromJson(reader, GatewayState.class);
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            for (Message m : state.messages) {
                m.date = m.date.replace("{today}", today);
            }
            return state;
        } catch (java.io.IOException e) {
            throw new IllegalStateException("can't read " + DATA.toAbsolutePath(), e);
        }
    }

    public User user(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    public User userByAccount(String account) {
        for (User u : users) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    public Post post(String twrid) {
        for (Post p : posts) {
            if (p.twrid.equals(twrid)) {
                return p;
            }
        }
        return null;
    }

    public SchoolClass schoolClass(String cid) {
        for (SchoolClass c : classes) {
            if (c.cid.equals(cid)) {
                return c;
            }
        }
        return null;
    }

    public String nextId(List<?> items, String field) {
        int max = 0;
        Gson gson = new Gson();
        for (Object item : items) {
            JsonElement e = gson.toJsonTree(item).getAsJsonObject().get(field);
            max = Math.max(max, Integer.parseInt(e.getAsString()));
        }
        return String.valueOf(max + 1);
    }
}
