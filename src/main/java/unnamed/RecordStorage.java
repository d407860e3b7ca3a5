/*
 * Groups a static text-wrapping draw helper with RMS helpers that each keep one record per store.
 * readInt and writeInt keep an int as DataOutputStream bytes in record 1 of a named store, and
 * saveBoardState and loadBoardState do the same for a string in a fixed store. Both read methods
 * seed a default when the store has never held a record, then reopen it to read record 1. Each
 * call opens and closes its store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RecordStorage {

    /**
     * Holds whichever store the last readInt or writeInt opened; every call reopens it, and
     * writeInt reassigns it while readInt seeds a default.
     */
    private RecordStore m_store = null;

    // splits the text at form-feed characters and draws the pieces line by line, as many on a line
    // as fit in width
    public static int drawWrappedText(Graphics g, Font font, String text,
            int x, int y, int anchor, int width) {
        g.setFont(font);
        Vector lines = new Vector();
        if (text != null) {
            boolean hasMoreLines = true;
            // frontIndex is where the current line starts, and endIndex walks from separator to
            // separator, starting before the text.
            int frontIndex = 0, endIndex = -1;
            while (hasMoreLines) {
                int prevEndIndex;
                // Extends the candidate line one \f piece at a time while its measured width stays
                // under width, and prevEndIndex keeps the end reached before the latest extension.
                do {
                    prevEndIndex = endIndex;
                    // Reaching the last character ends both loops, so the final line runs to the
                    // end of the text.
                    if (endIndex == text.length() - 1) {
                        hasMoreLines = false;
                        break;
                    }
                    endIndex = text.indexOf(12, prevEndIndex + 1);
                    if (endIndex == -1) {
                        endIndex = text.length() - 1;
                    }
                } while (font.substringWidth(text, frontIndex, endIndex - frontIndex) < width);
                // The line keeps its trailing \f. Tracing "A\fB" with a wide width: endIndex goes
                // to 1, then 2, then the end check stops both loops and the whole string becomes
                // one line.
                lines.addElement(text.substring(frontIndex, prevEndIndex + 1));
                frontIndex = prevEndIndex + 1;
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            // Each line steps down one font height from the baseline y.
            int fixedY = y + i * font.getHeight();
            g.drawString((String) lines.elementAt(i), x, fixedY,
                    Graphics.BASELINE | Graphics.HCENTER);
        }
        // Returns the baseline just below the last line, e.g. y + 3 * fontHeight for three lines;
        // null text draws nothing and returns y.
        return y + lines.size() * font.getHeight();
    }

    public int readInt(String storeName, int defaultValue) {
        byte[] data;
        int value = 0;
        try {
            m_store = RecordStore.openRecordStore(storeName, true);
            // getNextRecordID() - 1 is 0 only while no record has ever been added, so the default
            // becomes record 1.
            if (m_store.getNextRecordID() - 1 == 0) {
                writeInt(storeName, defaultValue);
                // writeInt closes the store, so it is opened again to read the seeded record.
                m_store = RecordStore.openRecordStore(storeName, true);
            }
            data = m_store.getRecord(1);
            ByteArrayInputStream bais;
            bais = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(bais);
            if (m_store.getNumRecords() != 0) {
                value = din.readInt();
                din.close();
            }
            m_store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Exception readStream: " + e);
        }
        // Any failure, including a missing record, is logged and yields 0 rather than
        // defaultValue.
        return value;
    }

    public void writeInt(String storeName, int value) {
        try {
            m_store = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream os;

            os = new DataOutputStream(out);
            // DataOutputStream writes four big-endian bytes, so 5 is stored as 00 00 00 05.
            os.writeInt(value);
            os.flush();

            byte[] bArray = out.toByteArray();
            // Record 1 is overwritten once the store holds any record, and the first addRecord in
            // a fresh store gets ID 1.
            if (m_store.getNumRecords() != 0) {
                m_store.setRecord(1, bArray, 0, bArray.length);
            } else {
                m_store.addRecord(bArray, 0, bArray.length);
            }
            m_store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Exception writeStream: " + e);
        }
    }

    public static boolean saveBoardState(String state) {
        try {
            RecordStore store = RecordStore.openRecordStore("rs_game_board_state", true);
            // getBytes here and new String in loadBoardState both use the platform default
            // encoding, so the round trip depends on it staying the same.
            byte[] data = state.getBytes();
            if (store.getNumRecords() != 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        } catch (RecordStoreFullException rsfe) {
            rsfe.printStackTrace();
        } catch (RecordStoreNotFoundException rsnfe) {
            rsnfe.printStackTrace();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
        return false;
    }

    public String loadBoardState(String defaultValue) {
        byte[] data = null;

        try {
            RecordStore store = RecordStore.openRecordStore("rs_game_board_state", true);
            if (store.getNextRecordID() - 1 == 0) {
                // The default is seeded through a separate open and close of the same store, then
                // the store is opened again, so getRecord(1) reads the seeded record 1.
                saveBoardState(defaultValue);
                store = RecordStore.openRecordStore("rs_game_board_state", true);
            }
            data = store.getRecord(1);
            store.closeRecordStore();
        } catch (RecordStoreFullException rsfe) {
            rsfe.printStackTrace();
        } catch (RecordStoreNotFoundException rsnfe) {
            rsnfe.printStackTrace();
        } catch (RecordStoreNotOpenException rsnoe) {
            rsnoe.printStackTrace();
        } catch (InvalidRecordIDException irie) {
            irie.printStackTrace();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
        // null data, left by any caught failure, falls back to defaultValue.
        return data == null ? defaultValue : new String(data);
    }
}
