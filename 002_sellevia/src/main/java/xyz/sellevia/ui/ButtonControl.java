package xyz.sellevia.ui;

/**
 * Marks a button-like component inside a control view: a double click on it does not open the
 * control's properties.
 */
interface ButtonControl {
}
