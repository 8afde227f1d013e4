/*
 * Checks the PDF/A Converter on the generated test files. Each test analyzes an opened Document
 * with Validator, passes that analysis with the same document to convert, and reads the output
 * back with PDFBox. The convert helper also validates every result, so a test passes only if the
 * output conforms. Listeners, invoice XML and associated files are registered on a Converter
 * before convert, and options choose the target conformance and whether metadata is copied. The
 * test licence flag is set before and cleared after each test.
 */
package com.obbetra.pdfa.conversion;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.ConformanceException;
import com.obbetra.pdf.Conformance;
import com.obbetra.pdf.Document;
import com.obbetra.pdfa.PdfAFiles;
import com.obbetra.pdfa.validation.AnalysisResult;
import com.obbetra.pdfa.validation.Validator;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConverterTest {
    /**
     * Well-formed invoice XML; its bytes are compared unchanged after embedding.
     */
    private static final String XML = "<Invoice xmlns=\"urn:example:invoice\"><ID>42</ID></Invoice>";

    @BeforeEach
    void licence() {
        engine.Bridge.setLicenseValidForTests(true);
    }

    @AfterEach
    void noLicence() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    /** Converts with the given converter and options; answers the written bytes. */
    private static byte[] convert(Converter converter, byte[] pdf, ConversionOptions options) throws Exception {
        // The analysis comes from the same Document that is converted, as refusals shows a
        // mismatch is rejected; options may be null for the default conversion.
        MemoryStream out = new MemoryStream();
        try (Document doc = Document.open(new MemoryStream(pdf))) {
            AnalysisResult analysis = new Validator().analyze(doc);
            try (Document result = converter.convert(analysis, doc, out, options)) {
                assertTrue(new Validator().validate(result).getIsConforming());
            }
        }
        return out.toByteArray();
    }

    private static PDDocument load(byte[] pdf) throws Exception {
        return Loader.loadPDF(pdf);
    }

    @Test
    void plainPdfConvertsToPdfA2b() throws Exception {
        MemoryStream out = new MemoryStream();
        try (Document doc = Document.open(new MemoryStream(PdfAFiles.plain()))) {
            AnalysisResult analysis = new Validator().analyze(doc);
            // A plain file claiming nothing is still recommended for conversion.
            assertTrue(analysis.getIsConversionRecommended());
            try (Document result = new Converter().convert(analysis, doc, out)) {
                // With no options the result is PDF/A-2b; the Info title is copied and exactly one
                // output intent is added.
                assertEquals(Conformance.parse("PDF/A-2b"), new Validator().validate(result).getConformance());
                assertTrue(new Validator().validate(result).getIsConforming());
            }
        }
        try (PDDocument pd = load(out.toByteArray())) {
            assertEquals("Plain", pd.getDocumentInformation().getTitle());
            assertEquals(1, pd.getDocumentCatalog().getOutputIntents().size());
        }
    }

    @Test
    void eventsReachTheListenerUntilRemoved() throws Exception {
        byte[] pdf;
        try (PDDocument pd = load(PdfAFiles.plain())) {
            // A JavaScript open action gives the conversion an action to remove and report.
            PDActionJavaScript js = new PDActionJavaScript("app.alert('hi');");
            pd.getDocumentCatalog().setOpenAction(js);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            pd.save(bytes);
            pdf = bytes.toByteArray();
        }
        List<Converter.ConversionEvent> events = new ArrayList<>();
        // Kept in a variable so the same instance can be removed later.
        Converter.ConversionEventListener listener = events::add;
        Converter converter = new Converter();
        converter.addConversionEventListener(listener);
        byte[] converted = convert(converter, pdf, null);
        // Generating the output intent is reported as information under managed colours, and the
        // removed open action names its place as catalog/OpenAction.
        assertTrue(events.stream().anyMatch(e -> e.getCode() == EventCode.GENERATED_OUTPUT_INTENT
                && e.getCategory() == EventCategory.MANAGED_COLORS && e.getSeverity() == EventSeverity.INFORMATION));
        assertTrue(events.stream().anyMatch(e -> e.getCategory() == EventCategory.REMOVED_ACTION && e.getContext().equals("catalog/OpenAction")));
        try (PDDocument pd = load(converted)) {
            assertNull(pd.getDocumentCatalog().getOpenAction());
        }

        // After removal, a second conversion of the same bytes reports nothing to the list.
        events.clear();
        converter.removeConversionEventListener(listener);
        convert(converter, pdf, null);
        assertEquals(List.of(), events);
    }

    @Test
    void optionsSetConformanceAndMetadata() throws Exception {
        ConversionOptions options = new ConversionOptions();
        // Metadata copying defaults to on; turning it off drops the Info title, and PDF/A-1b gives
        // PDF 1.4 with part 1 in the XMP.
        assertTrue(options.getCopyMetadata());
        options.setConformance(Conformance.parse("PDF/A-1b"));
        options.setCopyMetadata(false);
        try (PDDocument pd = load(convert(new Converter(), PdfAFiles.plain(), options))) {
            assertNull(pd.getDocumentInformation().getTitle());
            assertEquals(1.4f, pd.getVersion());
            String xmp = new String(pd.getDocumentCatalog().getMetadata().toByteArray(), StandardCharsets.UTF_8);
            assertTrue(xmp.contains("<pdfaid:part>1</pdfaid:part>"), xmp);
        }
    }

    @Test
    void invoiceLandsInPdfA3AsAssociatedFile() throws Exception {
        Converter converter = new Converter();
        // FACTUR_X embeds the XML as factur-x.xml with subtype text/xml; DATA is written as the
        // name Data, and the catalog's AF array points at the same file specification object.
        converter.addInvoiceXml(InvoiceType.FACTUR_X, new MemoryStream(XML.getBytes(StandardCharsets.UTF_8)), AFRelationship.DATA);
        ConversionOptions options = new ConversionOptions();
        options.setConformance(Conformance.parse("PDF/A-3b"));
        try (PDDocument pd = load(convert(converter, PdfAFiles.plain(), options))) {
            PDComplexFileSpecification spec = pd.getDocumentCatalog().getNames().getEmbeddedFiles().getNames().get("factur-x.xml");
            assertEquals("Data", spec.getCOSObject().getNameAsString(COSName.getPDFName("AFRelationship")));
            assertEquals("text/xml", spec.getEmbeddedFile().getSubtype());
            assertEquals(XML, new String(spec.getEmbeddedFile().toByteArray(), StandardCharsets.UTF_8));
            COSArray af = pd.getDocumentCatalog().getCOSObject().getCOSArray(COSName.getPDFName("AF"));
            assertSame(spec.getCOSObject(), af.getObject(0));
        }
        // The XML is checked when added: an unclosed element is rejected at once through the
        // two-argument overload, before any conversion.
        assertThrows(IllegalArgumentException.class,
                () -> converter.addInvoiceXml(InvoiceType.ZUGFERD, new MemoryStream("<Invoice><ID>".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void associatedFileWithItsProperties() throws Exception {
        Converter converter = new Converter();
        OffsetDateTime date = OffsetDateTime.parse("2024-03-01T10:15:30+02:00");
        // Arguments are the data, file name, a null argument, relationship, MIME type, description
        // and modification date; each set value is read back from the file specification.
        converter.addAssociatedFile(new MemoryStream("a;b\n1;2\n".getBytes(StandardCharsets.UTF_8)), "figures.csv", null,
                AFRelationship.SUPPLEMENT, "text/csv", "The figures", date);
        ConversionOptions options = new ConversionOptions();
        options.setConformance(Conformance.parse("PDF/A-3u"));
        try (PDDocument pd = load(convert(converter, PdfAFiles.plain(), options))) {
            PDComplexFileSpecification spec = pd.getDocumentCatalog().getNames().getEmbeddedFiles().getNames().get("figures.csv");
            assertEquals("Supplement", spec.getCOSObject().getNameAsString(COSName.getPDFName("AFRelationship")));
            assertEquals("The figures", spec.getFileDescription());
            assertEquals("text/csv", spec.getEmbeddedFile().getSubtype());
            // Compared as instants, so a different stored offset still matches.
            assertEquals(date.toInstant(), spec.getEmbeddedFile().getModDate().toInstant());
            COSArray af = pd.getDocumentCatalog().getCOSObject().getCOSArray(COSName.getPDFName("AF"));
            assertSame(spec.getCOSObject(), af.getObject(0));
        }
    }

    @Test
    void refusals() throws Exception {
        Validator validator = new Validator();
        List<Converter.ConversionEvent> events = new ArrayList<>();
        Converter converter = new Converter();
        converter.addConversionEventListener(events::add);
        MemoryStream out = new MemoryStream();
        try (Document font = Document.open(new MemoryStream(PdfAFiles.unembeddedFont()));
                Document plain = Document.open(new MemoryStream(PdfAFiles.plain()))) {
            // The analysis belongs to font, so passing it with plain is rejected as a mismatch.
            AnalysisResult analysis = validator.analyze(font);
            assertThrows(IllegalArgumentException.class, () -> converter.convert(analysis, plain, out));
            // The unembedded Helvetica makes the conversion fail with ConformanceException;
            // nothing is written to out, and an ERROR event under CONVERTED_FONT is reported.
            assertThrows(ConformanceException.class, () -> converter.convert(analysis, font, out));
            assertEquals(0, out.getLength());
            assertTrue(events.stream().anyMatch(e -> e.getSeverity() == EventSeverity.ERROR && e.getCategory() == EventCategory.CONVERTED_FONT));

            // With invoice XML registered and no options, which target PDF/A-2b, conversion fails
            // with IllegalStateException, whereas invoiceLandsInPdfA3AsAssociatedFile sets
            // PDF/A-3b first.
            converter.addInvoiceXml(InvoiceType.ZUGFERD, new MemoryStream(XML.getBytes(StandardCharsets.UTF_8)));
            assertThrows(IllegalStateException.class, () -> converter.convert(validator.analyze(plain), plain, out));
        }
    }
}
