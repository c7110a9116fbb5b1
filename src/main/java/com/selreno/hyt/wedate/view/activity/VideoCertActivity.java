/*
 * Plays a video whose file name comes from the intent, from a folder under external storage. The
 * file is downloaded from the CDN first when no local copy exists. initViews builds the folder
 * path, and the play click validates the name with isInsideVideoFolder before choosing between
 * local playback and download. The download callback shows progress, plays the file on completion
 * and shows the play button again on error.
 */
package com.selreno.hyt.wedate.view.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.selreno.hyt.wedate.Constants;
import com.selreno.hyt.wedate.R;


import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class VideoCertActivity extends BaseActivity {

    private final File storageDir = Environment.getExternalStorageDirectory();
    private String videoPath = "";
    private HashMap viewCache;
    /**
     * The local folder is external storage plus this name; downloads are saved here and looked up
     * here.
     */
    private String folderName = "SampleApp";
    private String videoName = "";

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        setStatusBarMode();
    }

    @Override
    public void initViews() {
        super.initViews();

        String stringExtra = getIntent().getStringExtra("intent_to_video_play");
        // This may be null or empty, and the play click then does nothing because of its isEmpty
        // check.
        this.videoName = stringExtra;

        StringBuilder sb = new StringBuilder();
        File file = this.storageDir;
        sb.append(file.getAbsolutePath());
        sb.append(File.separator);
        sb.append(this.folderName);
        this.videoPath = sb.toString();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        ((Button) _$_findCachedViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                VideoCertActivity.this.finish();
            }
        });
        ((Button) _$_findCachedViewById(R.id.play)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Names that resolve outside the video folder, such as "../x.mp4", are rejected
                // before any file access or download.
                if (!TextUtils.isEmpty(videoName) && isInsideVideoFolder(videoName)) {
                    Button button = (Button) _$_findCachedViewById(R.id.play);
                    button.setVisibility(View.GONE);
                    // Play the local copy if it was downloaded before, otherwise fetch it first.
                    String str = videoPath + "/" + videoName;
                    File file = new File(str);
                    // Checking isFile already means the file exists; a directory with the same
                    // name falls through to download.
                    if (file.isFile() && file.exists()) {
                        playLocalVideo(str);
                    } else {
                        downloadVideo(videoName);
                    }
                }
            }
        });
    }

    private final void downloadVideo(String str) {
        // The URL is Constants.cdnUrl followed by the name. The same name is used when saving, so
        // a later click finds the local copy.
        com.zhouyou.http.EasyHttp.downLoad(Constants.cdnUrl + str).savePath(this.videoPath).saveName(str).execute(new com.zhouyou.http.callback.DownloadProgressCallBack<String>() {
            @Override
            public void update(long current, long total, boolean done) {
                // Integer percent, e.g. current 512 of total 2048 gives 25.
                long percent = (current * 100) / total;
                TextView textView = (TextView) _$_findCachedViewById(R.id.tv_progress);
                textView.setText("下载中..." + percent + '%');
                if (done) {
                    TextView textView2 = (TextView) _$_findCachedViewById(R.id.tv_progress);
                    textView2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onComplete(String path) {
                showToast(VideoCertActivity.this, "下载完成");
                Button button = (Button) _$_findCachedViewById(R.id.play);
                button.setVisibility(View.GONE);
                // This rebuilds the same folder-plus-name path the click handler checks, so
                // playback reads the just-saved file.
                playLocalVideo(VideoCertActivity.this.videoPath + "/" + str);
            }

            @Override
            public void onError(com.zhouyou.http.exception.ApiException exception) {
                showToast(VideoCertActivity.this, "下载失败");
                Button button = (Button) _$_findCachedViewById(R.id.play);
                // The play button is shown again so the user can retry the download.
                button.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                showToast(VideoCertActivity.this, "开始下载");
                TextView textView = (TextView) _$_findCachedViewById(R.id.tv_progress);
                textView.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean isInsideVideoFolder(String name) {
        try {
            // Canonical paths resolve "." and ".." segments before the prefix test.
            File base = new File(this.videoPath).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // The trailing separator stops a sibling such as "SampleAppX" from passing as inside
            // "SampleApp". A name that resolves to the folder itself, like ".", also fails.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // Any failure to resolve a path counts as outside, so nothing is played or downloaded.
            return false;
        }
    }

    private final void playLocalVideo(String str) {
        ((VideoView) _$_findCachedViewById(R.id.videoView)).setMediaController(new MediaController(this));
        ((VideoView) _$_findCachedViewById(R.id.videoView)).setVideoPath(str);
        ((VideoView) _$_findCachedViewById(R.id.videoView)).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cert;
    }

    // Looks up views by id once and caches them.
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
