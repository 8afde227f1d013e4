/*
 * Tests that Document.open recognises PNG, JPEG and TIFF bytes from a MemoryStream, giving a
 * single-page document for one image and a page list for a three-frame TIFF. It also checks that
 * foreign, truncated or unlicensed input each raises its own exception, and that DocumentList
 * keeps insertion order. The licence flag is switched on for the whole class and off after it; one
 * test turns it off briefly, and the restore in its finally block keeps later tests from failing.
 */
package com.obbetra.image;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.CorruptException;
import com.obbetra.LicenseException;
import com.obbetra.UnknownFormatException;
import com.obbetra.sys.MemoryStream;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImageDocumentTest {
    @BeforeAll
    static void licence() {
        engine.Bridge.setLicenseValidForTests(true);
    }

    @AfterAll
    static void licenceOff() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    static Document open(byte[] bytes) throws Exception {
        return Document.open(new MemoryStream(bytes));
    }

    @Test
    void opensSingleAndMultiPageImages() throws Exception {
        BufferedImage rgb = TestImages.image(40, 20, BufferedImage.TYPE_INT_RGB);
        try (Document png = open(TestImages.write("png", 72, rgb))) {
            assertNotNull(((SinglePageDocument) png).getPage());
        }
        try (Document jpeg = open(TestImages.write("jpeg", 72, rgb))) {
            assertInstanceOf(SinglePageDocument.class, jpeg);
        }
        BufferedImage bw = TestImages.image(40, 20, BufferedImage.TYPE_BYTE_BINARY);
        try (Document tiff = open(TestImages.write("tiff", 72, rgb, bw, rgb))) {
            PageList pages = ((MultiPageDocument) tiff).getPages();
            assertEquals(3, pages.size());
            // Frames 0 and 1 differ in colour type, so their pages must not compare equal.
            assertNotEquals(pages.get(0), pages.get(1));
        }
    }

    @Test
    void refusesUnknownBrokenAndUnlicensedInput() throws Exception {
        byte[] png = TestImages.write("png", 72, TestImages.image(300, 300, BufferedImage.TYPE_INT_RGB));
        // PDF text matches none of the image formats the opener recognises.
        assertThrows(UnknownFormatException.class, () -> open("%PDF-1.7 no image".getBytes()));
        // The first half of a PNG still starts with the PNG header but lacks the rest of its data,
        // so it counts as corrupt rather than unknown.
        assertThrows(CorruptException.class, () -> open(Arrays.copyOf(png, png.length / 2)));
        engine.Bridge.setLicenseValidForTests(false);
        try {
            // With the flag off, even a valid PNG is refused.
            assertThrows(LicenseException.class, () -> open(png));
        } finally {
            engine.Bridge.setLicenseValidForTests(true);
        }
    }

    @Test
    void collectsDocuments() throws Exception {
        byte[] png = TestImages.write("png", 72, TestImages.image(10, 10, BufferedImage.TYPE_INT_RGB));
        try (Document a = open(png); Document b = open(png); Document c = open(png)) {
            DocumentList list = new DocumentList();
            list.add(a);
            list.add(c);
            // Inserting at index 1 shifts c to index 2, giving the order a, b, c.
            list.add(1, b);
            assertEquals(3, list.size());
            assertEquals(Arrays.asList(a, b, c), Arrays.asList(list.get(0), list.get(1), list.get(2)));
        }
    }
}
