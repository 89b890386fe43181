/*
 * Draws an image button fixed at layout slot 3 and sized to the frame image. While it is held, it
 * shows a pressed image if one exists. A press empties the applet's images and replaces its image
 * loader, and mouse movement clears the logo flag.
 */
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Image button; a press drops the loaded images and starts a new ImageLoader.
 */
public class FrameButton extends Panel {

    private boolean pressed;
    private final EggApplet applet;

    public final Dimension getPreferredSize() {
        return EggApplet.getFrameSize(applet);
    }

    public final void setLocation(int x, int y) {
        super.setLocation(EggApplet.getLayoutPositions(applet)[3], 0);
    }

    public final void paint(Graphics g) {
        if (pressed) {
            g.drawImage(EggApplet.getFramePressedImage(applet), 0, 0, null);
        } else {
            g.drawImage(EggApplet.getFrameImage(applet), 0, 0, null);
        }
    }

    public final boolean mouseDown(Event e, int x, int y) {
        // The old loader reference is dropped and a collection is requested before the new
        // ImageLoader is built, so the applet no longer refers to the old loader while its
        // replacement starts.
        EggApplet.clearImages(applet);
        EggApplet.setImageLoader(applet, null);
        System.gc();
        EggApplet.setImageLoader(applet, new ImageLoader(applet));
        // Without a pressed image, pressed stays false and paint keeps drawing the normal frame
        // image.
        if (EggApplet.getFramePressedImage(applet) != null) {
            pressed = true;
            repaint();
        }
        return true;
    }

    public final boolean mouseUp(Event e, int x, int y) {
        pressed = false;
        repaint();
        return true;
    }

    public final boolean mouseMove(Event e, int x, int y) {
        if (EggApplet.isLogoShown(applet)) {
            EggApplet.setLogoShown(applet, false);
            repaint();
            EggApplet.getViewPanel(applet).repaint();
        }
        return true;
    }

    public FrameButton(EggApplet eggApplet) {
        applet = eggApplet;
        pressed = false;
        setLocation(EggApplet.getLayoutPositions(applet)[3], 0);
        // The frame image must be non-null here, and an image that has not finished loading
        // reports -1 for both width and height.
        setSize(
                EggApplet.getFrameImage(applet).getWidth(null),
                EggApplet.getFrameImage(applet).getHeight(null)
        );
    }
}
