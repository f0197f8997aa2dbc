/*
 * Carries share data between Android components as a Parcelable. Only title, url, description,
 * bitmap, bitmapUrl and pics are written and read back, so every other public field comes out of a
 * parcel as null or false. The private Parcel constructor is reached only through CREATOR and must
 * read in exactly the order writeToParcel writes.
 */
package com.ym419.android.sale.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShareEntity implements Parcelable {

    public String title;
    public String url;
    public String description;

    public String type;
    public String indexsrc;
    public String happyBean;
    public String shareType;
    public String preferPrice;//会员优惠价

    public String baPreferPrice;
    public String haibaourl;//海报图地址

    public boolean isBgHaibao;

    public String price;
    public String marketeprice;
    public String unit;

    public Bitmap bitmap;
    public String bitmapUrl;
    public String type2;
    public String headUrl;
    public ArrayList<String> pics;

    public String payType;


    /**
     * Reads fields in the same order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    private ShareEntity(Parcel in) {
        title = in.readString();
        url = in.readString();
        description = in.readString();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        bitmapUrl = in.readString();
        pics = in.createStringArrayList();
    }

    public static final Creator<ShareEntity> CREATOR = new Creator<ShareEntity>() {
        @Override
        public ShareEntity createFromParcel(Parcel in) {
            return new ShareEntity(in);
        }

        @Override
        public ShareEntity[] newArray(int size) {
            return new ShareEntity[size];
        }
    };

    /**
     * Leaves every field unset; callers fill the public fields directly.
     */
    public ShareEntity() {
    }

    @Override
    public String toString() {
        return "ShareEntity{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                ", bitmap=" + bitmap +
                ", bitmapUrl='" + bitmapUrl + '\'' +
                ", pics=" + pics +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(description);
        // A null bitmap is written as a null marker, which readParcelable turns back into null.
        dest.writeParcelable(bitmap, flags);
        dest.writeString(bitmapUrl);
        // Pairs with createStringArrayList in the constructor; a null list is restored as null.
        dest.writeStringList(pics);
    }
}
