/*
 * Unit tests for the geometry value types: lengths are parsed from text with a unit suffix and
 * reported in points by getValue, and sizes, margins, points and rectangles build on those
 * lengths.
 */
package com.obbetra.geometry.units;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.geometry.units.Length.Units;
import org.junit.jupiter.api.Test;

class UnitsTest {

    @Test
    void lengthsParseAndConvert() {
        // One inch reads back as 72, the point value getValue returns.
        assertEquals(72, Length.parse("1in").getValue(), 1e-9);
        assertEquals(10, Length.parse("10MM").to(Units.MILLIMETRE), 1e-9);
        // 72 pt is one inch, so it converts to 2.54 cm.
        assertEquals(2.54, new Length(72).to(Units.CENTIMETRE), 1e-9);
        // Half a metre prints as 50.0cm, so toString here picks centimetres for the text.
        assertEquals("50.0cm", new Length(0.5, Units.METRE).toString());
        // A bare zero needs no unit and gives the shared ZERO instance, checked by identity.
        assertSame(Length.ZERO, Length.parse("0"));
        assertThrows(IllegalArgumentException.class, () -> Length.parse("12 parsecs"));
        // Two lengths where three are demanded are refused.
        assertThrows(IllegalArgumentException.class, () -> Length.parseArray("1mm 2mm", 3));
    }

    @Test
    void sizesAndOrientation() {
        Size a4 = Size.parse("A4");
        assertEquals(210, a4.getWidth().to(Units.MILLIMETRE), 1e-9);
        assertEquals(297, a4.getHeight().to(Units.MILLIMETRE), 1e-9);
        assertEquals(new Size(612, 792), new Size(Size.PaperSizes.LETTER));
        // Landscape swaps the sides so the longer one becomes the width.
        assertEquals(new Size(792, 612), Size.parse("612pt 792pt").toLandscape());
        // A4 is already portrait, so toPortrait hands back the same object.
        assertSame(a4, a4.toPortrait());
        // 297 / 210 ≈ 1.4143, within 1e-3 of √2.
        assertEquals(Math.sqrt(2), a4.getAspectRatio(), 1e-3);
        // Lower-case a4 is refused here although Size.parse accepts A4.
        assertThrows(IllegalArgumentException.class, () -> Size.PaperSizes.get("a4"));
    }

    @Test
    void marginsPointsAndRectangles() {
        Margin margin = Margin.parse("1in 2cm 0 5mm");
        // Left comes from the first value (1in = 72) and right from the third (0).
        assertEquals(72, margin.getLeftValue(), 1e-9);
        assertEquals(0, margin.getRightValue(), 1e-9);
        assertEquals(new Point(72, 144), Point.parse("1in 2in"));
        Rectangle r = Rectangle.parse("10pt 20pt 100pt 50pt");
        // Right edge is x plus width: 10 + 100 = 110; top is 20 + 50 = 70.
        assertEquals(110, r.getRight().getValue(), 1e-9);
        assertEquals(70, r.getTop().getValue(), 1e-9);
        assertEquals(r, Rectangle.fromEdges(new Length(10), new Length(20), new Length(110), new Length(70)));
        // A negative width and height count back from the corner: 110,70 with -50,-25 spans 60 to
        // 110 by 45 to 70, inside r.
        assertTrue(r.contains(new Rectangle(110, 70, -50, -25)));
        // Starting at x 0 it reaches left of r's edge at 10.
        assertFalse(r.contains(new Rectangle(0, 20, 50, 10)));
        assertEquals(r, Rectangle.parse(r.toString(Units.POINT)));
    }
}
