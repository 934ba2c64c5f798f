/*
 * Holds four String values as a Serializable bean. Each value has a plain getter and setter with
 * no checks, and a field stays null until it is set.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.entity;

import java.io.Serializable;

public class JyDynamicUrlInfo implements Serializable  {
    /**
     * Declared explicitly so the stream version does not depend on the default the compiler would
     * compute from the class shape.
     */
    private static final long serialVersionUID = 1L;
    private String userLogin;
    private String userHelp;
    private String gameGift;
    private String gameRecomemnd;
    public String getUserLogin() {
        return userLogin;
    }
    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }
    public String getUserHelp() {
        return userHelp;
    }
    public void setUserHelp(String userHelp) {
        this.userHelp = userHelp;
    }
    public String getGameGift() {
        return gameGift;
    }
    public void setGameGift(String gameGift) {
        this.gameGift = gameGift;
    }
    public String getGameRecomemnd() {
        return gameRecomemnd;
    }
    public void setGameRecomemnd(String gameRecomemnd) {
        this.gameRecomemnd = gameRecomemnd;
    }

}
