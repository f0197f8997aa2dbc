/*
 * Defines the sale message table through its fields. PushMessageReceiver stores each field not
 * marked NotNeed whose name appears in the push JSON, so adding a field here adds both a column
 * and a stored push key.
 */
package com.ym419.android.sale.entity;

import com.google.gson.annotations.Expose;
import com.ym419.android.sale.annotation.NotNeed;

/**
 * One row of the sale message table. Every field other than id becomes an NVARCHAR column, and
 * rows are read back by setting each column into the String field of the same name.
 */
public class GlSaleMessageEntity {
    /**
     * The table's own INTEGER PRIMARY KEY AUTOINCREMENT column, so it is not added again.
     */
    @NotNeed
    @Expose
    private String id;
    @Expose
    private String title;
    @Expose
    private String content;
    @Expose
    private String type;
    @Expose
    private String createTime;
    /**
     * "0" unread, "1" read.
     */
    @Expose
    private String status;
    // Columns added by the version 2 to 3 upgrade.
    @Expose
    private String activityType;
    @Expose
    private String notifyType;
    @Expose
    private String notifyId;
    @Expose
    private String settleMonth;
    @Expose
    private String city;
    /**
     * Counts and amounts are kept as text as well; a push value of 12 is stored by optString as
     * "12".
     */
    @Expose
    private String totalCount;
    @Expose
    private String settleCount;
    @Expose
    private String settleAmount;
    @Expose
    private String dataType;
}
