package engine.optimization;

import engine.Obj;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.contentstream.operator.state.SetGraphicsStateParameters;
import org.apache.pdfbox.contentstream.operator.state.SetMatrix;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.color.PDCIEBasedColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.color.PDIndexed;
import org.apache.pdfbox.pdmodel.graphics.color.PDLab;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.CCITTFactory;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * Engine stand-in for the optimizer's image recompression (PDFBox + javax.imageio). Walks the pages'
 * content (forms included) to find each image's lowest placed resolution; an image above the
 * threshold is downsampled (box filter) to the target resolution. Each image is re-encoded as CCITT
 * G4 when bitonal, else lossless (Flate) and/or JPEG at the quality as the algorithm selection
 * allows (PRESERVE_QUALITY: JPEG only for lossy sources; SPEED: JPEG only); the smallest wins and
 * replaces the image stream in place, unless nothing was downsampled and the original is smaller.
 * With reduced colour complexity, colour images whose pixels are grey become grey. Stencil masks,
 * colour-key masked, Matte-masked and other colour spaces (CMYK, Separation, DeviceN, Lab) stay.
 */
final class Images extends PDFStreamEngine {
    private static final int PRESERVE_QUALITY = 1, SPEED = 3;
    private final Map<COSStream, PDImageXObject> images = new LinkedHashMap<>();
    private final Map<COSStream, Double> dpi = new IdentityHashMap<>();

    private Images() {
        addOperator(new Concatenate(this));
        addOperator(new Save(this));
        addOperator(new Restore(this));
        addOperator(new SetMatrix(this));
        addOperator(new SetGraphicsStateParameters(this));
    }

    @Override
    protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
        if (!operator.getName().equals("Do") || operands.isEmpty() || !(operands.get(0) instanceof COSName)) {
            super.processOperator(operator, operands);
            return;
        }
        PDXObject x = getResources().getXObject((COSName) operands.get(0));
        if (x instanceof PDFormXObject) {
            showForm((PDFormXObject) x);
        } else if (x instanceof PDImageXObject) {
            PDImageXObject image = (PDImageXObject) x;
            images.putIfAbsent(image.getCOSObject(), image);
            Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
            double w = ctm.getScalingFactorX() / 72, h = ctm.getScalingFactorY() / 72;
            if (w > 0 && h > 0) dpi.merge(image.getCOSObject(), Math.min(image.getWidth() / w, image.getHeight() / h), Math::min);
        }
    }

    /** Recompresses the images drawn on the pages as the profile says. */
    static void optimize(PDDocument pd, Obj profile) throws IOException {
        Images found = new Images();
        for (PDPage page : pd.getPages()) found.processPage(page);
        Obj options = profile.get("ImageRecompressionOptions");
        int algorithm = options.get("AlgorithmSelection");
        double quality = options.get("CompressionQuality");
        boolean reduce = options.get("ReduceColorComplexity");
        boolean removeAlternates = ((Obj) profile.get("RemovalOptions")).get("RemoveAlternateImages");
        Double target = null, threshold = null, layerQuality = null;
        boolean pictures = false;
        if (profile.type == 1 || profile.type == 4) {
            target = profile.get("ResolutionDPI");
            threshold = profile.get("ThresholdDPI");
        } else if (profile.type == 5) {
            target = threshold = profile.get("LayerResolutionDPI");
            layerQuality = profile.get("LayerCompressionQuality");
            pictures = profile.get("RecognizePictures");
            reduce = true;
        }
        for (Map.Entry<COSStream, PDImageXObject> e : found.images.entrySet()) {
            if (removeAlternates) e.getKey().removeItem(COSName.getPDFName("Alternates"));
            recompress(pd, e.getValue(), found.dpi.get(e.getKey()), target, threshold, algorithm, quality, layerQuality,
                    pictures, reduce);
        }
    }

    private static void recompress(PDDocument pd, PDImageXObject image, Double dpi, Double target, Double threshold,
            int algorithm, double quality, Double layerQuality, boolean pictures, boolean reduce) throws IOException {
        COSStream s = image.getCOSObject();
        PDColorSpace cs = image.isStencil() || s.getItem(COSName.MASK) instanceof org.apache.pdfbox.cos.COSArray ? null : image.getColorSpace();
        PDImageXObject mask = image.getSoftMask();
        if (cs == null || cs instanceof PDLab || mask != null && mask.getCOSObject().containsKey(COSName.MATTE)
                || !(cs instanceof PDDeviceGray || cs instanceof PDDeviceRGB || cs instanceof PDCIEBasedColorSpace || cs instanceof PDIndexed)
                || cs.getNumberOfComponents() != 1 && cs.getNumberOfComponents() != 3) return;
        BufferedImage src;
        try {
            src = image.getImage();
        } catch (IOException | RuntimeException e) {
            return; // not decodable here (e.g. JPEG 2000): the image stays as it is
        }
        int w = src.getWidth(), h = src.getHeight();
        int[] px = src.getRGB(0, 0, w, h, null, 0, w);
        if (src.getType() == BufferedImage.TYPE_BYTE_GRAY) {
            int[] g = src.getRaster().getPixels(0, 0, w, h, (int[]) null);
            for (int i = 0; i < px.length; i++) px[i] = g[i] * 0x10101;
        }
        boolean grey = true, bitonal = true;
        for (int p : px) {
            int r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
            int spread = Math.max(Math.abs(r - g), Math.max(Math.abs(g - b), Math.abs(r - b)));
            grey &= spread <= (reduce ? 8 : 0);
            bitonal &= (p & 0xFFFFFF) == 0 || (p & 0xFFFFFF) == 0xFFFFFF;
        }
        grey &= reduce || cs.getNumberOfComponents() == 1 && !(cs instanceof PDIndexed);
        bitonal &= grey;
        if (layerQuality != null && !(pictures && !bitonal)) quality = layerQuality;
        if (pictures && !bitonal) target = null;
        boolean down = target != null && dpi != null && dpi > threshold && dpi > target;
        int nw = down ? Math.max(1, (int) Math.round(w * target / dpi)) : w;
        int nh = down ? Math.max(1, (int) Math.round(h * target / dpi)) : h;
        int[] out = down ? scale(px, w, h, nw, nh) : px;

        List<PDImageXObject> candidates = new ArrayList<>();
        if (grey) {
            BufferedImage g = new BufferedImage(nw, nh, bitonal ? BufferedImage.TYPE_BYTE_BINARY : BufferedImage.TYPE_BYTE_GRAY);
            int[] v = new int[out.length];
            for (int i = 0; i < v.length; i++) {
                int p = out[i];
                int level = ((p >> 16 & 255) + (p >> 8 & 255) + (p & 255)) / 3;
                v[i] = bitonal ? (level >= 128 ? 1 : 0) : level;
            }
            g.getRaster().setPixels(0, 0, nw, nh, v);
            src = g;
        } else {
            src = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
            src.setRGB(0, 0, nw, nh, out, 0, nw);
        }
        COSBase filter = s.getFilters();
        boolean lossySource = filter != null && (filter.toString().contains("DCTDecode") || filter.toString().contains("JPXDecode"));
        if (bitonal) {
            candidates.add(CCITTFactory.createFromImage(pd, src));
        } else {
            if (algorithm != SPEED) candidates.add(LosslessFactory.createFromImage(pd, src));
            if (algorithm != PRESERVE_QUALITY || lossySource) candidates.add(JPEGFactory.createFromImage(pd, src, (float) quality));
        }
        PDImageXObject best = candidates.get(0);
        for (PDImageXObject c : candidates) if (c.getCOSObject().getLength() < best.getCOSObject().getLength()) best = c;
        if (!down && best.getCOSObject().getLength() >= s.getLength()) return;
        replace(s, best.getCOSObject());
    }

    /** Box-filter downsampling of RGB pixels. */
    private static int[] scale(int[] px, int w, int h, int nw, int nh) {
        int[] out = new int[nw * nh];
        for (int y = 0; y < nh; y++) {
            int y0 = y * h / nh, y1 = Math.max(y0 + 1, (y + 1) * h / nh);
            for (int x = 0; x < nw; x++) {
                int x0 = x * w / nw, x1 = Math.max(x0 + 1, (x + 1) * w / nw);
                long r = 0, g = 0, b = 0;
                for (int yy = y0; yy < y1; yy++) {
                    for (int xx = x0; xx < x1; xx++) {
                        int p = px[yy * w + xx];
                        r += p >> 16 & 255;
                        g += p >> 8 & 255;
                        b += p & 255;
                    }
                }
                long n = (long) (y1 - y0) * (x1 - x0);
                out[y * nw + x] = (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            }
        }
        return out;
    }

    /** Puts the new image's data and image entries into the original stream, so every use sees it. */
    private static void replace(COSStream target, COSStream image) throws IOException {
        try (InputStream in = image.createRawInputStream(); OutputStream out = target.createRawOutputStream()) {
            in.transferTo(out);
        }
        for (COSName key : new COSName[] {COSName.FILTER, COSName.DECODE_PARMS, COSName.DECODE, COSName.COLORSPACE,
            COSName.BITS_PER_COMPONENT, COSName.F, COSName.F_FILTER, COSName.F_DECODE_PARMS, COSName.DL}) {
            target.removeItem(key);
        }
        for (Map.Entry<COSName, COSBase> e : image.entrySet()) {
            if (!e.getKey().equals(COSName.LENGTH)) target.setItem(e.getKey(), e.getValue());
        }
    }
}
