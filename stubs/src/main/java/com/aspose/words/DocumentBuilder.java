/* Stand-in for the Aspose library (not served): see README, "Stand-ins". */
package com.aspose.words;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Adds content to a document. */
public class DocumentBuilder {
    private final Document document;

    public DocumentBuilder(Document document) {
        this.document = document;
    }

    public BufferedImage insertImage(String fileName) throws Exception {
        BufferedImage image = ImageIO.read(new File(fileName));
        if (image == null)
            throw new IllegalArgumentException("Not an image: " + fileName);
        document.content.add(image);
        return image;
    }
}
