import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordBuffer {

    RecordStore recordStore;

    ByteArrayOutputStream byteOutput = null;

    DataOutputStream dataOutput = null;

    ByteArrayInputStream byteInput = null;

    DataInputStream dataInput = null;

    boolean hasData = false;

    /**
     * Creates the streams on first use. Later calls return the same stream, so writes accumulate
     * in byteOutput.
     */
    public final DataOutputStream getOutput() {
        if (dataOutput == null) {
            byteOutput = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(byteOutput);
        }
        return dataOutput;
    }

}
