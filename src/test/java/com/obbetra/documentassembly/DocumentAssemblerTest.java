package com.obbetra.documentassembly;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.ConformanceException;
import com.obbetra.LicenseException;
import com.obbetra.PasswordException;
import com.obbetra.pdf.Conformance;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.Encryption;
import com.obbetra.pdf.MetadataSettings;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.pdf.Permission;
import com.obbetra.sys.MemoryStream;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDestinationNameTreeNode;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureTreeRoot;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DocumentAssemblerTest {
    interface Build {
        void on(PDDocument pd) throws IOException;
    }

    @BeforeAll
    static void licence() {
        engine.Bridge.setLicenseValidForTests(true);
    }

    @AfterAll
    static void noLicence() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    /** A PDF of pages 101, 102, ... points wide, shaped by build. */
    static byte[] pdf(int pages, Build build) throws IOException {
        try (PDDocument pd = new PDDocument()) {
            for (int i = 1; i <= pages; i++) pd.addPage(new PDPage(new PDRectangle(100 + i, 200)));
            if (build != null) build.on(pd);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pd.save(out);
            return out.toByteArray();
        }
    }

    static Document open(byte[] pdf) throws Exception {
        return Document.open(new MemoryStream(pdf));
    }

    /** Appends the inputs whole with the options and answers the output as PDFBox reads it. */
    static PDDocument merged(DocumentCopyOptions options, PageCopyOptions pageOptions, byte[]... inputs) throws Exception {
        MemoryStream out = new MemoryStream();
        try (DocumentAssembler asm = new DocumentAssembler(out)) {
            for (byte[] in : inputs) {
                try (Document doc = open(in)) {
                    asm.append(doc, null, null, options, pageOptions);
                }
            }
            asm.assemble().close();
        }
        return Loader.loadPDF(out.toByteArray());
    }

    static List<String> fieldNames(PDDocument pd) {
        List<String> names = new ArrayList<>();
        PDAcroForm form = pd.getDocumentCatalog().getAcroForm(null);
        if (form != null) for (PDField f : form.getFieldTree()) names.add(f.getFullyQualifiedName());
        return names;
    }

    static PDAnnotationWidget place(PDTerminalField field, PDPage page, float y) throws IOException {
        PDAnnotationWidget w = field.getWidgets().get(0);
        w.setRectangle(new PDRectangle(5, y, 90, 20));
        w.setPage(page);
        List<PDAnnotation> annots = new ArrayList<>(page.getAnnotations());
        annots.add(w);
        page.setAnnotations(annots);
        return w;
    }

    static byte[] textField(String name, String value) throws IOException {
        return pdf(1, pd -> {
            PDAcroForm form = new PDAcroForm(pd);
            pd.getDocumentCatalog().setAcroForm(form);
            PDResources dr = new PDResources();
            dr.put(COSName.HELV, new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            form.setDefaultResources(dr);
            form.setDefaultAppearance("/Helv 10 Tf 0 g");
            PDTextField field = new PDTextField(form);
            field.setPartialName(name);
            form.getFields().add(field);
            place(field, pd.getPage(0), 100);
            field.setValue(value);
        });
    }

    @Test
    void mergesWholeDocumentsOnce() throws Exception {
        MemoryStream out = new MemoryStream();
        try (Document a = open(pdf(2, null)); Document b = open(pdf(3, null)); DocumentAssembler asm = new DocumentAssembler(out)) {
            asm.append(a);
            asm.append(b);
            try (Document result = asm.assemble()) {
                assertEquals(5, result.getPageCount());
            }
            assertThrows(IllegalStateException.class, () -> asm.append(a));
            assertThrows(IllegalStateException.class, asm::assemble);
        }
        try (PDDocument pd = Loader.loadPDF(out.toByteArray())) {
            assertEquals(5, pd.getNumberOfPages());
        }
    }

    @Test
    void refusesToAssembleWithoutLicence() {
        MemoryStream out = new MemoryStream();
        engine.Bridge.setLicenseValidForTests(false);
        try {
            assertThrows(LicenseException.class, () -> new DocumentAssembler(out));
            assertEquals(0, out.getLength());
        } finally {
            engine.Bridge.setLicenseValidForTests(true);
        }
    }

    @Test
    void copiesPageRangesAndRefusesOthers() throws Exception {
        MemoryStream out = new MemoryStream();
        try (Document doc = open(pdf(3, null)); DocumentAssembler asm = new DocumentAssembler(out)) {
            asm.append(doc, 2, 3);
            asm.append(doc, null, 1);
            asm.append(doc, 3);
            assertThrows(IllegalArgumentException.class, () -> asm.append(doc, 0, 1));
            assertThrows(IllegalArgumentException.class, () -> asm.append(doc, 2, 4));
            assertThrows(IllegalArgumentException.class, () -> asm.append(doc, 3, 2));
            asm.assemble().close();
        }
        try (PDDocument pd = Loader.loadPDF(out.toByteArray())) {
            List<Integer> widths = new ArrayList<>();
            for (PDPage page : pd.getPages()) widths.add((int) page.getMediaBox().getWidth());
            assertEquals(List.of(102, 103, 101, 103), widths);
        }
    }

    @Test
    void documentCopyOptions() throws Exception {
        byte[] in = pdf(1, pd -> {
            pd.getDocumentInformation().setTitle("Report");
            PDMetadata xmp = new PDMetadata(pd);
            xmp.importXMPMetadata("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"/>".getBytes(StandardCharsets.UTF_8));
            pd.getDocumentCatalog().setMetadata(xmp);
            pd.getDocumentCatalog().addOutputIntent(new PDOutputIntent(pd, new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData())));
            PDViewerPreferences prefs = new PDViewerPreferences(new COSDictionary());
            prefs.setHideToolbar(true);
            pd.getDocumentCatalog().setViewerPreferences(prefs);
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile("a.txt");
            spec.setEmbeddedFile(new PDEmbeddedFile(pd, new ByteArrayInputStream("a".getBytes(StandardCharsets.UTF_8))));
            PDEmbeddedFilesNameTreeNode files = new PDEmbeddedFilesNameTreeNode();
            files.setNames(Map.of("a.txt", spec));
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(pd.getDocumentCatalog());
            names.setEmbeddedFiles(files);
            pd.getDocumentCatalog().setNames(names);
        });
        try (PDDocument pd = merged(null, null, in)) {
            assertEquals("Report", pd.getDocumentInformation().getTitle());
            assertNotNull(pd.getDocumentCatalog().getMetadata());
            assertEquals(1, pd.getDocumentCatalog().getOutputIntents().size());
            assertTrue(pd.getDocumentCatalog().getViewerPreferences().hideToolbar());
            assertEquals(List.of("a.txt"), List.copyOf(pd.getDocumentCatalog().getNames().getEmbeddedFiles().getNames().keySet()));
        }
        DocumentCopyOptions none = new DocumentCopyOptions();
        none.setCopyMetadata(false);
        none.setCopyOutputIntent(false);
        none.setCopyViewerSettings(false);
        none.setCopyEmbeddedFiles(false);
        try (PDDocument pd = merged(none, null, in)) {
            assertNull(pd.getDocumentInformation().getTitle());
            assertNull(pd.getDocumentCatalog().getMetadata());
            assertTrue(pd.getDocumentCatalog().getOutputIntents().isEmpty());
            assertNull(pd.getDocumentCatalog().getViewerPreferences());
            assertNull(pd.getDocumentCatalog().getNames().getEmbeddedFiles());
        }
    }

    @Test
    void annotationsAndLinksCopiedFlattenedOrRemoved() throws Exception {
        byte[] in = pdf(1, pd -> {
            PDAnnotationSquare square = new PDAnnotationSquare();
            square.setRectangle(new PDRectangle(10, 10, 40, 40));
            square.constructAppearances(pd);
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(10, 60, 40, 20));
            PDPageFitDestination dest = new PDPageFitDestination();
            dest.setPage(pd.getPage(0));
            link.setDestination(dest);
            pd.getPage(0).setAnnotations(List.of(square, link));
        });
        try (PDDocument pd = merged(null, null, in)) {
            assertEquals(2, pd.getPage(0).getAnnotations().size());
        }
        PageCopyOptions flatten = new PageCopyOptions();
        flatten.setAnnotations(CopyStrategy.FLATTEN);
        flatten.setLinks(CopyStrategy.REMOVE);
        try (PDDocument pd = merged(null, flatten, in)) {
            assertTrue(pd.getPage(0).getAnnotations().isEmpty());
            assertTrue(new String(pd.getPage(0).getContents().readAllBytes(), StandardCharsets.ISO_8859_1).contains("Do"));
        }
        PageCopyOptions remove = new PageCopyOptions();
        remove.setAnnotations(CopyStrategy.REMOVE);
        try (PDDocument pd = merged(null, remove, in)) {
            List<PDAnnotation> annots = pd.getPage(0).getAnnotations();
            assertEquals(1, annots.size());
            assertTrue(annots.get(0) instanceof PDAnnotationLink);
            assertFalse(new String(pd.getPage(0).getContents().readAllBytes(), StandardCharsets.ISO_8859_1).contains("Do"));
        }
    }

    @Test
    void formFieldsCopiedFlattenedOrRemoved() throws Exception {
        byte[] in = textField("name", "Alice");
        try (PDDocument pd = merged(null, null, in)) {
            assertEquals("Alice", pd.getDocumentCatalog().getAcroForm(null).getField("name").getValueAsString());
        }
        PageCopyOptions flatten = new PageCopyOptions();
        flatten.setFormFields(CopyStrategy.FLATTEN);
        try (PDDocument pd = merged(null, flatten, in)) {
            assertEquals(List.of(), fieldNames(pd));
            assertTrue(pd.getPage(0).getAnnotations().isEmpty());
            assertTrue(new PDFTextStripper().getText(pd).contains("Alice"));
        }
        PageCopyOptions remove = new PageCopyOptions();
        remove.setFormFields(CopyStrategy.REMOVE);
        try (PDDocument pd = merged(null, remove, in)) {
            assertEquals(List.of(), fieldNames(pd));
            assertFalse(new PDFTextStripper().getText(pd).contains("Alice"));
        }
    }

    @Test
    void formFieldNameConflictsMergedOrRenamed() throws Exception {
        byte[] a = textField("name", "Alice");
        byte[] b = textField("name", "Bob");
        try (PDDocument pd = merged(null, null, a, b)) {
            assertEquals(List.of("name"), fieldNames(pd));
            PDTerminalField field = (PDTerminalField) pd.getDocumentCatalog().getAcroForm(null).getField("name");
            assertEquals(2, field.getWidgets().size());
            assertEquals(1, pd.getPage(1).getAnnotations().size());
        }
        PageCopyOptions rename = new PageCopyOptions();
        rename.setFormFieldConflictResolution(NameConflictResolution.RENAME);
        try (PDDocument pd = merged(null, rename, a, b)) {
            assertEquals(List.of("name", "name_1"), fieldNames(pd));
            assertEquals("Bob", pd.getDocumentCatalog().getAcroForm(null).getField("name_1").getValueAsString());
        }
    }

    @Test
    void signedAndUnsignedSignatures() throws Exception {
        byte[] in = pdf(1, pd -> {
            PDAcroForm form = new PDAcroForm(pd);
            pd.getDocumentCatalog().setAcroForm(form);
            PDSignatureField signed = new PDSignatureField(form);
            signed.setPartialName("signed");
            PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            signed.setValue(signature);
            PDSignatureField unsigned = new PDSignatureField(form);
            unsigned.setPartialName("unsigned");
            form.getFields().addAll(List.of(signed, unsigned));
            place(signed, pd.getPage(0), 10);
            place(unsigned, pd.getPage(0), 40);
        });
        try (PDDocument pd = merged(null, null, in)) {
            assertEquals(List.of("unsigned"), fieldNames(pd));
            assertEquals(1, pd.getPage(0).getAnnotations().size());
        }
        PageCopyOptions remove = new PageCopyOptions();
        remove.setSignedSignatures(RemovalStrategy.REMOVE);
        remove.setUnsignedSignatures(CopyStrategy.REMOVE);
        try (PDDocument pd = merged(null, remove, in)) {
            assertEquals(List.of(), fieldNames(pd));
            assertTrue(pd.getPage(0).getAnnotations().isEmpty());
        }
    }

    @Test
    void outlineItemsAndNamedDestinationsOfCopiedPages() throws Exception {
        byte[] in = pdf(3, pd -> {
            Map<String, PDPageDestination> dests = new TreeMap<>();
            for (int i : new int[] {0, 2}) {
                PDPageFitDestination d = new PDPageFitDestination();
                d.setPage(pd.getPage(i));
                dests.put("p" + (i + 1), d);
            }
            PDDestinationNameTreeNode tree = new PDDestinationNameTreeNode();
            tree.setNames(dests);
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(pd.getDocumentCatalog());
            names.setDests(tree);
            pd.getDocumentCatalog().setNames(names);
            PDDocumentOutline outline = new PDDocumentOutline();
            for (String name : new String[] {"p1", "p3"}) {
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle(name);
                item.setDestination(new PDNamedDestination(name));
                outline.addLast(item);
            }
            pd.getDocumentCatalog().setDocumentOutline(outline);
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(10, 10, 40, 20));
            PDActionGoTo goTo = new PDActionGoTo();
            goTo.setDestination(new PDNamedDestination("p1"));
            link.setAction(goTo);
            pd.getPage(0).setAnnotations(List.of(link));
        });
        MemoryStream out = new MemoryStream();
        PageCopyOptions resolve = new PageCopyOptions();
        resolve.setNamedDestinations(NamedDestinationCopyStrategy.RESOLVE);
        resolve.setCopyOutlineItems(false);
        try (Document doc = open(in); DocumentAssembler asm = new DocumentAssembler(out)) {
            asm.append(doc, 1, 1);
            asm.append(doc, 1, 1, null, resolve);
            asm.assemble().close();
        }
        try (PDDocument pd = Loader.loadPDF(out.toByteArray())) {
            List<String> titles = new ArrayList<>();
            for (PDOutlineItem item : pd.getDocumentCatalog().getDocumentOutline().children()) titles.add(item.getTitle());
            assertEquals(List.of("p1"), titles);
            assertEquals(List.of("p1"), List.copyOf(pd.getDocumentCatalog().getNames().getDests().getNames().keySet()));
            assertTrue(((PDActionGoTo) ((PDAnnotationLink) pd.getPage(0).getAnnotations().get(0)).getAction()).getDestination() instanceof PDNamedDestination);
            PDPageDestination resolved = (PDPageDestination) ((PDActionGoTo) ((PDAnnotationLink) pd.getPage(1).getAnnotations().get(0)).getAction()).getDestination();
            assertSame(pd.getPage(1).getCOSObject(), resolved.getPage().getCOSObject());
        }
    }

    @Test
    void structureAssociatedFilesAndResources() throws Exception {
        byte[] in = pdf(2, pd -> {
            PDResources shared = new PDResources();
            for (int i = 0; i < 2; i++) {
                PDImageXObject image = LosslessFactory.createFromImage(pd, new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB));
                shared.put(COSName.getPDFName("Im" + i), image);
                pd.getPage(i).setResources(shared);
                try (PDPageContentStream cs = new PDPageContentStream(pd, pd.getPage(i))) {
                    cs.drawImage(image, 0, 0);
                }
            }
            COSArray af = new COSArray();
            af.add(new PDComplexFileSpecification());
            pd.getPage(0).getCOSObject().setItem(COSName.AF, af);
            pd.getDocumentCatalog().setStructureTreeRoot(new PDStructureTreeRoot());
        });
        MemoryStream out = new MemoryStream();
        PageCopyOptions bare = new PageCopyOptions();
        bare.setOptimizeResources(false);
        bare.setCopyAssociatedFiles(false);
        bare.setCopyLogicalStructure(false);
        try (PDDocument pd = merged(null, null, in)) {
            assertNotNull(pd.getDocumentCatalog().getStructureTreeRoot());
        }
        try (Document doc = open(in); DocumentAssembler asm = new DocumentAssembler(out)) {
            asm.append(doc, 1, 1);
            asm.append(doc, 1, 1, null, bare);
            asm.assemble().close();
        }
        try (PDDocument pd = Loader.loadPDF(out.toByteArray())) {
            assertEquals(List.of(COSName.getPDFName("Im0")), toList(pd.getPage(0).getResources().getXObjectNames()));
            assertNotNull(pd.getPage(0).getCOSObject().getCOSArray(COSName.AF));
            assertEquals(2, toList(pd.getPage(1).getResources().getXObjectNames()).size());
            assertNull(pd.getPage(1).getCOSObject().getCOSArray(COSName.AF));
        }
        try (PDDocument pd = merged(null, bare, in)) {
            assertNull(pd.getDocumentCatalog().getStructureTreeRoot());
        }
    }

    static List<COSName> toList(Iterable<COSName> names) {
        List<COSName> list = new ArrayList<>();
        names.forEach(list::add);
        return list;
    }

    @Test
    void encryptedOutput() throws Exception {
        OutputOptions options = new OutputOptions();
        options.setEncryption(new Encryption("user", "owner", EnumSet.of(Permission.PRINT, Permission.COPY)));
        MetadataSettings metadata = new MetadataSettings();
        metadata.setTitle("Merged");
        options.setMetadataSettings(metadata);
        MemoryStream out = new MemoryStream();
        try (Document doc = open(pdf(2, null)); DocumentAssembler asm = new DocumentAssembler(out, options)) {
            asm.append(doc);
            asm.assemble().close();
        }
        assertThrows(PasswordException.class, () -> open(out.toByteArray()));
        try (Document doc = Document.open(new MemoryStream(out.toByteArray()), "user")) {
            assertEquals(2, doc.getPageCount());
            assertEquals(EnumSet.of(Permission.PRINT, Permission.COPY), doc.getPermissions());
            assertEquals("Merged", doc.getMetadata().getTitle());
        }
    }

    @Test
    void targetConformanceRefusesDocumentsThatCannotMeetIt() throws Exception {
        byte[] pdfa2b = pdf(1, pd -> {
            PDMetadata xmp = new PDMetadata(pd);
            xmp.importXMPMetadata(("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?><x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                    + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\" "
                    + "xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\" pdfaid:part=\"2\" pdfaid:conformance=\"B\"/>"
                    + "</rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>").getBytes(StandardCharsets.UTF_8));
            pd.getDocumentCatalog().setMetadata(xmp);
            PDOutputIntent intent = new PDOutputIntent(pd, new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
            intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
            pd.getDocumentCatalog().addOutputIntent(intent);
        });
        Conformance pdfa2u = new Conformance(new Conformance.PdfAVersion(2, Conformance.PdfAVersion.Level.U));
        try (Document doc = open(pdfa2b); DocumentAssembler asm = new DocumentAssembler(new MemoryStream(), null, pdfa2u)) {
            assertThrows(ConformanceException.class, () -> asm.append(doc));
        }
        MemoryStream out = new MemoryStream();
        Conformance pdfa3b = new Conformance(new Conformance.PdfAVersion(3, Conformance.PdfAVersion.Level.B));
        try (Document plain = open(pdf(1, null)); Document doc = open(pdfa2b); DocumentAssembler asm = new DocumentAssembler(out, null, pdfa3b)) {
            assertThrows(ConformanceException.class, () -> asm.append(plain));
            asm.append(doc);
            asm.append(doc);
            try (Document result = asm.assemble()) {
                assertEquals(pdfa3b, result.getConformance());
            }
        }
        assertTrue(out.getLength() > 0);
        // an encrypted output cannot be PDF/A: assembling it is refused
        OutputOptions encrypted = new OutputOptions();
        encrypted.setEncryption(new Encryption("user", "owner", EnumSet.of(Permission.PRINT)));
        MemoryStream none = new MemoryStream();
        try (Document doc = open(pdfa2b); DocumentAssembler asm = new DocumentAssembler(none, encrypted, pdfa3b)) {
            asm.append(doc);
            RuntimeException e = assertThrows(RuntimeException.class, asm::assemble);
            assertInstanceOf(ConformanceException.class, e.getCause());
        }
        assertEquals(0, none.getLength());
    }
}
