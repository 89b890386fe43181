import java.awt.Image;
import java.awt.image.PixelGrabber;

// This is a rectangular image rotated and projected onto an arbitrarily-sized rectangular grid
public class RotatedImage
{
	// The image.  imageWidth and imageHeight bound the image.
	public int[] pixels;
	public int imageWidth,imageHeight;
	
	// The grid the image is rendered out onto.
	public int gridWidth,gridHeight;
	
	// Lower bound of the viewing angle, in degrees.
	private int angleMargin=26;
	
	// Negated upper bound of the viewing angle, in degrees.
	private int angleLimit=-64;
	
	/**
	 * a is the lower angle bound and A its negated upper bound, both in degrees.
	 */
	public RotatedImage(Image img, int lx, int ly, int a, int A)
	{
		imageHeight=img.getHeight(null);
		imageWidth=img.getWidth(null);
		gridWidth=lx;
		gridHeight=ly;
		pixels=new int[imageWidth*imageHeight];
		angleMargin=a;
		angleLimit=A;
		
		PixelGrabber pg=new PixelGrabber(img, 0, 0, imageWidth, imageHeight, pixels, 0, imageWidth);
		
		try {
			// On failure the error is printed and pixels stays all zero.
			pg.grabPixels();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns pitch after clamping, so the caller can store the angle actually shown.
	 */
	public final double render(int[] result, double heading, double pitch, int zoom)
	{
		int left=-(gridWidth>>1);
		int y=-(gridHeight>>1);
		int bottom=y+gridHeight;
		// Shift binds looser than plus, so this is (left+gridWidth)>>3, the number of 8-pixel
		// columns right of centre.
		int rightColumns=left+gridWidth>>3;
		
		int iw=imageWidth, ih=imageHeight;
		int[] P=pixels;
		
		// zoom is at least half the grid height, so the half field of view is never over 45
		// degrees.
		if (zoom < -y) zoom=-y;
		
		// Half the vertical field of view, in degrees
		double edge=Math.atan2(-y, zoom) * 180 / Math.PI;
		
		// Keep the viewed band inside the allowed angle range
		if (pitch-edge <= -angleMargin) pitch=edge-angleMargin;
		else if (pitch+edge >= -angleLimit) pitch=-angleLimit-edge;
		
		int C=(int)(Math.cos(pitch*Math.PI/180)*4096);
		int S=(int)(Math.sin(pitch*Math.PI/180)*4096);
		// Angles are scaled so 4096 stands for 90 degrees; a heading of 45 gives e of 2048.
		int e=(int)(heading*4096.0/90.0);
		
		int cols=(gridWidth>>3)+1;
		int rows=(gridHeight>>3)+1;
		int[] mapX=new int[rows*cols];
		int[] mapY=new int[rows*cols];
		// Coordinates are filled from the centre column, so writes go both to row+col and row-col.
		int row=rightColumns;
		
		// Texture coordinates for every 8th pixel, mirrored about the centre column
		for (;y<=bottom;y+=8)
		{
			int rx=zoom*C-y*S>>12;
			int ry=zoom*S+y*C>>7;
			int dist2=y*y+zoom*zoom;
			boolean front=ry > 0;
			int rx2=rx*rx;
			int ry2=ry*ry;
			
			for (int col=0;col<=rightColumns;col++)
			{
				int c2=col*col<<6;
				int across=rx2+c2>>2;
				int total=dist2+c2>>2;
				int angleX=c2<<6 < across ? AngleTable.fine[(c2<<18)/across] : AngleTable.coarse[(c2<<10)/across];
				int angleY=ry2 < total<<4 ? AngleTable.fine[(ry2<<8)/total] : AngleTable.coarse[ry2/total];
				
				mapX[row+col]=(e+angleX)*iw>>2;
				mapX[row-col]=(e-angleX)*iw>>2;
				
				// ty is a 12-bit fixed-point row and is clamped to 0..(ih<<12)-1 so lookups stay
				// inside the image.
				int ty=((front ? angleY : -angleY-1)+angleMargin*4096/90)*ih;
				if (ty < 0) ty=0;
				if (ty >= ih<<12) ty=(ih<<12)-1;
				
				mapY[row+col]=ty;
				mapY[row-col]=ty;
			}
			
			row+=cols;
		}
		
		// Fill each 8x8 cell by interpolating between its corner coordinates
		for (int r=rows-1;r>0;r--)
		{
			for (int c=cols-1;c>0;c--)
			{
				int x00=mapX[(r-1)*cols+c-1];
				int x01=mapX[(r-1)*cols+c];
				int x10=mapX[r*cols+c-1];
				int x11=mapX[r*cols+c];
				int y00=mapY[(r-1)*cols+c-1];
				int y01=mapY[(r-1)*cols+c];
				int y10=mapY[r*cols+c-1];
				int y11=mapY[r*cols+c];
				boolean wrap=false;
				
				// Negative columns are shifted one image width to the right and wrapped
				if ((x00|x10|x01|x11) < 0) {
					x00+=iw<<12;
					x10+=iw<<12;
					x01+=iw<<12;
					x11+=iw<<12;
					wrap=true;
				}
				
				if (wrap) {
					int k=8;
					int t=1;
					
					while (--k >= 0)
					{
						// Each cell is written from its bottom-right pixel leftward and upward; t
						// weights the top corners and k the bottom.
						int at=(r*8-t)*gridWidth+(c*8-1);
						int ya=y00*t+y10*k;
						int yb=y01*t+y11*k;
						int xa=x00*t+x10*k;
						int xb=x01*t+x11*k;
						int dy=ya-yb;
						int dx=xa-xb;
						// Corner weights sum to 8 and steps are one eighth of the span, so a >>18
						// turns the value into a pixel index (12+3+3 bits).
						int ty=(yb<<3)+dy;
						int tx=(xb<<3)+dx;
						
						// The modulo wraps columns that run past the right edge after the shift
						// above.
						result[at--]=P[(ty>>18)*iw+(tx>>18)%iw];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)%iw];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)%iw];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)%iw];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)%iw];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)%iw];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)%iw];
						ty+=dy;
						tx+=dx;
						result[at]=P[(ty>>18)*iw+(tx>>18)%iw];
						
						t++;
					}
				}
				else {
					int k=8;
					int t=1;
					
					while (--k >= 0)
					{
						int at=(r*8-t)*gridWidth+(c*8-1);
						int ya=y00*t+y10*k;
						int yb=y01*t+y11*k;
						int xa=x00*t+x10*k;
						int xb=x01*t+x11*k;
						int dy=ya-yb;
						int dx=xa-xb;
						int ty=(yb<<3)+dy;
						int tx=(xb<<3)+dx;
						
						result[at--]=P[(ty>>18)*iw+(tx>>18)];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)];
						ty+=dy;
						tx+=dx;
						result[at--]=P[(ty>>18)*iw+(tx>>18)];
						ty+=dy;
						tx+=dx;
						result[at]=P[(ty>>18)*iw+(tx>>18)];
						
						t++;
					}
				}
			}
		}
		
		return pitch;
	}
}
