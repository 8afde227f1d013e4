package engine.pdf;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * Engine stand-in for com.obbetra.pdf.Document: a PDF opened with Apache PDFBox over the bytes it
 * was read from (conformance from the XMP PDF/A identification or the version, permissions,
 * linearization, signature fields, XFA, document information). Also the shared save step that
 * every operation writing a PDF uses (output options: encryption and metadata settings).
 */
public class Document extends Obj {
    /** The file's bytes as read or written. */
    public final byte[] bytes;
    /** The password it was opened with, or null. */
    public final String password;
    /** The parsed document; null once closed. */
    public PDDocument pd;
    private List<SignatureField> signatureFields;

    public Document(int type, byte[] bytes, String password) {
        super(type);
        this.bytes = bytes;
        this.password = password;
        this.pd = parse(bytes, password);
    }

    /** Parses PDF bytes: a wrong password fails with code 17, bytes that are no PDF with code 16. */
    public static PDDocument parse(byte[] bytes, String password) {
        try {
            return Loader.loadPDF(bytes, password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            throw new Fail(17, "The password is missing or wrong.");
        } catch (IOException e) {
            throw new Fail(16, "The file is no readable PDF: " + e.getMessage());
        }
    }

    /** The open document of a handle; a closed one fails with code 2. */
    public static Document of(long handle) {
        Document d = Bridge.object(handle, Document.class);
        if (d.pd == null) throw new Fail(2, "The document has been closed.");
        return d;
    }

    public static long openNative(com.obbetra.sys.Stream stream, String password) {
        Bridge.requireLicense();
        return Bridge.handle(new Document(0, Bridge.readAll(stream), password));
    }

    public static int getPageCountNative(long handle) {
        return of(handle).pd.getNumberOfPages();
    }

    private static final String[] INFO = {"Title", "Author", "Subject", "Keywords", "Creator", "Producer"};
    private static final Pattern PDFA_PART = Pattern.compile("pdfaid:part\\s*(?:=\\s*[\"']|>)\\s*(\\d+)");
    private static final Pattern PDFA_LEVEL = Pattern.compile("pdfaid:conformance\\s*(?:=\\s*[\"']|>)\\s*([A-Za-z])");
    private static final Pattern FIRST_OBJECT = Pattern.compile("\\d+\\s+\\d+\\s+obj\\s*(?:<<(.*?)>>)?", Pattern.DOTALL);
    private static final Pattern LENGTH = Pattern.compile("/L\\s+(\\d+)");

    /** The PDF/A claim of the XMP metadata, else the PDF version, as a pdf.Conformance value. */
    public static Integer getConformanceNative(long handle) throws IOException {
        PDDocument pd = of(handle).pd;
        PDMetadata xmp = pd.getDocumentCatalog().getMetadata();
        if (xmp != null) {
            String text = new String(xmp.toByteArray(), StandardCharsets.UTF_8);
            Matcher part = PDFA_PART.matcher(text);
            Matcher level = PDFA_LEVEL.matcher(text);
            if (part.find() && level.find()) {
                try {
                    return com.obbetra.pdf.Conformance.parse("PDF/A-" + part.group(1) + level.group(1).toLowerCase(Locale.ROOT)).getValue();
                } catch (IllegalArgumentException e) {
                    // a claim without a Conformance value (e.g. PDF/A-4): the PDF version answers
                }
            }
        }
        return com.obbetra.pdf.Conformance.parse(String.format(Locale.ROOT, "PDF %.1f", pd.getVersion())).getValue();
    }

    /** The permission bits (P) of an encrypted document; null when it is not encrypted. */
    public static Integer getPermissionsNative(long handle) {
        PDDocument pd = of(handle).pd;
        return pd.isEncrypted() ? pd.getEncryption().getPermissions() : null;
    }

    /** Whether the file's first object is a linearization dictionary whose length L is the file's. */
    public static boolean getIsLinearizedNative(long handle) {
        byte[] bytes = of(handle).bytes;
        Matcher first = FIRST_OBJECT.matcher(new String(bytes, 0, Math.min(bytes.length, 1024), StandardCharsets.ISO_8859_1));
        if (!first.find() || first.group(1) == null || !first.group(1).contains("/Linearized")) return false;
        Matcher length = LENGTH.matcher(first.group(1));
        return length.find() && Long.parseLong(length.group(1)) == bytes.length;
    }

    public static boolean getIsSignedNative(long handle) {
        return of(handle).signatureFields().stream().anyMatch(f -> f.signature != null);
    }

    public static List<SignatureField> getSignatureFieldsNative(long handle) {
        return new ArrayList<>(of(handle).signatureFields());
    }

    /** The document's signature fields in field tree order; the same objects on every call. */
    public synchronized List<SignatureField> signatureFields() {
        if (signatureFields == null) {
            List<SignatureField> list = new ArrayList<>();
            PDAcroForm form = pd.getDocumentCatalog().getAcroForm(null);
            if (form != null) {
                for (PDField field : form.getFieldTree()) {
                    if (field instanceof PDSignatureField) list.add(new SignatureField(pd, (PDSignatureField) field));
                }
            }
            signatureFields = list;
        }
        return signatureFields;
    }

    /** 0 no XFA, 1 XFA that needs rendering (NeedsRendering or no AcroForm fields), 2 rendered XFA. */
    public static int getXfaNative(long handle) {
        PDDocument pd = of(handle).pd;
        PDAcroForm form = pd.getDocumentCatalog().getAcroForm(null);
        if (form == null || !form.hasXFA()) return 0;
        boolean needsRendering = pd.getDocumentCatalog().getCOSObject().getBoolean(COSName.getPDFName("NeedsRendering"), false);
        return needsRendering || form.xfaIsDynamic() ? 1 : 2;
    }

    /** The document information entries as a pdf.Metadata object (stored properties). */
    public static Obj getMetadataNative(long handle) {
        PDDocumentInformation info = of(handle).pd.getDocumentInformation();
        Obj metadata = new Obj(0);
        for (String key : INFO) {
            metadata.set(key, info.getCustomMetadataValue(key));
        }
        return metadata;
    }

    public static boolean close(long handle) {
        Document d = Bridge.object(handle, Document.class);
        try {
            if (d.pd != null) d.pd.close();
        } catch (IOException e) {
            throw new Fail(4, e.getMessage());
        } finally {
            d.pd = null;
            Bridge.release(handle);
        }
        return true;
    }

    /**
     * The shared save step: applies the output options (a pdf.OutputOptions engine object, or null:
     * its metadata settings to the document information, its encryption) to pd, saves it, writes the bytes to out and answers a document opened over them.
     */
    public static Document save(PDDocument pd, Obj outputOptions, com.obbetra.sys.Stream out) {
        return save(pd, outputOptions, out, CompressParameters.DEFAULT_COMPRESSION);
    }

    /** The shared save step with the given compression (PDF/A-1 allows no object or xref streams). */
    public static Document save(PDDocument pd, Obj outputOptions, com.obbetra.sys.Stream out, CompressParameters compression) {
        String password = null;
        try {
            Obj encryption = outputOptions == null ? null : outputOptions.get("Encryption");
            Obj metadata = outputOptions == null ? null : outputOptions.get("MetadataSettings");
            if (metadata != null) {
                PDDocumentInformation info = pd.getDocumentInformation();
                for (String key : INFO) {
                    String value = metadata.get(key);
                    if (value != null) info.setCustomMetadataValue(key, value);
                }
                pd.setDocumentInformation(info);
            }
            pd.setAllSecurityToBeRemoved(true);
            if (encryption != null) {
                pd.setAllSecurityToBeRemoved(false);
                String owner = encryption.get("OwnerPassword");
                String user = encryption.get("UserPassword");
                int flags = encryption.get("Permissions", 0);
                AccessPermission ap = new AccessPermission(owner == null ? ~0 : flags | 0xFFFFF0C0);
                StandardProtectionPolicy policy = new StandardProtectionPolicy(owner == null ? "" : owner, user == null ? "" : user, ap);
                policy.setEncryptionKeyLength(256);
                pd.protect(policy);
                password = user;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            pd.save(buffer, compression);
            byte[] bytes = buffer.toByteArray();
            Bridge.writeAll(out, bytes);
            return new Document(0, bytes, password);
        } catch (IOException e) {
            throw new Fail(4, "The document cannot be written: " + e.getMessage());
        }
    }
}
