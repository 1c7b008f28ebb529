package xyz.sellevia.element;

/**
 * Tag names by element type ID.
 */
interface TagNames
{
   /**
    * Open tags by element type ID.
    */
   String[] openTags = {
     null,
     "<AREA_SEC",
     "<FOLDER",
     "<ELEMENT_ITER",
     "<ATTR_ITER",
     "<SS_CALL",
     "<TEMPLATE_CALL",
     "<QUERY_SEC",
     "<CTRL_GROUP",
     "<HR",
     "<SPACER",
     "<PAGE_BREAK",
     "<TEXT_CTRL",
     "<DATA_CTRL",
     "<SEPARATOR",
     "<IMAGE_CTRL",
     "<PANEL",
     "<SS_CALL_CTRL",
     "<TEMPLATE_CALL_CTRL",
   };

   /**
    * Close tags by element type ID.
    */
   String[] closeTags = {
      null,
      "</AREA_SEC",
      "</FOLDER",
      "</ELEMENT_ITER",
      "</ATTR_ITER",
      "</SS_CALL",
      "</TEMPLATE_CALL",
      "</QUERY_SEC",
      "</CTRL_GROUP",
      "</HR",
      "</SPACER",
      "</PAGE_BREAK",
      "</TEXT_CTRL",
      "</DATA_CTRL",
      "</SEPARATOR",
      "</IMAGE_CTRL",
      "</PANEL",
      "</SS_CALL_CTRL",
      "</TEMPLATE_CALL_CTRL",
    };
}
