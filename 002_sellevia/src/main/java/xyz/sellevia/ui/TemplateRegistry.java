/*
 * Stores one window layout per template file in most-recently-used order, index 0 being the most
 * recent. DesignerManager records layouts with addOrUpdate, reorders with moveToFront and then
 * calls scheduleSave. A 200 ms Swing timer collapses bursts of such calls into one save. Only the
 * first 35 entries are listed by getNames or written, so older ones drop off on the next save.
 */
package xyz.sellevia.ui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Timer;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.util.property.Settings;

final public
class TemplateRegistry extends Settings implements ActionListener
{
   private Vector templates = new Vector();
   private boolean dirty = false;
   
   /**
    * Only sets the file name; load must run before the list holds anything.
    */
   TemplateRegistry(String filename)
   {
      setFileName(filename);
   }
   
   final Vector getNames()
   {
      int n = templates.size();
      final int MAX = 35;
      int size = Math.min(n, MAX);
      Vector v = new Vector(size);
      
      for(n = 0; n < size; n++)
      {
         WindowLayout t = (WindowLayout)templates.get(n);
         v.add(t.path);
      }
      return v;
   }
   
   final String getFirstName()
   {
      if (templates.isEmpty())
         return null;
         
      WindowLayout t = (WindowLayout)templates.firstElement();
      return t.path;
   }

   /**
    * Scans from the end down to index 1; an entry already at index 0 is left, and nothing is
    * marked dirty when the file has no entry.
    */
   final synchronized void moveToFront(DocTemplate t)
   {
      File f = t.getFile();
      WindowLayout preset;
      int i = templates.size();
         
      while (--i > 0)
      {
         preset = (WindowLayout)templates.get(i);
         if (preset.file.equals(f))
         {
            templates.remove(preset);
            templates.add(0, preset);
            dirty = true;
         }
      }
   }
   
   final WindowLayout findByFile(File f)
   {
      Iterator it = templates.iterator();
      
      while (it.hasNext())
      {
         WindowLayout preset = (WindowLayout)it.next();
         if (preset.file.equals(f))
            return preset;
      }
      return null;
   }
   
   /**
    * Scans backward so removing index i never shifts entries not yet visited; every entry for f is
    * removed.
    */
   final void removeFile(File f)
   {
      int i = templates.size();
      WindowLayout preset;
         
      while (--i >= 0)
      {
         preset = (WindowLayout)templates.get(i);
         if (preset.file.equals(f))
         {
            templates.remove(i);
            dirty = true;
         }
      }
   }

   /**
    * Skips frames not in Frame.NORMAL state (such as iconified ones), frames without a template
    * and isOwnerTemplate templates. New entries go to the end, so only moveToFront brings them
    * forward.
    */
   final synchronized void addOrUpdate(TemplateFrame tf)
   {
      if ((tf.getState() != Frame.NORMAL) || !tf.hasTemplate() ||
         tf.getTemplate().isOwnerTemplate())
      {
         return;
      }
      
      WindowLayout preset;
      if ((preset = findByFile(tf.getTemplateFile())) == null)
      {
         preset = new WindowLayout();
         templates.add(preset);
      }
      
      preset.captureWindow(tf);
      dirty = true;
   }
   
   /**
    * When empty, returns a fresh layout that is not added to the list.
    */
   final WindowLayout getMostRecent()
   {
      if (!templates.isEmpty())
         return (WindowLayout)templates.firstElement();
            
      return new WindowLayout();
   }

   /**
    * Rebuilds the list from the child keys under "template"; entries without a path are dropped,
    * and for a repeated path only the first is kept.
    */
   @Override
   public final void load()
   {
      super.load();
      
      HashMap map = new HashMap();
      templates.clear();
      
      Enumeration en = properties.childKeys("template");
      while (en.hasMoreElements())
      {
         String key = (String)en.nextElement();
         WindowLayout preset = new WindowLayout();
         
         preset.loadLayout(this, "template." + key);
         if ((preset.path != null) && !map.containsKey(preset.path))
         {
            templates.add(preset);
            map.put(preset.path, preset);
         }
      }
   }
   
   @Override
   public final synchronized void save()
   {
      // Stopping the timer first keeps a pending scheduled save from writing again. Properties are
      // cleared before writing so entries beyond 35 are removed from the file.
      saveTimer.stop();
      if (!dirty)
         return;

      properties.clear();

      final int MAX = 35;
      int c = Math.min(templates.size(), MAX);
         
      for(int i = 0; i < c; i++)
      {
         WindowLayout t = (WindowLayout)templates.get(i);
         t.saveLayout(this, "template." + (i + 1));
      }
      
      super.save();
      dirty = false;
   }
   
   /**
    * Field initializers run before the constructor body, so the timer exists for any call after
    * construction.
    */
   private Timer saveTimer = new Timer(200, this);
   
   public final void scheduleSave()
   {
      // restart resets the 200 ms delay, so repeated calls within that time lead to a single save.
      saveTimer.restart();
   }
   
   @Override
   public final void actionPerformed(ActionEvent e)
   {
      save();
   }
}
