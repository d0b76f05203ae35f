/*
 * Callback contract for the dialpad; the abstract modifiers are redundant on an interface and
 * change nothing.
 */
package net.valmebex.dialer.widget;

/**
 * Receives the dialpad's number after each change, with a code for its cause, and a long press on
 * key 1.
 */
public abstract interface DialpadInputListener {
    public abstract void onNumberChanged(String number, int cause);

    public abstract void onKeyOneLongPress();
}
