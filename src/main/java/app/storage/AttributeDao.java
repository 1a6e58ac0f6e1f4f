/*
 * Declares lookup by one or many names, an in-place value update and batch inserts for attribute
 * rows.
 */
package app.storage;

import java.util.List;

public interface AttributeDao {
  AttributeEntity getAttribute(String attributeName);

  List<AttributeEntity> getAttributes(List<String> attributeNames);

  void setAttribute(String attributeName, String attributeValue);

  void insert(AttributeEntity... attributeEntities);
}
