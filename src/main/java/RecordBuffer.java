import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordBuffer {

    RecordStore recordStore;

    ByteArrayOutputStream byteOut = null;

    DataOutputStream dataOut = null;

    ByteArrayInputStream byteIn = null;

    DataInputStream dataIn = null;

    boolean opened = false;

    /**
     * Creates the streams on first use. Later calls return the same stream, so writes accumulate
     * in byteOut.
     */
    public final DataOutputStream getDataOutput() {
        if (dataOut == null) {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
        }
        return dataOut;
    }

}
