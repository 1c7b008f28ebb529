/*
 * Skeleton DSMInfo whose accessors return fixed empty results: null for objects, 0 for size and 1
 * for level.
 */
package xyz.sellevia.api.dsm;

public abstract class DSMInfoBase implements DSMInfo {

  private int level = 1;
  private int flags = 0;

  private String[] names = null;

  /**
   * Overridable, unlike label, size, items, default and names, which are final; the base result is
   * the private level field, 1.
   */
  @Override
  public int getLevel() {
    return level;
  }

  @Override
  public final String getLabel() {
    return null;
  }

  @Override
  public final int getSize() {
    return 0;
  }

  @Override
  public final Object[] getItems() {
    return null;
  }

  @Override
  public final Object getDefault() {
    return null;
  }

  @Override
  public final String[] getNames() {
    return null;
  }

  @Override
  public String getName() {
    return null;
  }

}
