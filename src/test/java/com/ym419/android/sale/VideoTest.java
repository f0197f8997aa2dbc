/*
 * Robolectric tests of the video flows that MainActivity starts from named calls (upVideo,
 * spitslot, showAdList), run through AppRule. Each test starts the main screen, makes a call, then
 * drives the dialog, the picker or the capture result through Robolectric shadows and checks which
 * activity is started next. The upload test also builds UpVideoActivity from that intent, uploads
 * to the rule's server and reads the returned URL back. Shadow registries, the latest dialog, the
 * latest toast and a system property are shared across the process, so the order of steps inside
 * each test matters.
 */
package com.ym419.android.sale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.ym419.android.sale.ui.MyVideoDrawFragment;
import com.ym419.android.sale.ui.ShowVideoActivity;
import com.ym419.android.sale.ui.UpVideoActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * As a JUnit rule it wraps every test; the upload test checks returned URLs against its
     * server.
     */
    @Rule
    public AppRule app = new AppRule();

    /** upVideo type 1 → album → picker result → UpVideoActivity → upload answers {videoUrl} serving the same bytes. */
    @Test
    public void albumVideoIsUploaded() throws Exception {
        // Byte i holds i*7 cut to a byte (byte 37 holds 259, which is 3), so the download can be
        // compared with what was picked, byte for byte.
        byte[] video = new byte[3000];
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 7);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        Files.write(file.toPath(), video);
        Uri uri = Uri.fromFile(file);
        // The metadata is keyed by the DataSource of this same URI, so only lookups of this file
        // answer 1920x1080 at 800000; another URI would find none.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "800000");

        MainActivity main = AppRule.startMain();
        // Type 1 makes upVideo show the source dialog first; type 2, in a later test, opens no
        // dialog.
        AppRule.Answers answers = AppRule.call(main, "upVideo", "1", "a@b.c", "7", "t");
        ShadowDialog.getLatestDialog().findViewById(R.id.pickPhotoBtn).performClick();
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // MainActivity starts UpVideoActivity only once this RESULT_OK reply with the file URI
        // comes back for the chooser request.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(uri, started.getParcelableExtra("videoUrl"));
        // The intent MainActivity started builds the upload screen, so it receives the same
        // videoUrl extra.
        UpVideoActivity up = Robolectric.buildActivity(UpVideoActivity.class, started).setup().get();
        up.findViewById(R.id.upvideov).performClick();
        // The upload does not answer synchronously, so this polls up to 100 times 100 ms (about 10
        // s), idling the looper each time, until a result arrives.
        for (int i = 0; i < 100 && answers.results.isEmpty(); i++) {
            Thread.sleep(100);
            AppRule.idle();
        }
        // Status 1 is success, and the URL must be served by the rule's server with the original
        // 3000 bytes.
        assertEquals(1, answers.last().getInt("status"));
        String url = answers.last().getJSONObject("data").getString("videoUrl");
        assertTrue(url, url.startsWith(app.server.url()));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(video, in.readAllBytes());
        }
        // A successful upload also closes the upload screen.
        assertTrue(up.isFinishing());

        // a failed upload answers nothing and keeps the screen open
        System.setProperty("sale.oss.endpoint", "http://127.0.0.1:1");
        UpVideoActivity again = Robolectric.buildActivity(UpVideoActivity.class, started).setup().get();
        again.findViewById(R.id.upvideov).performClick();
        // This polls the latest toast instead of the answers, since a failure adds no answer.
        for (int i = 0; i < 100 && !"视频上传失败!".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            AppRule.idle();
        }
        assertEquals("视频上传失败!", ShadowToast.getTextOfLatestToast());
        // The count stays at 1, so the failed upload added no second answer.
        assertEquals(1, answers.results.size());
        assertFalse(again.isFinishing());
    }

    /** The dialog's cancel button and the Back key both answer {status: 2} and close the dialog. */
    @Test
    public void cancelAndBackAnswerTwo() throws Exception {
        MainActivity main = AppRule.startMain();
        // Empty strings for the other arguments are enough for the dialog to show.
        AppRule.Answers cancel = AppRule.call(main, "upVideo", "1", "", "", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertFalse(dialog.isShowing());
        // The whole JSON text is compared, so any extra field in the reply would fail this.
        assertEquals("{\"status\":2}", cancel.last().toString());

        AppRule.Answers back = AppRule.call(main, "upVideo", "1", "", "", "");
        dialog = ShadowDialog.getLatestDialog();
        // The Back key goes to the dialog itself, not to the activity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals("{\"status\":2}", back.last().toString());
        // Neither cancel nor Back started an activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Type 2 opens the picker with no dialog; spitslot's captured video opens UpVideoActivity as a picked one does. */
    @Test
    public void type2AndSpitslotGoStraightToTheirPickers() throws Exception {
        MainActivity main = AppRule.startMain();
        // The dialog shown before the call is kept, so that "no new dialog" can be checked by
        // identity afterwards.
        Dialog before = ShadowDialog.getLatestDialog();
        AppRule.call(main, "upVideo", "2", "", "", "");
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // spitslot takes no arguments and asks for a camera capture instead of a chooser.
        AppRule.call(main, "spitslot");
        IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // This content URI is never opened; it only has to come back unchanged in the videoUrl
        // extra.
        Uri uri = Uri.parse("content://media/external/video/media/5");
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(uri));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(UpVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(uri, started.getParcelableExtra("videoUrl"));
    }

    /** A video over 60 s is refused at the upload button: a toast, and nothing is processed. */
    @Test
    public void overLongVideoIsRefused() throws Exception {
        // The upload screen is built straight from an intent, with no MainActivity, since only the
        // duration check is tested.
        Intent intent = new Intent().putExtra("videoUrl", Uri.parse("content://media/external/video/media/9"));
        UpVideoActivity up = Robolectric.buildActivity(UpVideoActivity.class, intent).setup().get();
        // 61000 ms is one second over the 60 s limit.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("long"), new ShadowMediaPlayer.MediaInfo(61000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("long");
        // The player is set to prepared and passed to the VideoView's own prepared listener, so
        // the screen reads the 61 s duration as if the video had loaded.
        shadowOf(player).setState(ShadowMediaPlayer.State.PREPARED);
        shadowOf((VideoView) up.findViewById(R.id.videov)).getOnPreparedListener().onPrepared(player);
        up.findViewById(R.id.upvideov).performClick();
        assertEquals("视频时长不能大于60秒", ShadowToast.getTextOfLatestToast());
        // A missing movie file in the cache directory shows that processing never began.
        assertFalse(new File(up.getCacheDir(), "movie").exists());
    }

    /** showAdList opens ShowVideoActivity with MyVideoDrawFragment attached. */
    @Test
    public void showAdListOpensTheVideoScreen() throws Exception {
        MainActivity main = AppRule.startMain();
        AppRule.call(main, "showAdList");
        Intent started = shadowOf(main).getNextStartedActivity();
        ShowVideoActivity show = Robolectric.buildActivity(ShowVideoActivity.class, started).setup().get();
        // The fragment has to be found in the container and attached to an activity.
        assertTrue(show.getSupportFragmentManager().findFragmentById(R.id.videoDrawFragment) instanceof MyVideoDrawFragment);
        assertNotNull(show.getSupportFragmentManager().findFragmentById(R.id.videoDrawFragment).getActivity());
    }
}
