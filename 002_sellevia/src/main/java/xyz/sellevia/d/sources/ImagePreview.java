/*
 * Shows an image in a scroll pane: the view sits in a ScaledViewport canvas laid out by an
 * aspect-keeping FormLayout, and a ResizeListener updates the view's tool tip on resize. Callers
 * store parameters with setOptions, then call refresh to push them into the view, layout and
 * scroll bars.
 */
package xyz.sellevia.d.sources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.ImagePanel;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.ScrollPaneInsetsBorder;
import xyz.sellevia.util.property.TypedReader;

final class ImagePreview extends JPanel
{
	ImagePanel view;
	JScrollPane scrollPane;
	private JPanel canvas;
	private Image image = null;
	private TypedReader options;
	private FormLayout centerLayout;
	
	ImagePreview(TemplateFrame app)
	{
		super(new BorderLayout());
		setPreferredSize(new Dimension(0, 0));
		
		scrollPane = new JScrollPane();
		scrollPane.setBorder(new ScrollPaneInsetsBorder());
		add(scrollPane, BorderLayout.CENTER);
		
		view = new ImagePanel(app);
		view.addComponentListener(new ResizeListener(this));
		
		// The canvas reports the scaled image as its preferred size, which sets the scrollable
		// area of the scroll pane.
		canvas = new ScaledViewport(this);
		centerLayout = new FormLayout();
		centerLayout.setKeepAspect(true);
		canvas.setLayout(centerLayout);
		canvas.add(view);
		scrollPane.setViewportView(canvas);
	}
	
	final void setImage(Image img)
	{
		// The reference check avoids handing the same image to the view again.
		if (img != image)
		{
			view.setImage(img);
			image = img;
		}
	}
	
	public final boolean hasImage()
	{
		return view.hasImage();
	}

	final void loadImage(String text)
	{
		view.setPlaceholderText(text);
		// The cast selects the Image overload of setImage; clearing the cached field lets the next
		// non-null setImage get through.
		view.setImage((Image) null);
		image = null;
	}
	
	final void setOptions(TypedReader options)
	{
		this.options = options;
	}
	
	final void refresh()
	{
		view.applyParameters(options);
		centerLayout.setWidthPercent(view.getWidthPercent());
		centerLayout.setHeightPercent(view.getHeightPercent());
		// scroll bars are shown only along a side without a relative size
		scrollPane.setHorizontalScrollBarPolicy(view.getWidthPercent() > 0 ? JScrollPane.HORIZONTAL_SCROLLBAR_NEVER : JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(view.getHeightPercent() > 0 ? JScrollPane.VERTICAL_SCROLLBAR_NEVER : JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		revalidate();
		repaint();
	}
}
