/*
 * Renders a two-page PDF, built once in memory with PDFBox, through Converter and checks the
 * decoded images with ImageIO. Each test sets up a Viewing, Archive or Fax profile. It then
 * converts one page or the whole document into a MemoryStream and reads the frames back with
 * frames and the TIFF tags with tiffField, checking sizes, pixels, bands and compression. The
 * shared pdf field is opened in setUp and closed in tearDown, so every test reads the same
 * document and must not close it. Page numbers passed to convertPage start at 1.
 */
package com.obbetra.pdf2image;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.UnsupportedFeatureException;
import com.obbetra.image.MultiPageDocument;
import com.obbetra.image.SinglePageDocument;
import com.obbetra.pdf.Document;
import com.obbetra.pdf2image.profiles.Archive;
import com.obbetra.pdf2image.profiles.Fax;
import com.obbetra.pdf2image.profiles.Profile;
import com.obbetra.pdf2image.profiles.Viewing;
import com.obbetra.sys.MemoryStream;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDAppearanceContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class Pdf2ImageTest {
    /**
     * Opened once for the class and shared by all tests; closed only in tearDown.
     */
    static Document pdf;

    /** Two pages, 2 x 1 in and 1 x 2 in, each half red; the first with an open popup drawn black. */
    @BeforeAll
    static void setUp() throws Exception {
        // The test licence switch is turned on before Document.open and turned off again in
        // tearDown after the document is closed.
        engine.Bridge.setLicenseValidForTests(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument pd = new PDDocument()) {
            // Sizes are in points, 72 to the inch, so the first page is 2 x 1 in and the second 1
            // x 2 in; the red rectangle covers the left half of each.
            for (PDRectangle box : new PDRectangle[] {new PDRectangle(144, 72), new PDRectangle(72, 144)}) {
                PDPage page = new PDPage(box);
                pd.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                    cs.setNonStrokingColor(Color.RED);
                    cs.addRect(0, 0, box.getWidth() / 2, box.getHeight());
                    cs.fill();
                }
            }
            // The appearance is a 36 x 36 point square filled with no colour set, so it paints in
            // the PDF default colour, black.
            PDAppearanceStream ap = new PDAppearanceStream(pd);
            ap.setBBox(new PDRectangle(36, 36));
            ap.setResources(new PDResources());
            try (PDAppearanceContentStream cs = new PDAppearanceContentStream(ap)) {
                cs.addRect(0, 0, 36, 36);
                cs.fill();
            }
            PDAnnotationPopup popup = new PDAnnotationPopup();
            // At 72 dpi on the 72-point-high first page the popup covers pixels x 90 to 126 and y
            // 18 to 54 from the top, since PDF y grows upward: 72 - 54 = 18 and 72 - 18 = 54.
            popup.setRectangle(new PDRectangle(90, 18, 36, 36));
            // Marked open so that showing popups makes it visible; with default content options it
            // is not drawn, as annotationOptionsDecideOnPopups checks.
            popup.setOpen(true);
            popup.setAppearance(new PDAppearanceDictionary());
            popup.getAppearance().setNormalAppearance(ap);
            pd.getPage(0).getAnnotations().add(popup);
            pd.save(out);
        }
        pdf = Document.open(new MemoryStream(out.toByteArray()));
    }

    @AfterAll
    static void tearDown() throws Exception {
        pdf.close();
        engine.Bridge.setLicenseValidForTests(false);
    }

    /** The frames of an image file as ImageIO reads them, with the format's name. */
    static List<BufferedImage> frames(MemoryStream out, String format) throws Exception {
        // The bytes are copied out of the MemoryStream and decoded with the first ImageIO reader
        // that accepts them; the format name is compared in lower case, so callers pass jpeg, png
        // or tif.
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            assertEquals(format, reader.getFormatName().toLowerCase());
            reader.setInput(in);
            List<BufferedImage> frames = new ArrayList<>();
            // getNumImages(true) makes the reader scan the whole stream, so a multi-page TIFF
            // yields every frame in page order.
            for (int i = 0; i < reader.getNumImages(true); i++) {
                frames.add(reader.read(i));
            }
            return frames;
        }
    }

    /** A TIFF field of the first frame: compression, resolution. */
    static long tiffField(MemoryStream out, int tag) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            // Only frame 0's metadata is read, and the tag's first value is returned as a long;
            // for TAG_Y_RESOLUTION with the high fax setting this is 196.
            return TIFFDirectory.createFromMetadata(reader.getImageMetadata(0)).getTIFFField(tag).getAsLong(0);
        }
    }

    /**
     * Converts one page, checks the result is a single-page image document and closes it before
     * decoding. The decoder format is jpeg only for a Viewing profile holding JpegImageOptions and
     * png otherwise, so TIFF output is read with frames directly instead.
     */
    static BufferedImage page(Profile profile, int number) throws Exception {
        MemoryStream out = new MemoryStream();
        try (com.obbetra.image.Document image = new Converter().convertPage(pdf, out, profile, number)) {
            assertInstanceOf(SinglePageDocument.class, image);
        }
        return frames(out, profile instanceof Viewing && ((Viewing) profile).getImageOptions() instanceof JpegImageOptions ? "jpeg" : "png").get(0);
    }

    @Test
    void viewingRendersAPageAtTheResolution() throws Exception {
        Viewing viewing = new Viewing();
        // At 144 dpi the 2 x 1 in first page becomes 288 x 144 pixels, and pixel (10, 10) lies in
        // the red left half.
        viewing.setImageSectionMapping(new RenderPageAtResolution(144.0));
        BufferedImage image = page(viewing, 1);
        assertEquals(288, image.getWidth());
        assertEquals(144, image.getHeight());
        assertEquals(Color.RED.getRGB(), image.getRGB(10, 10));
        // Fitting the 1 x 2 in second page into 100 x 100 keeps its 1:2 shape: the height limits
        // it to 100, so the width is 50.
        viewing.setImageSectionMapping(new RenderPageToMaxImageSize(100, 100));
        image = page(viewing, 2);
        assertEquals(50, image.getWidth());
        assertEquals(100, image.getHeight());
        // Pages are numbered from 1, so 0 and 3 fall outside the two pages and are rejected, as is
        // a zero resolution when the mapping is built.
        assertThrows(IllegalArgumentException.class, () -> new Converter().convertPage(pdf, new MemoryStream(), viewing, 0));
        assertThrows(IllegalArgumentException.class, () -> new Converter().convertPage(pdf, new MemoryStream(), viewing, 3));
        assertThrows(IllegalArgumentException.class, () -> new RenderPageAtResolution(0.0));
    }

    @Test
    void imageOptionsChangeTheOutput() throws Exception {
        Viewing viewing = new Viewing();
        viewing.setImageSectionMapping(new RenderPageAtResolution(72.0));
        PngImageOptions png = new PngImageOptions();
        // Transparent gray PNG decodes to two bands, gray then alpha; at 72 dpi pixel (100, 10) of
        // the 144 x 72 page is right of the red half and above the popup, so its alpha is 0.
        png.setBackground(BackgroundType.TRANSPARENT);
        png.setColorSpace(PngColorSpace.GRAY);
        viewing.setImageOptions(png);
        BufferedImage image = page(viewing, 1);
        assertEquals(2, image.getRaster().getNumBands());
        assertEquals(0, image.getRaster().getSample(100, 10, 1), "alpha where nothing is drawn");

        JpegImageOptions jpeg = new JpegImageOptions();
        viewing.setImageOptions(jpeg);
        // The same page at 300 dpi is encoded twice, first with the default JPEG quality and then
        // with quality 5, and the lower quality must give fewer bytes.
        viewing.setImageSectionMapping(new RenderPageAtResolution(300.0));
        MemoryStream high = new MemoryStream();
        new Converter().convertPage(pdf, high, viewing, 1).close();
        jpeg.setJpegQuality(5);
        MemoryStream low = new MemoryStream();
        new Converter().convertPage(pdf, low, viewing, 1).close();
        assertTrue(low.getLength() < high.getLength());
        // Quality above 100 is rejected by the setter, whereas CMYK JPEG is accepted when set and
        // refused only when a page is converted.
        assertThrows(IllegalArgumentException.class, () -> jpeg.setJpegQuality(101));
        jpeg.setColorSpace(JpegColorSpace.CMYK);
        assertThrows(UnsupportedFeatureException.class, () -> new Converter().convertPage(pdf, new MemoryStream(), viewing, 1));

        // Flate TIFF in CMYK decodes to four bands and records ZLIB compression in the first
        // frame's compression tag.
        TiffFlateImageOptions flate = new TiffFlateImageOptions();
        flate.setColorSpace(ColorSpace.CMYK);
        viewing.setImageOptions(flate);
        viewing.setImageSectionMapping(new RenderPageAtResolution(72.0));
        MemoryStream tiff = new MemoryStream();
        new Converter().convertPage(pdf, tiff, viewing, 1).close();
        assertEquals(4, frames(tiff, "tif").get(0).getRaster().getNumBands());
        assertEquals(BaselineTIFFTagSet.COMPRESSION_ZLIB, tiffField(tiff, BaselineTIFFTagSet.TAG_COMPRESSION));
    }

    @Test
    void annotationOptionsDecideOnPopups() throws Exception {
        Viewing viewing = new Viewing();
        viewing.setImageSectionMapping(new RenderPageAtResolution(72.0));
        // Pixel (108, 36) lies inside the popup square at 72 dpi: white with default content
        // options, black once popups are shown.
        assertEquals(Color.WHITE.getRGB(), page(viewing, 1).getRGB(108, 36));
        viewing.getContentOptions().setAnnotations(AnnotationOptions.SHOW_ANNOTATIONS_AND_POPUPS);
        assertEquals(Color.BLACK.getRGB(), page(viewing, 1).getRGB(108, 36));
    }

    @Test
    void archiveRendersTheDocumentAsTiff() throws Exception {
        Archive archive = new Archive();
        // Archive's own mapping is changed in place; at 36 dpi the pages become 72 x 36 and 36 x
        // 72 pixels, both frames of one TIFF in page order.
        archive.getImageSectionMapping().setResolution(36);
        // PNG options are refused as soon as they are set, before any conversion.
        assertThrows(IllegalArgumentException.class, () -> archive.setImageOptions(new PngImageOptions()));
        MemoryStream out = new MemoryStream();
        try (MultiPageDocument image = new Converter().convertDocument(pdf, out, archive)) {
            assertEquals(2, image.getPages().size());
        }
        List<BufferedImage> frames = frames(out, "tif");
        assertEquals(List.of(72, 36, 36, 72), List.of(frames.get(0).getWidth(), frames.get(0).getHeight(), frames.get(1).getWidth(), frames.get(1).getHeight()));
        // This Archive setup writes LZW; a whole-document conversion with a default Viewing
        // profile is refused as unsupported.
        assertEquals(BaselineTIFFTagSet.COMPRESSION_LZW, tiffField(out, BaselineTIFFTagSet.TAG_COMPRESSION));
        assertThrows(UnsupportedFeatureException.class, () -> new Converter().convertDocument(pdf, new MemoryStream(), new Viewing()));
    }

    @Test
    void faxRendersBitonalTiffAtFaxResolution() throws Exception {
        // The default Fax setting gives 408 / 2 in = 204 dpi across and 98 / 1 in = 98 dpi down on
        // the first page, one bit per pixel, compressed with CCITT T.4.
        Fax fax = new Fax();
        MemoryStream g3 = new MemoryStream();
        new Converter().convertDocument(pdf, g3, fax).close();
        BufferedImage page = frames(g3, "tif").get(0);
        assertEquals(1, page.getColorModel().getPixelSize());
        assertEquals(List.of(408, 98), List.of(page.getWidth(), page.getHeight()));
        assertEquals(BaselineTIFFTagSet.COMPRESSION_CCITT_T_4, tiffField(g3, BaselineTIFFTagSet.TAG_COMPRESSION));
        // HIGH vertical resolution doubles 98 to 196 dpi, so the 1 x 2 in second page becomes 204
        // x 392 pixels; G4 writes CCITT T.6 and the Y resolution tag holds 196.
        fax.getImageOptions().setVerticalResolution(FaxVerticalResolution.HIGH);
        fax.getImageOptions().setCompression(TiffBitonalCompressionType.G4);
        MemoryStream g4 = new MemoryStream();
        new Converter().convertPage(pdf, g4, fax, 2).close();
        assertEquals(List.of(204, 392), List.of(frames(g4, "tif").get(0).getWidth(), frames(g4, "tif").get(0).getHeight()));
        assertEquals(BaselineTIFFTagSet.COMPRESSION_CCITT_T_6, tiffField(g4, BaselineTIFFTagSet.TAG_COMPRESSION));
        assertEquals(196, tiffField(g4, BaselineTIFFTagSet.TAG_Y_RESOLUTION));
    }
}
