import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Decodes a byte stream in 16-byte blocks on its own thread while a StreamLoader fills data;
 * available and worker are volatile, as the loader changes them while run polls them.
 */
public class BlockDecoder extends Thread
{
	private byte[] data=null;
	private volatile StreamLoader worker;
	private int offset, length, pending;
	private volatile int available;
	private EggApplet applet;
	private SampleSink sink;
	private String url;
	
	// Keys xored into each word of a block after it has been rotated.
	private int key0=-306550694, key1=-949268952, key2=-1268327786, key3=-1879144036;
	
	private final void clearWorker()
	{
		worker=null;
	}
	
	// Replaces every space with "%20".
	private final String encodeSpaces(String s)
	{
		int i;
		String t="";
		
		for (i=0;i<s.length();i++) {
			if (s.charAt(i) != ' ') t=t+s.charAt(i);
			else t=t+"%20";
		}
		
		return t;
	}
	
	public final void run()
	{
		int i;
		DataInputStream dis;
		int x0,x1,x2,x3;
		int tail;
		
		try {
			worker = new StreamLoader(this);
			worker.start();
			
			// Wait for the worker to load an initial buffer; one that ends without a buffer failed.
			while (available == 0 && worker != null) Thread.sleep(50);
			if (data == null) throw new IOException("No data from "+url);
			
			// The stream is built once over the array present now, so later loader writes must
			// land in this same array, not a new one.
			dis = new DataInputStream(new ByteArrayInputStream(data));
			
			// Decode full 16-byte blocks.
			while (offset < length-16)
			{
				// A worker that ends first leaves the stream cut short.
				while ((available - offset) < 16 && worker != null) Thread.sleep(100);
				if ((available - offset) < 16) throw new EOFException("Stream ended at "+available+" bytes");
				
				// readInt is big-endian, so bytes 0..3 of the block form x0 with byte 0 as the
				// high byte.
				x0=dis.readInt();
				x1=dis.readInt();
				x2=dis.readInt();
				x3=dis.readInt();
				
				// Rotate left, xor data with key
				x0=((x0<<3)|(x0>>>29)) ^      key0;
				x1=((x1<<15)|(x1>>>17)) ^     key1;
				x2=((x2<<19)|(x2>>>13)) ^     key2;
				x3=((x3<<25)|(x3>>>7)) ^      key3;
				
				sink.writeWord(x0);
				sink.writeWord(x1);
				sink.writeWord(x2);
				sink.writeWord(x3);
				
				offset += 16;
			}
			
			// 'i' is now the number of bytes remaining.
			i=length - offset;
			
			// Note that we do this with "available" instead of "length", since
			// available increases as the worker downloads more data, while
			// length does NOT change during that time.
			while ((available - offset) < i && worker != null) Thread.sleep(100);
			if ((available - offset) < i) throw new EOFException("Stream ended at "+available+" bytes");
			
			// The tail reads whole words even when fewer bytes remain; for i of 13 it reads four
			// words and tail is 1.
			x0=x1=x2=x3=0;
			
			if (i > 12) {
				x0=dis.readInt();
				x1=dis.readInt();
				x2=dis.readInt();
				x3=dis.readInt();
				
				// Rotate left, xor data with key
				x0=((x0<<3)|(x0>>>29)) ^      key0;
				x1=((x1<<15)|(x1>>>17)) ^     key1;
				x2=((x2<<19)|(x2>>>13)) ^     key2;
				x3=((x3<<25)|(x3>>>7)) ^      key3;
				tail=i-12;
				
				sink.writeWord(x0);
				sink.writeWord(x1);
				sink.writeWord(x2);
				sink.writeLast(x3,tail);
			}
			else if (i > 8) {
				x0=dis.readInt();
				x1=dis.readInt();
				x2=dis.readInt();
				
				// Rotate left, xor data with key
				x0=((x0<<3)|(x0>>>29)) ^      key0;
				x1=((x1<<15)|(x1>>>17)) ^     key1;
				x2=((x2<<19)|(x2>>>13)) ^     key2;
				
				tail=i-8;
				
				sink.writeWord(x0);
				sink.writeWord(x1);
				sink.writeLast(x2,tail);
			}
			else if (i > 4) {
				x0=dis.readInt();
				x1=dis.readInt();
				
				// Rotate left, xor data with key
				x0=((x0<<3)|(x0>>>29)) ^      key0;
				x1=((x1<<15)|(x1>>>17)) ^     key1;
				
				tail=i-4;
				
				sink.writeWord(x0);
				sink.writeLast(x1,tail);
			}
			else {
				x0=dis.readInt();
				
				// Rotate left, xor data with key
				x0=((x0<<3)|(x0>>>29)) ^      key0;
				
				sink.writeLast(x0,i);
			}
		}
		catch (IOException e) {
			System.out.println("IOException caught: "+e);
		}
		catch (InterruptedException e) {
			System.out.println("InterruptedException caught: "+e);
		}
		
		// Reached after an exception too, so the sink is finished even when decoding stops early.
		sink.finish();
	}
	
	public BlockDecoder(SampleSink s, EggApplet a, String u)
	{
		applet=a;
		sink=s;
		url=u;
		offset=0;
		available=0;
		pending=0;
		// The thread starts inside the constructor, so every field run uses must be assigned
		// before this call.
		start();
	}
	
	// Accessors used by other classes.
	
	public static final String encodeSpacesOf(BlockDecoder decoder, String s){return decoder.encodeSpaces(s);}
	public static final void clearWorkerOf(BlockDecoder decoder){decoder.clearWorker();}
	/**
	 * The setters let another class swap the keys; a change during run affects only blocks decoded
	 * after it.
	 */
	public static final int getKey0(BlockDecoder decoder){return decoder.key0;}
	public static final int setKey0(BlockDecoder decoder, int i){return (decoder.key0=i);}
	public static final int getKey1(BlockDecoder decoder){return decoder.key1;}
	public static final int setKey1(BlockDecoder decoder, int i){return (decoder.key1=i);}
	public static final int getKey2(BlockDecoder decoder){return decoder.key2;}
	public static final int setKey2(BlockDecoder decoder, int i){return (decoder.key2=i);}
	public static final int getKey3(BlockDecoder decoder){return decoder.key3;}
	public static final int setKey3(BlockDecoder decoder, int i){return (decoder.key3=i);}
	public static final int getLength(BlockDecoder decoder){return decoder.length;}
	public static final int setLength(BlockDecoder decoder, int i){return (decoder.length=i);}
	public static final int subtractLength(BlockDecoder decoder, int i){return (decoder.length-=i);}
	public static final EggApplet getApplet(BlockDecoder decoder){return decoder.applet;}
	public static final SampleSink getSink(BlockDecoder decoder){return decoder.sink;}
	public static final String getUrl(BlockDecoder decoder){return decoder.url;}
	public static final byte[] getData(BlockDecoder decoder){return decoder.data;}
	public static final byte[] setData(BlockDecoder decoder, byte[] b){return (decoder.data=b);}
	public static final int getAvailable(BlockDecoder decoder){return decoder.available;}
	public static final int addAvailable(BlockDecoder decoder, int i){return (decoder.available+=i);}
}
