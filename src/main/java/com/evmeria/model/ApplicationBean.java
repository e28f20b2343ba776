/*
 * Immutable holder for an app's name, package, APK path and icon that can travel through a Parcel.
 * writeToParcel writes only the three strings, in order, and CREATOR reads them back in the same
 * order, so the two must change together. A bean rebuilt from a Parcel always has a null icon.
 */
package com.evmeria.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One installed application of the old version's screens: name, package, APK path and icon.
 * The icon is not parcelled.
 */
public class ApplicationBean implements Parcelable {

    private final String appName;
    private final String appPackage;
    private final String appApkPath;
    private final Drawable appIcon;

    public ApplicationBean(String appName, String appPackage, String appApkPath, Drawable appIcon) {
        this.appName = appName;
        this.appPackage = appPackage;
        this.appApkPath = appApkPath;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppApkPath() {
        return appApkPath;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(appPackage);
        dest.writeString(appApkPath);
    }

    public static final Creator<ApplicationBean> CREATOR = new Creator<ApplicationBean>() {
        @Override
        public ApplicationBean createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads line up with the name,
            // package and path write order.
            return new ApplicationBean(in.readString(), in.readString(), in.readString(), null);
        }

        @Override
        public ApplicationBean[] newArray(int size) {
            return new ApplicationBean[size];
        }
    };
}
