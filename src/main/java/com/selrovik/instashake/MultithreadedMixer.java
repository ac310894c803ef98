/*
 * Blends two equally sized ARGB pixel arrays into a shared result array. Each pixel gets a
 * geometric position Pos in 0..1, which is compared with a band of width ImageMixer.DELTA centred
 * on 1-BasePos; the pixel then takes the first image, the second image or a linear mix of the two.
 * The multithreaded methods start a thread for rows 0..Height/2-1 while the calling thread fills
 * the remaining rows. The two threads write disjoint slices of result, and every array must hold
 * at least Width*Height entries.
 */
package com.selrovik.instashake;

public class MultithreadedMixer 
{
	public static void voidInterpolateTopLeftToBottomRightMultithreaded(final ARGBBytesCompressedArray Im1Data,
			final ARGBBytesCompressedArray Im2Data,
			final int Height,
			final int Width,
			final float Pos,
			final int[] result)
	{
		// The worker thread takes the top Height/2 rows: for Height=5 it fills rows 0-1 and the
		// caller fills rows 2-4.
		Thread thread = new Thread() 
				{
	    			public void run() 
	    			{
	    				voidInterpolateTopLeftToBottomRight(result,Im1Data, Im2Data,Pos,Height,Width,0,Height/2);

	    			}
	    		};
	    	thread.start();
	    	voidInterpolateTopLeftToBottomRight(result, Im1Data, Im2Data, Pos, Height, Width, Height/2, Height-Height/2);
	    	 try {
	    		 // Waits so that result is complete on return; if the wait is interrupted, the
	    		 // trace is printed and the method returns without waiting further.
	    		 thread.join();
	    		} 
	    	 catch (InterruptedException e) 
	    	 {
	    		  e.printStackTrace();
	    	 }
	}
	
	public static void voidInterpolateTopLeftToBottomRight(int[] result,final ARGBBytesCompressedArray Im1Bytes,
			final ARGBBytesCompressedArray Im2Bytes,final float BasePos,final int Height,final int Width,final int StartHeight,final int HLenght)
	{
		// At or beyond either end, the slice is copied straight from one image with no distance
		// maths.
		if ((BasePos<=0)||(BasePos>=1))
		{
			int iStart=StartHeight*Width;
			int iEnd=(StartHeight+HLenght)*Width;
			
			if (BasePos <= 0)
				for (int i=iStart;i<iEnd;i++)
					result[i] = Im1Bytes.mData[i];
			else
				for (int i=iStart;i<iEnd;i++)
					result[i] = Im2Bytes.mData[i];
		}
		else
		{
			// Pixels with Pos below Min keep image 1 and those above Max take image 2, so raising
			// BasePos lowers the band and lets image 2 cover more pixels.
			final float Min=1-BasePos-ImageMixer.DELTA/2;
			final float Max=1-BasePos+ImageMixer.DELTA/2;
			float D1,D2,Pos;
			int R1,G1,B1,R3,G3,B3;
			
			// p advances once per pixel in every branch, so it always equals i*Width+j.
			int p=StartHeight*Width;
			for (int i=StartHeight;i<(StartHeight+HLenght);i++)
				for (int j=0;j<Width;j++)
				{
					// D1 is the distance to row Height, column 0, and D2 is the distance to row 0,
					// column Width. Pos=D2/(D1+D2) is near 1 at the first point, near 0 at the
					// second, and 0.5 where the two distances are equal.
					D1=(Height-i)*(Height-i)+ j*j;
					D2=(Width-j)*(Width-j)+ i*i;
					D1=(float)Math.sqrt(D1);
					D2=(float)Math.sqrt(D2);
					Pos=1-D1/(D2+D1);
					if (Pos<Min)
					{
						result[p]=Im1Bytes.mData[p];
						p++;
					}
					else
					{
						if (Pos>Max)
						{
							result[p]=Im2Bytes.mData[p];
							p++;
						}
						else
						{
							// Rescales Pos to a weight across the band, where Min gives 0 and Max
							// gives 1. With red 100 and 200 at weight 0.5,
							// R3=(200-100)*0.5+100=150.
							Pos=(Pos-Min)/ImageMixer.DELTA;
							R1 = (Im1Bytes.mData[p]>>16)& 0xFF;
							G1 = (Im1Bytes.mData[p]>>8)& 0xFF;
							B1 = (Im1Bytes.mData[p])& 0xFF;
							R3=(int)((((Im2Bytes.mData[p]>>16)& 0xFF)-R1)*Pos + R1);
							G3=(int)((((Im2Bytes.mData[p]>>8)& 0xFF)-G1)*Pos + G1);
							B3=(int)(((Im2Bytes.mData[p]& 0xFF)-B1)*Pos+B1);
							// Alpha is forced opaque, and each channel stays within 0..255, so the
							// shifted additions never overlap.
							result[p]=0xFF000000+ (R3<<16)+ (G3<<8)+B3;
							p++;
						}
					}
				}
		}
	}
	
	public static void voidInterpolateCenterToEdgeMultithreaded(final ARGBBytesCompressedArray Im1Data,
			final ARGBBytesCompressedArray Im2Data,
			final int Height,
			final int Width,
			final float Pos,
			final int[] result)
	{
		Thread thread = new Thread() 
				{
	    			public void run() 
	    			{
	    				voidInterpolateCenterToEdge(result,Im1Data, Im2Data,Pos,Height,Width,0,Height/2);

	    			}
	    		};
	    	thread.start();
	    	voidInterpolateCenterToEdge(result, Im1Data, Im2Data, Pos, Height, Width, Height/2, Height-Height/2);
	    	 try {
	    		 thread.join();
	    		} 
	    	 catch (InterruptedException e) 
	    	 {
	    		  e.printStackTrace();
	    	 }
	}	
	
	public static void voidInterpolateCenterToEdge(int[] result,final ARGBBytesCompressedArray Im1Bytes,
			final ARGBBytesCompressedArray Im2Bytes,final float BasePos,final int Height,final int Width,final int StartHeight,final int HLenght)
	{
		if ((BasePos<=0)||(BasePos>=1))
		{
			int iStart=StartHeight*Width;
			int iEnd=(StartHeight+HLenght)*Width;
			
			if (BasePos <= 0)
				for (int i=iStart;i<iEnd;i++)
					result[i] = Im1Bytes.mData[i];
			else
				for (int i=iStart;i<iEnd;i++)
					result[i] = Im2Bytes.mData[i];
		}
		else
		{
			final float Min=1-BasePos-ImageMixer.DELTA/2;
			final float Max=1-BasePos+ImageMixer.DELTA/2;
			int R1,G1,B1,R3,G3,B3;
			float D1,Pos;
			final int CenterX=Width/2;
			final int CenterY=Height/2;
			
			// D2, the centre-to-corner distance, normalises Pos. For Width=100 and Height=80 the
			// centre is (50,40) and D2=sqrt(4100)≈64.0, so Pos is 1 at the centre and 0 at row 0,
			// column 0.
			float D2=(Width-CenterX)*(Width-CenterX)+ (Height-CenterY)*(Height-CenterY);
			D2=(float)Math.sqrt(D2);
						
			int p=StartHeight*Width;
			for (int i=StartHeight;i<(HLenght+StartHeight);i++)
				for (int j=0;j<Width;j++)
				{
					D1=(j-CenterX)*(j-CenterX)+ (i-CenterY)*(i-CenterY);
					D1=(float)Math.sqrt(D1);
					
					Pos=1-D1/D2;
					if (Pos<Min)
					{
						result[p]=Im1Bytes.mData[p];
						p++;
					}
					else
					{
						if (Pos>Max)
						{
							result[p]=Im2Bytes.mData[p];
							p++;
						}
						else
						{
							Pos=(Pos-Min)/ImageMixer.DELTA;
							R1 = (Im1Bytes.mData[p]>>16)& 0xFF;
							G1 = (Im1Bytes.mData[p]>>8)& 0xFF;
							B1 = (Im1Bytes.mData[p])& 0xFF;
							R3=(int)((((Im2Bytes.mData[p]>>16)& 0xFF)-R1)*Pos + R1);
							G3=(int)((((Im2Bytes.mData[p]>>8)& 0xFF)-G1)*Pos + G1);
							B3=(int)(((Im2Bytes.mData[p]& 0xFF)-B1)*Pos+B1);
							result[p]=0xFF000000+ (R3<<16)+ (G3<<8)+B3;
							p++;
						}
					}
				}
		}
		
	}
}
