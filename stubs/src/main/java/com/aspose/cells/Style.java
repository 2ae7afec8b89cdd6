/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.cells;

public class Style {
    public Font getFont() {
        return new Font();
    }

    public void setHorizontalAlignment(int alignment) {
    }
}
