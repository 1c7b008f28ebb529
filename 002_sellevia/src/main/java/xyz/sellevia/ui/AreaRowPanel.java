/*
 * Shows the elements of one AreaGroup as a vertical stack of row editors between two separator
 * lines, and keeps that stack and the group's element list in step. The constructor builds one
 * AbstractRow per element through createRowEditor. Insert, move and remove change both the Swing
 * children and the section, mark the editor modified, then update the host or controller according
 * to kind. Each ends in relayout, which recomputes contentHeight and asks the host to lay out
 * again. The panel is also the ActionListener for the menus it builds and the ObjectFilter used to
 * test the clipboard.
 */
package xyz.sellevia.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import xyz.sellevia.element.AreaGroup;
import xyz.sellevia.element.FlexContainer;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.element.TemplateNode;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.FormLayout;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.ObjectFilter;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.VerticalStackLayout;

class AreaRowPanel extends JPanel
	implements ActionListener, ObjectFilter
{
	/**
	 * The host supplies colours, mouse listeners and layout callbacks; the section's element list
	 * is read here and may be trimmed in place.
	 */
	AreaRowPanel( NodeHost host, AreaGroup section )
	{
		this.host = host;
		this.section = section;

		// kind caches the section depth so refreshRows can tell whether the depth changed since
		// the last refresh.
		this.kind = section.getDepth();
		updateColors();

		rows = new JPanel( new VerticalStackLayout(0,3) );
		rows.setOpaque( false );
		contentHeight = 0;

		Iterator it = section.getElements().iterator();
		while( it.hasNext() )
		{
			TemplateNode element = (TemplateNode)it.next();
			if( kind == 14 &&
				element.getType() != 8 )
			{
				// Iterator.remove deletes from the section's own list, so at depth 14 every
				// element that is not type 8 is dropped from the model, not just left undrawn.
				it.remove();
				continue;
			}
			
			AbstractRow row = createRowEditor( element );
			RowView handle = row.getView();
			rows.add( handle.getComponent() );
			// Rows built from existing elements are marked not new, whereas refreshRows marks
			// every remaining row new.
			row.setNew( false );
			// Same sum of preferred heights that relayout recomputes later.
			contentHeight += handle.getComponent().getPreferredSize().height;
		}

		top = new SeparatorLine( this, 0 );
		bottom = new SeparatorLine( this, 1 );

		if( this.host.isExpanded() ) {
			setBorder( new HighlightBorder(this,new Insets(1,1,1,1)) );
		}

		// Only the panel and the two separators forward mouse events to the host; the rows panel
		// gets no host listeners here.
		JComponent comps[] = { this, top, bottom };
		for( int i=0; i < comps.length; i++ )
		{
			JComponent comp = comps[i];
			comp.addMouseListener( this.host.getMouseListener() );
			comp.addMouseMotionListener( this.host.getMouseMotionListener() );
		}

		JPanel centerPanel = new JPanel( new BorderLayout() );
			centerPanel.add( top, BorderLayout.NORTH );
			centerPanel.add( rows, BorderLayout.CENTER );
			centerPanel.add( bottom, BorderLayout.SOUTH );

		// The layout is kept in form so setSpacing can change its vertical alignment later.
		setLayout( form = new FormLayout(5,2) );
		add( centerPanel );
	}

	private AreaGroup section;
	/**
	 * Values derived from the section and host, refreshed by relayout, updateColors and
	 * refreshRows.
	 */
	int contentHeight;													// cached vars
		Color rowColor;
		int kind;

	NodeHost host;
	private JPanel rows;
	private SeparatorLine top;
	private SeparatorLine bottom;
	FormLayout form;

	public final void setSpacing( int v ) {
		form.setVerticalAlign( v );
	}

	final NodeHost getHost() {
		return host;
	}

	@Override
	public Dimension getPreferredSize()
	{
		// Width always comes from the host's leading width; height is the larger of the content
		// height and the host's trailing width, e.g. content 40 and trailing 60 gives 60.
		Dimension ps = super.getPreferredSize();
		if( ps != null )
		{
			int h = host.getTrailingWidth();
			int w = host.getLeadingWidth();
			ps = new Dimension( w, Math.max(ps.height,h) );
		}
		return ps;
	}

	final int heightForWidth( int width )
	{
		// Local total that shadows the field, so the cached contentHeight is not changed here.
		int contentHeight=0;
		Insets insets = getInsets();
		// Rows are measured at the inner width less each handle's index, plus its count; e.g.
		// insets 1 and 1 at width 200 measure a handle with index 4 at 194.
		width -= (insets.left + insets.right);
		int i = rows.getComponentCount();
		while( --i >= 0 )
		{
			RowView rh = (RowView)rows.getComponent(i);
			AbstractRow row = rh.getRow();
			contentHeight += row.getRowHeight( width - rh.getIndex() ) + rh.getCount();
		}
		contentHeight += (insets.top + insets.bottom);
		return contentHeight;
	}

	final int getAvailableWidth()
	{
		Insets insets = getInsets();
		return host.getLeadingWidth() - (insets.left + insets.right);
	}

	private void updateColors()
	{
		Color background = host.getBackgroundColor();		// check background colour
			if( background == null ) {
				background = host.getContext().config.whiteColor;
			}
			setBackground( background );
		// A background brighter than 238 gets 0xCCCCCC rows, any other gets white rows.
		int c = SwingUtils.getLuminance( background ) > 238 ? 0xCC : 0xFF;
			rowColor = new Color( c, c, c );
	}

	private void refreshView()
	{
		// Only when the section's value under that key is positive; if no kind-17 node is found
		// nothing is updated.
		if( section.getInt(157286400) > 0 )
		{
			RowNode controller = ComponentUtil.findNodeOfKind( host.getContainer(), 17 );
			if( controller != null ) {
				controller.updateView();
			}
		}
	}

	/**
	 * Used after add, move and remove in kinds 4, 12 and 14.
	 */
	final RowNode getController()
	{
		return ComponentUtil.findMatchingNode( host.getContainer() );
	}

	final void relayout()
	{
		// Each row is revalidated before its preferred height is read, so the sum reflects the
		// latest row layout; then this panel and the host are laid out again.
		contentHeight = 0;
		int i = rows.getComponentCount();
		while( --i >= 0 )
		{
			RowView h = (RowView)rows.getComponent(i);
			JComponent component = h.getComponent();
				component.revalidate();
			contentHeight += component.getPreferredSize().height;
		}
		revalidate();
		host.relayout();
	}

	final void refreshRows()
	{
		int oldKind = kind;
		kind = section.getDepth();
		updateColors();
		// Walking backwards keeps the remaining indices valid while rows are removed inside the
		// loop.
		int i = rows.getComponentCount();
		while( --i >= 0 )
		{
			RowView handle = (RowView)rows.getComponent(i);
			AbstractRow row = handle.getRow();
			// Rows are dropped only on the change into depth 14, and from both the view and the
			// section.
			if( oldKind != kind && kind == 14 && row.getElement().getType() != 8 )
			{
				rows.remove( handle.getComponent() );
				section.removeElement( row.getElement() );
				continue;
			}
			row.setNew( true );
		}
		relayout();
	}

	final void refreshStockSectionCalls()
	{
		// Passes the refresh down to every row; order does not matter since nothing is removed.
		int i = rows.getComponentCount();
		while( --i >= 0 )
		{
			RowView handle = (RowView)rows.getComponent(i);
			AbstractRow row = handle.getRow();
			row.refreshStockSectionCalls();
		}
	}

	final void refreshTemplateCalls()
	{
		int i = rows.getComponentCount();
		while( --i >= 0 )
		{
			RowView handle = (RowView)rows.getComponent(i);
			AbstractRow row = handle.getRow();
			row.refreshTemplateCalls();
		}
	}

	final TemplateFrame getEditor() {
		return host.getContext();
	}

	public final SelectionOwner getSelection() {
		return host.getSelectionOwner();
	}

	final DocumentView getScrollHost() {
		return host.getView();
	}

	final AreaGroup getSection() {
		return section;
	}

	final int getRowCount() {
		return rows.getComponentCount();
	}

	final AbstractRow getRowAt( int i ) {
		return ((RowView)rows.getComponent(i)).getRow();
	}

	private AbstractRow createRowEditor( TemplateNode e )
	{
		AbstractRow row;

		// Types 8 to 11 map to the four row classes; init then binds the row to this panel and its
		// element.
		switch( e.getType() )
		{
			case 8:
				row = new ParagraphPane();
			break;

			case 9:
				row = new SeparatorRow();
			break;

			case 10:
				row = new ResizableRow();
			break;

			case 11:
				row = new ZigzagSeparator();
			break;

			default:
				row = null;
		}

		row.init( this, e );

		return row;
	}

	/**
	 * The element must already sit at index in the section so the view and the model stay aligned.
	 */
	private void insertRowAt( AbstractRow row, int index )
	{
		rows.add( row.getView().getComponent(), index );
		switch( kind )
		{
			case 4:
			case 12:
			case 14:
					// A type-8 row leaves the switch here with its new flag unchanged; only the
					// default path clears it.
					if( row.getItem().getType() == 8 )
					{
						host.repaintAll();
						getController().updateView();
						break;
					}
					// otherwise handled like any other kind

			default:
					refreshView();
					row.setNew(false);
		}
		relayout();
	}

	final void removeRow( AbstractRow row )
	{
		// Removal touches the view, the model and the modified flag before the refresh.
		rows.remove( row.getView().getComponent() );
		section.removeElement( row.getElement() );
		getEditor().markModified();

		switch( kind )
		{
			case 4:
			case 12:
			case 14:
				host.repaintAll();
				getController().updateView();
			break;

			default:
				refreshView();
		}
		relayout();
	}

	final void moveRow( AbstractRow row, int index )
	{
		// index is applied after removal in both lists, so it is the final position; moving row 0
		// of 3 to index 2 puts it last.
		rows.remove( row.getView().getComponent() );
		rows.add( row.getView().getComponent(), index );
		section.removeElement( row.getElement() );
		section.insertElement( index, row.getElement() );
		getEditor().markModified();
		switch( kind )
		{
			case 4:
			case 12:
			case 14:
				host.repaintAll();
				getController().updateView();
			break;

			default:
				refreshView();
		}
		refreshView();
		relayout();
		row.scrollToVisible();
	}

	final void insertSiblingRow( AbstractRow currentRow )
	{
		// The copy goes directly after the current row in both the section and the view, then is
		// selected and scrolled into view.
		int index = currentRow.getIndexInParent() + 1;
		TemplateNode element = (TemplateNode)currentRow.getElement().copy();
		section.insertElement( index, element );
		getEditor().markModified();
		AbstractRow newRow = createRowEditor( element );
		insertRowAt( newRow, index );
		refreshView();
		newRow.getView().select();
		newRow.scrollToVisible();
	}

	final void insertRowAfterSelection()
	{
		// Does nothing unless the clipboard holds something accepts() allows for this panel.
		if( ! getEditor().getClipboard().containsMatch(this) ) {
			return;
		}

		// Insertion goes after the selected row, or at the top when the selection is not a row.
		int index;
		Selectable selected = getSelection().getSelected();
		if( selected instanceof RowView ) {
			index = ((RowView)selected).getRow().getIndexInParent() + 1;
		}
		else if( selected instanceof AbstractRow ) {
			index = ((AbstractRow)selected).getIndexInParent() + 1;
		}
		else {
			index = 0;
		}
		TemplateNode element = 
			(TemplateNode)getEditor().getClipboard().getFirstItem();
		// A copy() of the clipboard item is inserted, not the item itself.
		element = (TemplateNode)element.copy();
		section.insertElement( index, element );
		getEditor().markModified();
		AbstractRow newRow = createRowEditor( element );
		insertRowAt( newRow, index );
		refreshView();
		newRow.getView().select();
		newRow.scrollToVisible();
	}

	final boolean forwardToRow( Vector path, int depth )
	{
		// depth is reduced first, so depth 3 reads path.get(2), and the reduced value is passed on
		// to the matching row.
		--depth;
			xyz.sellevia.api.template.TemplateNode element = (xyz.sellevia.api.template.TemplateNode)path.get(depth);
		if( element instanceof TemplateNode )
		{
			int count = rows.getComponentCount();
			for( int i = 0; i < count; i++ )
			{
				RowView handle = (RowView)rows.getComponent(i);
				AbstractRow row = handle.getRow();
				// Matching is by identity; the first row holding that exact element gets
				// onInserted.
				if( row.element == element ) {
					row.onInserted( path, depth );
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		String command = e.getActionCommand();
		if( command == "New Area Row" ||
				command == "New Sibling Area Row" )
		{
			JMenuItem menuItem = (JMenuItem)e.getSource();
			// compType is the client property that createAddMenu stored on each item.
			int compType = ((Integer)menuItem.getClientProperty("compType")).intValue();
			int insertAt;
			Selectable selected = getSelection().getSelected();
			if( selected instanceof RowView ) {
				insertAt = ((RowView)selected).getRow().getIndexInParent() + 1;
			}
			else if( selected instanceof AbstractRow ) {
				insertAt = ((AbstractRow)selected).getIndexInParent() + 1;
			}
			else {
				insertAt = 0;
			}
			TemplateNode element = getEditor().getStockAt( compType );
			section.insertElement( insertAt, element );
			getEditor().markModified();
			AbstractRow row = createRowEditor( element );
				// The row is made new, reset, then cleared again before insertion; the two
				// per-type tables then decide whether properties open and whether the row stays
				// new.
				row.isNew = true;
				row.reset();
				row.setNew( false );
			insertRowAt( row, insertAt );
			row.getView().select();
			row.scrollToVisible();
			if( IconPaths.showPropertiesOnAdd[compType] )
			{
				row.showProperties();
			}
			if( ! IconPaths.keepNewOnAdd[compType] ) {
				row.isNew = false;
			}
		}
		else if( command == "Resize Controls" )
		{
			int count = rows.getComponentCount();
			for( int i = 0; i < count; i++ )
			{
				RowView h = (RowView)rows.getComponent(i);
				AbstractRow row = h.getRow();
				// Only ParagraphPane rows resize their children.
				if( row instanceof ParagraphPane )
				{
					((ParagraphPane)row).resizeChildren();
				}
			}
		}
	}

	final void addResizeItem( JPopupMenu menu )
	{
			JMenuItem itemResize = new JMenuItem( "Resize Controls" );
			menu.add( itemResize );
			itemResize.setActionCommand( "Resize Controls" );
			itemResize.addActionListener( this );
			// The item is enabled only if some ParagraphPane has at least one child; the search
			// stops at the first one.
			boolean canResize = false;
			AbstractRow row;
			int i = rows.getComponentCount();
			while( --i >= 0 )
			{
				RowView h = (RowView)rows.getComponent(i);
				row = h.getRow();
				if( (row instanceof ParagraphPane) &&
						((ParagraphPane)row).getChildCount() > 0 )
				{
					canResize = true;
					break;
				}
			}
			itemResize.setEnabled( canResize );
	}

	@Override
	public final boolean accepts( Object o )
	{
		// FlexContainer is always accepted; a TemplateNode only when kind is not 14.
		if( (((o instanceof FlexContainer)) ||
				 (o instanceof TemplateNode) && (kind != 14)) )
			return true;
		else
			return false;
	}

	public final JMenu createAddMenu( String title )
	{
		JMenu addMenu = new JMenu( title );
			JMenuItem menuItem;
			int[] types = TemplateElement.LAYOUT_TYPE_IDS;
			int i = 0;
			// Only the first four layout type ids are offered.
			while( i < 4 )
			{
				int type = types[i];
				String name = TemplateElement.TYPE_NAMES[type];
					Icon icon = host.getContext().config.getSmallIcon( type );
				menuItem = new JMenuItem( name, icon );
					addMenu.add( menuItem );
				menuItem.putClientProperty( "compType", MathUtil.toInteger(type) );
				// The menu title becomes the action command, so actionPerformed handles these
				// items only when the title is one of its two add commands.
				menuItem.setActionCommand( title );
					menuItem.addActionListener( this );
					// At depth 14 only type 8 can be added, matching the filter applied in the
					// constructor.
					menuItem.setEnabled( type == 8
							|| kind != 14 );
				i++;
			}
		return addMenu;
	}
}
