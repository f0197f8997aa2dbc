/*
 * Previews a picked video and uploads a re-encoded copy. A video Uri arrives in the "videoUrl"
 * extra; the user can play or pause it, pick another through the system chooser, or upload.
 * Uploading is refused when the prepared duration exceeds 60 seconds; otherwise a worker thread
 * re-encodes the video to 720 pixels wide into the cache, uploads the file, deletes it, and on
 * success sends the remote URL to the static CallbackContext and closes. Failures only show a
 * toast and keep the screen open.
 */
package com.ym419.android.sale.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.hw.videoprocessor.VideoProcessor;
import com.hw.videoprocessor.VideoUtil;
import com.ym419.android.sale.R;
import com.ym419.android.sale.manager.Config;
import com.ym419.android.sale.manager.JSONManager;
import com.ym419.android.sale.manager.PutObjectManger;
import com.ym419.android.sale.ui.view.dialog.LoadingDialog;
import com.ym419.android.sale.util.Fileutil;
import com.ym419.android.sale.util.ImageFactory;
import com.ym419.android.sale.util.ScreenUtils;
import com.ym419.android.sale.util.ToastUtil;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class UpVideoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = UpVideoActivity.class.getSimpleName();
    /**
     * Static, so it must be assigned from outside before this screen is used, and the same
     * callback is shared by every instance; a null value means the upload still runs but nobody is
     * told.
     */
    public static CallbackContext callbackContext= null;
    VideoView videoView;
    View playButton;
    Uri videoUri;
    /**
     * Length in whole seconds, set only when the player is prepared; until then it stays 0, so the
     * 60-second check passes.
     */
    int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.statusBarColor(this);
        setContentView(R.layout.activity_upvideo);
        initViews();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen is left; the play button is not shown again here, so a
        // tap on the video or play button restarts it.
        videoView.stopPlayback();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.suspend();
    }

    private void initViews() {
        videoView = findViewById(R.id.videov);
        // The Uri may be replaced later by onActivityResult, and the worker thread always reads
        // the current field.
        videoUri = getIntent().getParcelableExtra("videoUrl");
        videoView.setVideoURI(videoUri);//设置视频文件地址
        videoView.start();

        findViewById(R.id.iv_web_back).setOnClickListener(this);
        findViewById(R.id.regetvideo).setOnClickListener(this);
        findViewById(R.id.upvideov).setOnClickListener(this);
        videoView.setOnClickListener(this);
        playButton = findViewById(R.id.paybt);
        playButton.setOnClickListener(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playButton.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            // Integer division truncates, so a 60.9-second clip gives 60 and is still accepted.
            duration = mediaPlayer.getDuration() / 1000;
            }
        });

        progressDialog = new LoadingDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        // Not cancelable, so the user cannot back out while encoding and upload run.
        progressDialog.setMessage("上传视频处理中.....");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_web_back://返回
                finish();
                break;
            case R.id.videov:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    playButton.setVisibility(View.GONE);
                }
                break;
            case R.id.paybt:
                videoView.start();
                playButton.setVisibility(View.GONE);
                break;
            case R.id.regetvideo://重新选取
                Intent intent = new Intent();
                intent.setType("video/*"); // 选择视频
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 22 is the one onActivityResult checks.
                startActivityForResult(Intent.createChooser(intent, "选择文件"), VEDIO_FILE_REQUEST_CODE);
                break;
            case R.id.upvideov:
                if (duration > 60) {
                    ToastUtil.showShort(this, "视频时长不能大于60秒");
                } else {
                    toupvideo();
                }

                break;
            default:
                break;
        }
    }

    private void toupvideo() {
        executeSpeedVideo();
    }


    private String filePath;
    LoadingDialog progressDialog;

    /**
     * Picks a file name in the cache movie folder that no existing file uses, then encodes and
     * uploads off the UI thread so the UI stays responsive.
     */
    private void executeSpeedVideo() {
        File moveDir = getTempMovieDir();
        progressDialog.show();
        String fileName = "speed_video" + ".mp4";
        File targetFile = new File(moveDir, fileName);
        int index = 0;
        // Appends a growing index until the name is free: speed_video.mp4, then speed_video1.mp4,
        // speed_video2.mp4 and so on.
        while (targetFile.exists()) {
            index++;
            fileName = "speed_video" + index + ".mp4";
            targetFile = new File(moveDir, fileName);
        }
        filePath = targetFile.getAbsolutePath();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    long start = System.currentTimeMillis();
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(UpVideoActivity.this, videoUri);
                    String height_s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//高度
                    String width_s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//宽度
                    String bitrate_s = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);//比特率
                    mmr.release();
                    // Integer.parseInt throws for missing metadata, and any such exception falls
                    // into the catch below and is reported as a compression failure.
                    Log.e("eeeee时长：", "bitrate:" + Integer.parseInt(bitrate_s) + "   duration：" + duration);
                    int height_i = Integer.parseInt(height_s);
                    int width_i = Integer.parseInt(width_s);
                    // Keeps the aspect ratio for a 720 width with integer division, e.g. 1080 high
                    // by 1920 wide gives 1080 * 720 / 1920 = 405.
                    int height_r = height_i * 720 / width_i;

                    // Re-encodes at 3,500,000 bits per second and 30 frames per second; process()
                    // blocks this worker thread until the output file is written.
                    VideoProcessor.processor(getApplicationContext())
                            .input(videoUri)
                            .output(filePath)
                            .outWidth(720)
                            .outHeight(height_r)
                            .bitrate(3500000)
                            .frameRate(30)

                            .process();
                    long end = System.currentTimeMillis();
                    Log.e("eeeeee", "减速已完成，耗时:" + (end - start) / 1000.f + "s");
                    result = true;
                } catch (Exception e) {
                    result = false;
                    e.printStackTrace();
                }
                // Upload happens in startPreviewActivity, still on this worker thread, so the
                // dialog below is dismissed only after the upload finishes or fails.
                if (!result) {
                    postError();
                }
                if (result) {
                    startPreviewActivity(filePath);
                }
                progressDialog.dismiss();
            }
        });
        thread.start();
    }

    /**
     * Despite its name this opens no screen: it resolves a local path, uploads the file, deletes
     * it, and reports the result on the UI thread.
     */
    private void startPreviewActivity(String videoPath) {
        String strUri = null;
        String action = "From VideoProcessor";
        String fileName = new File(videoPath).getName();
        // Strips the extension for the media store title, e.g. speed_video1.mp4 becomes
        // speed_video1; a leading dot at index 0 is kept.
        int i = fileName.lastIndexOf('.');
        if (i > 0) {
            fileName = fileName.substring(0, i);
        }
        // Paths under /data, such as the cache folder from getTempMovieDir, are used as they are;
        // other paths are first saved to the media store and resolved back to a file path.
        if (videoPath.startsWith("/data")) {
            strUri = videoPath;
        } else {
            strUri = VideoUtil.savaVideoToMediaStore(this, videoPath, fileName, action, "video/mp4");
            strUri =  Fileutil.getPath(this,Uri.parse(strUri));
        }
        // Falls back to the encoded file when the media store path cannot be resolved.
        if (strUri == null) {
            strUri = videoPath;
        }


        Log.e("eeeeeee压缩后videoPath：", videoPath);
        Log.e("eeeeeee压缩后strUri：", ""+strUri);

        // The extension includes the dot, e.g. ".mp4", and the remote key becomes "gl_" plus the
        // current milliseconds plus ".mp4".
        String extension = strUri.substring(strUri.lastIndexOf("."), strUri.length());
        long timestampS = System.currentTimeMillis();
        PutObjectManger putObjectManger = new PutObjectManger(Config.BUCKET, "gl_" +timestampS + extension, ImageFactory.getBytes(strUri));
        String url=putObjectManger.putObjectFromLocalFile();
        // The local file is deleted before the upload result is checked, so a failed upload leaves
        // nothing to retry from and the next try encodes again.
        Log.e("eeeeeee上传后地址：","成功后删掉压缩过的视频"+new File(strUri).delete());
        if (url == null) {
            // The upload failed: only a toast, and the screen stays open for another try.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "视频上传失败!", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        Log.e("eeeeeee上传后地址：", url);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                try {
                    json = JSONManager.create(Config.SUCCESS).put("videoUrl", url).getJson();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the success path reports to the JavaScript side; compression and upload
                // failures show only a toast.
                if (callbackContext != null) {
                    callbackContext.success(json);
                }
                Log.e("eeeeeee压缩后strUri：", ""+json.toString());
                Toast.makeText(getApplicationContext(), "视频上传成功!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void postError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "视频压缩失败!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private File getTempMovieDir() {
        File file = new File(getCacheDir(), "movie");
        // mkdirs does nothing when the folder already exists, so repeated calls are harmless.
        file.mkdirs();
        return file;
    }

    /*
     * 选择视频的回调
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == VEDIO_FILE_REQUEST_CODE && resultCode == RESULT_OK) {
            // A new pick replaces the Uri used by the next upload; duration is refreshed when the
            // player prepares the new video.
            videoUri = data.getData();
            videoView.stopPlayback();
            videoView.setVideoURI(videoUri);//设置视频文件地址
            videoView.start();
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must match the code passed to startActivityForResult in onClick.
     */
    int VEDIO_FILE_REQUEST_CODE = 22;
}
