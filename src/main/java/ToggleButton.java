import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Flips the shared logo flag on click; while the flag is set, the view draws its logo overlay.
 */
public class ToggleButton extends Panel {

    private final EggApplet applet;

    public final Dimension getPreferredSize() {
        return EggApplet.getToggleSize(applet);
    }

    public final void setLocation(int x, int y) {
        super.setLocation(EggApplet.getLayoutPositions(applet)[2], 0);
    }

    public final void paint(Graphics g) {
        // The toggle image is the fallback when no hover image exists.
        if (EggApplet.isLogoShown(applet) && EggApplet.getToggleHoverImage(applet) != null) {
            g.drawImage(EggApplet.getToggleHoverImage(applet), 0, 0, null);
        } else {
            g.drawImage(EggApplet.getToggleImage(applet), 0, 0, null);
        }
    }

    public final boolean mouseDown(Event e, int x, int y) {
        EggApplet.setLogoShown(applet, !EggApplet.isLogoShown(applet));
        repaint();
        EggApplet.getViewPanel(applet).repaint();
        applet.refresh();
        return true;
    }

    /**
     * A plain mouse move over the button clears the logo flag that was just set by a click, the
     * same as moving over any other control.
     */
    public final boolean mouseMove(Event e, int x, int y) {
        if (EggApplet.isLogoShown(applet)) {
            EggApplet.setLogoShown(applet, false);
            repaint();
            EggApplet.getViewPanel(applet).repaint();
        }
        return true;
    }

    public ToggleButton(EggApplet eggApplet) {
        applet = eggApplet;
        setLocation(EggApplet.getLayoutPositions(applet)[2], 0);
        setSize(
                EggApplet.getToggleImage(applet).getWidth(null),
                EggApplet.getToggleImage(applet).getHeight(null)
        );
    }
}
