/*
 * Upgrade description read from JSON. For example, with forceVersion 5 and lastVersion 8, an
 * installed version code of 6 is offered the update without forcing it, and a version code of 4 is
 * forced.
 */
package com.ym419.android.sale.entity;

/**
 * The upgrade JSON. Versions are version codes: below forceVersion the update is forced, below
 * lastVersion it is offered.
 */
public class UpdateEntity {
    private int forceVersion;
    private int lastVersion;
    private String md5;
    private String description;
    private String downloadUrl;

    public int getForceVersion() {
        return forceVersion;
    }

    public int getLastVersion() {
        return lastVersion;
    }

    public String getMd5() {
        return md5;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
