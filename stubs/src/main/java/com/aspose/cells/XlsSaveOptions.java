/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.cells;

public class XlsSaveOptions {
    public XlsSaveOptions(int saveFormat) {
    }
}
