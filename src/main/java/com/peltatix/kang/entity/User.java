/*
 * Holds the signed-in user's profile as a singleton that is restored from Hawk storage and written
 * back there after every merge. Profile data arrives as a map, either from the caller through
 * syncUser or from the server's user query in sync, and checkUser copies over only the keys
 * present. sync runs one query at a time: callers arriving while it is in flight join the pending
 * list, and all of them are called back when it ends, whatever the result. needSync reports
 * whether the profile lacks a phone number or a sync flag is stored.
 */
package com.peltatix.kang.entity;

import com.google.gson.internal.LinkedTreeMap;
import com.peltatix.kang.okhttp.KangCallback;
import com.peltatix.kang.okhttp.KangHttpUtils;
import com.orhanobut.hawk.Hawk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.commons.lang3.StringUtils;

public class User {
    private String sick;
    private String nickname;
    private String regDays;
    private String wechatName;
    private String telephone;
    private int sex;
    private Long birthday;
    private String hight;
    private String weigh;
    private String avatar;
    private boolean existAddr;

    /**
     * Callers waiting on the current sync round; the list is cleared when a new round starts.
     */
    private List<CallBack> callBacks = new ArrayList<>();

    private boolean syncing;

    private static User instance;

    /**
     * The first call restores the stored copy if one exists, otherwise starts empty; later calls
     * return the same object until clear.
     */
    public static User getInstance(){
        if(instance == null){
            if(Hawk.contains(Entity.USERINFO)){
                instance = Hawk.get(Entity.USERINFO);
            }else{
                instance = new User();
            }
        }
        return instance;
    }

    /**
     * Dropping the instance as well as the stored copy makes the next getInstance build a new,
     * empty user.
     */
    public static void clear(){
        Hawk.delete(Entity.USERINFO);
        instance = null;
    }

    public void syncUser(HashMap map){
        checkUser(map);
    }

    public synchronized void sync(CallBack callBack){
        // Without both token and secret key nothing is requested and the callback is never called.
        if (Token.getInstance().needSign()) return;
        // A caller during a round is not given its own request: with one round in flight and two
        // more callers, one query is sent and three callbacks run.
        if(syncing){
            if(callBack != null) {
                callBacks.add(callBack);
            }
            return;
        }
        syncing = true;
        callBacks.clear();
        if(callBack != null) {
            callBacks.add(callBack);
        }
        //获取用户信息信息
        KangHttpUtils.post("hxk.bdg.user.select", null, new KangCallback(){
            @Override
            protected void responseMap(LinkedTreeMap da, int id) {
                super.responseMap(da, id);
                syncing = false;

                // Merging persists the profile before the waiting callbacks run with null.
                checkUser(da);
                for(CallBack callBack : callBacks){
                    if(callBack != null) {
                        callBack.run(null);
                    }
                }
            }

            // A refused query (null), one without user data (the sub_code) or a failed one changes
            // nothing, but the round still ends and its callbacks run.
            @Override
            protected void responseNull(int id) {
                syncing = false;
                for(CallBack callBack : callBacks){
                    if(callBack != null) {
                        callBack.run(null);
                    }
                }
            }

            @Override
            protected void responseObject(Object o, int id) {
                responseNull(id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                responseNull(id);
            }
        });
    }

    private void checkUser(Map map) {
        // String.valueOf turns a present key with a null value into the text "null", which is
        // stored as is.
        if(map.containsKey("sick")){
            sick = String.valueOf(map.get("sick"));
        }
        if(map.containsKey("nickname")){
            nickname = String.valueOf(map.get("nickname"));
        }
        if(map.containsKey("regDays")){
            regDays = String.valueOf(map.get("regDays"));
        }
        if(map.containsKey("wechatName")){
            wechatName = String.valueOf(map.get("wechatName"));
        }
        if(map.containsKey("avatar")){
            avatar = String.valueOf(map.get("avatar"));
        }
        if(map.containsKey("telephone")){
            telephone = String.valueOf(map.get("telephone"));
        }
        // A "phone" key wins over "telephone" when both are present, because it is applied last.
        if(map.containsKey("phone")){
            telephone = String.valueOf(map.get("phone"));
        }
        if(map.containsKey("sex")){
            // Only the first character counts: "1" or "1.0" give 1, "2" gives 2, and empty text,
            // "null" or anything else give 0.
            String sexStr = String.valueOf(map.get("sex"));
            if(sexStr.isEmpty()){
                sex = 0;
            }else if(sexStr.startsWith("1")){
                sex = 1;
            }else if(sexStr.startsWith("2")){
                sex = 2;
            }else{
                sex = 0;
            }
        }

        // The text must parse as a number, plain or as a decoded double such as "1.5E12"; other
        // text throws and leaves the old birthday in place.
        if(map.containsKey("birthday") && map.get("birthday") != null){
            try{
                birthday = new BigDecimal(String.valueOf(map.get("birthday"))).longValue();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        if(map.containsKey("hight")){
            hight = String.valueOf(map.get("hight"));
        }
        if(map.containsKey("weigh")){
            weigh = String.valueOf(map.get("weigh"));
        }
        // Unless the value's text equals "true" in any case, the flag is cleared. A missing key
        // leaves it as it is.
        if(map.containsKey("existAddr")){
            existAddr = String.valueOf(true).equalsIgnoreCase(String.valueOf(map.get("existAddr")));
        }

        // Each merge, even with an empty map, saves the whole object under USERINFO.
        Hawk.put(Entity.USERINFO, this);
    }

    /**
     * 是否需要同步用户
     * @return boolean
     */
    public boolean needSync(){
        // True when no phone number is known or the USERSYNC flag has been stored, whatever its
        // value.
        return StringUtils.isEmpty(telephone) || Hawk.contains(Entity.USERSYNC);
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRegDays() {
        return regDays;
    }

    public void setRegDays(String regDays) {
        this.regDays = regDays;
    }

    public boolean isExistAddr() {
        return existAddr;
    }

    public void setExistAddr(boolean existAddr) {
        this.existAddr = existAddr;
    }

    public String getSick() {
        return sick;
    }

    public void setSick(String sick) {
        this.sick = sick;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long bornDate) {
        this.birthday = bornDate;
    }

    public String getWeigh() {
        return weigh;
    }

    public void setWeigh(String bodyWeight) {
        this.weigh = bodyWeight;
    }

    public String getHeight() {
        return hight;
    }

    public void setHeight(String height) {
        this.hight = height;
    }

    public String getWechatName() {
        return wechatName;
    }

    public void setWechatName(String wechatName) {
        this.wechatName = wechatName;
    }
}
