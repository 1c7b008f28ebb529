package xyz.sellevia.lpath;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.template.TemplateNode;

/**
Base class of LPath exceptions with an additional level.
The level is defined as follows:

<dl>
  <dt><strong>Level</strong></dt>
  <dd><strong>Describes</strong></dd>

  <dt>1</dt>
  <dd>problem with syntax</dd>

  <dt>2</dt>
  <dd>referenced an unknown element type</dd>

  <dt>3</dt>
  <dd>referenced an ambiguous element type</dd>
</dl>
*/
abstract class LevelledException
  extends SelleViaException
{
  /**
   * Stays 0 unless a level is passed in or copied from the cause.
   */
  private int level = 0;
  
  public LevelledException (String text)
  {
    super (text);
  }

  public LevelledException (String text, int level)
  {
    super (text);
    this.level = level;
  }

  protected LevelledException (
    SelleViaException cause,
    boolean copyLevels,
    TemplateNode source
  )
  {
    super (cause, copyLevels, source, null);
    // With copyLevels set, the cause must itself be a LevelledException or the cast fails.
    if (copyLevels)
      this.level = ((LevelledException)cause).level;
  }
  
  /**
   * Returns the stored level (0 to 3).
   */
  public int getLevel ()
  {
    return level;
  }
}
