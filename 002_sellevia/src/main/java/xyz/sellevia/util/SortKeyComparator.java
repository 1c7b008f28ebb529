/*
 * Orders IntHashMap entries by the string stored under one fixed key. Entries that rank higher by
 * StringUtil.matchRank against the generator entry's extension come first. Ties go to the rank
 * against the SDK entry's extension, and any remaining ties to case-insensitive alphabetical
 * order.
 */
package xyz.sellevia.util;

import java.util.Comparator;

final class SortKeyComparator
  implements Comparator
{
  private String primaryKey;
  private String secondaryKey;

  private DocumentEngine source;
  
  SortKeyComparator (DocumentEngine source)
  {
    this.source = source;
    primaryKey = source.generatorEntry.getExtension ();
    secondaryKey = source.sdkEntry.getExtension ();
  }
  
  public final int compare (Object obj1, Object obj2)
  {
    IntHashMap o1 = (IntHashMap)obj1, o2 = (IntHashMap)obj2;
    
    String key1 = o1.getString (1752961658);
    String key2 = o2.getString (1752961658);
    int diff;

    diff = StringUtil.matchRank (primaryKey, key2)
      - StringUtil.matchRank (primaryKey, key1);

    if (diff == 0)
    {
      diff = StringUtil.matchRank (secondaryKey, key2)
        - StringUtil.matchRank (secondaryKey, key1);
    }
      
    if (diff == 0)
     diff = key1.compareToIgnoreCase (key2);

    return diff;
  }
}
