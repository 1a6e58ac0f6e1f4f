/*
 * Holds one attributes-table row: a name and its string value.
 */
package app.storage;

public class AttributeEntity {
  public String attributeName;
  public String attributeValue;
}
