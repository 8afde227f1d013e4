/*
 * Builds small in-memory PDFs with PDFBox as input for the PDF/A validation and conversion tests.
 * Each public method starts from the one-page document made by page and adds its own feature. It
 * then saves through save and closes the document, returning only the bytes.
 */
package com.obbetra.pdfa;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;

/** Test input: small PDFs made with PDFBox (one page with a red DeviceRGB square, no text). */
public final class PdfAFiles {
    private PdfAFiles() {
    }

    /** A PDF claiming PDF/A-2b in its XMP; conforming with the sRGB output intent, broken without it. */
    public static byte[] pdfA2b(boolean outputIntent) throws IOException {
        try (PDDocument pd = page()) {
            // The XMP packet only claims part 2, conformance B; the page still paints in
            // DeviceRGB, so the file without an output intent fails validation with a COLOR error.
            String xmp = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?><x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                    + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"\" "
                    + "xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\"><pdfaid:part>2</pdfaid:part><pdfaid:conformance>B</pdfaid:conformance>"
                    + "</rdf:Description></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";
            PDMetadata md = new PDMetadata(pd);
            md.importXMPMetadata(xmp.getBytes(StandardCharsets.UTF_8));
            pd.getDocumentCatalog().setMetadata(md);
            if (outputIntent) {
                // The output intent embeds the JDK's built-in sRGB ICC profile.
                PDOutputIntent oi = new PDOutputIntent(pd, new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
                oi.setOutputConditionIdentifier("sRGB");
                pd.getDocumentCatalog().addOutputIntent(oi);
            }
            return save(pd);
        }
    }

    /** A plain PDF claiming nothing. */
    public static byte[] plain() throws IOException {
        try (PDDocument pd = page()) {
            pd.getDocumentInformation().setTitle("Plain");
            return save(pd);
        }
    }

    /** A plain PDF with text in Helvetica, a font it does not embed. */
    public static byte[] unembeddedFont() throws IOException {
        try (PDDocument pd = page()) {
            // Appends to the existing page content so the red square stays, and leaves the new
            // stream uncompressed.
            try (PDPageContentStream cs = new PDPageContentStream(pd, pd.getPage(0), PDPageContentStream.AppendMode.APPEND, false)) {
                cs.beginText();
                // A Standard 14 font made by PDFBox is referenced by name only, with no font
                // program written to the file.
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                cs.showText("Hello");
                cs.endText();
            }
            return save(pd);
        }
    }

    /**
     * Makes one default-size page with a red square at (10, 10), 100 points wide, painted from
     * three RGB components; the caller owns the open PDDocument and must close it.
     */
    private static PDDocument page() throws IOException {
        PDDocument pd = new PDDocument();
        PDPage page = new PDPage();
        pd.addPage(page);
        try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
            cs.setNonStrokingColor(1f, 0f, 0f);
            cs.addRect(10, 10, 100, 100);
            cs.fill();
        }
        return pd;
    }

    /**
     * The document stays open; the caller closes it.
     */
    private static byte[] save(PDDocument pd) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pd.save(out);
        return out.toByteArray();
    }
}
