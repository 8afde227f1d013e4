package engine.documentassembly;

import engine.Obj;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.util.Matrix;

/**
 * Engine stand-in for the source side of com.obbetra.documentassembly.DocumentAssembler.append: a
 * private PDFBox copy of the appended document, cut to the page range and reshaped by the
 * DocumentCopyOptions and PageCopyOptions (links, form fields, signatures and annotations copied,
 * flattened or removed; outline items, named destinations, associated files, logical structure and
 * resources; metadata, output intents, viewer settings and embedded files) before PDFBox's merger
 * takes its pages.
 */
final class SourceCopy {
    static final int COPY = 1, FLATTEN = 2, REMOVE = 3;
    private static final Set<COSName> RESOURCE_KINDS = Set.of(COSName.FONT, COSName.XOBJECT, COSName.EXT_G_STATE,
            COSName.COLORSPACE, COSName.PATTERN, COSName.SHADING, COSName.PROPERTIES);

    final PDDocument pd;
    private final PDDocumentCatalog cat;
    private final Set<COSDictionary> kept = Collections.newSetFromMap(new IdentityHashMap<>());
    private boolean resolve;

    /** Keeps the pages first..last (one-based) of pd. */
    SourceCopy(PDDocument pd, int first, int last) {
        this.pd = pd;
        this.cat = pd.getDocumentCatalog();
        for (int i = pd.getNumberOfPages(); i >= 1; i--) {
            if (i < first || i > last) pd.getPages().remove(i - 1);
        }
        for (PDPage page : pd.getPages()) kept.add(page.getCOSObject());
    }

    void apply(Obj doc, Obj page) throws IOException {
        resolve = page.get("NamedDestinations", 1) == 2;
        annotations(page);
        pruneFields();
        COSDictionary openAction = cat.getCOSObject().getCOSDictionary(COSName.OPEN_ACTION);
        if (openAction != null) {
            COSDictionary holder = new COSDictionary();
            holder.setItem(COSName.A, openAction);
            target(holder);
        }
        if (!page.get("CopyOutlineItems", true)) cat.getCOSObject().removeItem(COSName.OUTLINES);
        COSDictionary outlines = cat.getCOSObject().getCOSDictionary(COSName.OUTLINES);
        if (outlines != null) pruneOutline(outlines, 0);
        namedDestinations();
        for (PDPage p : pd.getPages()) {
            if (!page.get("CopyAssociatedFiles", true)) p.getCOSObject().removeItem(COSName.AF);
            if (page.get("OptimizeResources", true)) optimizeResources(p);
        }
        if (!page.get("CopyLogicalStructure", true)) {
            cat.getCOSObject().removeItem(COSName.STRUCT_TREE_ROOT);
            cat.getCOSObject().removeItem(COSName.MARK_INFO);
        }
        COSDictionary catalog = cat.getCOSObject();
        if (!doc.get("CopyMetadata", true)) {
            pd.setDocumentInformation(new PDDocumentInformation());
            catalog.removeItem(COSName.METADATA);
        }
        if (!doc.get("CopyOutputIntent", true)) catalog.removeItem(COSName.OUTPUT_INTENTS);
        if (!doc.get("CopyViewerSettings", true)) {
            for (COSName key : List.of(COSName.VIEWER_PREFERENCES, COSName.PAGE_MODE, COSName.PAGE_LAYOUT, COSName.OPEN_ACTION)) {
                catalog.removeItem(key);
            }
        }
        COSDictionary names = catalog.getCOSDictionary(COSName.NAMES);
        if (names != null && !doc.get("CopyEmbeddedFiles", true)) names.removeItem(COSName.EMBEDDED_FILES);
    }

    // ---- annotations, links, form fields and signatures

    private void annotations(Obj options) throws IOException {
        PDAcroForm form = cat.getAcroForm(null);
        if (form != null && form.getNeedAppearances() && options.get("FormFields", 1) == FLATTEN) form.refreshAppearances();
        for (PDPage page : pd.getPages()) {
            COSArray annots = page.getCOSObject().getCOSArray(COSName.ANNOTS);
            if (annots == null) continue;
            COSArray keep = new COSArray();
            List<PDAnnotation> flatten = new ArrayList<>();
            for (int i = 0; i < annots.size(); i++) {
                if (!(annots.getObject(i) instanceof COSDictionary)) continue;
                COSDictionary a = (COSDictionary) annots.getObject(i);
                int strategy = strategy(a, options);
                if (strategy == COPY) keep.add(annots.get(i));
                if (strategy == FLATTEN) flatten.add(PDAnnotation.createAnnotation(a));
            }
            flatten(page, flatten);
            page.getCOSObject().setItem(COSName.ANNOTS, keep);
        }
    }

    private int strategy(COSDictionary a, Obj options) throws IOException {
        COSName subtype = a.getCOSName(COSName.SUBTYPE);
        if (COSName.LINK.equals(subtype)) {
            int links = options.get("Links", 1);
            // a link to a page that is not copied cannot work: it is dropped
            return links == COPY && pointsAway(target(a)) ? REMOVE : links;
        }
        if (COSName.WIDGET.equals(subtype)) {
            if (!COSName.SIG.equals(inherited(a, COSName.FT))) return options.get("FormFields", 1);
            if (inherited(a, COSName.V) == null) return options.get("UnsignedSignatures", 1);
            return options.get("SignedSignatures", 1) == 1 ? FLATTEN : REMOVE;
        }
        return options.get("Annotations", 1);
    }

    static COSBase inherited(COSDictionary d, COSName key) {
        for (int depth = 0; d != null && depth < 32; depth++, d = d.getCOSDictionary(COSName.PARENT)) {
            if (d.containsKey(key)) return d.getDictionaryObject(key);
        }
        return null;
    }

    /** Draws the visible annotations' normal appearances into the page content. */
    private void flatten(PDPage page, List<PDAnnotation> annotations) throws IOException {
        List<PDAnnotation> visible = new ArrayList<>();
        for (PDAnnotation a : annotations) {
            PDAppearanceStream ap = a.getNormalAppearanceStream();
            if (!a.isHidden() && !a.isInvisible() && ap != null && ap.getBBox() != null
                    && ap.getBBox().getWidth() > 0 && ap.getBBox().getHeight() > 0 && a.getRectangle() != null) visible.add(a);
        }
        if (visible.isEmpty()) return;
        try (PDPageContentStream cs = new PDPageContentStream(pd, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
            for (PDAnnotation a : visible) {
                PDAppearanceStream ap = a.getNormalAppearanceStream();
                Rectangle2D box = ap.getBBox().transform(ap.getMatrix()).getBounds2D();
                Matrix m = new Matrix();
                m.translate((float) (a.getRectangle().getLowerLeftX() - box.getX()), (float) (a.getRectangle().getLowerLeftY() - box.getY()));
                m.scale((float) (a.getRectangle().getWidth() / box.getWidth()), (float) (a.getRectangle().getHeight() / box.getHeight()));
                cs.saveGraphicsState();
                cs.transform(m);
                cs.drawForm(new PDFormXObject(ap.getCOSObject()));
                cs.restoreGraphicsState();
            }
        }
    }

    /** Drops the form fields whose widgets are no longer on a copied page. */
    private void pruneFields() {
        PDAcroForm form = cat.getAcroForm(null);
        if (form == null) return;
        Set<COSDictionary> live = Collections.newSetFromMap(new IdentityHashMap<>());
        for (PDPage page : pd.getPages()) {
            COSArray annots = page.getCOSObject().getCOSArray(COSName.ANNOTS);
            for (int i = 0; annots != null && i < annots.size(); i++) {
                if (annots.getObject(i) instanceof COSDictionary) live.add((COSDictionary) annots.getObject(i));
            }
        }
        COSArray fields = form.getCOSObject().getCOSArray(COSName.FIELDS);
        if (fields != null) pruneKids(fields, live, 0);
        for (PDField field : form.getFieldTree()) {
            if (field instanceof PDSignatureField) return;
        }
        form.getCOSObject().removeItem(COSName.SIG_FLAGS);
    }

    private static void pruneKids(COSArray kids, Set<COSDictionary> live, int depth) {
        for (int i = kids.size() - 1; i >= 0; i--) {
            COSBase kid = kids.getObject(i);
            if (!(kid instanceof COSDictionary) || !keepField((COSDictionary) kid, live, depth + 1)) kids.remove(i);
        }
    }

    private static boolean keepField(COSDictionary field, Set<COSDictionary> live, int depth) {
        COSArray kids = field.getCOSArray(COSName.KIDS);
        if (kids == null || depth > 32) return live.contains(field);
        pruneKids(kids, live, depth);
        return kids.size() > 0;
    }

    // ---- destinations: links, outline items, named destinations

    /**
     * The explicit destination a link, outline item or action holder points to, or null. A named
     * destination is looked up, and replaced by its explicit destination when resolving.
     */
    private COSArray target(COSDictionary d) throws IOException {
        COSDictionary holder = d;
        COSName key = COSName.DEST;
        COSBase dest = d.getDictionaryObject(COSName.DEST);
        COSDictionary action = d.getCOSDictionary(COSName.A);
        if (dest == null && action != null && COSName.getPDFName("GoTo").equals(action.getCOSName(COSName.S))) {
            holder = action;
            key = COSName.D;
            dest = action.getDictionaryObject(COSName.D);
        }
        if (dest instanceof COSName || dest instanceof COSString) {
            PDNamedDestination named = dest instanceof COSName ? new PDNamedDestination((COSName) dest)
                    : new PDNamedDestination(((COSString) dest).getString());
            PDPageDestination found = cat.findNamedDestinationPage(named);
            if (found == null) return null;
            if (resolve) holder.setItem(key, found.getCOSObject());
            return found.getCOSObject();
        }
        return dest instanceof COSArray ? (COSArray) dest : null;
    }

    /** True for a destination on a page of this document that is not copied. */
    private boolean pointsAway(COSArray dest) {
        return dest != null && dest.size() > 0 && dest.getObject(0) instanceof COSDictionary && !kept.contains(dest.getObject(0));
    }

    /** Keeps the outline items that point to copied pages (or have kept children), relinked. */
    private int pruneOutline(COSDictionary node, int depth) throws IOException {
        List<COSDictionary> keep = new ArrayList<>();
        Set<COSDictionary> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (COSDictionary c = node.getCOSDictionary(COSName.FIRST); c != null && depth < 32 && seen.add(c);
                c = c.getCOSDictionary(COSName.NEXT)) {
            pruneOutline(c, depth + 1);
            if (c.getCOSDictionary(COSName.FIRST) != null || !pointsAway(target(c))) keep.add(c);
        }
        node.removeItem(COSName.FIRST);
        node.removeItem(COSName.LAST);
        int visible = 0;
        for (int i = 0; i < keep.size(); i++) {
            COSDictionary c = keep.get(i);
            c.setItem(COSName.PARENT, node);
            c.setItem(COSName.PREV, i > 0 ? keep.get(i - 1) : null);
            c.setItem(COSName.NEXT, i < keep.size() - 1 ? keep.get(i + 1) : null);
            visible += 1 + Math.max(0, c.getInt(COSName.COUNT, 0));
        }
        if (keep.isEmpty()) {
            node.removeItem(COSName.COUNT);
            return 0;
        }
        node.setItem(COSName.FIRST, keep.get(0));
        node.setItem(COSName.LAST, keep.get(keep.size() - 1));
        node.setInt(COSName.COUNT, node.getInt(COSName.COUNT, 0) < 0 ? -visible : visible);
        return visible;
    }

    /** Resolved: the named destinations are dropped. Copied: those of copied pages are kept. */
    private void namedDestinations() {
        COSDictionary catalog = cat.getCOSObject();
        COSDictionary names = catalog.getCOSDictionary(COSName.NAMES);
        if (resolve) {
            if (names != null) names.removeItem(COSName.DESTS);
            catalog.removeItem(COSName.DESTS);
            return;
        }
        COSDictionary tree = names == null ? null : names.getCOSDictionary(COSName.DESTS);
        if (tree != null) {
            Map<String, COSBase> all = new TreeMap<>();
            collect(tree, all, 0);
            COSArray flat = new COSArray();
            for (Map.Entry<String, COSBase> e : all.entrySet()) {
                if (pointsAway(explicit(e.getValue()))) continue;
                flat.add(new COSString(e.getKey()));
                flat.add(e.getValue());
            }
            COSDictionary node = new COSDictionary();
            node.setItem(COSName.NAMES, flat);
            names.setItem(COSName.DESTS, node);
        }
        COSDictionary dests = catalog.getCOSDictionary(COSName.DESTS);
        if (dests != null) {
            for (COSName key : new ArrayList<>(dests.keySet())) {
                if (pointsAway(explicit(dests.getItem(key)))) dests.removeItem(key);
            }
        }
    }

    private static COSArray explicit(COSBase value) {
        if (value instanceof org.apache.pdfbox.cos.COSObject) value = ((org.apache.pdfbox.cos.COSObject) value).getObject();
        if (value instanceof COSDictionary) value = ((COSDictionary) value).getDictionaryObject(COSName.D);
        return value instanceof COSArray ? (COSArray) value : null;
    }

    private static void collect(COSDictionary node, Map<String, COSBase> into, int depth) {
        COSArray names = node.getCOSArray(COSName.NAMES);
        for (int i = 0; names != null && i + 1 < names.size(); i += 2) {
            if (names.getObject(i) instanceof COSString) into.put(((COSString) names.getObject(i)).getString(), names.get(i + 1));
        }
        COSArray kids = node.getCOSArray(COSName.KIDS);
        for (int i = 0; kids != null && depth < 32 && i < kids.size(); i++) {
            if (kids.getObject(i) instanceof COSDictionary) collect((COSDictionary) kids.getObject(i), into, depth + 1);
        }
    }

    // ---- resources

    /** Gives the page its own resources holding only the entries its content uses. */
    private static void optimizeResources(PDPage page) throws IOException {
        PDResources resources = page.getResources();
        if (resources == null) return;
        Set<COSName> used = new HashSet<>();
        for (Object token : new PDFStreamParser(page).parse()) names(token, used, 0);
        COSDictionary all = resources.getCOSObject();
        COSDictionary own = new COSDictionary();
        for (COSName kind : all.keySet()) {
            COSBase value = all.getDictionaryObject(kind);
            if (!RESOURCE_KINDS.contains(kind) || !(value instanceof COSDictionary)) {
                own.setItem(kind, all.getItem(kind));
                continue;
            }
            COSDictionary entries = new COSDictionary();
            for (COSName name : ((COSDictionary) value).keySet()) {
                // Default colour spaces apply without being named in the content
                if (used.contains(name) || name.getName().startsWith("Default")) entries.setItem(name, ((COSDictionary) value).getItem(name));
            }
            own.setItem(kind, entries);
        }
        page.setResources(new PDResources(own));
    }

    private static void names(Object token, Set<COSName> used, int depth) {
        if (depth > 8) return;
        if (token instanceof COSName) used.add((COSName) token);
        if (token instanceof Operator && ((Operator) token).getImageParameters() != null) names(((Operator) token).getImageParameters(), used, depth + 1);
        if (token instanceof COSArray) ((COSArray) token).forEach(t -> names(t, used, depth + 1));
        if (token instanceof COSDictionary) ((COSDictionary) token).getValues().forEach(t -> names(t, used, depth + 1));
    }
}
