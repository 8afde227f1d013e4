/*
 * Wraps one integer conformance code and translates it to and from other forms. The two typed
 * constructors map a Version or PdfAVersion onto a code, and getVersion and getPdfA map a code
 * back. toString and parse go through two static lookup tables built once at class load, one from
 * code to text and one from text to code. conformsTo combines getPdfA and getVersion to decide
 * whether one conformance satisfies another.
 */
package com.obbetra.pdf;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents a PDF document conformance, e.g. PDF 1.7 or PDF/A-2b.
 */
public class Conformance {
    /**
     * Every code has to be a compile-time constant, because the switches below use these names as
     * case labels. The codes also have to be distinct, so that getVersion, getPdfA and both lookup
     * tables can tell them apart.
     */
    private static class COMPLIANCE {
        public static final int ePDF10 = 4096;
        public static final int ePDF11 = 4352;
        public static final int ePDF12 = 4608;
        public static final int ePDF13 = 4864;
        public static final int ePDF14 = 5120;
        public static final int ePDF15 = 5376;
        public static final int ePDF16 = 5632;
        public static final int ePDF17 = 5888;
        public static final int ePDF20 = 8192;

        public static final int ePDFA1b = 5121;
        public static final int ePDFA1a = 5122;
        public static final int ePDFA2b = 5889;
        public static final int ePDFA2u = 5890;
        public static final int ePDFA2a = 5891;
        public static final int ePDFA3b = 5905;
        public static final int ePDFA3u = 5906;
        public static final int ePDFA3a = 5907;
    }

    /**
     * The code can be any int when built through the int constructor. Only the codes listed in
     * COMPLIANCE are understood by getVersion, toString and the lookup tables.
     */
    private int value;

    /**
     * Creates a conformance from its internal value.
     *
     * @param value
     *            the conformance value
     */
    public Conformance(int value) {
        // No check is made here. A code outside COMPLIANCE still builds an object, and the first
        // call to getVersion or toString then throws IllegalArgumentException.
        this.value = value;
    }

    /**
     * Gets the internal value of this object.
     *
     * @return the conformance value
     */
    public int getValue() {
        return value;
    }

    /**
     * Gets a PDF version description (ISO 32000).
     */
    public static class Version implements Comparable<Version> {
        /**
         * No range check is made on major or minor. Only the Conformance(Version) constructor
         * rejects unsupported pairs.
         */
        private int major;
        private int minor;

        /**
         * Creates a PDF version.
         *
         * @param major the major version
         * @param minor the minor version
         */
        public Version(int major, int minor) {
            this.major = major;
            this.minor = minor;
        }

        /**
         * Gets the major version.
         */
        public int getMajor() {
            return major;
        }

        /**
         * Gets the minor version.
         */
        public int getMinor() {
            return minor;
        }

        /**
         * Creates the string representation of this version.
         */
        @Override
        public String toString() {
            // Prints only the numbers, so Version(1, 7) gives "1.7". That is not the "PDF 1.7"
            // text that Conformance.parse accepts.
            return String.format("%d.%d", major, minor);
        }

        @Override
        public boolean equals(Object other) {
            if (other == null || !(other instanceof Version))
                return false;
            if (((Version)other).major != major)
                return false;
            if (((Version)other).minor != minor)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal versions land in the same
            // hash bucket.
            return Objects.hash(major, minor);
        }

        @Override
        public int compareTo(Version o) {
            // Orders by major version first and then by minor version. For example, (2,0) against
            // (1,7) returns 1, and (1,4) against (1,7) returns 1 - ... that is, 4 - 7 = -3.
            if (major != o.major)
                return major - o.major;
            return minor - o.minor;
        }
    }

    /**
     * Gets a PDF/A version description.
     */
    public static class PdfAVersion implements Comparable<PdfAVersion> {
        private int part;
        private Level level;

        /**
         * Represents the conformance level without the part, e.g. B in
         * PDF/A-2b.
         */
        public enum Level {
            /**
             * Level B.
             */
            B(1),

            /**
             * Level U.
             */
            U(2),

            /**
             * Level A.
             */
            A(3);

            /**
             * The numbers rank B below U below A. compareTo and conformsTo rely on this ranking.
             */
            private int value;

            private Level(int value) {
                this.value = value;
            }

            /**
             * Internal value to create totally ordered set of values.
             */
            public int getValue() {
                return value;
            }

            /**
             * Creates the string representation of this level.
             */
            @Override
            public String toString() {
                // Gives the upper-case letter. PdfAVersion.toString lowercases it to build texts
                // such as "PDF/A-2b".
                switch (this) {
                case A:
                    return "A";
                case B:
                    return "B";
                case U:
                    return "U";
                default:
                    throw new IllegalArgumentException(String.format("Invalid PDF/A level %d.", value));
                }
            }
        }

        /**
         * Creates a PDF/A version.
         *
         * @param part the PDF/A part
         * @param level the conformance level
         */
        public PdfAVersion(int part, Level level) {
            this.part = part;
            this.level = level;
        }

        /**
         * Gets the PDF/A part.
         */
        public int getPart() {
            return part;
        }

        /**
         * Gets the PDF/A level.
         */
        public Level getLevel() {
            return level;
        }

        /**
         * Creates the string representation of this conformance.
         */
        @Override
        public String toString() {
            // For example, PdfAVersion(2, Level.B) gives "PDF/A-2b". This matches the key used in
            // the lookup table, so the result can be passed to Conformance.parse.
            return String.format("PDF/A-%d%s", part, level.toString().toLowerCase());
        }

        @Override
        public boolean equals(Object other) {
            if (other == null || !(other instanceof PdfAVersion))
                return false;
            if (((PdfAVersion)other).part != part)
                return false;
            // Comparing with != is enough here, because each enum constant exists only once.
            if (((PdfAVersion)other).level != level)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(part, level);
        }

        @Override
        public int compareTo(PdfAVersion o) {
            // Orders by part first and then by level rank. For example, 2b against 2a gives 1 - 3
            // = -2, so 2b sorts before 2a.
            if (part != o.part)
                return part - o.part;
            return level.getValue() - o.level.getValue();
        }
    }

    /**
     * Creates a PDF conformance object.
     *
     * @param version the PDF version
     */
    public Conformance(Version version) {
        // Only versions 1.0 to 1.7 and 2.0 are accepted. Any other pair, such as Version(1, 8),
        // throws "Invalid version 1.8."
        switch (version.getMajor()) {
        case 1:
            switch (version.getMinor()) {
            case 0:
                this.value = COMPLIANCE.ePDF10;
                break;
            case 1:
                this.value = COMPLIANCE.ePDF11;
                break;
            case 2:
                this.value = COMPLIANCE.ePDF12;
                break;
            case 3:
                this.value = COMPLIANCE.ePDF13;
                break;
            case 4:
                this.value = COMPLIANCE.ePDF14;
                break;
            case 5:
                this.value = COMPLIANCE.ePDF15;
                break;
            case 6:
                this.value = COMPLIANCE.ePDF16;
                break;
            case 7:
                this.value = COMPLIANCE.ePDF17;
                break;
            default:
                throw new IllegalArgumentException(String.format("Invalid version %s.", version.toString()));
            }
            break;
        case 2:
            switch (version.getMinor()) {
            case 0:
                this.value = COMPLIANCE.ePDF20;
                break;
            default:
                throw new IllegalArgumentException(String.format("Invalid version %s.", version.toString()));
            }
            break;
        default:
            throw new IllegalArgumentException(String.format("Invalid version %s.", version.toString()));
        }
    }

    /**
     * Creates a PDF conformance object.
     * @param pdfa the PDF/A version
     */
    public Conformance(PdfAVersion pdfa) {
        // Part 1 accepts only levels A and B. Parts 2 and 3 accept A, B and U. Any other part
        // number throws.
        switch (pdfa.getPart()) {
        case 1:
            switch (pdfa.getLevel()) {
            case A:
                this.value = COMPLIANCE.ePDFA1a;
                break;
            case B:
                this.value = COMPLIANCE.ePDFA1b;
                break;
            default:
                // A PDF/A-1 version with level U ends up here and is rejected.
                throw new IllegalArgumentException(String.format("Invalid PDF/A-1 level %s.", pdfa.getLevel().toString()));
            }
            break;
        case 2:
            switch (pdfa.getLevel()) {
            case A:
                this.value = COMPLIANCE.ePDFA2a;
                break;
            case B:
                this.value = COMPLIANCE.ePDFA2b;
                break;
            case U:
                this.value = COMPLIANCE.ePDFA2u;
                break;
            default:
                throw new IllegalArgumentException(String.format("Invalid PDF/A-2 level %s.", pdfa.getLevel().toString()));
            }
            break;
        case 3:
            switch (pdfa.getLevel()) {
            case A:
                this.value = COMPLIANCE.ePDFA3a;
                break;
            case B:
                this.value = COMPLIANCE.ePDFA3b;
                break;
            case U:
                this.value = COMPLIANCE.ePDFA3u;
                break;
            default:
                throw new IllegalArgumentException(String.format("Invalid PDF/A-3 level %s.", pdfa.getLevel().toString()));
            }
            break;
        default:
            throw new IllegalArgumentException(String.format("Invalid PDF/A part %d.", pdfa.getPart()));
        }
    }

    /**
     * Creates the equivalent PDF version.
     */
    public Version getVersion() {
        // PDF/A codes map to the PDF version they sit on. PDF/A-1 codes give 1.4, and PDF/A-2 and
        // PDF/A-3 codes give 1.7. A code not listed throws IllegalArgumentException.
        switch (value) {
        case COMPLIANCE.ePDF10:
            return new Version(1, 0);
        case COMPLIANCE.ePDF11:
            return new Version(1, 1);
        case COMPLIANCE.ePDF12:
            return new Version(1, 2);
        case COMPLIANCE.ePDF13:
            return new Version(1, 3);
        case COMPLIANCE.ePDF14:
        case COMPLIANCE.ePDFA1a:
        case COMPLIANCE.ePDFA1b:
            return new Version(1, 4);
        case COMPLIANCE.ePDF15:
            return new Version(1, 5);
        case COMPLIANCE.ePDF16:
            return new Version(1, 6);
        case COMPLIANCE.ePDF17:
        case COMPLIANCE.ePDFA2a:
        case COMPLIANCE.ePDFA2b:
        case COMPLIANCE.ePDFA2u:
        case COMPLIANCE.ePDFA3a:
        case COMPLIANCE.ePDFA3b:
        case COMPLIANCE.ePDFA3u:
            return new Version(1, 7);
        case COMPLIANCE.ePDF20:
            return new Version(2, 0);
        default:
            throw new IllegalArgumentException(String.format("Invalid conformance %d.", value));
        }
    }

    /**
     * Creates the equivalent PDF/A version.
     *
     * @return the corresponding PDF/A version or {@code null} if no such
     * object exists
     */
    public PdfAVersion getPdfA() {
        // Returns null both for plain PDF codes and for any code not listed. Callers therefore
        // cannot tell the two cases apart from the result alone.
        switch (value) {
        case COMPLIANCE.ePDFA1a:
            return new PdfAVersion(1, PdfAVersion.Level.A);
        case COMPLIANCE.ePDFA1b:
            return new PdfAVersion(1, PdfAVersion.Level.B);
        case COMPLIANCE.ePDFA2a:
            return new PdfAVersion(2, PdfAVersion.Level.A);
        case COMPLIANCE.ePDFA2b:
            return new PdfAVersion(2, PdfAVersion.Level.B);
        case COMPLIANCE.ePDFA2u:
            return new PdfAVersion(2, PdfAVersion.Level.U);
        case COMPLIANCE.ePDFA3a:
            return new PdfAVersion(3, PdfAVersion.Level.A);
        case COMPLIANCE.ePDFA3b:
            return new PdfAVersion(3, PdfAVersion.Level.B);
        case COMPLIANCE.ePDFA3u:
            return new PdfAVersion(3, PdfAVersion.Level.U);
        default:
            return null;
        }
    }

    /**
     * Checks if this conformance is at least as restrictive as <code>other</code>.
     *
     * @param other the other conformance
     * @return <code>true</code> if both have the same PDF/A part with this level
     * at least as high, or neither is PDF/A and both have the same PDF version
     */
    public boolean conformsTo(Conformance other) {
        // If other is null, the call to other.getPdfA() throws NullPointerException. Worked
        // examples: PDF/A-2a conforms to PDF/A-2b because the parts match and 3 >= 1, but the
        // reverse is false. PDF/A-2b does not conform to PDF/A-3b, because the parts differ.
        PdfAVersion pdfA = getPdfA();
        PdfAVersion otherPdfA = other.getPdfA();
        if (pdfA != null) {
            if (otherPdfA != null) {
                return pdfA.part == otherPdfA.part && pdfA.level.getValue() >= otherPdfA.level.getValue();
            }
            // A PDF/A conformance satisfies a plain PDF one only when the underlying versions are
            // equal. For example, PDF/A-1b conforms to PDF 1.4 but not to PDF 1.7.
            return getVersion().equals(other.getVersion());
        } else {
            // A plain PDF conformance never satisfies a PDF/A one. Between two plain versions the
            // match must be exact, so PDF 1.7 does not conform to PDF 1.4.
            if (otherPdfA != null)
                return false;
            return getVersion().equals(other.getVersion());
        }
    }

    /**
     * Maps each code to its display text, covering all seventeen COMPLIANCE codes. The anonymous
     * subclass fills the map in its initializer before it is wrapped read-only.
     */
    private static Map<Integer, String> toString = Collections.unmodifiableMap(new ConcurrentHashMap<Integer, String>() {
        {
            put(COMPLIANCE.ePDFA2a, "PDF/A-2a");
            put(COMPLIANCE.ePDFA2b, "PDF/A-2b");
            put(COMPLIANCE.ePDFA2u, "PDF/A-2u");
            put(COMPLIANCE.ePDFA3a, "PDF/A-3a");
            put(COMPLIANCE.ePDFA3b, "PDF/A-3b");
            put(COMPLIANCE.ePDFA3u, "PDF/A-3u");
            put(COMPLIANCE.ePDFA1a, "PDF/A-1a");
            put(COMPLIANCE.ePDFA1b, "PDF/A-1b");
            put(COMPLIANCE.ePDF14, "PDF 1.4");
            put(COMPLIANCE.ePDF15, "PDF 1.5");
            put(COMPLIANCE.ePDF16, "PDF 1.6");
            put(COMPLIANCE.ePDF17, "PDF 1.7");
            put(COMPLIANCE.ePDF20, "PDF 2.0");
            put(COMPLIANCE.ePDF10, "PDF 1.0");
            put(COMPLIANCE.ePDF11, "PDF 1.1");
            put(COMPLIANCE.ePDF12, "PDF 1.2");
            put(COMPLIANCE.ePDF13, "PDF 1.3");
        }
    });

    /**
     * This is the reverse of the toString table and serves parse.
     */
    private static Map<String, Integer> conformances;

    static {
        // Static initializers run in the order they appear in the source. The toString table is
        // therefore already filled when this loop reads it; if the block were moved above that
        // field, the loop would hit a null map.
        Map<String, Integer> conformancesMap = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, String> entry : toString.entrySet()) {
            conformancesMap.put(entry.getValue(), entry.getKey());
        }
        conformances = Collections.unmodifiableMap(conformancesMap);
    }

    /**
     * Creates the string representation of this conformance.
     */
    @Override
    public String toString() {
        // Codes without an entry in the table, such as any value outside COMPLIANCE, throw instead
        // of returning a fallback text.
        String result = toString.get(value);
        if (result == null) {
            throw new IllegalArgumentException(String.format("Invalid conformance %d.", value));
        }
        return result;
    }

    /**
     * Parses a string description to get a conformance.
     */
    public static Conformance parse(String conformance) {
        // Lookup is exact and case-sensitive. "PDF/A-2b" is accepted, while "pdf/a-2b" or "PDF 1.7
        // " with a trailing space throws. A null argument throws NullPointerException from
        // ConcurrentHashMap.get.
        Integer result = conformances.get(conformance);
        if (result == null) {
            throw new IllegalArgumentException(String.format("Invalid conformance %s.", conformance));
        }
        return new Conformance(result);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !(other instanceof Conformance))
            return false;
        // Equality depends only on the code. Two objects built through different constructors are
        // equal when they produce the same code.
        return ((Conformance)other).value == value;
    }

    @Override
    public int hashCode() {
        // Uses the code itself as the hash, which agrees with equals.
        return value;
    }
}
