/* Stand-in for the BFO PDF library (not served), over PDFBox: see README, "Stand-ins". */
package org.faceless.pdf2;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;

/** Reads a PDF document from a stream. */
public class PDFReader {
    final PDDocument document;

    public PDFReader(InputStream in) throws IOException {
        document = PDDocument.load(in);
    }
}
