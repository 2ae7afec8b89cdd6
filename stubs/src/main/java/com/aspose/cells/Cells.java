/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.cells;

public class Cells {
    public Cell get(int row, int column) {
        return new Cell();
    }
}
