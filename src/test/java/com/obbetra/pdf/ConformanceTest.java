/*
 * Checks how Conformance parses and prints its strings, how it compares, and how conformsTo ranks
 * levels. A PDF/A string yields a base PDF version plus a part and level, while a plain "PDF x.y"
 * string carries no PDF/A part.
 */
package com.obbetra.pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.pdf.Conformance.PdfAVersion;
import com.obbetra.pdf.Conformance.Version;
import org.junit.jupiter.api.Test;

class ConformanceTest {

    @Test
    void parseVersionsAndConformsTo() {
        Conformance a2b = Conformance.parse("PDF/A-2b");
        assertEquals("PDF/A-2b", a2b.toString());
        // Parsing PDF/A-2 fixes the base version at PDF 1.7.
        assertEquals(new Version(1, 7), a2b.getVersion());
        assertEquals(new PdfAVersion(2, PdfAVersion.Level.B), a2b.getPdfA());
        assertEquals(a2b, new Conformance(new PdfAVersion(2, PdfAVersion.Level.B)));
        assertEquals(Conformance.parse("PDF 1.4"), new Conformance(new Version(1, 4)));
        assertNull(Conformance.parse("PDF 2.0").getPdfA());
        // Level a meets a level b requirement, but b meets neither level u nor part 3; a PDF/A
        // file meets its plain base version, and the reverse does not hold.
        assertTrue(Conformance.parse("PDF/A-2a").conformsTo(a2b));
        assertFalse(a2b.conformsTo(Conformance.parse("PDF/A-2u")));
        assertFalse(a2b.conformsTo(Conformance.parse("PDF/A-3b")));
        assertTrue(a2b.conformsTo(Conformance.parse("PDF 1.7")));
        assertFalse(Conformance.parse("PDF 1.7").conformsTo(a2b));
        // Parsing is case sensitive, so a lower-case prefix is rejected.
        assertThrows(IllegalArgumentException.class, () -> Conformance.parse("pdf 1.7"));
        // Part 1 with level U and version 1.8 are both rejected by the constructors.
        assertThrows(IllegalArgumentException.class, () -> new Conformance(new PdfAVersion(1, PdfAVersion.Level.U)));
        assertThrows(IllegalArgumentException.class, () -> new Conformance(new Version(1, 8)));
    }
}
