/* Stand-in for the BFO PDF library (not served), over PDFBox: see README, "Stand-ins". */
package org.faceless.pdf2;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

/** One of the standard PDF fonts: even codes give Helvetica, odd ones Helvetica Bold. */
public class StandardFont {
    final PDType1Font font;

    public StandardFont(int font) {
        this.font = font % 2 == 0 ? PDType1Font.HELVETICA : PDType1Font.HELVETICA_BOLD;
    }
}
