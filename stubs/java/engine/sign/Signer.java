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
import java.util.Locale;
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
import org.bouncycastle.util.encoders.Hex;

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
        Bridge.requireLicense();
        return Bridge.object(signer, Signer.class).signature(Document.of(document), Bridge.object(configuration, SignatureConfiguration.class),
                stream, Bridge.optional(outputOptions, Obj.class), 0, false);
    }

    public static long certifyNative(long signer, long document, com.obbetra.pdf.Document d, long configuration,
            com.obbetra.sign.SignatureConfiguration c, com.obbetra.sys.Stream stream, long permissions, com.obbetra.sign.MdpPermissionOptions p,
            long outputOptions, com.obbetra.sign.OutputOptions o) {
        Bridge.requireLicense();
        Obj mdp = Bridge.optional(permissions, Obj.class);
        return Bridge.object(signer, Signer.class).signature(Document.of(document), Bridge.object(configuration, SignatureConfiguration.class),
                stream, Bridge.optional(outputOptions, Obj.class), mdp == null ? 2 : mdp.get("Permissions", 2), false);
    }

    public static long addPreparedSignatureNative(long signer, long document, com.obbetra.pdf.Document d, long configuration,
            com.obbetra.sign.SignatureConfiguration c, com.obbetra.sys.Stream stream, long outputOptions, com.obbetra.sign.OutputOptions o) {
        Bridge.requireLicense();
        return Bridge.object(signer, Signer.class).signature(Document.of(document), Bridge.object(configuration, SignatureConfiguration.class),
                stream, Bridge.optional(outputOptions, Obj.class), 0, true);
    }

    public static long addTimestampNative(long signer, long document, com.obbetra.pdf.Document d, long configuration,
            com.obbetra.sign.TimestampConfiguration c, com.obbetra.sys.Stream stream, long outputOptions, com.obbetra.sign.OutputOptions o) {
        Bridge.requireLicense();
        TimestampConfiguration cfg = Bridge.object(configuration, TimestampConfiguration.class);
        PDSignature sig = new PDSignature();
        sig.getCOSObject().setItem(COSName.TYPE, COSName.DOC_TIME_STAMP);
        sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
        sig.setSubFilter(COSName.getPDFName("ETSI.RFC3161"));
        return Bridge.object(signer, Signer.class).revision(Document.of(document), Bridge.optional(outputOptions, Obj.class), stream,
                cfg.get("FieldName"), cfg.get("Appearance"), sig, cfg.estimatedSize(), cfg::timestamp, 0);
    }

    public static long addSignatureFieldNative(long signer, long document, com.obbetra.pdf.Document d, long options,
            com.obbetra.sign.SignatureFieldOptions f, com.obbetra.sys.Stream stream, long outputOptions, com.obbetra.sign.OutputOptions o) {
        Bridge.requireLicense();
        Document doc = Document.of(document);
        Obj field = Bridge.object(options, Obj.class);
        String name = field.get("FieldName");
        PDAcroForm form = doc.pd.getDocumentCatalog().getAcroForm(null);
        if (name != null && form != null && form.getField(name) != null) throw new Fail(22, "A field named " + name + " exists already.");
        return Bridge.object(signer, Signer.class).revision(doc, Bridge.optional(outputOptions, Obj.class), stream, name,
                field.get("BoundingBox"), null, 0, null, 0);
    }

    /** Fills the prepared (empty) signature of doc with cfg's CMS over its byte range, in place. */
    public static long signPreparedSignatureNative(long signer, long document, com.obbetra.pdf.Document d, long configuration,
            com.obbetra.sign.SignatureConfiguration c, com.obbetra.sys.Stream stream) {
        Bridge.requireLicense();
        Document doc = Document.of(document);
        SignatureConfiguration cfg = Bridge.object(configuration, SignatureConfiguration.class);
        int[] range = PreparedDocument.range(doc);
        if (range == null) throw new Fail(3, "The document has no prepared signature.");
        byte[] bytes = doc.bytes.clone();
        byte[] cms;
        try {
            cms = cfg.sign(PreparedDocument.content(bytes, range));
        } catch (Fail | IllegalArgumentException | IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new Fail(10, "The signature cannot be made: " + e.getMessage(), e);
        }
        fits(cms, (range[2] - range[1] - 2) / 2);
        byte[] hex = Hex.toHexString(cms).toUpperCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(hex, 0, bytes, range[1] + 1, hex.length);
        return Bridge.handle(answer(bytes, doc.password, stream, 0));
    }

    /** Signs (mdp 0) or certifies (mdp = the DocMDP P value) doc with cfg, or only prepares the signature. */
    long signature(Document doc, SignatureConfiguration cfg, com.obbetra.sys.Stream out, Obj outputOptions, int mdp, boolean prepare) {
        if (mdpLevel(doc.pd) == 1) throw new Fail(23, "The document's certification allows no changes.");
        PDSignature sig = new PDSignature();
        sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
        sig.setSubFilter(COSName.getPDFName(cfg.subFilter()));
        if (cfg.signerName() != null) sig.setName(cfg.signerName());
        sig.setSignDate(Calendar.getInstance());
        return revision(doc, outputOptions, out, cfg.get("FieldName"), cfg.get("Appearance"), sig, cfg.estimatedSize(),
                prepare ? null : cfg::sign, mdp);
    }

    /** Makes the contents of a signature: a CMS signature or timestamp token over the byte range. */
    interface Contents {
        byte[] make(byte[] byteRange) throws Exception;
    }

    /**
     * Adds one incremental revision to doc (after the output options' changes): the field named name
     * (new, or an existing unsigned one) with sig (null: an empty field), its contents made over the
     * byte range (contents null: left empty, a prepared signature), certified when mdp > 0.
     */
    long revision(Document doc, Obj outputOptions, com.obbetra.sys.Stream out, String name, Appearance appearance, PDSignature sig,
            int size, Contents contents, int mdp) {
        Document base = base(doc, outputOptions);
        try (PDDocument pd = Document.parse(base.bytes, base.password)) {
            if (sig != null) reserve(sig, size);
            place(pd, sig, name, appearance);
            if (mdp > 0) certification(pd, sig, mdp);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (sig == null) {
                pd.saveIncremental(buffer);
                return Bridge.handle(answer(buffer.toByteArray(), base.password, out, 0));
            }
            ExternalSigningSupport external = pd.saveIncrementalForExternalSigning(buffer);
            byte[] made = new byte[0];
            if (contents != null) {
                try (InputStream content = external.getContent()) {
                    made = contents.make(content.readAllBytes());
                }
                fits(made, size);
            }
            external.setSignature(made);
            return Bridge.handle(answer(buffer.toByteArray(), base.password, out, contents == null ? 1 : 0));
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
     * Removes signatures (output options' RemoveSignatures) and adds validation information
     * (AddValidationInformation: LATEST the newest signature, ALL every one) to the document's DSS.
     */
    public static long processNative(long signer, long document, com.obbetra.pdf.Document d, com.obbetra.sys.Stream stream,
            long outputOptions, com.obbetra.sign.OutputOptions o, long provider, com.obbetra.crypto.providers.Provider p) {
        Bridge.requireLicense();
        Signer s = Bridge.object(signer, Signer.class);
        Document doc = Document.of(document);
        Obj options = Bridge.optional(outputOptions, Obj.class);
        int validation = options == null ? 1 : options.get("AddValidationInformation", 1);
        Document base = s.base(doc, options);
        try {
            byte[] bytes = validation == 1 ? base.bytes : Dss.add(s, base, validation == 3);
            return Bridge.handle(answer(bytes, base.password, stream, 0));
        } catch (Fail | IllegalArgumentException | IllegalStateException e) {
            throw e;
        } catch (IOException e) {
            throw new Fail(4, "The document cannot be written: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new Fail(10, "The validation information cannot be added: " + e.getMessage(), e);
        } finally {
            if (base != doc) close(base.pd);
        }
    }

    /**
     * The file a new revision is added to: doc itself, or doc saved anew with the output options
     * (signatures removed, encryption, metadata) while it is (then) unsigned. A signed document's
     * encryption cannot change (warning SIGNED_DOC_ENCRYPTION_UNCHANGED); encryption takes a PDF/A
     * document out of conformance (its claim is removed, warning PDF_A_REMOVED).
     */
    Document base(Document doc, Obj options) {
        Obj encryption = options == null ? null : options.get("Encryption");
        int removal = options == null ? 1 : options.get("RemoveSignatures", 1);
        if (encryption == null && removal == 1 && (options == null || options.get("MetadataSettings") == null)) return doc;
        if (removal == 1 && isSigned(doc.pd)) {
            if (encryption != null) warn("The encryption of a signed document cannot be changed: it is kept as it is.", 2, null);
            return doc;
        }
        PDDocument pd = Document.parse(doc.bytes, doc.password);
        try {
            if (removal > 1) removeSignatures(pd, removal == 3);
            if (encryption != null && dropPdfA(pd)) warn("PDF/A does not allow encryption: the PDF/A conformance was removed.", 1, null);
            return Document.save(pd, options, new com.obbetra.sys.MemoryStream());
        } catch (IOException e) {
            throw new Fail(4, "The document cannot be written: " + e.getMessage(), e);
        } finally {
            close(pd);
        }
    }

    /**
     * Removes every signature (the fields stay, unsigned and blank) or, with fields, every signature
     * field with its widgets; the certification (Perms) and the security store (DSS) go too.
     */
    private static void removeSignatures(PDDocument pd, boolean fields) throws IOException {
        PDDocumentCatalog catalog = pd.getDocumentCatalog();
        PDAcroForm form = catalog.getAcroForm(null);
        catalog.getCOSObject().removeItem(COSName.PERMS);
        catalog.getCOSObject().removeItem(COSName.getPDFName("DSS"));
        if (form == null) return;
        List<COSBase> widgets = new ArrayList<>();
        List<PDField> all = new ArrayList<>();
        form.getFieldTree().forEach(all::add);
        for (PDField f : all) {
            if (!(f instanceof PDSignatureField) || (!fields && ((PDSignatureField) f).getSignature() == null)) continue;
            f.getCOSObject().removeItem(COSName.V);
            for (PDAnnotationWidget w : f.getWidgets()) {
                if (fields) {
                    widgets.add(w.getCOSObject());
                } else {
                    PDAppearanceStream blank = new PDAppearanceStream(pd);
                    blank.setBBox(new PDRectangle(w.getRectangle().getWidth(), w.getRectangle().getHeight()));
                    PDAppearanceDictionary ap = new PDAppearanceDictionary();
                    ap.setNormalAppearance(blank);
                    w.setAppearance(ap);
                }
            }
            if (fields) {
                COSArray siblings = f.getParent() == null ? form.getCOSObject().getCOSArray(COSName.FIELDS)
                        : f.getParent().getCOSObject().getCOSArray(COSName.KIDS);
                if (siblings != null && siblings.indexOfObject(f.getCOSObject()) >= 0) siblings.remove(siblings.indexOfObject(f.getCOSObject()));
            }
        }
        for (PDPage page : pd.getPages()) {
            List<PDAnnotation> annotations = new ArrayList<>(page.getAnnotations());
            if (annotations.removeIf(a -> widgets.contains(a.getCOSObject()))) page.setAnnotations(annotations);
        }
        form.getCOSObject().removeItem(COSName.SIG_FLAGS);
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

    /** Writes the new file's bytes to out and answers a document (type 1: a prepared document) over them. */
    private static Document answer(byte[] bytes, String password, com.obbetra.sys.Stream out, int type) {
        Bridge.writeAll(out, bytes);
        return type == 1 ? new PreparedDocument(bytes, password) : new Document(type, bytes, password);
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
