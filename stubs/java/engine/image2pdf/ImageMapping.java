package engine.image2pdf;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

import com.obbetra.geometry.units.Margin;
import com.obbetra.geometry.units.Size;

/**
 * Engine stand-in for com.obbetra.image2pdf.ImageMapping (1 Auto, 2 ShrinkToPage, 3 ShrinkToFit,
 * 4 ShrinkToPortrait): stored properties PageSize (A4 by default) and PageMargin (none), in points.
 * The subclasses' natives setPageSizeNative and setPageMarginNative are served here.
 */
public class ImageMapping {
    protected ImageMapping() {
    }

    static long create(int type) {
        Obj m = new Obj(type).set("PageMargin", new Margin(0, 0, 0, 0));
        if (type != 1) m.set("PageSize", new Size(Size.PaperSizes.A4));
        return Bridge.handle(m);
    }

    public static boolean setPageSizeNative(long handle, double width, double height) {
        if (!(width > 0 && height > 0)) throw new Fail(3, "The page size must be positive.");
        Bridge.object(handle, Obj.class).set("PageSize", new Size(width, height));
        return true;
    }

    public static boolean setPageMarginNative(long handle, double left, double bottom, double right, double top) {
        if (left < 0 || bottom < 0 || right < 0 || top < 0) throw new Fail(3, "A page margin must not be negative.");
        Bridge.object(handle, Obj.class).set("PageMargin", new Margin(left, bottom, right, top));
        return true;
    }
}
