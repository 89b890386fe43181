// Arcsine tables for RotatedImage, in its angle unit where 4096 stands for 90 degrees
public class AngleTable
{
	// coarse[j] is asin(sqrt(j/4096)); fine[j] is asin(sqrt(j/2^20)), for the small angles.
	public static final int[] coarse=table(4096);
	public static final int[] fine=table(1<<20);
	
	private static int[] table(double scale)
	{
		int[] t=new int[4097];
		
		// 8192/PI turns radians into the unit: asin(1), which is PI/2, gives 4096.
		for (int j=0;j<t.length;j++) t[j]=(int)Math.round(Math.asin(Math.sqrt(j/scale))*8192/Math.PI);
		
		return t;
	}
}
