package com.obbetra.geometry.units;

import java.util.Objects;

/**
 * This class represents a margin definition
 * 
 */
public class Margin
{
    /**
     * This member stores the left margin
     */
    private double left;
    /**
     * This member stores the bottom margin
     */
    private double bottom;
    /**
     * This member stores the right margin
     */
    private double right;
    /**
     * This member stores the top margin
     */
    private double top;

    /**
     * This constructor creates an instance of this class
     *
     * @param left
     *            The left margin value
     * @param bottom
     *            The bottom margin value
     * @param right
     *            The right margin value
     * @param top
     *            The top margin value
     */
    public Margin(double left, double bottom, double right, double top)
    {
        // All four sides are stored in points. The argument order is left, bottom, right, top, and
        // parse and toString use the same order.
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    /**
     * This method returns the left margin value.
     *
     * @return the left margin value
     */
    public double getLeftValue()
    {
        return left;
    }

    /**
     * This method returns the bottom margin value.
     *
     * @return the bottom margin value
     */
    public double getBottomValue()
    {
        return bottom;
    }

    /**
     * This method returns the right margin value.
     *
     * @return the right margin value
     */
    public double getRightValue()
    {
        return right;
    }

    /**
     * This method returns the top margin value.
     *
     * @return the top margin value
     */
    public double getTopValue()
    {
        return top;
    }

    /**
     * This constructor creates an instance of this class
     *
     * @param left
     *            The left margin
     * @param bottom
     *            The bottom margin
     * @param right
     *            The right margin
     * @param top
     *            The top margin
     */
    public Margin(Length left, Length bottom, Length right, Length top)
    {
        // Only the point value of each Length is kept.
        this(left.getValue(), bottom.getValue(), right.getValue(), top.getValue());
    }

    /**
     * This constructor creates an instance of this class
     *
     * @param left
     *            The left margin
     * @param bottom
     *            The bottom margin
     * @param right
     *            The right margin
     * @param top
     *            The top margin
     * @param unit
     *            The corresponding unit.
     */
    public Margin(double left, double bottom, double right, double top, Length.Units unit)
    {
        // Every side is converted with the same unit, so Margin(1, 1, 1, 1, INCH) stores 72 pt on
        // each side.
        this(new Length(left, unit), new Length(bottom, unit), new Length(right, unit), new Length(top, unit));
    }

    /**
     * This constructor creates an instance of this class for a uniform circumference margin.
     *
     * @param margin
     *            The left, bottom, right and top margin value
     */
    public Margin(Length margin)
    {
        this(margin.getValue(), margin.getValue(), margin.getValue(), margin.getValue());
    }

    /**
     * This constructor creates an instance of this class for a uniform circumference margin.
     *
     * @param margin
     *            The left, bottom, right and top margin value
     * @param unit
     *            The corresponding unit.
     */
    public Margin(double margin, Length.Units unit)
    {
        // The length is converted once, and the same point value is used for all four sides.
        Length l = new Length(margin, unit);
        this.left = l.getValue();
        this.bottom = l.getValue();
        this.right = l.getValue();
        this.top = l.getValue();
    }

    /**
     * This method parses a margin instance from it's String representation.
     * 
     * @param value
     *            The textual representation
     * @return The parsed margin
     */
    public static Margin parse(String value)
    {
        // Needs exactly four whitespace-separated lengths in the order left, bottom, right, top;
        // any other count throws IllegalArgumentException. Each token carries its own unit, so
        // "1in 2cm 0 5mm" is valid.
        Length[] array = Length.parseArray(value, 4);
        return new Margin(array[0], array[1], array[2], array[3]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Each side picks its own unit by magnitude, so the output can mix m, cm and mm.
        return this.getLeft().toString() + " " + this.getBottom().toString() + " " + this.getRight().toString() + " "
            + this.getTop().toString();
    }

    /**
     * This method returns a String representation of this margin in the specified unit.
     *
     * @param unit
     *            The unit
     * @return The textual representation
     */
    public String toString(Length.Units unit)
    {
        return this.getLeft().toString(unit) + " " + this.getBottom().toString(unit) + " " + this.getRight().toString(unit)
            + " " + this.getTop().toString(unit);
    }

    /**
     * This method returns the left margin distance.
     *
     * @return The left margin
     */
    public Length getLeft()
    {
        // Builds a new Length on every call from the stored point value.
        return new Length(left, Length.Units.POINT);
    }

    /**
     * This method returns the bottom margin distance.
     *
     * @return The bottom margin
     */
    public Length getBottom()
    {
        return new Length(bottom, Length.Units.POINT);
    }

    /**
     * This method returns the right margin distance.
     *
     * @return The right margin
     */
    public Length getRight()
    {
        return new Length(right, Length.Units.POINT);
    }

    /**
     * This method returns the top margin distance.
     *
     * @return The top margin
     */
    public Length getTop()
    {
        return new Length(top, Length.Units.POINT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if ((obj != null) && (obj instanceof Margin))
        {
            // Each side is compared as an exact double in points.
            if (((Margin)obj).left != this.left)
            {
                return false;
            }
            if (((Margin)obj).bottom != this.bottom)
            {
                return false;
            }
            if (((Margin)obj).right != this.right)
            {
                return false;
            }
            if (((Margin)obj).top != this.top)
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
        return Objects.hash(left, bottom, right, top);
    }

}
