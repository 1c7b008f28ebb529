package xyz.sellevia.ui;

import javax.swing.JPopupMenu;

import xyz.sellevia.element.SectionElement;

/**
 * What content shown in a row needs from it: tree, style, element, view, sizes, selection and
 * popup menu.
 */
interface ContentHost {
// methods

   DocTree getTree();

   ThemeStyle getStyle();

   SectionElement getElement();

   BlockPanel getView();

   int getHeaderHeight();

   int getBodyHeight();

   boolean isSelected();

   void select();

   boolean isDisabled();

// popup menu

   JPopupMenu getPopupMenu();

   void showProperties();

   } //ContentHost
