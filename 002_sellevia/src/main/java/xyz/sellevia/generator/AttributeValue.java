/*
 * Pooled iterator over attribute values. Instances come from RenderContext.imagePool through
 * obtain or obtainWith, are initialized from another GeneratorIterator, and go back onto the same
 * pool in release. prepare releases the AttrValue children held in items and drops the item
 * storage. The current item is exposed both as an AttrValue subject and as a GOMAttribute, and
 * getValue resolves its full value against the context.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.api.generator.GeneratorException;

/**
*  Enumerates resolved attribute values.
*/
public final class AttributeValue
extends GeneratorIterator {

	//----------------------------------------------------------------------------------------------
	//  Constructor
	//----------------------------------------------------------------------------------------------
	
	private AttributeValue() {
		// intentional no-op
	}

	//----------------------------------------------------------------------------------------------
	//  Pooling
	//----------------------------------------------------------------------------------------------
	
	static AttributeValue obtain(final GeneratorIterator from) {
		AttributeValue i;
		// pop yields null when the pool is empty, so a new instance is built only then; the cast
		// relies on the pool holding AttributeValue objects.
		if ((i = (AttributeValue)RenderContext.imagePool.pop()) == null) {
			i = new AttributeValue();
		}
		// Both the reused and the new path are initialized from `from` before being handed out.
		i.copyFrom(from);
		return i;
	}

	static AttributeValue obtainWith(final GeneratorIterator from, final AttrValue source) {
		AttributeValue i;
		if ((i = (AttributeValue)RenderContext.imagePool.pop()) == null) {
			i = new AttributeValue();
		}
		i.initFrom(from, (Object) source);
		return i;
	}

	//----------------------------------------------------------------------------------------------
	//  Implementation
	//----------------------------------------------------------------------------------------------
	
	/**
	 *  Releases inner resources.
	 */
	@Override
	final void prepare() {
		// Children are released from index size-1 down to 0; nothing is released when items is
		// already null.
		if (items != null) {
			// release children
			for (int i = size; --i >= 0; )
				((AttrValue)items.get(i)).release();
			// drop array to collect
			items = null;
			itemsArray = null;
		}
	}
	
	/**
	 *  Reintegrates this instance to resources pool.
	 */
	@Override
	final void release() {
		// The base cleanup runs before the push, so the instance is pooled only after it is reset.
		super.release();
		RenderContext.imagePool.push(this);
	}
	
	@Override
	final AttrValue getSubject() {
		return (AttrValue)current;
	}
	
	//----------------------------------------------------------------------------------------------
	//  QueryState interface
	//----------------------------------------------------------------------------------------------
	
	@Override
	public final GOMAttribute getAttr() {
		// The current item must be both an AttrValue and a GOMAttribute, since both casts are
		// applied to it.
		return (GOMAttribute)current;
	}

	@Override
	public final Object getValue()
	throws DSMException, GeneratorException {
		// request attribute value object
		return ((AttrValue)current).getFullValue(context);
	}
	
} // class
