/*
 * Shows the applet's background image at layout slot 6, on a white background and sized to the
 * image. Mouse movement across it clears the logo flag.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;

public class ImagePanel extends Panel {

    private final EggApplet applet;

    public final Dimension getPreferredSize() {
        return EggApplet.getImagePanelSize(applet);
    }

    public final void setLocation(int x, int y) {
        // The requested coordinates are ignored, so the panel always sits at slot 6 on the top
        // row.
        super.setLocation(EggApplet.getLayoutPositions(applet)[6], 0);
    }

    public final void paint(Graphics g) {
        // With a null observer, only the pixels already loaded when painting are shown.
        g.drawImage(EggApplet.getBackgroundImage(applet), 0, 0, null);
    }

    /**
     * Any mouse movement here clears the logo flag and repaints the two components that draw it;
     * the event is always reported as handled.
     */
    public final boolean mouseMove(Event e, int x, int y) {
        if (EggApplet.isLogoShown(applet)) {
            EggApplet.setLogoShown(applet, false);
            EggApplet.getNextButton(applet).repaint();
            EggApplet.getViewPanel(applet).repaint();
        }
        return true;
    }

    public ImagePanel(EggApplet eggApplet) {
        applet = eggApplet;
        setBackground(Color.white);
        setLocation(EggApplet.getLayoutPositions(applet)[6], 0);
        // The background image must exist before construction, because its width and height set
        // the panel size.
        setSize(
                EggApplet.getBackgroundImage(applet).getWidth(null),
                EggApplet.getBackgroundImage(applet).getHeight(null)
        );
    }
}
