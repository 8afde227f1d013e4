package engine.pdfvalidator;

import engine.Bridge;
import engine.Fail;
import engine.pdf.Document;
import engine.pdfa.validation.Check;

import com.obbetra.pdfa.validation.ErrorCategory;
import com.obbetra.pdfvalidator.PdfError;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Engine stand-in for the older validator library's com.obbetra.pdfvalidator.PdfValidatorAPI. Its
 * natives are instance natives: each wrapper keeps its state's handle in its _handle field, as the
 * native library does. The check is the shared validation core (Check, on veraPDF). No licence
 * service: setLicenseKey refuses every key, and open needs the stand-in's licence.
 */
public final class PdfValidatorAPI {
    private static final Field HANDLE;

    static {
        try {
            HANDLE = com.obbetra.pdfvalidator.PdfValidatorAPI.class.getDeclaredField("_handle");
            HANDLE.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private PdfValidatorAPI() {
    }

    /** One wrapper's state. */
    static final class State {
        byte[] bytes;
        PDDocument pd;
        int mode;
        int errorCode;
        int compliance;
        List<PdfError> errors = new ArrayList<>();
        int next;
        boolean stopOnError;
        int reportingLevel = 1;
        boolean noTempFiles;
    }

    public static void initialize(String minPdfAPIVersion) {
    }

    public static boolean setLicenseKey(String key) {
        throw new Fail(12, "The license key is refused: the engine stand-in has no license service.");
    }

    public static boolean getLicenseIsValid() {
        return Bridge.isLicenseValid();
    }

    private static State state(Object self) {
        try {
            return Bridge.object(HANDLE.getLong(self), State.class);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs an operation, keeping its error code for getErrorCode. */
    private static <T> T run(Object self, Supplier<T> operation) {
        State s = state(self);
        try {
            s.errorCode = 0;
            return operation.get();
        } catch (Fail f) {
            s.errorCode = f.code;
            throw f;
        }
    }

    public static boolean createObject(com.obbetra.pdfvalidator.PdfValidatorAPI self) throws IllegalAccessException {
        HANDLE.setLong(self, Bridge.handle(new State()));
        return true;
    }

    public static void destroyObject(com.obbetra.pdfvalidator.PdfValidatorAPI self) throws IllegalAccessException {
        long h = HANDLE.getLong(self);
        if (h == 0) return;
        close(self);
        Bridge.release(h);
        HANDLE.setLong(self, 0);
    }

    public static boolean open(com.obbetra.pdfvalidator.PdfValidatorAPI self, String inputFile, String pdfPassword, int validationMode) {
        return run(self, () -> {
            Bridge.requireLicense();
            try {
                return open(state(self), Files.readAllBytes(Path.of(inputFile)), pdfPassword, validationMode);
            } catch (NoSuchFileException e) {
                throw new Fail(5, "The file " + inputFile + " does not exist.");
            } catch (IOException e) {
                throw new Fail(4, e.getMessage());
            }
        });
    }

    public static boolean open(com.obbetra.pdfvalidator.PdfValidatorAPI self, byte[] inputBuffer, String pdfPassword, int validationMode) {
        return run(self, () -> {
            Bridge.requireLicense();
            if (inputBuffer == null) throw new Fail(3, "The input buffer must not be null.");
            return open(state(self), inputBuffer, pdfPassword, validationMode);
        });
    }

    public static boolean open(com.obbetra.pdfvalidator.PdfValidatorAPI self, com.obbetra.sys.Stream inputStream, String pdfPassword, int validationMode) {
        return run(self, () -> {
            Bridge.requireLicense();
            return open(state(self), Bridge.readAll(inputStream), pdfPassword, validationMode);
        });
    }

    private static boolean open(State s, byte[] bytes, String password, int mode) {
        if (mode != 0) Check.requirePdfA(mode);
        PDDocument pd = Document.parse(bytes, password);
        closeDocument(s);
        s.bytes = bytes;
        s.pd = pd;
        s.mode = mode;
        s.compliance = mode != 0 ? mode : orZero(Check.claimed(pd));
        return true;
    }

    private static int orZero(Integer value) {
        return value == null ? 0 : value;
    }

    public static boolean close(com.obbetra.pdfvalidator.PdfValidatorAPI self) {
        return run(self, () -> closeDocument(state(self)));
    }

    private static boolean closeDocument(State s) {
        try {
            if (s.pd != null) s.pd.close();
        } catch (IOException e) {
            throw new Fail(4, e.getMessage());
        } finally {
            s.pd = null;
            s.bytes = null;
            s.errors.clear();
            s.next = 0;
        }
        return true;
    }

    /** Validates the open document: true if it conforms; otherwise its findings are kept (error code 18). */
    public static boolean validate(com.obbetra.pdfvalidator.PdfValidatorAPI self) {
        State s = state(self);
        return run(self, () -> {
            if (s.pd == null) throw new Fail(2, "No document is open.");
            Check.Report report = Check.check(s.bytes, s.pd, s.mode != 0 ? s.mode : null);
            s.compliance = orZero(report.conformance);
            s.errors.clear();
            s.next = 0;
            for (Check.Finding f : report.findings) {
                s.errors.add(new PdfError(f.category, f.message, f.page));
                if (s.stopOnError) break;
            }
            if (!report.conforming) s.errorCode = 18;
            return report.conforming;
        });
    }

    public static PdfError getFirstError(com.obbetra.pdfvalidator.PdfValidatorAPI self) {
        state(self).next = 0;
        return getNextError(self);
    }

    public static PdfError getNextError(com.obbetra.pdfvalidator.PdfValidatorAPI self) {
        State s = state(self);
        return s.next < s.errors.size() ? s.errors.get(s.next++) : null;
    }

    public static int getErrorCode(com.obbetra.pdfvalidator.PdfValidatorAPI self) {
        return state(self).errorCode;
    }

    public static void setStopOnError(com.obbetra.pdfvalidator.PdfValidatorAPI self, boolean stop) {
        state(self).stopOnError = stop;
    }

    public static boolean getStopOnError(com.obbetra.pdfvalidator.PdfValidatorAPI self) {
        return state(self).stopOnError;
    }

    public static void setReportingLevel(com.obbetra.pdfvalidator.PdfValidatorAPI self, int level) {
        state(self).reportingLevel = level;
    }

    public static int getReportingLevel(com.obbetra.pdfvalidator.PdfValidatorAPI self) {
        return state(self).reportingLevel;
    }

    /** The categories (ErrorCategory bits) of the last validation's findings. */
    public static int getCategories(com.obbetra.pdfvalidator.PdfValidatorAPI self) {
        int categories = 0;
        for (PdfError e : state(self).errors) categories |= e.getErrorCode();
        return categories;
    }

    /** The text of a category bit (an ErrorCategory value), e.g. "unsupported annotation". */
    public static String getCategoryText(com.obbetra.pdfvalidator.PdfValidatorAPI self, int category) {
        return run(self, () -> {
            try {
                return ErrorCategory.fromValue(category).name().replace('_', ' ').toLowerCase(Locale.ROOT);
            } catch (IllegalArgumentException e) {
                throw new Fail(3, e.getMessage());
            }
        });
    }

    /** The conformance (a Conformance value) the document is validated against; 0 if none. */
    public static int getCompliance(com.obbetra.pdfvalidator.PdfValidatorAPI self) {
        return state(self).compliance;
    }

    public static void setNoTempFiles(com.obbetra.pdfvalidator.PdfValidatorAPI self, boolean noTempFiles) {
        state(self).noTempFiles = noTempFiles;
    }

    public static boolean getNoTempFiles(com.obbetra.pdfvalidator.PdfValidatorAPI self) {
        return state(self).noTempFiles;
    }
}
