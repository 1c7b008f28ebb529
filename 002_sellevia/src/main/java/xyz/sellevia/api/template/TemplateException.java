/*
 * Exception for template errors that can carry a separate nested message text, either given to the
 * constructor or copied from a TemplateException cause, and returned instead of the base text when
 * nested text is asked for.
 */
package xyz.sellevia.api.template;

import xyz.sellevia.api.ErrorDetail;
import xyz.sellevia.api.SelleViaException;

public class TemplateException extends SelleViaException
{
	private String message = null;

	
	public TemplateException(String message)
	{
		super(message);
	}
	
	public TemplateException(String message,String messageText)
	{
		super(message);
		this.message = messageText;
	}


	public TemplateException(String message, TemplateNode templateNode)
	{
		super(message, templateNode);
	}


	/**
	 * The flag passed up is true only when the cause is itself a TemplateException, whose nested
	 * text is then inherited.
	 */
	public TemplateException(SelleViaException cause, TemplateNode templateNode, String message)
	{
		super(cause, cause instanceof TemplateException, templateNode, 
			ErrorDetail.create(message));
		if (cause instanceof TemplateException)
			this.message = ((TemplateException)cause).message;
	}

	public TemplateException(SelleViaException cause, TemplateNode templateNode)
	{
		this(cause, templateNode, null);
	}

	public TemplateException(SelleViaException cause)
	{
		this(cause, null, null);
	}


	@Override
	public final String getTitle()
	{
		return "Template Exception";
	}


	@Override
	public final String getMessageText(boolean nested)
	{
		if (nested && message != null) return message; else
		return super.getMessageText(nested);
	}
	
	@Override
	public final boolean isNested()
	{
		return (message != null || super.isNested());
	}
}
