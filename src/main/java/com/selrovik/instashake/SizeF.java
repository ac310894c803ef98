/*
 * A mutable float width/height pair with helpers for shrink-to-fit sizing, for reading a bitmap's
 * size, and for converting a RectF to and from a double array ordered left, top, right, bottom.
 */
package com.selrovik.instashake;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class SizeF 
{
	public float height=0,width=0;
	
	public SizeF(){}
	
	public SizeF(float w,float h)
	{
		width=w;
		height=h;
	}
	
	public SizeF(SizeF source)
	{
		width=source.width;
		height=source.height;
	}

	public static SizeF AspectFitToSize(SizeF ImageSize,SizeF FrameSize)
	{
			SizeF f= new SizeF(ImageSize);
			
			// A frame dimension of zero or less yields 0x0. The size only ever shrinks: a 400x300
			// image in a 200x200 frame is scaled by 2 to 200x150, and the height check then finds
			// that it fits.
			if ((FrameSize.width>0)&&(FrameSize.height>0))
			{
				if (FrameSize.width<f.width)
				{
					float Scale=f.width/FrameSize.width;
					f.width/=Scale;
					f.height/=Scale;					
				}

				if (FrameSize.height<f.height)
				{
					float Scale=f.height/FrameSize.height;
					f.width/=Scale;
					f.height/=Scale;
				}
			}
			else f=new SizeF(0,0);
		
			return f;
	}
	
	public static SizeF GetBitmapSize(Bitmap Image)
	{
		if (Image!=null)
			return new SizeF(Image.getWidth(),Image.getHeight());
		else return new SizeF(0,0);
	}
	
	public static double[] RectToDoubleArray(RectF R)
	{
		double[] result=new double[4];
		result[0]=R.left;
		result[1]=R.top;
		result[2]=R.right;
		result[3]=R.bottom;		
		return result;
	}
	
	public static RectF DoubleArrayToRect(double[] Arr)
	{
		return new RectF((float)Arr[0],(float)Arr[1],(float)Arr[2],(float)Arr[3]);
	}
	
}
