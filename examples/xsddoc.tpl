<FLEXDOCXYZ_TEMPLATE VER='1.23'>
TS6_0Wudrau='2026-12-17 07:54:00'
TS7_Tra1tdw='2026-12-17 10:31:16'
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
type = getAttrStringValue("type");
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]"), @(GOMElement)ct,
  FlexQuery(g.type = XSDType(ct)));
iterate(findElementsByLPath(rootElement, "xs:attributeGroup[hasAttr(\\"name\\")]"), @(GOMElement)ag,
  FlexQuery(XSDAttributeGroup(ag).name == null ? {
    XSDAttributeGroup(ag).name = QName(getAttrStringValue(ag, "name"));
    iterate(findElementsByLPath(ag, "xs:attribute"), @(GOMElement)at, FlexQuery({
      XSDAttribute(at, XSDAttributeGroup(ag)).attributeName = getAttrStringValue(at, "name");
      XSDAttributeGroup(ag).attributes.add(XSDAttribute(at, XSDAttributeGroup(ag)))
    }))
  }));
g.type != null && g.type.name == null ? {
  g.type.name = QName(type);
  iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:element"), @(GOMElement)p, FlexQuery({
    ref = getAttrStringValue(p, "ref");
    hasAttr(p, "ref") ? iterate(findElementsByLPath(rootElement, "xs:element[getAttrStringValue(\\"name\\") == ref]"), @(GOMElement)ge, FlexQuery({
      XSDGlobalElement(ge).qName = QName(ref);
      XSDElement(p).global = XSDGlobalElement(ge)
    })) : null;
    XSDElement(p).name = QName(hasAttr(p, "ref") ? ref : getAttrStringValue(p, "name"));
    XSDElement(p).minOccurs = getAttrStringValue(p, "minOccurs");
    XSDElement(p).maxOccurs = getAttrStringValue(p, "maxOccurs")
  }));
  iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:sequence | xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:choice | xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:all"), @(GOMElement)cp, FlexQuery(XSDCompositor(cp).kind = cp.localName));
  iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:sequence | xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:choice | xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:all"), @(GOMElement)cp, FlexQuery(iterate(findElementsByLPath(cp, "xs:element | xs:sequence | xs:choice"), @(GOMElement)p,
    FlexQuery(XSDCompositor(cp).particles.add(XSDComponent(p))))));
  iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/xs:sequence | xs:complexType[getAttrStringValue(\\"name\\") == type]/xs:choice | xs:complexType[getAttrStringValue(\\"name\\") == type]/xs:all"), @(GOMElement)cp,
    FlexQuery(g.type.compositor = XSDCompositor(cp)));
  iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/xs:attribute"), @(GOMElement)at, FlexQuery({
    XSDAttribute(at, g.type).attributeName = getAttrStringValue(at, "name");
    g.type.actualAttrs.add(XSDAttribute(at, g.type))
  }));
  iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/xs:attributeGroup"), @(GOMElement)r, FlexQuery({
    ref = getAttrStringValue(r, "ref");
    XSDAttributeGroupAbnormality(r, g.type).name = QName(ref);
    iterate(findElementsByLPath(rootElement, "xs:attributeGroup[getAttrStringValue(\\"name\\") == ref]"), @(GOMElement)ag,
      FlexQuery(XSDAttributeGroupAbnormality(r, g.type).group = XSDAttributeGroup(ag)));
    g.type.actualAttrs.add(XSDAttributeGroupAbnormality(r, g.type))
  }))
}'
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
TS14_08tdkta='896e8edcef7bd3a12143158ac13df5ffdbf3f0fa17c2e875366a37bc2c0b6d07'
</FLEXDOCXYZ_TEMPLATE>