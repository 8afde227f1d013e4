/*
 * Static entry points drive one assembler per handle. newNative checks the output stream and the
 * target conformance and registers the object. appendNative may then run any number of times, and
 * assembleNative runs once. The open helper guards both of those calls: it fails with code 2 after
 * close, which sets dest to null, or after a successful assemble, which sets assembled. Each
 * appended document is parsed into a fresh copy that stays in sources until close releases it.
 * Before each merge, the source's top-level field names and the destination's current field count
 * are recorded. resolveConflicts then examines only the fields the merge added, and it is skipped
 * when the destination had no form yet. A PDF/A result is first saved to memory and checked. Only
 * a conforming result is written to the output stream; otherwise the result is closed and code 18
 * is raised.
 */
package engine.documentassembly;

import engine.Bridge;
import engine.Fail;
import engine.Obj;
import engine.pdfa.validation.Check;

import com.obbetra.pdf.Conformance;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

/**
 * Engine stand-in for com.obbetra.documentassembly.DocumentAssembler: appends (ranges of) pages of
 * documents to a new PDFBox document with PDFBox's merger, each from a private copy prepared by
 * SourceCopy, resolves form field name conflicts (merge or rename), refuses documents that cannot
 * meet a target conformance and writes the result through the shared save step with the output
 * options; a PDF/A result only once the PDF/A validation core (engine.pdfa.validation.Check) confirms it.
 */
public final class DocumentAssembler extends Obj {
    private static final String[] INFO = {"Title", "Author", "Subject", "Keywords", "Creator", "Producer"};
    private static final Set<COSName> FIELD_KEYS = Set.of(COSName.FT, COSName.PARENT, COSName.KIDS, COSName.T, COSName.TU,
            COSName.TM, COSName.FF, COSName.V, COSName.DV, COSName.DA, COSName.Q, COSName.DS, COSName.RV, COSName.OPT,
            COSName.TI, COSName.I, COSName.MAX_LEN, COSName.getPDFName("Lock"), COSName.SV);

    private final com.obbetra.sys.Stream out;
    private final Obj outputOptions;
    private final Conformance conformance;
    private PDDocument dest = new PDDocument();
    private final List<PDDocument> sources = new ArrayList<>();
    private boolean assembled;

    private DocumentAssembler(com.obbetra.sys.Stream out, Obj outputOptions, Conformance conformance) {
        super(0);
        this.out = out;
        this.outputOptions = outputOptions;
        this.conformance = conformance;
    }

    public static long newNative(com.obbetra.sys.Stream outStream, long outputOptionsHandle,
            com.obbetra.pdf.OutputOptions outputOptions, int conformance, boolean conformanceIsNull) {
        Bridge.requireLicense();
        if (outStream == null) throw new Fail(3, "The output stream must not be null.");
        Conformance target = conformanceIsNull ? null : new Conformance(conformance);
        if (target != null) target.getVersion(); // an unknown value fails with code 3
        return Bridge.handle(new DocumentAssembler(outStream, Bridge.optional(outputOptionsHandle, Obj.class), target));
    }

    private static DocumentAssembler open(long handle) {
        DocumentAssembler a = Bridge.object(handle, DocumentAssembler.class);
        if (a.dest == null) throw new Fail(2, "The assembler has been closed.");
        if (a.assembled) throw new Fail(2, "The document has already been assembled.");
        return a;
    }

    public static boolean appendNative(long handle, long inDocHandle, com.obbetra.pdf.Document inDoc, Integer firstPage,
            Integer lastPage, long optionsHandle, com.obbetra.documentassembly.DocumentCopyOptions options,
            long pageOptionsHandle, com.obbetra.documentassembly.PageCopyOptions pageOptions) {
        Bridge.requireLicense();
        DocumentAssembler a = open(handle);
        engine.pdf.Document in = engine.pdf.Document.of(inDocHandle);
        int n = in.pd.getNumberOfPages();
        int first = firstPage == null ? 1 : firstPage;
        int last = lastPage == null ? n : lastPage;
        if ((firstPage != null && (first < 1 || first > n)) || (lastPage != null && (last < 1 || last > n)) || (first > last && n > 0)) {
            throw new Fail(3, "The page range " + first + "-" + last + " is not within the document's pages 1-" + n + ".");
        }
        a.requireConformance(inDocHandle);
        Obj doc = options == null ? DocumentCopyOptions.defaults() : Bridge.object(optionsHandle, Obj.class);
        Obj page = pageOptions == null ? PageCopyOptions.defaults() : Bridge.object(pageOptionsHandle, Obj.class);
        PDDocument copy = engine.pdf.Document.parse(in.bytes, in.password);
        a.sources.add(copy);
        try {
            new SourceCopy(copy, first, last).apply(doc, page);
            a.merge(copy, doc.get("CopyViewerSettings", true), page.get("FormFieldConflictResolution", 1) == 1);
        } catch (IOException e) {
            throw new Fail(21, "The document cannot be appended: " + e.getMessage(), e);
        }
        return true;
    }

    public static long assembleNative(long handle) {
        Bridge.requireLicense();
        DocumentAssembler a = open(handle);
        try {
            if (a.conformance != null) a.finishConformance();
        } catch (IOException e) {
            throw new Fail(21, "The conformance cannot be set: " + e.getMessage(), e);
        }
        if (a.conformance == null || a.conformance.getPdfA() == null) {
            engine.pdf.Document result = engine.pdf.Document.save(a.dest, a.outputOptions, a.out);
            a.assembled = true;
            return Bridge.handle(result);
        }
        // a PDF/A output is written only once the validation core confirms it
        engine.pdf.Document result = engine.pdf.Document.save(a.dest, a.outputOptions, new com.obbetra.sys.MemoryStream(),
                a.conformance.getPdfA().getPart() == 1 ? CompressParameters.NO_COMPRESSION : CompressParameters.DEFAULT_COMPRESSION);
        Check.Report report = Check.check(result.bytes, result.pd, a.conformance.getValue());
        if (!report.conforming) {
            engine.pdf.Document.close(Bridge.handle(result));
            throw new Fail(18, "The output does not conform to " + a.conformance + ": " + report.findings.size() + " finding(s)"
                    + (report.findings.isEmpty() ? "." : ", e.g. " + report.findings.get(0).message));
        }
        Bridge.writeAll(a.out, result.bytes);
        a.assembled = true;
        return Bridge.handle(result);
    }

    public static boolean close(long handle) {
        DocumentAssembler a = Bridge.object(handle, DocumentAssembler.class);
        try {
            if (a.dest != null) a.dest.close();
            for (PDDocument source : a.sources) source.close();
        } catch (IOException e) {
            throw new Fail(4, e.getMessage(), e);
        } finally {
            a.dest = null;
            a.sources.clear();
            Bridge.release(handle);
        }
        return true;
    }

    // ---- merging

    private void merge(PDDocument src, boolean viewerSettings, boolean mergeFields) throws IOException {
        COSDictionary destCatalog = dest.getDocumentCatalog().getCOSObject();
        COSDictionary srcCatalog = src.getDocumentCatalog().getCOSObject();
        if (viewerSettings) {
            // PDFBox's merger takes the page mode and open action, not these
            for (COSName key : List.of(COSName.VIEWER_PREFERENCES, COSName.PAGE_LAYOUT)) {
                COSBase value = srcCatalog.getDictionaryObject(key);
                if (!destCatalog.containsKey(key) && value != null) {
                    destCatalog.setItem(key, value instanceof COSDictionary ? new COSDictionary((COSDictionary) value) : value);
                }
            }
        }
        COSArray fields = fields(dest);
        int before = fields == null ? -1 : fields.size();
        List<String> names = new ArrayList<>();
        PDAcroForm srcForm = src.getDocumentCatalog().getAcroForm(null);
        if (srcForm != null) {
            for (PDField f : srcForm.getFields()) names.add(f.getPartialName());
        }
        new PDFMergerUtility().appendDocument(dest, src);
        if (before >= 0) resolveConflicts(before, names, mergeFields);
    }

    private static COSArray fields(PDDocument pd) {
        PDAcroForm form = pd.getDocumentCatalog().getAcroForm(null);
        return form == null ? null : form.getCOSObject().getCOSArray(COSName.FIELDS);
    }

    /**
     * PDFBox's merger appends the source's fields after the existing ones and renames those whose
     * name is taken; such a field is joined to the existing one (merge) or given a unique name.
     */
    private void resolveConflicts(int before, List<String> names, boolean mergeFields) {
        COSArray fields = fields(dest);
        List<COSDictionary> joined = new ArrayList<>();
        for (int i = 0; i < names.size() && before + i < fields.size(); i++) {
            COSDictionary f = (COSDictionary) fields.getObject(before + i);
            String name = names.get(i);
            if (name == null || name.equals(f.getString(COSName.T))) continue;
            COSDictionary existing = child(fields, name, before);
            if (mergeFields && existing != null && join(existing, f, 0)) {
                joined.add(f);
            } else {
                f.setString(COSName.T, unique(fields, name));
            }
        }
        for (COSDictionary f : joined) fields.removeObject(f);
    }

    private static COSDictionary child(COSArray kids, String name, int limit) {
        for (int i = 0; i < Math.min(limit, kids.size()); i++) {
            if (kids.getObject(i) instanceof COSDictionary && name.equals(((COSDictionary) kids.getObject(i)).getString(COSName.T))) {
                return (COSDictionary) kids.getObject(i);
            }
        }
        return null;
    }

    private static String unique(COSArray kids, String name) {
        int k = 1;
        while (child(kids, name + "_" + k, kids.size()) != null) k++;
        return name + "_" + k;
    }

    private static boolean terminal(COSDictionary field) {
        COSArray kids = field.getCOSArray(COSName.KIDS);
        for (int i = 0; kids != null && i < kids.size(); i++) {
            if (kids.getObject(i) instanceof COSDictionary && ((COSDictionary) kids.getObject(i)).containsKey(COSName.T)) return false;
        }
        return true;
    }

    /** Joins field from into field to: its widgets (terminal) or its child fields become to's. */
    private boolean join(COSDictionary to, COSDictionary from, int depth) {
        if (depth > 32 || terminal(to) != terminal(from)
                || !Objects.equals(SourceCopy.inherited(to, COSName.FT), SourceCopy.inherited(from, COSName.FT))) return false;
        COSArray toKids = kids(to);
        COSArray fromKids = from.getCOSArray(COSName.KIDS);
        List<COSDictionary> moved = new ArrayList<>();
        for (int i = 0; fromKids != null && i < fromKids.size(); i++) {
            if (fromKids.getObject(i) instanceof COSDictionary) moved.add((COSDictionary) fromKids.getObject(i));
        }
        if (fromKids == null) moved.add(from); // a field merged with its only widget
        for (COSDictionary kid : moved) {
            if (terminal(to)) {
                for (COSName key : FIELD_KEYS) kid.removeItem(key);
            } else {
                String name = kid.getString(COSName.T);
                COSDictionary same = name == null ? null : child(toKids, name, toKids.size());
                if (same != null && join(same, kid, depth + 1)) continue;
                if (same != null) kid.setString(COSName.T, unique(toKids, name));
            }
            kid.setItem(COSName.PARENT, to);
            toKids.add(kid);
        }
        return true;
    }

    /** The kids of a field; a field merged with its widget is split so that widgets can be added. */
    private COSArray kids(COSDictionary field) {
        COSArray kids = field.getCOSArray(COSName.KIDS);
        if (kids != null) return kids;
        COSDictionary widget = new COSDictionary();
        for (COSName key : new ArrayList<>(field.keySet())) {
            if (FIELD_KEYS.contains(key)) continue;
            widget.setItem(key, field.getItem(key));
            field.removeItem(key);
        }
        widget.setItem(COSName.PARENT, field);
        for (PDPage page : dest.getPages()) {
            COSArray annots = page.getCOSObject().getCOSArray(COSName.ANNOTS);
            for (int i = 0; annots != null && i < annots.size(); i++) {
                if (annots.getObject(i) == field) annots.set(i, widget);
            }
        }
        kids = new COSArray();
        kids.add(widget);
        field.setItem(COSName.KIDS, kids);
        return kids;
    }

    // ---- conformance

    /** Refuses a document that cannot meet the target: no PDF/A claim of the part and level, or a later PDF version. */
    private void requireConformance(long inDocHandle) {
        if (conformance == null) return;
        Conformance has;
        try {
            has = new Conformance(engine.pdf.Document.getConformanceNative(inDocHandle));
        } catch (IOException e) {
            throw new Fail(21, "The document's conformance cannot be read: " + e.getMessage(), e);
        }
        Conformance.PdfAVersion target = conformance.getPdfA();
        Conformance.PdfAVersion pdfa = has.getPdfA();
        boolean meets = target == null ? has.getVersion().compareTo(conformance.getVersion()) <= 0
                : pdfa != null && pdfa.getPart() <= target.getPart() && pdfa.getLevel().getValue() >= target.getLevel().getValue();
        if (!meets) throw new Fail(18, "The document (" + has + ") cannot meet the output conformance " + conformance + ".");
    }

    /**
     * For a target conformance: its PDF version; for PDF/A also a document ID, an output intent if
     * none was copied and XMP metadata with the part and level made from the document information.
     */
    private void finishConformance() throws IOException {
        Conformance.Version v = conformance.getVersion();
        dest.setVersion(v.getMajor() + v.getMinor() / 10f);
        Conformance.PdfAVersion pdfa = conformance.getPdfA();
        if (pdfa == null) return;
        PDDocumentCatalog catalog = dest.getDocumentCatalog();
        COSDictionary trailer = dest.getDocument().getTrailer();
        if (trailer.getCOSArray(COSName.ID) == null) {
            byte[] id = new byte[16];
            new SecureRandom().nextBytes(id);
            trailer.setItem(COSName.ID, new COSArray(List.of(new COSString(id), new COSString(id))));
        }
        if (catalog.getOutputIntents().isEmpty()) {
            PDOutputIntent intent = new PDOutputIntent(dest, new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
            intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
            intent.setInfo("sRGB IEC61966-2.1");
            catalog.addOutputIntent(intent);
        }
        PDDocumentInformation info = dest.getDocumentInformation();
        Obj settings = outputOptions == null ? null : outputOptions.get("MetadataSettings");
        for (String key : INFO) {
            String value = settings == null ? null : settings.get(key);
            if (value != null) info.setCustomMetadataValue(key, value);
        }
        PDMetadata metadata = new PDMetadata(dest);
        metadata.importXMPMetadata(engine.pdfa.conversion.Converter.xmp(info, pdfa).getBytes(StandardCharsets.UTF_8));
        catalog.setMetadata(metadata);
    }
}
