/*
 * Stand-in for the video recorder library's predefined settings: the resolutions and qualities
 * that VidClueDetailActivity names.
 */
package com.jmolsmobile.landscapevideocapture.configuration;

public class PredefinedCaptureConfigurations {

    public enum CaptureResolution {RES_1080P}

    public enum CaptureQuality {LOW}
}
