/*
 * Plain holder for one Area row: its id, parent id, name, level, sort key and pinyin. Every field
 * is filled through a setter, and the area name is the only value that can be read back, through
 * getAreaName.
 */
package com.ym419.android.sale.entity;

/**
 * One row of the Area table.
 */
public class AreaEntry {
    private int areaId;
    private int parentAreaId;
    private String areaName;
    private int areaLevel;
    private String nameSort;
    private String pinyin;

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setParentAreaId(int parentAreaId) {
        this.parentAreaId = parentAreaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setAreaLevel(int areaLevel) {
        this.areaLevel = areaLevel;
    }

    public void setNameSort(String nameSort) {
        this.nameSort = nameSort;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
