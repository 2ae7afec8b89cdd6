/* Stand-in for the BFO PDF library (not served), over PDFBox: see README, "Stand-ins". */
package org.faceless.pdf2;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.blend.BlendMode;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;

/** A page; drawing is appended to its content with the current style and rotation. */
public class PDFPage {
    private final PDDocument document;
    private final PDPage page;
    private final Deque<Object[]> saved = new ArrayDeque<Object[]>();
    private PDFStyle style = new PDFStyle();
    private Matrix transform = new Matrix();

    PDFPage(PDDocument document, PDPage page) {
        this.document = document;
        this.page = page;
    }

    public float getWidth() {
        return page.getMediaBox().getWidth();
    }

    public float getHeight() {
        return page.getMediaBox().getHeight();
    }

    public void save() {
        saved.push(new Object[] { style, transform.clone() });
    }

    public void restore() {
        Object[] state = saved.pop();
        style = (PDFStyle)state[0];
        transform = (Matrix)state[1];
    }

    public void setStyle(PDFStyle style) {
        this.style = style;
    }

    /** Rotates what is drawn next by angle degrees (counter-clockwise) around (x, y). */
    public void rotate(float x, float y, double angle) {
        transform.concatenate(Matrix.getTranslateInstance(x, y));
        transform.concatenate(Matrix.getRotateInstance(Math.toRadians(angle), 0, 0));
        transform.concatenate(Matrix.getTranslateInstance(-x, -y));
    }

    public void drawText(String text, float x, float y) throws IOException {
        String shown = printable(text);
        try (PDPageContentStream out = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
            out.saveGraphicsState();
            if (style.blendMode != null) {
                PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                // Only "Multiply" gives a blend mode in this stub, and any other name draws as
                // Normal, unlike BFO, which also takes the other PDF blend modes.
                gs.setBlendMode("Multiply".equalsIgnoreCase(style.blendMode) ? BlendMode.MULTIPLY : BlendMode.NORMAL);
                out.setGraphicsStateParameters(gs);
            }
            out.transform(transform);
            out.setNonStrokingColor(style.fillColor);
            out.beginText();
            out.setFont(style.font.font, style.fontSize);
            float width = style.font.font.getStringWidth(shown) / 1000 * style.fontSize;
            // Only align value 4 is handled here, centring the text on x, and every other value
            // starts the text at x, unlike BFO, which can also align text right.
            out.newLineAtOffset(style.textAlign == 4 ? x - width / 2 : x, y);
            out.showText(shown);
            out.endText();
            out.restoreGraphicsState();
        }
    }

    /** The standard fonts draw WinAnsi characters only; others are shown as '?'. */
    private static String printable(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray())
            sb.append(c >= 32 && c < 256 ? c : '?');
        return sb.toString();
    }
}
