import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;

public class PressablePanel extends Panel
{
	private boolean pressed;
	private final EggApplet applet;
	
	public final Dimension getPreferredSize() {return EggApplet.getPrevButtonSize(applet);}
	
	/**
	 * The requested position is ignored; the panel is always pinned at layout slot 0 with y 0.
	 */
	public final void setLocation(int x, int y) {super.setLocation(EggApplet.getLayoutPositions(applet)[0], 0);}
	
	public final void paint(Graphics g)
	{
		// Repositions on every paint so the panel follows a change in the applet's layout slots.
		setLocation(EggApplet.getLayoutPositions(applet)[0], 0);
		
		if (pressed) g.drawImage(EggApplet.getPrevPressedImage(applet), 0, 0, this);
		else			g.drawImage(EggApplet.getPrevImage(applet), 0, 0, this);
	}
	
	public final boolean mouseDown(Event e, int x, int y)
	{
		EggApplet.loadPreviousImage(applet);
		
		// Without a pressed image the panel keeps showing the released image, but the press is
		// still reported.
		if (EggApplet.getPrevPressedImage(applet) != null) {
			pressed=true;
			repaint();
		}
		
		applet.refresh();
		
		return true;
	}
	
	public final boolean mouseUp(Event e, int x, int y)
	{
		EggApplet.setRotationX(applet, 0);
		EggApplet.setRotationY(applet, 0);
		
		pressed=false;
		repaint();
		
		return true;
	}
	
	public final boolean mouseMove(Event e, int x, int y)
	{
		// Moving the mouse clears the logo flag and repaints the next button and the view, so the
		// logo overlay goes.
		if (EggApplet.isLogoShown(applet)) {
			EggApplet.setLogoShown(applet, false);
			EggApplet.getNextButton(applet).repaint();
			EggApplet.getViewPanel(applet).repaint();
		}
		
		return true;
	}
	
	public PressablePanel(EggApplet a)
	{
		applet=a;
		pressed=false;
		setLocation(EggApplet.getLayoutPositions(applet)[0], 0);
		
		// The released image must already be loaded; an unloaded image reports -1 for its size.
		setSize(EggApplet.getPrevImage(applet).getWidth(null), EggApplet.getPrevImage(applet).getHeight(null));
	}
}
