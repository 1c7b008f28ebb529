package xyz.sellevia.d.step;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.tree.ContextDialogModes;
import xyz.sellevia.tree.ElementSelector;

//---------------------------------------------------------------------------
/**
*
*	Element selector (search) dialog instantiator for the step editor
*	context. Apart from invoking the superclass implementation, may
*	setup extra dialog modes depending on the current step mode.
*
*/

final class ElementTypeChooser extends ElementSelector {

private ElementStepDialog owner;


ElementTypeChooser(ElementStepDialog owner, TemplateFrame app, 
												boolean pasteOnly) {

super(app, false);

this.owner = owner;

}


// get context for relative dialog operation:

@Override
public final Element2 getContextElement() {

	// Relative dialog operations use the owning dialog's context type, set before this chooser is
	// built.
	return owner.aest;

}


// Suggest Link sub-type:

@Override
protected final SchemaElementType[] getSubtypes() {

	// Link subtypes are suggested only while the link axis is selected.
	return owner.currentStep == 8 ? 
									owner.getLinkSteps() : null;
}

//
// Pop up element selector dialog:
//

@Override
protected final void showDialog() {

// Each axis picks its own mode set and preselected index before the superclass opens the dialog.
// Axis 16 sets no index, and -1 changes nothing.
switch (owner.currentStep) {

case 1:

	this.setTypes(ContextDialogModes.MODES_FOR_AXIS_1);
	setTypeIndex(5);
	break;

case 2:

	setTypes(ContextDialogModes.MODES_FOR_AXIS_2);
	setTypeIndex(2);
	break;

case 3:

	setTypes(ContextDialogModes.MODES_FOR_AXIS_3);
	setTypeIndex(2);
	break;

case 4:

	setTypes(ContextDialogModes.MODES_FOR_AXIS_4);
	setTypeIndex(3);
	break;

case 5:

	setTypes(ContextDialogModes.MODES_FOR_AXIS_5);
	setTypeIndex(3);
	break;

case 8:

	setTypes(ContextDialogModes.LINK_MODES);
	setTypeIndex(6);
	break;

case 16:

	// owner.elementTypes is this chooser, so this is the same as calling setTypes directly.
	owner.elementTypes.setTypes(ContextDialogModes.EXPRESSION_MODES);
	break;

}

super.showDialog();

}


}
