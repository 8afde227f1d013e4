/*
 * Runs the Optimizer on small PDFs built in memory with PDFBox, then reloads the output with
 * PDFBox to check its size, image width, filter and colour space, fonts, annotations, metadata and
 * encryption. Each test builds its input bytes with a helper such as imagePdf or interactivePdf,
 * or with inline font setup. It passes them through optimize, which opens a Document over a
 * MemoryStream, calls optimizeDocument and copies the written stream back into a byte array. The
 * licence flag on engine.Bridge is switched on before all tests and off after them. Profile
 * objects are mutable, so several tests change one setting between two runs of the same instance
 * and compare the results.
 */
package com.obbetra.optimization;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.optimization.profiles.Archive;
import com.obbetra.optimization.profiles.MinimalFileSize;
import com.obbetra.optimization.profiles.Mrc;
import com.obbetra.optimization.profiles.Print;
import com.obbetra.optimization.profiles.Profile;
import com.obbetra.optimization.profiles.Web;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.Encryption;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Stream;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class OptimizerTest {
    /**
     * Standard 14 font that is not embedded; text() uses it for every generated string, so
     * PDFTextStripper can find the strings in the output.
     */
    private static final PDType1Font HELVETICA = new PDType1Font(Standard14Fonts.FontName.HELVETICA);

    @BeforeAll
    static void licence() {
        engine.Bridge.setLicenseValidForTests(true);
    }

    @AfterAll
    static void licenceOff() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    /** One page with text and an uncompressed 400x400 RGB image drawn 48pt wide (600 DPI). */
    private static byte[] imagePdf(boolean grey) throws Exception {
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            pd.addPage(page);
            // 400 pixels drawn 48pt wide covers 48/72 = 2/3 inch, so the effective resolution is
            // 400 / (2/3) = 600 DPI, which is the figure the resolution tests divide from.
            int n = 400;
            // Three bytes per pixel gives 480000 raw bytes, and these dominate the input size.
            byte[] raw = new byte[n * n * 3];
            // The fixed seed makes the noise, and so every output size compared in the tests, the
            // same on each run.
            Random random = new Random(1);
            for (int i = 0; i < n * n; i++) {
                // Pixels are numbered row by row, so x is the column and y the row; the 0..15
                // noise stops the image from compressing to almost nothing.
                int x = i % n, y = i / n, noise = random.nextInt(16);
                // x*200/n runs from 0 to 199, and adding noise of at most 15 gives at most 214, so
                // the value fits in an unsigned byte.
                raw[3 * i] = (byte) (x * 200 / n + noise);
                // With grey set, all three channels hold the same value, so the image is grey in
                // content although it is stored as RGB; this is what lets reduceColorComplexity
                // switch it to DeviceGray.
                raw[3 * i + 1] = (byte) (grey ? x * 200 / n + noise : y * 200 / n + noise);
                // In the colour case, blue follows (x+y)*100/n, which also stays within 0..199
                // before the noise is added.
                raw[3 * i + 2] = (byte) (grey ? x * 200 / n + noise : (x + y) * 100 / n + noise);
            }
            // A null filter stores the pixel bytes without compression, which is why every profile
            // is expected to at least halve the file.
            PDImageXObject image = new PDImageXObject(pd, new ByteArrayInputStream(raw), null, n, n, 8, PDDeviceRGB.INSTANCE);
            try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                // The 48x48 point size, not the pixel count, sets the 600 DPI that the
                // downsampling assertions depend on.
                cs.drawImage(image, 72, 600, 48, 48);
                // Text is placed below the image so the tests can check that optimizing keeps
                // extractable text.
                text(cs, "Optimized text stays", 72, 500);
            }
            return save(pd);
        }
    }

    private static void text(PDPageContentStream cs, String s, float x, float y) throws Exception {
        // showText is only valid between beginText and endText, and the font must be set before
        // any text is shown.
        cs.beginText();
        cs.setFont(HELVETICA, 12);
        cs.newLineAtOffset(x, y);
        cs.showText(s);
        cs.endText();
    }

    /**
     * Writes the whole document to memory but does not close it; every caller closes pd through
     * try-with-resources.
     */
    private static byte[] save(PDDocument pd) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pd.save(out);
        return out.toByteArray();
    }

    /** Optimizes input bytes with the profile (and output options) and answers the output bytes. */
    private static byte[] optimize(byte[] in, Profile profile, OutputOptions options) throws Exception {
        // Receives the optimized file; the Document returned by optimizeDocument is a second view
        // over the same output.
        MemoryStream out = new MemoryStream();
        try (Document doc = Document.open(new MemoryStream(in));
                Document result = new Optimizer().optimizeDocument(doc, out, profile, options)) {
            // The optimizer must keep every page, so this check runs on every optimize call in
            // this class.
            assertEquals(doc.getPageCount(), result.getPageCount());
        }
        // The int cast is enough for these small test files.
        byte[] bytes = new byte[(int) out.getLength()];
        // Reading starts from the current position, so the stream is rewound to its start first.
        out.seek(0);
        // Expects a single read to return the full length; a short read would fail the test here
        // rather than later as a corrupt PDF.
        assertEquals(bytes.length, out.read(bytes, 0, bytes.length));
        return bytes;
    }

    /**
     * Passing null output options runs the optimizer with no encryption or other output settings.
     */
    private static byte[] optimize(byte[] in, Profile profile) throws Exception {
        return optimize(in, profile, null);
    }

    /**
     * Returns the first XObject on the first page; pages from imagePdf hold only the one image,
     * and a form XObject would fail the cast.
     */
    private static PDImageXObject image(PDDocument pd) throws Exception {
        PDResources r = pd.getPage(0).getResources();
        return (PDImageXObject) r.getXObject(r.getXObjectNames().iterator().next());
    }

    /**
     * Creates fresh instances on every call, so changes made to a profile in one test do not carry
     * over into the parameterized runs.
     */
    static Stream<Profile> profiles() {
        return Stream.of(new Web(), new Print(), new Archive(), new MinimalFileSize(), new Mrc());
    }

    @ParameterizedTest
    @MethodSource("profiles")
    void everyProfileMakesTheFileSmallerAndKeepsPagesAndText(Profile profile) throws Exception {
        byte[] in = imagePdf(false);
        byte[] out = optimize(in, profile);
        // Input size is dominated by the 480000 uncompressed image bytes, so every profile must
        // produce less than half of it.
        assertTrue(out.length < in.length / 2, profile.getClass().getSimpleName() + ": " + out.length + " of " + in.length);
        try (PDDocument pd = Loader.loadPDF(out)) {
            assertEquals(1, pd.getNumberOfPages());
            assertTrue(new PDFTextStripper().getText(pd).contains("Optimized text stays"));
        }
        try (Document original = Document.open(new MemoryStream(in)); Document result = Document.open(new MemoryStream(out))) {
            // The PDFBox-saved input is not linearized, so a linearized result can only come from
            // the optimizer, and the test expects that from Web alone.
            assertFalse(original.getIsLinearized());
            assertEquals(profile instanceof Web, result.getIsLinearized()); // Web output is linearized
        }
    }

    @Test
    void targetAndThresholdResolutionsDecideDownsampling() throws Exception {
        byte[] in = imagePdf(false);
        Web web = new Web();
        // 150 DPI over 2/3 inch gives 100 pixels.
        assertEquals(100, widthAfter(in, web)); // 150 DPI of 600
        web.setResolutionDPI(72.0);
        // 72 DPI over 2/3 inch gives 48 pixels.
        assertEquals(48, widthAfter(in, web));
        web.setThresholdDPI(700);
        // The threshold of 700 is above the image's 600 DPI, so the image is not resampled and
        // keeps its 400 pixels even though the target is still 72.
        assertEquals(400, widthAfter(in, web));
        MinimalFileSize small = new MinimalFileSize();
        // A null target resolution turns off downsampling for this profile.
        small.setResolutionDPI(null);
        assertEquals(400, widthAfter(in, small));
        // Archive is expected to keep full resolution with its default settings.
        assertEquals(400, widthAfter(in, new Archive()));
    }

    @Test
    void mrcLayerResolutionAndPictureRecognition() throws Exception {
        byte[] in = imagePdf(false);
        Mrc mrc = new Mrc();
        // The default MRC layer gives 100 pixels, the same as 150 DPI over 2/3 inch.
        assertEquals(100, widthAfter(in, mrc));
        mrc.setLayerResolutionDPI(75.0);
        // 75 DPI over 2/3 inch gives 50 pixels.
        assertEquals(50, widthAfter(in, mrc));
        mrc.setRecognizePictures(true);
        // With picture recognition on, the test expects the image to keep its 400 pixels and not
        // be reduced to the layer resolution.
        assertEquals(400, widthAfter(in, mrc));
        // Compares whole output sizes, so a lower layer quality must shrink the file.
        int layered = optimize(in, layerQuality(0.9)).length;
        assertTrue(optimize(in, layerQuality(0.1)).length < layered);
    }

    /**
     * A new Mrc for each quality keeps the two compared runs independent.
     */
    private static Mrc layerQuality(double quality) {
        Mrc mrc = new Mrc();
        mrc.setLayerCompressionQuality(quality);
        return mrc;
    }

    private static int widthAfter(byte[] in, Profile profile) throws Exception {
        try (PDDocument pd = Loader.loadPDF(optimize(in, profile))) {
            return image(pd).getWidth();
        }
    }

    @Test
    void imageRecompressionOptionsChangeTheEncoding() throws Exception {
        // Uses the grey-content image so that colour reduction has something to detect.
        byte[] in = imagePdf(true);
        Print print = new Print();
        // By default Print keeps lossless Flate and the RGB colour space.
        assertEquals(COSName.FLATE_DECODE, filterAfter(in, print));
        assertEquals(PDDeviceRGB.INSTANCE, colorSpaceAfter(in, print));
        // The options object is changed in place, so the next run of the same Print instance sees
        // each change.
        ImageRecompressionOptions images = print.getImageRecompressionOptions();
        images.setReduceColorComplexity(true);
        assertEquals("DeviceGray", colorSpaceAfter(in, print).getName());
        // SPEED is expected to switch the image to DCT (JPEG) encoding.
        images.setAlgorithmSelection(CompressionAlgorithmSelection.SPEED);
        assertEquals(COSName.DCT_DECODE, filterAfter(in, print));

        MinimalFileSize small = new MinimalFileSize();
        // Only the compression quality differs between the two MinimalFileSize runs, so any size
        // difference comes from it.
        small.getImageRecompressionOptions().setCompressionQuality(0.9);
        int fine = optimize(in, small).length;
        small.getImageRecompressionOptions().setCompressionQuality(0.1);
        assertTrue(optimize(in, small).length < fine);
    }

    private static COSName filterAfter(byte[] in, Profile profile) throws Exception {
        try (PDDocument pd = Loader.loadPDF(optimize(in, profile))) {
            // getCOSName reads the filter only as a single name; it gives null when the filter is
            // absent or stored as an array.
            return image(pd).getCOSObject().getCOSName(COSName.FILTER);
        }
    }

    private static org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace colorSpaceAfter(byte[] in, Profile profile) throws Exception {
        try (PDDocument pd = Loader.loadPDF(optimize(in, profile))) {
            return image(pd).getColorSpace();
        }
    }

    @Test
    void qualityAndResolutionsOutOfRangeAreRejected() throws Exception {
        ImageRecompressionOptions images = new Web().getImageRecompressionOptions();
        assertThrows(IllegalArgumentException.class, () -> images.setCompressionQuality(1.5));
        assertThrows(IllegalArgumentException.class, () -> images.setCompressionQuality(-0.1));
        assertThrows(IllegalArgumentException.class, () -> new Mrc().setLayerCompressionQuality(2));
        assertThrows(IllegalArgumentException.class, () -> new Mrc().setLayerResolutionDPI(0.0));
        assertThrows(IllegalArgumentException.class, () -> new MinimalFileSize().setThresholdDPI(-1));
        assertThrows(IllegalArgumentException.class, () -> new Web().setResolutionDPI(Double.POSITIVE_INFINITY));

        // The document is closed before the call, so optimizeDocument must refuse it with
        // IllegalStateException; this uses the overload without output options.
        Document closed = Document.open(new MemoryStream(imagePdf(false)));
        closed.close();
        assertThrows(IllegalStateException.class, () -> new Optimizer().optimizeDocument(closed, new MemoryStream(), new Web()));
    }

    @Test
    void fontOptionsMergeFontsAndRemoveStandardFonts() throws Exception {
        byte[] in;
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage();
            pd.addPage(page);
            // Loads the same Liberation Sans program twice as two separate Type0 fonts, embedded
            // in full because embedSubset is false, so the file holds two identical font programs.
            PDFont a = PDType0Font.load(pd, liberation(), false), b = PDType0Font.load(pd, liberation(), false);
            PDTrueTypeFont helvetica = PDTrueTypeFont.load(pd, liberation(), WinAnsiEncoding.INSTANCE);
            // Renames the embedded TrueType font to Helvetica so it looks like a standard font
            // that carries an embedded program.
            helvetica.getCOSObject().setName(COSName.BASE_FONT, "Helvetica");
            helvetica.getFontDescriptor().setFontName("Helvetica");
            try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
                int y = 700;
                for (PDFont f : List.of(a, b, helvetica)) {
                    cs.beginText();
                    cs.setFont(f, 12);
                    // y is lowered before use, so the lines sit at 680, 660 and 640.
                    cs.newLineAtOffset(72, y -= 20);
                    cs.showText("Font");
                    cs.endText();
                }
            }
            in = save(pd);
        }
        // Archive keeps all three embedded fonts but is expected to merge the identical programs
        // into one stream.
        assertArrayEquals(new int[] {3, 1}, fontFiles(optimize(in, new Archive())));
        // Web also merges the programs and is expected to drop the embedded program of the font
        // named Helvetica, leaving two embedded fonts.
        assertArrayEquals(new int[] {2, 1}, fontFiles(optimize(in, new Web())));
        Web web = new Web();
        web.getFontOptions().setMerge(false);
        web.getFontOptions().setRemoveStandardFonts(false);
        // With both merging and removal turned off, each of the three fonts keeps its own program
        // stream.
        assertArrayEquals(new int[] {3, 3}, fontFiles(optimize(in, web)));
    }

    private static InputStream liberation() {
        // Opens a new stream on the TrueType file bundled with PDFBox on each call, because each
        // font load reads its stream to the end.
        return PDFont.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf");
    }

    /** The first page's fonts with an embedded program, and the distinct programs among them. */
    private static int[] fontFiles(byte[] pdf) throws Exception {
        try (PDDocument pd = Loader.loadPDF(pdf)) {
            // Uses an identity set because one indirect stream is loaded as one COSStream object,
            // so counting distinct objects shows whether programs were merged.
            Set<COSStream> files = Collections.newSetFromMap(new IdentityHashMap<>());
            int embedded = 0;
            PDResources r = pd.getPage(0).getResources();
            for (COSName name : r.getFontNames()) {
                PDFont f = r.getFont(name);
                // A Type0 font keeps its program in the descendant font's descriptor, and a
                // TrueType font keeps it in its own; only FontFile2 is checked, so a program
                // stored under another key counts as not embedded.
                PDStream file = f instanceof PDType0Font ? ((PDType0Font) f).getDescendantFont().getFontDescriptor().getFontFile2()
                        : f.getFontDescriptor().getFontFile2();
                if (file != null) embedded++;
                if (file != null) files.add(file.getCOSObject());
            }
            return new int[] {embedded, files.size()};
        }
    }

    /** A page with a link, a filled text field and a signed signature field, each with an appearance. */
    private static byte[] interactivePdf() throws Exception {
        try (PDDocument pd = new PDDocument()) {
            PDPage page = new PDPage();
            pd.addPage(page);
            PDAcroForm form = new PDAcroForm(pd);
            pd.getDocumentCatalog().setAcroForm(form);
            PDTextField field = new PDTextField(form);
            field.setPartialName("name");
            PDSignatureField signature = new PDSignatureField(form);
            signature.setPartialName("signature");
            // Setting V to a signature dictionary makes the field a signed one, which the removal
            // options treat separately from the text field.
            signature.getCOSObject().setItem(COSName.V, new PDSignature());
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(72, 600, 100, 20));
            List<PDField> fields = List.of(field, signature);
            String[] texts = {"Field value", "Signed here"};
            // Index 0 is the text field at y 700, and index 1 is the signature field at y 660.
            for (int i = 0; i < 2; i++) {
                // Each new field has one widget; it is placed on the page and given its own
                // appearance so that its text can survive flattening.
                PDAnnotationWidget widget = fields.get(i).getWidgets().get(0);
                widget.setRectangle(new PDRectangle(72, 700 - 40 * i, 200, 20));
                widget.setPage(page);
                widget.setAppearance(appearance(pd, texts[i]));
                page.getAnnotations().add(widget);
            }
            link.setAppearance(appearance(pd, "Link text"));
            page.getAnnotations().add(link);
            // The fields are registered with the form only after their widgets are set up.
            form.getFields().addAll(fields);
            PDDocumentInformation info = new PDDocumentInformation();
            // The title gives the metadata test a value to check for being copied or dropped.
            info.setTitle("Kept title");
            pd.setDocumentInformation(info);
            return save(pd);
        }
    }

    private static PDAppearanceDictionary appearance(PDDocument pd, String text) throws Exception {
        // The 200x20 box matches the widget size, and text() draws at (2, 5) inside it; the
        // resources start empty and receive the Helvetica entry when text() sets the font.
        PDAppearanceStream ap = new PDAppearanceStream(pd);
        ap.setBBox(new PDRectangle(200, 20));
        ap.setResources(new PDResources());
        try (PDPageContentStream cs = new PDPageContentStream(pd, ap)) {
            text(cs, text, 2, 5);
        }
        PDAppearanceDictionary d = new PDAppearanceDictionary();
        d.setNormalAppearance(ap);
        return d;
    }

    @Test
    void removalOptionsCopyFlattenOrRemove() throws Exception {
        byte[] in = interactivePdf();
        // Print's defaults flatten everything: no annotations or form fields remain, but all three
        // appearance texts must be in the page content.
        try (PDDocument pd = Loader.loadPDF(optimize(in, new Print()))) {
            assertTrue(pd.getPage(0).getAnnotations().isEmpty());
            assertTrue(pd.getDocumentCatalog().getAcroForm().getFields().isEmpty());
            String text = new PDFTextStripper().getText(pd);
            assertTrue(text.contains("Field value") && text.contains("Signed here") && text.contains("Link text"), text);
        }
        Archive archive = new Archive();
        // Archive keeps the text field and the link, and with REMOVE the signature's widget, field
        // and appearance text all disappear.
        archive.getRemovalOptions().setRemoveSignatureAppearances(RemovalStrategy.REMOVE);
        try (PDDocument pd = Loader.loadPDF(optimize(in, archive))) {
            assertEquals(2, pd.getPage(0).getAnnotations().size());
            assertEquals(List.of("name"), pd.getDocumentCatalog().getAcroForm().getFields().stream().map(PDField::getPartialName).toList());
            assertFalse(new PDFTextStripper().getText(pd).contains("Signed here"));
        }
        Print print = new Print();
        // Copying form fields and links keeps two of the three annotations in Print's output.
        print.getRemovalOptions().setFormFields(ConversionStrategy.COPY);
        print.getRemovalOptions().setLinks(ConversionStrategy.COPY);
        try (PDDocument pd = Loader.loadPDF(optimize(in, print))) {
            assertEquals(2, pd.getPage(0).getAnnotations().size());
        }
    }

    @Test
    void metadataIsCopiedOrDropped() throws Exception {
        byte[] in;
        try (PDDocument pd = Loader.loadPDF(interactivePdf())) {
            // A minimal XMP packet; the same stream is attached to both the catalog and the page.
            PDStream xmp = new PDStream(pd, new ByteArrayInputStream("<x:xmpmeta xmlns:x='adobe:ns:meta/'/>".getBytes()));
            pd.getDocumentCatalog().getCOSObject().setItem(COSName.METADATA, xmp);
            pd.getPage(0).getCOSObject().setItem(COSName.METADATA, xmp);
            // An empty thumbnail stream is enough to test whether the /Thumb key is kept.
            pd.getPage(0).getCOSObject().setItem(COSName.THUMB, new PDStream(pd));
            in = save(pd);
        }
        // Archive is expected to keep the info title, catalog XMP, page metadata and thumbnail.
        try (PDDocument pd = Loader.loadPDF(optimize(in, new Archive()))) {
            assertEquals("Kept title", pd.getDocumentInformation().getTitle());
            assertNotNull(pd.getDocumentCatalog().getMetadata());
            assertTrue(pd.getPage(0).getCOSObject().containsKey(COSName.METADATA));
            assertTrue(pd.getPage(0).getCOSObject().containsKey(COSName.THUMB));
        }
        MinimalFileSize small = new MinimalFileSize();
        // MinimalFileSize drops all four by default.
        try (PDDocument pd = Loader.loadPDF(optimize(in, small))) {
            assertNull(pd.getDocumentInformation().getTitle());
            assertNull(pd.getDocumentCatalog().getMetadata());
            assertFalse(pd.getPage(0).getCOSObject().containsKey(COSName.METADATA));
            assertFalse(pd.getPage(0).getCOSObject().containsKey(COSName.THUMB));
        }
        // Turning copyMetadata on brings back the title and catalog XMP; the page-level keys are
        // not checked in this case.
        small.setCopyMetadata(true);
        try (PDDocument pd = Loader.loadPDF(optimize(in, small))) {
            assertEquals("Kept title", pd.getDocumentInformation().getTitle());
            assertNotNull(pd.getDocumentCatalog().getMetadata());
        }
    }

    @Test
    void outputOptionsEncryptTheOptimizedFile() throws Exception {
        OutputOptions options = new OutputOptions();
        // Grants every Permission value and sets separate user and owner passwords.
        options.setEncryption(new Encryption("user", "owner", java.util.EnumSet.allOf(com.obbetra.pdf.Permission.class)));
        byte[] out = optimize(imagePdf(false), new Web(), options);
        // Without a password PDFBox cannot open the output, which shows the user password was
        // applied.
        assertThrows(InvalidPasswordException.class, () -> Loader.loadPDF(out).close());
        try (PDDocument pd = Loader.loadPDF(out, "user")) {
            assertTrue(pd.isEncrypted());
            // The Web downsampling to 100 pixels must still happen in the encrypted output.
            assertEquals(100, image(pd).getWidth());
        }
    }
}
