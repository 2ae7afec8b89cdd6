/* Stand-in for the BFO PDF library (not served), over PDFBox: see README, "Stand-ins". */
package org.faceless.pdf2;

import java.awt.Color;

/** How text is drawn: colour, font, size, alignment (4 centres it) and blend mode. */
public class PDFStyle {
    Color fillColor = Color.BLACK;
    StandardFont font = new StandardFont(0);
    float fontSize = 12;
    int textAlign;
    String blendMode;

    public void setFillColor(Color color) {
        this.fillColor = color;
    }

    public void setFont(StandardFont font, float size) {
        this.font = font;
        this.fontSize = size;
    }

    public void setTextAlign(int align) {
        this.textAlign = align;
    }

    public void setBlendMode(String mode) {
        this.blendMode = mode;
    }
}
