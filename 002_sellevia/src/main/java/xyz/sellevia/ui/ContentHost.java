package xyz.sellevia.ui;

import javax.swing.JPopupMenu;

import xyz.sellevia.element.SectionElement;

/**
 * What content shown in a row needs from it: editing context, element, position, selection and
 * popup menu.
 */
interface ContentHost {
// methods

   DocTree getEditContext();

   ThemeStyle getPaneModel();

   SectionElement getElement();

   BlockPanel getActionGroup();

   int getRowIndex();

   int getDepth();

   boolean isEditable();

   void select();

   boolean isDisabled();

// popup menu

   JPopupMenu getPopupMenu();

   void showProperties();

   } //ContentHost
