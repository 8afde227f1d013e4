/*
 * Runs the PdfValidatorAPI facade end to end: the licence check, opening from a byte array, a
 * stream or a path, validating, walking the list of findings, and reopening with a chosen
 * conformance level. Each test sets the licence flag through engine.Bridge before it builds the
 * API object, and the @AfterEach hook sets the flag back to false so no test inherits a valid
 * licence. Every test wraps its API object in try/finally so destroyObject runs even when an
 * assertion fails.
 */
package com.obbetra.pdfvalidator;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.pdf.Conformance;
import com.obbetra.pdfa.PdfAFiles;
import com.obbetra.pdfa.validation.ErrorCategory;
import com.obbetra.sys.MemoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfValidatorAPITest {
    /**
     * Numeric value of PDF/A-2b, parsed once; after opening with conformance 0, the broken fixture
     * must report this level as its compliance.
     */
    private static final int PDFA_2B = Conformance.parse("PDF/A-2b").getValue();

    @AfterEach
    void noLicence() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    @Test
    void licenceIsRefusedAndOpenNeedsIt() throws Exception {
        engine.Bridge.setLicenseValidForTests(false);
        assertFalse(PdfValidatorAPI.setLicenseKey("any-key"));
        assertFalse(PdfValidatorAPI.getLicenseIsValid());
        PdfValidatorAPI api = new PdfValidatorAPI();
        try {
            // With the licence flag off, opening fails even for the conforming fixture, and the
            // error code afterwards must be 12.
            assertFalse(api.open(PdfAFiles.pdfA2b(true), "", 0));
            assertEquals(12, api.getErrorCode());
        } finally {
            api.destroyObject();
        }
    }

    @Test
    void findingsOfABrokenFile() throws Exception {
        engine.Bridge.setLicenseValidForTests(true);
        PdfValidatorAPI api = new PdfValidatorAPI();
        try {
            // The fixture built by pdfA2b(false) is opened through a MemoryStream. The assertions
            // below require it to carry a colour finding on page 1 whose message mentions
            // DeviceRGB.
            assertTrue(api.open(new MemoryStream(PdfAFiles.pdfA2b(false)), "", 0));
            assertEquals(PDFA_2B, api.getCompliance());
            assertFalse(api.validate());
            assertEquals(18, api.getErrorCode());
            List<PdfError> errors = new ArrayList<>();
            // getFirstError starts the walk and getNextError moves on until it returns null, so
            // the loop collects every finding of the last validate call.
            for (PdfError e = api.getFirstError(); e != null; e = api.getNextError()) {
                errors.add(e);
            }
            assertFalse(errors.isEmpty());
            PdfError color = errors.stream().filter(e -> e.getErrorCode() == ErrorCategory.COLOR.getValue()).findFirst().orElseThrow();
            assertEquals(1, color.getPageNo());
            assertTrue(color.getMessage().contains("DeviceRGB"), color.getMessage());
            // getCategories is a bit mask, so a category counts as present when its value's bits
            // are set in the result.
            assertNotEquals(0, api.getCategories() & ErrorCategory.COLOR.getValue());
            assertEquals("color", api.getCategoryText(ErrorCategory.COLOR.getValue()));

            // With stop on error set, the same object revalidates and yields exactly one finding:
            // getFirstError returns it and getNextError returns null at once.
            api.setStopOnError(true);
            assertFalse(api.validate());
            assertNotNull(api.getFirstError());
            assertNull(api.getNextError());
            assertTrue(api.close());
        } finally {
            api.destroyObject();
        }
    }

    @Test
    void conformingFileAndValidationMode(@TempDir Path dir) throws Exception {
        engine.Bridge.setLicenseValidForTests(true);
        Path file = Files.write(dir.resolve("a.pdf"), PdfAFiles.pdfA2b(true));
        PdfValidatorAPI api = new PdfValidatorAPI();
        try {
            // Conformance 0 makes the open use the level the file claims, and the conforming
            // fixture passes with error code 0 and no findings.
            assertTrue(api.open(file.toString(), "", 0));
            assertTrue(api.validate());
            assertEquals(0, api.getErrorCode());
            assertNull(api.getFirstError());

            int pdfa1b = Conformance.parse("PDF/A-1b").getValue();
            // The same API object is reopened with an explicit PDF/A-1b level. The 2b file then
            // fails, and getCompliance reports the requested level rather than the claimed one.
            assertTrue(api.open(file.toString(), "", pdfa1b));
            assertFalse(api.validate());
            assertEquals(pdfa1b, api.getCompliance());

            // A path that does not exist makes open return false, with error code 5.
            assertFalse(api.open(dir.resolve("missing.pdf").toString(), "", 0));
            assertEquals(5, api.getErrorCode());
        } finally {
            api.destroyObject();
        }
    }
}
