package engine.sign;

import engine.Bridge;
import engine.Fail;
import engine.Obj;
import engine.pdf.Document;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSUpdateInfo;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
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
        SignatureConfiguration cfg = Bridge.object(configuration, SignatureConfiguration.class);
        return Bridge.handle(Bridge.object(signer, Signer.class).signature(Document.of(document), cfg, stream,
                Bridge.optional(outputOptions, Obj.class), 0));
    }

    /** Signs (mdp 0) or certifies (mdp = the DocMDP level) doc with cfg as an incremental update. */
    Document signature(Document doc, SignatureConfiguration cfg, com.obbetra.sys.Stream out, Obj outputOptions, int mdp) {
        Document base = doc;
        try (PDDocument pd = Document.parse(base.bytes, base.password)) {
            PDSignature sig = new PDSignature();
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            sig.setSubFilter(COSName.getPDFName(cfg.subFilter()));
            if (cfg.signerName() != null) sig.setName(cfg.signerName());
            sig.setSignDate(Calendar.getInstance());
            reserve(sig, cfg.estimatedSize());
            place(pd, sig, cfg.get("FieldName"));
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
        }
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
     * Puts sig into the signature field named name: an existing unsigned one, or a new invisible
     * field (named name, or the first free "SignatureN").
     */
    private static PDSignatureField place(PDDocument pd, PDSignature sig, String name) throws IOException {
        PDDocumentCatalog catalog = pd.getDocumentCatalog();
        PDAcroForm form = catalog.getAcroForm(null);
        if (form == null) {
            form = new PDAcroForm(pd);
            catalog.setAcroForm(form);
        }
        PDField existing = name == null ? null : form.getField(name);
        PDSignatureField field;
        if (existing != null) {
            if (!(existing instanceof PDSignatureField)) throw new Fail(3, "The field " + name + " is no signature field.");
            field = (PDSignatureField) existing;
            if (field.getSignature() != null) throw new Fail(3, "The field " + name + " is signed already.");
        } else {
            field = new PDSignatureField(form);
            field.setPartialName(name != null ? name : freeName(form));
            PDAnnotationWidget widget = field.getWidgets().get(0);
            PDPage page = pd.getPage(0);
            widget.setPage(page);
            widget.setPrinted(true);
            widget.setRectangle(new PDRectangle());
            PDAppearanceStream empty = new PDAppearanceStream(pd);
            empty.setBBox(new PDRectangle());
            PDAppearanceDictionary ap = new PDAppearanceDictionary();
            ap.setNormalAppearance(empty);
            widget.setAppearance(ap);
            List<PDAnnotation> annotations = new ArrayList<>(page.getAnnotations());
            annotations.add(widget);
            page.setAnnotations(annotations);
            List<PDField> fields = new ArrayList<>(form.getFields());
            fields.add(field);
            form.setFields(fields);
            touch(page.getCOSObject());
        }
        if (sig != null) {
            field.getCOSObject().setItem(COSName.V, sig);
            form.setSignaturesExist(true);
            form.setAppendOnly(true);
        }
        touch(catalog.getCOSObject(), form.getCOSObject(), field.getCOSObject());
        return field;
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
