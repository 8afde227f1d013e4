package engine.sign;

import engine.Bridge;
import engine.Fail;
import engine.pdf.Document;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Engine stand-in for com.obbetra.sign.PreparedDocument (type 1 of pdf.Document): a document whose
 * newest signature has reserved but empty contents; its hash is the digest of that signature's byte
 * range (digests by BouncyCastle).
 */
public class PreparedDocument extends Document {
    private static final String[] DIGESTS = {null, "MD5", "RIPEMD160", "SHA-1", "SHA-256", "SHA-384", "SHA-512", "SHA3-256", "SHA3-384", "SHA3-512"};
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    public PreparedDocument(byte[] bytes, String password) {
        super(1, bytes, password);
    }

    public static byte[] getHashNative(long handle, int algorithm) {
        PreparedDocument doc = Bridge.object(handle, PreparedDocument.class);
        int[] range = range(doc);
        if (range == null) throw new Fail(2, "The document has no prepared signature.");
        if (algorithm < 1 || algorithm >= DIGESTS.length) throw new Fail(3, "Unknown hash algorithm " + algorithm + ".");
        try {
            return MessageDigest.getInstance(DIGESTS[algorithm], BC).digest(content(doc.bytes, range));
        } catch (NoSuchAlgorithmException e) {
            throw new Fail(1, "Hash algorithm " + DIGESTS[algorithm] + " is not supported.");
        }
    }

    /** The byte range of doc's prepared signature (the last one with empty contents), or null. */
    static int[] range(Document doc) {
        int[] found = null;
        for (PDSignature sig : doc.pd.getSignatureDictionaries()) {
            int[] range = sig.getByteRange();
            boolean empty = true;
            for (byte b : sig.getContents()) {
                empty &= b == 0;
            }
            if (empty && range.length == 4 && (found == null || range[1] > found[1])) found = range;
        }
        return found;
    }

    /** The signed bytes of a byte range. */
    static byte[] content(byte[] bytes, int[] range) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bytes, range[0], range[1]);
        out.write(bytes, range[2], range[3]);
        return out.toByteArray();
    }
}
