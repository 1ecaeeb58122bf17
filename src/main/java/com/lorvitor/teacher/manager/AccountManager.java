/*
 * Keeps the signed-in user's profile as public in-memory fields mirrored to 21 keys in a key-value
 * store, reached through static SharedPreferencesUtil calls. The constructor loads every field
 * from the store. Each saveAccount overload writes values to the store first and then reloads all
 * fields with iniUserInfo, so after any save the fields show what the store holds. Setters and
 * direct field writes change memory only, and reach the store only when saveAccount() with no
 * argument copies the fields back. Login, third-party registration and profile-change objects feed
 * the overloads, and isLogin decides login state from the loaded id and name.
 */
package com.lorvitor.teacher.manager;

import com.lorvitor.teacher.api.user.ChangeMsgApi;
import com.lorvitor.teacher.api.user.LoginApi;
import com.lorvitor.teacher.api.user.QqLoginApi;
import com.lorvitor.teacher.api.user.ThirdLoginApi;
import com.lorvitor.teacher.api.user.WechatLoginApi;
import com.lorvitor.teacher.api.user.WeiboLoginApi;
import com.lorvitor.teacher.utils.SharedPreferencesUtil;

/**
 * Each instance holds its own copy of the fields, but all instances use the same stored keys. A
 * save through one instance is seen by another only after that other one calls iniUserInfo.
 */
public class AccountManager {
    /**
     * Each key string equals its constant name, and stored data is found only while the string
     * stays the same, so renaming a key leaves earlier values unread. userId is read and written
     * as a long; userType, roomNo and noticeNum as ints; the rest as strings. The reads in
     * iniUserInfo use the same types as the writes in the save methods, so keep each pair matched
     * when adding a key.
     */
    private static final String ACCOUNT_MANAGER_userId = "ACCOUNT_MANAGER_userId";
    private static final String ACCOUNT_MANAGER_name = "ACCOUNT_MANAGER_name";
    private static final String ACCOUNT_MANAGER_userType = "ACCOUNT_MANAGER_userType";
    private static final String ACCOUNT_MANAGER_sex = "ACCOUNT_MANAGER_sex";
    private static final String ACCOUNT_MANAGER_country = "ACCOUNT_MANAGER_country";
    private static final String ACCOUNT_MANAGER_province = "ACCOUNT_MANAGER_province";
    private static final String ACCOUNT_MANAGER_city = "ACCOUNT_MANAGER_city";
    private static final String ACCOUNT_MANAGER_university = "ACCOUNT_MANAGER_university";
    private static final String ACCOUNT_MANAGER_institute = "ACCOUNT_MANAGER_institute";
    private static final String ACCOUNT_MANAGER_userNo = "ACCOUNT_MANAGER_userNo";
    private static final String ACCOUNT_MANAGER_headImgUrl = "ACCOUNT_MANAGER_headImgUrl";
    private static final String ACCOUNT_MANAGER_roomNo = "ACCOUNT_MANAGER_roomNo";
    private static final String ACCOUNT_MANAGER_noticeNum = "ACCOUNT_MANAGER_noticeNum";
    private static final String ACCOUNT_MANAGER_email = "ACCOUNT_MANAGER_email";
    private static final String ACCOUNT_MANAGER_phoneNo = "ACCOUNT_MANAGER_phoneNo";
    private static final String ACCOUNT_MANAGER_weiboNo = "ACCOUNT_MANAGER_weiboNo";
    private static final String ACCOUNT_MANAGER_weiboId = "ACCOUNT_MANAGER_weiboId";
    private static final String ACCOUNT_MANAGER_wechatNo = "ACCOUNT_MANAGER_wechatNo";
    private static final String ACCOUNT_MANAGER_wechatId = "ACCOUNT_MANAGER_wechatId";
    private static final String ACCOUNT_MANAGER_qqNo = "ACCOUNT_MANAGER_qqNo";
    private static final String ACCOUNT_MANAGER_qqId = "ACCOUNT_MANAGER_qqId";

    /**
     * Fields are public and hold whatever iniUserInfo last read. Writing one directly, like
     * calling a setter, changes only this object until saveAccount() is called. Any other
     * saveAccount overload, or clearAccount, reloads from the store and discards such unsaved
     * changes.
     */
    public long userId;
    public int userType;
    public String sex;
    public String name;
    public String country;
    public String province;
    public String city;
    public String university;
    public String institute;
    public String userNo;
    public String headImgUrl;
    public int roomNo;
    public int noticeNum;
    public String email;
    public String phoneNo;
    public String weiboNo;
    public String weiboId;
    public String wechatNo;
    public String wechatId;
    public String qqNo;
    public String qqId;

    /**
     * Reads the stored profile during construction, so a new instance starts with whatever was
     * last saved through any instance.
     */
    public AccountManager() {
        iniUserInfo();
    }

    /**
     * Overwrites all 21 fields from the store, including fields changed in memory but not yet
     * saved. Every save method ends here, so afterwards the fields hold what the store contains,
     * not the input object. For keys an overload did not write, the earlier stored values come
     * back into the fields.
     */
    public void iniUserInfo() {
        userId = SharedPreferencesUtil.getLong(ACCOUNT_MANAGER_userId);
        userType = SharedPreferencesUtil.getInt(ACCOUNT_MANAGER_userType);
        sex = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_sex);
        name = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_name);
        country = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_country);
        province = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_province);
        city = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_city);
        university = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_university);
        institute = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_institute);
        userNo = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_userNo);
        headImgUrl = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_headImgUrl);
        roomNo = SharedPreferencesUtil.getInt(ACCOUNT_MANAGER_roomNo);
        noticeNum = SharedPreferencesUtil.getInt(ACCOUNT_MANAGER_noticeNum);
        email = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_email);
        phoneNo = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_phoneNo);
        weiboNo = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_weiboNo);
        weiboId = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_weiboId);
        wechatNo = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_wechatNo);
        wechatId = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_wechatId);
        qqNo = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_qqNo);
        qqId = SharedPreferencesUtil.getString(ACCOUNT_MANAGER_qqId);

    }

    /**
     * Updates the field and its stored key together, unlike setHeadImgUrl. It does not reload the
     * other fields, so unsaved in-memory changes to them survive this call.
     */
    public void saveImageUrl(String url) {
        headImgUrl = url;
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_headImgUrl, headImgUrl);
    }

    /**
     * Copies all 21 values from a LoginApi response into the store. The overloads for LoginApi,
     * ThirdLoginApi, QqLoginApi, WechatLoginApi and WeiboLoginApi responses write the same keys in
     * the same order. A new profile field must therefore be added to all five, to saveAccount(),
     * to iniUserInfo and to the key constants.
     */
    public void saveAccount(LoginApi.LoginResponse loginResponse) {
        // The null check guards only the writes. A null response stores nothing, and the previous
        // account's values stay in place.
        if (loginResponse != null) {
            // Values are written as given, without comparing them to what is stored. A field the
            // response leaves unset replaces the earlier stored value with whatever the response
            // holds; nothing is merged with the existing profile.
            SharedPreferencesUtil.putLong(ACCOUNT_MANAGER_userId, loginResponse.userId);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_userType, loginResponse.userType);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_sex, loginResponse.sex);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_name, loginResponse.name);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_country, loginResponse.country);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_province, loginResponse.province);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_city, loginResponse.city);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_university, loginResponse.university);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_institute, loginResponse.institute);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_userNo, loginResponse.userNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_headImgUrl, loginResponse.headImgUrl);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_roomNo, loginResponse.roomNo);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_noticeNum, loginResponse.noticeNum);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_email, loginResponse.email);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_phoneNo, loginResponse.phoneNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboNo, loginResponse.weiboNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboId, loginResponse.weiboId);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatNo, loginResponse.wechatNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatId, loginResponse.wechatId);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqNo, loginResponse.qqNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqId, loginResponse.qqId);
        }
        // Runs even for a null response, so the call still refreshes the fields from the store and
        // drops any unsaved in-memory edits.
        iniUserInfo();
    }

    /**
     * Persists the current field values, including edits made through setters or direct field
     * writes, to all 21 keys, then reloads. Apart from saveImageUrl, which covers only the image
     * URL, this is the only method that turns in-memory edits into stored ones.
     */
    public void saveAccount() {
        SharedPreferencesUtil.putLong(ACCOUNT_MANAGER_userId, userId);
        SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_userType, userType);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_sex, sex);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_name, name);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_country, country);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_province, province);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_city, city);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_university, university);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_institute, institute);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_userNo, userNo);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_headImgUrl, headImgUrl);
        SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_roomNo, roomNo);
        SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_noticeNum, noticeNum);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_email, email);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_phoneNo, phoneNo);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboNo, weiboNo);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboId, weiboId);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatNo, wechatNo);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatId, wechatId);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqNo, qqNo);
        SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqId, qqId);
        iniUserInfo();
    }

    /**
     * Uses the same 21-key mapping as the LoginApi overload, this time for a ThirdLoginApi
     * registration response. A null response only triggers the reload.
     */
    public void saveAccount(ThirdLoginApi.ThirdRegisterResponse thirdRegisterResponse) {
        if (thirdRegisterResponse != null) {
            SharedPreferencesUtil.putLong(ACCOUNT_MANAGER_userId, thirdRegisterResponse.userId);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_userType, thirdRegisterResponse.userType);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_sex, thirdRegisterResponse.sex);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_name, thirdRegisterResponse.name);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_country, thirdRegisterResponse.country);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_province, thirdRegisterResponse.province);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_city, thirdRegisterResponse.city);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_university, thirdRegisterResponse.university);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_institute, thirdRegisterResponse.institute);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_userNo, thirdRegisterResponse.userNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_headImgUrl, thirdRegisterResponse.headImgUrl);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_roomNo, thirdRegisterResponse.roomNo);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_noticeNum, thirdRegisterResponse.noticeNum);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_email, thirdRegisterResponse.email);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_phoneNo, thirdRegisterResponse.phoneNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboNo, thirdRegisterResponse.weiboNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboId, thirdRegisterResponse.weiboId);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatNo, thirdRegisterResponse.wechatNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatId, thirdRegisterResponse.wechatId);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqNo, thirdRegisterResponse.qqNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqId, thirdRegisterResponse.qqId);
        }
        iniUserInfo();
    }

    /**
     * Uses the same 21-key mapping for a QqLoginApi response. The weibo and wechat keys are also
     * overwritten from this response, so afterwards they hold what it carries rather than the
     * earlier stored values.
     */
    public void saveAccount(QqLoginApi.QqLoginResponse qqLoginResponse) {
        if (qqLoginResponse != null) {
            SharedPreferencesUtil.putLong(ACCOUNT_MANAGER_userId, qqLoginResponse.userId);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_userType, qqLoginResponse.userType);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_sex, qqLoginResponse.sex);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_name, qqLoginResponse.name);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_country, qqLoginResponse.country);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_province, qqLoginResponse.province);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_city, qqLoginResponse.city);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_university, qqLoginResponse.university);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_institute, qqLoginResponse.institute);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_userNo, qqLoginResponse.userNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_headImgUrl, qqLoginResponse.headImgUrl);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_roomNo, qqLoginResponse.roomNo);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_noticeNum, qqLoginResponse.noticeNum);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_email, qqLoginResponse.email);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_phoneNo, qqLoginResponse.phoneNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboNo, qqLoginResponse.weiboNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboId, qqLoginResponse.weiboId);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatNo, qqLoginResponse.wechatNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatId, qqLoginResponse.wechatId);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqNo, qqLoginResponse.qqNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqId, qqLoginResponse.qqId);
        }
        iniUserInfo();
    }

    /**
     * Uses the same 21-key mapping for a WechatLoginApi response. The qq and weibo keys are
     * replaced from this response as well, not only the wechat ones.
     */
    public void saveAccount(WechatLoginApi.WechatLoginResponse wechatLoginResponse) {
        if (wechatLoginResponse != null) {
            SharedPreferencesUtil.putLong(ACCOUNT_MANAGER_userId, wechatLoginResponse.userId);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_userType, wechatLoginResponse.userType);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_sex, wechatLoginResponse.sex);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_name, wechatLoginResponse.name);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_country, wechatLoginResponse.country);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_province, wechatLoginResponse.province);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_city, wechatLoginResponse.city);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_university, wechatLoginResponse.university);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_institute, wechatLoginResponse.institute);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_userNo, wechatLoginResponse.userNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_headImgUrl, wechatLoginResponse.headImgUrl);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_roomNo, wechatLoginResponse.roomNo);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_noticeNum, wechatLoginResponse.noticeNum);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_email, wechatLoginResponse.email);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_phoneNo, wechatLoginResponse.phoneNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboNo, wechatLoginResponse.weiboNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboId, wechatLoginResponse.weiboId);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatNo, wechatLoginResponse.wechatNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatId, wechatLoginResponse.wechatId);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqNo, wechatLoginResponse.qqNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqId, wechatLoginResponse.qqId);
        }
        iniUserInfo();
    }

    /**
     * Uses the same 21-key mapping for a WeiboLoginApi response. A null response stores nothing
     * and only reloads, just like the other overloads.
     */
    public void saveAccount(WeiboLoginApi.WeiboLoginResponse weiboLoginResponse) {
        if (weiboLoginResponse != null) {
            SharedPreferencesUtil.putLong(ACCOUNT_MANAGER_userId, weiboLoginResponse.userId);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_userType, weiboLoginResponse.userType);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_sex, weiboLoginResponse.sex);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_name, weiboLoginResponse.name);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_country, weiboLoginResponse.country);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_province, weiboLoginResponse.province);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_city, weiboLoginResponse.city);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_university, weiboLoginResponse.university);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_institute, weiboLoginResponse.institute);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_userNo, weiboLoginResponse.userNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_headImgUrl, weiboLoginResponse.headImgUrl);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_roomNo, weiboLoginResponse.roomNo);
            SharedPreferencesUtil.putInt(ACCOUNT_MANAGER_noticeNum, weiboLoginResponse.noticeNum);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_email, weiboLoginResponse.email);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_phoneNo, weiboLoginResponse.phoneNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboNo, weiboLoginResponse.weiboNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_weiboId, weiboLoginResponse.weiboId);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatNo, weiboLoginResponse.wechatNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_wechatId, weiboLoginResponse.wechatId);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqNo, weiboLoginResponse.qqNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_qqId, weiboLoginResponse.qqId);
        }
        iniUserInfo();
    }

    /**
     * Persists only the 11 keys a ChangeMsgApi request carries: userId, sex, name, country,
     * province, city, university, institute, userNo, email and phoneNo. The other 10 keys keep
     * their stored values: userType, headImgUrl, roomNo, noticeNum and the six weibo, wechat and
     * qq keys. The closing reload copies those values back into the fields.
     */
    public void saveAccount(ChangeMsgApi.ChangeRequest changeRequest) {
        if (changeRequest != null) {
            // userId is written from the request too. If the request carries a different id, the
            // stored id changes while the 10 untouched keys keep the previous values.
            SharedPreferencesUtil.putLong(ACCOUNT_MANAGER_userId, changeRequest.userId);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_sex, changeRequest.sex);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_name, changeRequest.name);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_country, changeRequest.country);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_province, changeRequest.province);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_city, changeRequest.city);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_university, changeRequest.university);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_institute, changeRequest.institute);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_userNo, changeRequest.userNo);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_email, changeRequest.email);
            SharedPreferencesUtil.putString(ACCOUNT_MANAGER_phoneNo, changeRequest.phoneNo);
        }
        // Also reached when the request is null, in which case the call just reloads the fields
        // from the store.
        iniUserInfo();
    }

    /**
     * Resets the account by storing a newly constructed LoginApi.LoginResponse through the full
     * 21-key overload, so every key takes whatever values that class holds when freshly built.
     * Whether isLogin then returns false depends on those values: it needs userId to be 0 or name
     * to be empty.
     */
    public void clearAccount() {
        LoginApi.LoginResponse rsp = new LoginApi.LoginResponse();
        saveAccount(rsp);
        iniUserInfo();
    }

    /**
     * Returns true only when the loaded userId is non-zero and the loaded name has at least one
     * character. For example, userId 42 with name "" gives false, and userId 0 gives false without
     * the name being read, because && stops early. Both values come from memory, so after a setter
     * call the result can differ from what the store holds.
     */
    public boolean isLogin() {
        return getUserId() != 0 && !getName().isEmpty();
    }


    /**
     * Returns the in-memory value, not a fresh read from the store. Call iniUserInfo first if
     * another instance may have saved since this one loaded.
     */
    public long getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    public String getSex() {
        return sex;
    }

    /**
     * isLogin calls isEmpty on this result, so changing what this returns also changes the login
     * check.
     */
    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getUniversity() {
        return university;
    }

    public String getInstitute() {
        return institute;
    }

    public String getUserNo() {
        return userNo;
    }

    /**
     * Reflects saveImageUrl at once, in memory and in the store. It reflects setHeadImgUrl only in
     * memory until the next save.
     */
    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getRoomNo() {
        return roomNo;
    }

    public int getNoticeNum() {
        return noticeNum;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * Returns the value loaded from the weiboNo key. Each of the five full-mapping overloads
     * overwrites it, and the ChangeMsgApi overload leaves it alone.
     */
    public String getweiboNo() {
        return weiboNo;
    }

    public String getweiboId() {
        return weiboId;
    }

    public String getwechatNo() {
        return wechatNo;
    }

    public String getwechatId() {
        return wechatId;
    }

    /**
     * Returns the value loaded from the qqNo key. The key changes in the store on any full-mapping
     * save, not only after a QQ login.
     */
    public String getqqNo() {
        return qqNo;
    }

    public String getqqId() {
        return qqId;
    }

    /**
     * Setters change only this object's field. Follow them with saveAccount() to store the change,
     * or it is lost at the next reload. setUserId and setName affect isLogin immediately, even
     * before anything is saved.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public void setInstitute(String institute) {
        this.institute = institute;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    /**
     * Unlike saveImageUrl, this does not write to the store, so the new URL lasts only until the
     * next reload.
     */
    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setRoomNo(int roomNo) {
        this.roomNo = roomNo;
    }

    public void setNoticeNum(int noticeNum) {
        this.noticeNum = noticeNum;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setWeiboNo(String weiboNo) {
        this.weiboNo = weiboNo;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
    }

    public void setWechatNo(String wechatNo) {
        this.wechatNo = wechatNo;
    }

    public void setWechatId(String wechatId) {
        this.wechatId = wechatId;
    }

    /**
     * Like the other setters, this stays in memory until saveAccount(). Any full-mapping overload
     * replaces the value with the stored one when it reloads.
     */
    public void setQQNo(String qqNo) {
        this.qqNo = qqNo;
    }

    public void setQQId(String qqId) {
        this.qqId = qqId;
    }
}
