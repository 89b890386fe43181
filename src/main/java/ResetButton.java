/*
 * An image button at layout slot 5, on a white background, that restarts image loading. A press
 * empties the applet's images, swaps in a fresh ImageLoader and shows the pressed image while
 * held, if one exists. Release restores the normal image. Mouse movement clears the logo flag and
 * repaints this button and the view.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Like FrameButton, at layout slot 5: a press drops the loaded images and restarts the loader.
 */
public class ResetButton extends Panel {

    private boolean pressed;
    private final EggApplet applet;

    public final Dimension getPreferredSize() {
        return EggApplet.getResetButtonSize(applet);
    }

    public final void setLocation(int x, int y) {
        super.setLocation(EggApplet.getLayoutPositions(applet)[5], 0);
    }

    public final void paint(Graphics g) {
        if (pressed) {
            g.drawImage(EggApplet.getResetPressedImage(applet), 0, 0, null);
        } else {
            g.drawImage(EggApplet.getResetImage(applet), 0, 0, null);
        }
    }

    public final boolean mouseDown(Event e, int x, int y) {
        EggApplet.clearImages(applet);
        // The loader field is cleared and a collection requested before the replacement is built,
        // so the applet holds no reference to the previous loader while the new one starts.
        EggApplet.setImageLoader(applet, null);
        System.gc();
        EggApplet.setImageLoader(applet, new ImageLoader(applet));
        // With no pressed image, pressed stays false and paint keeps drawing the normal image.
        if (EggApplet.getResetPressedImage(applet) != null) {
            pressed = true;
            repaint();
        }
        return true;
    }

    /**
     * Release clears pressed even if it was never set, which simply repaints the normal image.
     */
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

    public ResetButton(EggApplet eggApplet) {
        applet = eggApplet;
        pressed = false;
        setBackground(Color.white);
        setLocation(EggApplet.getLayoutPositions(applet)[5], 0);
        // The reset image must be loaded, since its width and height size the button and an
        // unloaded image reports -1.
        setSize(
                EggApplet.getResetImage(applet).getWidth(null),
                EggApplet.getResetImage(applet).getHeight(null)
        );
    }
}
