/*
 * An image button at layout slot 1 that advances to the next image. A press loads the next image,
 * shows the pressed image when one exists and refreshes the applet. Releasing zeroes both rotation
 * rates, so the view stops turning. Mouse movement clears the logo flag.
 */
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;

public class NextButton extends Panel {

    private boolean pressed;
    private final EggApplet applet;

    public final Dimension getPreferredSize() {
        return EggApplet.getNextButtonSize(applet);
    }

    public final void setLocation(int x, int y) {
        super.setLocation(EggApplet.getLayoutPositions(applet)[1], 0);
    }

    public final void paint(Graphics g) {
        if (pressed) {
            g.drawImage(EggApplet.getNextPressedImage(applet), 0, 0, null);
        } else {
            g.drawImage(EggApplet.getNextImage(applet), 0, 0, null);
        }
    }

    public final boolean mouseDown(Event e, int x, int y) {
        // The next image is requested first, and the applet refresh comes at the end of this
        // handler.
        EggApplet.loadNextImage(applet);
        if (EggApplet.getNextPressedImage(applet) != null) {
            pressed = true;
            repaint();
        }
        applet.refresh();
        return true;
    }

    public final boolean mouseUp(Event e, int x, int y) {
        // These are the rates that ViewPanel sets from presses and drags, and zeroing them ends
        // any motion when the button is released.
        EggApplet.setRotationX(applet, 0);
        EggApplet.setRotationY(applet, 0);
        pressed = false;
        repaint();
        return true;
    }

    public final boolean mouseMove(Event e, int x, int y) {
        if (EggApplet.isLogoShown(applet)) {
            EggApplet.setLogoShown(applet, false);
            EggApplet.getNextButton(applet).repaint();
            EggApplet.getViewPanel(applet).repaint();
        }
        return true;
    }

    public NextButton(EggApplet eggApplet) {
        applet = eggApplet;
        pressed = false;
        setLocation(EggApplet.getLayoutPositions(applet)[1], 0);
        // The button takes the normal image's size, and the pressed image is drawn at the same
        // origin without resizing.
        setSize(
                EggApplet.getNextImage(applet).getWidth(null),
                EggApplet.getNextImage(applet).getHeight(null)
        );
    }
}
