package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.bridero._2048puzzle.Midlet;

/** In a JVM of its own (see the pom): the ended MIDlet does not come back. */
public class ExitTest {

    @Test
    public void lastItemEndsTheMidlet() {
        Phone.menu();
        Phone.tap(120, 110 + 40 * 4 + 15);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
    }
}
