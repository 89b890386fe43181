/**
 * Loads the panoramas named by the applet parameters image0, image1, ... in order, on its own
 * thread; a loader that the applet no longer holds stops and adds nothing.
 */
public class ImageLoader extends Thread
{
	private final EggApplet applet;
	
	public final void run()
	{
		String name;
		
		// The list ends at the first missing imageN, so a gap hides all later names.
		for (int i=0;(name=applet.getParameter("image"+i)) != null;i++)
		{
			Chunk chunk=new Chunk();
			chunk.setLabel(name);
			
			try {
				new BlockDecoder(new SampleSink(chunk), applet, name).join();
			}
			catch (InterruptedException e) {
				return;
			}
			
			// A newer loader has replaced this one, which stops without adding.
			if (EggApplet.getImageLoader(applet) != this) return;
			if (chunk.getBytes() != null) applet.addChunk(chunk);
		}
		
		applet.loadingDone();
	}
	
	public ImageLoader(EggApplet a)
	{
		applet=a;
		// The thread starts inside the constructor, like BlockDecoder's.
		start();
	}
}
