/*
 * Stand-in for the video recorder library's capture settings, handed to VideoCaptureActivity in
 * its intent.
 */
package com.jmolsmobile.landscapevideocapture.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureQuality;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureResolution;

public class CaptureConfiguration implements Parcelable {

    private final CaptureResolution resolution;
    private final CaptureQuality quality;
    private final int maxDurationSeconds;
    private final int maxFileSizeMb;
    private final boolean showTimer;

    public CaptureConfiguration(CaptureResolution resolution, CaptureQuality quality, int maxDurationSeconds,
                                int maxFileSizeMb, boolean showTimer) {
        this.resolution = resolution;
        this.quality = quality;
        this.maxDurationSeconds = maxDurationSeconds;
        this.maxFileSizeMb = maxFileSizeMb;
        this.showTimer = showTimer;
    }

    @Override
    public String toString() {
        return resolution + " " + quality + " " + maxDurationSeconds + "s " + maxFileSizeMb + "MB timer=" + showTimer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resolution.name());
        dest.writeString(quality.name());
        dest.writeInt(maxDurationSeconds);
        dest.writeInt(maxFileSizeMb);
        dest.writeInt(showTimer ? 1 : 0);
    }

    public static final Creator<CaptureConfiguration> CREATOR = new Creator<CaptureConfiguration>() {
        @Override
        public CaptureConfiguration createFromParcel(Parcel in) {
            return new CaptureConfiguration(CaptureResolution.valueOf(in.readString()),
                    CaptureQuality.valueOf(in.readString()), in.readInt(), in.readInt(), in.readInt() == 1);
        }

        @Override
        public CaptureConfiguration[] newArray(int size) {
            return new CaptureConfiguration[size];
        }
    };
}
