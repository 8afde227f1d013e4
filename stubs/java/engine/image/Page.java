package engine.image;

import engine.Obj;

import java.awt.image.BufferedImage;

/**
 * Engine stand-in for com.obbetra.image.Page: one frame of an image document, decoded by
 * javax.imageio, with its resolution (dpi) and, for a JPEG file, the file's bytes to embed as they are.
 */
public class Page extends Obj {
    public BufferedImage image;
    public final double dpiX;
    public final double dpiY;
    public final byte[] jpeg;

    public Page(BufferedImage image, double dpiX, double dpiY, byte[] jpeg) {
        super(0);
        this.image = image;
        this.dpiX = dpiX;
        this.dpiY = dpiY;
        this.jpeg = jpeg;
    }
}
