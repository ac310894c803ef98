/*
 * Groups one mix's size, algorithm, position, both images' pixel and weight arrays, and the result
 * array.
 */
package com.selrovik.instashake;

public class MixParamaters 
{
	public int Width;
	public int Height;
    
    public int Alg;
    public float Pos;
    
    public ARGBBytes[] Image1Data; 
    public byte[] Image1WeightData;
    
    public ARGBBytes[] Image2Data;
    public byte[] Image2WeightData;
        
    public ARGBBytes[] result;        
}
