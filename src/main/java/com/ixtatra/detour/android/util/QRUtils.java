package com.ixtatra.detour.android.util;

public class QRUtils {

    public static String getClueID(String barcode) {
        return barcode.replace(Constants.SCAN_URL_SCHEMA, "");
    }
}
