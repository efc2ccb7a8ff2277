/*
 * Runs a photo flow through system activities. openPhotoAlbum or openCamera starts a pick or a
 * capture, cropPicture then sends the chosen image to the system crop activity, and capturedNotify
 * passes the crop file's path to native code. Every start goes through the one Activity stored by
 * initFromJava, so that call must come first or each start throws a NullPointerException. The
 * camera and crop files have fixed names under the engine's external storage path, so each new
 * shot or crop overwrites the last.
 */
package com.veltevio.jni.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Picks a photo from the album (request 997) or takes one with the camera (998), crops it (999)
 * and hands the cropped file's path to the game. BaseActivity.onActivityResult answers each
 * request.
 */
public class CameraManager {

    public static final int REQUEST_PHOTO_ALBUM = 997;
    public static final int REQUEST_CAMERA = 998;
    public static final int REQUEST_CROP = 999;

    private static Activity sActivity = null;

    public static void initFromJava(final Activity activity) {
        sActivity = activity;
    }

    private static File getCameraFile() {
        // The name is appended with no separator added, so this relies on the storage path already
        // ending in one.
        return new File(Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "camera.jpg");
    }

    private static File getCropFile() {
        return new File(Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "crop.jpg");
    }

    public static void openPhotoAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        sActivity.startActivityForResult(intent, REQUEST_PHOTO_ALBUM);
    }

    public static void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file instead of returning it in the result,
        // which is why cropPicture can fall back to the file when it gets no Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraFile()));
        sActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Crops uri, or the camera's file when uri is null, to width x height.
     */
    public static void cropPicture(Uri uri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri != null ? uri : Uri.fromFile(getCameraFile()), "image/*");
        intent.putExtra("crop", "true");
        // Aspect and output both come from width and height, so 512 by 512 asks for a 1:1 crop
        // scaled to 512 pixels each way.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        // With no data returned, the cropped image exists only in the crop file named below.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCropFile()));
        sActivity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static void capturedNotify() {
        // The game receives the file's path, not the image, and loads it from there.
        nativeCapturedNotify(getCropFile().getPath());
    }

    public static native void nativeCapturedNotify(String path);
}
