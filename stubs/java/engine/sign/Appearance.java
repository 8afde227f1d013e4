package engine.sign;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Engine stand-in for com.obbetra.sign.Appearance: a signature's visible box read from the plainest
 * JSON or XML description (page, left, bottom, width, height in points and text lines, see the
 * README), or a bare bounding box. PageNumber, Left, Bottom, Right, Top are stored properties
 * (coordinates from the page's lower left corner); CustomTextVariables is the live map whose values
 * fill [custom:NAME] in the text.
 */
public class Appearance extends Obj {
    private static final Pattern CUSTOM = Pattern.compile("\\[custom:([^\\]]+)\\]");
    public final LinkedHashMap<String, String> variables = new LinkedHashMap<>();
    public final List<String> text = new ArrayList<>();
    public final double width;
    public final double height;

    Appearance(double width, double height) {
        super(0);
        if (!(width > 0 && height > 0)) throw new Fail(3, "The appearance's width and height must be positive.");
        this.width = width;
        this.height = height;
    }

    public static long createFieldBoundingBoxNative(double width, double height) {
        return Bridge.handle(new Appearance(width, height));
    }

    /** {"page": 1, "left": 50, "bottom": 700, "width": 200, "height": 50, "text": ["line", ...]} */
    public static long createFromJsonNative(com.obbetra.sys.Stream stream) {
        try {
            JsonNode o = new ObjectMapper().readTree(Bridge.readAll(stream));
            Appearance a = new Appearance(o.required("width").asDouble(), o.required("height").asDouble());
            a.place(o.has("page") ? o.get("page").asInt() : null, o.has("left") ? o.get("left").asDouble() : null,
                    o.has("bottom") ? o.get("bottom").asDouble() : null);
            for (JsonNode line : o.path("text")) {
                a.text.add(line.asText());
            }
            return Bridge.handle(a);
        } catch (Fail f) {
            throw f;
        } catch (java.io.IOException | RuntimeException e) {
            throw new Fail(16, "The appearance is no readable JSON description: " + e.getMessage());
        }
    }

    /** &lt;appearance page="1" left="50" bottom="700" width="200" height="50"&gt;&lt;text&gt;line&lt;/text&gt;...&lt;/appearance&gt; */
    public static long createFromXmlNative(com.obbetra.sys.Stream stream) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(Bridge.readAll(stream))).getDocumentElement();
            if (!root.getTagName().equals("appearance")) throw new IllegalArgumentException("the root element must be appearance");
            Appearance a = new Appearance(Double.parseDouble(root.getAttribute("width")), Double.parseDouble(root.getAttribute("height")));
            a.place(root.hasAttribute("page") ? Integer.valueOf(root.getAttribute("page")) : null,
                    root.hasAttribute("left") ? Double.valueOf(root.getAttribute("left")) : null,
                    root.hasAttribute("bottom") ? Double.valueOf(root.getAttribute("bottom")) : null);
            NodeList lines = root.getElementsByTagName("text");
            for (int i = 0; i < lines.getLength(); i++) {
                a.text.add(lines.item(i).getTextContent());
            }
            return Bridge.handle(a);
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(16, "The appearance is no readable XML description: " + e.getMessage());
        }
    }

    private void place(Integer page, Double left, Double bottom) {
        set("PageNumber", page).set("Left", left).set("Bottom", bottom);
    }

    public static Map<String, String> getCustomTextVariablesNative(long handle) {
        return Bridge.object(handle, Appearance.class).variables;
    }

    /** The one-based page number (1 when not set). */
    public int page() {
        Integer page = get("PageNumber");
        return page == null ? 1 : page;
    }

    /** The box on the page: Left/Bottom place it, Right/Top place or (with Left/Bottom) size it. */
    public PDRectangle rectangle() {
        Double l = get("Left"), b = get("Bottom"), r = get("Right"), t = get("Top");
        double x0 = l != null ? l : r != null ? r - width : 0;
        double x1 = l != null && r != null ? r : x0 + width;
        double y0 = b != null ? b : t != null ? t - height : 0;
        double y1 = b != null && t != null ? t : y0 + height;
        return new PDRectangle((float) x0, (float) y0, (float) (x1 - x0), (float) (y1 - y0));
    }

    /** The text lines with [custom:NAME] filled from the variables (unknown names stay as written). */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        for (String line : text) {
            Matcher m = CUSTOM.matcher(line);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement(variables.getOrDefault(m.group(1), m.group())));
            }
            out.add(m.appendTail(sb).toString());
        }
        return out;
    }
}
