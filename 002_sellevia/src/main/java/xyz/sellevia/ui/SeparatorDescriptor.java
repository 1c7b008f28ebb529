package xyz.sellevia.ui;

/**
 * View of a separator control. It shows the control's description in the default content label of
 * a control view.
 */
final class SeparatorDescriptor extends ControlView {
}
