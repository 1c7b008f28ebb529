package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class RenderEmbeddedHtmlHandler extends PropertyHandler
{
	@Override
	public final Object compute(QueryState s, Object target) 
	{
		// True only when the AbstractOutputFormat target reports isRenderEmbeddedHtml(); any other target
		// type throws ClassCastException.
		if (((AbstractOutputFormat) target).isRenderEmbeddedHtml()) 
			return Boolean.TRUE;
		else return Boolean.FALSE;
	}		
}
