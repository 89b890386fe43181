// Holds a byte buffer together with an origin and a label
public class Chunk
{
	private byte[] bytes;
	private int originX;
	private int originY;
	private String label;
	
	public final byte[] getBytes(){return bytes;}
	public final void setBytes(byte[] b){bytes=b;}
	public final int getOriginX(){return originX;}
	public final int getOriginY(){return originY;}
	
	/**
	 * Takes y before x, the reverse of the constructor's order, so setOrigin(3, 5) sets originX to
	 * 5 and originY to 3.
	 */
	public final void setOrigin(int y, int x)
	{
		originX=x;
		originY=y;
	}
	
	public final void setLabel(String L){label=L;}
	public final String getLabel(){return label;}
	
	public Chunk(byte[] b, int x, int y, String l)
	{
		bytes=b;
		originX=x;
		originY=y;
		label=l;
	}
	
	/**
	 * Leaves bytes null, so getBytes returns null until setBytes is called, and starts the label
	 * empty rather than null.
	 */
	public Chunk()
	{
		this(null,0x1a,-0x40,"");
	}
}
