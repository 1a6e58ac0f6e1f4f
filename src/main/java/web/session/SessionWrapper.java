package web.session;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSStream;

import com.tom_roush.pdfbox.pdmodel.common.COSObjectable;
import com.tom_roush.pdfbox.pdmodel.common.PDStream;

public class SessionWrapper implements COSObjectable
{
    private PDStream session;

    /**
     * getHeaders returns the same session.getCOSObject() that the constructor has already written both
     * entries into.
     */
    protected SessionWrapper(PDStream session, COSName allowedNames)
    {
        this.session = session;
        session.getCOSObject().setName(COSName.TYPE, COSName.XOBJECT.getName());
        session.getCOSObject().setName(COSName.SUBTYPE, allowedNames.getName());
    }

    public final COSStream getHeaders()
    {
        return session.getCOSObject();
    }

    @Override
    public final COSBase getCOSObject()
    {
        return session.getCOSObject();
    }
}
