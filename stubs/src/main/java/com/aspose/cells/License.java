/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.cells;

import java.io.InputStream;

/** The licence check: this stand-in holds no licence and refuses every one. */
public class License {
    public void setLicense(InputStream licenseStream) throws Exception {
        throw new IllegalStateException("The license is not valid for this product.");
    }
}
