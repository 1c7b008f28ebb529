<FLEXDOCXYZ_TEMPLATE VER='1.23'>
TS6_0Wudrau='2026-12-17 07:54:00'
TS7_Tra1tdw='2026-12-17 11:22:52'
TS8_AFa3wug='L40 L41'
TS9_6ywpnfe='L11'
TEMPLATE_TYPE='DocumentTemplate'
DSM_TYPE_ID='xsddoc'
ROOT_ET='<ANY>'
DESCR='Example: the global elements of an XSD with their diagrams'
<STYLES>
	CHAR_STYLE={
		style.name='Default Paragraph Font';
		style.id='cs1';
		style.default='true';
	}
	CHAR_STYLE={
		style.name='Hyperlink';
		style.id='cs2';
		text.decor.underline='true';
		text.color.foreground='#0000FF';
	}
	PAR_STYLE={
		style.name='Normal';
		style.id='ps1';
		style.default='true';
	}
</STYLES>
FMT={
	doc.lengthUnits='pt';
	doc.hlink.style.link='cs2';
}
<ROOT>
	<AREA_SEC>
		<AREA>
			<CTRL_GROUP>
				<CTRLS>
					<TEXT_CTRL>
						TEXT='Global elements'
					</TEXT_CTRL>
				</CTRLS>
			</CTRL_GROUP>
		</AREA>
	</AREA_SEC>
	<ELEMENT_ITER>
		TARGET_ET='xs:element'
		SCOPE='simple-location-rules'
		RULES={
			'* -> xs:element';
		}
		<BODY>
			<AREA_SEC>
				<HTARGET>
					HKEYS={
						'contextElement.id';
					}
				</HTARGET>
				<AREA>
					<CTRL_GROUP>
						<CTRLS>
							<TEXT_CTRL>
								TEXT='Element '
							</TEXT_CTRL>
							<DATA_CTRL>
								EXPR='getAttrStringValue("name")'
							</DATA_CTRL>
						</CTRLS>
					</CTRL_GROUP>
				</AREA>
			</AREA_SEC>
			<AREA_SEC>
				INIT_EXPR='g = XSDGlobalElement(contextElement);
g.qName = QName(getAttrStringValue("name"));
type = hasAttr("type") ? QName(getAttrStringValue("type")).localName : "";
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]"), @(GOMElement)r,
  FlexQuery(g.type = XSDType(r)));
iterate(findElementsByLPath(rootElement, "xs:attributeGroup[hasAttr(\\"name\\")]"), @(GOMElement)ag,
  FlexQuery(XSDAttributeGroup(ag).name == null ? {
    XSDAttributeGroup(ag).name = QName(getAttrStringValue(ag, "name"));
    iterate(findElementsByLPath(ag, "xs:attribute"), @(GOMElement)at, FlexQuery({
      XSDAttribute(at, XSDAttributeGroup(ag)).attributeName = getAttrStringValue(at, "name");
      hasAttr(at, "use") ? XSDAttribute(at, XSDAttributeGroup(ag)).use = getAttrStringValue(at, "use") : null;
      hasAttr(at, "fixed") ? XSDAttribute(at, XSDAttributeGroup(ag)).fixedValue = getAttrStringValue(at, "fixed") : null;
      XSDAttributeGroup(ag).attributes.add(XSDAttribute(at, XSDAttributeGroup(ag)))
    }))
  }));
fill = FlexQuery({
  iterate(findElementsByLPath(r, "descendant-or-self::xs:complexType"), @(GOMElement)ct, FlexQuery({
    h = findElementByLPath(ct, "xs:complexContent/xs:extension | xs:complexContent/xs:restriction | xs:simpleContent/xs:extension | xs:simpleContent/xs:restriction");
    h = h != null ? h : ct;
    iterate(findElementsByLPath(ct, "xs:complexContent/xs:extension | xs:complexContent/xs:restriction"), @(GOMElement)d, FlexQuery({
      XSDType(ct).derivation = d.localName;
      base = QName(getAttrStringValue(d, "base"), d).localName;
      iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == base]"), @(GOMElement)b,
        FlexQuery(XSDType(ct).baseType = XSDType(b)))
    }));
    iterate(findChildren(h, "xs:sequence | xs:choice | xs:all"), @(GOMElement)cp, FlexQuery(XSDType(ct).compositor = XSDCompositor(cp)));
    iterate(findChildren(h, "xs:group"), @(GOMElement)p, FlexQuery(XSDType(ct).groupRef = XSDGroupRef(p)));
    iterate(findChildren(h, "xs:attribute"), @(GOMElement)at, FlexQuery({
      XSDAttribute(at, XSDType(ct)).attributeName = getAttrStringValue(at, "name");
      hasAttr(at, "use") ? XSDAttribute(at, XSDType(ct)).use = getAttrStringValue(at, "use") : null;
      hasAttr(at, "fixed") ? XSDAttribute(at, XSDType(ct)).fixedValue = getAttrStringValue(at, "fixed") : null;
      XSDType(ct).ownAttrs.add(XSDAttribute(at, XSDType(ct)))
    }));
    iterate(findChildren(h, "xs:attributeGroup"), @(GOMElement)ar, FlexQuery({
      ref = getAttrStringValue(ar, "ref");
      XSDAttributeGroupAbnormality(ar, XSDType(ct)).name = QName(ref);
      ref = QName(ref, ar).localName;
      iterate(findElementsByLPath(rootElement, "xs:attributeGroup[getAttrStringValue(\\"name\\") == ref]"), @(GOMElement)ag,
        FlexQuery(XSDAttributeGroupAbnormality(ar, XSDType(ct)).group = XSDAttributeGroup(ag)));
      XSDType(ct).ownAttrs.add(XSDAttributeGroupAbnormality(ar, XSDType(ct)))
    }))
  }));
  iterate(findElementsByLPath(r, "descendant::xs:element"), @(GOMElement)p, FlexQuery({
    ref = getAttrStringValue(p, "ref");
    local = hasAttr(p, "ref") ? QName(ref, p).localName : "";
    hasAttr(p, "ref") ? iterate(findElementsByLPath(rootElement, "xs:element[getAttrStringValue(\\"name\\") == local]"), @(GOMElement)ge, FlexQuery({
      XSDGlobalElement(ge).qName = QName(ref);
      XSDElement(p).global = XSDGlobalElement(ge)
    })) : null;
    XSDElement(p).name = QName(hasAttr(p, "ref") ? ref : getAttrStringValue(p, "name"));
    XSDElement(p).type = XSDType(findChild(p, "xs:complexType"));
    XSDElement(p).minOccurs = getAttrStringValue(p, "minOccurs");
    XSDElement(p).maxOccurs = getAttrStringValue(p, "maxOccurs")
  }));
  iterate(findElementsByLPath(r, "descendant::xs:group"), @(GOMElement)p, FlexQuery({
    ref = getAttrStringValue(p, "ref");
    XSDGroupRef(p).name = QName(ref);
    ref = QName(ref, p).localName;
    iterate(findElementsByLPath(rootElement, "xs:group[getAttrStringValue(\\"name\\") == ref]"), @(GOMElement)gd,
      FlexQuery(XSDGroupRef(p).group = XSDGroup(gd)));
    XSDGroupRef(p).minOccurs = getAttrStringValue(p, "minOccurs");
    XSDGroupRef(p).maxOccurs = getAttrStringValue(p, "maxOccurs")
  }));
  iterate(findElementsByLPath(r, "descendant::xs:any"), @(GOMElement)p, FlexQuery({
    XSDElementWildcard(p).namespaceText = getAttrStringValue(p, "namespace");
    XSDElementWildcard(p).minOccurs = getAttrStringValue(p, "minOccurs");
    XSDElementWildcard(p).maxOccurs = getAttrStringValue(p, "maxOccurs")
  }));
  iterate(findElementsByLPath(r, "descendant::xs:sequence | descendant::xs:choice | descendant::xs:all"), @(GOMElement)cp, FlexQuery({
    XSDCompositor(cp).kind = cp.localName;
    XSDCompositor(cp).minOccurs = getAttrStringValue(cp, "minOccurs");
    XSDCompositor(cp).maxOccurs = getAttrStringValue(cp, "maxOccurs")
  }));
  iterate(findElementsByLPath(r, "descendant::xs:sequence | descendant::xs:choice | descendant::xs:all"), @(GOMElement)cp,
    FlexQuery(iterate(findChildren(cp, "xs:element | xs:group | xs:any | xs:sequence | xs:choice"), @(GOMElement)p,
      FlexQuery(XSDCompositor(cp).particles.add(XSDComponent(p))))))
});
iterate(findElementsByLPath(rootElement, "xs:group[hasAttr(\\"name\\")]"), @(GOMElement)r,
  FlexQuery(XSDGroup(r).name == null ? {
    XSDGroup(r).name = QName(getAttrStringValue(r, "name"));
    iterate(findChildren(r, "xs:sequence | xs:choice | xs:all"), @(GOMElement)cp, FlexQuery(XSDGroup(r).compositor = XSDCompositor(cp)));
    execFlexQuery(fill)
  } : null));
iterate(findElementsByLPath(rootElement, "xs:complexType[hasAttr(\\"name\\")]"), @(GOMElement)r,
  FlexQuery(XSDType(r).name == null ? {
    XSDType(r).name = QName(getAttrStringValue(r, "name"));
    execFlexQuery(fill)
  } : null));
g.type == null ? iterate(findChildren(contextElement, "xs:complexType"), @(GOMElement)r, FlexQuery({
  g.type = XSDType(r);
  execFlexQuery(fill)
})) : null;
iterate(findElementsByLPath(rootElement, "descendant::xs:complexType"), @(GOMElement)ct, FlexQuery(XSDType(ct).actualAttrs.isEmpty() ? {
  inherited = Vector();
  b = XSDType(ct).derivation == "extension" ? XSDType(ct).baseType : null;
  b != null ? iterate(findElementsByLPath(rootElement, "xs:complexType[hasAttr(\\"name\\")]"), @(GOMElement)r, FlexQuery(b != null ? {
    inherited = Vector().addAll(b.ownAttrs).addAll(inherited);
    b = b.derivation == "extension" ? b.baseType : null
  } : null)) : null;
  XSDType(ct).inheritedAttrs.addAll(inherited);
  XSDType(ct).actualAttrs.addAll(inherited).addAll(XSDType(ct).ownAttrs)
} : null))'
				<AREA>
					<CTRL_GROUP>
						<CTRLS>
							<IMAGE_CTRL>
								IMAGE_TYPE='element-image'
								<DOC_HLINK>
									HKEYS={
										'imageMapArea.referencedElement.id';
									}
								</DOC_HLINK>
							</IMAGE_CTRL>
						</CTRLS>
					</CTRL_GROUP>
				</AREA>
			</AREA_SEC>
		</BODY>
	</ELEMENT_ITER>
</ROOT>
TS14_08tdkta='22e10d50f2fbbeafbeb3b89145dc785336f90396dee0559610088bebf56502aa'
</FLEXDOCXYZ_TEMPLATE>