package engine.image2pdf;

import engine.Bridge;
import engine.Fail;
import engine.Obj;
import engine.image.Document;
import engine.image.Page;
import engine.pdfa.validation.Check;

import com.obbetra.geometry.units.Margin;
import com.obbetra.geometry.units.Size;
import com.obbetra.image2pdf.profiles.Profile;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.sys.Stream;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * Engine stand-in for com.obbetra.image2pdf.Converter: one PDF page per image frame, made with
 * PDFBox. JPEG files are embedded as they are, bitonal frames with CCITT G4, others losslessly.
 * Each frame is sized at its own resolution and placed by the profile's mapping: Auto makes the
 * page the image's size plus the margin; ShrinkToFit and ShrinkToPage centre it within the margin
 * of a page of the given size, shrunk to fit but never enlarged; ShrinkToPortrait does the same on
 * the portrait form of the page size, turning a landscape image by 90 degrees. The Archive profile
 * makes PDF/A-2b: an XMP identification and the JDK's sRGB profile as output intent, written only
 * once the validation core (engine.pdfa.validation.Check) confirms it. The PDF is made by the
 * shared save step (engine.pdf.Document.save).
 */
public final class Converter {
    private Converter() {
    }

    public static long newNative() {
        return Bridge.handle(new Obj(0));
    }

    public static engine.pdf.Document convertNative(long handle, long imageHandle, com.obbetra.image.Document image, Stream outStream,
            long profileHandle, Profile profile, long outOptionsHandle, OutputOptions outOptions) {
        Bridge.requireLicense();
        return convert(List.of(Document.of(imageHandle)), outStream, profileHandle, outOptionsHandle);
    }

    public static engine.pdf.Document convertMultipleNative(long handle, long imagesHandle, com.obbetra.image.DocumentList images,
            Stream outStream, long profileHandle, Profile profile, long outOptionsHandle, OutputOptions outOptions) {
        Bridge.requireLicense();
        List<Document> docs = new ArrayList<>();
        for (Object o : Bridge.object(imagesHandle, List.class)) {
            Document d = (Document) o;
            if (d.closed) throw new Fail(2, "An image document in the list has been closed.");
            docs.add(d);
        }
        if (docs.isEmpty()) throw new Fail(3, "The list holds no image.");
        return convert(docs, outStream, profileHandle, outOptionsHandle);
    }

    private static engine.pdf.Document convert(List<Document> images, Stream out, long profileHandle, long outOptionsHandle) {
        Obj profile = Bridge.object(profileHandle, Obj.class);
        Obj outputOptions = Bridge.optional(outOptionsHandle, Obj.class);
        Obj mapping = profile.<Obj>get("ImageOptions").get("Mapping");
        try (PDDocument pd = new PDDocument()) {
            for (Document image : images) {
                for (Page frame : image.pages) {
                    addPage(pd, frame, mapping);
                }
            }
            if (profile.type != 2) return engine.pdf.Document.save(pd, outputOptions, out);
            makeArchive(pd);
            // the PDF/A output is written only once the validation core confirms it
            engine.pdf.Document result = engine.pdf.Document.save(pd, outputOptions, new com.obbetra.sys.MemoryStream());
            Check.Report report = Check.check(result.bytes, result.pd, null);
            if (!report.conforming) {
                engine.pdf.Document.close(Bridge.handle(result));
                throw new Fail(21, "The output does not conform to PDF/A-2b: " + report.findings.get(0).message);
            }
            Bridge.writeAll(out, result.bytes);
            return result;
        } catch (IOException e) {
            throw new Fail(4, "The PDF cannot be made: " + e.getMessage());
        }
    }

    private static void addPage(PDDocument pd, Page frame, Obj mapping) throws IOException {
        PDImageXObject xobject = frame.jpeg != null ? JPEGFactory.createFromByteArray(pd, frame.jpeg)
                : frame.image.getColorModel().getPixelSize() == 1 ? CCITTFactory.createFromImage(pd, frame.image)
                : LosslessFactory.createFromImage(pd, frame.image);
        double w = frame.image.getWidth() * 72 / frame.dpiX;
        double h = frame.image.getHeight() * 72 / frame.dpiY;
        Margin m = mapping.get("PageMargin");
        Size size = mapping.get("PageSize");
        boolean turn = mapping.type == 4 && w > h;
        if (mapping.type == 1) {
            size = new Size(w + m.getLeftValue() + m.getRightValue(), h + m.getBottomValue() + m.getTopValue());
        } else if (mapping.type == 4) {
            size = size.toPortrait();
        }
        double areaW = size.getWidthValue() - m.getLeftValue() - m.getRightValue();
        double areaH = size.getHeightValue() - m.getBottomValue() - m.getTopValue();
        if (areaW <= 0 || areaH <= 0) throw new Fail(3, "The page margin leaves no room for the image.");
        double placedW = turn ? h : w;
        double placedH = turn ? w : h;
        double scale = Math.min(1, Math.min(areaW / placedW, areaH / placedH));
        placedW *= scale;
        placedH *= scale;
        float x = (float) (m.getLeftValue() + (areaW - placedW) / 2);
        float y = (float) (m.getBottomValue() + (areaH - placedH) / 2);
        PDPage page = new PDPage(new PDRectangle((float) size.getWidthValue(), (float) size.getHeightValue()));
        pd.addPage(page);
        try (PDPageContentStream cs = new PDPageContentStream(pd, page)) {
            // The image's unit square onto the placed rectangle; turned counter-clockwise when turn.
            cs.drawImage(xobject, turn ? new Matrix(0, (float) placedH, (float) -placedW, 0, x + (float) placedW, y)
                    : new Matrix((float) placedW, 0, 0, (float) placedH, x, y));
        }
    }

    private static void makeArchive(PDDocument pd) throws IOException {
        String xmp = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\">"
                + "<pdfaid:part>2</pdfaid:part><pdfaid:conformance>B</pdfaid:conformance></rdf:Description>"
                + "</rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>";
        PDMetadata metadata = new PDMetadata(pd);
        metadata.importXMPMetadata(xmp.getBytes(StandardCharsets.UTF_8));
        pd.getDocumentCatalog().setMetadata(metadata);
        byte[] icc = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
        PDOutputIntent intent = new PDOutputIntent(pd, new ByteArrayInputStream(icc));
        intent.setInfo("sRGB IEC61966-2.1");
        intent.setOutputCondition("sRGB IEC61966-2.1");
        intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
        intent.setRegistryName("http://www.color.org");
        pd.getDocumentCatalog().addOutputIntent(intent);
    }
}
