/*
 * Plain data holder with a private field and a matching getter and setter for each value. No
 * method checks or converts what it stores, so every field starts as null or 0.0 until it is set.
 * Amounts are kept as double, so decimal sums read back through these getters can carry binary
 * rounding: for example, 0.1 + 0.2 gives 0.30000000000000004.
 */
package com.ym419.android.sale.entity;

public class ShareBenefit_Sum {
    /**
     * Held as text, so no date format is enforced; whatever string is set is returned unchanged.
     */
    private String statsDate;
    private String ownerType;
    private String ownerId;
    /**
     * Defaults to 0.0; none of the amount setters rejects negative, NaN or infinite values.
     */
    private double profitAmount;
    private double merchantProfitAmount;
    private double userProfitAmount;
    private double recommendProfitAmount;
    private String sendDateTime;
    private String systemType;

    public String getStatsDate() {
        return statsDate;
    }

    public void setStatsDate(String statsDate) {
        this.statsDate = statsDate;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public double getProfitAmount() {
        return profitAmount;
    }

    public void setProfitAmount(double profitAmount) {
        this.profitAmount = profitAmount;
    }

    public double getMerchantProfitAmount() {
        return merchantProfitAmount;
    }

    public void setMerchantProfitAmount(double merchantProfitAmount) {
        this.merchantProfitAmount = merchantProfitAmount;
    }

    public double getUserProfitAmount() {
        return userProfitAmount;
    }

    public void setUserProfitAmount(double userProfitAmount) {
        this.userProfitAmount = userProfitAmount;
    }

    public double getRecommendProfitAmount() {
        return recommendProfitAmount;
    }

    public void setRecommendProfitAmount(double recommendProfitAmount) {
        this.recommendProfitAmount = recommendProfitAmount;
    }

    public String getSendDateTime() {
        return sendDateTime;
    }

    public void setSendDateTime(String sendDateTime) {
        this.sendDateTime = sendDateTime;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }
}
