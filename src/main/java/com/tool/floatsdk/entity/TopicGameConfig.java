/*
 * Holds the settings of one game, such as its name, icon, link, skin, enable flags, screen
 * orientation, package and size. It implements Parcelable so instances can be passed between
 * components through a Parcel. The Parcel constructor and writeToParcel must read and write the
 * fields in exactly the same order and types. The platform uses CREATOR to rebuild single
 * instances and arrays.
 */
package com.tool.floatsdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicGameConfig implements Parcelable {

    /**
     * 游戏ID
     */
    public String gameId;
    /**
     * 游戏名称
     */
    public String gameName;
    /**
     * 游戏icon
     */
    public String gameIcon;
    /**
     * 游戏皮肤包ID
     */
    public String skinId;
    /**
     * 游戏链接
     */
    public String gameUrl;
    /**
     * 游戏描述
     */
    public String desc;

    /**
     * 用户可提交APK游戏
     */
    public int apk_enable;

    /**
     * 用户可提交H5游戏
     */
    public int h5_enable;

    /**
     * These are the values expected in screen_type; a value read from a Parcel is not checked
     * against them.
     */
    public final static int SCREEN_ORIENTATION_PORTRAIT = 1;
    public final static int SCREEN_ORIENTATION_LANDSCAPE = 2;

    /**
     * 游戏屏幕支持方向，取值 SCREEN_ORIENTATION_PORTRAIT 或 SCREEN_ORIENTATION_LANDSCAPE
     */
    public int screen_type;

    /**
     * 游戏包名
     */
    public String package_name;
    /**
     * apk大小
     */
    public long size;

    public long score;

    public TopicGameConfig() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them: six strings, three ints, one
     * string, then two longs. A new field must go at the same position in both methods, or every
     * later field reads a shifted value.
     */
    protected TopicGameConfig(Parcel in) {
        gameId = in.readString();
        gameName = in.readString();
        gameIcon = in.readString();
        skinId = in.readString();
        gameUrl = in.readString();
        desc = in.readString();
        apk_enable = in.readInt();
        h5_enable = in.readInt();
        screen_type = in.readInt();
        package_name = in.readString();
        size = in.readLong();
        score = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameId);
        dest.writeString(gameName);
        dest.writeString(gameIcon);
        dest.writeString(skinId);
        dest.writeString(gameUrl);
        dest.writeString(desc);
        dest.writeInt(apk_enable);
        dest.writeInt(h5_enable);
        dest.writeInt(screen_type);
        dest.writeString(package_name);
        dest.writeLong(size);
        dest.writeLong(score);
    }

    /**
     * Zero means no special objects such as file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field to rebuild objects; newArray returns an array of the
     * given size filled with nulls.
     */
    public static final Creator<TopicGameConfig> CREATOR = new Creator<TopicGameConfig>() {
        @Override
        public TopicGameConfig createFromParcel(Parcel in) {
            return new TopicGameConfig(in);
        }

        @Override
        public TopicGameConfig[] newArray(int size) {
            return new TopicGameConfig[size];
        }
    };

    @Override
    public String toString() {
        return "TopicGameConfig{" +
                "gameId='" + gameId + '\'' +
                ", gameName='" + gameName + '\'' +
                ", gameIcon='" + gameIcon + '\'' +
                ", skinId='" + skinId + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                ", desc='" + desc + '\'' +
                ", apk_enable=" + apk_enable +
                ", h5_enable=" + h5_enable +
                ", screen_type=" + screen_type +
                ", package_name='" + package_name + '\'' +
                ", size=" + size +
                ", score=" + score +
                '}';
    }
}
