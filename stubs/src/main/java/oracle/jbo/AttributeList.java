/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo;

/** Initial attribute values of a new entity: names and values in the same order. */
public interface AttributeList {
    String[] getAttributeNames();

    Object[] getAttributeValues();
}
