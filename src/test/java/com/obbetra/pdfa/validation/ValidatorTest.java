/*
 * Checks Validator's validate and analyze against the generated PDF/A test files. Error findings
 * go to listeners added before validation. validate judges against the options' conformance when
 * set and otherwise against the level the file claims. analyze adds a conversion recommendation
 * and a recommended level. Each test sets the test licence flag before and clears it after.
 */
package com.obbetra.pdfa.validation;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.pdf.Conformance;
import com.obbetra.pdf.Document;
import com.obbetra.pdfa.PdfAFiles;
import com.obbetra.sys.MemoryStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ValidatorTest {
    /**
     * Compared with equals against the conformance read from results.
     */
    private static final Conformance PDFA_2B = Conformance.parse("PDF/A-2b");

    @BeforeEach
    void licence() {
        engine.Bridge.setLicenseValidForTests(true);
    }

    @AfterEach
    void noLicence() {
        engine.Bridge.setLicenseValidForTests(false);
    }

    private static Document open(byte[] pdf) throws Exception {
        return Document.open(new MemoryStream(pdf));
    }

    @Test
    void conformingPdfA2bValidates() throws Exception {
        List<Validator.Error> errors = new ArrayList<>();
        Validator validator = new Validator();
        validator.addErrorListener(errors::add);
        try (Document doc = open(PdfAFiles.pdfA2b(true))) {
            ValidationResult result = validator.validate(doc);
            assertTrue(result.getIsConforming());
            assertEquals(PDFA_2B, result.getConformance());
        }
        // A conforming file sends no errors to the listener.
        assertEquals(List.of(), errors);
    }

    @Test
    void findingsReachTheListenerUntilRemoved() throws Exception {
        List<Validator.Error> errors = new ArrayList<>();
        Validator.ErrorListener listener = errors::add;
        Validator validator = new Validator();
        validator.addErrorListener(listener);
        try (Document doc = open(PdfAFiles.pdfA2b(false))) {
            assertFalse(validator.validate(doc).getIsConforming());
            assertFalse(errors.isEmpty());
            Validator.Error color = errors.stream().filter(e -> e.getCategory() == ErrorCategory.COLOR).findFirst().orElseThrow();
            assertTrue(color.getMessage().contains("6.2.4.3"), color.getMessage());
            assertEquals(1, color.getPageNo());
            assertTrue(color.getObjectNo() > 0);
            assertTrue(color.getContext().contains("pages[0]"), color.getContext());

            // Removing the listener stops reports but not the verdict: the same document still
            // fails.
            errors.clear();
            validator.removeErrorListener(listener);
            assertFalse(validator.validate(doc).getIsConforming());
            assertEquals(List.of(), errors);
        }
    }

    @Test
    void checksAgainstTheOptionsOrTheClaim() throws Exception {
        List<Validator.Error> errors = new ArrayList<>();
        Validator validator = new Validator();
        validator.addErrorListener(errors::add);
        ValidationOptions options = new ValidationOptions();
        // No conformance in the options means the file's own claim is checked; the plain file
        // claims none, so its conformance is null and its first error is METADATA.
        assertNull(options.getConformance());
        options.setConformance(Conformance.parse("PDF/A-1b"));
        try (Document plain = open(PdfAFiles.plain()); Document pdfa = open(PdfAFiles.pdfA2b(true))) {
            ValidationResult unclaimed = validator.validate(plain);
            assertFalse(unclaimed.getIsConforming());
            assertNull(unclaimed.getConformance());
            assertEquals(ErrorCategory.METADATA, errors.get(0).getCategory());

            // PDF/A-1b set in the options overrides the file's PDF/A-2b claim, and the file fails
            // that check.
            ValidationResult asPdfA1b = validator.validate(pdfa, options);
            assertEquals(Conformance.parse("PDF/A-1b"), asPdfA1b.getConformance());
            assertFalse(asPdfA1b.getIsConforming());
        }
        // Only PDF/A levels are accepted; a plain PDF version is rejected by the setter.
        assertThrows(IllegalArgumentException.class, () -> options.setConformance(Conformance.parse("PDF 1.7")));
    }

    @Test
    void analysisRecommendsConversionOfABrokenFile() throws Exception {
        Validator validator = new Validator();
        try (Document broken = open(PdfAFiles.pdfA2b(false)); Document good = open(PdfAFiles.pdfA2b(true)); Document plain = open(PdfAFiles.plain())) {
            // The broken file is recommended for conversion to the level it claims.
            AnalysisResult a = validator.analyze(broken);
            assertFalse(a.getIsConforming());
            assertTrue(a.getIsConversionRecommended());
            assertEquals(PDFA_2B, a.getRecommendedConformance());

            AnalysisResult ok = validator.analyze(good);
            assertTrue(ok.getIsConforming());
            assertFalse(ok.getIsConversionRecommended());

            // A target set in AnalysisOptions becomes the result's conformance even for a file
            // that claims nothing.
            AnalysisOptions options = new AnalysisOptions();
            options.setConformance(Conformance.parse("PDF/A-3u"));
            AnalysisResult target = validator.analyze(plain, options);
            assertEquals(Conformance.parse("PDF/A-3u"), target.getConformance());
            assertTrue(target.getIsConversionRecommended());
        }
    }
}
