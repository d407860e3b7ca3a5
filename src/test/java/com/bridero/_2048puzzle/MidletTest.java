/*
 * Checks how the keyboard-type system property sets the two Midlet keyboard tests. With no value,
 * the keypad counts as standard. "OnekeyBack" turns on only the one-key-back case, "HalfKeyboard"
 * still counts as standard, and "Touch" counts as neither.
 */
package com.bridero._2048puzzle;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class MidletTest {
    private static final String TYPE = "com.nokia.keyboard.type";

    @After
    public void clearType() {
        // Clearing the property after each case stops it from reaching other tests in the same
        // JVM.
        System.clearProperty(TYPE);
    }

    @Test
    public void keyboardTypeRules() {
        System.clearProperty(TYPE);
        assertFalse(Midlet.isOneKeyBackKeyboard());
        assertTrue(Midlet.isStandardKeypad());

        System.setProperty(TYPE, "OnekeyBack");
        assertTrue(Midlet.isOneKeyBackKeyboard());
        assertFalse(Midlet.isStandardKeypad());

        System.setProperty(TYPE, "HalfKeyboard");
        assertFalse(Midlet.isOneKeyBackKeyboard());
        assertTrue(Midlet.isStandardKeypad());

        System.setProperty(TYPE, "Touch");
        assertFalse(Midlet.isOneKeyBackKeyboard());
        assertFalse(Midlet.isStandardKeypad());
    }
}
