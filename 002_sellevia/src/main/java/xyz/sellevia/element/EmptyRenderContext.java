package xyz.sellevia.element;

/**
 * Dummy section model used as failback rendering template context.
 */
public final class EmptyRenderContext extends AbstractStockSection
{
   /**
    * Returns 0.
    */
   @Override
   public final int getType()
   {
      return 0;
   }

   /**
    * Section element type ID.
    *
    * {@inheritDoc}
    */
   @Override
   public final int getKind()
   {
      return 0;
   }

   /**
    * Overriden to suppress cloning.
    */
   @Override
   public final TemplateElement copy()
   {
      // Callers must handle null, because this context is never cloned.
      return null;
   }

   /**
    * Overriden to suppress parent assignment.
    */
   @Override
   public final void setParentSection(Section item)
   {
   }

   /**
    * Overrides to return null.
    */
   @Override
   public final Section getParentSection()
   {
      // Always null, because setParentSection() ignores its argument.
      return null;
   }

   /**
    * Returns 0.
    */
   @Override
   public final int getCategory()
   {
      return 0;
   }

   /**
    * Returns null for all id inputs.
    */
   @Override
   public final int[] getSubtypeIds(int objKind)
   {
      return null;
   }

   /**
    * Returns 0.
    */
   @Override
   public final int getSubtypeId()
   {
      // Kind 0 keeps the kind 4 inheritance branches of LayoutNode from applying to this context.
      return 0;
   }

   /**
    * Creates the context with the given element name.
    */
   public EmptyRenderContext(String elemName) { super(elemName); }
}
