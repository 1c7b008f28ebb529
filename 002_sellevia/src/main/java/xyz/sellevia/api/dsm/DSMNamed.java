package xyz.sellevia.api.dsm;

/** Key / value pair. */
public interface DSMNamed {

  String getKey();

  /**
   * The value is a String, paired with the key from getKey.
   */
  String getValue();

}
