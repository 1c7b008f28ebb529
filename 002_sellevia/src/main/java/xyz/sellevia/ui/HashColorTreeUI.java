/*
 * Metal tree UI that draws the connecting lines in a color fixed at construction.
 */
package xyz.sellevia.ui;

import java.awt.Color;

import javax.swing.plaf.metal.MetalTreeUI;

final class HashColorTreeUI extends MetalTreeUI {

    private Color hashColor;

    HashColorTreeUI(DocTree tree, Color hashColor) {
        this.hashColor = hashColor;
    }

    @Override
    protected final Color getHashColor() {
        return hashColor;
    }
}
