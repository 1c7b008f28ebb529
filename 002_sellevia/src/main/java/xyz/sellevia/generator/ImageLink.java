package xyz.sellevia.generator;

/**
 * Link target that points at a URL or a file path (a hyperlink of the template or an href of
 * embedded HTML); reports type 1.
 */
public final class ImageLink extends LinkTarget
{
	public String link;

	public ImageLink(String link)
	{
		this.link = link;
	}

	@Override
	public final int getType()
	{
		return 1;
	}
}
