package engine.pdf;

import engine.Obj;

import java.io.IOException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * Engine stand-in for com.obbetra.pdf.SignatureField and its kinds: type 1 UnsignedSignatureField
 * (no value), 2 DocumentSignature, 3 DocumentTimestamp (/Type /DocTimeStamp or SubFilter
 * ETSI.RFC3161). Stored properties FieldName, PageNumber, BoundingBox, Name (the signature's /Name,
 * else the common name of the CMS signer's certificate) and Date (/M, for a timestamp the token's
 * time), read once from the PDFBox field.
 */
public class SignatureField extends Obj {
    /** The field in the document it was listed from. */
    public final PDSignatureField field;
    /** The signature value of the field, or null when unsigned. */
    public final PDSignature signature;

    public SignatureField(PDDocument pd, PDSignatureField field) {
        super(kind(field.getSignature()));
        this.field = field;
        this.signature = field.getSignature();
        set("FieldName", field.getFullyQualifiedName());
        List<PDAnnotationWidget> widgets = field.getWidgets();
        if (!widgets.isEmpty()) {
            PDAnnotationWidget widget = widgets.get(0);
            set("PageNumber", pageNumber(pd, widget));
            PDRectangle r = widget.getRectangle();
            if (r != null && r.getWidth() != 0 && r.getHeight() != 0 && !widget.isHidden()) {
                set("BoundingBox", new com.obbetra.geometry.units.Rectangle(r.getLowerLeftX(), r.getLowerLeftY(), r.getWidth(), r.getHeight()));
            }
        }
        if (signature != null) {
            CMSSignedData cms = cms(signature.getContents());
            set("Name", signature.getName() != null ? signature.getName() : signerName(cms));
            set("Date", type == 3 ? tokenTime(cms) : date(signature.getSignDate()));
        }
    }

    private static int kind(PDSignature signature) {
        if (signature == null) return 1;
        boolean timestamp = COSName.DOC_TIME_STAMP.getName().equals(signature.getCOSObject().getNameAsString(COSName.TYPE))
                || "ETSI.RFC3161".equals(signature.getSubFilter());
        return timestamp ? 3 : 2;
    }

    private static Integer pageNumber(PDDocument pd, PDAnnotationWidget widget) {
        PDPage page = widget.getPage();
        if (page != null && pd.getPages().indexOf(page) >= 0) return pd.getPages().indexOf(page) + 1;
        int number = 1;
        for (PDPage p : pd.getPages()) {
            try {
                for (PDAnnotation a : p.getAnnotations()) {
                    if (a.getCOSObject() == widget.getCOSObject()) return number;
                }
            } catch (IOException e) {
                // a page whose annotations cannot be read holds no findable widget
            }
            number++;
        }
        return null;
    }

    /** The CMS SignedData of /Contents (read as one DER object: the zero padding after it is left). */
    private static CMSSignedData cms(byte[] contents) {
        try {
            return contents == null || contents.length == 0 ? null : new CMSSignedData(ContentInfo.getInstance(new ASN1InputStream(contents).readObject()));
        } catch (Exception e) {
            return null;
        }
    }

    private static String signerName(CMSSignedData cms) {
        if (cms == null) return null;
        for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
            for (Object o : cms.getCertificates().getMatches(signer.getSID())) {
                RDN[] cn = ((X509CertificateHolder) o).getSubject().getRDNs(BCStyle.CN);
                if (cn.length > 0) return IETFUtils.valueToString(cn[0].getFirst().getValue());
            }
        }
        return null;
    }

    private static OffsetDateTime tokenTime(CMSSignedData cms) {
        try {
            return cms == null ? null : new TimeStampToken(cms).getTimeStampInfo().getGenTime().toInstant().atOffset(ZoneOffset.UTC);
        } catch (Exception e) {
            return null;
        }
    }

    private static OffsetDateTime date(Calendar c) {
        if (c == null) return null;
        return c.toInstant().atOffset(ZoneOffset.ofTotalSeconds(c.getTimeZone().getOffset(c.getTimeInMillis()) / 1000));
    }
}
