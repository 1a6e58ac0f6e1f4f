package so;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import app.io.CountingInputStream;

import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSStream;
import com.tom_roush.pdfbox.pdmodel.common.PDStream;

import constraints.NotEmpty;

import errors.ErrorCodes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.SecureLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import validation.BooleanArrayValidator;
import validation.ByteArrayValidator;
import validation.CharArrayValidator;
import validation.DoubleArrayValidator;
import validation.FloatArrayValidator;
import validation.IntArrayValidator;
import validation.LongArrayValidator;
import validation.ObjectArrayValidator;
import validation.ShortArrayValidator;
import validator.ConstraintChecker;

import web.session.SessionWrapper;

/** The plain jobs of the small library copies. */
@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @NotEmpty
    private int[] ids;

    /** Each NotEmpty array validator fails an empty array only, and reports the resolved message. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void arrayValidatorsRejectOnlyEmptyArrays() throws Exception {
        NotEmpty notEmpty = getClass().getDeclaredField("ids").getAnnotation(NotEmpty.class);
        Object[][] cases = {
            {new BooleanArrayValidator(), new boolean[0], new boolean[1]}, {new ByteArrayValidator(), new byte[0], new byte[1]},
            {new CharArrayValidator(), new char[0], new char[1]}, {new DoubleArrayValidator(), new double[0], new double[1]},
            {new FloatArrayValidator(), new float[0], new float[1]}, {new IntArrayValidator(), new int[0], new int[1]},
            {new LongArrayValidator(), new long[0], new long[1]}, {new ShortArrayValidator(), new short[0], new short[1]},
            {new ObjectArrayValidator(), new Object[0], new Object[1]},
        };
        for (Object[] c : cases) {
            ConstraintChecker checker = (ConstraintChecker) c[0];
            checker.initialize("ids", notEmpty);
            String name = checker.getClass().getSimpleName();
            assertFalse(name, checker.isValid(c[1]));
            assertTrue(name, checker.isValid(c[2]));
            assertTrue(name, checker.isValid(null));
            assertEquals("ids must not be empty", checker.getMessage());
        }
    }

    /** Logs carry the marked tag; masking hides every second letter or digit; empty messages are dropped. */
    @Test
    public void secureLogMasksSensitiveText() {
        SecureLog.logErrorMasked("kyc", "ab12-x", true);
        SecureLog.logError("kyc", "plain 42");
        SecureLog.logInfo("kyc", "");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SecurityComp10200303: kyc");
        assertEquals(2, logs.size());
        assertEquals("a*1*-x", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("plain 42", logs.get(1).msg);
        SecureLog.logErrorMasked("kyc", "7", true);
        assertEquals("*", ShadowLog.getLogsForTag("SecurityComp10200303: kyc").get(2).msg);
    }

    /** Files sort newest first; known codes give their names and others a text with the code. */
    @Test
    public void newestFirstOrderAndErrorCodes() throws IOException {
        File old = folder.newFile("old");
        File mid = folder.newFile("mid");
        File recent = folder.newFile("recent");
        old.setLastModified(1_000_000L);
        mid.setLastModified(2_000_000L);
        recent.setLastModified(3_000_000L);
        List<File> files = new ArrayList<>(Arrays.asList(mid, old, recent));
        files.sort(new NewestFirstComparator());
        assertEquals(Arrays.asList(recent, mid, old), files);

        assertEquals("SUCCESS", ErrorCodes.messageFor(0));
        assertEquals("SCAN_RESULT_ERROR", ErrorCodes.messageFor(10100));
        assertEquals("LOCATION_CLOUD_ERROR", ErrorCodes.messageFor(11000));
        assertEquals("unknown error code:7", ErrorCodes.messageFor(7));
    }

    /** A counting stream counts the bytes read, not the end mark; an XObject wrapper sets Type and Subtype. */
    @Test
    public void countsBytesAndMarksXObject() throws Exception {
        CountingInputStream in = new CountingInputStream() {
            private final ByteArrayInputStream data = new ByteArrayInputStream(new byte[10]);

            @Override
            public int read() {
                int b = data.read();
                countByte(b < 0 ? -1 : 1);
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                int n = data.read(buffer, offset, length);
                countBytes(n);
                return n;
            }
        };
        in.read();
        in.read(new byte[4]);
        while (in.read(new byte[8]) != -1) { }
        in.read();
        Field count = CountingInputStream.class.getDeclaredField("count");
        count.setAccessible(true);
        assertEquals(10L, count.get(in));

        COSStream stream = new COSStream();
        SessionWrapper image = new SessionWrapper(new PDStream(stream), COSName.IMAGE) { };
        assertSame(stream, image.getCOSStream());
        assertSame(stream, image.getCOSObject());
        assertEquals("XObject", stream.getNameAsString(COSName.TYPE));
        assertEquals("Image", stream.getNameAsString(COSName.SUBTYPE));
    }
}
