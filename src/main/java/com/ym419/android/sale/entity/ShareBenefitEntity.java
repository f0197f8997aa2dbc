/*
 * Defines the columns for share-benefit messages; they are the sale message columns without the
 * later additions. Push values are stored by field name, and status is always written as unread
 * when a message arrives.
 */
package com.ym419.android.sale.entity;

import com.google.gson.annotations.Expose;
import com.ym419.android.sale.annotation.NotNeed;

/**
 * One row of the share-benefit message table. Every field other than id becomes an NVARCHAR
 * column, and rows are read back by setting each column into the String field of the same name.
 */
public class ShareBenefitEntity {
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
}
