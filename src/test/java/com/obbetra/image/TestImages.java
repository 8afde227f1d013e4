/*
 * Builds pictures in memory and encodes them with the javax.imageio writers, so the image tests
 * can open real PNG, JPEG and TIFF bytes. image paints a two-colour picture of any type. write
 * encodes one frame or a sequence of frames; before each frame is written, setResolution stamps a
 * dots-per-inch value into that frame's metadata. This lets a reader derive physical size from
 * pixels and resolution.
 */
package com.obbetra.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** Small images made with javax.imageio for the image tests. */
public final class TestImages {
    private TestImages() {
    }

    /** An image of the given type, half red and half blue. */
    public static BufferedImage image(int width, int height, int type) {
        BufferedImage image = new BufferedImage(width, height, type);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        // The red half is width / 2 columns rounded down and the blue half takes the rest, so a
        // width of 5 gives 2 red and 3 blue and no column is left unpainted.
        g.fillRect(0, 0, width / 2, height);
        g.setColor(Color.BLUE);
        g.fillRect(width / 2, 0, width - width / 2, height);
        g.dispose();
        return image;
    }

    /** The frames written as one file of the format (several only for TIFF) at the resolution. */
    public static byte[] write(String format, double dpi, BufferedImage... frames) throws IOException {
        // The first writer registered for the format name is used; next() throws
        // NoSuchElementException when there is none.
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            // prepareWriteSequence must come before writeToSequence, and endWriteSequence after
            // the last frame; a writer without sequence support throws
            // UnsupportedOperationException here.
            if (frames.length > 1) writer.prepareWriteSequence(null);
            for (BufferedImage frame : frames) {
                // Default metadata is built per frame from that frame's own image type, so frames
                // of different colour types each get matching metadata.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), writer.getDefaultWriteParam());
                setResolution(meta, dpi);
                if (frames.length > 1) {
                    writer.writeToSequence(new IIOImage(frame, null, meta), writer.getDefaultWriteParam());
                } else {
                    writer.write(null, new IIOImage(frame, null, meta), null);
                }
            }
            if (frames.length > 1) writer.endWriteSequence();
        } finally {
            // Try-with-resources closes and flushes the stream before this runs, so bytes holds
            // the whole file when it is returned.
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    /** The resolution in the file's own terms (the PNG and JPEG writers misread the standard tree's). */
    private static void setResolution(IIOMetadata meta, double dpi) throws IOException {
        // The writer's native metadata format name decides which tree is edited.
        String name = meta.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(name);
        if (name.equals("javax_imageio_png_1.0")) {
            IIOMetadataNode phys = new IIOMetadataNode("pHYs");
            // pHYs counts pixels per metre: 72 / 0.0254 = 2834.6, rounded to 2835.
            phys.setAttribute("pixelsPerUnitXAxis", Long.toString(Math.round(dpi / 0.0254)));
            phys.setAttribute("pixelsPerUnitYAxis", Long.toString(Math.round(dpi / 0.0254)));
            phys.setAttribute("unitSpecifier", "meter");
            root.appendChild(phys);
        } else if (name.equals("javax_imageio_jpeg_image_1.0")) {
            // The JPEG writer's default tree already holds an app0JFIF node, so its attributes are
            // changed in place.
            IIOMetadataNode jfif = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
            // JFIF density unit 1 means dots per inch, so the densities are the dpi rounded to
            // whole numbers.
            jfif.setAttribute("resUnits", "1");
            jfif.setAttribute("Xdensity", Long.toString(Math.round(dpi)));
            jfif.setAttribute("Ydensity", Long.toString(Math.round(dpi)));
            // The edited tree replaces the metadata outright, and the return skips the merge
            // below.
            meta.setFromTree(name, root);
            return;
        } else {
            // Other formats, TIFF here, take the standard tree, whose pixel sizes are millimetres
            // per pixel: 25.4 / 72 ≈ 0.3528.
            name = "javax_imageio_1.0";
            root = new IIOMetadataNode(name);
            IIOMetadataNode dimension = new IIOMetadataNode("Dimension");
            for (String size : new String[] {"HorizontalPixelSize", "VerticalPixelSize"}) {
                IIOMetadataNode node = new IIOMetadataNode(size);
                node.setAttribute("value", Double.toString(25.4 / dpi));
                dimension.appendChild(node);
            }
            root.appendChild(dimension);
        }
        // PNG merges its added pHYs node into the native tree; the other formats merge the
        // standard tree built above.
        meta.mergeTree(name, root);
    }
}
