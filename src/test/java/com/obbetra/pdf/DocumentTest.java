/*
 * Tests Document.open and its read-only accessors on small PDFs built with PDFBox or written out
 * by hand. These accessors cover page count, conformance, permissions, linearization, signatures,
 * XFA state and info metadata. The licence is switched on before each test and off after it, and
 * openErrors also switches it off partway through to check the LicenseException. save here closes
 * the PDDocument, so a test that needs the document again must reload it from the bytes.
 */
package com.obbetra.pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.CorruptException;
import com.obbetra.LicenseException;
import com.obbetra.PasswordException;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DocumentTest {

    @BeforeEach
    void licence() {
        engine.Bridge.setLicenseValidForTests(true);
    }

    @AfterEach
    void noLicence() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    static byte[] save(PDDocument pd) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pd.save(out);
        // After saving, the PDDocument is closed and cannot be used again, which is why
        // conformanceFromXmpAndXfa reloads it from the rendered bytes.
        pd.close();
        return out.toByteArray();
    }

    static PDDocument twoPages() {
        PDDocument pd = new PDDocument();
        pd.addPage(new PDPage());
        pd.addPage(new PDPage());
        return pd;
    }

    @Test
    void opensAndReads() throws Exception {
        PDDocument pd = twoPages();
        // The header version set here is expected back from getConformance as plain PDF 1.6.
        pd.setVersion(1.6f);
        pd.getDocumentInformation().setTitle("Report");
        pd.getDocumentInformation().setAuthor("Ann");
        pd.getDocumentInformation().setProducer("PDFBox");
        Document doc = Document.open(new MemoryStream(save(pd)));
        assertEquals(2, doc.getPageCount());
        assertEquals(Conformance.parse("PDF 1.6"), doc.getConformance());
        // An unencrypted file reports null permissions rather than an empty set.
        assertNull(doc.getPermissions());
        assertFalse(doc.getIsLinearized());
        assertFalse(doc.getIsSigned());
        assertTrue(doc.getSignatureFields().isEmpty());
        assertEquals(XfaType.NO_XFA, doc.getXfa());
        Metadata metadata = doc.getMetadata();
        assertEquals("Report", metadata.getTitle());
        assertEquals("Ann", metadata.getAuthor());
        assertEquals("PDFBox", metadata.getProducer());
        assertNull(metadata.getSubject());
        doc.close();
        // Accessors throw IllegalStateException once the document is closed.
        assertThrows(IllegalStateException.class, doc::getPageCount);
    }

    @Test
    void openErrors() throws Exception {
        PDDocument pd = twoPages();
        // AccessPermission(0) starts with no rights; only print and extract are granted, and these
        // are expected to map to PRINT and COPY.
        AccessPermission ap = new AccessPermission(0);
        ap.setCanPrint(true);
        ap.setCanExtractContent(true);
        StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "user", ap);
        // Uses a 256-bit key for the standard security handler.
        policy.setEncryptionKeyLength(256);
        pd.protect(policy);
        byte[] encrypted = save(pd);
        // A non-empty user password means opening without it, or with a wrong one, gives
        // PasswordException.
        assertThrows(PasswordException.class, () -> Document.open(new MemoryStream(encrypted)));
        assertThrows(PasswordException.class, () -> Document.open(new MemoryStream(encrypted), "wrong"));
        try (Document doc = Document.open(new MemoryStream(encrypted), "user")) {
            assertEquals(EnumSet.of(Permission.PRINT, Permission.COPY), doc.getPermissions());
        }
        // Bytes that are not a PDF give CorruptException.
        assertThrows(CorruptException.class, () -> Document.open(new MemoryStream("no pdf at all".getBytes())));
        // With the licence off, even the correct password fails, and it fails with
        // LicenseException.
        engine.Bridge.setLicenseValidForTests(false);
        assertThrows(LicenseException.class, () -> Document.open(new MemoryStream(encrypted), "user"));
    }

    @Test
    void conformanceFromXmpAndXfa() throws Exception {
        PDDocument pd = twoPages();
        PDMetadata xmp = new PDMetadata(pd);
        try (var out = xmp.createOutputStream()) {
            // XMP with pdfaid part 2 and conformance B should make getConformance report PDF/A-2b.
            out.write(("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                    + "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\">"
                    + "<pdfaid:part>2</pdfaid:part><pdfaid:conformance>B</pdfaid:conformance>"
                    + "</rdf:Description></rdf:RDF></x:xmpmeta>").getBytes(StandardCharsets.UTF_8));
        }
        pd.getDocumentCatalog().setMetadata(xmp);
        PDAcroForm form = new PDAcroForm(pd);
        pd.getDocumentCatalog().setAcroForm(form);
        // An empty XFA stream on a form with no fields is expected to give XFA_NEEDS_RENDERING.
        form.getCOSObject().setItem(COSName.XFA, new COSStream());
        byte[] rendered = save(pd);
        try (Document doc = Document.open(new MemoryStream(rendered))) {
            assertEquals(Conformance.parse("PDF/A-2b"), doc.getConformance());
            assertEquals(XfaType.XFA_NEEDS_RENDERING, doc.getXfa());
        }
        pd = Loader.loadPDF(rendered);
        form = pd.getDocumentCatalog().getAcroForm();
        PDTextField text = new PDTextField(form);
        text.setPartialName("Name");
        // Adding an ordinary AcroForm field next to the XFA is expected to change the result to
        // XFA_RENDERED.
        form.getFields().add(text);
        try (Document doc = Document.open(new MemoryStream(save(pd)))) {
            assertEquals(XfaType.XFA_RENDERED, doc.getXfa());
        }
    }

    @Test
    void linearized() throws Exception {
        // Object 1 is the linearization dictionary; /L is a ten-character placeholder for the file
        // length.
        String[] objects = {
            "<< /Linearized 1 /L LLLLLLLLLL /O 4 /E 0 /N 1 /T 0 /H [0 0] >>",
            "<< /Type /Catalog /Pages 3 0 R >>",
            "<< /Type /Pages /Kids [4 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 3 0 R /MediaBox [0 0 200 200] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.7\n");
        // The cross-reference table has five entries, and object 0 is the usual free head entry.
        StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each object's offset is recorded before the object is appended, as a 10-digit field
            // in a 20-byte entry.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // The xref starts where the objects end, and startxref points to it.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 5 /Root 2 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        // The placeholder and the %010d length both take ten characters, so replacing one with the
        // other moves no offset; ISO-8859-1 keeps one byte per character, so the string length is
        // the byte length.
        byte[] bytes = pdf.toString().replace("LLLLLLLLLL", String.format("%010d", pdf.length())).getBytes(StandardCharsets.ISO_8859_1);
        try (Document doc = Document.open(new MemoryStream(bytes))) {
            assertTrue(doc.getIsLinearized());
        }
        // bytes added after the linearized file (an update) make its length L stale
        byte[] updated = (new String(bytes, StandardCharsets.ISO_8859_1) + "% updated\n").getBytes(StandardCharsets.ISO_8859_1);
        // The appended comment makes the real length differ from /L, so the file must no longer
        // count as linearized.
        try (Document doc = Document.open(new MemoryStream(updated))) {
            assertFalse(doc.getIsLinearized());
        }
    }
}
