import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Stands in for the browser or applet viewer that hosts EggApplet: reads the applet's width, height
 * and parameters from a properties file, whose folder is the document base, shows the applet in a
 * window, then calls init() and start(). Closing the window stops the applet and exits.
 */
public class AppletFrame implements AppletStub
{
	private final Properties properties=new Properties();
	private final URL documentBase;
	
	public static void main(String[] args) throws IOException
	{
		show(new File(args.length > 0 ? args[0] : "example/applet.properties"));
	}
	
	static EggApplet show(File file) throws IOException
	{
		AppletFrame stub=new AppletFrame(file);
		EggApplet applet=new EggApplet();
		applet.setStub(stub);
		// The width and height properties are required; without them parseInt throws before any
		// window opens.
		applet.setPreferredSize(new Dimension(Integer.parseInt(stub.getParameter("width")), Integer.parseInt(stub.getParameter("height"))));
		
		Frame frame=new Frame("EggApplet");
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
		
		// init runs only after the frame is packed and shown, because it reads the applet's size
		// and the laid-out label's position.
		applet.init();
		applet.start();
		return applet;
	}
	
	AppletFrame(File file) throws IOException
	{
		try (InputStream in=new FileInputStream(file)) {
			properties.load(in);
		}
		// The folder's URL ends in a slash, so image names resolve inside that folder.
		documentBase=file.getAbsoluteFile().getParentFile().toURI().toURL();
	}
	
	public boolean isActive(){return true;}
	public URL getDocumentBase(){return documentBase;}
	public URL getCodeBase(){return documentBase;}
	public String getParameter(String name){return properties.getProperty(name);}
	// Images are loaded through the Toolkit, so the applet needs no context.
	public AppletContext getAppletContext(){return null;}
	/**
	 * Resizes are ignored; the window keeps its packed size.
	 */
	public void appletResize(int width, int height){}
}
