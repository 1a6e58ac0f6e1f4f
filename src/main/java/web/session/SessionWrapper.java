/*
 * Wraps a PDF stream as an XObject: the constructor writes Type XObject and the caller's Subtype
 * into the stream's dictionary, and both accessors return that same underlying COSStream.
 */
package web.session;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSStream;

import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;
import com.tom_roush.pdfbox.pdmodel.common.PDStream;

public class SessionWrapper implements COSObjectable
{
    private PDStream stream;

    /**
     * getCOSStream returns the same stream.getCOSObject() that the constructor has already written both
     * entries into.
     */
    protected SessionWrapper(PDStream stream, COSName subtype)
    {
        this.stream = stream;
        stream.getCOSObject().setName(COSName.TYPE, COSName.XOBJECT.getName());
        // Subtype must be non-null, since its name is read here; writing it replaces any Subtype
        // entry the stream already had.
        stream.getCOSObject().setName(COSName.SUBTYPE, subtype.getName());
    }

    public final COSStream getCOSStream()
    {
        return stream.getCOSObject();
    }

    @Override
    public final COSBase getCOSObject()
    {
        return stream.getCOSObject();
    }
}
