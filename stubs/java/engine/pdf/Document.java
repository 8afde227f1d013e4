package engine.pdf;

import engine.Bridge;
import engine.Fail;
import engine.Obj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

/**
 * Engine stand-in for com.obbetra.pdf.Document: a PDF opened with Apache PDFBox over the bytes it
 * was read from. Also the shared save step that every operation writing a PDF uses.
 */
public class Document extends Obj {
    /** The file's bytes as read or written. */
    public final byte[] bytes;
    /** The password it was opened with, or null. */
    public final String password;
    /** The parsed document; null once closed. */
    public PDDocument pd;

    public Document(int type, byte[] bytes, String password) {
        super(type);
        this.bytes = bytes;
        this.password = password;
        this.pd = parse(bytes, password);
    }

    /** Parses PDF bytes: a wrong password fails with code 17, bytes that are no PDF with code 16. */
    public static PDDocument parse(byte[] bytes, String password) {
        try {
            return Loader.loadPDF(bytes, password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            throw new Fail(17, "The password is missing or wrong.");
        } catch (IOException e) {
            throw new Fail(16, "The file is no readable PDF: " + e.getMessage());
        }
    }

    /** The open document of a handle; a closed one fails with code 2. */
    public static Document of(long handle) {
        Document d = Bridge.object(handle, Document.class);
        if (d.pd == null) throw new Fail(2, "The document has been closed.");
        return d;
    }

    public static long openNative(com.obbetra.sys.Stream stream, String password) {
        Bridge.requireLicense();
        return Bridge.handle(new Document(0, Bridge.readAll(stream), password));
    }

    public static int getPageCountNative(long handle) {
        return of(handle).pd.getNumberOfPages();
    }

    public static boolean close(long handle) {
        Document d = Bridge.object(handle, Document.class);
        try {
            if (d.pd != null) d.pd.close();
        } catch (IOException e) {
            throw new Fail(4, e.getMessage());
        } finally {
            d.pd = null;
            Bridge.release(handle);
        }
        return true;
    }

    /**
     * The shared save step: applies the output options (a pdf.OutputOptions engine object, or null)
     * to pd, saves it, writes the bytes to out and answers a document opened over them.
     */
    public static Document save(PDDocument pd, Obj outputOptions, com.obbetra.sys.Stream out) {
        String password = null;
        try {
            Obj encryption = outputOptions == null ? null : outputOptions.get("Encryption");
            pd.setAllSecurityToBeRemoved(true);
            if (encryption != null) {
                pd.setAllSecurityToBeRemoved(false);
                String owner = encryption.get("OwnerPassword");
                String user = encryption.get("UserPassword");
                int flags = encryption.get("Permissions", 0);
                AccessPermission ap = new AccessPermission(owner == null ? ~0 : flags | 0xFFFFF0C0);
                StandardProtectionPolicy policy = new StandardProtectionPolicy(owner == null ? "" : owner, user == null ? "" : user, ap);
                policy.setEncryptionKeyLength(256);
                pd.protect(policy);
                password = user;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            pd.save(buffer);
            byte[] bytes = buffer.toByteArray();
            Bridge.writeAll(out, bytes);
            return new Document(0, bytes, password);
        } catch (IOException e) {
            throw new Fail(4, "The document cannot be written: " + e.getMessage());
        }
    }
}
