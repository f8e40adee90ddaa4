package com.dalsara.share.share;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image to share.
 */
public class ShareImageObject {
    private final Bitmap mBitmap;

    public ShareImageObject(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * The image as a JPEG in the app's external cache, for platforms that take a file.
     */
    public File saveToCache(Context context, String prefix) throws IOException {
        File file = new File(context.getExternalCacheDir(), prefix + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (mBitmap == null || !mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("图片为空");
            }
        }
        return file;
    }
}
