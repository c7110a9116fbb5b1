package com.selreno.hyt.wedate.view.custom.recorder;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

/**
 * audio record tool for recording audios
 */
public class AudioRecorder {
    private boolean recording;

    /**
     * A single process-wide instance, shared by every recorder button.
     */
    private static AudioRecorder instance;
    // the recorder
    private MediaRecorder mediaRecorder;
    private RecordStartListener startListener;

    // the output path
    private String outputPath;
    // the export directory
    private String directory;

    private AudioRecorder(String exportDirectory) {
        this.directory = exportDirectory;
    }

    /**
     * Only the first caller's directory is used; later arguments are ignored.
     */
    public static AudioRecorder getInstance(String exportDirectory) {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder(exportDirectory);
                }
            }
        }
        return instance;
    }

    /**
     * Start recording
     */
    public void start() {
        try {
            recording = false;
            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // create a new file name
            String fileName = newFileName();
            File file = new File(dir, fileName);
            // Set before the recorder is prepared, so discard can delete the path even when start
            // failed.
            outputPath = file.getAbsolutePath();

            // initialize the mediaRecorder
            stop();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            // audio source, MIC is microPhone
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // audio output format
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // audio encoder
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // audio channel
            mediaRecorder.setAudioChannels(1);
            // audio sampling rate
            mediaRecorder.setAudioSamplingRate(16000);
            // audio encode bit rate
            mediaRecorder.setAudioEncodingBitRate(64);

            mediaRecorder.prepare();
            mediaRecorder.start();
            recording = true;
            // Called only after start succeeded. Exceptions are printed and swallowed, so a failed
            // start gives no callback.
            if (startListener != null) {
                startListener.onStarted();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * Create a new file name with UUID
     * @return a created file name
     */
    private String newFileName() {
        // A random UUID gives each recording its own file.
        return UUID.randomUUID().toString() + ".amr";
    }

    /**
     * To get the recorded output
     * @return the output path
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Stop the recording
     */
    public void stop() {
        // Calling again does nothing, since mediaRecorder is null after the first stop.
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * Stop and delete the record
     */
    public void discard() {
        // After discard, getOutputPath returns null until the next start.
        if (outputPath != null) {
            new File(outputPath).delete(); // delete the record
            outputPath = null;
        }
        stop();
    }

    public void setStartListener(RecordStartListener listener) {
        this.startListener = listener;
    }

    public void clearStartListener() {
        this.startListener = null;
    }

    public interface RecordStartListener {
        void onStarted();
    }
}
