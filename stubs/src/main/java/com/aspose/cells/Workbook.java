/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.cells;

import java.io.OutputStream;

/** A workbook; reached only past the licence check, which refuses. */
public class Workbook {
    public Workbook() {
    }

    public Workbook(String fileName) {
    }

    public WorksheetCollection getWorksheets() {
        return new WorksheetCollection();
    }

    public Style createStyle() {
        return new Style();
    }

    public void save(OutputStream out, XlsSaveOptions options) {
    }

    public void save(String fileName) {
    }

    public void dispose() {
    }
}
