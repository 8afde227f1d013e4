package com.obbetra.pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.LicenseException;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;

class PdfOpenSmokeTest {
    @Test
    void opensBehindTheLicence() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument pd = new PDDocument()) {
            pd.addPage(new PDPage());
            pd.addPage(new PDPage());
            pd.save(out);
        }
        engine.Bridge.setLicenseValidForTests(false);
        assertThrows(LicenseException.class, () -> Document.open(new MemoryStream(out.toByteArray())));
        engine.Bridge.setLicenseValidForTests(true);
        try (Document doc = Document.open(new MemoryStream(out.toByteArray()))) {
            assertEquals(2, doc.getPageCount());
        }
    }
}
