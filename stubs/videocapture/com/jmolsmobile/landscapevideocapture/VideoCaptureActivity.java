/*
 * Stand-in for the video recorder library's capture screen (the recorder is a device, not served
 * here). It records nothing: it writes a small file under the name it is given in
 * com.jmolsmobile.extraoutputfilename and returns that file's path under the same key.
 */
package com.jmolsmobile.landscapevideocapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoCaptureActivity extends Activity {

    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";
    public static final String EXTRA_CAPTURE_CONFIGURATION = "com.jmolsmobile.extracaptureconfiguration";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaptureConfiguration configuration = getIntent().getParcelableExtra(EXTRA_CAPTURE_CONFIGURATION);
        File file = new File(getFilesDir(), getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME) + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("stand-in recording " + configuration).getBytes("UTF-8"));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_FILENAME, file.getAbsolutePath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
