package com.selratix.donateacry;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.util.UUID;

/**
 * Records from the microphone into a randomly named file at the external storage root.
 */
class RecordingUtils {

    /**
     * Package-visible so tests can reach the recorder; set to null once it is stopped.
     */
    static MediaRecorder recorder;
    private static String fileName;

    public static void startRecording() {
        fileName = UUID.randomUUID() + ".3gp";
        recorder = new MediaRecorder();
        // MediaRecorder needs the source before the format, the format before the encoder and
        // output file, and prepare before start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + fileName);
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e("RecordingUtils", "could not start recording", e);
        }
    }

    /**
     * Stops and releases the recorder, if one records, and returns the name of its file relative
     * to the external storage root.
     */
    public static String stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        // Null until the first start; after that, the name from the most recent start.
        return fileName;
    }
}
