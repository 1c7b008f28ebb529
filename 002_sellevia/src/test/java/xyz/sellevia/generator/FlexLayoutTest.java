package xyz.sellevia.generator;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Rules of the flex layout's rows: placing cells over the tracks and claiming span slots.
 */
class FlexLayoutTest
{
    private static FlexLayout layoutOf(float... finalSizes)
    {
        TrackSize[] tracks = new TrackSize[finalSizes.length];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new TrackSize();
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

        assertFalse(first.claimSlot());
        assertTrue(again.claimSlot());
        assertTrue(full.claimSlot());
    }
}
