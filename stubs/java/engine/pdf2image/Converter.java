package engine.pdf2image;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

import com.obbetra.pdf2image.profiles.Profile;
import com.obbetra.sys.Stream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Engine stand-in for com.obbetra.pdf2image.Converter: renders PDF pages with PDFBox's PDFRenderer
 * and writes them with javax.imageio. The section mapping gives the resolution (RenderPageAtResolution)
 * or the largest scale that fits a maximum size (RenderPageToMaxImageSize); the fax profile renders
 * at 204 x 98 or 204 x 196 dpi. Annotations are drawn, popups only with SHOW_ANNOTATIONS_AND_POPUPS.
 * The image options give the format: PNG, JPEG (quality), TIFF with JPEG, LZW or Deflate, several
 * pages as a TIFF write sequence, and bitonal TIFF with CCITT T.4 (G3) or T.6 (G4) for fax; the
 * resolution is written into the file. Gray and CMYK are converted from the rendered RGB; what the
 * JDK writers cannot write (CMYK JPEG, transparent CMYK, several pages in a PNG or JPEG file) fails
 * with code 19. The result is the written file read back as an image document.
 */
public final class Converter {
    private Converter() {
    }

    public static long newNative() {
        return Bridge.handle(new Obj(0));
    }

    public static engine.image.Document convertPageNative(long handle, long inDocHandle, com.obbetra.pdf.Document inDoc, Stream outStream,
            long profileHandle, Profile profile, int pageNumber) {
        Bridge.requireLicense();
        PDDocument pd = engine.pdf.Document.of(inDocHandle).pd;
        if (pageNumber < 1 || pageNumber > pd.getNumberOfPages()) {
            throw new Fail(3, "Page " + pageNumber + " is not in the document (1 to " + pd.getNumberOfPages() + ").");
        }
        return convert(pd, List.of(pageNumber - 1), Bridge.object(profileHandle, Obj.class), outStream, false);
    }

    public static engine.image.Document convertDocumentNative(long handle, long inDocHandle, com.obbetra.pdf.Document inDoc, Stream outStream,
            long profileHandle, Profile profile) {
        Bridge.requireLicense();
        PDDocument pd = engine.pdf.Document.of(inDocHandle).pd;
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < pd.getNumberOfPages(); i++) {
            pages.add(i);
        }
        if (pages.isEmpty()) throw new Fail(3, "The document has no pages.");
        return convert(pd, pages, Bridge.object(profileHandle, Obj.class), outStream, true);
    }

    private static engine.image.Document convert(PDDocument pd, List<Integer> pages, Obj profile, Stream out, boolean multiPage) {
        Obj options = profile.get("ImageOptions");
        String format = options.type == 5 ? "png" : options.type == 6 ? "jpeg" : "tiff";
        if (!format.equals("tiff") && pages.size() > 1) throw new Fail(19, "A " + format.toUpperCase() + " file holds one page only.");
        PDFRenderer renderer = new PDFRenderer(pd);
        boolean popups = profile.<Obj>get("ContentOptions").get("Annotations", 1) == 2;
        renderer.setAnnotationsFilter(a -> popups || !(a instanceof PDAnnotationPopup));
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(ios);
            ImageWriteParam param = param(writer, options);
            if (multiPage && format.equals("tiff")) writer.prepareWriteSequence(null);
            for (int index : pages) {
                double[] dpi = resolution(pd.getPage(index), profile.get("ImageSectionMapping"), options);
                BufferedImage image = render(renderer, pd.getPage(index), index, dpi, options);
                IIOImage iio = new IIOImage(image, null, metadata(writer, image, param, dpi));
                if (multiPage && format.equals("tiff")) {
                    writer.writeToSequence(iio, param);
                } else {
                    writer.write(null, iio, param);
                }
            }
            if (multiPage && format.equals("tiff")) writer.endWriteSequence();
        } catch (IOException e) {
            throw new Fail(21, "The page cannot be rendered: " + e.getMessage(), e);
        } finally {
            writer.dispose();
        }
        Bridge.writeAll(out, bytes.toByteArray());
        return new engine.image.Document(bytes.toByteArray(), multiPage);
    }

    /** Horizontal and vertical resolution in dpi. */
    private static double[] resolution(PDPage page, Obj mapping, Obj options) {
        if (options.type == 1) return new double[] {204, options.get("VerticalResolution", 1) == 2 ? 196 : 98};
        if (mapping.type == 2) {
            double r = mapping.get("Resolution");
            return new double[] {r, r};
        }
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        double w = turned ? box.getHeight() : box.getWidth();
        double h = turned ? box.getWidth() : box.getHeight();
        double scale = Math.min(mapping.<Integer>get("Width") / w, mapping.<Integer>get("Height") / h);
        return new double[] {scale * 72, scale * 72};
    }

    private static BufferedImage render(PDFRenderer renderer, PDPage page, int index, double[] dpi, Obj options) throws IOException {
        int colorSpace = options.get("ColorSpace", 1);
        boolean transparent = options.get("Background", 1) == 2;
        if (options.type == 1) {
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            float sx = (float) (dpi[0] / 72);
            float sy = (float) (dpi[1] / 72);
            BufferedImage gray = new BufferedImage((int) Math.max(1, Math.floor((turned ? box.getHeight() : box.getWidth()) * sx)),
                    (int) Math.max(1, Math.floor((turned ? box.getWidth() : box.getHeight()) * sy)), BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = gray.createGraphics();
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, gray.getWidth(), gray.getHeight());
            renderer.renderPageToGraphics(index, g, sx, sy);
            g.dispose();
            BufferedImage bitonal = new BufferedImage(gray.getWidth(), gray.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D b = bitonal.createGraphics();
            b.drawImage(gray, 0, 0, null);
            b.dispose();
            return bitonal;
        }
        if (colorSpace == 3 && (transparent || options.type == 2 || options.type == 6)) {
            throw new Fail(19, transparent ? "A transparent CMYK image cannot be written." : "The JPEG writer cannot write CMYK.");
        }
        float scale = (float) (dpi[0] / 72);
        if (transparent) {
            BufferedImage argb = renderer.renderImage(index, scale, ImageType.ARGB);
            return colorSpace == 2 ? toGray(argb) : argb;
        }
        BufferedImage image = renderer.renderImage(index, scale, colorSpace == 2 ? ImageType.GRAY : ImageType.RGB);
        return colorSpace == 3 ? toCmyk(image) : image;
    }

    /** Gray with alpha from ARGB: the luminance of each pixel and its alpha. */
    private static BufferedImage toGray(BufferedImage argb) {
        ComponentColorModel cm = new ComponentColorModel(java.awt.color.ColorSpace.getInstance(java.awt.color.ColorSpace.CS_GRAY),
                true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        WritableRaster raster = cm.createCompatibleWritableRaster(argb.getWidth(), argb.getHeight());
        for (int y = 0; y < argb.getHeight(); y++) {
            for (int x = 0; x < argb.getWidth(); x++) {
                int p = argb.getRGB(x, y);
                int lum = (int) Math.round(0.299 * (p >> 16 & 255) + 0.587 * (p >> 8 & 255) + 0.114 * (p & 255));
                raster.setPixel(x, y, new int[] {lum, p >>> 24});
            }
        }
        return new BufferedImage(cm, raster, false, null);
    }

    /** CMYK from RGB by the plain formulas (k = 1 - max(r, g, b)); there is no CMYK profile at hand. */
    private static BufferedImage toCmyk(BufferedImage rgb) {
        ComponentColorModel cm = new ComponentColorModel(Cmyk.INSTANCE, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        WritableRaster raster = cm.createCompatibleWritableRaster(rgb.getWidth(), rgb.getHeight());
        for (int y = 0; y < rgb.getHeight(); y++) {
            for (int x = 0; x < rgb.getWidth(); x++) {
                int p = rgb.getRGB(x, y);
                float[] cmyk = Cmyk.INSTANCE.fromRGB(new float[] {(p >> 16 & 255) / 255f, (p >> 8 & 255) / 255f, (p & 255) / 255f});
                raster.setPixel(x, y, new int[] {Math.round(cmyk[0] * 255), Math.round(cmyk[1] * 255), Math.round(cmyk[2] * 255), Math.round(cmyk[3] * 255)});
            }
        }
        return new BufferedImage(cm, raster, false, null);
    }

    private static ImageWriteParam param(ImageWriter writer, Obj options) {
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (options.type == 5) return param;
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        switch (options.type) {
        case 1: param.setCompressionType(options.get("Compression", 1) == 2 ? "CCITT T.6" : "CCITT T.4"); break;
        case 2: param.setCompressionType("JPEG"); break;
        case 3: param.setCompressionType("LZW"); break;
        case 4: param.setCompressionType("ZLib"); break; // Deflate, TIFF compression 8
        default: break;
        }
        if (options.type == 2 || options.type == 6) param.setCompressionQuality(options.<Integer>get("JpegQuality") / 100f);
        return param;
    }

    /** The writer's metadata for the image with the resolution in the format's own fields. */
    private static IIOMetadata metadata(ImageWriter writer, BufferedImage image, ImageWriteParam param, double[] dpi) throws IOException {
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
        String name = meta.getNativeMetadataFormatName();
        if (name.equals("javax_imageio_png_1.0")) {
            IIOMetadataNode root = new IIOMetadataNode(name);
            IIOMetadataNode phys = new IIOMetadataNode("pHYs");
            phys.setAttribute("pixelsPerUnitXAxis", Long.toString(Math.round(dpi[0] / 0.0254)));
            phys.setAttribute("pixelsPerUnitYAxis", Long.toString(Math.round(dpi[1] / 0.0254)));
            phys.setAttribute("unitSpecifier", "meter");
            root.appendChild(phys);
            meta.mergeTree(name, root);
            return meta;
        }
        if (name.equals("javax_imageio_jpeg_image_1.0")) {
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(name);
            IIOMetadataNode jfif = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
            jfif.setAttribute("resUnits", "1");
            jfif.setAttribute("Xdensity", Long.toString(Math.round(dpi[0])));
            jfif.setAttribute("Ydensity", Long.toString(Math.round(dpi[1])));
            meta.setFromTree(name, root);
            return meta;
        }
        TIFFDirectory dir = TIFFDirectory.createFromMetadata(meta);
        BaselineTIFFTagSet base = BaselineTIFFTagSet.getInstance();
        dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1,
                new long[][] {{Math.round(dpi[0] * 1000), 1000}}));
        dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1,
                new long[][] {{Math.round(dpi[1] * 1000), 1000}}));
        dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT), BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
        return dir.getAsMetadata();
    }

    /** Device CMYK by the plain formulas, so that the TIFF writer writes CMYK samples. */
    private static final class Cmyk extends java.awt.color.ColorSpace {
        static final Cmyk INSTANCE = new Cmyk();
        private static final java.awt.color.ColorSpace SRGB = java.awt.color.ColorSpace.getInstance(CS_sRGB);

        private Cmyk() {
            super(TYPE_CMYK, 4);
        }

        @Override
        public float[] toRGB(float[] c) {
            return new float[] {(1 - c[0]) * (1 - c[3]), (1 - c[1]) * (1 - c[3]), (1 - c[2]) * (1 - c[3])};
        }

        @Override
        public float[] fromRGB(float[] rgb) {
            float k = 1 - Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
            if (k >= 1) return new float[] {0, 0, 0, 1};
            return new float[] {(1 - rgb[0] - k) / (1 - k), (1 - rgb[1] - k) / (1 - k), (1 - rgb[2] - k) / (1 - k), k};
        }

        @Override
        public float[] toCIEXYZ(float[] c) {
            return SRGB.toCIEXYZ(toRGB(c));
        }

        @Override
        public float[] fromCIEXYZ(float[] xyz) {
            return fromRGB(SRGB.fromCIEXYZ(xyz));
        }
    }
}
