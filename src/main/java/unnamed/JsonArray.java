package unnamed;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONTokener;

public final class JsonArray {
        
    private Vector values;
    
    /**
     * Construct an empty JSONArray.
     */
    public JsonArray() {
	this.values = new Vector();
    }

    /**
     * Construct a JSONArray from a JSONTokener.
     * @param x A JSONTokener
     * @exception JSONException If there is a syntax error.
     */
    public JsonArray(JSONTokener x) throws JSONException {
	this();
	if (x.nextClean() != '[') {
	    throw x.syntaxError("A JSONArray text must start with '['");
	}
	// "[]" yields an empty array.
	if (x.nextClean() != ']') {
	    x.back();
	    for (;;) {
		if (x.nextClean() == ',') {
		    x.back();
		    // A comma with no value before it stores null, which get later reports as not found.
		    this.values.addElement(null);
		} else {
		    x.back();
		    this.values.addElement(x.nextValue());
		}
		switch (x.nextClean()) {
		    case ',':
		    // ';' separates like ','. A separator directly before ']' ends the array, so a
		    // trailing comma is accepted.
		    case ';':
			if (x.nextClean() == ']') {
			    return;
			}
			x.back();
			break;
		    case ']':
			return;
		    default:
			throw x.syntaxError("Expected a ',' or ']'");
		}
	    }
	}
    }

    /**
     * Get the object value associated with an index.
     * @param index
     *  The index must be between 0 and length() - 1.
     * @return An object value.
     * @exception JSONException If there is no object at that index.
     */
    public Object get(int index) throws JSONException {
	// Out-of-range indices and stored nulls both throw the same not-found error.
	Object o = index >= 0 && index < this.values.size()?
		this.values.elementAt(index): null;
	if (o == null) {
	    throw new JSONException("JSONArray[" + index + "] not found.");
	}
	return o;
    }


    /**
     * Get the number of values in this JSONArray.
     * @return The length (or size).
     */
    public int length() {
	return this.values.size();
    }
}
