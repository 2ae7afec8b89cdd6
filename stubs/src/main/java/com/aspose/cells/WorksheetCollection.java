/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.cells;

public class WorksheetCollection {
    public Worksheet get(int index) {
        return new Worksheet();
    }
}
