// Collects the decoded payload of one stream and hands it to the chunk that will hold it
public class SampleSink
{
	private final Chunk chunk;
	private byte[] bytes;
	private int count;
	
	public final void begin(int length)
	{
		// Writes need begin first, and writing more than length bytes runs past the array.
		bytes=new byte[length];
		count=0;
	}
	
	public final void writeWord(int word)
	{
		writeLast(word,4);
	}
	
	// Adds the first n bytes of the word, high byte first.
	public final void writeLast(int word, int n)
	{
		// Minus binds tighter than the shift: writeLast(0x11223344, 2) adds 0x11, then 0x22.
		for (int i=0;i<n;i++) bytes[count++]=(byte)(word>>>24-8*i);
	}
	
	/**
	 * A stream that failed before its header was read leaves the chunk without bytes.
	 */
	public final void finish()
	{
		chunk.setBytes(bytes);
	}
	
	public SampleSink(Chunk c)
	{
		chunk=c;
	}
}
