/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.cells;

public class Cell {
    public void setValue(Object value) {
    }

    public void setStyle(Style style) {
    }
}
