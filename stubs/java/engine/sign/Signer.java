package engine.sign;

import engine.Bridge;
import engine.Fail;
import engine.Obj;
import engine.pdf.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSUpdateInfo;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * Engine stand-in for com.obbetra.sign.Signer: signs, certifies and timestamps PDFs as incremental
 * updates with PDFBox (the signature field, its widget and the signature dictionary with reserved
 * contents, then PDFBox's incremental save for external signing); the CMS signature or RFC 3161
 * token over the byte range comes from the configuration (engine.sign.SignatureConfiguration /
 * TimestampConfiguration), so every provider signs through the same path. Warnings reach the
 * wrapper's listeners.
 */
public class Signer extends Obj {
    private static final int[] RESERVE = {0, 1000000000, 1000000000, 1000000000};
    private static final Pattern PDFAID_ATTRIBUTE = Pattern.compile("\\s*pdfaid:(part|conformance|amd|rev)\\s*=\\s*(\"[^\"]*\"|'[^']*')");
    private static final Pattern PDFAID_ELEMENT = Pattern.compile("\\s*<pdfaid:(part|conformance|amd|rev)>[^<]*</pdfaid:\\1>");
    private final Map<Long, Object> listeners = new LinkedHashMap<>();
    private long nextContext = 1;

    public Signer() {
        super(0);
    }

    public static long newNative() {
        return Bridge.handle(new Signer());
    }

    public static long addWarningHandlerNative(long signer, Object listener) {
        Signer s = Bridge.object(signer, Signer.class);
        synchronized (s.listeners) {
            long context = s.nextContext++;
            s.listeners.put(context, listener);
            return context;
        }
    }

    public static boolean removeWarningHandlerNative(long signer, long context) {
        Signer s = Bridge.object(signer, Signer.class);
        synchronized (s.listeners) {
            if (s.listeners.remove(context) == null) throw new Fail(5, "No such warning handler.");
        }
        return true;
    }

    /** Raises a warning (a WarningCategory value) at every listener. */
    void warn(String message, int category, String context) {
        List<Object> all;
        synchronized (listeners) {
            all = new ArrayList<>(listeners.values());
        }
        for (Object l : all) {
            Bridge.callback(l, "warningHandler", message, com.obbetra.sign.WarningCategory.fromValue(category), context);
        }
    }

    public static long signNative(long signer, long document, com.obbetra.pdf.Document d, long configuration,
            com.obbetra.sign.SignatureConfiguration c, com.obbetra.sys.Stream stream, long outputOptions, com.obbetra.sign.OutputOptions o) {
        return Bridge.handle(Bridge.object(signer, Signer.class).signature(Document.of(document),
                Bridge.object(configuration, SignatureConfiguration.class), stream, Bridge.optional(outputOptions, Obj.class), 0));
    }

    public static long certifyNative(long signer, long document, com.obbetra.pdf.Document d, long configuration,
            com.obbetra.sign.SignatureConfiguration c, com.obbetra.sys.Stream stream, long permissions, com.obbetra.sign.MdpPermissionOptions p,
            long outputOptions, com.obbetra.sign.OutputOptions o) {
        Obj mdp = Bridge.optional(permissions, Obj.class);
        return Bridge.handle(Bridge.object(signer, Signer.class).signature(Document.of(document),
                Bridge.object(configuration, SignatureConfiguration.class), stream, Bridge.optional(outputOptions, Obj.class),
                mdp == null ? 2 : mdp.get("Permissions", 2)));
    }

    /** Signs (mdp 0) or certifies (mdp = the DocMDP P value) doc with cfg as an incremental update. */
    Document signature(Document doc, SignatureConfiguration cfg, com.obbetra.sys.Stream out, Obj outputOptions, int mdp) {
        if (mdpLevel(doc.pd) == 1) throw new Fail(23, "The document's certification allows no changes.");
        Document base = base(doc, outputOptions);
        try (PDDocument pd = Document.parse(base.bytes, base.password)) {
            PDSignature sig = new PDSignature();
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            sig.setSubFilter(COSName.getPDFName(cfg.subFilter()));
            if (cfg.signerName() != null) sig.setName(cfg.signerName());
            sig.setSignDate(Calendar.getInstance());
            reserve(sig, cfg.estimatedSize());
            place(pd, sig, cfg.get("FieldName"), cfg.get("Appearance"));
            if (mdp > 0) certification(pd, sig, mdp);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ExternalSigningSupport external = pd.saveIncrementalForExternalSigning(buffer);
            byte[] cms;
            try (InputStream content = external.getContent()) {
                cms = cfg.sign(content.readAllBytes());
            }
            fits(cms, cfg.estimatedSize());
            external.setSignature(cms);
            return answer(buffer.toByteArray(), base.password, out, 0);
        } catch (Fail | IllegalArgumentException | IllegalStateException e) {
            throw e;
        } catch (IOException e) {
            throw new Fail(4, "The document cannot be signed: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new Fail(10, "The signature cannot be made: " + e.getMessage(), e);
        } finally {
            if (base != doc) close(base.pd);
        }
    }

    /**
     * The file a new revision is added to: doc itself, or doc saved anew with the output options
     * (encryption, metadata) while it is unsigned. A signed document's encryption cannot change
     * (warning SIGNED_DOC_ENCRYPTION_UNCHANGED); encryption takes a PDF/A document out of
     * conformance (its claim is removed, warning PDF_A_REMOVED).
     */
    Document base(Document doc, Obj options) {
        Obj encryption = options == null ? null : options.get("Encryption");
        if (encryption == null && (options == null || options.get("MetadataSettings") == null)) return doc;
        if (isSigned(doc.pd)) {
            if (encryption != null) warn("The encryption of a signed document cannot be changed: it is kept as it is.", 2, null);
            return doc;
        }
        PDDocument pd = Document.parse(doc.bytes, doc.password);
        try {
            if (encryption != null && dropPdfA(pd)) warn("PDF/A does not allow encryption: the PDF/A conformance was removed.", 1, null);
            return Document.save(pd, options, new com.obbetra.sys.MemoryStream());
        } catch (IOException e) {
            throw new Fail(4, "The document cannot be written: " + e.getMessage(), e);
        } finally {
            close(pd);
        }
    }

    static void close(PDDocument pd) {
        try {
            pd.close();
        } catch (IOException e) {
            // nothing more to release
        }
    }

    static boolean isSigned(PDDocument pd) {
        try {
            return !pd.getSignatureDictionaries().isEmpty();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Removes the PDF/A identification from the XMP metadata; answers whether there was one. */
    static boolean dropPdfA(PDDocument pd) throws IOException {
        PDMetadata xmp = pd.getDocumentCatalog().getMetadata();
        if (xmp == null) return false;
        String text = new String(xmp.toByteArray(), StandardCharsets.UTF_8);
        String cleaned = PDFAID_ATTRIBUTE.matcher(PDFAID_ELEMENT.matcher(text).replaceAll("")).replaceAll("");
        if (cleaned.equals(text)) return false;
        pd.getDocumentCatalog().setMetadata(new PDMetadata(pd, new ByteArrayInputStream(cleaned.getBytes(StandardCharsets.UTF_8))));
        touch(pd.getDocumentCatalog().getCOSObject());
        return true;
    }

    /** The document's DocMDP permission level P (0 when it is not certified). */
    static int mdpLevel(PDDocument pd) {
        COSDictionary perms = pd.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PERMS);
        COSDictionary sig = perms == null ? null : perms.getCOSDictionary(COSName.DOCMDP);
        COSArray refs = sig == null ? null : sig.getCOSArray(COSName.getPDFName("Reference"));
        for (int i = 0; refs != null && i < refs.size(); i++) {
            if (refs.getObject(i) instanceof COSDictionary) {
                COSDictionary ref = (COSDictionary) refs.getObject(i);
                COSDictionary params = ref.getCOSDictionary(COSName.getPDFName("TransformParams"));
                if (COSName.DOCMDP.equals(ref.getCOSName(COSName.getPDFName("TransformMethod")))) return params == null ? 2 : params.getInt(COSName.P, 2);
            }
        }
        return 0;
    }

    /** Makes sig a certification signature with DocMDP permission level p. */
    private static void certification(PDDocument pd, PDSignature sig, int p) {
        COSDictionary params = new COSDictionary();
        params.setItem(COSName.TYPE, COSName.getPDFName("TransformParams"));
        params.setInt(COSName.P, p);
        params.setName(COSName.V, "1.2");
        COSDictionary ref = new COSDictionary();
        ref.setItem(COSName.TYPE, COSName.getPDFName("SigRef"));
        ref.setItem(COSName.getPDFName("TransformMethod"), COSName.DOCMDP);
        ref.setItem(COSName.getPDFName("TransformParams"), params);
        COSArray refs = new COSArray();
        refs.add(ref);
        sig.getCOSObject().setItem(COSName.getPDFName("Reference"), refs);
        COSDictionary perms = new COSDictionary();
        perms.setItem(COSName.DOCMDP, sig);
        pd.getDocumentCatalog().getCOSObject().setItem(COSName.PERMS, perms);
    }

    private static void reserve(PDSignature sig, int size) {
        sig.setContents(new byte[size]);
        sig.setByteRange(RESERVE);
    }

    private static void fits(byte[] contents, int size) {
        if (contents.length > size) {
            throw new Fail(3, "The signature (" + contents.length + " bytes) is larger than the space reserved for it (" + size + " bytes).");
        }
    }

    /** Writes the new file's bytes to out and answers a document over them. */
    private static Document answer(byte[] bytes, String password, com.obbetra.sys.Stream out, int type) {
        Bridge.writeAll(out, bytes);
        return new Document(type, bytes, password);
    }

    /**
     * Puts sig (null: none) into the signature field named name: an existing unsigned one, or a new
     * field (named name, or the first free "SignatureN") placed and drawn as the appearance says
     * (invisible without one).
     */
    PDSignatureField place(PDDocument pd, PDSignature sig, String name, Appearance appearance) throws IOException {
        PDDocumentCatalog catalog = pd.getDocumentCatalog();
        PDAcroForm form = catalog.getAcroForm(null);
        if (form == null) {
            form = new PDAcroForm(pd);
            catalog.setAcroForm(form);
        }
        PDField existing = name == null ? null : form.getField(name);
        PDSignatureField field;
        PDAnnotationWidget widget;
        if (existing != null) {
            if (!(existing instanceof PDSignatureField)) throw new Fail(3, "The field " + name + " is no signature field.");
            field = (PDSignatureField) existing;
            if (field.getSignature() != null) throw new Fail(3, "The field " + name + " is signed already.");
            widget = field.getWidgets().get(0);
        } else {
            field = new PDSignatureField(form);
            field.setPartialName(name != null ? name : freeName(form));
            widget = field.getWidgets().get(0);
            int number = appearance == null ? 1 : appearance.page();
            if (number < 1 || number > pd.getNumberOfPages()) throw new Fail(3, "The document has no page " + number + ".");
            PDPage page = pd.getPage(number - 1);
            widget.setPage(page);
            widget.setPrinted(true);
            widget.setRectangle(appearance == null ? new PDRectangle() : appearance.rectangle());
            List<PDAnnotation> annotations = new ArrayList<>(page.getAnnotations());
            annotations.add(widget);
            page.setAnnotations(annotations);
            List<PDField> fields = new ArrayList<>(form.getFields());
            fields.add(field);
            form.setFields(fields);
            touch(page.getCOSObject());
        }
        if (appearance != null || existing == null) draw(pd, widget, appearance);
        if (sig != null) {
            field.getCOSObject().setItem(COSName.V, sig);
            form.setSignaturesExist(true);
            form.setAppendOnly(true);
        }
        touch(catalog.getCOSObject(), form.getCOSObject(), field.getCOSObject(), widget.getCOSObject());
        return field;
    }

    /** The widget's normal appearance: a frame with the appearance's text lines (empty without one). */
    private void draw(PDDocument pd, PDAnnotationWidget widget, Appearance appearance) throws IOException {
        PDRectangle r = widget.getRectangle();
        PDAppearanceStream stream = new PDAppearanceStream(pd);
        stream.setBBox(appearance == null ? new PDRectangle() : new PDRectangle(r.getWidth(), r.getHeight()));
        stream.setResources(new PDResources());
        if (appearance != null) {
            List<String> lines = appearance.lines();
            float size = Math.min(10f, (r.getHeight() - 4) / Math.max(1, lines.size()) / 1.2f);
            try (PDPageContentStream cs = new PDPageContentStream(pd, stream)) {
                cs.addRect(0.5f, 0.5f, r.getWidth() - 1, r.getHeight() - 1);
                cs.stroke();
                cs.beginText();
                cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), size);
                cs.setLeading(size * 1.2f);
                cs.newLineAtOffset(3, r.getHeight() - 2 - size);
                for (String line : lines) {
                    cs.showText(line);
                    cs.newLine();
                }
                cs.endText();
            }
            if (!lines.isEmpty() && dropPdfA(pd)) {
                warn("The appearance's font is not embedded, which PDF/A does not allow: the PDF/A conformance was removed.", 1, null);
            }
        }
        PDAppearanceDictionary ap = new PDAppearanceDictionary();
        ap.setNormalAppearance(stream);
        widget.setAppearance(ap);
    }

    private static String freeName(PDAcroForm form) {
        for (int i = 1;; i++) {
            if (form.getField("Signature" + i) == null) return "Signature" + i;
        }
    }

    /** Marks objects as changed for the incremental update. */
    private static void touch(COSBase... objects) {
        for (COSBase o : objects) {
            if (o instanceof COSUpdateInfo) ((COSUpdateInfo) o).setNeedToBeUpdated(true);
        }
    }
}
