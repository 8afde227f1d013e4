package com.obbetra.geometry.units;

import java.util.Objects;

/**
 * This class represents a point in an unterminated 2d improved geometric grid.
 * 
 */
public class Point
{
    /**
     * This member stores the point x coordinate
     */
    private double x;
    /**
     * This member stores the point y coordinate
     */
    private double y;

    /**
     * This constructor creates an instance of this class
     *
     * @param x
     *            The x coordinate
     * @param y
     *            The y coordinate
     */
    public Point(double x, double y)
    {
        // Both coordinates are stored in points.
        this.x = x;
        this.y = y;
    }

    /**
     * This method returns the point x coordinate.
     *
     * @return the point x coordinate
     */
    public double getXValue()
    {
        return x;
    }

    /**
     * This method returns the point y coordinate.
     *
     * @return the point y coordinate
     */
    public double getYValue()
    {
        return y;
    }

    /**
     * This constructor creates an instance of this class
     *
     * @param x
     *            The x coordinate
     * @param y
     *            The y coordinate
     */
    public Point(Length x, Length y)
    {
        // Only the point value of each Length is kept.
        this(x.getValue(), y.getValue());
    }

    /**
     * This method parses a point instance from it's String representation.
     * 
     * @param value
     *            The textual representation
     * @return The parsed point
     */
    public static Point parse(String value)
    {
        // Needs exactly two whitespace-separated lengths, x then y, and each may carry its own
        // unit.
        Length[] array = Length.parseArray(value, 2);
        return new Point(array[0], array[1]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Each coordinate picks its own unit by magnitude, so x and y may print in different
        // units.
        return this.getX().toString() + " " + this.getY().toString();
    }

    /**
     * This method returns a String representation of this point in the specified unit.
     *
     * @param unit
     *            The unit
     * @return The textual representation
     */
    public String toString(Length.Units unit)
    {
        return this.getX().toString(unit) + " " + this.getY().toString(unit);
    }

    /**
     * This method returns the x coordinate of this point.
     *
     * @return The x coordinate
     */
    public Length getX()
    {
        // Builds a new Length on every call from the stored point value.
        return new Length(x, Length.Units.POINT);
    }

    /**
     * This method returns the y coordinate of this point.
     *
     * @return The y coordinate
     */
    public Length getY()
    {
        return new Length(y, Length.Units.POINT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if ((obj != null) && (obj instanceof Point))
        {
            // Exact double comparison, so a point with a NaN coordinate never equals any point.
            if (((Point)obj).x != this.x)
            {
                return false;
            }
            if (((Point)obj).y != this.y)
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
        return Objects.hash(x, y);
    }

}
