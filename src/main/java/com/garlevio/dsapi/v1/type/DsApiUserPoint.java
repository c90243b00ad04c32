/*
 * Holds one user point record, keeping the transaction type as a raw string that the accessors
 * below turn into a TransactionTypeEnum and back.
 */
package com.garlevio.dsapi.v1.type;

import java.util.Date;

public class DsApiUserPoint {
    public String apiPointInfo;
    public String apiPointType;
    public String description;
    public boolean isRedemption;
    public Date modifiedDate;
    public String objectId;
    public String pointSourceObjectId;
    public double pointValue;
    public String transactionType;
    public long userChannelId;
    public long userId;
    public long userPointId;

    /**
     * Returns null when transactionType is null or names no enum constant, because the exception
     * from valueOf is caught and dropped.
     */
    public DsApiEnums.TransactionTypeEnum getTransactionType() {
        DsApiEnums.TransactionTypeEnum type = null;
        try {
            type = DsApiEnums.TransactionTypeEnum.valueOf(this.transactionType);
        } catch (Exception e){

        }
        return type;
    }

    /**
     * type must not be null, since toString is called on it.
     */
    public void setTransactionType(DsApiEnums.TransactionTypeEnum type) {
        this.transactionType = type.toString();
    }
}
