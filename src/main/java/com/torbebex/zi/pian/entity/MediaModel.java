/*
 * Describes one media item read from the device's media store, and passes it between screens as a
 * Parcel or as Serializable. Identity rests on the path alone: equals and hashCode both use only
 * path. Two items with the same path but different names therefore count as one. This lets
 * contains and remove find a pick again after it has been rebuilt from a Parcel or Serializable
 * extra.
 */
package com.torbebex.zi.pian.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/**
 * A picture, audio or video of the device. flag: 0 picture, 1 audio, 2 video. Equal by path.
 */
public class MediaModel implements Parcelable, Serializable {

    private final String path;
    private final String name;
    private final int flag;
    private final String duration;

    public MediaModel(String path, String name, int flag, String duration) {
        this.path = path;
        this.name = name;
        this.flag = flag;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaModel && Objects.equals(path, ((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(flag);
        dest.writeString(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, which matches writeToParcel's order:
            // path, name, flag, duration.
            return new MediaModel(in.readString(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
