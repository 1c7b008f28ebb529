/*
 * Pairs a type id with a file pattern and a TypeHolder; an empty or null id leaves id and pattern
 * both null, but the handler is still kept.
 */
package xyz.sellevia.dsm;

import xyz.sellevia.api.dsm.DSMNamed;
import xyz.sellevia.api.dsm.TypeHolder;
import xyz.sellevia.util.StringUtil;

/**
 * Type entry registered with the DSM Manager.
 */
public final class DsmTypeEntry implements DSMNamed {

	String typeId;
	private String filePattern;
	TypeHolder handler;
	
	DsmTypeEntry(String typeId, String pattern, TypeHolder handler)
	{
		if(StringUtil.isEmpty(typeId))
		{
			this.typeId		=null;
			this.filePattern=null;
		}
		else
		{
			this.typeId=typeId;
			// A missing pattern is built from the id: id xml gives *.xml.
			this.filePattern=(pattern != null) ? pattern : ("*."+typeId);
		}
		
		this.handler=handler;
	}

	/** @see #typeId */
	@Override
	public String getKey() { return typeId; }
	/** @see #filePattern */
	@Override
	public String getValue() { return filePattern; }

}
