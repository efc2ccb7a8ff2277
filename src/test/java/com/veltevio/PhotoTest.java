/*
 * Runs the photo flow end to end on a started game. An album pick and a camera shot each lead,
 * after a delay, to a 512 by 512 crop request, and the crop's result sends the crop file's path to
 * the game. A cancelled pick or shot instead shows a failure toast ending in the result code. A
 * media store provider is registered before each test for the camera intent to use.
 */
package com.veltevio;

import static com.veltevio.GameTestSupport.gameReceived;
import static com.veltevio.GameTestSupport.idleMainLooper;
import static com.veltevio.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import com.cyledor.fanren.chs.wdj.FanRen;
import com.veltevio.jni.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * The device's media store, as far as Android uses it here: for an app that targets an old SDK,
     * starting a camera intent has it scan the output file, and this scan keeps the file's Uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUpMediaStore() {
        // Registered under the real media store authority before each test, so calls to that
        // authority reach this class.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Waits out CropThread's second, then returns the crop request the activity started. */
    private static IntentForResult awaitCrop(ShadowActivity activity) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart, which is about five seconds. Each round runs the
        // main looper so that work posted after the delay is done before the started requests are
        // read.
        IntentForResult crop = null;
        for (int i = 0; i < 50 && crop == null; i++) {
            Thread.sleep(100);
            idleMainLooper();
            crop = activity.getNextStartedActivityForResult();
        }
        // The crop must be request 999 with the system crop action and a 512 pixel square output,
        // as cropPicture sets them from width and height.
        assertNotNull(crop);
        assertEquals(999, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(512, crop.intent.getIntExtra("outputX", 0));
        assertEquals(512, crop.intent.getIntExtra("outputY", 0));
        return crop;
    }

    private static void finishCrop(ShadowActivity activity, IntentForResult crop) {
        // A null data intent matches a crop that writes its image to EXTRA_OUTPUT instead of
        // returning it.
        activity.receiveResult(crop.intent, Activity.RESULT_OK, null);
        idleMainLooper();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The game must receive exactly the path of the crop request's output file.
        assertTrue(gameReceived("nativeCapturedNotify(" + output.getPath() + ")"));
    }

    @Test
    public void albumPhotoIsCroppedAndHandedToTheGame() throws Exception {
        ShadowActivity activity = shadowOf(startGame());
        CameraManager.openPhotoAlbum();
        IntentForResult pick = activity.getNextStartedActivityForResult();
        assertEquals(997, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // A content Uri of the kind the album returns; it must reach the crop unchanged as its
        // data.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idleMainLooper();
        IntentForResult crop = awaitCrop(activity);
        assertEquals(picked, crop.intent.getData());
        finishCrop(activity, crop);
    }

    @Test
    public void cameraPhotoIsCroppedFromTheCameraFile() throws Exception {
        ShadowActivity activity = shadowOf(startGame());
        CameraManager.openCamera();
        IntentForResult shot = activity.getNextStartedActivityForResult();
        assertEquals(998, shot.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());

        // The camera returns no data intent, since the image went to its output file.
        activity.receiveResult(shot.intent, Activity.RESULT_OK, null);
        idleMainLooper();
        IntentForResult crop = awaitCrop(activity);
        // With no Uri from the camera, the crop must read the same file the camera was told to
        // write.
        assertEquals(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        finishCrop(activity, crop);
    }

    @Test
    public void cancelledPickOrShotShowsTheResultCode() {
        FanRen game = startGame();
        ShadowActivity activity = shadowOf(game);
        CameraManager.openPhotoAlbum();
        // Cancelling gives result code 0 (RESULT_CANCELED), which the toast shows in brackets
        // after the failure text.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idleMainLooper();
        assertEquals(game.getString(R.string.camera_select_failed) + "(0)", ShadowToast.getTextOfLatestToast());

        // The second half reuses the same game; the camera has its own failure text, distinct from
        // the album's.
        CameraManager.openCamera();
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idleMainLooper();
        assertEquals(game.getString(R.string.camera_snap_failed) + "(0)", ShadowToast.getTextOfLatestToast());
    }
}
