package com.obbetra.geometry.units;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents a 2 dimensional size in 2d improved.
 * 
 */
public class Size
{

    /**
     * This enumeration defines various Internationally recognised paper sizes.
     * 
     */
    public enum PaperSizes
    {
        /**
         * This is the A3 paper size
         * 
         */
        A3("A3"),

        /**
         * This is the A4 paper size
         * 
         */
        A4("A4"),

        /**
         * This is the A5 paper size
         * 
         */
        A5("A5"),

        /**
         * This is the letter paper size
         * 
         */
        LETTER("Letter"),

        /**
         * This is the legal paper size
         * 
         */
        LEGAL("Legal");

        /**
         * This is the paper size name
         */
        private String paperSize;

        /**
         * This is the mapping between the names and the PaperSizes enumeration
         */
        private static final Map<String, PaperSizes> names;
        static
        {
            // Keys are the names exactly as written, such as "A4" and "Letter". Unlike Units.get,
            // no case folding is applied.
            Map<String, PaperSizes> m = new ConcurrentHashMap<>();

            for (PaperSizes instance : PaperSizes.values())
            {
                m.put(instance.getName(), instance);
            }

            names = Collections.unmodifiableMap(m);
        }

        /**
         * Constructs the PaperSizes information
         *
         * @param paperSize
         *            The paper size name
         */
        private PaperSizes(String paperSize)
        {
            this.paperSize = paperSize;
        }

        /**
         * This method returns name of this paper size.
         *
         * @return the paper size name
         */
        public String getName()
        {
            return this.paperSize;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return getName();
        }

        /**
         * This method returns the enumeration value for the specified paper size name.
         *
         * @param name
         *            The paper size name
         * @return The corresponding instance of PaperSizes
         */
        public static PaperSizes get(String name)
        {
            // The lookup is case-sensitive, so "letter" is not found. A null name throws
            // NullPointerException, because ConcurrentHashMap rejects null keys.
            PaperSizes ps = names.get(name);

            if (ps == null)
            {
                throw new IllegalArgumentException(String.format("Invalid paper size name %s.", name));
            }

            return ps;
        }
    }

    /**
     * This member stores the width value
     */
    private double width;

    /**
     * This member stores the height value
     */
    private double height;

    /**
     * This constructor creates an instance of this class.
     *
     * @param width
     *            The width value
     * @param height
     *            The height value
     */
    public Size(double width, double height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * This method returns the width value.
     *
     * @return the width value
     */
    public double getWidthValue()
    {
        return width;
    }

    /**
     * This method returns the height value.
     *
     * @return the height value
     */
    public double getHeightValue()
    {
        return height;
    }

    /**
     * This constructor creates an instance of this class
     *
     * @param width
     *            The width
     * @param height
     *            The height
     */
    public Size(Length width, Length height)
    {
        this(width.getValue(), height.getValue());
    }

    /**
     * This constructor creates an instance of this class
     *
     * @param width
     *            The width
     * @param height
     *            The height
     * @param unit
     *            The corresponding unit.
     */
    public Size(double width, double height, Length.Units unit)
    {
        this(new Length(width, unit), new Length(height, unit));
    }

    /**
     * This constructor creates an instance of this class
     *
     * @param paperSize
     *            The Paper size
     */
    public Size(PaperSizes paperSize)
    {
        // Only the width and height values are copied from the temporary Size, and both are in
        // points.
        Size size = getStandardSize(paperSize);
        this.width = size.width;
        this.height = size.height;
    }

    /**
     * This method returns values associated with a standard paper size.
     *
     * @param paperSize
     *            The paper size
     * @return The size information
     */
    private static Size getStandardSize(PaperSizes paperSize)
    {
        switch (paperSize)
        {
            case A3:
                // ISO sizes are given in metres. A4 at 0.210 by 0.297 m is about 595.28 by 841.89
                // pt. Every entry is portrait, with height greater than width.
                return new Size(new Length(0.297, Length.Units.METRE), new Length(0.420, Length.Units.METRE));
            case A4:
                return new Size(new Length(0.210, Length.Units.METRE), new Length(0.297, Length.Units.METRE));
            case A5:
                return new Size(new Length(0.148, Length.Units.METRE), new Length(0.210, Length.Units.METRE));
            case LETTER:
                // Letter at 8.5 by 11 in is 612 by 792 pt.
                return new Size(new Length(8.5, Length.Units.INCH), new Length(11, Length.Units.INCH));
            case LEGAL:
                return new Size(new Length(8.5, Length.Units.INCH), new Length(14, Length.Units.INCH));
            default:
                // Reached by any constant added to PaperSizes without a case here. A null argument
                // throws NullPointerException at the switch instead.
                throw new IllegalArgumentException("PaperSize " + paperSize.toString() + " not supported.");
        }
    }

    /**
     * This method parses a size instance from it's String representation.
     * 
     * @param value
     *            The textual representation
     * @return The parsed size
     */
    public static Size parse(String value)
    {
        // A paper name is tried first. Only when that lookup throws is the text read as two
        // lengths, "width height". Errors from this fallback propagate, so a misspelled name
        // surfaces as a length parsing error.
        try
        {
            return new Size(PaperSizes.get(value));
        }
        catch (IllegalArgumentException ex)
        {
            Length[] array = Length.parseArray(value, 2);
            return new Size(array[0], array[1]);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return this.getWidth().toString() + " " + this.getHeight().toString();
    }

    /**
     * This method returns a String representation of this Size in the specified unit.
     *
     * @param unit
     *            The unit
     * @return The textual representation
     */
    public String toString(Length.Units unit)
    {
        return this.getWidth().toString(unit) + " " + this.getHeight().toString(unit);
    }

    /**
     * This method converts this Size to a portrait paper orientation. That is the height is greater than the width.
     *
     * @return The portrait size
     */
    public Size toPortrait()
    {
        // Compares absolute values and keeps the signs when swapping. Returns this same instance
        // when the size is already portrait or square.
        if (Math.abs(this.width) > Math.abs(this.height))
        {
            return new Size(this.height, this.width);
        }
        return this;
    }

    /**
     * This method converts this Size to a landscape paper orientation. That is the width is greater than the height.
     *
     * @return The landscape size
     */
    public Size toLandscape()
    {
        // Follows the same rule as toPortrait, so a square size is returned unchanged.
        if (Math.abs(this.height) > Math.abs(this.width))
        {
            return new Size(this.height, this.width);
        }
        return this;
    }

    /**
     * This method returns the aspect ratio (Height/Width).
     *
     * @return The aspect ratio value
     */
    public double getAspectRatio()
    {
        // Signs are ignored, so A4 gives about 841.89 / 595.28 = 1.414. A zero width gives
        // infinity, or NaN when the height is also zero.
        return Math.abs(this.height) / Math.abs(this.width);
    }

    /**
     * This method returns the width.
     *
     * @return The width
     */
    public Length getWidth()
    {
        return new Length(this.width, Length.Units.POINT);
    }

    /**
     * This method returns the height.
     *
     * @return The height
     */
    public Length getHeight()
    {
        return new Length(this.height, Length.Units.POINT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if ((obj != null) && (obj instanceof Size))
        {
            // Exact comparison of the stored point values.
            if (((Size)obj).width != this.width)
            {
                return false;
            }
            if (((Size)obj).height != this.height)
            {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(width, height);
    }

}
