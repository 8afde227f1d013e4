package engine.pdfa.validation;

import engine.Fail;

import com.obbetra.pdfa.validation.ErrorCategory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.verapdf.gf.foundry.VeraGreenfieldFoundryProvider;
import org.verapdf.pdfa.Foundries;
import org.verapdf.pdfa.PDFAParser;
import org.verapdf.pdfa.PDFAValidator;
import org.verapdf.pdfa.flavours.PDFAFlavour;
import org.verapdf.pdfa.results.TestAssertion;
import org.verapdf.pdfa.results.ValidationResult;
import org.verapdf.pdfa.validation.profiles.RuleId;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Engine stand-in: the engine's PDF/A validation core, handed to veraPDF (PDF/A-1, -2, -3 in all
 * levels). Serves pdfa.validation.Validator, pdfvalidator.PdfValidatorAPI and the PDF/A converter's
 * final check. Each failed rule is one finding: its category from the rule's clause, its page and
 * object number from the location of the rule's first failed check.
 */
public final class Check {
    private static final String PDFAID = "http://www.aiim.org/pdfa/ns/id/";
    private static final Pattern PAGE = Pattern.compile("pages\\[(\\d+)\\]");
    private static final Pattern OBJECT = Pattern.compile("\\((\\d+) \\d+ obj");
    private static boolean started;

    private Check() {
    }

    /** One finding. */
    public static final class Finding {
        public final String message;
        public final int category;
        public final String context;
        public final int page;
        public final int objectNo;

        Finding(String message, int category, String context, int page, int objectNo) {
            this.message = message;
            this.category = category;
            this.context = context;
            this.page = page;
            this.objectNo = objectNo;
        }
    }

    /** The outcome: the conformance checked against (null: none), whether it conforms, the findings. */
    public static final class Report {
        public final Integer conformance;
        public final boolean conforming;
        public final List<Finding> findings;

        Report(Integer conformance, boolean conforming, List<Finding> findings) {
            this.conformance = conformance;
            this.conforming = conforming;
            this.findings = findings;
        }
    }

    /** The Conformance value of a PDF/A part and level (B, U, A), or null if there is none. */
    public static Integer conformance(int part, String level) {
        int l = "BUA".indexOf(level.toUpperCase());
        if (part < 1 || part > 3 || level.length() != 1 || l < 0) return null;
        int value = new int[][] {{5121, 0, 5122}, {5889, 5890, 5891}, {5905, 5906, 5907}}[part - 1][l];
        return value == 0 ? null : value;
    }

    /** Fails with code 3 unless the value is a PDF/A conformance. */
    public static int requirePdfA(int value) {
        if (new com.obbetra.pdf.Conformance(value).getPdfA() == null) throw new Fail(3, "Conformance " + value + " is no PDF/A conformance.");
        return value;
    }

    /** The conformance the document claims in its XMP (pdfaid:part and pdfaid:conformance), or null. */
    public static Integer claimed(PDDocument pd) {
        PDMetadata md = pd.getDocumentCatalog().getMetadata();
        if (md == null) return null;
        try (InputStream in = md.exportXMPMetadata()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            org.w3c.dom.Document xmp = builder.parse(in);
            String part = pdfaid(xmp, "part");
            String level = pdfaid(xmp, "conformance");
            return part == null || level == null || !part.trim().matches("\\d") ? null : conformance(Integer.parseInt(part.trim()), level.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static String pdfaid(org.w3c.dom.Document xmp, String name) {
        NodeList elements = xmp.getElementsByTagNameNS(PDFAID, name);
        if (elements.getLength() > 0) return elements.item(0).getTextContent();
        NodeList all = xmp.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.hasAttributeNS(PDFAID, name)) return e.getAttributeNS(PDFAID, name);
        }
        return null;
    }

    /**
     * Validates a PDF against the target conformance, or the one it claims when target is null.
     * bytes are the file's bytes, pd the same file parsed by PDFBox.
     */
    public static synchronized Report check(byte[] bytes, PDDocument pd, Integer target) {
        Integer conformance = target != null ? target : claimed(pd);
        List<Finding> findings = new ArrayList<>();
        if (conformance == null) {
            findings.add(new Finding("The document claims no PDF/A conformance and none was given to check against.",
                    ErrorCategory.METADATA.getValue(), "root/document[0]/metadata", 0, 0));
            return new Report(null, false, findings);
        }
        if (pd.isEncrypted()) {
            findings.add(new Finding("The file is encrypted: the trailer shall not contain the Encrypt key.",
                    ErrorCategory.ENCRYPTION.getValue(), "root/document[0]", 0, 0));
            return new Report(conformance, false, findings);
        }
        if (!started) {
            VeraGreenfieldFoundryProvider.initialise();
            started = true;
        }
        PDFAFlavour flavour = PDFAFlavour.fromString(new com.obbetra.pdf.Conformance(conformance).getPdfA().toString().substring(6));
        try (PDFAParser parser = Foundries.defaultInstance().createParser(new ByteArrayInputStream(bytes), flavour);
                PDFAValidator validator = Foundries.defaultInstance().createValidator(flavour, false)) {
            ValidationResult result = validator.validate(parser);
            Map<RuleId, TestAssertion> failed = new LinkedHashMap<>();
            for (TestAssertion a : result.getTestAssertions()) {
                if (a.getStatus() == TestAssertion.Status.FAILED) failed.putIfAbsent(a.getRuleId(), a);
            }
            for (TestAssertion a : failed.values()) {
                RuleId id = a.getRuleId();
                String context = a.getLocation() == null ? "" : a.getLocation().getContext();
                Matcher page = PAGE.matcher(context);
                Matcher object = OBJECT.matcher(context);
                int objectNo = 0;
                while (object.find()) objectNo = Integer.parseInt(object.group(1));
                findings.add(new Finding(id.getSpecification() + " " + id.getClause() + "-" + id.getTestNumber() + ": " + a.getMessage(),
                        category(flavour.getPart().getPartNumber(), id.getClause()), context,
                        page.find() ? Integer.parseInt(page.group(1)) + 1 : 0, objectNo));
            }
            return new Report(conformance, result.isCompliant() && findings.isEmpty(), findings);
        } catch (Exception e) {
            throw new Fail(16, "The file cannot be validated: " + e.getMessage(), e);
        }
    }

    private static final String[][] PART1 = {
        {"6.1.2", "FORMAT"}, {"6.1.3", "FORMAT"}, {"6.1.4", "FORMAT"}, {"6.1.11", "EMBEDDED_FILE"}, {"6.1", "PDF"},
        {"6.2.2", "COLOR"}, {"6.2.3", "COLOR"}, {"6.2.4", "ALTERNATE"}, {"6.2.6", "EXTERNAL"}, {"6.2.7", "POST_SCRIPT"},
        {"6.2", "RENDERING"}, {"6.3.8", "UNICODE"}, {"6.3", "FONT"}, {"6.4", "TRANSPARENCY"}, {"6.5.3", "APPEARANCE"},
        {"6.5", "UNSUPPORTED_ANNOTATION"}, {"6.6", "ACTION"}, {"6.7", "METADATA"}, {"6.8", "STRUCTURE"}, {"6.9", "APPEARANCE"}};
    private static final String[][] PART23 = {
        {"6.1.2", "FORMAT"}, {"6.1.3", "FORMAT"}, {"6.1.4", "FORMAT"}, {"6.1.12", "SIGNATURE"}, {"6.1", "PDF"},
        {"6.2.2", "PDF"}, {"6.2.3", "COLOR"}, {"6.2.4", "COLOR"}, {"6.2.8", "ALTERNATE"}, {"6.2.10", "TRANSPARENCY"},
        {"6.2.11.7", "UNICODE"}, {"6.2.11", "FONT"}, {"6.2", "RENDERING"}, {"6.3.2", "PRINT"}, {"6.3.3", "APPEARANCE"},
        {"6.3", "UNSUPPORTED_ANNOTATION"}, {"6.4.3", "SIGNATURE"}, {"6.4", "APPEARANCE"}, {"6.5", "ACTION"}, {"6.6", "METADATA"},
        {"6.7", "STRUCTURE"}, {"6.8", "EMBEDDED_FILE"}, {"6.9", "OPTIONAL_CONTENT"}, {"6.10", "MULTIMEDIA"}};

    /** The ErrorCategory value of a clause: the first (most specific) prefix of the part's table. */
    static int category(int part, String clause) {
        for (String[] row : part == 1 ? PART1 : PART23) {
            if (clause.equals(row[0]) || clause.startsWith(row[0] + ".")) return ErrorCategory.valueOf(row[1]).getValue();
        }
        return ErrorCategory.PDF.getValue();
    }
}
