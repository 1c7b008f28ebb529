package xyz.sellevia.d.find;

import javax.swing.JPanel;

import xyz.sellevia.api.template.TemplateTraversal;

/**
 * Base abstract class of search options.
 */ 
abstract class SearchOption {

     protected FindTemplateDialog owner;

     /**
      * Serves as the search key, as the card name in the dialog, and as the stored session
      * setting.
      */
     protected int optionId;

     private String displayName;

     /** Search results, loaded on first use */
     protected TemplateTraversal templateSource = null;

     /** Last selected parameters to present the user */
     protected Object value;

     /** Filter parameter */
     protected int[] filter = null;

     /**
      * The name is what the option selector shows, through toString.
      */
     SearchOption(FindTemplateDialog owner, int optionId, String name) {
          this.owner = owner;
          this.optionId = optionId;
          this.displayName = name;
     }

     final int getOptionId() {
          return optionId;
     }

     @Override
     public String toString() {
          return displayName;
     }

     /**
      * Builds the action panel for respective option.
      */
     abstract JPanel createPanel();

     /**
      * Fires a search for the current option selected.
      */
     abstract void loadItems();

     /**
      * Returns the current value of selector component.
      */
     abstract Object getValue();

     /**
      * Restores the last selected search parameter.
      */
     final void setValue(Object v) {
          // Only stored here. ComboOption reads it on its first load to restore the selection.
          value = v;
     }

     /**
      * Sets the filter parameter.
      */
     final void setFilter(int[] filter) {
          // The array is kept as passed. Null means no filter.
          this.filter = filter;
     }

}
