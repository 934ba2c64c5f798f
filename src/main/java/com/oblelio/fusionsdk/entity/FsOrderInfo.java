/*
 * Pairs the server's bill number with the game's FsPayParams. The getters read that params object
 * live, so later changes to it show through.
 */
package com.oblelio.fusionsdk.entity;

/**
 * Fusion服务器下单后的订单信息
 */
public class FsOrderInfo {

    private final String fsBillNo;
    private final FsPayParams payParams;

    public FsOrderInfo(String fsBillNo, FsPayParams payParams) {
        this.fsBillNo = fsBillNo;
        this.payParams = payParams;
    }

    public String getFsBillNo() {
        return fsBillNo;
    }

    public float getPayMoney() {
        return payParams.payMoney;
    }

    /**
     * Float text form: 6f gives "6.0", the same form as the pay_money field sent when ordering.
     */
    public String getPayMoneyString() {
        return String.valueOf(payParams.payMoney);
    }

    public int getExchangeGoldRate() {
        return payParams.exchangeGoldRate;
    }

    public String getGoodsName() {
        return payParams.goodsName;
    }

    public int getGoodsCount() {
        return payParams.goodsCount;
    }
}
