package com.obbetra.geometry.units;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents a distance in 2d improved.
 * 
 */
public class Length
    implements Comparable<Length>
{

    /**
     * This enumeration defines various units of measurement for linear distances in 2d improved.
     * 
     */
    public enum Units
    {
        /**
         * This is the meter unit of measurement
         * 
         */
        METRE("m"),

        /**
         * This is the point unit of measurement
         * 
         */
        POINT("pt"),

        /**
         * This is the prototypical kilometer unit of measurement
         * 
         */
        KILOMETRE("km"),
        /**
         * This is the centimeter unit of measurement
         * 
         */
        CENTIMETRE("cm"),
        /**
         * This is the millimeter unit of measurement
         * 
         */
        MILLIMETRE("mm"),
        /**
         * This is the inch unit of measurement
         * 
         */
        INCH("in");

        /**
         * This is the unit symbol
         */
        private String unit;

        /**
         * This is the mapping between the unit Strings and the Units enumeration
         */
        private static final Map<String, Units> symbols;
        static
        {
            // Runs after every constant exists, so each getSymbol value is already set. All
            // symbols are lowercase and distinct, so the case-folded lookup in get maps each
            // symbol to exactly one unit.
            Map<String, Units> m = new ConcurrentHashMap<>();

            for (Units instance : Units.values())
            {
                m.put(instance.getSymbol(), instance);
            }

            symbols = Collections.unmodifiableMap(m);
        }

        /**
         * Constructs the Units information
         *
         * @param unit
         *            The unit symbol
         */
        private Units(String unit)
        {
            this.unit = unit;
        }

        /**
         * This method returns the String symbol associated with this instance
         *
         * @return The String symbol
         */
        public String getSymbol()
        {
            return this.unit;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            return getSymbol();
        }

        /**
         * This method returns the enumeration value for the specified unit symbol.
         *
         * @param symbol
         *            The symbol whose value is to be returned
         * @return The corresponding instance of Units
         */
        public static Units get(String symbol)
        {
            // The input is lowercased before lookup, so "MM" and "mm" both give MILLIMETRE. A null
            // symbol throws NullPointerException here.
            Units u = symbols.get(symbol.toLowerCase());

            // parse relies on this exception when the unit suffix is unknown or absent.
            if (u == null)
            {
                throw new IllegalArgumentException(String.format("Invalid unit symbol %s.", symbol));
            }

            return u;
        }
    }

    /**
     * This constructor creates an instance of this class
     *
     * @param value
     *            The quantity
     * @param unit
     *            The unit
     */
    public Length(double value, Units unit)
    {
        // Every length is stored in points at 72 per inch. A millimetre is 72 / 25.4 = 2.8346...
        // points, so 10 mm becomes about 28.35 pt. A null unit throws NullPointerException from
        // the switch.
        switch (unit)
        {
            case POINT:
                points = value;
                break;
            case METRE:
                points = value * 2834.6456692913384;
                break;
            case KILOMETRE:
                points = value * 2.8346456692913384E06;
                break;
            case CENTIMETRE:
                points = value * 28.346456692913385;
                break;
            case MILLIMETRE:
                points = value * 2.8346456692913384;
                break;
            case INCH:
                points = value * 72d;
                break;
            default:
                throw new IllegalArgumentException(String.format("Invalid unit %s.", unit));
        }
    }

    /**
     * This method expresses this instance in a particular length unit of measurement.
     *
     * @param unit
     *            The unit
     * @return The resulting length value
     */
    public double to(Units unit)
    {
        // Divides by the same factors the constructor multiplies by, so converting in and back out
        // of one unit returns the input up to double rounding.
        switch (unit)
        {
            case POINT:
                return points;
            case METRE:
                return points / 2834.6456692913384;
            case KILOMETRE:
                return points / 2.8346456692913384E06;
            case CENTIMETRE:
                return points / 28.346456692913385;
            case MILLIMETRE:
                return points / 2.8346456692913384;
            case INCH:
                return points / 72d;
            default:
                throw new IllegalArgumentException(String.format("Invalid unit %s.", unit));
        }
    }

    /**
     * This constant defines zero length.
     */
    public static final Length ZERO = new Length(0.0);

    /**
     * This constant defines the maximum double precision floating point number
     */
    public static final Length MAX_VALUE = new Length(java.lang.Double.MAX_VALUE);

    /**
     * This is the internal representation of a length, always in points
     */
    private double points;

    /**
     * This constructor creates an instance of this class
     *
     * @param points
     *            The number of points represented by this length
     */
    public Length(double points)
    {
        this.points = points;
    }

    /**
     * This method returns the numerical value associated with the length. Note that the value is in points.
     *
     * @return the value
     */
    public double getValue()
    {
        return this.points;
    }

    /**
     * This method parses a number from it's String representation.
     * 
     * @param value
     *            The textual representation
     * @return The parsed number
     */
    public static Length parse(String value)
    {
        // Only digits, '.' and '-' count as the number. A leading '+' or letter leaves the number
        // empty, and Double.parseDouble throws NumberFormatException. "1.0E-4mm" reads 1.0 and
        // then fails on the unit "e-4mm".
        int i = 0;

        while (i < value.length()
            && (Character.isDigit(value.charAt(i)) || value.charAt(i) == '.' || value.charAt(i) == '-'))
        {
            i++;
        }

        double val = Double.parseDouble(value.substring(0, i));
        // Zero returns the shared ZERO before the unit is looked up, so "0" needs no unit, and
        // "-0mm" gives positive zero.
        if (val == 0)
        {
            return ZERO;
        }
        // The unit text is trimmed, so "12 mm" parses when passed here directly. parseArray would
        // split it into two tokens instead.
        return new Length(val, Units.get(value.substring(i, value.length()).trim()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // Picks metres, centimetres or millimetres by size, so 0.5 m prints as "50.0cm". Negative
        // lengths always fall through to the millimetre branch.
        double metre = this.to(Units.METRE);

        if (metre >= 1)
        {
            return String.valueOf(metre) + "m";
        }
        else if (metre >= 0.01)
        {
            return String.valueOf(metre * 100) + "cm";
        }
        else
        {
            return String.valueOf(metre * 1000) + "mm";
        }
    }

    /**
     * This method returns a String representation of this distance in the specified unit.
     *
     * @param unit
     *            The unit
     * @return The textual representation
     */
    public String toString(Units unit)
    {
        return String.valueOf(this.to(unit)) + unit.getSymbol();
    }

    /**
     * This method parses a String list of distances from it's String representation.
     * 
     * @param value
     *            The textual representation
     * @param size
     *            the number of values to be parsed
     * @return The parsed array of Distances
     */
    public static Length[] parseArray(String value, int size)
    {
        Length[] arr = parseArray(value);

        // Every token is parsed before the count is checked, so a malformed token is reported
        // ahead of a wrong count.
        if (arr.length != size)
        {
            throw new IllegalArgumentException("value must contain exactly " + size + " components");
        }

        return arr;
    }

    /**
     * This method parses a String array of distances from it's String representation.
     * 
     * @param value
     *            The textual representation
     * @return The parsed array of Distances
     */
    public static Length[] parseArray(String value)
    {
        ArrayList<Length> lengthArray = new ArrayList<>();

        // Tokens are split on any run of whitespace after trimming. Blank input yields one empty
        // token, which parse rejects.
        for (String string : value.trim().split("\\s+"))
        {
            lengthArray.add(parse(string));
        }

        return lengthArray.toArray(new Length[lengthArray.size()]);
    }

    /**
     * This method adds a length instance to this instance and returns a new instance representing the argument sum.
     *
     * @param addend
     *            the number to be added
     * @return The resulting number
     */
    public Length add(Length addend)
    {
        // Returns a new instance; neither operand is modified.
        return new Length(points + addend.points);
    }

    /**
     * This method subtracts a length instance form this instance and returns a new instance representing the argument
     * difference.
     *
     * @param subtrahend
     *            the number to be subtracted
     * @return The resulting number
     */
    public Length subtract(Length subtrahend)
    {
        return new Length(points - subtrahend.points);
    }

    /**
     * This method multiplies this length by the argument multiplicand and returns a new instance representing the
     * argument product.
     *
     * @param multiplicand
     *            the number to be multiplied
     * @return The resulting number
     */
    public Length multiply(double multiplicand)
    {
        return new Length(points * multiplicand);
    }

    /**
     * This method divides the length by the argument divisor
     *
     * @param divisor
     *            the number to be divided by
     * @return The resulting number
     */
    public Length divide(double divisor)
    {
        // This is plain double division, so a zero divisor gives infinity or NaN rather than an
        // exception.
        return new Length(points / divisor);
    }

    /**
     * This method divides this length by the argument divisor and returns the quotient.
     *
     * @param divisor
     *            the number to be divided by
     * @return The resulting number
     */
    public double divide(Length divisor)
    {
        return points / divisor.points;
    }

    /**
     * This method returns the lesser of two length instances.
     *
     * @param lhs
     *            The first number
     * @param rhs
     *            The second number
     * @return The lesser of the two
     */
    public static Length min(Length lhs, Length rhs)
    {
        // Always builds a new instance rather than returning one of the arguments. A NaN argument
        // gives NaN.
        return new Length(Math.min(lhs.points, rhs.points));
    }

    /**
     * This method returns the greater of two length instances.
     *
     * @param lhs
     *            The first number
     * @param rhs
     *            The second number
     * @return The greater of the two
     */
    public static Length max(Length lhs, Length rhs)
    {
        return new Length(Math.max(lhs.points, rhs.points));
    }

    /**
     * This method returns the absolute value of a length.
     *
     * @param length
     *            the argument length
     * @return the absolute value of the length
     */
    public static Length abs(Length length)
    {
        return new Length(Math.abs(length.points));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        if ((obj != null) && (obj instanceof Length))
        {
            // Compares point values exactly. Lengths built from different units are equal only
            // when their conversions produce the same double.
            return ((Length)obj).points == points;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(points);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Length o)
    {
        // Double.compare orders NaN above every other value and -0.0 below 0.0.
        return Double.compare(this.points, o.points);
    }

}
