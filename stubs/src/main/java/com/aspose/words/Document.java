/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.words;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * A document of text lines and images, saved as PDF through PDFBox. Opening a file reads it as
 * plain text, one paragraph a line.
 */
public class Document {
    final List<Object> content = new ArrayList<Object>();

    public Document() {
    }

    public Document(String fileName) throws Exception {
        content.addAll(Files.readAllLines(new File(fileName).toPath(), StandardCharsets.UTF_8));
    }

    /**
     * Always writes PDF whatever the file name's extension, unlike Aspose.Words, which picks the
     * save format from the extension.
     */
    public void save(String fileName) throws Exception {
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = null;
            PDPageContentStream out = null;
            float y = 0;
            for (Object item : content) {
                if (item instanceof BufferedImage) {
                    if (out != null)
                        out.close();
                    BufferedImage image = (BufferedImage)item;
                    page = new PDPage(PDRectangle.A4);
                    pdf.addPage(page);
                    PDImageXObject x = LosslessFactory.createFromImage(pdf, image);
                    float scale = Math.min(1f, Math.min((PDRectangle.A4.getWidth() - 72) / image.getWidth(),
                                                        (PDRectangle.A4.getHeight() - 72) / image.getHeight()));
                    out = new PDPageContentStream(pdf, page);
                    out.drawImage(x, 36, PDRectangle.A4.getHeight() - 36 - image.getHeight() * scale,
                                  image.getWidth() * scale, image.getHeight() * scale);
                    out.close();
                    out = null;
                    page = null;
                    continue;
                }
                if (page == null || y < 50) {
                    if (out != null)
                        out.close();
                    page = new PDPage(PDRectangle.A4);
                    pdf.addPage(page);
                    out = new PDPageContentStream(pdf, page);
                    out.setFont(PDType1Font.HELVETICA, 11);
                    y = PDRectangle.A4.getHeight() - 50;
                }
                out.beginText();
                out.newLineAtOffset(50, y);
                out.showText(printable(item.toString()));
                out.endText();
                y -= 15;
            }
            if (out != null)
                out.close();
            if (pdf.getNumberOfPages() == 0)
                pdf.addPage(new PDPage(PDRectangle.A4));
            pdf.save(fileName);
        }
    }

    /** The standard font draws WinAnsi characters only; others are shown as '?'. */
    static String printable(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray())
            sb.append(c == '\t' ? ' ' : (c >= 32 && c < 256 ? c : '?'));
        return sb.toString();
    }

    /**
     * Drops all content, unlike Aspose.Words, whose cleanup only removes unused styles and lists
     * and keeps the text.
     */
    public void cleanup() {
        content.clear();
    }
}
