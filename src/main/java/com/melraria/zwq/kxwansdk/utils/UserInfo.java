package com.melraria.zwq.kxwansdk.utils;

/**
 * A saved account: the game (gid) it logged in to, its login name, uid and login key.
 */
public class UserInfo {

    /**
     * Together, gid and loginName identify a saved entry; addUser replaces on that pair. The
     * fields stay null until set.
     */
    private String gid;
    private String loginName;
    private String uid;
    private String key;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
