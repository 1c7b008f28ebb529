/*
 * Declares constant tables that describe the settable properties of each element kind. Text,
 * paragraphs, text flows, tables, table rows and cells, lists, list items, rules, spacers, images,
 * styles, documents, sections, rows and controls each get a Property array, and all but controls
 * also get an Option array naming the groups those properties fall into. Most property IDs are
 * their group's ID plus a small offset, and sub-groups such as border sides sit at multiples of
 * 256 above their parent group. Small int arrays pick out related IDs, such as the four margins,
 * so callers can loop over them. Static fields initialize in textual order, so the shared values
 * near the top must stay above the arrays that read them.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.property.NamedValue;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.TypedValue;

// =====================================================================================================================
public interface ElementProperties {

  // ===================================================================================================================
  // property-relevant constants

  static final int[] fontSizeThresholds = {
      0x7F000000, 0x7FF00000, 0x7FFF0000, 0x7FFFF000, 0x7FFFFF00, 0xFFFFFFFF
  };

  /**
   * Holds the value built by createDefaultValue. Interface fields are initialized in the order
   * they appear, so this must stay above textFlowProperties and listProperties, which pass
   * ElementProperties.defaultValue into txtfl.separator.type and list.item.separator.type. If it
   * were moved below them, the qualified forward reference would still compile, but those
   * properties would receive null. Both properties get this one instance by reference rather than
   * each building its own.
   */
  static final TypedValue defaultValue = createDefaultValue();

  /**
   * Kind-4 value of 1, the same pair that txtfl.separator.type, the three vertical alignment
   * properties and hr.alignment build inline. It is passed only to the border style properties of
   * tables, table rows and table cells; the text, paragraph and image border styles do not get it.
   * Like defaultValue, it must be declared before the arrays that reference it, or they would read
   * null.
   */
  static final TypedValue singlePixel = new TypedValue(4, 1);

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] textProperties = {
    new StyleAttribute(16777216, "text.style", 100),

    new Property(34603009, "text.font.name", 1, 3, Property.fontNames),

    new Property(34668545, "text.font.size.absolute", 3, 1, new TypedValue[] {
        Property.noneValue,
        new TypedValue(8, "text.font.size"),
        new TypedValue(5, new int[] {8, 9, 10, 11, 12, 14, 16, 18, 20, 24, 26, 28, 36, 48, 72}),
        new TypedValue(4, 10)
     }),

    new Property(34668546, "text.font.size.relative", 3, 1, Property.singleUnit, Property.defaultNumber),

    new Property(34734081, "text.font.style.bold", 5),
    new Property(34734082, "text.font.style.italic", 5),

    new Property(35651585, "text.decor.underline", 5),
    new Property(35651586, "text.decor.strikethrough", 5),
    new Property(35651587, "text.decor.vshift",
            PageConstants.scriptValues, PageConstants.scriptNames, new TypedValue(6, PageConstants.scriptLabels)),

    new Property(36700161, "text.color.foreground", 8, Property.blackDefault),
    new Property(36700163, "text.color.background", 8),
    new Property(36700162, "text.color.opaque", 5),

    new Property(37748737, "text.border.style",
            PageConstants.borderValues, PageConstants.borderNames, 107),
    new Property(37748738, "text.border.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(37748739, "text.border.color", 8, Property.blackDefault),

    new Property(38797313, "text.spacing.letter", 3, 1, Property.noneValue),
    new Property(38797314, "text.spacing.nbsp", 5, new TypedValue(9, "text.option.nbsps")),
    new Property(38797315, "text.spacing.renderNL", 5, new TypedValue(9, "text.option.renderNLs")),

    new Property(39845889, "text.hlink.fmt",
            PageConstants.linkValues, PageConstants.linkNames, new TypedValue(6, PageConstants.linkLabels)),
    new StyleAttribute(39846144, "text.hlink.style", 100),
    new Property(39846145, "text.hlink.style.use",
            PageConstants.overrideValues, PageConstants.overrideNames, new TypedValue(6, PageConstants.overrideLabels))
  };

  /**
   * Groups for textProperties. A property's ID is its group's ID plus a small offset:
   * text.font.name 34603009 is 34603008 + 1, and 36700161 to 36700163 belong to 36700160.
   * text.font.size (34668544) and text.font.style (34734080) lie 65536 and 131072 above text.font,
   * so they nest inside its range. text.style (16777216) is in no group. text.hlink.style
   * (39846144) sits 256 above text.hlink, with text.hlink.style.use one above that. Array order
   * need not follow ID order: text.color.background (+3) is listed before text.color.opaque (+2).
   */
  static final Option[] textGroups = {
    new Option(34603008, "text.font"),
    new Option(34668544, "text.font.size"),
    new Option(34734080, "text.font.style"),
    new Option(35651584, "text.decor"),
    new Option(36700160, "text.color"),
    new Option(37748736, "text.border"),
    new Option(38797312, "text.spacing"),
    new Option(39845888, "text.hlink")
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] paragraphProperties = {
    new StyleAttribute(50331648, "par.style", 101),

    new Property(67108866, "par.level",
            new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            new String[] {"Body text", "Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6", "Level 7", "Level 8", "Level 9"},
            Property.levelFlag),

    new Property(67108867, "par.alignment",
            PageConstants.alignHValues, PageConstants.alignHLabels),

    new Property(67108868, "par.lineHeight", 3, 1, Property.noneValue),

    new Property(68157441, "par.bkgr.opaque", 5),
    new Property(68157442, "par.bkgr.color", 8),

    new Property(69206017, "par.border.style",
            PageConstants.borderValues, PageConstants.borderNames, 107),
    new Property(69206018, "par.border.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(69206019, "par.border.color", 8, Property.blackDefault),

    new Property(69206273, "par.border.left.style",
            PageConstants.borderValues, PageConstants.borderNames, 107),
    new Property(69206274, "par.border.left.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(69206275, "par.border.left.color", 8, Property.blackDefault),

    new Property(69206529, "par.border.right.style",
            PageConstants.borderValues, PageConstants.borderNames, 107),
    new Property(69206530, "par.border.right.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(69206531, "par.border.right.color", 8, Property.blackDefault),

    new Property(69206785, "par.border.top.style",
            PageConstants.borderValues, PageConstants.borderNames, 107),
    new Property(69206786, "par.border.top.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(69206787, "par.border.top.color", 8, Property.blackDefault),

    new Property(69207041, "par.border.bottom.style",
            PageConstants.borderValues, PageConstants.borderNames, 107),
    new Property(69207042, "par.border.bottom.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(69207043, "par.border.bottom.color", 8, Property.blackDefault),

    new Property(70254593, "par.margin.left", 3, 2),
    new Property(70254594, "par.margin.right", 3, 2),
    new Property(70254595, "par.margin.top", 3, 2),
    new Property(70254596, "par.margin.bottom", 3, 2),

    new Property(71303169, "par.padding.left", 3, 2),
    new Property(71303170, "par.padding.right", 3, 2),
    new Property(71303171, "par.padding.top", 3, 2),
    new Property(71303172, "par.padding.bottom", 3, 2),

    new Property(72351745, "par.indent.firstLine", 3, 2),

    new Property(73400321, "par.page.widowOrphanControl", 5, Property.trueDefault),
    new Property(73400322, "par.page.keepTogether", 5),
    new Property(73400323, "par.page.keepWithNext", 5),
    new Property(73400324, "par.page.breakBefore", 5),

    new Property(74448897, "par.option.nowrap", 5)
  };

  /**
   * Groups for paragraphProperties. par.border (69206016) has four side groups 256 apart: left
   * 69206272, right 69206528, top 69206784 and bottom 69207040. Each holds its own style,
   * thickness and color at offsets 1 to 3. par.style (50331648) and par.level, par.alignment and
   * par.lineHeight (67108866 to 67108868) have IDs in none of the groups listed here.
   */
  static final Option[] paragraphGroups = {
    new Option(68157440, "par.bkgr"),
    new Option(69206016, "par.border"),
    new Option(69206272, "par.border.left"),
    new Option(69206528, "par.border.right"),
    new Option(69206784, "par.border.top"),
    new Option(69207040, "par.border.bottom"),
    new Option(70254592, "par.margin"),
    new Option(71303168, "par.padding"),
    new Option(72351744, "par.indent"),
    new Option(73400320, "par.page"),
    new Option(74448896, "par.option")
  };

  /**
   * Property IDs of par.margin.left, right, top and bottom, in that order, which is the group
   * 70254592 plus 1 to 4. The order matches the declaration order in paragraphProperties, so index
   * 0 is left and index 3 is bottom.
   */
  static final int[] paragraphMarginIds =
    new int[] {70254593, 70254594, 70254595, 70254596};

  /**
   * Same layout as paragraphMarginIds, for par.padding: group 71303168 plus 1 to 4, giving left,
   * right, top and bottom. Both arrays keep the same side order, so index i names the same side in
   * each; index 2, for example, is par.margin.top and par.padding.top.
   */
  static final int[] paragraphPaddingIds =
    new int[] {71303169, 71303170, 71303171, 71303172};

  /**
   * Unlike the margin and padding arrays, these are group IDs, not property IDs: the left, right,
   * top and bottom border side groups from paragraphGroups. To reach a side's style, thickness or
   * color, add 1, 2 or 3. For example, 69206272 + 1 = 69206273, which is par.border.left.style.
   */
  static final int[] paragraphBorderIds =
    new int[] {69206272, 69206528, 69206784, 69207040};

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] textFlowProperties = {
    new Property(84934657, "txtfl.separator.type",
            PageConstants.spaceValues, PageConstants.spaceNames, ElementProperties.defaultValue, new TypedValue(4, 1),
            new TypedValue(9, "txtfl.delimiter.type")),

    new Property(84934658, "txtfl.separator.text", 1,
            new TypedValue(9, "txtfl.delimiter.text")),

    new Property(84934659, "txtfl.separator.override", 5, Property.visibleFlag,
            new TypedValue(9, "txtfl.delimiter.override")),
    new Property(84934660, "txtfl.separator.beforeOutput", 5, Property.visibleFlag,
            new TypedValue(9, "txtfl.delimiter.beforeOutput")),

    new Property(85983233, "txtfl.ehtml.render", 5,
            new TypedValue(9, "txtfl.option.renderEmbeddedHTML")),
    new Property(85983234, "txtfl.ehtml.flatten", 5)
  };

  /**
   * Groups for textFlowProperties. The separator properties are 84934656 plus 1 to 4, and the two
   * ehtml ones are 85983232 plus 1 and 2. The separator group is the only Option in this interface
   * built with a third argument, "txtfl.separator.default".
   */
  static final Option[] textFlowGroups = {
    new Option(84934656, "txtfl.separator", "txtfl.separator.default"),
    new Option(85983232, "txtfl.ehtml")
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] tableProperties = {
    new StyleAttribute(100663297, "table.style", 102),

    new Property(100663298, "table.sizing",
            PageConstants.widthModeValues, PageConstants.widthModeNames),

    new Property(100663299, "table.width", 3, 1, Property.singleUnit, Property.visibleFlag),

    new Property(100663301, "table.autofit", 5, Property.trueDefault),

    new Property(100663300, "table.alignment",
            PageConstants.alignHValues, PageConstants.alignHLabels),

    new Property(101715969, "table.cell.align.horz",
            PageConstants.alignHValues, PageConstants.alignHLabels),

    new Property(101715970, "table.cell.align.vert",
            PageConstants.alignVValues, PageConstants.alignVLabels, new TypedValue(4, 1)),

    new Property(101720065, "table.cell.spacing.both", 3, 2,
            new TypedValue(9, "table.cellspacing.both")),
    new Property(101720066, "table.cell.spacing.horz", 3, 2,
            new TypedValue(9, "table.cellspacing.horz")),
    new Property(101720067, "table.cell.spacing.vert", 3, 2,
            new TypedValue(9, "table.cellspacing.vert")),

    new Property(101724161, "table.cell.padding.both", 3, 2,
            new TypedValue(9, "table.cellpadding.both")),
    new Property(101724162, "table.cell.padding.horz", 3, 2,
            new TypedValue(9, "table.cellpadding.horz")),
    new Property(101724163, "table.cell.padding.vert", 3, 2,
            new TypedValue(9, "table.cellpadding.vert")),

    new Property(101724417, "table.cell.padding.extra.left", 3, 2,
            Property.disabledFlag, new TypedValue(9, "table.cellpadding.extra.left")),
    new Property(101724418, "table.cell.padding.extra.right", 3, 2,
            Property.disabledFlag, new TypedValue(9, "table.cellpadding.extra.right")),
    new Property(101724419, "table.cell.padding.extra.top", 3, 2,
            Property.disabledFlag, new TypedValue(9, "table.cellpadding.extra.top")),
    new Property(101724420, "table.cell.padding.extra.bottom", 3, 2,
            Property.disabledFlag, new TypedValue(9, "table.cellpadding.extra.bottom")),

    new Property(102760449, "table.bkgr.color", 8),

    new Property(103809025, "table.border.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(103809026, "table.border.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(103809027, "table.border.color", 8, Property.blackDefault),

    new Property(103809281, "table.border.left.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(103809282, "table.border.left.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(103809283, "table.border.left.color", 8, Property.blackDefault),

    new Property(103809537, "table.border.right.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(103809538, "table.border.right.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(103809539, "table.border.right.color", 8, Property.blackDefault),

    new Property(103809793, "table.border.top.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(103809794, "table.border.top.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(103809795, "table.border.top.color", 8, Property.blackDefault),

    new Property(103810049, "table.border.bottom.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(103810050, "table.border.bottom.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(103810051, "table.border.bottom.color", 8, Property.blackDefault),

    new Property(103810305, "table.border.horz.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(103810306, "table.border.horz.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(103810307, "table.border.horz.color", 8, Property.blackDefault),

    new Property(103810561, "table.border.vert.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(103810562, "table.border.vert.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(103810563, "table.border.vert.color", 8, Property.blackDefault),

    new Property(103813121, "table.border.css.render", 5,
            new TypedValue(9, "table.option.borderStylesInHTML")),
    new Property(103813122, "table.border.css.collapse", 5),

    new Property(104857601, "table.margin.left", 3, 2),
    new Property(104857602, "table.margin.right", 3, 2),
    new Property(104857603, "table.margin.top", 3, 2),
    new Property(104857604, "table.margin.bottom", 3, 2),

    new Property(105906177, "table.page.repeatHeader", 5),
    new Property(105906178, "table.page.keepTogether", 5)
  };

  /**
   * Groups for tableProperties. Cell settings sit in sub-ranges above table.cell.align 101715968:
   * spacing is 4096 above it (101720064), padding 8192 above it (101724160), and extra padding 256
   * above padding (101724416). table.border 103809024 has six side groups 256 apart (left, right,
   * top, bottom, horz, vert), and its css group is 4096 above it. table.style, sizing, width,
   * alignment and autofit (100663297 to 100663301) lie outside every group.
   */
  static final Option[] tableGroups = {
    new Option(101715968, "table.cell.align"),
    new Option(101720064, "table.cell.spacing"),
    new Option(101724160, "table.cell.padding"),
    new Option(101724416, "table.cell.padding.extra"),
    new Option(102760448, "table.bkgr"),
    new Option(103809024, "table.border"),
    new Option(103809280, "table.border.left"),
    new Option(103809536, "table.border.right"),
    new Option(103809792, "table.border.top"),
    new Option(103810048, "table.border.bottom"),
    new Option(103810304, "table.border.horz"),
    new Option(103810560, "table.border.vert"),
    new Option(103813120, "table.border.css"),
    new Option(104857600, "table.margin"),
    new Option(105906176, "table.page")
  };

  /**
   * Property IDs of table.margin.left, right, top and bottom, which is the group 104857600 plus 1
   * to 4, in the same side order as paragraphMarginIds.
   */
  static final int[] tableMarginIds = new int[] {
    104857601, 104857602, 104857603, 104857604
  };

  /**
   * Six border side group IDs in the order left, right, top, bottom, horz, vert. Entry i is
   * table.border 103809024 plus 256 times (i + 1). As with paragraphBorderIds, adding 1, 2 or 3
   * gives the side's style, thickness or color: 103810304 + 2 = 103810306,
   * table.border.horz.thickness. The array has six entries, not four, so a loop over it visits the
   * inner horizontal and vertical borders too.
   */
  static final int[] tableBorderSideIds = new int[] {
    103809280, 103809536, 103809792, 103810048,
    103810304, 103810560
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] tableRowProperties = {
    new StyleAttribute(117440513, "trow.style", 103),

    new Property(118493185, "trow.cell.align.horz",
            PageConstants.alignHValues, PageConstants.alignHLabels, new TypedValue(9, "trow.align.horz")),

    new Property(118493186, "trow.cell.align.vert",
            PageConstants.alignVValues, PageConstants.alignVLabels, new TypedValue(4, 1),
            new TypedValue(9, "trow.align.vert")),

    new Property(118501633, "trow.cell.padding.extra.left", 3, 2,
            new TypedValue(9, "trow.cellpadding.extra.left")),
    new Property(118501634, "trow.cell.padding.extra.right", 3, 2,
            new TypedValue(9, "trow.cellpadding.extra.right")),
    new Property(118501635, "trow.cell.padding.extra.top", 3, 2,
            new TypedValue(9, "trow.cellpadding.extra.top")),
    new Property(118501636, "trow.cell.padding.extra.bottom", 3, 2,
            new TypedValue(9, "trow.cellpadding.extra.bottom")),

    new Property(119537665, "trow.bkgr.color", 8),

    new Property(120586241, "trow.border.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(120586242, "trow.border.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(120586243, "trow.border.color", 8, Property.blackDefault),

    new Property(120586497, "trow.border.left.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(120586498, "trow.border.left.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(120586499, "trow.border.left.color", 8, Property.blackDefault),

    new Property(120586753, "trow.border.right.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(120586754, "trow.border.right.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(120586755, "trow.border.right.color", 8, Property.blackDefault),

    new Property(120587009, "trow.border.top.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(120587010, "trow.border.top.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(120587011, "trow.border.top.color", 8, Property.blackDefault),

    new Property(120587265, "trow.border.bottom.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(120587266, "trow.border.bottom.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(120587267, "trow.border.bottom.color", 8, Property.blackDefault),

    new Property(120587521, "trow.border.horz.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(120587522, "trow.border.horz.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(120587523, "trow.border.horz.color", 8, Property.blackDefault),

    new Property(120587777, "trow.border.vert.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(120587778, "trow.border.vert.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(120587779, "trow.border.vert.color", 8, Property.blackDefault),

    new Property(121634817, "trow.page.keepTogether", 5),
    new Property(121634818, "trow.page.keepWithNext", 5)
  };

  /**
   * Groups for tableRowProperties, laid out like the table groups but shifted into the row range.
   * trow.cell.padding.extra 118501632 is 8448 above trow.cell.align 118493184, the same distance
   * as table.cell.padding.extra is from table.cell.align. trow.border 120586240 has six side
   * groups 256 apart. Rows have no cell spacing group and no plain cell padding group, only the
   * extra padding one.
   */
  static final Option[] tableRowGroups = {
    new Option(118493184, "trow.cell.align"),
    new Option(118501632, "trow.cell.padding.extra"),
    new Option(119537664, "trow.bkgr"),
    new Option(120586240, "trow.border"),
    new Option(120586496, "trow.border.left"),
    new Option(120586752, "trow.border.right"),
    new Option(120587008, "trow.border.top"),
    new Option(120587264, "trow.border.bottom"),
    new Option(120587520, "trow.border.horz"),
    new Option(120587776, "trow.border.vert"),
    new Option(121634816, "trow.page")
  };

  /**
   * The six trow.border side groups, in the same order as tableBorderSideIds, so one index picks
   * the same side for tables and rows. Entry i is 120586240 plus 256 times (i + 1); index 4 gives
   * 120586240 + 1280 = 120587520, which is trow.border.horz.
   */
  static final int[] tableRowBorderSideIds = new int[] {
    120586496, 120586752, 120587008, 120587264,
    120587520, 120587776
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] tableCellProperties = {
    new StyleAttribute(134217729, "tcell.style", 104),

    new Property(134217730, "tcell.sizing",
            PageConstants.widthModeValues, PageConstants.widthModeNames),

    new Property(134217731, "tcell.width", 3, 2),

    new Property(135266304, "tcell.setHeight", 5, Property.hiddenFlag, Property.dimensionZero),

    new Property(135266305, "tcell.setHeight.value", 3, 2),

    new Property(136318977, "tcell.align.horz",
            PageConstants.alignHValues, PageConstants.alignHLabels),

    new Property(136318978, "tcell.align.vert",
            PageConstants.alignVValues, PageConstants.alignVLabels, new TypedValue(4, 1)),

    new Property(137376001, "tcell.padding.extra.left", 3, 2),
    new Property(137376002, "tcell.padding.extra.right", 3, 2),
    new Property(137376003, "tcell.padding.extra.top", 3, 2),
    new Property(137376004, "tcell.padding.extra.bottom", 3, 2),

    new Property(138412033, "tcell.bkgr.color", 8),

    new Property(139460609, "tcell.border.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(139460610, "tcell.border.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(139460611, "tcell.border.color", 8, Property.blackDefault),

    new Property(139460865, "tcell.border.left.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(139460866, "tcell.border.left.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(139460867, "tcell.border.left.color", 8, Property.blackDefault),

    new Property(139461121, "tcell.border.right.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(139461122, "tcell.border.right.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(139461123, "tcell.border.right.color", 8, Property.blackDefault),

    new Property(139461377, "tcell.border.top.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(139461378, "tcell.border.top.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(139461379, "tcell.border.top.color", 8, Property.blackDefault),

    new Property(139461633, "tcell.border.bottom.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(139461634, "tcell.border.bottom.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(139461635, "tcell.border.bottom.color", 8, Property.blackDefault),

    new Property(139461889, "tcell.border.horz.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(139461890, "tcell.border.horz.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(139461891, "tcell.border.horz.color", 8, Property.blackDefault),

    new Property(139462145, "tcell.border.vert.style", PageConstants.borderValues, PageConstants.borderNames,
            107, ElementProperties.singlePixel),
    new Property(139462146, "tcell.border.vert.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(139462147, "tcell.border.vert.color", 8, Property.blackDefault),

    new Property(140509185, "tcell.rowspan.preferred",
            4, 1, Property.zeroNumber, Property.disabledFlag),

    new Property(140509186, "tcell.rowspan.actual", 4, Property.multiFlags),

    new Property(141557761, "tcell.option.nowrap", 5),

    new Property(141557762, "tcell.option.maxNbrWidth", 3, 1, Property.singleUnit)
  };

  /**
   * Groups for tableCellProperties. Not every property here is its group ID plus a small offset:
   * tcell.align.horz and tcell.align.vert (136318977, 136318978) are 4097 and 4098 above
   * tcell.align 136314880. tcell.setHeight (135266304) and tcell.setHeight.value one above it have
   * no Option here. tcell.style, sizing and width (134217729 to 134217731) also lie outside every
   * group.
   */
  static final Option[] tableCellGroups = {
    new Option(136314880, "tcell.align"),
    new Option(137376000, "tcell.padding.extra"),
    new Option(138412032, "tcell.bkgr"),
    new Option(139460608, "tcell.border"),
    new Option(139460864, "tcell.border.left"),
    new Option(139461120, "tcell.border.right"),
    new Option(139461376, "tcell.border.top"),
    new Option(139461632, "tcell.border.bottom"),
    new Option(139461888, "tcell.border.horz"),
    new Option(139462144, "tcell.border.vert"),
    new Option(140509184, "tcell.rowspan"),
    new Option(141557760, "tcell.option")
  };

  /**
   * Border side group IDs for cells in the order left, right, top, bottom, starting 256 above
   * tcell.border 139460608 and stepping by 256. It has four entries where the table and row arrays
   * have six, so code that handles all three must use each array's own length.
   */
  static final int[] tableCellBorderSideIds = new int[] {
    139460864, 139461120, 139461376, 139461632
  };

  /**
   * Property IDs of tcell.padding.extra.left, right, top and bottom, which is the group 137376000
   * plus 1 to 4. These are per-side property IDs, not groups, so no offset needs adding before
   * they are looked up.
   */
  static final int[] tableCellPaddingIds = new int[] {
    137376001, 137376002, 137376003, 137376004
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] listProperties = {
    new Property(150994945, "list.type",
            PageConstants.listTypeValues, PageConstants.listTypeNames, Property.hiddenFlag,
            new TypedValue(6, PageConstants.listTypeLabels)),

    new Property(150994946, "list.style.type",
            PageConstants.bulletValues, PageConstants.bulletNames, 110, Property.visibleFlag),

    new Property(152043521, "list.bullet.style",
            PageConstants.numberValues, PageConstants.bulletNames, 110,
            new TypedValue(6, PageConstants.bulletLabels)),

    new Property(152109057, "list.bullet.image.file", 9, new TypedValue[] {
        Property.hiddenFlag, new TypedValue(7, new NamedValue[] {
            new NamedValue("file_filter_exts", "GIF;PNG"),
            new NamedValue("file_filter_description", "Image Files (*.GIF;*.PNG)")
        })
     }),

    new QueryAttribute(152109058,
            "list.bullet.image.outputDirExpr", "Expression for Bullet Image Output Directory", ValueTypes.STRING),

    new Property(153092097, "list.numbering.style",
            PageConstants.numberValuesExt, PageConstants.bulletNames, 110, new TypedValue[] {
            Property.disabledFlag, new TypedValue(6, PageConstants.bulletLabels)
        }),

    new Property(154140673, "list.item.separator.type",
            PageConstants.spaceValues, PageConstants.spaceNames, new TypedValue[] {
            ElementProperties.defaultValue, Property.hiddenFlag, new TypedValue(4, 2),
            new TypedValue(9, "list.item.delimiter.type")
        }),

    new Property(154140674, "list.item.separator.text", 1, new TypedValue[] {
        Property.hiddenFlag, new TypedValue(4, ", "),
        new TypedValue(9, "list.item.delimiter.text")
      }),

    new Property(155189249, "list.indent.left", 3, 2, Property.disabledFlag, Property.mergeFlag),
    new Property(155189251, "list.indent.hanging", 3, 2, Property.disabledFlag),
    new Property(155189250, "list.indent.markerWidth", 3, 2, Property.disabledFlag),
    new Property(155189252, "list.indent.block", 5, Property.hiddenFlag,
            new TypedValue(9, "list.margin.block")),

    new Property(156237825, "list.margin.left", 3, 2, Property.disabledFlag),
    new Property(156237826, "list.margin.right", 3, 2, Property.disabledFlag),
    new Property(156237827, "list.margin.top", 3, 2, Property.disabledFlag),
    new Property(156237828, "list.margin.bottom", 3, 2, Property.disabledFlag),

    new Property(157286401, "list.item.margin.top", 3, 2, Property.disabledFlag),
    new Property(157286402, "list.item.margin.bottom", 3, 2, Property.disabledFlag),

    new Property(157286400, "list.level", 4, Property.stackedFlags)
  };

  /**
   * Groups for listProperties. list.type and list.style.type (150994945, 150994946) belong to none
   * of them. list.bullet.image.file and the output directory query (152109057, 152109058) are
   * 65537 and 65538 above list.bullet 152043520, so they fall inside its range rather than at
   * offsets 1 and 2. The list.item.margin group ID 157286400 is the same number given to the
   * list.level property. The list.indent properties are declared in the order +1, +3, +2, +4.
   */
  static final Option[] listGroups = {
    new Option(152043520, "list.bullet"),
    new Option(153092096, "list.numbering"),
    new Option(154140672, "list.item.separator"),
    new Option(155189248, "list.indent"),
    new Option(156237824, "list.margin"),
    new Option(157286400, "list.item.margin"),
  };

  /**
   * Property IDs of list.margin.left, right, top and bottom, the group 156237824 plus 1 to 4, in
   * the same side order as the other margin arrays. All four properties carry
   * Property.disabledFlag in listProperties, unlike the paragraph and table margins.
   */
  static final int[] listMarginIds = new int[] {
    156237825, 156237826,
    156237827, 156237828
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] listItemProperties = {
    new Property(168820737, "li.margin.top", 3, 2),

    new Property(168820738, "li.margin.bottom", 3, 2)
  };

  /**
   * The single group for the two list item properties, which are 168820736 plus 1 (top) and plus 2
   * (bottom). No ID array accompanies these two margins.
   */
  static final Option[] listItemGroups = {
    new Option(168820736, "li.margin")
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] ruleProperties = {
    new StyleAttribute(184549377, "hr.style", 105),

    new Property(184549378, "hr.sizing",
            PageConstants.widthModeValues, PageConstants.widthModeNames, new TypedValue(9, "rule.sizing")),

    new Property(184549379, "hr.alignment",
            PageConstants.alignHValues, PageConstants.alignHLabels, new TypedValue[] {
            new TypedValue(4, 1),
            new TypedValue(9, "par.alignment")
        }),

    new Property(184549380, "hr.lineStyle",
            new int[] {1, 2, 3, 4}, PageConstants.borderNames,
            107, new TypedValue(9, "rule.style")),

    new Property(184549381, "hr.thickness",
            3, 2, new TypedValue(9, "rule.thickness")),

    new Property(184549382, "hr.color",
            8, Property.grayDefault, new TypedValue(9, "rule.color")),

    new Property(185597953, "hr.margin.left", 3, 2,
            new TypedValue(9, "par.margin.left")),

    new Property(185597954, "hr.margin.right", 3, 2,
            new TypedValue(9, "par.margin.right")),

    new Property(185597955, "hr.margin.top", 3, 2,
            new TypedValue(9, "par.margin.top")),

    new Property(185597956, "hr.margin.bottom", 3, 2,
            new TypedValue(9, "par.margin.bottom")),

    new Property(186646529, "hr.page.keepWithNext", 5,
            new TypedValue(9, "par.page.keepWithNext"))
  };

  /**
   * Groups for ruleProperties. hr.margin 185597952 holds the four margins at offsets 1 to 4, and
   * hr.page 186646528 holds keepWithNext at offset 1. The six base rule properties (184549377 to
   * 184549382) are in no group. Several rule properties carry a kind-9 value whose string is a
   * paragraph property's name, such as "par.margin.left" on hr.margin.left and "par.alignment" on
   * hr.alignment. hr.lineStyle pairs an inline {1, 2, 3, 4} value array with
   * PageConstants.borderNames.
   */
  static final Option[] ruleGroups = {
    new Option(185597952, "hr.margin"),
    new Option(186646528, "hr.page")
  };

  /**
   * Property IDs of hr.margin.left, right, top and bottom, the group 185597952 plus 1 to 4. The
   * left, right, top, bottom order is shared by every margin array in this interface, including
   * pageMarginIds.
   */
  static final int[] ruleMarginIds = new int[] {
    185597953, 185597954, 185597955, 185597956
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] spacerProperties = {
    new Property(202375169, "spacer.height.absolute", 3, 2,
            new TypedValue(8, "spacer.height")),

    new Property(202375170, "spacer.height.relative", 3, 1, Property.singleUnit, Property.defaultNumber),

    new Property(203423745, "spacer.option.noSuppress", 5)
  };

  /**
   * Groups for spacerProperties. spacer.height 202375168 holds the absolute (+1) and relative (+2)
   * heights, and spacer.option 203423744 holds noSuppress (+1). The absolute height carries a
   * kind-8 value "spacer.height", as text.font.size.absolute carries "text.font.size". In both
   * cases the string equals the name of the property's own group.
   */
  static final Option[] spacerGroups = {
    new Option(202375168, "spacer.height"),
    new Option(203423744, "spacer.option")
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] imageProperties = {
    new Property(218103809, "image.alignment", PageConstants.vertAlignValues, PageConstants.vertAlignNames, new TypedValue[] {
            Property.disabledFlag, new TypedValue(6, PageConstants.vertAlignLabels)
          }),

    new Property(219152385, "image.scale.zoomFactor", 3, 1, Property.singleUnit, Property.defaultNumber),

    new Property(219217921, "image.scale.fitSize.width", 3, 2),

    new Property(219217922, "image.scale.fitSize.height", 3, 2),

    new Property(219283457, "image.scale.fitFrame.width", 3, 1, Property.singleUnit, Property.defaultNumber),

    new Property(219283458, "image.scale.fitFrame.height", 3, 1, Property.singleUnit, Property.defaultNumber),

    new Property(220200961, "image.border.style", PageConstants.borderValues, PageConstants.borderNames,
            107),
    new Property(220200962, "image.border.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(220200963, "image.border.color", 8),

    new Property(220201217, "image.border.left.style", PageConstants.borderValues, PageConstants.borderNames,
            107),
    new Property(220201218, "image.border.left.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(220201219, "image.border.left.color", 8),

    new Property(220201473, "image.border.right.style", PageConstants.borderValues, PageConstants.borderNames,
            107),
    new Property(220201474, "image.border.right.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(220201475, "image.border.right.color", 8),

    new Property(220201729, "image.border.top.style", PageConstants.borderValues, PageConstants.borderNames,
            107),
    new Property(220201730, "image.border.top.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(220201731, "image.border.top.color", 8),

    new Property(220201985, "image.border.bottom.style", PageConstants.borderValues, PageConstants.borderNames,
            107),
    new Property(220201986, "image.border.bottom.thickness", PageConstants.borderWidthValues, PageConstants.borderWidthNames),
    new Property(220201987, "image.border.bottom.color", 8),

    new Property(221249537, "image.padding.left", 3, 2),
    new Property(221249538, "image.padding.right", 3, 2),
    new Property(221249539, "image.padding.top", 3, 2),
    new Property(221249540, "image.padding.bottom", 3, 2),

    new Property(222298113, "image.option.allowRotation", 5, Property.hiddenFlag),

    new Property(222298114, "image.option.allowScalingInHTML", 5, Property.hiddenFlag),

    new Property(222298115, "image.option.enableHLinkBorder", 5, Property.hiddenFlag)
  };

  /**
   * Groups for imageProperties. image.scale 219152384 holds zoomFactor at +1 and two sub-groups
   * 65536 and 131072 above it, fitSize and fitFrame, each with width at +1 and height at +2.
   * image.border 220200960 has four side groups 256 apart, with no horz or vert. image.alignment
   * (218103809) is in no group. The image border colors take no black default, unlike those of the
   * table and paragraph.
   */
  static final Option[] imageGroups = {
    new Option(219152384, "image.scale"),
    new Option(219217920, "image.scale.fitSize"),
    new Option(219283456, "image.scale.fitFrame"),
    new Option(220200960, "image.border"),
    new Option(220201216, "image.border.left"),
    new Option(220201472, "image.border.right"),
    new Option(220201728, "image.border.top"),
    new Option(220201984, "image.border.bottom"),
    new Option(221249536, "image.padding"),
    new Option(222298112, "image.option")
  };

  /**
   * The four image border side groups, left, right, top and bottom, 256 apart starting at
   * 220201216 = 220200960 + 256. Adding 1, 2 or 3 gives the side's style, thickness or color; for
   * example, 220201984 + 3 = 220201987, which is image.border.bottom.color.
   */
  static final int[] imageBorderSideIds = new int[] {
    220201216, 220201472, 220201728, 220201984
  };

  /**
   * Property IDs of image.padding.left, right, top and bottom, the group 221249536 plus 1 to 4, in
   * the same side order as tableCellPaddingIds and paragraphPaddingIds.
   */
  static final int[] imagePaddingIds = new int[] {
    221249537, 221249538, 221249539, 221249540
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] styleProperties = {
    new Property(234881025, "style.name", 1, 111, new TypedValue(32800)),

    new Property(234881026, "style.type",
            PageConstants.styleTypeValues, PageConstants.styleTypeLabels, 106, Property.boundFlag),

    new Property(234881027, "style.id", 13, Property.hiddenFlag),

    new Property(234881028, "style.default", 5, Property.hiddenFlag),

    new Property(234881029, "style.description", 2, new TypedValue(16810016)),

    new Property(235929601, "style.css.className", 1, 111, new TypedValue(131104)),

    new Property(235929602, "style.css.allowNamedRule", 5, Property.hiddenFlag)
  };

  /**
   * Only style.css (235929600) is grouped, holding className (+1) and allowNamedRule (+2). Name,
   * type, id, default and description (234881025 to 234881029) are in no group. style.name and
   * style.css.className share the int argument 111, and each takes a single-argument TypedValue.
   */
  static final Option[] styleGroups = {
    new Option(235929600, "style.css")
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[][] documentProperties = {
    // group 0 properties
    {
        new Property(251658241, "doc.lengthUnits", MeasureUnit.unitCodes, MeasureUnit.unitNames, new TypedValue[] {
            Property.hiddenFlag, Property.mergeFlag, new TypedValue(6, MeasureUnit.unitLongNames)
        }),

        new Property(251658242, "doc.dotsPerInch", 4),

        new Property(252706817, "doc.default.font", 1, 3, Property.fontNames, new TypedValue(4, "SansSerif")),

        new Property(252706819, "doc.default.background", 8),

        new StyleAttribute(253820929, "doc.hlink.style.link", 100),
        new StyleAttribute(253820930, "doc.hlink.style.visited", 100),
        new StyleAttribute(253820931, "doc.hlink.style.hover", 100),
        new StyleAttribute(253820932, "doc.hlink.style.active", 100),
        new StyleAttribute(253820933, "doc.hlink.style.focus", 100),

        new Property(254803969, "doc.paper.size",
                PageConstants.paperValues, PageConstants.paperNames),

        new Property(254803970, "doc.paper.width", 3, 2),

        new Property(254803971, "doc.paper.height", 3, 2),

        new Property(254803972, "doc.paper.orientation",
                PageConstants.orientationValues, PageConstants.orientationNames),

        new Property(255918083, "doc.page.margin.top", 3, 2),

        new Property(255918084, "doc.page.margin.bottom", 3, 2),

        new Property(255918081, "doc.page.margin.left", 3, 2),

        new Property(255918082, "doc.page.margin.right", 3, 2),

        new Property(255918086, "doc.page.margin.header", 3, 2),

        new Property(255918087, "doc.page.margin.footer", 3, 2),

        new Property(255918088, "doc.page.margin.mirror", 5)
    },

    // group 1 properties
    new Property[0]
  };

  /**
   * Groups for documentProperties, with row 0 matching property group 0. Only row 0 exists, while
   * documentProperties also has a second, empty row. Reading documentGroups[1] would therefore
   * throw ArrayIndexOutOfBoundsException, so code that walks both arrays by one index must stop at
   * documentGroups.length. doc.lengthUnits and doc.dotsPerInch (251658241, 251658242) lie outside
   * all four groups.
   */
  static final Option[][] documentGroups = {
    // group 0 options
    {
        new Option(252706816, "doc.default"),
        new Option(253820928, "doc.hlink.style"),
        new Option(254803968, "doc.paper"),
        new Option(255918080, "doc.page.margin")
    }
  };

  /**
   * Property IDs of doc.paper.width and doc.paper.height, which are doc.paper 254803968 plus 2 and
   * plus 3. doc.paper.size (+1) and doc.paper.orientation (+4) are not included; only the two
   * length values are.
   */
  static final int[] paperSizeIds = new int[] {
    254803970, 254803971
  };

  /**
   * Property IDs of the page margins in left, right, top, bottom order, which is doc.page.margin
   * 255918080 plus 1 to 4. This differs from the declaration order in documentProperties, where
   * top (+3) and bottom (+4) come first. Header (+6), footer (+7) and mirror (+8) are not
   * included, and none of the declared properties uses +5.
   */
  static final int[] pageMarginIds = new int[] {
    255918081, 255918082, 255918083, 255918084
  };

  /**
   * The five hyperlink style attributes, for link, visited, hover, active and focus, at
   * doc.hlink.style 253820928 plus 1 to 5. Each is a StyleAttribute with the argument 100, the
   * same argument text.style and text.hlink.style use.
   */
  static final int[] hyperlinkStyleIds = new int[] {
    253820929, 253820930, 253820931,
    253820932, 253820933
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] sectionProperties = {
    // output style group
    new Property(1879048192, "comp.outputStyle", 4, Property.stackedFlags),

    new Property(1895825408, "context.outputStyle",
            ElementTypes.typeIndices, ElementTypes.typeNames, 108, Property.multiFlags),

    new Property(1929379840, "sec.outputStyle",
            ElementTypes.typeIndices, ElementTypes.typeNames, 108),

    new Property(1912602624, "content.outputStyle",
            ElementTypes.typeIndices, ElementTypes.typeNames, 108, Property.multiFlags),

    // section properties
    new Property(269484033, "sec.spacing.before", 3, 2, Property.hiddenFlag),

    new Property(269484034, "sec.spacing.after", 3, 2, Property.hiddenFlag),

    new Property(270532611, "sec.indent.block", 5, Property.hiddenFlag),

    new Property(270532609, "sec.indent.left", 3, 2, Property.hiddenFlag),

    new Property(270532610, "sec.indent.right", 3, 2, Property.hiddenFlag),

    new Property(271581185, "sec.page.keepTogether", 5, Property.hiddenFlag),

    new Property(271581186, "sec.page.keepWithNext", 5, Property.hiddenFlag),

    new Property(271581187, "sec.page.breakBefore", 5, Property.hiddenFlag),

    new Property(271581188, "sec.page.breakAfter", 5, Property.hiddenFlag)
  };

  /**
   * Groups for sectionProperties: spacing 269484032 (before +1, after +2), indent 270532608 (left
   * +1, right +2, block +3, with block declared first) and page 271581184 (+1 to +4). The four
   * outputStyle properties at the top, 1879048192 and up, are in no group. comp.outputStyle,
   * context.outputStyle and content.outputStyle reappear with the same IDs in rowProperties and
   * controlProperties. sec.outputStyle is used only here and, unlike row.outputStyle and
   * ctrl.outputStyle, carries no multiFlags.
   */
  static final Option[] sectionGroups = {
    new Option(269484032, "sec.spacing"),
    new Option(270532608, "sec.indent"),
    new Option(271581184, "sec.page")
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] rowProperties = {
    // output style group
    new Property(1879048192, "comp.outputStyle", 4, Property.stackedFlags),

    new Property(1895825408, "context.outputStyle",
            ElementTypes.typeIndices, ElementTypes.typeNames, 108, Property.multiFlags),

    new Property(1946157056, "row.outputStyle",
            ElementTypes.typeIndices, ElementTypes.typeNames, 108, Property.multiFlags),

    new Property(1912602624, "content.outputStyle",
            ElementTypes.typeIndices, ElementTypes.typeNames, 108, Property.multiFlags),

    new Property(287309827, "row.indent.block", 5, Property.hiddenFlag)
  };

  /**
   * The only row group, row.indent 287309824, holding row.indent.block at +3. In sec.indent, block
   * is also +3, but no row property uses offsets 1 or 2.
   */
  static final Option[] rowGroups = {
    new Option(287309824, "row.indent")
  };

  // ---------------------------------------------------------------------------------------------------------------------
  static final Property[] controlProperties = {
    // output style group
    new Property(1879048192, "comp.outputStyle", 4, Property.stackedFlags),

    new Property(1895825408, "context.outputStyle",
            ElementTypes.typeIndices, ElementTypes.typeNames, 108, Property.multiFlags),

    new Property(1962934272, "ctrl.outputStyle",
            ElementTypes.typeIndices, ElementTypes.typeNames, 108, Property.multiFlags),

    new Property(1912602624, "content.outputStyle",
            ElementTypes.typeIndices, ElementTypes.typeNames, 108, Property.multiFlags),

    new Property(303038465, "ctrl.size.width", 3, 2, Property.disabledFlag),

    new Property(303038466, "ctrl.size.height", 3, 2, Property.disabledFlag),

    new Property(304152577, "ctrl.option.text.collapseSpaces", 5, Property.hiddenFlag),

    new Property(304152578, "ctrl.option.text.trimSpaces", 5, Property.hiddenFlag),

    new Property(304152579, "ctrl.option.text.noBlankOutput", 5, Property.hiddenFlag),

    new Property(304152580, "ctrl.option.text.noEmptyOutput", 5, Property.hiddenFlag, Property.requiredFlag),

    new Property(304087041, "ctrl.option.noHLinkFmt", 5, Property.hiddenFlag, Property.visibleFlag)
  };

  // builds the label list value shared by the separator type properties
  private static TypedValue createDefaultValue() {
    new TypedValue(6, ElementTypes.typeTitles);
    // Wraps PageConstants.spaceLabels as a kind-6 value, the same kind used to attach other label
    // arrays, such as scriptLabels on text.decor.vshift and bulletLabels on list.bullet.style.
    // txtfl.separator.type and list.item.separator.type take PageConstants.spaceValues and
    // spaceNames as their value and name arrays, so these labels pair with those. A private static
    // method in an interface needs Java 9 or later.
    return new TypedValue(6, PageConstants.spaceLabels);
  }

}
