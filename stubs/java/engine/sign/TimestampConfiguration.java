package engine.sign;

import engine.Fail;
import engine.Http;
import engine.HttpClientHandler;
import engine.Obj;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;

/**
 * Engine stand-in for every com.obbetra.sign.TimestampConfiguration (type codes as
 * SignatureConfiguration's). Each provider gets the RFC 3161 token its own way.
 */
public abstract class TimestampConfiguration extends Obj {
    protected TimestampConfiguration(int type) {
        super(type);
    }

    /** An RFC 3161 timestamp token (a CMS SignedData) over content (the byte range). */
    public abstract byte[] timestamp(byte[] content) throws Exception;

    public int estimatedSize() {
        return 32768;
    }

    /**
     * An RFC 3161 token over content (SHA-256 imprint) from the timestamp authority at url, asked
     * through the engine's HTTP client (the SDK's proxy; handler's TLS settings, null: the SDK's).
     * No URL fails with code 2; an unreachable authority or a refused or invalid answer with code 24.
     */
    public static byte[] fromAuthority(String url, byte[] content, HttpClientHandler handler) throws Exception {
        if (url == null) throw new Fail(2, "No timestamp URL is set.");
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        generator.setCertReq(true);
        TimeStampRequest request = generator.generate(TSPAlgorithms.SHA256, MessageDigest.getInstance("SHA-256").digest(content),
                new BigInteger(64, new SecureRandom()));
        byte[] answer = Http.request(URI.create(url), "application/timestamp-query", request.getEncoded(), handler);
        try {
            TimeStampResponse response = new TimeStampResponse(answer);
            response.validate(request);
            if (response.getTimeStampToken() == null) throw new Fail(24, "The timestamp authority refused: " + response.getStatusString());
            return response.getTimeStampToken().getEncoded();
        } catch (TSPException | IOException e) {
            throw new Fail(24, "The timestamp authority's answer is not valid: " + e.getMessage(), e);
        }
    }
}
