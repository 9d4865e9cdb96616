/*
 * Wraps the class-feed gateway endpoints: the paged feed, likes, posts, comments, the teacher list
 * and contact details. Every endpoint except the paged feed goes through call. call prefixes the
 * gateway address, forwards the request to the shared ViewModel and, on code 0, parses the
 * returned string with Gson into the requested type. A null listener is skipped there, while
 * getGroupTwitters calls its listener directly. Both this class and ViewModel are reached through
 * getInstance singletons.
 */
package com.valvivo.ieepparent.business_modules.myclass;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvivo.core.net.OnAppRequestListener;
import com.valvivo.core.net.OnAppRequestListenerFriend;
import com.valvivo.core.net.OnSendRequestListenerFriend;
import com.valvivo.ieepparent.business_modules.myclass.entity.ClassNew;
import com.valvivo.ieepparent.business_modules.myclass.entity.Comment;
import com.valvivo.ieepparent.business_modules.myclass.entity.ContactInfo;
import com.valvivo.ieepparent.business_modules.myclass.entity.Teacher;
import com.valvivo.ieepparent.common.AppConfig;
import com.valvivo.ieepparent.common.ViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级：动态、点赞、评论、老师、联系人资料
 */
public class ClassViewModel {
    public static final String TAG = "ClassViewModel";
    /**
     * 每页动态条数
     */
    private static final String FETCH_NUM = "10";

    private static ClassViewModel classViewModel;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ClassViewModel getInstance() {
        if (classViewModel == null) {
            classViewModel = new ClassViewModel();
        }
        return classViewModel;
    }

    /**
     * 分页获取班级动态，nextid为-1取第一页；回调的id为下一页的nextid，0表示没有更多
     */
    public void getGroupTwitters(int nextid, final OnAppRequestListenerFriend listener) {
        String url = AppConfig.MAIN_GATEWAY + "class/getGroupTwitters";
        // Paging is done by callInterfaceByPage with a page size of FETCH_NUM and the caller's
        // nextid; the nextid in the callback is passed on to the listener unchanged.
        ViewModel.getInstance().callInterfaceByPage(url, new HashMap<String, String>(), FETCH_NUM, nextid, new OnSendRequestListenerFriend() {
            @Override
            public void onSendRequestfriend(int code, String message, String data, int nextid) {
                // Only a code 0 response is parsed, into an ArrayList of ClassNew. On any other
                // code the listener gets null as data.
                Object obj = code == 0 ? parse(data, new TypeToken<ArrayList<ClassNew>>() {}.getType()) : null;
                listener.onAppRequestFriend(code, message, obj, nextid);
            }
        });
    }

    /**
     * 点赞或取消点赞
     */
    public void likeornot(String realname, String twrid, OnAppRequestListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("realname", realname);
        params.put("twrid", twrid);
        // Passing a null type makes call hand back the raw response without parsing; delTwitter
        // and delComment do the same.
        call("class/likeornot", params, null, listener);
    }

    public void delTwitter(String twrid, OnAppRequestListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("twrid", twrid);
        call("class/delTwitter", params, null, listener);
    }

    /**
     * 发布动态，imgs为已上传图片的地址
     */
    public void addTwitter(ClassNew classNew, OnAppRequestListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("content", classNew.getContent());
        params.put("ftype", classNew.getFtype());
        // A post without images sends an empty string instead of null, so the imgs key always
        // carries a string.
        params.put("imgs", classNew.getImgs() == null ? "" : classNew.getImgs());
        // On success the listener receives the created post, parsed as ClassNew.
        call("class/addTwitter", params, ClassNew.class, listener);
    }

    /**
     * 评论，touid为"-1"时不是回复；成功时返回保存的评论
     */
    public void sendComment(String touid, String twrid, String content, OnAppRequestListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("touid", touid);
        params.put("twrid", twrid);
        params.put("content", content);
        call("class/sendComment", params, Comment.class, listener);
    }

    public void delComment(String cmtid, OnAppRequestListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cmtid", cmtid);
        call("class/delComment", params, null, listener);
    }

    public void parentMyTeachersGetlist(OnAppRequestListener listener) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Teacher> type at runtime,
        // which Gson needs to build Teacher elements rather than untyped maps.
        call("class/parentMyTeachersGetlist", new HashMap<String, String>(), new TypeToken<ArrayList<Teacher>>() {}.getType(), listener);
    }

    public void viewInfo(String touid, OnAppRequestListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("touid", touid);
        // Uses the main/ path rather than class/, and parses the result into ContactInfo.
        call("main/viewInfo", params, ContactInfo.class, listener);
    }

    /**
     * 调用接口，成功时把数据按type解析后回调；type为null时回调原始数据
     */
    private void call(String path, HashMap<String, String> params, final Type type, final OnAppRequestListener listener) {
        ViewModel.getInstance().callInterface(AppConfig.MAIN_GATEWAY + path, params, new OnAppRequestListener() {
            @Override
            public void onAppRequest(int code, String message, Object obj) {
                if (listener != null) {
                    // Parsing happens only when code is 0 and a type was given; otherwise obj
                    // passes through as received. The cast expects the success payload to be a
                    // String, and malformed JSON makes Gson throw inside this callback.
                    listener.onAppRequest(code, message, code == 0 && type != null ? parse((String) obj, type) : obj);
                }
            }
        });
    }

    private static Object parse(String json, Type type) {
        // A new Gson is built on each call; when the Type comes from a TypeToken, generic element
        // types are kept.
        return new Gson().fromJson(json, type);
    }
}
