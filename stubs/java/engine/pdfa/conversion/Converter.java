package engine.pdfa.conversion;

import engine.Bridge;
import engine.Fail;
import engine.Obj;
import engine.pdf.Document;
import engine.pdfa.validation.Check;
import engine.pdfa.validation.Validator;

import com.obbetra.pdf.Conformance;
import com.obbetra.pdfa.conversion.AFRelationship;
import com.obbetra.pdfa.conversion.EventCategory;
import com.obbetra.pdfa.conversion.EventCode;
import com.obbetra.pdfa.conversion.EventSeverity;
import com.obbetra.pdfa.conversion.InvoiceType;
import com.obbetra.pdfa.validation.ErrorCategory;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Engine stand-in for com.obbetra.pdfa.conversion.Converter: PDF/A conversion on PDFBox. It takes the
 * steps a converter can take honestly, each raising its event: PDF header version, encryption
 * removed, document ID, output intent copied or an sRGB one added (the JDK's sRGB ICC profile), XMP
 * with the PDF/A identification in step with the document information, forbidden actions /
 * JavaScript / XFA removed, annotation print flags and appearances, embedded files per part, and the
 * queued invoice and associated files (PDF/A-3 only). The validation core (Check, on veraPDF) then
 * confirms the result; otherwise convert fails with code 18 and the remaining findings as events.
 * No served library embeds missing fonts or flattens transparency: such findings remain.
 */
public final class Converter extends Obj {
    private static final COSName AF = COSName.getPDFName("AF");
    private static final COSName AF_RELATIONSHIP = COSName.getPDFName("AFRelationship");
    private static final Set<String> FORBIDDEN_ACTIONS = Set.of("Launch", "Sound", "Movie", "ResetForm", "ImportData",
            "JavaScript", "Hide", "SetOCGState", "Rendition", "Trans", "GoTo3DView");
    private static final Set<String> NAMED_ACTIONS = Set.of("NextPage", "PrevPage", "FirstPage", "LastPage");
    private static final Set<String> MULTIMEDIA = Set.of("Sound", "Movie", "Screen", "3D", "RichMedia");
    private static final String[] INFO = {"Title", "Author", "Subject", "Keywords", "Creator", "Producer"};

    private final Map<Long, Object> listeners = new LinkedHashMap<>();
    private long nextContext = 1;
    private final List<Attachment> attachments = new ArrayList<>();

    private Converter() {
        super(0);
    }

    /** A file queued for embedding: an invoice or an associated file. */
    private static final class Attachment {
        byte[] data;
        String name;
        Integer page;
        String relationship;
        String mimeType;
        String description;
        Calendar modified;
    }

    public static long newNative() {
        return Bridge.handle(new Converter());
    }

    public static long addConversionEventHandlerNative(long handle, Object handler) {
        Converter c = Bridge.object(handle, Converter.class);
        c.listeners.put(c.nextContext, handler);
        return c.nextContext++;
    }

    public static boolean removeConversionEventHandlerNative(long handle, long context) {
        if (Bridge.object(handle, Converter.class).listeners.remove(context) == null) throw new Fail(5, "No such listener.");
        return true;
    }

    public static boolean addInvoiceXmlNative(long handle, int invoiceType, com.obbetra.sys.Stream invoice, int afRelationship, boolean afRelationshipNull) {
        Converter c = Bridge.object(handle, Converter.class);
        InvoiceType type = InvoiceType.fromValue(invoiceType);
        Attachment a = new Attachment();
        a.data = Bridge.readAll(invoice);
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            builder.parse(new ByteArrayInputStream(a.data));
        } catch (Exception e) {
            throw new Fail(3, "The invoice is no well-formed XML: " + e.getMessage());
        }
        a.name = type == InvoiceType.ZUGFERD ? "ZUGFeRD-invoice.xml" : "factur-x.xml";
        a.relationship = relationship(afRelationshipNull ? AFRelationship.ALTERNATIVE.getValue() : afRelationship);
        a.mimeType = "text/xml";
        a.description = type == InvoiceType.ZUGFERD ? "ZUGFeRD invoice" : "Factur-X invoice";
        c.attachments.add(a);
        return true;
    }

    /** associate: null or -1 associates the file with the document, n with page n (from 1). */
    public static boolean addAssociatedFileNative(long handle, com.obbetra.sys.Stream embeddedFile, String name, Integer associate,
            int afRelationship, boolean afRelationshipNull, String mimeType, String description, boolean modificationDateNull,
            int year, int month, int day, int hour, int minute, int second, int offsetSeconds) {
        Converter c = Bridge.object(handle, Converter.class);
        Attachment a = new Attachment();
        a.data = Bridge.readAll(embeddedFile);
        a.name = name;
        a.page = associate == null || associate == -1 ? null : associate;
        a.relationship = relationship(afRelationshipNull ? AFRelationship.UNSPECIFIED.getValue() : afRelationship);
        a.mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        a.description = description;
        if (!modificationDateNull) {
            a.modified = new GregorianCalendar(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offsetSeconds)));
            a.modified.clear();
            a.modified.set(year, month - 1, day, hour, minute, second);
        }
        c.attachments.add(a);
        return true;
    }

    private static String relationship(int value) {
        String name = AFRelationship.fromValue(value).name();
        return name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT);
    }

    public static Document convertNative(long handle, long analysisHandle, com.obbetra.pdfa.validation.AnalysisResult analysis,
            long documentHandle, com.obbetra.pdf.Document document, com.obbetra.sys.Stream outStream, long optionsHandle,
            com.obbetra.pdfa.conversion.ConversionOptions options, long outOptionsHandle, com.obbetra.pdf.OutputOptions outOptions) throws IOException {
        Bridge.requireLicense();
        Converter c = Bridge.object(handle, Converter.class);
        Validator.Analysis a = Bridge.object(analysisHandle, Validator.Analysis.class);
        Document d = Document.of(documentHandle);
        if (a.document != d) throw new Fail(3, "The analysis was made for another document.");
        Obj o = Bridge.optional(optionsHandle, Obj.class);
        Obj out = Bridge.optional(outOptionsHandle, Obj.class);
        Integer chosen = o == null ? null : o.get("Conformance");
        int target = chosen != null ? chosen : a.<Integer>get("Conformance");
        Conformance.PdfAVersion pdfa = new Conformance(target).getPdfA();
        if (!c.attachments.isEmpty() && pdfa.getPart() != 3) throw new Fail(2, "Invoices and associated files need PDF/A-3, not " + pdfa + ".");
        try (PDDocument pd = Document.parse(d.bytes, d.password)) {
            c.convert(pd, pdfa, o == null || o.get("CopyMetadata", true), out);
            Document result = Document.save(pd, out, new com.obbetra.sys.MemoryStream(),
                    pdfa.getPart() == 1 ? CompressParameters.NO_COMPRESSION : CompressParameters.DEFAULT_COMPRESSION);
            Check.Report report = Check.check(result.bytes, result.pd, target);
            if (!report.conforming) {
                for (Check.Finding f : report.findings) {
                    c.event(EventSeverity.ERROR, category(f.category), EventCode.GENERIC, f.context, f.page, "Not repaired: " + f.message);
                }
                result.pd.close();
                throw new Fail(18, "The result does not conform to " + pdfa + ": " + report.findings.size() + " finding(s) remain"
                        + (report.findings.isEmpty() ? "." : ", e.g. " + report.findings.get(0).message));
            }
            Bridge.writeAll(outStream, result.bytes);
            return result;
        }
    }

    private void event(EventSeverity severity, EventCategory category, EventCode code, String context, int page, String message) {
        for (Object listener : listeners.values().toArray()) {
            Bridge.callback(listener, "conversionEventHandler", "", message, severity, category, code, context, page);
        }
    }

    private void convert(PDDocument pd, Conformance.PdfAVersion pdfa, boolean copyMetadata, Obj outOptions) throws IOException {
        int part = pdfa.getPart();
        PDDocumentCatalog catalog = pd.getDocumentCatalog();
        if (pd.isEncrypted()) {
            pd.setAllSecurityToBeRemoved(true);
            event(EventSeverity.WARNING, EventCategory.REPAIRED_CORRUPTION, EventCode.GENERIC, "trailer", 0, "Encryption removed.");
        }
        float version = part == 1 ? 1.4f : Math.min(pd.getVersion(), 1.7f);
        if (pd.getVersion() != version) {
            pd.getDocument().setVersion(version);
            catalog.getCOSObject().removeItem(COSName.VERSION);
            event(EventSeverity.INFORMATION, EventCategory.REPAIRED_CORRUPTION, EventCode.GENERIC, "header", 0, "PDF version set to " + version + ".");
        }
        COSDictionary trailer = pd.getDocument().getTrailer();
        if (trailer.getCOSArray(COSName.ID) == null) {
            byte[] id = new byte[16];
            new SecureRandom().nextBytes(id);
            COSArray ids = new COSArray();
            ids.add(new COSString(id));
            ids.add(new COSString(id));
            trailer.setItem(COSName.ID, ids);
            event(EventSeverity.INFORMATION, EventCategory.REPAIRED_CORRUPTION, EventCode.GENERIC, "trailer", 0, "Document ID added.");
        }
        outputIntent(pd, catalog);
        metadata(pd, catalog, pdfa, copyMetadata, outOptions);
        actions(pd, catalog);
        annotations(pd, part);
        embeddedFiles(pd, catalog, part);
    }

    private void outputIntent(PDDocument pd, PDDocumentCatalog catalog) throws IOException {
        PDOutputIntent other = null;
        for (PDOutputIntent oi : catalog.getOutputIntents()) {
            if (oi.getDestOutputIntent() == null) continue;
            if ("GTS_PDFA1".equals(oi.getCOSObject().getNameAsString(COSName.S))) return;
            if (other == null) other = oi;
        }
        if (other != null) {
            COSDictionary copy = new COSDictionary(other.getCOSObject());
            copy.setName(COSName.S, "GTS_PDFA1");
            catalog.addOutputIntent(new PDOutputIntent(copy));
            event(EventSeverity.INFORMATION, EventCategory.MANAGED_COLORS, EventCode.COPIED_OUTPUT_INTENT, "catalog/OutputIntents", 0,
                    "Output intent " + other.getOutputConditionIdentifier() + " copied as the PDF/A output intent.");
        } else {
            PDOutputIntent srgb = new PDOutputIntent(pd, new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
            srgb.setOutputConditionIdentifier("sRGB IEC61966-2.1");
            srgb.setInfo("sRGB IEC61966-2.1");
            catalog.addOutputIntent(srgb);
            event(EventSeverity.INFORMATION, EventCategory.MANAGED_COLORS, EventCode.GENERATED_OUTPUT_INTENT, "catalog/OutputIntents", 0,
                    "sRGB output intent added.");
        }
    }

    private void metadata(PDDocument pd, PDDocumentCatalog catalog, Conformance.PdfAVersion pdfa, boolean copyMetadata, Obj outOptions) throws IOException {
        PDDocumentInformation info = pd.getDocumentInformation();
        if (!copyMetadata && info.getCOSObject().size() > 0) {
            info = new PDDocumentInformation();
            pd.setDocumentInformation(info);
            event(EventSeverity.WARNING, EventCategory.REMOVED_METADATA, EventCode.REMOVED_DOCUMENT_METADATA, "trailer/Info", 0,
                    "Document information removed.");
        }
        Obj settings = outOptions == null ? null : outOptions.get("MetadataSettings");
        for (String key : INFO) {
            String value = settings == null ? null : settings.get(key);
            if (value != null) info.setCustomMetadataValue(key, value);
        }
        boolean replaced = catalog.getMetadata() != null;
        PDMetadata md = new PDMetadata(pd);
        md.importXMPMetadata(xmp(info, pdfa).getBytes(StandardCharsets.UTF_8));
        catalog.setMetadata(md);
        if (replaced) {
            event(EventSeverity.WARNING, EventCategory.REMOVED_METADATA, EventCode.GENERIC, "catalog/Metadata", 0,
                    "XMP metadata replaced by the " + pdfa + " identification and the document information.");
        } else {
            event(EventSeverity.INFORMATION, EventCategory.REPAIRED_CORRUPTION, EventCode.GENERIC, "catalog/Metadata", 0,
                    "XMP metadata made: the " + pdfa + " identification and the document information.");
        }
    }

    /** XMP with the PDF/A identification and the document information's entries. */
    public static String xmp(PDDocumentInformation info, Conformance.PdfAVersion pdfa) {
        StringBuilder x = new StringBuilder("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">");
        x.append("<pdfaid:part>").append(pdfa.getPart()).append("</pdfaid:part><pdfaid:conformance>").append(pdfa.getLevel()).append("</pdfaid:conformance>");
        property(x, "dc:title", info.getTitle(), "<rdf:Alt><rdf:li xml:lang=\"x-default\">%s</rdf:li></rdf:Alt>");
        property(x, "dc:creator", info.getAuthor(), "<rdf:Seq><rdf:li>%s</rdf:li></rdf:Seq>");
        property(x, "dc:description", info.getSubject(), "<rdf:Alt><rdf:li xml:lang=\"x-default\">%s</rdf:li></rdf:Alt>");
        property(x, "pdf:Keywords", info.getKeywords(), "%s");
        property(x, "pdf:Producer", info.getProducer(), "%s");
        property(x, "pdf:Trapped", info.getTrapped(), "%s");
        property(x, "xmp:CreatorTool", info.getCreator(), "%s");
        property(x, "xmp:CreateDate", date(info.getCreationDate()), "%s");
        property(x, "xmp:ModifyDate", date(info.getModificationDate()), "%s");
        return x.append("</rdf:Description></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>").toString();
    }

    private static void property(StringBuilder x, String name, String value, String form) {
        if (value == null) return;
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        x.append('<').append(name).append('>').append(String.format(form, escaped)).append("</").append(name).append('>');
    }

    private static String date(Calendar c) {
        if (c == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
        f.setTimeZone(c.getTimeZone());
        return f.format(c.getTime());
    }

    private static boolean forbidden(COSBase action) {
        if (!(action instanceof COSDictionary)) return false;
        COSDictionary a = (COSDictionary) action;
        String type = a.getNameAsString(COSName.S);
        return "Named".equals(type) ? !NAMED_ACTIONS.contains(a.getNameAsString(COSName.N)) : FORBIDDEN_ACTIONS.contains(type);
    }

    private void removed(COSDictionary owner, COSName key, String context, int page) {
        owner.removeItem(key);
        event(EventSeverity.WARNING, EventCategory.REMOVED_ACTION, EventCode.GENERIC, context, page, "Removed " + context + " (actions PDF/A forbids).");
    }

    private void actions(PDDocument pd, PDDocumentCatalog catalog) throws IOException {
        COSDictionary cat = catalog.getCOSObject();
        if (forbidden(cat.getDictionaryObject(COSName.OPEN_ACTION))) removed(cat, COSName.OPEN_ACTION, "catalog/OpenAction", 0);
        if (cat.containsKey(COSName.AA)) removed(cat, COSName.AA, "catalog/AA", 0);
        COSDictionary names = cat.getCOSDictionary(COSName.NAMES);
        if (names != null && names.containsKey(COSName.JAVA_SCRIPT)) removed(names, COSName.JAVA_SCRIPT, "catalog/Names/JavaScript", 0);
        int pageNo = 0;
        for (PDPage page : pd.getPages()) {
            pageNo++;
            if (page.getCOSObject().containsKey(COSName.AA)) removed(page.getCOSObject(), COSName.AA, "page/AA", pageNo);
            for (PDAnnotation a : page.getAnnotations()) {
                COSDictionary ad = a.getCOSObject();
                if (forbidden(ad.getDictionaryObject(COSName.A))) removed(ad, COSName.A, "annotation/A", pageNo);
                if (ad.containsKey(COSName.AA)) removed(ad, COSName.AA, "annotation/AA", pageNo);
            }
        }
        PDAcroForm form = catalog.getAcroForm(null);
        if (form == null) return;
        for (PDField field : form.getFieldTree()) {
            if (field.getCOSObject().containsKey(COSName.AA)) removed(field.getCOSObject(), COSName.AA, "field " + field.getFullyQualifiedName() + "/AA", 0);
        }
        if (form.getCOSObject().containsKey(COSName.XFA)) {
            form.getCOSObject().removeItem(COSName.XFA);
            event(EventSeverity.WARNING, EventCategory.VISUAL_DIFFERENCES, EventCode.REMOVED_XFA, "AcroForm/XFA", 0, "XFA form data removed.");
        }
        if (form.getNeedAppearances()) {
            form.getCOSObject().removeItem(COSName.NEED_APPEARANCES);
            event(EventSeverity.INFORMATION, EventCategory.VISUAL_DIFFERENCES, EventCode.GENERIC, "AcroForm/NeedAppearances", 0,
                    "NeedAppearances removed: fields show their appearance streams.");
        }
    }

    private void annotations(PDDocument pd, int part) throws IOException {
        int pageNo = 0;
        for (PDPage page : pd.getPages()) {
            pageNo++;
            List<PDAnnotation> kept = new ArrayList<>();
            List<PDAnnotation> annotations = page.getAnnotations();
            for (PDAnnotation a : annotations) {
                String type = a.getSubtype();
                String context = "annotation " + type;
                if (MULTIMEDIA.contains(type)) {
                    event(EventSeverity.WARNING, EventCategory.REMOVED_MULTIMEDIA, EventCode.GENERIC, context, pageNo, "Multimedia annotation removed.");
                    continue;
                }
                if (part == 1 && "FileAttachment".equals(type)) {
                    event(EventSeverity.WARNING, EventCategory.REMOVED_ANNOTATION, EventCode.REMOVED_FILE_ATTACHMENT_ANNOTATION, context, pageNo,
                            "File attachment annotation removed.");
                    continue;
                }
                kept.add(a);
                if ("Popup".equals(type)) continue;
                int flags = a.getAnnotationFlags();
                int printable = (flags | 4) & ~(1 | 2 | 32 | 256);
                if (printable != flags) {
                    a.setAnnotationFlags(printable);
                    event(EventSeverity.INFORMATION, EventCategory.VISUAL_DIFFERENCES, EventCode.GENERIC, context, pageNo,
                            "Annotation made visible and printable.");
                }
                PDRectangle r = a.getRectangle();
                if (!"Link".equals(type) && a.getAppearance() == null && r != null && r.getWidth() > 0 && r.getHeight() > 0) {
                    PDAppearanceStream empty = new PDAppearanceStream(pd);
                    empty.setBBox(new PDRectangle(r.getWidth(), r.getHeight()));
                    PDAppearanceDictionary ap = new PDAppearanceDictionary();
                    ap.setNormalAppearance(empty);
                    a.setAppearance(ap);
                    event(EventSeverity.WARNING, EventCategory.VISUAL_DIFFERENCES, EventCode.GENERIC, context, pageNo,
                            "Annotation without appearance given an empty one: it shows nothing.");
                } else if (part > 1 && a.getAppearance() != null) {
                    COSDictionary ap = a.getAppearance().getCOSObject();
                    if (ap.containsKey(COSName.D) || ap.containsKey(COSName.R)) {
                        ap.removeItem(COSName.D);
                        ap.removeItem(COSName.R);
                        event(EventSeverity.INFORMATION, EventCategory.VISUAL_DIFFERENCES, EventCode.GENERIC, context, pageNo,
                                "Rollover and down appearances removed.");
                    }
                }
            }
            if (kept.size() != annotations.size()) page.setAnnotations(kept);
        }
    }

    private void embeddedFiles(PDDocument pd, PDDocumentCatalog catalog, int part) throws IOException {
        PDDocumentNameDictionary names = catalog.getNames();
        Map<String, PDComplexFileSpecification> files = new LinkedHashMap<>();
        if (names != null && names.getEmbeddedFiles() != null) collect(names.getEmbeddedFiles(), files);
        if (files.isEmpty() && attachments.isEmpty()) return;
        for (Map.Entry<String, PDComplexFileSpecification> e : new ArrayList<>(files.entrySet())) {
            String context = "embedded file " + e.getKey();
            PDEmbeddedFile ef = e.getValue().getEmbeddedFileUnicode() != null ? e.getValue().getEmbeddedFileUnicode() : e.getValue().getEmbeddedFile();
            if (part == 1 || (part == 2 && !isPdfA12(ef))) {
                files.remove(e.getKey());
                event(EventSeverity.WARNING, EventCategory.REMOVED_EMBEDDED_FILE, EventCode.REMOVED_EMBEDDED_FILE, context, 0,
                        part == 1 ? "Embedded file removed: PDF/A-1 allows none." : "Embedded file removed: PDF/A-2 allows only PDF/A-1 or PDF/A-2 files.");
            } else if (part == 3) {
                COSDictionary spec = e.getValue().getCOSObject();
                if (!spec.containsKey(AF_RELATIONSHIP)) spec.setName(AF_RELATIONSHIP, "Unspecified");
                if (ef != null && ef.getSubtype() == null) ef.setSubtype("application/octet-stream");
                if (e.getValue().getFileUnicode() == null) e.getValue().setFileUnicode(e.getKey());
                if (associate(catalog.getCOSObject(), spec)) {
                    event(EventSeverity.INFORMATION, EventCategory.CONVERTED_EMBEDDED_FILE, EventCode.COPIED_EMBEDDED_FILE, context, 0,
                            "Embedded file kept as an associated file of the document.");
                }
            }
        }
        for (Attachment a : attachments) {
            PDEmbeddedFile ef = new PDEmbeddedFile(pd, new ByteArrayInputStream(a.data));
            ef.setSubtype(a.mimeType);
            ef.setSize(a.data.length);
            ef.setModDate(a.modified != null ? a.modified : Calendar.getInstance());
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile(a.name);
            spec.setFileUnicode(a.name);
            spec.setEmbeddedFile(ef);
            spec.setEmbeddedFileUnicode(ef);
            if (a.description != null) spec.setFileDescription(a.description);
            spec.getCOSObject().setName(AF_RELATIONSHIP, a.relationship);
            files.put(a.name, spec);
            if (a.page != null && (a.page < 1 || a.page > pd.getNumberOfPages())) throw new Fail(3, "No page " + a.page + " to associate " + a.name + " with.");
            associate(a.page == null ? catalog.getCOSObject() : pd.getPage(a.page - 1).getCOSObject(), spec.getCOSObject());
            event(EventSeverity.INFORMATION, EventCategory.CONVERTED_EMBEDDED_FILE, EventCode.COPIED_EMBEDDED_FILE, "embedded file " + a.name,
                    a.page == null ? 0 : a.page, "Embedded " + a.name + " (" + a.relationship + ") as an associated file.");
        }
        if (names == null) {
            names = new PDDocumentNameDictionary(catalog);
            catalog.setNames(names);
        }
        PDEmbeddedFilesNameTreeNode tree = new PDEmbeddedFilesNameTreeNode();
        tree.setNames(files);
        names.setEmbeddedFiles(files.isEmpty() ? null : tree);
    }

    private static void collect(PDNameTreeNode<PDComplexFileSpecification> node, Map<String, PDComplexFileSpecification> files) throws IOException {
        if (node.getNames() != null) files.putAll(node.getNames());
        if (node.getKids() != null) {
            for (PDNameTreeNode<PDComplexFileSpecification> kid : node.getKids()) collect(kid, files);
        }
    }

    /** Lists a file specification in an object's AF array; false if it was listed already. */
    private static boolean associate(COSDictionary owner, COSDictionary spec) {
        COSArray af = owner.getCOSArray(AF);
        if (af == null) {
            af = new COSArray();
            owner.setItem(AF, af);
        }
        for (int i = 0; i < af.size(); i++) {
            if (af.getObject(i) == spec) return false;
        }
        af.add(spec);
        return true;
    }

    private static boolean isPdfA12(PDEmbeddedFile ef) {
        try (PDDocument embedded = Document.parse(ef.toByteArray(), null)) {
            Integer claimed = Check.claimed(embedded);
            return claimed != null && new Conformance(claimed).getPdfA().getPart() < 3 && Check.check(ef.toByteArray(), embedded, claimed).conforming;
        } catch (IOException | Fail e) {
            return false;
        }
    }

    /** The event category of a finding that remains. */
    private static EventCategory category(int errorCategory) {
        switch (ErrorCategory.fromValue(errorCategory)) {
        case COLOR: return EventCategory.MANAGED_COLORS;
        case FONT: case UNICODE: return EventCategory.CONVERTED_FONT;
        case TRANSPARENCY: return EventCategory.REMOVED_TRANSPARENCY;
        case ACTION: return EventCategory.REMOVED_ACTION;
        case METADATA: return EventCategory.REMOVED_METADATA;
        case STRUCTURE: return EventCategory.REMOVED_STRUCTURE;
        case OPTIONAL_CONTENT: return EventCategory.REMOVED_OPTIONAL_CONTENT;
        case EMBEDDED_FILE: return EventCategory.CONVERTED_EMBEDDED_FILE;
        case SIGNATURE: return EventCategory.REMOVED_SIGNATURE;
        case MULTIMEDIA: return EventCategory.REMOVED_MULTIMEDIA;
        case EXTERNAL: return EventCategory.REMOVED_EXTERNAL_CONTENT;
        case UNSUPPORTED_ANNOTATION: case APPEARANCE: case PRINT: return EventCategory.REMOVED_ANNOTATION;
        default: return EventCategory.REPAIRED_CORRUPTION;
        }
    }
}
