/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo;

public interface RowIterator {
    Row[] getAllRowsInRange();

    int setRangeSize(int size);
}
