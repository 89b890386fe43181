/*
 * Places the applet's buttons, loading label and choice from left to right in a left-aligned flow
 * layout. The strip is fixed at x=0 and the applet's control-panel y, and the applet supplies its
 * size. Mouse movement over it clears the logo flag.
 */
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Panel;

public class ControlPanel extends Panel {

    private final EggApplet applet;

    public final void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * The requested position is ignored, so neither the flow layout nor the parent can shift the
     * strip off its fixed row.
     */
    public final void setLocation(int x, int y) {
        super.setLocation(0, EggApplet.getControlPanelY(applet));
    }

    public final Dimension getPreferredSize() {
        return EggApplet.getControlPanelSize(applet);
    }

    public ControlPanel(EggApplet eggApplet) {
        super(new FlowLayout(FlowLayout.LEFT));
        applet = eggApplet;
        // The order of these add calls sets the left-to-right order of the controls in the flow
        // layout.
        add(EggApplet.getPrevButton(applet));
        add(EggApplet.getToggleButton(applet));
        add(EggApplet.getFrameButton(applet));
        add(EggApplet.getNextButton(applet));
        add(EggApplet.getResetButton(applet));
        add(EggApplet.getLoadingLabel(applet));
        add(EggApplet.getChoiceComponent(applet));
        // The background image panel is added only when a background image exists.
        if (EggApplet.getBackgroundImage(applet) != null) {
            add(EggApplet.getImagePanel(applet));
        }
        setLocation(0, EggApplet.getControlPanelY(applet));
        setSize(EggApplet.getControlPanelSize(applet));
    }

    /**
     * Returning true marks the move as handled in the AWT 1.0 event model, so it does not travel
     * on to the parent container.
     */
    public final boolean mouseMove(Event e, int x, int y) {
        if (EggApplet.isLogoShown(applet)) {
            EggApplet.setLogoShown(applet, false);
            EggApplet.getNextButton(applet).repaint();
            EggApplet.getViewPanel(applet).repaint();
        }
        return true;
    }
}
