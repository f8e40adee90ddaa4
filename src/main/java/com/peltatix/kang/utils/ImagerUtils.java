package com.peltatix.kang.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagerUtils {

    /**
     * A Base64 image, with or without a data: prefix, to a Bitmap; null when it is no image.
     */
    public static Bitmap convertStringToBitmap(String string) {
        if (string == null) {
            return null;
        }
        if (string.startsWith("data:") && string.contains(",")) {
            string = string.substring(string.indexOf(',') + 1);
        }
        try {
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Saves a JPEG into the pictures folder and asks the media scanner to add it to the media
     * store; true on success.
     */
    public static boolean saveBmp2Gallery(Context context, Bitmap bmp) {
        if (bmp == null) {
            return false;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    /**
     * The extension, with its dot, of the newest image in dir; ".jpg" where there is none.
     */
    public static String getLastImgType(String dir) {
        File[] files = new File(dir).listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && name.matches(".*\\.(jpg|jpeg|png|webp|gif)")
                        && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        if (newest == null) {
            return ".jpg";
        }
        return newest.getName().substring(newest.getName().lastIndexOf('.'));
    }
}
