/*
 * Contract for binding holders to types, loading lists from URL specs, listing everything and
 * registering named entries.
 */
package xyz.sellevia.api.dsm;

import java.io.IOException;
import java.util.List;

public interface DSMRepository {

  void bind(TypeHolder dsmObj, Class dsmType);

  List load(String urlSpec, TypeHolder holder) throws IOException;

  List listAll();

  void addEntry(String dsmName, String urlSpec, TypeHolder holder);

}
