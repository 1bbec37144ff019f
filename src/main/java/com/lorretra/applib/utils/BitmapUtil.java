package com.lorretra.applib.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * The user icon: picked from the gallery or taken by the camera, cropped square, made round and
 * stored as a Base64 PNG string.
 */
public class BitmapUtil {
    /**
     * Must match the FileProvider authority declared in the manifest, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.lorretra.application.fileprovider";
    /**
     * The cropper's output is 200×200 pixels.
     */
    private static final int ICON_SIZE = 200;

    /** The Bitmap of a string made by convertIconToString, or null when it holds no image. */
    public static Bitmap convertStringToIcon(String str) {
        try {
            // Text that is not Base64 throws and gives null. Bytes that are no image make
            // decodeByteArray return null.
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String convertIconToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value; it keeps the transparent corners of a
        // round icon.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // DEFAULT breaks lines every 76 characters; decoding with DEFAULT accepts them.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** The largest centred circle of bitmap, transparent outside it. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // For 300×200: size 200, left 50, top 0, so the middle square is taken.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        // ARGB_8888 gives the alpha channel the transparent area needs.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle is drawn first as a mask. SRC_IN then keeps the image's pixels only inside
        // it, so the order of these two draws matters.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    /** Picks an image from the gallery; the result's data is its Uri. */
    public static Intent getPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /** Takes a photo into output. */
    public static Intent getCameraIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    /** Crops the image square; the result carries the cropped Bitmap in the extra "data". */
    public static Intent startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ICON_SIZE);
        intent.putExtra("outputY", ICON_SIZE);
        // The cropped Bitmap comes back inside the result Intent; ICON_SIZE keeps it small.
        intent.putExtra("return-data", true);
        return intent;
    }

    /** startPhotoZoom for a file of this app, handed to the cropper through the FileProvider. */
    public static Intent startPhotoZoom(Context context, File file) {
        Intent intent = startPhotoZoom(FileProvider.getUriForFile(context, AUTHORITY, file));
        // Without these grants the cropper can't read or write the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
