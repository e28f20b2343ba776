package com.belnovik.common.cross_promote.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cross-promotion popup: its name (the key saved in the queue), the store id it promotes and
 * the string resources of its dialog. Equal by name, so a copy that came back from a Bundle can
 * be hidden from the queue.
 */
public class Popup implements Parcelable {

    private final String name;
    private final String id;
    private final int title;
    private final int message;
    private final int yesButton;
    private final int noButton;

    public Popup(String name, String id, int title, int message, int yesButton, int noButton) {
        this.name = name;
        this.id = id;
        this.title = title;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    public String getName() {
        return name;
    }

    /** The promoted package, or Constants.PROMPT_TO_RATE_ID. */
    public String getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

    public int getMessage() {
        return message;
    }

    public int getYesButton() {
        return yesButton;
    }

    public int getNoButton() {
        return noButton;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Popup && name.equals(((Popup) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(id);
        out.writeInt(title);
        out.writeInt(message);
        out.writeInt(yesButton);
        out.writeInt(noButton);
    }

    public static final Creator<Popup> CREATOR = new Creator<Popup>() {
        @Override
        public Popup createFromParcel(Parcel in) {
            return new Popup(in.readString(), in.readString(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt());
        }

        @Override
        public Popup[] newArray(int size) {
            return new Popup[size];
        }
    };
}
