/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.cells;

public class Worksheet {
    public Cells getCells() {
        return new Cells();
    }

    public void setDisplayRightToLeft(boolean rightToLeft) {
    }
}
