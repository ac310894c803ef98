/*
 * Holds a bitmap's pixels as row-major ARGB ints at index y*Width+x, plus an optional per-pixel
 * short depth buffer, and can rebuild an ARGB_8888 bitmap from the pixels.
 */
package com.selrovik.instashake;

import android.graphics.Bitmap;

import java.util.Arrays;

public class PixelImage 
{
	public int Width=0;
	public int Height=0;
	public int[] Data=null;
	public short[] DepthBuffer=null;
	
	public PixelImage()
	{
		
	}
	
	public PixelImage(Bitmap Img)
	{
		Width=Img.getWidth();
		Height=Img.getHeight();
		DepthBuffer=null;
		Data=new int[Width*Height];
		Img.getPixels(Data, 0, Img.getWidth(), 0, 0, Img.getWidth(), Img.getHeight());
	}
	
	public void OpenDepthBuffer()
	{
		// Sizes the buffer from the current Width and Height; Java zero-fills the new array.
		DepthBuffer=new short[Width*Height];
	}
	
	public void WipeDepthBuffer()
	{
		if (DepthBuffer!=null)
			Arrays.fill(DepthBuffer, (short)0);
	}
	
	public Bitmap GetImage()
	{
		return Bitmap.createBitmap(Data, Width, Height, Bitmap.Config.ARGB_8888);
	}
}
