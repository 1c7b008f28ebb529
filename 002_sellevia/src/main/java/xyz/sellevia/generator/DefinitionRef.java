/*
 * Link target of type 0 that holds the HyperTargetNode it refers to in definition.
 */
package xyz.sellevia.generator;

public final class DefinitionRef extends LinkTarget
{
	public HyperTargetNode definition;

	public DefinitionRef(HyperTargetNode target)
	{
		definition = target;
	}

	@Override
	public final int getType()
	{
		return 0;
	}
}
