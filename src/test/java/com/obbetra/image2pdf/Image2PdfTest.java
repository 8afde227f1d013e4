/*
 * Tests the image-to-PDF Converter end to end. Test images are encoded, opened as image documents
 * and converted with a Profile whose mapping decides page size and image placement, and the output
 * bytes are read back with PDFBox. Placement is checked through the six operands of the page's cm
 * operator (scale, turn and translation). For example, {200, 0, 0, 100, 10, 20} is a 200 x 100 pt
 * image drawn 10 pt from the left and 20 pt from the bottom. Further tests cover the filter chosen
 * per image, PDF/A identification in the Archive profile with encryption refused, and a closed
 * input.
 */
package com.obbetra.image2pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.ProcessingException;
import com.obbetra.geometry.units.Margin;
import com.obbetra.geometry.units.Size;
import com.obbetra.image.DocumentList;
import com.obbetra.image.TestImages;
import com.obbetra.image2pdf.profiles.Archive;
import com.obbetra.image2pdf.profiles.Default;
import com.obbetra.image2pdf.profiles.Profile;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.Encryption;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.pdf.Permission;
import com.obbetra.sys.MemoryStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class Image2PdfTest {
    /**
     * 400 x 200 pixels: 400 x 200 pt at 72 dpi, 200 x 100 pt at 144 dpi.
     */
    static final BufferedImage WIDE = TestImages.image(400, 200, BufferedImage.TYPE_INT_RGB);

    @BeforeAll
    static void licence() {
        engine.Bridge.setLicenseValidForTests(true);
    }

    @AfterAll
    static void licenceOff() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    static com.obbetra.image.Document image(String format, double dpi, BufferedImage... frames) throws Exception {
        return com.obbetra.image.Document.open(new MemoryStream(TestImages.write(format, dpi, frames)));
    }

    /** The converted PDF as PDFBox reads it from the output stream. */
    static PDDocument convert(com.obbetra.image.Document image, Profile profile) throws Exception {
        MemoryStream out = new MemoryStream();
        try (Document pdf = new Converter().convert(image, out, profile)) {
            // The page count the converter reports must match what PDFBox reads from the written
            // bytes.
            assertEquals(pdf.getPageCount(), Loader.loadPDF(out.toByteArray()).getNumberOfPages());
        }
        // The bytes are loaded again so the caller gets a document it owns and closes.
        return Loader.loadPDF(out.toByteArray());
    }

    /** The operands of the page's cm operator: where the image is placed. */
    static float[] placement(PDPage page) throws Exception {
        List<Object> tokens = new PDFStreamParser(page).parse();
        // The first cm found is used; its six operands are the tokens just before it.
        int cm = tokens.indexOf(Operator.getOperator("cm"));
        float[] m = new float[6];
        for (int i = 0; i < 6; i++) {
            m[i] = ((COSNumber) tokens.get(cm - 6 + i)).floatValue();
        }
        return m;
    }

    static void assertSize(PDPage page, double width, double height) {
        // MediaBox sides are compared within 0.05 pt.
        assertEquals(width, page.getMediaBox().getWidth(), 0.05);
        assertEquals(height, page.getMediaBox().getHeight(), 0.05);
    }

    @Test
    void autoMakesThePageTheImageSizeAtItsResolution() throws Exception {
        Default profile = new Default();
        assertInstanceOf(Auto.class, profile.getImageOptions().getMapping());
        Auto auto = new Auto();
        // At 144 dpi the image is 200 x 100 pt; the first and third values add 10 + 10 to the
        // width and the second and fourth 20 + 20 to the height, giving the 220 x 140 page with
        // the image at 10, 20.
        auto.setPageMargin(new Margin(10, 20, 10, 20));
        profile.getImageOptions().setMapping(auto);
        try (com.obbetra.image.Document png = image("png", 144, WIDE); PDDocument pd = convert(png, profile)) {
            assertSize(pd.getPage(0), 220, 140);
            assertArrayEquals(new float[] {200, 0, 0, 100, 10, 20}, placement(pd.getPage(0)), 0.05f);
        }
    }

    @Test
    void convertsSeveralImagesOnePagePerFrame() throws Exception {
        Default profile = new Default();
        ShrinkToFit fit = new ShrinkToFit();
        fit.setPageSize(new Size(300, 300));
        // 50 pt on every side leaves a 200 x 200 pt area on the 300 x 300 page.
        fit.setPageMargin(new Margin(50, 50, 50, 50));
        profile.getImageOptions().setMapping(fit);
        BufferedImage bitonal = TestImages.image(100, 100, BufferedImage.TYPE_BYTE_BINARY);
        MemoryStream out = new MemoryStream();
        // Three TIFF frames and one JPEG give four pages, one per frame, in list order.
        try (com.obbetra.image.Document tiff = image("tiff", 72, WIDE, bitonal, WIDE);
                com.obbetra.image.Document jpeg = image("jpeg", 72, bitonal)) {
            DocumentList list = new DocumentList();
            list.add(tiff);
            list.add(jpeg);
            // The returned PDF document is closed at once, since only the written bytes are
            // checked.
            new Converter().convertMultiple(list, out, profile).close();
        }
        try (PDDocument pd = Loader.loadPDF(out.toByteArray())) {
            assertEquals(4, pd.getNumberOfPages());
            List<COSName> filters = new ArrayList<>();
            for (PDPage page : pd.getPages()) {
                assertSize(page, 300, 300);
                // Each page's image is looked up under the resource name Im1 and its Filter
                // recorded.
                filters.add(page.getResources().getXObject(COSName.getPDFName("Im1")).getCOSObject().getCOSName(COSName.FILTER));
            }
            // RGB frames use Flate, the bitonal TIFF frame CCITT fax, and the JPEG file keeps its
            // DCT data.
            assertEquals(List.of(COSName.FLATE_DECODE, COSName.CCITTFAX_DECODE, COSName.FLATE_DECODE, COSName.DCT_DECODE), filters);
            // shrunk into the 200 x 200 area and centred; the small image keeps its size
            assertArrayEquals(new float[] {200, 0, 0, 100, 50, 100}, placement(pd.getPage(0)), 0.05f);
            // The 100 x 100 pt bitonal frame is centred unscaled: (300 - 100) / 2 = 100 on both
            // axes.
            assertArrayEquals(new float[] {100, 0, 0, 100, 100, 100}, placement(pd.getPage(1)), 0.05f);
        }
    }

    @Test
    void shrinkToPageAndToPortrait() throws Exception {
        ShrinkToPage page = new ShrinkToPage();
        page.setPageSize(new Size(200, 150));
        ShrinkToPortrait portrait = new ShrinkToPortrait();
        portrait.setPageSize(new Size(200, 150));
        // A negative margin is refused when it is set.
        assertThrows(IllegalArgumentException.class, () -> portrait.setPageMargin(new Margin(-1, 0, 0, 0)));
        Default profile = new Default();
        try (com.obbetra.image.Document png = image("png", 72, WIDE)) {
            profile.getImageOptions().setMapping(page);
            try (PDDocument pd = convert(png, profile)) {
                assertSize(pd.getPage(0), 200, 150);
                // 400 x 200 pt shrinks by half to 200 x 100, centred vertically: (150 - 100) / 2 =
                // 25.
                assertArrayEquals(new float[] {200, 0, 0, 100, 0, 25}, placement(pd.getPage(0)), 0.05f);
            }
            profile.getImageOptions().setMapping(portrait);
            try (PDDocument pd = convert(png, profile)) {
                // Portrait turns the 200 x 150 page to 150 x 200; e is 125 because after the turn
                // the image's origin corner lies on its right edge, so the image spans 25 to 125
                // and is centred across the 150 pt width.
                assertSize(pd.getPage(0), 150, 200);
                // turned by 90 degrees: 200 x 400 pt shrunk to 100 x 200
                assertArrayEquals(new float[] {0, 200, -100, 0, 125, 0}, placement(pd.getPage(0)), 0.05f);
            }
        }
    }

    @Test
    void archiveCarriesPdfaIdentificationAndOutputIntent() throws Exception {
        try (com.obbetra.image.Document jpeg = image("jpeg", 72, WIDE); PDDocument pd = convert(jpeg, new Archive())) {
            // The XMP metadata stream is decoded as UTF-8 to find the PDF/A part number.
            String xmp = new String(pd.getDocumentCatalog().getMetadata().toByteArray(), "UTF-8");
            assertTrue(xmp.contains("<pdfaid:part>2</pdfaid:part>"), xmp);
            assertEquals("sRGB IEC61966-2.1", pd.getDocumentCatalog().getOutputIntents().get(0).getOutputConditionIdentifier());
            // The output intent's ICC profile stream declares N = 3 colour components, matching
            // sRGB.
            assertEquals(3, pd.getDocumentCatalog().getOutputIntents().get(0).getDestOutputIntent().getInt(COSName.N));
            // an encrypted output would be no PDF/A: nothing is written
            OutputOptions options = new OutputOptions();
            options.setEncryption(new Encryption("user", "owner", EnumSet.noneOf(Permission.class)));
            MemoryStream out = new MemoryStream();
            // Archive combined with encryption options makes convert throw ProcessingException.
            assertThrows(ProcessingException.class, () -> new Converter().convert(jpeg, out, new Archive(), options));
            assertEquals(0, out.getLength());
        }
    }

    @Test
    void refusesAClosedImage() throws Exception {
        com.obbetra.image.Document png = image("png", 72, WIDE);
        png.close();
        // convert rejects an image once it has been closed.
        assertThrows(IllegalStateException.class, () -> new Converter().convert(png, new MemoryStream(), new Default()));
    }
}
