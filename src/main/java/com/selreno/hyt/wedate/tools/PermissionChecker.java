/*
 * Checks whether the microphone and a camera can really be used by briefly opening each device and
 * releasing it. checkAudioRecord returns 1 when it can read audio, -1 when the recorder is busy,
 * and -2 when starting fails or the read yields no data. checkCameraAvailable returns true only
 * when opening the camera and applying its parameters both succeed.
 */
package com.selreno.hyt.wedate.tools;

import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * 检测相机和录音是否真正可用。
 * 在使用相机和录音的时候，有时会出现对应权限被禁用。
 */
public class PermissionChecker {
    public PermissionChecker() {
    }

    public static int checkAudioRecord() {//return code 1 正常 -1 占用 -2 无权限
        int bufferSize = AudioRecord.getMinBufferSize(44100, 16, 2);
        // The record buffer is set to 100 times the reported minimum, while each test read uses
        // only one minimum-sized buffer.
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100, 16, 2, bufferSize * 100);
        short[] audioBuffer = new short[bufferSize];

        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            if(audioRecord != null) {
                audioRecord.release();
            }

            return -2;
        }

        // Any recording state other than 3 after startRecording is reported as busy (-1).
        if(audioRecord.getRecordingState() != 3) {
            if(audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                Log.d("CheckAudioPermission", "录音机被占用");
            }

            return -1;
        } else {
            int readSize = audioRecord.read(audioBuffer, 0, audioBuffer.length);
            // A read of zero or fewer samples is treated as missing permission (-2).
            if(readSize <= 0) {
                if(audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }

                Log.d("CheckAudioPermission", "录音的结果为空");
                return -2;
            } else {
                if(audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
                return 1;
            }
        }
    }

    /**
     * Synchronized so two checks cannot open a camera at the same time; the finally block releases
     * the camera on both the success and the failure path.
     */
    public static synchronized boolean checkCameraAvailable(int mCameraId){
        Camera camera = null;
        try{
            camera = Camera.open(mCameraId);
            // Reading the parameters and setting them back unchanged tests that the opened camera
            // accepts calls; any exception yields false.
            Camera.Parameters mParameters = camera.getParameters();
            camera.setParameters(mParameters);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            if(camera != null){
                camera.release();
            }
        }
        return true;
    }
}
