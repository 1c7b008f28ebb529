<FLEXDOCXYZ_TEMPLATE VER='1.23'>
TS6_0Wudrau='2026-12-17 07:54:00'
TS7_Tra1tdw='2026-12-17 07:54:00'
TS8_AFa3wug='L40 L41'
TS9_6ywpnfe=''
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
g.type != null ? g.type.name = QName(type) : null;
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:element"), @(GOMElement)p,
  FlexQuery(XSDElement(p).name = QName(getAttrStringValue(p, "name"))));
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:element"), @(GOMElement)p,
  FlexQuery(XSDElement(p).maxOccurs = getAttrStringValue(p, "maxOccurs")));
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:choice"), @(GOMElement)cp,
  FlexQuery(XSDCompositor(cp).kind = "choice"));
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:sequence"), @(GOMElement)cp,
  FlexQuery(XSDCompositor(cp).kind = "sequence"));
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:choice | xs:complexType[getAttrStringValue(\\"name\\") == type]/descendant::xs:sequence"), @(GOMElement)cp,
  FlexQuery(iterate(findElementsByLPath(cp, "xs:element | xs:sequence | xs:choice"), @(GOMElement)p,
    FlexQuery(XSDCompositor(cp).particles.add(XSDComponent(p))))));
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/xs:sequence | xs:complexType[getAttrStringValue(\\"name\\") == type]/xs:choice"), @(GOMElement)cp,
  FlexQuery(g.type.compositor = XSDCompositor(cp)));
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/xs:attribute"), @(GOMElement)at,
  FlexQuery(XSDAttribute(at, g.type).attributeName = getAttrStringValue(at, "name")));
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/xs:attribute"), @(GOMElement)at,
  FlexQuery(g.type.actualAttrs.add(XSDAttribute(at, g.type))));
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/xs:attributeGroup"), @(GOMElement)r,
  FlexQuery(g.type.actualAttrs.add(XSDAttributeGroupAbnormality(r, g.type))));
iterate(findElementsByLPath(rootElement, "xs:attributeGroup[@name]"), @(GOMElement)ag,
  FlexQuery(XSDAttributeGroup(ag).name = QName(getAttrStringValue(ag, "name"))));
iterate(findElementsByLPath(rootElement, "xs:complexType[getAttrStringValue(\\"name\\") == type]/xs:attributeGroup"), @(GOMElement)r,
  FlexQuery(XSDAttributeGroupAbnormality(r, g.type).name = QName(getAttrStringValue(r, "ref"))))'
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
TS14_08tdkta='31ebb5031834d8213851b4949f6714e48758353a7da2c2bde1771a0c498432d6'
</FLEXDOCXYZ_TEMPLATE>