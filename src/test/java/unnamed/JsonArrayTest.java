/*
 * Checks that JsonArray reads a JSONTokener's text into values: numbers, strings, booleans and
 * nested JSONArray elements. It accepts empty arrays, a trailing comma and semicolon separators,
 * and throws JSONException on objects or colons.
 */
package unnamed;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;
import org.junit.Test;

public class JsonArrayTest {

    private static JsonArray parse(String text) {
        return new JsonArray(new JSONTokener(text));
    }

    @Test
    public void readsValuesAndNestedArrays() {
        JsonArray a = parse(" [1, \"two\", [3, 4], true]");
        assertEquals(4, a.length());
        assertEquals(1, a.get(0));
        assertEquals("two", a.get(1));
        assertEquals(4, ((JSONArray) a.get(2)).get(1));
        assertEquals(Boolean.TRUE, a.get(3));
    }

    @Test
    public void acceptsEmptyTrailingCommaAndSemicolon() {
        assertEquals(0, parse("[]").length());
        assertEquals(2, parse("[1, 2,]").length());
        JsonArray a = parse("[1; 2]");
        assertEquals(2, a.length());
        assertEquals(2, a.get(1));
    }

    @Test
    public void missingValuesAndOtherTextThrow() {
        // A leading comma leaves element 0 missing. length still counts it, yet get(0) throws,
        // just as the out-of-range indexes 2 and -1 do.
        JsonArray a = parse("[, 1]");
        assertEquals(2, a.length());
        assertEquals(1, a.get(1));
        for (int index : new int[]{0, 2, -1}) {
            try {
                a.get(index);
                fail("get(" + index + ")");
            } catch (JSONException expected) {
            }
        }
        for (String text : new String[]{"{}", "[1: 2]"}) {
            try {
                parse(text);
                fail(text);
            } catch (JSONException expected) {
            }
        }
    }
}
