/*
 * Checks layout rules in isolation: how a flex row places its cells over tracks of fixed final
 * sizes, which cells get true from claimSlot, how the weighted layout divides a container by
 * orientation, gap and weights, and how the table cell renderer panel spaces its labels. Rows come
 * from a helper that gives each track the same size and final size and no owner.
 */
package xyz.sellevia.generator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import xyz.sellevia.renderer.TableCellRendererPanel;
import xyz.sellevia.renderer.WeightedLayout;

/**
 * Rules of the flex layout's rows: placing cells over the tracks and claiming span slots; the
 * weighted layout of the designer's rows and columns.
 */
class FlexLayoutTest
{
    private static FlexLayout layoutOf(float... finalSizes)
    {
        TrackSize[] tracks = new TrackSize[finalSizes.length];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new TrackSize();
            // Size and final size are set alike, so the placement under test does not wait on any
            // sizing pass.
            tracks[i].size = finalSizes[i];
            tracks[i].finalSize = finalSizes[i];
        }
        return new FlexLayout(null, tracks);
    }

    @Test
    void cellsArePlacedRightToLeftOverTheirTracks()
    {
        FlexContainer row = new FlexContainer(layoutOf(30f, 40f), null, 2);
        FlexCell a = new FlexCell(null, 0, 1, 1, false);
        FlexCell b = new FlexCell(null, 1, 1, 1, false);
        row.addChild(a);
        row.addChild(b);

        // Trace: the row spans 10 to 110; b on the last track takes its 40 ending at 110, so it
        // starts at 70, and a takes its 30 just before it, at 70 - 30 = 40.
        row.setBounds(10f, 100f);

        assertEquals(70f, b.offset);
        assertEquals(40f, b.size);
        assertEquals(40f, a.offset);
        assertEquals(30f, a.size);
    }

    @Test
    void claimSlotIsTrueForFullWidthOrAnAlreadyClaimedSpan()
    {
        FlexContainer row = new FlexContainer(layoutOf(10f, 10f, 10f), null, 3);
        FlexCell first = new FlexCell(null, 0, 2, 1, false);
        FlexCell again = new FlexCell(null, 0, 2, 1, false);
        FlexCell full = new FlexCell(null, 0, 3, 1, false);
        row.addChild(first);
        row.addChild(again);
        row.addChild(full);

        // The first claim of the two-track span starting at track 0 returns false; a second cell
        // with the same span gets true, and a cell across all three tracks gets true.
        assertFalse(first.claimSlot());
        assertTrue(again.claimSlot());
        assertTrue(full.claimSlot());
    }

    /** A fixed and a weighted component, laid out in the orientation and with the gap given. */
    private static Rectangle[] weighted(WeightedLayout layout)
    {
        Container box = new Container();
        box.setLayout(layout);
        Container fixed = new Container(), filling = new Container();
        fixed.setPreferredSize(new Dimension(30, 40));
        box.add(fixed);
        box.add(filling);
        box.setSize(100, 200);
        // One layout pass at 100 by 200, so the bounds read back come from this layout alone.
        box.doLayout();
        return new Rectangle[] { fixed.getBounds(), filling.getBounds() };
    }

    @Test
    void theWeightedLayoutFollowsItsOrientationAndGap()
    {
        // Vertical with gap 5: the fixed component keeps height 40, the weighted one starts at 40
        // + 5 = 45 and gets the rest, 200 - 45 = 155.
        assertArrayEquals(new Rectangle[] { new Rectangle(0, 0, 100, 40), new Rectangle(0, 45, 100, 155) },
            weighted(new WeightedLayout(1, 5, new int[] { 0, 1 })));
        // Horizontal with gap 8: the fixed component takes width 30, the weighted one starts at 38
        // and gets 100 - 38 = 62.
        assertArrayEquals(new Rectangle[] { new Rectangle(0, 0, 30, 200), new Rectangle(38, 0, 62, 200) },
            weighted(new WeightedLayout(0, 8, new int[] { 0, 1 })));
        // without weights every component keeps its preferred size
        assertArrayEquals(new Rectangle[] { new Rectangle(0, 0, 30, 200), new Rectangle(38, 0, 0, 200) },
            weighted(new WeightedLayout(0, 8)));
    }

    /** The designer's table cells (a spacing of 1 as the targets table gives) stack left-aligned. */
    @Test
    void aTableCellPanelPutsItsSpacingBetweenItsLabels()
    {
        TableCellRendererPanel panel = new TableCellRendererPanel();
        panel.setSpacing(1);
        // The list of two texts gives the panel two labels to lay out.
        panel.getTableCellRendererComponent(new JTable(), List.of("a", "a longer text"), false, false, 0, 2);
        panel.setSize(300, 100);
        panel.doLayout();
        Container labels = (Container) panel.getComponent(0);
        // The inner container must be laid out as well, since doLayout on the panel sets only the
        // bounds of its direct children.
        labels.doLayout();
        Rectangle a = labels.getComponent(0).getBounds(), b = labels.getComponent(1).getBounds();
        assertEquals(0, a.x);
        // The second label starts exactly one pixel below the end of the first, the spacing set
        // above.
        assertEquals(a.y + a.height + 1, b.y);
    }
}
