/*
 * Draws the panorama view and turns mouse presses and drags into rotation rates. Each paint
 * renders the scene into the applet's pixel array and builds an image from the offscreen producer.
 * It draws that image into the offscreen buffer, adds the logo overlay while the flag is set, then
 * copies the buffer to the screen. Entering and leaving the panel switch the cursor, and each
 * mouse handler refreshes the applet after changing state.
 */
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;

public class ViewPanel extends Panel {

    private final EggApplet applet;

    public ViewPanel(EggApplet eggApplet) {
        applet = eggApplet;
    }

    /**
     * Skips the default clear to the background colour, because paint draws the offscreen image
     * over the panel from the origin.
     */
    public final void update(Graphics g) {
        paint(g);
    }

    public final Dimension getPreferredSize() {
        return EggApplet.getViewSize(applet);
    }

    public final void setLocation(int x, int y) {
        super.setLocation(0, 0);
    }

    public final void paint(Graphics g) {
        // The scene is re-rendered into the pixel buffer from the current heading, pitch and zoom
        // each time, and the pitch comes back clamped to the panorama's angle bounds.
        EggApplet.setPitch(applet, EggApplet.getRenderer(applet).render(
                EggApplet.getPixels(applet),
                EggApplet.getHeading(applet),
                EggApplet.getPitch(applet),
                EggApplet.getZoom(applet)
        ));
        // Each paint builds a new Image from the producer after rendering into the pixel array.
        EggApplet.getOffscreenGraphics(applet).drawImage(
                createImage(EggApplet.getOffscreenProducer(applet)),
                0,
                0,
                null
        );
        // The logo and text are drawn only while the logo flag is set.
        if (EggApplet.isLogoShown(applet)) {
            EggApplet.getOffscreenGraphics(applet).drawImage(
                    EggApplet.getLogoImage(applet),
                    EggApplet.getLogoX(applet),
                    EggApplet.getLogoY(applet),
                    null
            );
            EggApplet.getOffscreenGraphics(applet).drawString(
                    "v1.1",
                    EggApplet.getLabelX(applet),
                    EggApplet.getLabelY(applet)
            );
        }
        // Only the finished offscreen image reaches the screen, so the overlay is never seen
        // half-drawn.
        g.drawImage(EggApplet.getOffscreenImage(applet), 0, 0, null);
    }

    public final boolean mouseEnter(Event e, int x, int y) {
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        applet.refresh();
        return true;
    }

    public final boolean mouseExit(Event e, int x, int y) {
        setCursor(Cursor.getDefaultCursor());
        applet.refresh();
        return true;
    }

    public final boolean mouseDown(Event e, int x, int y) {
        // The horizontal rate grows as the pointer moves left of centre and the vertical rate as
        // it moves below centre; e.g. on a 400x300 panel a press at (100, 250) gives (200-100)/50
        // = 2.0 and (250-150)/20 = 5.0, and a press at the centre gives zero for both.
        EggApplet.setRotationX(applet, ((size().width >> 1) - x) / 50D);
        EggApplet.setRotationY(applet, (y - (size().height >> 1)) / 20D);
        applet.refresh();
        return true;
    }

    public final boolean mouseUp(Event e, int x, int y) {
        // Release zeroes both rates, stopping the motion that the press or drag set.
        EggApplet.setRotationX(applet, 0D);
        EggApplet.setRotationY(applet, 0D);
        applet.refresh();
        return true;
    }

    public final boolean mouseDrag(Event e, int x, int y) {
        // Dragging uses the same formula as a press, so the rates follow the pointer while the
        // button is held.
        EggApplet.setRotationX(applet, ((size().width >> 1) - x) / 50D);
        EggApplet.setRotationY(applet, (y - (size().height >> 1)) / 20D);
        applet.refresh();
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
}
