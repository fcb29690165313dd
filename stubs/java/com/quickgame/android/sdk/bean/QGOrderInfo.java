/* Stand-in for the QuickGame SDK's order: it holds the fields set on it. */
package com.quickgame.android.sdk.bean;

public class QGOrderInfo {
    public String orderSubject, productOrderId, extrasParams, goodsId;
    public double amount;

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
