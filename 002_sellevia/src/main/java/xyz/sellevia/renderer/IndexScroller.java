/*
 * Runnable that scrolls a list so one index is visible, posted by ComponentUtil for later
 * execution.
 */
package xyz.sellevia.renderer;

import javax.swing.JList;

final class IndexScroller implements Runnable
{
    private JList list;
    private int   index;

    IndexScroller(JList list, int index) {
        this.list  = list;
        this.index = index;
    }

    @Override
    public final void run()
    {
        list.ensureIndexIsVisible(index);
    }
}
