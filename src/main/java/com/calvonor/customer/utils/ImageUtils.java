/*
 * Helpers for images picked through a content Uri, plus a status-bar tint. reduceImageSizer
 * decodes a downsampled bitmap from the Uri. createFileFromBitmap then corrects that bitmap's
 * orientation from the EXIF data of the same Uri and writes it as a PNG in the cache directory.
 * Both cache files use fixed names, so each call overwrites the previous one. setStatusBarColored
 * makes the status bar translucent and puts a black view behind it.
 */
package com.calvonor.customer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.calvonor.customer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * A plain pixel height, not converted from dp, given to the view drawn behind the status bar.
     */
    public static final int STATUS_BAR_HEIGHT = 16;
    public static Bitmap SHARED_IMAGE = null;
    public static String SHARED_IMAGE_BITMAP = "SHARED_IMAGE_BITMAP";

    /**
     * Copies the Uri's bytes into a cache file so ExifInterface can read them by path, then
     * rotates or mirrors the given bitmap to match the orientation tag. Normal, missing or other
     * tag values return the input bitmap unchanged, and so does any exception. The temp file is
     * deleted in the finally block.
     */
    private static Bitmap orientBitmapFromUri(Bitmap bitmap, Context context, Uri uri) {
        File file = null;
        Bitmap rotatedBitmap = null;
        FileOutputStream fileOutputStream = null;
        try {
            // first copy file to cache directory
            file = new File(context.getCacheDir(), "temp_file.jpg");
            fileOutputStream = new FileOutputStream(file);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();


            ExifInterface exifInterface = new ExifInterface(file.getPath());
            // A missing tag reads as ORIENTATION_NORMAL, which falls through to returning the
            // input bitmap.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = TransformationUtils.rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = TransformationUtils.rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = TransformationUtils.rotateImage(bitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    rotatedBitmap = flipBitmap(bitmap, true, false);
                    break;

                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    rotatedBitmap = flipBitmap(bitmap, false, true);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotatedBitmap = bitmap;
            }
        } catch (Exception e) {
            // When the orientation cannot be read, the bitmap is kept as it is.
            e.printStackTrace();
            rotatedBitmap = bitmap;
        } finally {
            file.delete();
        }
        return rotatedBitmap;
    }

    /**
     * Decodes twice: first only the bounds, then the pixels with a power-of-two sample size,
     * opening the stream again because the first decode consumed it. For a 3000x2000 image the
     * scale goes 2, 4, 8 and stops because 3000/8/2 = 187 is under 200, so the result is about
     * 375x250. Both sides end at least about 200 when the original allows it. Images under 400 on
     * a side keep scale 1. Returns null on IOException.
     */
    public static Bitmap reduceImageSizer(Context context, Uri uri) {
        Bitmap bitmap = null;
        int IMAGE_MAX_SIZE = 200;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(boundsStream, null, option);
            boundsStream.close();

            int scale = 1;

            while ((option.outWidth / scale / 2) >= IMAGE_MAX_SIZE &&
                    (option.outHeight / scale / 2) >= IMAGE_MAX_SIZE) {
                scale *= 2;
            }
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            sampleOptions.inSampleSize = scale;
            InputStream imageStream = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(imageStream, null, sampleOptions);
            imageStream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static Bitmap flipBitmap(Bitmap bitmap, boolean flipHorizontal, boolean flipVertical) {
        Matrix matrix = new Matrix();
        // A -1 factor mirrors across that axis; the final true turns on filtering while the new
        // bitmap is drawn.
        matrix.preScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Always writes cache/image.png, replacing the previous file. Returns null when writing fails
     * or when the given bitmap is null.
     */
    public static File createFileFromBitmap(Bitmap bitmap, Context context, Uri uri) {
        File filesDir = context.getCacheDir();
        File file = new File(filesDir, "image" + ".png");
        try {
            bitmap = orientBitmapFromUri(bitmap, context, uri);
            // A picture that could not be read gives no file.
            if (bitmap == null) return null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapData = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapData);
            fos.flush();
            fos.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setStatusBarColored(Activity activity) {
        // Below KitKat the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent status bar
            Window window = activity.getWindow();
            // The translucent flag lets the window draw under the status bar, so the added view
            // fills that area.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // create a custom colored view behind the status bar
            View view = new View(activity);
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Replaces the WRAP_CONTENT height set just above with the fixed pixel height.
            view.getLayoutParams().height = STATUS_BAR_HEIGHT;

            ((ViewGroup) window.getDecorView()).addView(view);
            view.setBackgroundColor(activity.getResources().getColor(R.color.black));
        }
    }
}
