/*
 * Holds a bitmap's packed ARGB pixels in row-major order and derives a 0..255 luma value per pixel
 * with the 0.299/0.587/0.114 weights, the array that ARGBBytes.GetWeightFromPixels consumes.
 */
package com.selrovik.instashake;

import android.graphics.Bitmap;

public class ARGBBytesCompressedArray {
    public int mData[];

    public ARGBBytesCompressedArray(Bitmap bitmap){
        GetFromBitmap(bitmap);
    }

    public void GetFromBitmap(Bitmap bitmap){
        mData = new int[bitmap.getWidth()*bitmap.getHeight()];
        bitmap.getPixels(mData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public short[] GetYArr(){
        int L = mData.length;
        short result[] = new short[L];
        for(int i = 0; i<L; i++){
            // The weighted sum is truncated, not rounded; the clamp keeps any floating-point drift
            // inside 0..255.
            result[i] = (short)(0.299 * ((mData[i] >> 16) & 0xFF) + 0.587 * ((mData[i] >> 8) & 0xFF) + 0.114 * (mData[i] & 0xFF));
            if(result[i] > 255 || result[i] < 0){ result[i] = (short)Math.min(255,Math.max(result[i],0)); }
        }
        return result;
    }

}
