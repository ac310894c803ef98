/*
 * Wraps a bitmap together with per-pixel short weights from ARGBBytes.GetWeightFromPixels and
 * keeps the bitmap's dimensions. Without a bitmap the weights stay empty and the size stays 0x0,
 * and after Dispose getWeightData returns null.
 */
package com.selrovik.instashake;

import android.graphics.Bitmap;

public class WImage 
{
	protected short[] mData=new short[0];
	protected int mWidth=0,mHeight=0;
	protected Bitmap mSourceImage;
	
	
	public WImage()
	{
		mSourceImage=null;
	}

	
	public WImage(Bitmap Image)
	{
		mSourceImage = Image;
		if (Image != null)
		{
			mWidth = Image.getWidth();
			mHeight = Image.getHeight();
			
			final ARGBBytesCompressedArray Pixels= new ARGBBytesCompressedArray(Image);
			
			mData=ARGBBytes.GetWeightFromPixels(Pixels);
			
			// Requests a collection now that the temporary pixel array is no longer referenced.
			System.gc();
		}
	}
	
	
	public void Dispose()
	{
		mData=null;
		if (mSourceImage != null)
		{
			mSourceImage = null;
		}
		System.gc();
	}
	
	public int getWidth()
	{
		return mWidth;
	}
	
	public int getHeight()
	{
		return mHeight;
	}
	
	public short[] getWeightData()
	{
		return mData;
	}
	
	public Bitmap getSourceImage()
	{
		return mSourceImage;
	}
	
	/**
	 * Only shrinks, keeping the aspect ratio; the height is checked after the width has been fitted.
	 */
	public static SizeF AspectFitToSize(SizeF ImageSize,SizeF FrameSize)
	{
			SizeF result= new SizeF(0,0);
			
			// A frame dimension of zero or less gives 0x0. For a 300x600 image in a 200x200 frame,
			// the width step gives 200x400 and the height step, at scale 2, gives 100x200.
			if ((FrameSize.width>0)&&(FrameSize.height>0))
			{
				SizeF f= new SizeF(ImageSize);
				
				if (FrameSize.width<ImageSize.width)
				{
					float Scale=ImageSize.width/FrameSize.width;
					f.width=ImageSize.width/Scale;
					f.height=ImageSize.height/Scale;					
				}

				if (FrameSize.height<f.height)
				{
					float Scale=f.height/FrameSize.height;
					f.width=f.width/Scale;
					f.height=f.height/Scale;
				}
			
				result=f;
			}
		
			return result;
	}
	
}
