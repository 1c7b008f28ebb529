/*
 * Metal scroll bar look with a width of MathUtil.scale(13), whose arrow buttons forward mouse and
 * mouse-motion events to a ControlView.
 */
package xyz.sellevia.ui;

import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalScrollBarUI;
import xyz.sellevia.util.MathUtil;

final class ThinScrollBarUI extends MetalScrollBarUI
{
    private ControlView listener;
    
    ThinScrollBarUI(ControlView listener)
    {
    	this.listener = listener;
    }
    
    protected final void installDefaults()
    {
		// The width default is swapped in only while the superclass reads its defaults and is then
		// restored, so scroll bars created elsewhere keep the previous global value.
		Object defaultWidth = UIManager.get("ScrollBar.width");
		UIManager.put("ScrollBar.width", MathUtil.scale(13));
	    
	    super.installDefaults();
	    
	    UIManager.put("ScrollBar.width", defaultWidth);
    }
    
    protected final JButton createDecreaseButton(int orientation)
    {
        JButton butt;
        butt = super.createDecreaseButton(orientation);
        butt.addMouseListener(listener);
        butt.addMouseMotionListener(listener);
        return butt;
    }

	protected final JButton createIncreaseButton(int orientation)
	{
	    JButton butt;
	    butt = super.createIncreaseButton(orientation);
	    butt.addMouseListener(listener);
	    butt.addMouseMotionListener(listener);
	    return butt;
	}
}
