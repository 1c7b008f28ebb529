/*
 * A repeating template section holding a step expression, three flags, a body group and optional
 * header, footer and else parts. Each optional part is live while its field is set. removeSection,
 * or message 7 carrying mode 2 when the subtype is 1, moves a live part into its saved field. The
 * matching getter later revives the saved part with its contents, or creates an empty one.
 * Children, events, attaching, messages and writing all visit only live parts, and readProperty
 * fills each part through its getter, so a parsed part is always live.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.Property;

public class RepeatingSection extends AbstractStockSection
{
// PROPERTIES
	private TemplateQuery stepExpr
		= new TemplateQuery(this, "Step Expression");

	protected boolean firstItemOnly = false;
	private boolean untilFirstOutput = false;
	private boolean alwaysProcHdrftr = false;

	/**
	 * Constructor.
	 */
	public RepeatingSection()
	{
		super();
		body = new StepProperties(this);
		// createBody is overridable, so a subclass can supply another group; by default it is a
		// Body bound to this section.
		bodyGroup = createBody();
	}
	/**
	 * Clone constructor.
	 */
	protected RepeatingSection(RepeatingSection another)
	{
		super( another );
		stepExpr = new TemplateQuery( this, another.stepExpr );
		firstItemOnly = another.firstItemOnly;
		untilFirstOutput = another.untilFirstOutput;
		alwaysProcHdrftr = another.alwaysProcHdrftr;
		// Each part is copied with this section as its context. Only one field of each live/saved
		// pair is copied, so a source whose header is live yields a live header and no saved one.
		bodyGroup = another.bodyGroup.copyGroupFor( (ElementContext)this );
		if( another.header != null )
		{
			header = another.header.copy( (ElementContext)this );
		}
		else if( another.savedHeader != null )
		{
			savedHeader = another.savedHeader.copy( (ElementContext)this );
		}
		if( another.footer != null )
		{
			footer = another.footer.copy( (ElementContext)this );
		}
		else if( another.savedFooter != null )
		{
			savedFooter = another.savedFooter.copy( (ElementContext)this );
		}
		if( another.elseSection != null )
		{
			elseSection = another.elseSection.copy( (ElementContext)this );
		}
		else if( another.savedElse != null )
		{
			savedElse = another.savedElse.copy( (ElementContext)this );
		}
	}

	public final boolean isFirstItemOnly()
	{
		return firstItemOnly;
	}
	public final void setFirstItemOnly( boolean bool )
	{
		firstItemOnly = bool;
	}
	public final boolean isUntilFirstOutput()
	{
		return untilFirstOutput;
	}
	public final void setUntilFirstOutput( boolean bool )
	{
		untilFirstOutput = bool;
	}
	public final boolean isAlwaysProcHdrftr()
	{
		return alwaysProcHdrftr;
	}
	public final void setAlwaysProcHdrftr( boolean bool )
	{
		alwaysProcHdrftr = bool;
	}
// STRUCT

	public Element2 getTargetEt()
	{
		return getContext();
	}

	public final TemplateQuery getStepExpr()
	{
		return stepExpr;
	}

// CHILDREN
	protected GroupElement bodyGroup = null;

	protected GroupElement createBody()
	{
		return new Body(this);
	}

	public final GroupElement getBodyGroup()
	{
		return bodyGroup;
	}

	private FormattedElement header = null;
	private FormattedElement savedHeader = null;
	public final FormattedElement getHeader()
	{
		if( header == null )
		{
			// Reuses a stashed header if there is one, so content removed earlier comes back;
			// otherwise it creates an empty Header. Either way savedHeader ends up null, so at
			// most one field of the pair is ever set.
			header = (savedHeader != null) ? savedHeader : new Header(this);
			savedHeader = null;
		}
		return header;
	}
	private void stashHeader()
	{
		// Does nothing when no header is live, so a second stash cannot overwrite the header
		// already saved.
		if( header != null )
		{
			savedHeader = header;
			header = null;
		}
	}
	public final boolean hasHeader()
	{
		return (header != null);
	}
	public final FormattedElement getHeaderRaw()
	{
		// Unlike getHeader, this never creates or revives a header; it returns null when none is
		// live.
		return header;
	}
	public final void setHeader( FormattedElement section )
	{
		// Any stashed header is dropped for good. The new section is re-parented and updated
		// before message 7 is sent with the mode from getTemplateContext.
		section.setParent(this);
		header = section;
		savedHeader = null;
		section.updateContext();
		section.dispatchMessage( 7, MathUtil.asArgs( getTemplateContext().getMode() ) );
	}

	private FormattedElement footer = null;
	private FormattedElement savedFooter = null;
	public final FormattedElement getFooter()
	{
		if( footer == null )
		{
			// Same revive-or-create rule as getHeader, applied to the footer pair.
			footer = (savedFooter != null) ? savedFooter : new Footer(this);
			savedFooter = null;
		}
		return footer;
	}
	private void stashFooter()
	{
		if( footer != null )
		{
			savedFooter = footer;
			footer = null;
		}
	}
	public final boolean hasFooter()
	{
		return (footer != null);
	}
	public final FormattedElement getFooterRaw()
	{
		return footer;
	}
	public final void setFooter( FormattedElement section )
	{
		// Same steps as setHeader: the stashed footer is dropped and the new one receives message
		// 7 with the current mode.
		section.setParent(this);
		footer = section;
		savedFooter = null;
		section.updateContext();
		section.dispatchMessage( 7, MathUtil.asArgs( getTemplateContext().getMode() ) );
	}

	private FormattedElement elseSection = null;
	private FormattedElement savedElse = null;
	public final FormattedElement getElse()
	{
		if( elseSection == null )
		{
			// Same revive-or-create rule as getHeader, applied to the else pair.
			elseSection = (savedElse != null) ? savedElse : new ElseSection(this);
			savedElse = null;
		}
		return elseSection;
	}
	private void stashElse()
	{
		if( elseSection != null )
		{
			savedElse = elseSection;
			elseSection = null;
		}
	}
	public final boolean hasElse()
	{
		return (elseSection != null);
	}
	public final FormattedElement getElseRaw()
	{
		return elseSection;
	}
	public final void setElse( FormattedElement section )
	{
		section.setParent(this);
		this.elseSection = section;
		savedElse = null;
		section.updateContext();
		section.dispatchMessage( 7, MathUtil.asArgs( getTemplateContext().getMode() ) );
	}
// OVERRIDES
	@Override
	final boolean allowsChildren()
	{
		// bodyGroup is always present. The other parts count only while live and valued.
		if( bodyGroup.hasValue()
			|| (header != null && header.hasValue())
			|| (footer != null && footer.hasValue())
			|| (elseSection != null && elseSection.hasValue()) )
		{
			return true;
		}
		return false;
	}

	@Override
	public int getKind()
	{
		return 7;
	}

	@Override
	public final Iterator iterateChildren()
	{
		// Builds a new list on every call: header first, then the body group's children (not the
		// group itself), then footer and else. Stashed parts are left out.
		List children = new ArrayList();
		if( header != null ) children.add( header );
		children.addAll( bodyGroup.getChildren() );
		if( footer != null ) children.add( footer );
		if( elseSection != null ) children.add( elseSection );
		return children.iterator();
	}
	/**
	 * Removes an immediate child; header, footer and else
	 * sections are kept aside for later reuse.
	 */
	@Override
	public final boolean removeSection( SectionElement section )
	{
		// Null returns false. Header, footer and else are matched by identity and only stashed, so
		// their getters can restore them; any other section goes to the body group, and the cast
		// requires it to be an AbstractStockSection.
		if( section == null )
		{
			return false;
		}
		else if( header == section )
		{
			stashHeader();
			return true;
		}
		else if( footer == section )
		{
			stashFooter();
			return true;
		}
		else if( elseSection == section )
		{
			stashElse();
			return true;
		}
		return bodyGroup.removeElement( (AbstractStockSection) section );
	}

	@Override
	public int getType()
	{
		return 2;
	}

	@Override
	public TemplateElement copy()
	{
		return new RepeatingSection( this );
	}
// UI
	/**
	 * Allowed child types, indexed as in getSubtypeIds.
	 */
	private final static int[][] childTypeTable =
	{
		ElementTypes.noneTypes,
		ElementTypes.procTypes,
		ElementTypes.parsListTypes,
		ElementTypes.noneTypes,
		ElementTypes.noneTypes,
		ElementTypes.noneTypes,
		ElementTypes.noneTypes,
		ElementTypes.noneTypes,
		ElementTypes.textTypes,
		ElementTypes.parsTypes,
		ElementTypes.parsTypes,
		ElementTypes.tableRowsTypes,
		ElementTypes.tableRowsTypes,
		ElementTypes.noneTypes,
		ElementTypes.noneTypes,
		ElementTypes.noneTypes,
		ElementTypes.listItemsTypes,
		ElementTypes.noneTypes,
		ElementTypes.listItemDelimitedTextTypes,
		ElementTypes.noneTypes,
		ElementTypes.noneTypes,
		ElementTypes.noneTypes,
	};

	@Override
	public final int[] getSubtypeIds( int index )
	{
		// The table has 22 rows, so index must be 0 to 21; any other index throws
		// ArrayIndexOutOfBoundsException.
		return childTypeTable[index];
	}

	@Override
	public final int[] childTypesFor( int type )
	{
		// Type 17 allows parsTableTypes; any other type allows only itself, so 9 gives {9}.
		if( type == 17 )
		{
			return ElementTypes.parsTableTypes;
		}
		return new int[] { type };
	}

	@Override
	public final int getDepth()
	{
		// For subtype 17 the style property decides. If it holds a type in parsTableTypes, that
		// type is returned, except that 5 becomes 6 when property 150994945 is 2. If it is unset
		// or not in that list, the result falls back to 2. Every other subtype is returned
		// unchanged.
		int type = getSubtypeId();
		if( type == 17 )
		{
			Property prop = ((StepProperties)body).styleProps;
			if( prop.hasValue() )
			{
				// The style value must be an Integer, or this cast throws ClassCastException.
				int styleType = ((Integer)prop.getValue()).intValue();
				if( MathUtil.indexOf( childTypesFor(type), styleType ) >= 0 )
				{
					if( styleType == 5
						&& body.getInt( 150994945 ) == 2 )
						return 6;
					return styleType;
				}
			}
			type = 2;
		}
		return type;
	}

	@Override
	public void dispatchMessage( int message, Object[] args )
	{
		// args[0] must be an Integer. When it is 2 and the subtype is 1, the three optional parts
		// are stashed first, so they miss this message and the getters later bring them back with
		// their contents.
		if( message == 7
			&& ((Integer)args[0]).intValue() == 2
			&& getSubtypeId() == 1 )
		{
			stashHeader();
			stashFooter();
			stashElse();
		}
		// Forwarding order is this section, header, body, footer, then else; stashed parts receive
		// nothing.
		super.dispatchMessage( message, args );
		if( header != null ) header.dispatchMessage( message, args );
		bodyGroup.dispatchMessage( message, args );
		if( footer != null ) footer.dispatchMessage( message, args );
		if( elseSection != null ) elseSection.dispatchMessage( message, args );
	}

	@Override
	public void attachToTemplate() throws TemplateException
	{
		super.attachToTemplate();
		// The body attaches before the header, and stashed parts are not attached.
		bodyGroup.attachToTemplate();
		if( header != null ) header.attachToTemplate();
		if( footer != null ) footer.attachToTemplate();
		if( elseSection != null ) elseSection.attachToTemplate();
	}

	@Override
	protected boolean handleEvent( TemplateTraversal event )
	{
		if( super.handleEvent( event ) )
		{
			return true;
		}
		// Only the listed kinds are offered to stepExpr, matched against getTargetEt(); any other
		// kind, such as 8, goes straight to the parts.
		switch( event.kind )
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 9:
			case 11:
			case 15:
			case 16:
				if( stepExpr.matchEvent( event, getTargetEt() ) )
				{
					return true;
				}
				break;
			default:
				break;
		}
		// Live parts are tried in header, body, footer, else order, and the first one that claims
		// the event ends the search.
		if( header != null && header.handleEvent( event ) )
		{
			return true;
		}
		if( bodyGroup.handleEvent( event ) )
		{
			return true;
		}
		if( footer != null && footer.handleEvent( event ) )
		{
			return true;
		}
		if( elseSection != null && elseSection.handleEvent( event ) )
		{
			return true;
		}
		return false;
	}
// PARSING
	@Override
	public boolean readProperty( int nameId,
			TemplateParser p ) throws IOException, TemplateException
	{
		switch( nameId )
		{
		case -134231160:
			p.readTextBinding( stepExpr );
			break;
		case -1991036311:
			firstItemOnly = p.readBoolean();
			break;
		case 814630129:
			untilFirstOutput = p.readBoolean();
			break;
		case -494936697:
		// Both ids set the same flag, so if both appear the one read last wins.
		case 1080019996:
			alwaysProcHdrftr = p.readBoolean();
			break;
		case 57455582:
			bodyGroup.readFrom( p );
			break;
		case -457328183:
			// getHeader revives or creates the header, so reading this property always leaves a
			// live header.
			getHeader().readFrom( p );
			break;
		case -504918825:
			getFooter().readFrom( p );
			break;
		case 57542517:
			getElse().readFrom( p );
			break;
		default:
			return super.readProperty( nameId, p );
		}
		return true;
	}
// WRITING
	@Override
	protected void writeAttributes( IndentWriter out )
	{
		super.writeAttributes( out );
		if( stepExpr.isNotEmpty() )
		{
			out.writeTemplateAttribute( stepExpr, "STEP_EXPR" );
		}
		// Flags are written only when true; an absent flag reads back as the field default, false.
		if( firstItemOnly )
		{
			out.writeFlagAttribute( firstItemOnly, "FIRST_ITEM_ONLY" );
		}
		if( untilFirstOutput )
		{
			out.writeFlagAttribute( untilFirstOutput, "UNTIL_FIRST_OUTPUT" );
		}
		if( alwaysProcHdrftr )
		{
			out.writeFlagAttribute( alwaysProcHdrftr, "ALWAYS_PROC_HDRFTR" );
		}
	}

	@Override
	protected final void writeBody( IndentWriter out )
	{
		if( header != null ) header.writeTo( out );
		// The body is written only if it has children, while header, footer and else are written
		// whenever they are live, even if empty.
		if( bodyGroup.getChildCount() > 0 ) bodyGroup.writeTo( out );
		if( footer != null ) footer.writeTo( out );
		if( elseSection != null ) elseSection.writeTo( out );
	}
}
