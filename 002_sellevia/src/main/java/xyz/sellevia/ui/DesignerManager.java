/*
 * Coordinates the designer's template windows. It keeps every open TemplateFrame, the order in
 * which they were activated and the active one, and it opens, creates, saves, renames and closes
 * templates, asking the user through Swing dialogs along the way. Files from a chooser or a file
 * list go through openFiles to openFile or openDirectory, then DocTemplate.loadFromFile, then
 * showDocument, which reuses a frame that holds no template and restores a stored layout. Each
 * change to a window or its file is recorded in TemplateRegistry with addOrUpdate or moveToFront,
 * followed by a debounced scheduleSave; the final close path writes it at once with save.
 */
package xyz.sellevia.ui;

import java.awt.Cursor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.plaf.metal.MetalLookAndFeel;

import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.ExtensionFileFilter;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.TextDialog;

final public
class DesignerManager
{
   /**
    * Supplies the DSM registry, template directory, designer config path, SDK values and error
    * handler used throughout.
    */
   private DocumentEngine config;
   private ButtonFactory properties;
   private Theme settings;
   private ItemSelection options;
   private TemplateRegistry registry;
   
   /**
    * Open frames; every lookup, save and close loop below walks this list, and the close paths
    * remove entries through the iterator or directly.
    */
   Vector windows;
   /**
    * Activation order with the most recently activated frame last; closeWindow shows lastElement()
    * after a close.
    */
   private Vector windowOrder;
   /**
    * Null until activate first runs and again after closeAllWindows; it is used as the parent of
    * several dialogs, so those may get a null parent.
    */
   private TemplateFrame activeWindow;

   public
   DesignerManager(DocumentEngine param)
   {
      options = new ItemSelection();
      windows = new Vector();
      windowOrder = new Vector();
      activeWindow = null;

      config = param;
      // The Theme on the next line is built from this object, so the two steps must stay in this
      // order.
      properties = new ButtonFactory("xyz/sellevia/resources/designer.properties");
      settings = new Theme(properties);
      // The registry is loaded in the constructor, so getFirstName, getNames and getMostRecent
      // return saved entries from the start.
      registry = new TemplateRegistry(config.getDesignerConfigPath());
      registry.load();

      // The same isDirty flag makes closeAllWindows end the JVM.
      if (config.isDirty())
         SwingUtils.setDisabledTextColors();
   }

   final DocumentEngine getConfig()
   {
      return config;
   }

   final ButtonFactory getProperties()
   {
      return properties;
   }

   final Theme getSettings()
   {
      return settings;
   }

   final ItemSelection getOptions()
   {
      return options;
   }

   /**
    * Casts the engine's registry object; a different runtime type would throw ClassCastException
    * here.
    */
   final DsmManager getModel()
   {
      return (DsmManager)config.getDsmRegistry();
   }

   /**
    * Path of the registry's front entry, which is the template most recently moved to the front;
    * null when the registry is empty.
    */
   public final String getCurrentTemplateName()
   {
      return registry.getFirstName();
   }

   final Vector getTemplateNames()
   {
      return registry.getNames();
   }

   /**
    * Does nothing when tf is already active. Otherwise it first captures the outgoing window's
    * layout, so its size and position are stored before focus moves.
    */
   final void activate(TemplateFrame tf)
   {
      if (activeWindow != tf)
      {
      // Apply window layout configuration properties.
         if (activeWindow != null)
            registry.addOrUpdate(activeWindow);

         activeWindow = tf;
         // Remove-then-add keeps each frame in windowOrder once and puts tf last; for example [A,
         // B, C] becomes [B, C, A] when A is activated.
         windowOrder.remove(tf);
         windowOrder.add(tf);

      // Update template registries.
         if (tf.hasTemplate())
         {
            // Only a frame that holds a template changes registry order, and the write is left to
            // the registry's timer.
            registry.moveToFront(tf.getTemplate());
            registry.scheduleSave();
         }
      }
   }

   /**
    * Rebuilds the window menu in every frame; it is called whenever the set of open windows or a
    * template's file changes, so every menu lists the same entries.
    */
   private void refreshWindows()
   {
      TemplateFrame win;
      Iterator it = windows.iterator();

      while (it.hasNext())
      {
         win = (TemplateFrame)it.next();
         win.rebuildWindowMenu();
      }
   }

   /**
    * File.equals compares pathnames, not canonical files, so one file reached through a different
    * path string is not matched and would open a second time.
    */
   private TemplateFrame findWindowByFile(File f)
   {
      TemplateFrame win;
      DocTemplate t;
      Iterator it = windows.iterator();

      while (it.hasNext())
      {
         win = (TemplateFrame)it.next();

         if (((t = win.getTemplate()) != null) && f.equals(t.getFile()))
            return win;
      }
      return null;
   }

   /**
    * Returns null for a null path instead of building a File from it.
    */
   public final TemplateFrame findWindow(String path)
   {
      if (path == null)
         return null;

      return findWindowByFile(new File(path));
   }

   /**
    * First frame in list order without a template, or null.
    */
   private TemplateFrame findEmptyWindow()
   {
      TemplateFrame win;
      Iterator it = windows.iterator();

      while (it.hasNext())
      {
         win = (TemplateFrame)it.next();

         if (!win.hasTemplate())
            return win;
      }
      return null;
   }

   public final void openEmptyWindow()
   {
      TemplateFrame win;

      // A new frame takes the front registry layout; when the registry is empty, getMostRecent
      // supplies a fresh default layout.
      if ((win = findEmptyWindow()) == null)
      {
         win = new TemplateFrame(this);
         // Restore last size and position.
         registry.getMostRecent().restoreWindow(win);
      }
      win.show();
   }

   /**
    * Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0..size-1.
    */
   final TemplateFrame getWindow(int index)
   {
      return (TemplateFrame)windows.get(index);
   }

   /**
    * Returns false and leaves everything open if the user keeps changes. Otherwise the layout and
    * order are recorded before dispose, while the frame still reports its state.
    */
   final boolean closeWindow(TemplateFrame tf)
   // Close the window and save the template if required.
   {
      if (tf.hasTemplate())
      {
         if (!tf.confirmDiscardChanges())
            return false;

         registry.addOrUpdate(tf);
         registry.moveToFront(tf.getTemplate());
         registry.scheduleSave();
      }

      tf.dispose();
      windows.remove(tf);
      windowOrder.remove(tf);

      // Closing the last window hands over to closeAllWindows, which writes the registry at once
      // and may exit. Otherwise the remaining menus are rebuilt and the most recently activated
      // remaining frame is shown.
      if (windows.isEmpty())
         closeAllWindows();
      else
      {
         refreshWindows();
         ((TemplateFrame)windowOrder.lastElement()).show();
      }
      return true;
   }

   /**
    * Closes every frame except the one active on entry, asking each to confirm. It stops at the
    * first refusal, leaving the rest open and no save scheduled. Finally it asks the active frame
    * too and closes its template, keeping the frame itself.
    */
   final void closeOtherWindows()
   {
      TemplateFrame win;
      // Read once, so the skip test uses the frame that was active when the call began.
      TemplateFrame active = activeWindow;
      Iterator it = windows.iterator();

      while (it.hasNext())
      {
         win = (TemplateFrame)it.next();
         if (win == active)
            continue;

         if (!win.confirmDiscardChanges())
            return;

         registry.addOrUpdate(win);
         win.dispose();
         // Removing through the iterator avoids the ConcurrentModificationException that
         // windows.remove would cause during this loop.
         it.remove();
         windowOrder.remove(win);
         // Menus are rebuilt after each removal so the remaining frames stop listing the closed
         // one.
         refreshWindows();
      }
      if (active != null)
      {
         if (!active.confirmDiscardChanges())
            return;

         active.closeTemplate();
      }
      registry.scheduleSave();
   }

   final void closeAllWindows()
   // Close all windows and save all templates if required.
   {
      TemplateFrame win;
      Iterator it = windows.iterator();

      while (it.hasNext())
      {
         win = (TemplateFrame)it.next();
         // On a refusal the registry is written with the layouts captured so far, the remaining
         // frames stay open with rebuilt menus, and activeWindow is left as it was.
         if (!win.confirmDiscardChanges())
         {
            registry.save();
            refreshWindows();
            return;
         }

         registry.addOrUpdate(win);
         win.dispose();
         it.remove();
         windowOrder.remove(win);
      }
      // Calls save directly rather than scheduleSave, so the file is written before a possible
      // System.exit; save also stops any pending timer.
      registry.save();

      windows.clear();
      windowOrder.clear();
      activeWindow = null;

      if (config.isDirty())
         System.exit(0);
   }

   final void newTemplate()
   // Display the new template dialog; create and open the new
   // template if one is confirmed.
   {
      SwingUtils.setWaitCursor(activeWindow);
      NewTemplateDialog dlg = new NewTemplateDialog(activeWindow);

      dlg.show();
      if (dlg.isConfirmed())
      {
         DocTemplate t;
         TemplateFrame win;
         Iterator it;

         // Counts frames whose template reports isOwnerTemplate, to number the new name; with two
         // such frames the name is "Untitled3".
         int count = 0;
         it = windows.iterator();

         while (it.hasNext())
         {
            win = (TemplateFrame)it.next();
            if (win.hasTemplate() && win.getTemplate().isOwnerTemplate())
               count++;
         }

         (t = new DocTemplate(config, dlg.selectedDsm)).setMode(dlg.selectedType);
         t.setBaseName("Untitled" + (count + 1));

         // The new template goes through the same window reuse and registry steps as a loaded
         // file.
         showDocument(t);
      }
   }

   /**
    * A null list, as chooseTemplatesToOpen returns on cancel, does nothing. Files open in list
    * order, and the first failure stops the rest.
    */
   final void openFiles(TemplateFrame tf, File[] list)
   {
      if (list == null)
         return;

      int depth = 0;
      int ndirs = 0;
      int max = 20;
      StringBuffer dirs = null;

      // This pass only collects directory names for the prompt; nothing is opened yet.
      for(File f : list)
      {
         if (f.isDirectory())
         {
            if (dirs == null)
               dirs = new StringBuffer();

            // List the first directories by name, then mark the rest once.
            int over;
            // The first 20 directories (ndirs 0..19, over < 0) are listed by name, the 21st (over
            // == 0) adds a single ". . ." line, and later ones add nothing. With 25 directories
            // the text holds 20 names and one ellipsis while the count reads 25.
            if ((over = ndirs - max) <= 0)
            {
               dirs.append('\n');
               if (over < 0)
                  dirs.append('[').append(f.getName()).append(']');
               else
                  dirs.append(". . .");
            }
            ndirs++;
         }
      }

      // Without directories no prompt appears, and depth stays 0 with nothing to skip.
      if (ndirs > 0)
      {
         StringBuffer b = new StringBuffer();

         if (ndirs == 1)
         {
         // One directory dropped.
            b.append("You have chosen a directory to open as template:\n");
            b.append(dirs.toString());
            b.append("\n\nWould you like to open all templates contained in this ")
             .append("directory recursively?");
         }
         else
         {
         // Multiple directories dropped.
            StringUtil.formatInto(b, "You have chosen %1% directories to open as templates:\n", "" + ndirs);
            b.append(dirs.toString());
            b.append("\n\nWould you like to open all templates contained in ")
             .append("these directories recursively?");
         }

         switch (JOptionPane.showConfirmDialog(tf, b.toString(), "Confirmation", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE))
         {
            // YES_OPTION and OK_OPTION share the value 0, so Yes sets depth to 1 and falls through
            // to break. No keeps depth at 0, which skips directories but still opens plain files.
            // Cancel, or closing the dialog (CLOSED_OPTION, taken by default), opens nothing.
            case JOptionPane.OK_OPTION:
               // Scan directories.
               depth = 1;
            case JOptionPane.NO_OPTION:
               break;

            case JOptionPane.CANCEL_OPTION:
            default:
               return;
         }
      }

      for(File f : list)
      {
         if (f.isFile())
         {
            if (!openFile(f))
               return;
         }
         else
         if ((depth != 0) && f.isDirectory())
         {
            if (!openDirectory(f))
               return;
         }
      }
   }

   /**
    * A null from listFiles, for an unreadable path or a non-directory, counts as success so the
    * caller goes on. Any failed file ends the whole walk.
    */
   private boolean openDirectory(File dir)
   // Open all template files contained in the specified directory.
   {
      File[] files = dir.listFiles();
      if (files == null)
         return true;

      // All .tpl files in a directory open before any of its subdirectories. The name is
      // lower-cased first, so "A.TPL" also matches.
      for(File f : files)
      {
         if (f.isFile() && f.getName().toLowerCase().endsWith(".tpl"))
         {
            if (!openFile(f))
               return false;
         }
      }

      for(File f : files)
      {
         if (f.isDirectory())
         {
            if (!openDirectory(f))
               return false;
         }
      }
      return true;
   }

   /**
    * When getSdkStatus() returns 3 it fills args, formats them into messages[1], shows the result
    * with messages[0] through TextDialog.display and returns false; any other status returns true.
    * saveAll and confirmUnsavedChanges save nothing while it returns false.
    */
   final boolean checkExpired()
   {
      if (config.getSdkStatus() == 3)
      {
         String[] args = {config.getSdkString(1567343815), MathUtil.versionText(),
            MetalLookAndFeel.getControlTextFont().getName(), SwingUtils.toHtmlColor(SwingUtils.getErrorTint(255)), SwingUtils.toHtmlColor(MetalLookAndFeel.getControlTextColor()), config.getSdkString(1752961658)};
         String msg = StringUtil.format(messages[1], args);

         TextDialog.display(activeWindow, 1, msg, messages[0], 1, config);
         return false;
      }
      return true;
   }

   /**
    * The wait cursor covers only building the chooser and is cleared before the modal dialog
    * opens. The status bar is claimed for as long as the dialog is shown.
    */
   private File chooseSaveFile(TemplateFrame tf, boolean saveAs)
   // Let the user pick the file to save the template to; null if cancelled.
   {
      tf.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      JFileChooser chooser = new JFileChooser(PathUrlUtil.findExistingDir(registry.getFirstName(), config.getTemplateDir()));
      chooser.setDialogTitle(saveAs ? "Save Template As" : "Save Template");
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

      ExtensionFileFilter filter = PathUrlUtil.newPathSpec("tpl", StringUtil.format("Template Files (*.%1%)", "tpl"));
      chooser.addChoosableFileFilter(filter);
      chooser.setFileFilter(filter);
      // Preselects the template's current path so a plain Save offers the same name.
      chooser.setSelectedFile(new File(tf.getTemplate().getFilePath()));

      String path = null;
      tf.setCursor(null);
      tf.getStatusBar().claim(this);

      int status = chooser.showSaveDialog(tf);
      tf.getStatusBar().release(this);

      if (status == JFileChooser.APPROVE_OPTION)
      {
         path = chooser.getSelectedFile().getPath();
         // ".tpl" is added only when the template filter is selected and the file name has no
         // dot. For example, "/tmp/report" becomes "/tmp/report.tpl".
         if (chooser.getFileFilter() == filter && chooser.getSelectedFile().getName().indexOf('.') < 0)
            path = path + ".tpl";

         // A name with any dot, such as "report.v2", is kept unchanged. For an existing target,
         // any answer other than Yes, including closing the prompt, yields null and so cancels the
         // save.
         if (new File(path).exists())
         {
            if (JOptionPane.showConfirmDialog(tf, StringUtil.format("File '%1%' already exists.\nDo you want to replace it?", path), MathUtil.titleText(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
               path = null;
         }
      }
      return path != null ? new File(path) : null;
   }

   /**
    * Returns false when the frame has no template, the chooser is cancelled or writing fails; true
    * after a successful write.
    */
   final boolean saveTemplate(TemplateFrame tf, boolean saveAs)
   // Force a save template dialog if a new name is not supplied.
   {
      File f2, f;
      DocTemplate t;

      if ((t = tf.getTemplate()) == null)
         return false;

      // f keeps the original file for the comparison after writing. In the overwrite branch below,
      // a backup copy is made and f2 is that same file, so the registry is left alone.
      f = t.getFile();

   // Display the file save dialog for new templates or when saving as.
      if (!t.isOwnerTemplate() && !saveAs)
         PathUrlUtil.backupFile(f2 = t.getFile());
      else
      {
         f2 = chooseSaveFile(tf, saveAs);
         if (f2 == null)
            return false;
            
         t.markModified(1);
      }

      SwingUtils.setWaitCursor(tf);
      try
      {
         t.save(f2);
      }
      catch (IOException e)
      {
         ErrorReporter.showMessageDialog(tf, StringUtil.format("Template Writing Error:\n%1%", e.getMessage()), MathUtil.titleText());
         return false;
      }
      catch (Throwable e)
      {
         config.getHandler().showThrowable(tf, e);
         return false;
      }

      // Only a first save or a save to another file changes the registry entry and window titles,
      // so menus are rebuilt there.
      if (!f2.equals(f))
      {
         // Save layout to the window registry.
         registry.addOrUpdate(tf);
         // Update the template registry.
         registry.moveToFront(t);
         registry.scheduleSave();
         // The file or name has changed.
         refreshWindows();
      }
      tf.getStatusBar().setLeftText(StringUtil.format("Template Saved:  %1%", f2.getPath()));
      return true;
   }

   /**
    * Nothing is saved when checkExpired fails. The loop stops at the first failed save, leaving
    * later windows unsaved.
    */
   final void saveAll()
   {
      if (!checkExpired())
         return;

      SwingUtils.setWaitCursor(activeWindow);

      TemplateFrame win;
      Iterator it = windows.iterator();

      while (it.hasNext())
      {
         win = (TemplateFrame)it.next();
         if (win.hasUnsavedChanges() && !win.saveDocument(false))
            break;
      }
   }

   final boolean hasUnsavedChanges()
   {
      TemplateFrame win;
      Iterator it = windows.iterator();

      while (it.hasNext())
      {
         win = (TemplateFrame)it.next();
         if (win.hasUnsavedChanges())
            return true;
      }
      return false;
   }

   /**
    * Computes the aggregate once, so every frame's Save All item shows the same state.
    */
   final void updateSaveState()
   {
      boolean state;
      TemplateFrame win;

      state = hasUnsavedChanges();
      Iterator it = windows.iterator();

      while (it.hasNext())
      {
         win = (TemplateFrame)it.next();
         // Update save all button.
         win.saveAllItem.setEnabled(state);
      }
   }

   /**
    * Returns true when nothing needs saving, when the user answers No, or when every listed save
    * succeeds. It returns false on Cancel or a closed dialog, a failed checkExpired or any failed
    * save, which stops the remaining saves.
    */
   final boolean confirmUnsavedChanges()
   {
      DocTemplate t;
      TemplateFrame f;
      Vector templates = null;
      Iterator it;

      it = windows.iterator();

      while (it.hasNext())
      {
         f = (TemplateFrame)it.next();

         // Templates that report isOwnerTemplate are listed even when unmodified.
         if (((t = f.getTemplate()) != null) && (t.isModified() || t.isOwnerTemplate()))
         {
            if (templates == null)
               templates = new Vector();

            templates.add(f);
         }
      }

      if (templates != null)
      {
         String msg;

         // Sorted by display name so both the listing and the save order are alphabetical.
         Collections.sort(templates, new TitleComparator(this));
         StringBuffer b = new StringBuffer();

         it = templates.iterator();

         while (it.hasNext())
         {
            f = (TemplateFrame)it.next();

            if (b.length() > 0)
               b.append('\n');

            b.append(f.getTemplate().getDisplayName());
         }

         msg = StringUtil.format("The following template(s) have been changed and not saved yet:\n\n%1%\n\nTo have any changes take effect during the generation, the involved templates must be saved.\nWould you like to save all the unsaved templates now?", b.toString());

         switch (JOptionPane.showConfirmDialog(activeWindow, msg, "Unsaved Template(s)", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE))
         {
            case JOptionPane.YES_OPTION:
               if (!checkExpired())
                  return false;

               it = templates.iterator();

               while (it.hasNext())
               {
                  f = (TemplateFrame)it.next();

                  if (!f.saveDocument(false))
                     return false;
               }
               break;
            case JOptionPane.NO_OPTION:
               break;
            // Covers Cancel and a closed dialog (CLOSED_OPTION).
            default:
               return false;
         }
      }
      return true;
   }

   /**
    * Allows several files and directories at once; returns null on cancel.
    */
   final File[] chooseTemplatesToOpen(TemplateFrame tf)
   {
      tf.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      JFileChooser chooser = new JFileChooser(PathUrlUtil.findExistingDir(registry.getFirstName(), config.getTemplateDir()));
      chooser.setDialogTitle("Open Template(s)");
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      chooser.setMultiSelectionEnabled(true);

      ExtensionFileFilter filter = PathUrlUtil.newPathSpec("tpl", StringUtil.format("Template Files (*.%1%)", "tpl"));
      chooser.addChoosableFileFilter(filter);
      chooser.setFileFilter(filter);

      tf.setCursor(null);
      tf.getStatusBar().claim(this);

      int status = chooser.showOpenDialog(tf);
      tf.getStatusBar().release(this);

      if (status == JFileChooser.APPROVE_OPTION)
      {
         return chooser.getSelectedFiles();
      }
      return null;
   }

   /**
    * Reuses the first frame without a template, else creates one.
    */
   public final void showDocument(DocTemplate template)
   // Reuse an existing document window if one is available.
   {
      TemplateFrame tf;

      if ((tf = findEmptyWindow()) == null)
         tf = new TemplateFrame(this);

      SwingUtils.setWaitCursor(tf);
      tf.openTemplate(template);

      WindowLayout preset;
      // A stored layout for this file is restored. Otherwise the frame starts at the most recent
      // layout and is registered at once, so later opens of this file find it.
      if ((preset = registry.findByFile(template.getFile())) != null)
         preset.restoreWindow(tf);
      else
      {
         // Start this window in its most recent position.
         registry.getMostRecent().restoreWindow(tf);
         registry.addOrUpdate(tf);
      }

      registry.moveToFront(template);
      registry.scheduleSave();
      refreshWindows();

      tf.show();
   }

   /**
    * Returns false only when loading throws; openFiles and openDirectory then stop. An already
    * open file just brings its frame forward.
    */
   private boolean openFile(File f)
   {
      TemplateFrame tf;
      DocTemplate t;
   // Focus on the existing document.
      if ((tf = findWindowByFile(f)) != null)
         tf.show();
      else
      {
      // Load the document.
         SwingUtils.setWaitCursor(activeWindow);
         t = new DocTemplate(config);

         try
         {
            t.loadFromFile(f, null);
         }
         catch (Throwable e)
         {
            config.getHandler().showErrorDialog(tf, e, f.toString(), MathUtil.titleText());

            // A missing file is dropped from the registry so it leaves the recent list; other load
            // errors keep the entry.
            if (e instanceof FileNotFoundException)
               registry.removeFile(f);
            return false;
         }
         showDocument(t);
      }
      return true;
   }

   final boolean openPath(String path)
   {
      if (path == null)
         return false;

      return openFile(new File(path));
   }

   /**
    * Returns false if there is no template, the dialog is cancelled or renaming throws.
    */
   final boolean renameTemplate(TemplateFrame tf)
   {
      DocTemplate t;
      if ((t = tf.getTemplate()) == null)
         return false;

      SwingUtils.setWaitCursor(activeWindow);
      RenameTemplateDialog dlg = new RenameTemplateDialog(tf);

      dlg.show();
      if (!dlg.isConfirmed())
         return false;

      File oldf = t.getFile();
      // The earlier flags are saved and cleared, so isModified after rename shows only the
      // rename's own change. The finally block ORs them back even when rename throws; flags 1
      // before and 2 from the rename end as 3.
      int flags = t.getModifiedFlags();
      t.clearModified();

      try
      {
         t.rename(dlg.templateName);

         if (t.isModified())
         {
            tf.onModified();
            tf.refreshAllTabs();
            flags |= t.getModifiedFlags();
         }
      }
      catch (IOException e)
      {
         ErrorReporter.showMessageDialog(tf, StringUtil.format("Template Renaming Error:\n%1%", e.getMessage()), MathUtil.titleText());
         return false;
      }
      finally
      {
         t.markModified(flags);
      }

      tf.refreshAfterSave();
      refreshWindows();

      // Replace path in the template list.
      String path = t.getFilePath();
      // The registry entry for the old file is repointed to the new path and file, keeping its
      // layout and position.
      WindowLayout preset;
      (preset = registry.findByFile(oldf)).path = path;
      preset.file = t.getFile();

      // Sends message 6 with the old file and new path to every open template, the renamed one
      // included. The same save, clear and merge of flags shows which templates the message
      // changed.
      if (dlg.updateCalls)
      {
         Object[] args = {oldf, path};
         SwingUtils.setWaitCursor(activeWindow);

         TemplateFrame win;
         DocTemplate doc;

         Iterator it = windows.iterator();
         while (it.hasNext())
         {
            win = (TemplateFrame)it.next();

            if ((doc = win.getTemplate()) == null)
               continue;

            flags = doc.getModifiedFlags();
            doc.clearModified();
            doc.dispatchMessage(6, args);

            if (doc.isModified())
            {
               win.onModified();
               win.refreshAllTabs();
               flags |= doc.getModifiedFlags();
            }
            doc.markModified(flags);
         }
      }
      return true;
   }

   /**
    * Read only by the messages initializer below.
    */
   private static final byte[] messageData =
   {
0, 125, -56, -44, -11, 72, 125, -35, -106, 17, -82, -14, -15, 57, -124,
103, -23, -82, 31, 100, -89, -92, 100, -78, -13, -96, -104, 26, -82,
33, 56, 72, 31, 60, -37, -62, 96, -81, 113, 18, 125, 108, -88, -12, 83,
-119, -81, 22, 18, -75, 71, 114, -26, 25, -86, 48, 87, 126, 33, -26,
107, -119, -51, 98, 24, -72, -94, -36, 82, -34, -57, 126, 92, -91, 56,
63, 39, -20, -79, 61, -44, -60, 76, -27, 47, 92, 113, 68, 2, 67, 68,
117, -100, 31, 13, -124, -31, 17, -58, 20, 40, 66, -79, -16, 10, -103,
-67, 102, -115, -82, -65, -50, 83, -18, -29, 97, 88, 64, -52, 33, 21,
37, -55, 89, 66, -53, 123, 16, -97, -107, 24, -19, 26, 104, 71, -96,
-124, -46, 61, 111, -29, 111, 80, -90, 93, -72, -19, 4, 92, -64, -121,
-28, -101, -48, -50, -63, -8, 66, -56, 118, 95, -21, -30, -7, 115, -52,
-22, 105, 58, 74, 21, 46, 2, -46, 1, 63, 112, 106, 125, 6, 17, -78,
64, 98, -99, 1, 72, -45, 56, -89, 55, -42, -67, -113, 63, -38, 67, 127,
0, -77, 70, -91, 4, -113, -101, 92, -79, -98, 2, 9, 106, 51, -19, -104,
-65, 112, 60, 125, -69, -102, 79, -22, 31, -114, 14, 19, -69, 87, -68,
121, -43, 73, -21, 106, -72, -95, 10, -108, 72, -52, 67, -127, -40, 55,
-64, -113, 88, 19, -59, 38, 23, 112, 101, -20, -55, 90, 67, 28, 127,
124, -89, 65, -57, 33, 8, 122, 123, 57, -77, -118, -67, -108, -62, -66,
-42, -67, 62, 0, 82, -72, 51, 20, 73, 127, -116, -49, 86, 48, -121, 12,
104, -92, -81, -2, 84, -90, 2, 123, 80, 8, -50, -24, -21, 78, 9, -7,
-127, 67, 37, 119, -45, 24, 86, 10, 114, 46, 66, 49, -39, 5, 57, -79,
-42, 49, -26, -47, -40, 85, -71, -22, -119, 59, 30, -106, 63, -81, 2,
-45, 97, 122, -100, 111, 113, 125, 71, -67, 58, -113, -57, -99, 36,
-127, -12, -120, 58, -44, -120, -22, -104, -123, -36, -29, 70, 116,
-100, 123, 25, -65, -63, -112, -33, 3, -81, -31, -80, -107, -55, 93,
-28, -69, -117, -41, -47, -125, 116, 71, 103, -111, 76, 97, -110, 58,
108, -27, -86, -37, 26, 10, -61, 127, -3, -96, 87, -71, -69, 102, -35,
-57, -1, -58, 20, -41, -25, -96, -46, 56, -124, -111, -30, -40, 5, 87,
-48, -70, -80, 28, -54, 125, -22, -128, -22, -75, -4, 28, 5, -47, -103,
32, 116, 122, 17, -73, -53, -77, 67, -81, 7, 91, 110, 21, 126, -84, 52,
-50, 112, 89, 23, -56, -57, 34, 15, 87, -2, -56, 125, -76, -67, -101,
56, -34, -62, -108, -99, 2, 127, -70, 63, -62, 80, 41, 108, 71, 110,
59, -77, -30, -36, -67, -22, -17, 17, 121, 43, 124, 35, 82, 27, 118,
-71, -107, 23, 127, 48, 93, 2, 68, 51, 5, -125, 79, 103, -71, 81, -93,
-77, -4, -110, 13, -35, 39, -64, 41, 107, -41, 98, -79, 39, 35, -128,
-98, -43, -72, 53, 47, -65, -107, -17, -95, 12, -19, -108, 13, -47, 73,
49, -125, -74, -54, -123, 115, 44, -72, -101, -51, 50, 63, -4, -72,
-116, -43, 50, 27, 86, -109, 8, -47, -114, 80, 72, -128, 104, 58, -118,
-61, 107, 40, 98, 82, -55, -30, 26, 41, -46, -89, -43, 40, -14, 34, -42,
-104, -17, 102, 8, -126, 109, 105, 29, 8, -82, -110, 93, -4, -44, 70,
-72, 116, -20, 70, 125, 70, -28, 116, -29, 47, 13, 121, 91, -56, 10,
-11, -94, -94, -23, 67, 93
   };

   /**
    * checkExpired reads entries 0 and 1 of this array.
    */
   String[] messages = StringUtil.splitToArray(MathUtil.transform(messageData, 85068198), '$');
}
