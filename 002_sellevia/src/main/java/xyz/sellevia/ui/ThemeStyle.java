/*
 * Bundles an icon and the colours one theme entry uses, reading optional hex colour strings with
 * the owning theme's colours as defaults; the disabled icon is made lazily.
 */
package xyz.sellevia.ui;

import java.awt.Color;

import javax.swing.Icon;

import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.SwingUtils;

final class ThemeStyle {

	Color titleColor;
	Color backColor;
	Color borderColor;
	Color subtitleColor;
	Color selectedBackColor;
	Color selectedTextColor;

	private Icon icon = null;
	private Icon disabledIcon = null;

	private Theme owner;

	ThemeStyle(Theme owner, int iconIndex, String text, String title, String background) {
		this.owner = owner;
		// iconIndex must be a valid index into IconPaths.ICON_FILES.
		this.icon = owner.resources.getIcon(IconPaths.ICON_FILES[iconIndex]);
		this.titleColor = SwingUtils.parseHexColorOrDefault(text, owner.linkColor);
		this.subtitleColor = SwingUtils.parseHexColorOrDefault(title, owner.commentColor);
		// Both backgrounds are the theme's white and the border its border colour; only the title,
		// subtitle and selected text colours come from the strings.
		this.backColor = owner.whiteColor;
		this.borderColor = owner.borderColor;

		this.selectedBackColor = owner.whiteColor;
		this.selectedTextColor = SwingUtils.parseHexColorOrDefault(background, owner.borderColor);
	}

	/**
	 * Builds a style from the icon alone, passing no colour strings.
	 */
	ThemeStyle(Theme owner, int iconIndex) {
		this(owner, iconIndex, null, null, null);
	}

	/**
	 * The disabled icon is derived once from the normal icon and cached. Without any icon, the
	 * theme's box icon is returned.
	 */
	final Icon getIcon(boolean disabled) {
		Icon icon = this.icon;
		if(disabled) {
			if(disabledIcon == null && icon != null) {
				disabledIcon = ComponentUtil.toDisabledIcon(icon);
			}
			icon = disabledIcon;
		}
		return icon != null? icon: owner.boxIcon;
	}
}
