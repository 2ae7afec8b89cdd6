/* Stand-in for the BFO PDF library (not served), over PDFBox: see README, "Stand-ins". */
package org.faceless.pdf2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/** A PDF document and its pages. */
public class PDF {
    private final PDDocument document;
    private final List<PDFPage> pages = new ArrayList<PDFPage>();

    public PDF(PDFReader reader) {
        document = reader.document;
        for (PDPage page : document.getPages())
            pages.add(new PDFPage(document, page));
    }

    public List<PDFPage> getPages() {
        return pages;
    }

    public PDFPage getPage(int index) {
        return pages.get(index);
    }

    public void render(OutputStream out) throws IOException {
        document.save(out);
    }

    public void close() throws IOException {
        document.close();
    }
}
