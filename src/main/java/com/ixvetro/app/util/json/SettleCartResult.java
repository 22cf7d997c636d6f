/*
 * Holds the result of settling a cart as fastjson maps it from a reply: address, goods total,
 * delivery options, discount, a no-fee flag, the chosen delivery id and an error message. An
 * error-only reply leaves every other field at null, false or 0.
 */
package com.ixvetro.app.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixvetro.app.pojo.Address;
import com.ixvetro.app.pojo.Delivery;
import com.ixvetro.app.util.JSONUtils;

import java.math.BigDecimal;
import java.util.List;

public class SettleCartResult {
    /**
     * The JSON key "mdi" fills address; the other fields are matched through their getters and
     * setters by property name.
     */
    @JSONField(name = "mdi")
    private Address address;
    private BigDecimal totalGoodsPrice;
    private List<Delivery> dls;
    private BigDecimal cheap;
    private boolean nofee;
    private long deliveryId ;
    private String error;

    public List<Delivery> getDls() {
        return dls;
    }

    public void setDls(List<Delivery> dls) {
        this.dls = dls;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public BigDecimal getTotalGoodsPrice() {
        return totalGoodsPrice;
    }

    public void setTotalGoodsPrice(BigDecimal totalGoodsPrice) {
        this.totalGoodsPrice = totalGoodsPrice;
    }

    /**
     * Parses an error-only reply and prints the error and the object re-serialised, showing that
     * the remaining fields stay unset.
     */
    public static void main(String []args)
    {
        String json = "{\"error\":\"不存在或者你无权使用此优惠券\"}";
        SettleCartResult t = JSONUtils.json2Object(json , SettleCartResult.class);
        System.out.println("price:" + t.getError());

        System.out.println(JSON.toJSON(t).toString());
    }

    public BigDecimal getCheap() {
        return cheap;
    }

    public void setCheap(BigDecimal cheap) {
        this.cheap = cheap;
    }

    public boolean isNofee() {
        return nofee;
    }

    public void setNofee(boolean nofee) {
        this.nofee = nofee;
    }

    public long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
