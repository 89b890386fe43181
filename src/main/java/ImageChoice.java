/*
 * A drop-down of image names that starts with a single "Loading next image..." entry. Choosing a
 * real entry stores its index in the applet, then asks the applet to apply the selection and
 * refresh. Choosing the trailing placeholder while loading is undone. The component reaches the
 * applet through its ChoicePanel, stays at the panel's origin and clears the logo flag on mouse
 * movement.
 */
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class ImageChoice extends Choice implements ItemListener, MouseMotionListener {

    private final ChoicePanel panel;

    public final void itemStateChanged(ItemEvent e) {
        // While the loading label exists, the last entry is the placeholder; e.g. with three names
        // plus the placeholder, picking index 3 reselects the loading text and leaves the applet's
        // selection unchanged.
        if ((EggApplet.getLoadingLabel(ChoicePanel.getApplet(panel)) != null) &&
                (getSelectedIndex() == getItemCount() - 1)) {
            select(EggApplet.getLoadingText(ChoicePanel.getApplet(panel)));
        } else {
            // The index reaches the applet before applySelection and refresh run, so both calls
            // see the new choice.
            EggApplet.setSelectedIndex(ChoicePanel.getApplet(panel), getSelectedIndex());
            ChoicePanel.getApplet(panel).applySelection();
            ChoicePanel.getApplet(panel).refresh();
        }
    }

    public final void setLocation(int x, int y) {
        // The box is pinned to the top-left of its owning panel, whatever position is requested.
        super.setLocation(0, 0);
    }

    public final void mouseDragged(MouseEvent e) {
    }

    public final void mouseMoved(MouseEvent e) {
        if (EggApplet.isLogoShown(ChoicePanel.getApplet(panel))) {
            EggApplet.setLogoShown(ChoicePanel.getApplet(panel), false);
            EggApplet.getNextButton(ChoicePanel.getApplet(panel)).repaint();
            EggApplet.getViewPanel(ChoicePanel.getApplet(panel)).repaint();
        }
    }

    public final Dimension getPreferredSize() {
        // Width is the gap between layout slots 4 and 5; for example, slots 120 and 320 give a
        // 200-pixel-wide box, as high as the applet's choice height.
        return new Dimension(
                EggApplet.getLayoutPositions(ChoicePanel.getApplet(panel))[5] -
                        EggApplet.getLayoutPositions(ChoicePanel.getApplet(panel))[4],
                EggApplet.getChoiceHeight(ChoicePanel.getApplet(panel))
        );
    }

    public ImageChoice(ChoicePanel choicePanel) {
        panel = choicePanel;
        addItemListener(this);
        addMouseMotionListener(this);
        resize(
                EggApplet.getLayoutPositions(ChoicePanel.getApplet(panel))[5] -
                        EggApplet.getLayoutPositions(ChoicePanel.getApplet(panel))[4],
                EggApplet.getChoiceHeight(ChoicePanel.getApplet(panel))
        );
        // The placeholder becomes the first item, and ChoicePanel.addItem inserts real names ahead
        // of it.
        add("Loading next image...");
    }
}
