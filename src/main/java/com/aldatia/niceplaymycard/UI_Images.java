package com.aldatia.niceplaymycard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class UI_Images {
    /**
     * @param base64 a PNG image in base64
     * @return the decoded bitmap, or null when the data is no image
     */
    public static Bitmap transToBitMap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
