import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Shows a panorama that the user spins with the mouse, over a row of image buttons and a choice of
 * the loaded panoramas; the other classes reach its state through the static accessors.
 */
public class EggApplet extends Applet implements Runnable
{
	// Images named by the parameters; the pressed, hover and background ones may be null.
	private Image prevImage, prevPressedImage, nextImage, nextPressedImage, toggleImage, toggleHoverImage;
	private Image frameImage, framePressedImage, resetImage, resetPressedImage, logoImage, backgroundImage;
	
	private PressablePanel prevButton;
	private NextButton nextButton;
	private ToggleButton toggleButton;
	private FrameButton frameButton;
	private ResetButton resetButton;
	private ImagePanel imagePanel;
	private Label loadingLabel;
	private ChoicePanel choicePanel;
	private ViewPanel viewPanel;
	private ControlPanel controlPanel;
	
	// x of the row's slots: 0 prev, 1 next, 2 toggle, 3 frame, 4 choice, 5 reset, 6 background.
	private int[] layoutPositions=new int[7];
	// The height of the choice and of its panel.
	private int choiceHeight=20, controlPanelY;
	private Dimension viewSize, controlPanelSize;
	
	// The view is rendered into pixels, which the producer turns into the image drawn offscreen.
	private int[] pixels;
	private MemoryImageSource offscreenProducer;
	private Image offscreenImage;
	private Graphics offscreenGraphics;
	private RotatedImage renderer;
	
	// Heading and pitch in degrees; the rotations are the spin speeds that a drag sets.
	private double heading, pitch, rotationX, rotationY;
	private int zoom;
	private boolean logoShown;
	private int logoX, logoY, labelX, labelY;
	private String loadingText="Loading next image...";
	
	private ImageLoader imageLoader;
	Vector<Chunk> chunks=new Vector<Chunk>();
	// listed counts the names in the choice, which stay there when the chunks are loaded again.
	private int selectedIndex, listed;
	private Thread spinner;
	
	public void init()
	{
		MediaTracker tracker=new MediaTracker(this);
		// Only the pressed, hover and background images may be missing; init reads the sizes of
		// the others and would fail on null.
		prevImage=image("prev", tracker);
		prevPressedImage=image("prevPressed", tracker);
		nextImage=image("next", tracker);
		nextPressedImage=image("nextPressed", tracker);
		toggleImage=image("toggle", tracker);
		toggleHoverImage=image("toggleHover", tracker);
		frameImage=image("frame", tracker);
		framePressedImage=image("framePressed", tracker);
		resetImage=image("reset", tracker);
		resetPressedImage=image("resetPressed", tracker);
		logoImage=image("logo", tracker);
		backgroundImage=image("background", tracker);
		// Until an image has loaded, its getWidth and getHeight return -1, so every size below
		// depends on this wait.
		waitFor(tracker);
		
		// The control row is as high as the tallest button, and the view fills the rest.
		int width=getSize().width;
		int rowHeight=0;
		for (Image i : new Image[] {prevImage, nextImage, toggleImage, frameImage, resetImage})
			rowHeight=Math.max(rowHeight, i.getHeight(null));
		// With a height of 208 and 16-pixel buttons, the view is 192 high.
		controlPanelY=getSize().height-rowHeight;
		viewSize=new Dimension(width, controlPanelY);
		controlPanelSize=new Dimension(width, rowHeight);
		layoutPositions[1]=prevImage.getWidth(null);
		layoutPositions[2]=layoutPositions[1]+nextImage.getWidth(null);
		layoutPositions[3]=layoutPositions[2]+toggleImage.getWidth(null);
		// The background sits at the right edge; without one, slot 6 is the full width.
		layoutPositions[6]=width-(backgroundImage == null ? 0 : backgroundImage.getWidth(null));
		// Reset sits directly left of the background.
		layoutPositions[5]=layoutPositions[6]-resetImage.getWidth(null);
		
		pixels=new int[width*controlPanelY];
		// The scan width equals the view width, so pixel x, y is pixels[y*width+x].
		offscreenProducer=new MemoryImageSource(width, controlPanelY, pixels, 0, width);
		offscreenImage=new BufferedImage(width, controlPanelY, BufferedImage.TYPE_INT_RGB);
		offscreenGraphics=offscreenImage.getGraphics();
		// A blank panorama is shown until the first one arrives.
		renderer=new RotatedImage(new BufferedImage(4, 1, BufferedImage.TYPE_INT_RGB), width, controlPanelY, 26, -64);
		// A quarter turn across the view.
		zoom=width/2;
		// The logo is centred in the view, and the loading text starts 16 pixels below it, aligned
		// with its left edge.
		logoX=(width-logoImage.getWidth(null))/2;
		logoY=(controlPanelY-logoImage.getHeight(null))/2;
		labelX=logoX;
		labelY=logoY+logoImage.getHeight(null)+16;
		
		viewPanel=new ViewPanel(this);
		prevButton=new PressablePanel(this);
		nextButton=new NextButton(this);
		toggleButton=new ToggleButton(this);
		frameButton=new FrameButton(this);
		resetButton=new ResetButton(this);
		loadingLabel=new Label(loadingText);
		choicePanel=new ChoicePanel(this);
		// Without a background, imagePanel stays null and so does getImagePanel.
		if (backgroundImage != null) imagePanel=new ImagePanel(this);
		controlPanel=new ControlPanel(this);
		add(viewPanel);
		add(controlPanel);
		validate();
		
		// The choice starts right of the loading label, where the row's flow layout put it.
		layoutPositions[4]=loadingLabel.getX()+loadingLabel.getWidth();
		// The first validate placed the label; invalidating and validating again lets the choice
		// panel take its width from the slot just set.
		controlPanel.invalidate();
		validate();
		
		// The loader starts its thread at once and calls addChunk, so every component that
		// addChunk touches must exist first.
		imageLoader=new ImageLoader(this);
	}
	
	public void start()
	{
		// Each start makes a new thread; stop clears the field, and the old loop ends at its next
		// check, within 40 ms.
		spinner=new Thread(this);
		spinner.start();
	}
	
	public void stop()
	{
		spinner=null;
	}
	
	// Spins the view while a drag has set a speed.
	public void run()
	{
		while (spinner == Thread.currentThread())
		{
			if (rotationX != 0 || rotationY != 0) {
				// One correction keeps the heading in range for speeds up to 180 a step: 179 plus
				// 5 gives 184, then -176.
				heading+=rotationX;
				// RotatedImage needs the heading within -180..180.
				if (heading > 180) heading-=360;
				else if (heading < -180) heading+=360;
				// Pitch is not bounded here; painting the view brings it back within range.
				pitch+=rotationY;
				viewPanel.repaint();
			}
			
			try {
				Thread.sleep(40);
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}
	
	public void refresh()
	{
		viewPanel.repaint();
	}
	
	/**
	 * Shows the selected chunk from the start; a selection that is not loaded yet is applied when
	 * its chunk arrives.
	 */
	public void applySelection()
	{
		// A selection past the loaded chunks waits; addChunk applies it when that chunk arrives.
		if (selectedIndex >= chunks.size()) return;
		
		Chunk chunk=chunks.elementAt(selectedIndex);
		MediaTracker tracker=new MediaTracker(this);
		Image image=Toolkit.getDefaultToolkit().createImage(chunk.getBytes());
		tracker.addImage(image, 0);
		// This blocks the caller, either the loader or the event thread, until the image is
		// decoded.
		waitFor(tracker);
		
		renderer=new RotatedImage(image, viewSize.width, viewSize.height, chunk.getOriginX(), chunk.getOriginY());
		heading=0;
		pitch=0;
	}
	
	// Adds a loaded chunk, lists a new name in the choice, and shows the chunk if it is selected.
	final void addChunk(Chunk chunk)
	{
		chunks.addElement(chunk);
		
		// After clearImages the chunks reload but listed keeps its count, so names already in the
		// choice are not added again: with two listed, the reloaded first chunk gives size 1 and
		// adds nothing.
		if (chunks.size() > listed) {
			choicePanel.addItem(chunk.getLabel());
			listed++;
		}
		
		// Only the chunk at the selected index is applied, so chunks that load later leave the
		// current view alone.
		if (chunks.size()-1 == selectedIndex) {
			applySelection();
			refresh();
		}
	}
	
	// Drops the choice's placeholder and the loading label when the first load ends.
	final void loadingDone()
	{
		// The rest runs once: after a reload the label is already gone and nothing is removed
		// again.
		if (loadingLabel == null) return;
		
		// While loading, the placeholder is the last item, after every listed name.
		choicePanel.removeLastItem();
		controlPanel.remove(loadingLabel);
		loadingLabel=null;
	}
	
	// Selects the loaded chunk d places on, wrapping, in the applet and the choice, and applies it.
	private void step(int d)
	{
		int n=chunks.size();
		if (n == 0) return;
		
		// Adding n keeps the result non-negative for d of -1: from 0 of 3 it gives 2. This holds
		// only for d no less than -n.
		selectedIndex=(selectedIndex+d+n)%n;
		choicePanel.selectIndex(selectedIndex);
		applySelection();
	}
	
	// The image that a parameter names relative to the document base, or null without one.
	private Image image(String parameter, MediaTracker tracker)
	{
		String name=getParameter(parameter);
		if (name == null) return null;
		
		try {
			Image i=Toolkit.getDefaultToolkit().getImage(new URL(getDocumentBase(), name));
			tracker.addImage(i, 0);
			return i;
		}
		catch (MalformedURLException e) {
			// A malformed name is treated like a missing parameter.
			System.out.println("MalformedURLException caught: "+e);
			return null;
		}
	}
	
	private static void waitFor(MediaTracker tracker)
	{
		try {
			tracker.waitForAll();
		}
		catch (InterruptedException e) {
			// An interrupted wait returns early, so some sizes may still be unknown.
			System.out.println("InterruptedException caught: "+e);
		}
	}
	
	private static Dimension sizeOf(Image i)
	{
		return new Dimension(i.getWidth(null), i.getHeight(null));
	}
	
	// Accessors used by other classes.
	
	public static final int[] getLayoutPositions(EggApplet applet){return applet.layoutPositions;}
	public static final int getChoiceHeight(EggApplet applet){return applet.choiceHeight;}
	public static final int getControlPanelY(EggApplet applet){return applet.controlPanelY;}
	public static final Dimension getViewSize(EggApplet applet){return applet.viewSize;}
	public static final Dimension getControlPanelSize(EggApplet applet){return applet.controlPanelSize;}
	/**
	 * The choice spans from the slot after the loading label up to the reset button.
	 */
	public static final Dimension getChoicePanelSize(EggApplet applet){return new Dimension(applet.layoutPositions[5]-applet.layoutPositions[4], applet.choiceHeight);}
	public static final Dimension getPrevButtonSize(EggApplet applet){return sizeOf(applet.prevImage);}
	public static final Dimension getNextButtonSize(EggApplet applet){return sizeOf(applet.nextImage);}
	public static final Dimension getToggleSize(EggApplet applet){return sizeOf(applet.toggleImage);}
	public static final Dimension getFrameSize(EggApplet applet){return sizeOf(applet.frameImage);}
	public static final Dimension getResetButtonSize(EggApplet applet){return sizeOf(applet.resetImage);}
	/**
	 * Needs a background image, since sizeOf reads the image directly.
	 */
	public static final Dimension getImagePanelSize(EggApplet applet){return sizeOf(applet.backgroundImage);}
	public static final Image getPrevImage(EggApplet applet){return applet.prevImage;}
	public static final Image getPrevPressedImage(EggApplet applet){return applet.prevPressedImage;}
	public static final Image getNextImage(EggApplet applet){return applet.nextImage;}
	public static final Image getNextPressedImage(EggApplet applet){return applet.nextPressedImage;}
	public static final Image getToggleImage(EggApplet applet){return applet.toggleImage;}
	public static final Image getToggleHoverImage(EggApplet applet){return applet.toggleHoverImage;}
	public static final Image getFrameImage(EggApplet applet){return applet.frameImage;}
	public static final Image getFramePressedImage(EggApplet applet){return applet.framePressedImage;}
	public static final Image getResetImage(EggApplet applet){return applet.resetImage;}
	public static final Image getResetPressedImage(EggApplet applet){return applet.resetPressedImage;}
	public static final Image getLogoImage(EggApplet applet){return applet.logoImage;}
	public static final Image getBackgroundImage(EggApplet applet){return applet.backgroundImage;}
	public static final PressablePanel getPrevButton(EggApplet applet){return applet.prevButton;}
	public static final NextButton getNextButton(EggApplet applet){return applet.nextButton;}
	public static final ToggleButton getToggleButton(EggApplet applet){return applet.toggleButton;}
	public static final FrameButton getFrameButton(EggApplet applet){return applet.frameButton;}
	public static final ResetButton getResetButton(EggApplet applet){return applet.resetButton;}
	public static final ImagePanel getImagePanel(EggApplet applet){return applet.imagePanel;}
	public static final Label getLoadingLabel(EggApplet applet){return applet.loadingLabel;}
	public static final ChoicePanel getChoiceComponent(EggApplet applet){return applet.choicePanel;}
	public static final ViewPanel getViewPanel(EggApplet applet){return applet.viewPanel;}
	public static final int[] getPixels(EggApplet applet){return applet.pixels;}
	public static final MemoryImageSource getOffscreenProducer(EggApplet applet){return applet.offscreenProducer;}
	public static final Image getOffscreenImage(EggApplet applet){return applet.offscreenImage;}
	public static final Graphics getOffscreenGraphics(EggApplet applet){return applet.offscreenGraphics;}
	public static final RotatedImage getRenderer(EggApplet applet){return applet.renderer;}
	public static final double getHeading(EggApplet applet){return applet.heading;}
	public static final double getPitch(EggApplet applet){return applet.pitch;}
	public static final double setPitch(EggApplet applet, double d){return (applet.pitch=d);}
	public static final int getZoom(EggApplet applet){return applet.zoom;}
	public static final double setRotationX(EggApplet applet, double d){return (applet.rotationX=d);}
	public static final double setRotationY(EggApplet applet, double d){return (applet.rotationY=d);}
	public static final boolean isLogoShown(EggApplet applet){return applet.logoShown;}
	public static final boolean setLogoShown(EggApplet applet, boolean b){return (applet.logoShown=b);}
	public static final int getLogoX(EggApplet applet){return applet.logoX;}
	public static final int getLogoY(EggApplet applet){return applet.logoY;}
	public static final int getLabelX(EggApplet applet){return applet.labelX;}
	public static final int getLabelY(EggApplet applet){return applet.labelY;}
	public static final String getLoadingText(EggApplet applet){return applet.loadingText;}
	public static final ImageLoader getImageLoader(EggApplet applet){return applet.imageLoader;}
	public static final ImageLoader setImageLoader(EggApplet applet, ImageLoader l){return (applet.imageLoader=l);}
	public static final int setSelectedIndex(EggApplet applet, int i){return (applet.selectedIndex=i);}
	/**
	 * listed is not reset, so the names stay in the choice.
	 */
	public static final void clearImages(EggApplet applet){applet.chunks.removeAllElements();}
	public static final void loadNextImage(EggApplet applet){applet.step(1);}
	public static final void loadPreviousImage(EggApplet applet){applet.step(-1);}
}
