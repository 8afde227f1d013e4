package com.obbetra.geometry.units;

import java.util.Objects;

/**
 * This class represents an axis aligned rectangle in unterminated 2d improved geometric space.
 * 
 */
public class Rectangle
{
    /**
     * This member stores the x coordinate of the rectangle bottom left corner
     */
    private double x;
    /**
     * This member stores the y coordinate of the rectangle bottom left corner
     */
    private double y;
    /**
     * This member stores the rectangle width
     */
    private double width;
    /**
     * This member stores the rectangle height
     */
    private double height;

    /**
     * This constructor creates an instance of this class
     *
     * @param x
     *            The x coordinate of the rectangle bottom left corner
     * @param y
     *            The y coordinate of the rectangle bottom left corner
     * @param width
     *            The rectangle width
     * @param height
     *            The rectangle height
     */
    public Rectangle(double x, double y, double width, double height)
    {
        // Width and height are stored as given and may be negative. contains normalizes them; the
        // edge getters do not.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * This method returns the x coordinate of the rectangle bottom left corner.
     *
     * @return the x coordinate
     */
    public double getXValue()
    {
        return x;
    }

    /**
     * This method returns the y coordinate of the rectangle bottom left corner.
     *
     * @return the y coordinate
     */
    public double getYValue()
    {
        return y;
    }

    /**
     * This method returns the rectangle width.
     *
     * @return the width
     */
    public double getWidthValue()
    {
        return width;
    }

    /**
     * This method returns the rectangle height.
     *
     * @return the height
     */
    public double getHeightValue()
    {
        return height;
    }

    /**
     * This constructor creates an instance of this class
     *
     * @param x
     *            The x coordinate
     * @param y
     *            The y coordinate
     * @param width
     *            The width of the rectangle
     * @param height
     *            The height of the rectangle
     */
    public Rectangle(Length x, Length y, Length width, Length height)
    {
        this(x.getValue(), y.getValue(), width.getValue(), height.getValue());
    }

    /**
     * This constructor creates an instance of this class
     *
     * @param x
     *            The x coordinate
     * @param y
     *            The y coordinate
     * @param width
     *            the width of the rectangle
     * @param height
     *            The height of the rectangle
     * @param unit
     *            The corresponding unit.
     */
    public Rectangle(double x, double y, double width, double height, Length.Units unit)
    {
        // Each value is converted with the same unit, so (1, 1, 2, 3, INCH) becomes 72, 72, 144,
        // 216 pt.
        this(new Length(x, unit), new Length(y, unit), new Length(width, unit), new Length(height, unit));

    }

    /**
     * This method creates a new rectangle having the argument margins to it's boundaries.
     *
     * @param left
     *            The left margin
     * @param bottom
     *            The bottom margin
     * @param right
     *            The right margin
     * @param top
     *            The top margin
     * @return The rectangle representing the boundaries
     */
    public static Rectangle fromEdges(Length left, Length bottom, Length right, Length top)
    {
        // Edges become a position and a size: left 10 pt and right 110 pt give x 10 and width 100.
        // If right is less than left, the width is negative.
        return new Rectangle(left, bottom, right.subtract(left), top.subtract(bottom));
    }

    /**
     * This method parses a rectangle instance from it's String representation.
     * 
     * @param value
     *            The textual representation
     * @return The parsed rectangle
     */
    public static Rectangle parse(String value)
    {
        // Reads x, y, width, height, not the four edges that fromEdges takes. Exactly four lengths
        // are required.
        Length[] array = Length.parseArray(value, 4);
        return new Rectangle(array[0], array[1], array[2], array[3]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Prints the position and then the size, the same order parse reads.
        return this.getPosition().toString() + " " + this.getSize().toString();
    }

    /**
     * This method returns a String representation of this rectangle in the specified unit.
     *
     * @param unit
     *            The unit
     * @return The textual representation
     */
    public String toString(Length.Units unit)
    {
        return this.getPosition().toString(unit) + " " + this.getSize().toString(unit);
    }

    /**
     * This method tests if this instance contains another rectangle.
     *
     * @param other
     *            The other rectangle
     * @return The containment
     */
    public boolean contains(Rectangle other)
    {
        // Both rectangles are normalized, so a negative width or height is compared by the area it
        // actually covers. The bounds are inclusive: a rectangle contains itself and any rectangle
        // that shares its edges from inside.
        Rectangle thisNorm = this.normalize();
        Rectangle otherNorm = other.normalize();

        return (thisNorm.getLeft().getValue() <= otherNorm.getLeft().getValue())
            && (thisNorm.getRight().getValue() >= otherNorm.getRight().getValue())
            && (thisNorm.getTop().getValue() >= otherNorm.getTop().getValue())
            && (thisNorm.getBottom().getValue() <= otherNorm.getBottom().getValue());
    }

    /**
     * This method normalized the rectangle boundaries by ensuring the size has a positive value.
     *
     * @return The normalized rectangle
     */
    private Rectangle normalize()
    {
        // For example, x 100 with width -40 gives left 60 and right 100, so the result has x 60
        // and width 40.
        double normalizedLeft = Math.min(this.getLeft().getValue(), this.getRight().getValue());
        double normalizedRight = Math.max(this.getLeft().getValue(), this.getRight().getValue());
        double normalizedBottom = Math.min(this.getBottom().getValue(), this.getTop().getValue());
        double normalizedTop = Math.max(this.getBottom().getValue(), this.getTop().getValue());

        return new Rectangle(normalizedLeft, normalizedBottom, normalizedRight - normalizedLeft, normalizedTop - normalizedBottom);
    }

    /**
     * This method returns the point defining the rectangle's bottom left corner.
     *
     * @return The position.
     */
    public Point getPosition()
    {
        return new Point(new Length(x, Length.Units.POINT), new Length(y, Length.Units.POINT));
    }

    /**
     * This method returns the rectangle size.
     *
     * @return The size.
     */
    public Size getSize()
    {
        return new Size(new Length(width, Length.Units.POINT), new Length(height, Length.Units.POINT));
    }

    /**
     * This method returns position of the left border of the rectangle.
     *
     * @return the left border value
     */
    public Length getLeft()
    {
        return this.getPosition().getX();
    }

    /**
     * This method returns position of the top border of the rectangle.
     *
     * @return the top border value
     */
    public Length getTop()
    {
        // Computed as y plus height; with a negative height this lies below getBottom.
        return this.getPosition().getY().add(this.getSize().getHeight());
    }

    /**
     * This method returns position of the right border of the rectangle.
     *
     * @return the right border value
     */
    public Length getRight()
    {
        return this.getPosition().getX().add(this.getSize().getWidth());
    }

    /**
     * This method returns position of the bottom border of the rectangle.
     *
     * @return the bottom border value
     */
    public Length getBottom()
    {
        return this.getPosition().getY();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if ((obj != null) && (obj instanceof Rectangle))
        {
            // Raw fields are compared, so a rectangle with a negative size and its normalized
            // equivalent are not equal.
            if (((Rectangle)obj).x != this.x)
            {
                return false;
            }
            if (((Rectangle)obj).y != this.y)
            {
                return false;
            }
            if (((Rectangle)obj).width != this.width)
            {
                return false;
            }
            if (((Rectangle)obj).height != this.height)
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
        return Objects.hash(x, y, width, height);
    }

}
