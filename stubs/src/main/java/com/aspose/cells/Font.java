/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.cells;

public class Font {
    public void setName(String name) {
    }

    public void setSize(int size) {
    }

    public void setBold(boolean bold) {
    }
}
