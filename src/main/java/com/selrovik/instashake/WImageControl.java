package com.selrovik.instashake;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class WImageControl 
{
	protected Bitmap mImage=null;
	protected boolean mImageDirty=true;
	protected boolean mSpecialScale=false;
	protected WImage mWImage=null;
	protected SizeF mSize=new SizeF(1,1);
	
	public Bitmap getImage()
	{
		return mImage;
	}
	
	/**
	 * Always marks the image dirty and disposes and drops the current WImage, even when the same
	 * bitmap is set again.
	 */
	public void setImage(Bitmap pImage)
	{
		if (mImage!=pImage)
		{
			if (mImage!=null)
			{
				mImage=null;
				System.gc();
			}
			
		}
		mImage=pImage;
		
		mImageDirty=true;
		
		if (mWImage!=null)
		{
			mWImage.Dispose();
		}
		mWImage=null;
	}
	
	public void Dispose()
	{
		if (mImage!=null)
		{
			mImage=null;
			System.gc();
		}
		if (mWImage!=null)
			mWImage.Dispose();
		mWImage=null;
	}
	
	/**
	 * Rebuilds lazily when dirty. The flag is cleared even when nothing can be built, so later
	 * calls return the current mWImage, null without an image, until setImage or setSize runs.
	 */
	public WImage getWImage()
	{
		WImage result=null;
		if (mImageDirty)
		{
			mImageDirty=false;
			if ((mImage!=null)&&(mSize.width>0)&&(mSize.height>0))
			{
				if (mWImage!=null)
					mWImage.Dispose();
				// An exact size match skips scaling.
				if ((mSize.width==mImage.getWidth())&&(mSize.height==mImage.getHeight()))
				{
					mWImage= new WImage(mImage);
				}
				else
				{
					
					if (!mSpecialScale)
					{
						// Stretches to mSize without filtering, so the aspect ratio is not kept.
						mWImage= new WImage(Bitmap.createScaledBitmap(mImage,(int)mSize.width,(int)mSize.height,false));
					}
					else
					{
						// Fit the image inside the frame, centered
						SizeF RealSize= SizeF.AspectFitToSize(new SizeF(mImage.getWidth(),mImage.getHeight()), mSize);
						Bitmap NewImage= Bitmap.createBitmap((int)mSize.width,(int)mSize.height,Bitmap.Config.ARGB_8888);
						Canvas C=new Canvas(NewImage);
						Rect SourceRect=new Rect(0,0,mImage.getWidth(),mImage.getHeight());
						// Centres the fitted image. For mSize 200x200 and a 400x200 image this
						// gives (0,50,200,150); the rest of the new bitmap stays transparent.
						Rect DestRect=new Rect((int)((mSize.width-RealSize.width)/2),(int)((mSize.height-RealSize.height)/2),(int)((mSize.width-RealSize.width)/2+RealSize.width),(int)((mSize.height-RealSize.height)/2+RealSize.height));
						C.drawBitmap(mImage, SourceRect, DestRect, null);
						mWImage= new WImage(NewImage);
					}
				}
				result=mWImage;
			}
		}
		else result=mWImage;
		return result;
	}
	
	public SizeF getSize()
	{
		return mSize;
	}
	
	public void setSize(SizeF NewSize)
	{
		if ((NewSize.width!=mSize.width)||(NewSize.height!=mSize.height))
		{
			// NewSize is kept by reference, not copied.
			mSize=NewSize;
			mImageDirty=true;
			if (mWImage!=null)
			{
				mWImage.Dispose();
			}
		}
	}
}
