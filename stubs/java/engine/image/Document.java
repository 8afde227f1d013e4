package engine.image;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * Engine stand-in for com.obbetra.image.Document (type 1 SinglePageDocument, 2 MultiPageDocument):
 * an image file (PNG, JPEG, GIF, BMP or TIFF, multi-page TIFF included) read by javax.imageio into
 * its frames, each with its resolution from the file's metadata (72 dpi where the file has none).
 */
public class Document extends Obj {
    private static final Set<String> FORMATS = Set.of("png", "jpeg", "gif", "bmp", "tif");

    /** The frames, in file order; read-only (the PageList natives are served on it). */
    public final List<Page> pages;
    public boolean closed;

    /** Reads an image file: no format read here fails with code 15, a broken file with code 16. */
    public Document(byte[] bytes, boolean forceMultiPage) {
        this(read(bytes), forceMultiPage);
    }

    private Document(List<Page> pages, boolean forceMultiPage) {
        super(pages.size() > 1 || forceMultiPage ? 2 : 1);
        this.pages = Collections.unmodifiableList(pages);
    }

    public static Document of(long handle) {
        Document d = Bridge.object(handle, Document.class);
        if (d.closed) throw new Fail(2, "The image document has been closed.");
        return d;
    }

    public static long openNative(com.obbetra.sys.Stream stream) {
        Bridge.requireLicense();
        return Bridge.handle(new Document(Bridge.readAll(stream), false));
    }

    public static boolean close(long handle) {
        Document d = Bridge.object(handle, Document.class);
        d.closed = true;
        for (Page p : d.pages) {
            p.image = null;
        }
        Bridge.release(handle);
        return true;
    }

    private static List<Page> read(byte[] bytes) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            ImageReader reader = null;
            for (Iterator<ImageReader> it = ImageIO.getImageReaders(in); it.hasNext();) {
                ImageReader r = it.next();
                if (FORMATS.contains(r.getFormatName().toLowerCase())) {
                    reader = r;
                    break;
                }
            }
            if (reader == null) throw new Fail(15, "The data is no image of a format read here (PNG, JPEG, GIF, BMP, TIFF).");
            try {
                reader.setInput(in);
                boolean jpeg = reader.getFormatName().equalsIgnoreCase("jpeg");
                int n = reader.getNumImages(true);
                if (n < 1) throw new Fail(16, "The image file holds no image.");
                List<Page> pages = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    IIOMetadata meta = reader.getImageMetadata(i);
                    pages.add(new Page(reader.read(i), dpi(meta, "HorizontalPixelSize"), dpi(meta, "VerticalPixelSize"),
                            jpeg && n == 1 ? bytes : null));
                }
                return pages;
            } finally {
                reader.dispose();
            }
        } catch (IOException | RuntimeException e) {
            if (e instanceof Fail) throw (Fail) e;
            throw new Fail(16, "The image is corrupt: " + e.getMessage());
        }
    }

    /** The resolution from the standard metadata's pixel size (millimetres per pixel). */
    private static double dpi(IIOMetadata meta, String pixelSize) {
        if (meta != null && meta.isStandardMetadataFormatSupported()) {
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree("javax_imageio_1.0");
            if (root.getElementsByTagName(pixelSize).getLength() > 0) {
                double mm = Double.parseDouble(((IIOMetadataNode) root.getElementsByTagName(pixelSize).item(0)).getAttribute("value"));
                if (mm > 0) return 25.4 / mm;
            }
        }
        return 72;
    }
}
