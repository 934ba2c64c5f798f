/*
 * Payment request filled in by the game, whose fields callCreateOrder copies into the order body.
 */
package com.oblelio.fusionsdk.entity;

/**
 * 游戏发起支付时传入的参数
 */
public class FsPayParams {

    /**
     * 游戏订单号
     */
    public String cpBillNo;

    /**
     * 支付金额（元）
     */
    public float payMoney;

    public String goodsName;

    /**
     * Defaults to one item.
     */
    public int goodsCount = 1;

    /**
     * 1元兑换的游戏币数量
     */
    public int exchangeGoldRate;

    /**
     * 游戏透传参数
     */
    public String cpExt;
}
