package xyz.sellevia.d.step;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.ElementType;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.lpath.AxisStep;
import xyz.sellevia.lpath.LocationStep;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.tree.ElementSelector;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

//---------------------------------------------------------------------------
/**
* Editor dialog for an element location step
* ({@link xyz.sellevia.lpath.AxisStep AxisStep}).
*
*/

public final class ElementStepDialog extends BaseDialog
							implements ActionListener {


//
// Axis Steps (order matters !)
//

private int[] stepValues = new int[] {2, 3, 
								1, 4,
								5, 8, 16};

// Step radio buttons:

private JRadioButton[] radioButtons;

/**
 * Edited model step. Its own setters are called only in isApplicable, so closing with Cancel
 * leaves the axis, context types and name as they were.
 */
private AxisStep step;

// Additional panels:

private JSplitPane splitPane;

private JPanel linkPanel;
private ExprEditor axisExpression;

private JCheckBox anyCheck;


/**
*	Constructs an element step editor for normal assistant mode.
*
*	@param parent dialog's parent.
*
*	@param step step to edit.
*
*	@param contextElement element type context or <i>null</i>
*		to use the default one.
*
*/
public ElementStepDialog(BaseDialog parent, AxisStep step, 
												Element2 contextElement) {
	this(parent, step, contextElement, true);
}

/**
*	Main implementation constructor.
*
*	@param parent dialog's parent.
*
*	@param step step to edit.
*
*	@param aest element type context or <i>null</i> to use
*		the default one.
*
*	@param exclusive <i>true</i> for normal assistant mode, 
*		<i>false</i> for auxiliary contexts.
*
*/
public ElementStepDialog(BaseDialog parent, AxisStep step, 
										Element2 aest, boolean exclusive) {

super(parent, true, false);

this.exclusive = exclusive;

// A null context falls back to the template's root type. It must be set here, before
// buildAxisPanel reads its attributes and before the chooser asks for getContextElement.
if (aest == null) aest = app.getTemplate().getRootEntityType();
this.aest = aest;


this.step = step;

StringBuffer title = new StringBuffer();

title.append("Element Location Step");

// The step number is appended only when positive, e.g. "Element Location Step 2". Zero or less
// leaves the bare title.
if (step.getIndex() > 0)
	title.append(' ').append(step.getIndex());

setTitle(title.toString());


// Element Content:

JPanel contentPanel = new JPanel(new BorderLayout());

contentPanel.setBorder(
				new CompoundBorder(
					SwingUtils.createBlankBorder(),
					new EmptyBorder(0, 2, 4, 2)
				));

// Element types chooser:

JPanel parts = new JPanel(new BorderLayout());

// -- selector panel:
this.elementTypes = new ElementTypeChooser(this, app, false);

elementTypes.setActionListener(this);
elementTypes.allowPaste(true);
elementTypes.setBorder(SwingUtils.createTitledBorder(
		"Matching Element Type(s)", 0,
		1, 3, 2));

// The "Any" box starts checked exactly when the step has no context types, so such a step opens in
// match-condition-only mode.
elementTypes.setElements(step.getContextTypes());

// checkbox to allow binding by match condition alone:
this.anyCheck = new JCheckBox("Any", elementTypes.isEmpty());
anyCheck.addActionListener(this);

elementTypes.add(SwingUtils.createPanelWithGlue(
		anyCheck, BorderLayout.NORTH), BorderLayout.WEST);

// This runs before nodeEditor exists, which is why updateMatchSource null-checks it. The node
// editor gets its context just below instead.
updateMatchSource();

parts.add(elementTypes, BorderLayout.NORTH);

// -- node editor:

this.nodeEditor = new ExprEditor(app, step.getFilter());

nodeEditor.hideTitle();

nodeEditor.setTextRows(2);

// Same rule as updateMatchSource: aest in "Any" mode, otherwise the combined chosen types.
nodeEditor.setExpressionContext(anyCheck.isSelected() 
					? aest : elementTypes.combineElements());

nodeEditor.setExclusive(exclusive);

parts.add(nodeEditor, BorderLayout.CENTER);

final int delta = 11;

// Adds 11 px to the computed minimum height, e.g. 120 becomes 131, so the divider cannot squeeze
// the node editor down to its bare minimum.
parts.setMinimumSize(new Dimension(0, 
					parts.getMinimumSize().height + delta));

// Axis (step):

JPanel stepPanel = buildAxisPanel(step);

// Splitter ...

splitPane = SwingUtils.createSplitPane(stepPanel, parts, 0, null);

// The splitter stays disabled unless the expression axis is selected.

splitPane.setEnabled(false);

// Finally, initialize the window ...

initStep(step);


// Set up panel:

contentPanel.add(splitPane, BorderLayout.CENTER);

// Buttons:

JPanel buttons = createButtonPanel(exclusive ? 
		BUTTONS_OK_CANCEL_HELP : BUTTONS_CLOSE_ONLY);

buttons.setBorder(BorderFactory.createEmptyBorder(4, 2, 2, 2));


// Dialog structure:

Container contentPane = getContentPane();

contentPane.setLayout(new BorderLayout());

contentPane.add(contentPanel, BorderLayout.CENTER);
contentPane.add(buttons, BorderLayout.SOUTH);

final int pSize = 450;
final int h = 360;

// The two struts force the content to at least 450 px wide and 360 px high before pack computes
// the size.
contentPane.add(Box.createHorizontalStrut(pSize), BorderLayout.NORTH);
contentPane.add(Box.createVerticalStrut(h), BorderLayout.EAST);

pack();
resetSettingsKey();
// Runs after pack so preferred sizes exist. The requested size is the strut size plus 10 px wide
// and 80 px high, i.e. 460 x 440.
applySize(450 + 10, 360 + 80);
SwingUtils.centerWindow((Window) this);

}


/**
*	Builds axis panel.
*
*	@param step initializes the link attribute and
*		the enumeration expression.
*
*/
private JPanel buildAxisPanel(AxisStep step) {

// A negative left border shifts the radios 3 px left, partly offsetting the 5 px left inset each
// button gets.
final int intends = -3;

// Axis radio buttons:

radioButtons = new JRadioButton[stepValues.length];
ButtonGroup radioGroup = new ButtonGroup(); 

JPanel radios = new JPanel();
radios.setBorder(BorderFactory.createEmptyBorder(0, intends, 2, 0));

GridBagLayout radioLayout = new GridBagLayout();
radios.setLayout(radioLayout);

GridBagConstraints radioConstraints = new GridBagConstraints();
radioConstraints.fill = GridBagConstraints.HORIZONTAL;
radioConstraints.insets = new Insets(0, 5, 0, 4);		// top, left, bottom, right
radioConstraints.weighty = 1;

for (int j = 0; j < stepValues.length; j++) {

	int axisStep = stepValues[j];
	
	JRadioButton radioButton = new JRadioButton(
											LocationStep.axisName(axisStep) );

	radioButton.addActionListener(this);

	radioButtons[j] = radioButton;

	radioGroup.add(radioButton);


	// Reset each time, because the glue branch below leaves weightx 1 and REMAINDER in the shared
	// constraints.
	radioConstraints.weightx = 0;
	radioConstraints.gridwidth = 1;
	
	radioLayout.setConstraints(radioButton, radioConstraints);
	
	radios.add(radioButton, radioConstraints);

	
	// Glue after indices 2 and 6 ends a row, giving rows of three and four buttons. This is why
	// stepValues order matters; indices also map buttons back to axis values in initStep and
	// actionPerformed.
	if (j == 2 || j == 6) {

		Component glue = Box.createHorizontalGlue();

		radioConstraints.weightx = 1;
		radioConstraints.gridwidth = GridBagConstraints.REMAINDER;

		radioLayout.setConstraints(glue, radioConstraints);

		radios.add(glue);

	}

}

// Do the link combo:


Vector<String> linkNames = new Vector<String>();

// Every child of aest is cast to AttributeDef. Only names of item type 11 reach the combo.
for (Iterator<?> iter = aest.getChildren().iterator(); iter.hasNext(); ) {

	AttributeDef attribute;

	// item type 11 marks link attributes
	if ( (attribute = (AttributeDef)iter.next())
				.getValueType() == 11)
					linkNames.add(attribute.getName());

}


final boolean ignoreCase = true;

MathUtil.sort(linkNames, ignoreCase);

linkCombo = new JComboBox<String>(linkNames);

int meh = 24;

// Preferred width 0 with height 24: the width comes from the CENTER slot of linkPanel.
linkCombo.setPreferredSize(new Dimension(0, meh));

linkCombo.addActionListener(this);

SwingUtils.makeEditableCombo(linkCombo, (Object) step.getName());

linkPanel = new JPanel(new BorderLayout(9, 0));

linkPanel.setBorder(BorderFactory.createEmptyBorder(5, 4, 1, 3));

// Shown only while axis 8 is current; setStep toggles it.
linkPanel.setVisible(false);

linkPanel.add(new JLabel("Link Attribute:"), BorderLayout.WEST);
linkPanel.add(linkCombo, BorderLayout.CENTER);


radioConstraints.weightx = 0;
// Spans four columns, the width of the second radio row.
radioConstraints.gridwidth = 4;
	
radioLayout.setConstraints(linkPanel, radioConstraints);

radios.add(linkPanel, radioConstraints);

Component glue = Box.createHorizontalGlue();

radioConstraints.weightx = 1;
radioConstraints.gridwidth = GridBagConstraints.REMAINDER;

radioLayout.setConstraints(glue, radioConstraints);

radios.add(glue);


// Template expression:

axisExpression = new ExprEditor(app, step.getFormulaTemplate());

axisExpression.setCaption("Expression for Element Enumeration:",
					false);

axisExpression.setPadding(3, 2, 1, 2);

axisExpression.setExpressionContext(aest);

// Shown only while axis 16 is current.
axisExpression.setVisible(false);

axisExpression.setExclusive(exclusive);

// Assemble panel:

JPanel panel = new JPanel(new BorderLayout());

Border border = SwingUtils.createTitledBorder(
			"Axis", 0, 0, 2, 0);

panel.setBorder(border);

panel.add(radios, BorderLayout.NORTH);
panel.add(axisExpression, BorderLayout.CENTER);

return panel;

}


/**
*	Initializes panel from step contents.
*
*	@param step step whose axis is selected.
*
*/
private void initStep(AxisStep step) {

// An axis value missing from stepValues selects no button and leaves currentStep at -1.
int stepValue = step.getOptions();

int j = stepValues.length;

while (--j >= 0) {

	if (stepValues[j] == stepValue) {

		radioButtons[j].setSelected(true);

		setStep(stepValue);

		break;

	}

}

}


/**
 * -1 means no axis chosen yet. Package access lets ElementTypeChooser read it.
 */
int currentStep = -1;


/**
*	Toggles panel visibility for the specified step.
*
*/
private void setStep(int newStep) {

// Reselecting the same axis must not reset the divider the user may have moved.
if (currentStep == newStep)	return;

// The old axis's extra panel is hidden and the split restored first. Only then is the new axis's
// panel shown, so the two never appear together.
switch (currentStep) {

case 8:		// link attribute

	linkPanel.setVisible(false);

	splitPane.setResizeWeight(0);

	splitPane.resetToPreferredSizes();
	
	break;

case 16:	// enumeration expression

	axisExpression.setVisible(false);

	splitPane.setResizeWeight(0);

	splitPane.resetToPreferredSizes();

	splitPane.setEnabled(false);

	break;

}

switch (newStep) {

case 8:
	
	linkPanel.setVisible(true);

	splitPane.resetToPreferredSizes();

	break;

case 16:

	axisExpression.setVisible(true);

	// Extra height is split evenly between the axis panel and the parts. The divider can be
	// dragged only in this mode.
	splitPane.setResizeWeight(0.5);

	splitPane.resetToPreferredSizes();

	splitPane.setEnabled(true);

	break;

}

currentStep = newStep;

}


// link attribute combo:

private JComboBox linkCombo;


/**
*	Retrieves the Link element type(s).
*
*	@return element types of the selected link attribute, 
*			or <i>null</i> if the link attribute was not found.
*
*/
final SchemaElementType[] getLinkSteps() {

// Returns null when aest has no attribute with the trimmed combo text as its name.
String linkAttr = SwingUtils.getComboText(linkCombo).trim();

AttributeDef attribute;

if ( (attribute = aest.getAttribute(linkAttr)) != null)

	return attribute.getReferences();

return null;

}


/**
*	Updates "Any" match source mode.
*
*/
private void updateMatchSource() {

if (anyCheck.isSelected()) {

	elementTypes.setEnabled(false);
	// Clears the selection in "Any" mode; restorePrevious brings it back when the box is
	// unchecked.
	elementTypes.setElement((ElementType)null);

	if (nodeEditor != null) nodeEditor.setExpressionContext(aest);

} else 
	{

	elementTypes.setEnabled(true);
	elementTypes.restorePrevious();

	if (nodeEditor != null)
		nodeEditor.setExpressionContext(elementTypes.combineElements());

	}

}


private boolean exclusive;
Element2 aest;

// Element type selector:

ElementSelector elementTypes;	


// Node test expression:

private ExprEditor nodeEditor = null;


//
// Event handling
//

/**
*	Main action listener. Events not handled here are
*	delegated to the generic superclass.
*
*	@param event {@link java.awt.event.ActionEvent ActionEvent}
*		received from components that have been registered for
*		listening.
*
*/
@Override
public final void actionPerformed(ActionEvent event) {

Object source = event.getSource();

int k = radioButtons.length;

// Radio buttons are checked first; index k maps to stepValues[k].
while (--k >= 0)

	if (source == radioButtons[k]) {

		setStep(stepValues[k]);

		return;

	}

// Link combo:

if (source == linkCombo) {

	SchemaElementType[] linkSteps;

	// Only the first linked type is selected. updateMatchSource then refreshes the node editor's
	// context.
	if ((linkSteps = getLinkSteps()) != null) {

		// Select the first linked element type:

		elementTypes.setElement(linkSteps[0]);

		updateMatchSource();

	}

	return;

}

if (source == anyCheck) {

	updateMatchSource();

	return;

}

if (source == elementTypes) {

	// Picking element types by hand turns "Any" mode off.
	anyCheck.setSelected(false);

	updateMatchSource();

	return;

}

// Console buttons & Menu items default:

super.actionPerformed(event);

}


/**
*	Validates input data.
*
*	@return <i>true</i> if input is valid, <i>false</i>
*		to return to editing dialog.
*
*/
@Override
public final boolean isInputValid() {

//
// Verify axis step settings:
//

switch (currentStep) {

// ----------  Check Link attribute step:

case 8:

	String linkAttr = SwingUtils.getComboText(linkCombo);
	
	if (StringUtil.isBlank(linkAttr)) {

		reportMessage(linkCombo, "No Link Attribute specified !");

		return false;

	}
	
	break;

// ----------  Check template expression:

case 16:

	if (!axisExpression.checkExpression())

		return false;

	break;

}

//
// Validate source match condition:
//

// elementTypes could be empty if [anyCheck] was selected:

	if (!anyCheck.isSelected() 
				&& elementTypes.isEmpty()) {

	reportMessage(elementTypes, 
		"No Matching Element Type(s) specified !");

		return false;

	}

// Any other content:

if (nodeEditor.checkExpression() == false)

	return false;

return true;

}


/**
*	Transfers data to the model.
*
*	@return <i>true</i> (the values have been checked 
*		in {@link #isInputValid isInputValid}).
*
*/
@Override
public final boolean isApplicable() {

// Update step:

step.setOptions(currentStep);

// In "Any" mode the selector was cleared, so an empty array is stored.
step.setContextTypes(elementTypes.getElementArray());

// The node expression is applied for every axis. The link name and enumeration expression are
// written only for axes 8 and 16; other axes leave them unchanged.
nodeEditor.updatePattern();

switch (currentStep) {

case 8:

	step.setName(
			SwingUtils.getComboText(linkCombo).trim()
	);

	break;

case 16:

	axisExpression.updatePattern();

	break;

}

return true;

}


// Method for dialog callers to get the data:

public final AxisStep fireDoneEvent() {return step;}


}
