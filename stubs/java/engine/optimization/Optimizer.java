package engine.optimization;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.util.Matrix;

/**
 * Engine stand-in for com.obbetra.optimization.Optimizer, on PDFBox: works on a fresh parse of the
 * input document. Applies the profile's removal options (annotations, form fields and links copied
 * or flattened into the page content, signed signature fields' appearances flattened or removed,
 * alternate images, article threads, XMP metadata of pages and resources, output intents, piece
 * info, structure tree, thumbnails), recompresses images ({@link Images}), merges identical embedded
 * font streams, drops embedded programs of the 14 standard fonts, drops the document metadata (info
 * and catalog XMP) when it is not copied, Flate-compresses unfiltered streams, and saves through the
 * shared save step (compressed object streams, output options). Web output is then linearized
 * by Debian's qpdf (qpdf --linearize). No served library builds MRC layers: Mrc is an image
 * recompression.
 */
public final class Optimizer {
    private static final Set<String> STANDARD_14 = Set.of("Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic",
            "Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique", "Courier", "Courier-Bold",
            "Courier-Oblique", "Courier-BoldOblique", "Symbol", "ZapfDingbats");

    private Optimizer() {
    }

    public static long newNative() {
        return Bridge.handle(new Obj(0));
    }

    public static engine.pdf.Document optimizeDocumentNative(long handle, long inDocHandle, com.obbetra.pdf.Document inDoc,
            com.obbetra.sys.Stream outStream, long profileHandle, com.obbetra.optimization.profiles.Profile profile,
            long outOptionsHandle, com.obbetra.pdf.OutputOptions outOptions) throws IOException {
        Bridge.requireLicense();
        engine.pdf.Document in = engine.pdf.Document.of(inDocHandle);
        Obj p = Bridge.object(profileHandle, Obj.class);
        Obj options = Bridge.optional(outOptionsHandle, Obj.class);
        try (PDDocument pd = engine.pdf.Document.parse(in.bytes, in.password)) {
            Obj removal = p.get("RemovalOptions");
            annotations(pd, removal);
            Images.optimize(pd, p);
            objects(pd, p, removal);
            PDDocumentCatalog catalog = pd.getDocumentCatalog();
            COSDictionary root = catalog.getCOSObject();
            if (on(removal, "RemoveArticleThreads")) root.removeItem(COSName.THREADS);
            if (on(removal, "RemoveStructureTree")) {
                root.removeItem(COSName.STRUCT_TREE_ROOT);
                root.removeItem(COSName.MARK_INFO);
            }
            if (!on(p, "CopyMetadata")) {
                root.removeItem(COSName.METADATA);
                pd.setDocumentInformation(new PDDocumentInformation());
            }
            if (p.type != 1) return engine.pdf.Document.save(pd, options, outStream);
            // Web: the saved (and encrypted) output is linearized before it reaches the caller's stream
            engine.pdf.Document saved = engine.pdf.Document.save(pd, options, new com.obbetra.sys.MemoryStream());
            saved.pd.close();
            byte[] bytes = linearize(saved.bytes, saved.password);
            Bridge.writeAll(outStream, bytes);
            return new engine.pdf.Document(0, bytes, saved.password);
        }
    }

    /** Linearizes a PDF with Debian's qpdf (qpdf --linearize); an encrypted one keeps its encryption. */
    private static byte[] linearize(byte[] pdf, String password) {
        Path in = null, out = null;
        try {
            in = Files.write(Files.createTempFile("optimized", ".pdf"), pdf);
            out = Files.createTempFile("linearized", ".pdf");
            Process qpdf = new ProcessBuilder("qpdf", "--linearize", "--warning-exit-0", "--password=" + (password == null ? "" : password),
                    in.toString(), out.toString()).redirectErrorStream(true).start();
            String message = new String(qpdf.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (qpdf.waitFor() != 0) throw new Fail(21, "qpdf cannot linearize the document: " + message);
            return Files.readAllBytes(out);
        } catch (IOException e) {
            throw new Fail(21, "qpdf cannot linearize the document: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new Fail(21, "The linearization was interrupted.", e);
        } finally {
            for (Path path : new Path[] {in, out}) {
                try {
                    if (path != null) Files.deleteIfExists(path);
                } catch (IOException e) {
                    // a temporary file left behind
                }
            }
        }
    }

    private static boolean on(Obj o, String key) {
        return Boolean.TRUE.equals(o.get(key));
    }

    /** Flattens (draws the normal appearance into the page, then removes) or removes annotations. */
    private static void annotations(PDDocument pd, Obj removal) throws IOException {
        List<COSDictionary> removedWidgets = new ArrayList<>();
        for (PDPage page : pd.getPages()) {
            List<PDAnnotation> kept = new ArrayList<>(), flattened = new ArrayList<>();
            for (PDAnnotation a : page.getAnnotations()) {
                int strategy;
                if (a instanceof PDAnnotationWidget) {
                    COSDictionary field = a.getCOSObject();
                    while (!field.containsKey(COSName.FT) && field.getCOSDictionary(COSName.PARENT) != null) {
                        field = field.getCOSDictionary(COSName.PARENT);
                    }
                    boolean signed = COSName.SIG.equals(field.getCOSName(COSName.FT)) && field.getDictionaryObject(COSName.V) != null;
                    strategy = removal.get(signed ? "RemoveSignatureAppearances" : "FormFields");
                } else {
                    strategy = removal.get(a instanceof PDAnnotationLink ? "Links" : "Annotations");
                }
                if (strategy == 1) {
                    kept.add(a);
                    continue;
                }
                if (a instanceof PDAnnotationWidget) removedWidgets.add(a.getCOSObject());
                if (strategy == 2 && !a.isHidden() && !a.isNoView()) flattened.add(a);
            }
            if (kept.size() == page.getAnnotations().size()) continue;
            if (!flattened.isEmpty()) {
                try (PDPageContentStream cs = new PDPageContentStream(pd, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
                    for (PDAnnotation a : flattened) draw(cs, a);
                }
            }
            page.setAnnotations(kept);
        }
        if (!removedWidgets.isEmpty() && pd.getDocumentCatalog().getAcroForm() != null) {
            COSDictionary form = pd.getDocumentCatalog().getAcroForm().getCOSObject();
            COSArray fields = form.getCOSArray(COSName.FIELDS);
            if (fields != null) prune(fields, removedWidgets);
        }
    }

    /** Draws an annotation's normal appearance where the annotation's rectangle is (PDF 32000 12.5.5). */
    private static void draw(PDPageContentStream cs, PDAnnotation a) throws IOException {
        PDAppearanceStream ap = a.getNormalAppearanceStream();
        PDRectangle rect = a.getRectangle();
        if (ap == null || rect == null || ap.getBBox() == null) return;
        Rectangle2D box = ap.getBBox().transform(ap.getMatrix()).getBounds2D();
        if (box.getWidth() <= 0 || box.getHeight() <= 0) return;
        Matrix m = Matrix.getTranslateInstance(rect.getLowerLeftX(), rect.getLowerLeftY());
        m.concatenate(Matrix.getScaleInstance((float) (rect.getWidth() / box.getWidth()), (float) (rect.getHeight() / box.getHeight())));
        m.concatenate(Matrix.getTranslateInstance((float) -box.getX(), (float) -box.getY()));
        cs.saveGraphicsState();
        cs.transform(m);
        cs.drawForm(ap);
        cs.restoreGraphicsState();
    }

    /** Removes from a field array the removed widgets and the fields left without widgets; true if emptied. */
    private static boolean prune(COSArray fields, List<COSDictionary> removed) {
        for (int i = fields.size() - 1; i >= 0; i--) {
            COSBase f = fields.getObject(i);
            if (!(f instanceof COSDictionary)) continue;
            COSDictionary field = (COSDictionary) f;
            COSArray kids = field.getCOSArray(COSName.KIDS);
            boolean gone = removed.stream().anyMatch(w -> w == field) || kids != null && kids.size() > 0 && prune(kids, removed);
            if (gone) fields.remove(i);
        }
        return fields.size() == 0;
    }

    /**
     * One pass over the document's objects: per-object removals, font merging and standard-font
     * removal, Flate compression of unfiltered streams.
     */
    private static void objects(PDDocument pd, Obj p, Obj removal) throws IOException {
        Obj fonts = p.get("FontOptions");
        Map<String, COSStream> fontFiles = new HashMap<>();
        COSDictionary root = pd.getDocumentCatalog().getCOSObject();
        for (COSObjectKey key : new ArrayList<>(pd.getDocument().getXrefTable().keySet())) {
            COSBase o = pd.getDocument().getObjectFromPool(key).getObject();
            if (!(o instanceof COSDictionary)) continue;
            COSDictionary d = (COSDictionary) o;
            if (on(removal, "RemoveMetadata") && d != root) d.removeItem(COSName.METADATA);
            if (on(removal, "RemovePieceInfo")) d.removeItem(COSName.PIECE_INFO);
            if (on(removal, "RemoveThumbnails")) d.removeItem(COSName.THUMB);
            if (on(removal, "RemoveOutputIntents")) d.removeItem(COSName.OUTPUT_INTENTS);
            if (on(removal, "RemoveStructureTree")) {
                d.removeItem(COSName.STRUCT_PARENTS);
                d.removeItem(COSName.STRUCT_PARENT);
            }
            boolean page = COSName.PAGE.equals(d.getCOSName(COSName.TYPE));
            if (page && on(removal, "RemoveArticleThreads")) d.removeItem(COSName.B);
            if (COSName.FONT.equals(d.getCOSName(COSName.TYPE)) && on(fonts, "RemoveStandardFonts")) standardFont(d);
            if (COSName.FONT_DESC.equals(d.getCOSName(COSName.TYPE)) && on(fonts, "Merge")) {
                for (COSName file : new COSName[] {COSName.FONT_FILE, COSName.FONT_FILE2, COSName.FONT_FILE3}) {
                    COSBase stream = d.getDictionaryObject(file);
                    if (stream instanceof COSStream) d.setItem(file, fontFiles.computeIfAbsent(digest((COSStream) stream), k -> (COSStream) stream));
                }
            }
            if (o instanceof COSStream && !d.containsKey(COSName.FILTER) && !COSName.METADATA.equals(d.getCOSName(COSName.TYPE))) {
                compress((COSStream) o);
            }
        }
    }

    /** Drops the embedded program of a simple font named as one of the 14 standard fonts. */
    private static void standardFont(COSDictionary font) {
        String name = font.getNameAsString(COSName.BASE_FONT);
        COSName subtype = font.getCOSName(COSName.SUBTYPE);
        if (name == null || !(COSName.TYPE1.equals(subtype) || COSName.TRUE_TYPE.equals(subtype))) return;
        name = name.matches("[A-Z]{6}\\+.*") ? name.substring(7) : name;
        COSDictionary descriptor = font.getCOSDictionary(COSName.FONT_DESC);
        if (!STANDARD_14.contains(name) || descriptor == null) return;
        font.setName(COSName.BASE_FONT, name);
        descriptor.setName(COSName.FONT_NAME, name);
        descriptor.removeItem(COSName.FONT_FILE);
        descriptor.removeItem(COSName.FONT_FILE2);
        descriptor.removeItem(COSName.FONT_FILE3);
    }

    /** Identifies a font file stream by its dictionary entries and encoded bytes. */
    private static String digest(COSStream s) {
        try (InputStream in = s.createRawInputStream()) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(in.readAllBytes());
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<COSName, COSBase> e : s.entrySet()) sb.append(e.getKey().getName()).append('=').append(e.getValue()).append(';');
            return sb.append(new java.math.BigInteger(1, md.digest()).toString(16)).toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new Fail(21, "A font cannot be read: " + e.getMessage());
        }
    }

    /** Flate-compresses an unfiltered stream when that makes it smaller. */
    private static void compress(COSStream s) throws IOException {
        byte[] data;
        try (InputStream in = s.createRawInputStream()) {
            data = in.readAllBytes();
        }
        java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
        try (OutputStream out = new java.util.zip.DeflaterOutputStream(packed)) {
            out.write(data);
        }
        if (packed.size() >= data.length) return;
        try (OutputStream out = s.createOutputStream(COSName.FLATE_DECODE)) {
            out.write(data);
        }
    }
}
