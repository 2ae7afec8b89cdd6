/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.slides;

/** A presentation; reached only past the licence check, which refuses. */
public class Presentation {
    public Presentation(String fileName) {
    }

    public void save(String fileName, int saveFormat) {
    }

    public void dispose() {
    }
}
