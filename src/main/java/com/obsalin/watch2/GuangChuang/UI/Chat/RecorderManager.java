package com.obsalin.watch2.GuangChuang.UI.Chat;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * Records one voice message at a time with MediaRecorder into a file of the given folder. One
 * shared instance; the listener hears when recording has started or failed to start.
 */
public class RecorderManager {
    private static RecorderManager instance;

    private MediaRecorder mediaRecorder;
    private String dir;
    private String fileName;
    private String currentFilePath;
    private boolean isPrepared;
    private AudioStateListener audioStateListener;

    public interface AudioStateListener {
        void wellPrepared();

        void startFailed();
    }

    private RecorderManager(String dir) {
        this.dir = dir;
    }

    /**
     * The folder of the first call is kept; later calls return the same instance.
     */
    public static synchronized RecorderManager getInstance(String dir) {
        if (instance == null) {
            instance = new RecorderManager(dir);
        }
        return instance;
    }

    public void setOnAudioStateListener(AudioStateListener audioStateListener) {
        this.audioStateListener = audioStateListener;
    }

    /**
     * Creates a new .amr file in the folder and starts recording into it from the microphone.
     */
    public void prepareAudio() {
        // Reset first so that getVoiceLevel returns 1 if the start below fails.
        isPrepared = false;
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // A random name per recording, so a new recording never overwrites an earlier file.
        fileName = UUID.randomUUID().toString() + ".amr";
        currentFilePath = new File(folder, fileName).getAbsolutePath();
        try {
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder, output file,
            // prepare, start. Another order throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(currentFilePath);
            mediaRecorder.prepare();
            mediaRecorder.start();
            isPrepared = true;
            if (audioStateListener != null) {
                audioStateListener.wellPrepared();
            }
        } catch (Exception e) {
            // No microphone or no permission: nothing is recorded.
            cancel();
            // startFailed comes only after the recorder is released and the file deleted.
            if (audioStateListener != null) {
                audioStateListener.startFailed();
            }
        }
    }

    /**
     * The loudness since the last call as a level from 1 to maxLevel; 1 when not recording.
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            try {
                // getMaxAmplitude is 0..32767, so the level stays within 1..maxLevel. For example,
                // maxLevel 7 and amplitude 16384 give 7*16384/32768+1 = 4.
                return maxLevel * mediaRecorder.getMaxAmplitude() / 32768 + 1;
            } catch (Exception e) {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Stops recording and keeps the file.
     */
    public void release() {
        isPrepared = false;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded; the file then stays empty.
            }
            // Runs even when stop threw, so the recorder is always freed.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Stops recording and deletes the file.
     */
    public void cancel() {
        release();
        // release keeps the path, so cancel after release still deletes the last file. A second
        // cancel finds null and deletes nothing.
        if (currentFilePath != null) {
            new File(currentFilePath).delete();
            currentFilePath = null;
        }
    }

    /**
     * Name of the last file, without its folder.
     */
    public String getFileName() {
        return fileName;
    }
}
