package xyz.sellevia.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * A modal dialog that chooses one file. The header is shown beside the file list; the selection
 * and the directory are plain pathnames.
 */
public final class FileChooserDialog {
	private Component owner;
	private ButtonFactory resources;
	private JFileChooser chooser = new JFileChooser();
	private boolean approved = false;

	public FileChooserDialog(Component owner, ButtonFactory resources) {
		this.owner = owner;
		this.resources = resources;
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	}

	public final void setTitle(String title) {
		chooser.setDialogTitle(title);
	}

	public final void setHeader(String header) {
		chooser.setAccessory(new JLabel(header));
	}

	public final void setFilter(ExtensionFileFilter filter) {
		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);
	}

	/**
	 * An empty or null directory leaves the chooser in the user's default directory.
	 */
	public final void setDirectory(String dir) {
		if (StringUtil.isNotEmpty(dir))
			chooser.setCurrentDirectory(new File(dir));
	}

	/**
	 * Only a selection that names an existing file is preselected; any other value (such as the
	 * default catalog entry) leaves the chooser without a selection.
	 */
	public final void setSelection(Object selection) {
		File file = new File(selection.toString());
		if (file.isFile())
			chooser.setSelectedFile(file.getAbsoluteFile());
	}

	public final void show() {
		approved = chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION
				&& chooser.getSelectedFile() != null;
	}

	public final boolean isApproved() {
		return approved;
	}

	/**
	 * The directory of the chosen file.
	 */
	public final String getSelectedPath() {
		File dir = chooser.getSelectedFile().getAbsoluteFile().getParentFile();
		return dir != null ? dir.getPath() : null;
	}

	/**
	 * The pathname of the chosen file.
	 */
	public final Object getSelectedValue() {
		return chooser.getSelectedFile().getPath();
	}
}
