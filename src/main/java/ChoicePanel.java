/*
 * Hosts the image drop-down inside a white panel fixed at layout slot 4. The panel's width is the
 * gap between slots 4 and 5, and its height is the applet's choice height. While a loading label
 * exists, new names go in ahead of a trailing placeholder entry, and mouse movement over the panel
 * clears the shared logo flag.
 */
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class ChoicePanel extends Panel implements MouseMotionListener {

    private Choice choice;
    private final EggApplet applet;

    public final void selectIndex(int i) {
        choice.select(i);
    }

    /**
     * While the loading label exists, each name goes just before the last entry, so the "Loading
     * next image..." placeholder stays at the end; e.g. with two names plus the placeholder, a
     * third name lands at index 2.
     */
    public final void addItem(String s) {
        if (EggApplet.getLoadingLabel(applet) != null) {
            choice.insert(s, choice.countItems() - 1);
        } else {
            choice.addItem(s);
        }
    }

    /**
     * On an empty list the index here is -1, which Choice rejects; when the placeholder is last,
     * this removes it.
     */
    public final void removeLastItem() {
        choice.remove(choice.countItems() - 1);
    }

    /**
     * The requested coordinates are ignored and the panel always sits at slot 4, four pixels down,
     * so a layout manager cannot move it.
     */
    public final void setLocation(int x, int y) {
        super.setLocation(EggApplet.getLayoutPositions(applet)[4], 4);
    }

    public final Dimension getPreferredSize() {
        return EggApplet.getChoicePanelSize(applet);
    }

    public final void mouseDragged(MouseEvent e) {
    }

    /**
     * Repainting the next button and the view after clearing the flag makes the logo overlay
     * disappear.
     */
    public final void mouseMoved(MouseEvent e) {
        if (EggApplet.isLogoShown(applet)) {
            EggApplet.setLogoShown(applet, false);
            EggApplet.getNextButton(applet).repaint();
            EggApplet.getViewPanel(applet).repaint();
        }
    }

    public ChoicePanel(EggApplet eggApplet) {
        applet = eggApplet;
        // ImageChoice reaches the applet through getApplet on this panel, so applet must be
        // assigned before this line.
        choice = new ImageChoice(this);
        add(choice);
        addMouseMotionListener(this);
        resize(
                EggApplet.getLayoutPositions(applet)[5] - EggApplet.getLayoutPositions(applet)[4],
                EggApplet.getChoiceHeight(applet)
        );
        setLocation(EggApplet.getLayoutPositions(applet)[4], 4);
        setBackground(Color.white);
    }

    public static final EggApplet getApplet(ChoicePanel choicePanel) {
        return choicePanel.applet;
    }
}
