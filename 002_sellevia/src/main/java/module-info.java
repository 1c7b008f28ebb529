module sellevia.xml {
  requires java.base;
  requires transitive java.desktop;
  requires java.xml;
  
  requires xercesImpl;
  requires static lombok;

  exports xyz.sellevia.api;
  exports xyz.sellevia.api.dsm;
  exports xyz.sellevia.api.flexquery;
  exports xyz.sellevia.api.generator;
  exports xyz.sellevia.api.template;  
  exports xyz.sellevia.api.util;
  exports xyz.sellevia.util;
  exports xyz.sellevia.xml;

  // Implementations are located at run time through ServiceLoader under this service type.
  uses xyz.sellevia.xml.XMLImageProvider;

}
