/*
 * Abstract base for renderers that turn template sections and elements into output text;
 * subclasses supply renderRaw, renderLineBreak and renderContent. The run and count methods walk a
 * node's children and select each child's data through its condition. They then call processNode,
 * processNodeWithFallback or processNodeFlags, which evaluate elements inside nested undo scopes
 * on the shared GeneratorContext. A Layout chain is held as the pending block and written by
 * flushBlock only when later output appears, so an unused separator is dropped. Instances are
 * pooled, so attach resets all per-use state before each use.
 */
package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.generator.ImageAreaBase;
import xyz.sellevia.api.generator.ImageMapHandler;
import xyz.sellevia.core.render.link.BlockLinkHandler;
import xyz.sellevia.core.render.link.LinkHandler;
import xyz.sellevia.core.render.link.SimpleLinkHandler;
import xyz.sellevia.element.Layout;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.Size;
import xyz.sellevia.element.TemplateNode;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.FrameElement;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueStore;

public abstract class ElementRenderer extends BaseRenderNode implements ImageMapHandler {
   /**
    * OR of every flag set returned by evaluations since the last attach or onStart;
    * processNodeFlags checks it to decide whether a pending block is worth writing.
    */
   private int flags;
   /**
    * Layout chain waiting to be written before the next output; set by frames, separators or
    * setPendingBlock, and cleared once flushed or found unused.
    */
   private Layout pendingBlock = null;
   /**
    * Group and stock-section depth of the last child in runChildrenCounting that produced output;
    * together they tell when a separator belongs before the next child.
    */
   private GroupElement lastContainer = null;
   private int lastDepth;
   /**
    * Copied from the context at attach; it makes text get flag 4 unless the property checked in
    * renderText says otherwise.
    */
   private boolean compact;
   /**
    * Value reported by isBlockMode: true after attach or emitLinkList, false after emitDocLinks.
    */
   private boolean pending;
   protected ImageProvider imageProvider;
   /**
    * The measure unit of the template being generated (the generator's).
    */
   protected MeasureUnit units;
   /**
    * Space to hand to the parent ContainerNode through setLimit before the next write; zero means
    * none.
    */
   private int pendingSpace;

   public ElementRenderer(AbstractOutputFormat context) {
      super(context);
   }

   /**
    * Runs each time a pooled instance is taken, so every per-use field is reset here; without it
    * flags or a separator from the previous use would leak into the new output.
    */
   @Override
   protected void attach(GeneratorContext state, BaseRenderNode parent) {
      super.attach(state, parent);
      this.fresh = false;
      this.pending = true;
      this.flags = 0;
      this.pendingBlock = null;
      this.lastContainer = null;
      this.pendingSpace = 0;
      this.compact = this.context.compact;
      this.units = this.processor.unit;
   }

   @Override
   protected void returnToPool() {
      // The pool is chosen by inlineMode, so an instance goes back to the pool matching its mode.
      if (this.inlineMode) {
         this.context.splitElementRendererPool.push(this);
      } else {
         this.context.elementRendererPool.push(this);
      }

   }

   @Override
   public final int getKind() {
      return 8;
   }

   @Override
   final void reset() {
      // Resets the pending Layout with its own value; the block stays pending.
      if (this.pendingBlock != null) {
         this.pendingBlock.reset(this.pendingBlock.value);
      }

   }

   @Override
   final int runChildrenCounting(GroupElement group) throws GeneratorException {
      int flags = 0;
      this.state.beginUndoScope();
      this.state.setState(this);
      SectionBlock section = this.state.pushSectionBlock();
      int depth = this.state.stockSectionDepth;
      Layout helper = null;
      List nodeList = group.getChildren();
      int count = nodeList.size();

      for(int i = 0; i < count; ++i) {
         this.processor.checkErrors();
         AbstractStockSection node = (AbstractStockSection)nodeList.get(i);
         AbstractQueryNode condition = (AbstractQueryNode)((Resolver)node).getCondition();
         GenElement data = condition.selectElement(this.state);
         if (data != null) {
            // a separator is only pending when the same group at the same depth already produced output
            if (this.pendingBlock == null && this.lastContainer == group && this.lastDepth == depth) {
               if (helper == null) {
                  helper = group.getHelper();
               }

               // The group's helper becomes the separator written before this child's output, if
               // the child produces any.
               this.pendingBlock = helper;
            }

            int nodeFlags = condition.evaluateNode(this.state, data);
            ++section.execCount;
            if (nodeFlags != 0) {
               this.lastContainer = group;
               this.lastDepth = depth;
               flags |= nodeFlags;
               this.flags |= nodeFlags;
               ++section.outputCount;
               // The secondary query is evaluated only after the node produced output.
               if (condition.secondaryQuery != null) {
                  this.state.evaluateObject(condition.secondaryQuery);
               }

               if (condition.limit == 0) {
                  continue;
               }
               break;
            }

            if (condition.limit == 1) {
               break;
            }
         }
      }

      // A separator that nothing consumed is dropped here; a pending block set by other code is
      // left in place.
      if (this.pendingBlock == helper) {
         this.pendingBlock = null;
      }

      // Closes the scope opened at the start; checkErrors runs again so errors raised by the last
      // child surface before returning.
      this.state.endUndoScope();
      this.processor.checkErrors();
      return flags;
   }

   @Override
   final boolean executeContent(ChildRange range) throws GeneratorException {
      List nodeList = range.getChildren();
      int count = nodeList.size();

      for(int i = 0; i < count; ++i) {
         TemplateNode node;
         if ((node = (TemplateNode)nodeList.get(i)).getSubtypeId() == 8) {
            BaseCondition condition = ((Resolver)node).getCondition();
            GenElement data;
            if ((data = condition.selectElement(this.state)) != null && this.processNode((SectionRenderer)node, data)) {
               return true;
            }
         }
      }

      return false;
   }

   @Override
   final boolean executeContentRetry(ChildRange tree, boolean forcePending) throws GeneratorException {
      List nodeList = tree.getChildren();
      int size = nodeList.size();
      int last = size;

      // find the last section whose condition is unfiltered
      TemplateNode node;
      // Leaves last at the index of the final subtype-8 child whose condition is sorted, or -1
      // when there is none; with -1 the first loop is skipped and every child falls to the tail
      // loop.
      while(--last >= 0 && ((node = (TemplateNode)nodeList.get(last)).getSubtypeId() != 8 || !((Resolver)node).getCondition().sorted)) {
      }

      boolean result = false;

      int i;
      for(i = 0; i <= last; ++i) {
         if ((node = (TemplateNode)nodeList.get(i)).getSubtypeId() == 8) {
            BaseCondition condition = ((Resolver)node).getCondition();
            GenElement data;
            if ((data = condition.selectElement(this.state)) != null) {
               boolean retry;
               if (condition.sorted) {
                  retry = this.processNodeWithFallback((SectionRenderer)node, data, forcePending);
               } else if (forcePending) {
                  this.state.mode = 0;
                  retry = this.processNode((SectionRenderer)node, data);
                  this.state.mode = 1;
               } else {
                  retry = false;
               }

               if (retry) {
                  result = true;
                  // After one success, later unsorted sections are skipped and sorted ones are no
                  // longer forced.
                  forcePending = false;
               }
            }
         }
      }

      if (forcePending && i < size) {
         this.state.mode = 0;

         do {
            if ((node = (TemplateNode)nodeList.get(i++)).getSubtypeId() == 8) {
               BaseCondition condition = ((Resolver)node).getCondition();
               GenElement data;
               if ((data = condition.selectElement(this.state)) != null && this.processNode((SectionRenderer)node, data)) {
                  result = true;
                  break;
               }
            }
         } while(i < size);

         this.state.mode = 1;
         return result;
      } else {
         return result;
      }
   }

   @Override
   final int countContent(ChildRange tree) throws GeneratorException {
      int flags = 0;
      Layout helper = null;
      List nodeList = tree.getChildren();
      int i = 0;

      for(int count = nodeList.size(); i < count; ++i) {
         TemplateNode node;
         if ((node = (TemplateNode)nodeList.get(i)).getSubtypeId() == 8) {
            BaseCondition condition = ((Resolver)node).getCondition();
            GenElement data;
            if ((data = condition.selectElement(this.state)) != null) {
               if (this.pendingBlock == null && flags != 0) {
                  if (helper == null) {
                     helper = tree.getParent();
                  }

                  this.pendingBlock = helper;
               }

               flags |= this.processNodeFlags((SectionRenderer)node, data);
               this.flags |= flags;
            }
         }
      }

      if (this.pendingBlock == helper) {
         this.pendingBlock = null;
      }

      return flags;
   }

   /**
    * Stops at the first element whose condition test passes and returns true; each test runs in
    * its own undo scope so state changes from a failed test are undone, and source follows the
    * element being tested.
    */
   final boolean processNode(SectionRenderer section, GenElement data) throws GeneratorException {
      boolean done = false;
      this.state.beginUndoScope();
      this.state.exitElementIfChanged(data, true);
      this.state.setState(this);
      this.source = section;
      List elements = section.getElements();
      int count = elements.size();

      for(int i = 0; i < count; ++i) {
         BaseCondition condition;
         GenElement selected;
         if ((selected = (condition = ((Resolver)elements.get(i)).getCondition()).selectElement(this.state)) != null) {
            this.state.beginUndoScope();
            this.source = condition.node;
            if (condition.test(this.state, selected)) {
               done = true;
               this.state.endUndoScope();
               break;
            }

            this.state.endUndoScope();
         }
      }

      this.state.endUndoScope();
      return done;
   }

   /**
    * Applies to a section's elements the scheme executeContentRetry applies to sections. Elements
    * up to the last sorted one run in order, sorted ones tested with forcePending and unsorted
    * ones only while forced; if still forced, the remaining elements are tested in mode 0 until
    * one passes. Trailing filters on the section force this and are resolved afterwards when
    * something passed.
    */
   final boolean processNodeWithFallback(SectionRenderer section, GenElement data, boolean forcePending) throws GeneratorException {
      BaseCondition cond = section.getCondition();
      if (cond.hasTrailingFilters()) {
         forcePending = true;
      }

      List elements = section.getElements();
      int size = elements.size();

      int i = size;
      while(--i >= 0 && !((Resolver)elements.get(i)).getCondition().sorted) {
      }

      boolean result = false;
      // Records whether tryEnterElement opened a scope; the extra endUndoScope at the end closes
      // it.
      boolean pushed = this.state.tryEnterElement(data);
      this.state.beginUndoScope();
      this.state.setState(this);
      this.source = section;

      int j;
      for(j = 0; j <= i; ++j) {
         BaseCondition condition;
         GenElement selected;
         if ((selected = (condition = ((Resolver)elements.get(j)).getCondition()).selectElement(this.state)) != null) {
            boolean done;
            this.state.beginUndoScope();
            this.source = condition.node;
            if (condition.sorted) {
               done = condition.test(this.state, selected, forcePending);
            } else if (forcePending) {
               this.state.mode = 0;
               done = condition.test(this.state, selected);
               this.state.mode = 1;
            } else {
               done = false;
            }

            if (done) {
               result = true;
               forcePending = false;
            }

            this.state.endUndoScope();
         }
      }

      if (forcePending && j < size) {
         this.state.mode = 0;

         do {
            BaseCondition condition;
            GenElement selected;
            if ((selected = (condition = ((Resolver)elements.get(j++)).getCondition()).selectElement(this.state)) != null) {
               this.state.beginUndoScope();
               this.source = condition.node;
               if (condition.test(this.state, selected)) {
                  result = true;
                  this.state.endUndoScope();
                  break;
               }

               this.state.endUndoScope();
            }
         } while(j < size);

         this.state.mode = 1;
      }

      this.state.endUndoScope();
      if (result && cond.hasTrailingFilters()) {
         cond.resolveNodes(this.state, false);
      }

      if (pushed) {
         this.state.endUndoScope();
      }

      return result;
   }

   /**
    * Evaluates a section's elements and returns the OR of their flags. When not fresh, it first
    * renders an image map collected from trailing filters and may open a link wrapper, both closed
    * after the loop. Frames (type 14) only set the pending block, and types 16 and 17 are
    * evaluated directly. Other elements are tested in mode 0 and, on success, write the pending
    * block or separator before evaluating.
    */
   final int processNodeFlags(SectionRenderer section, GenElement data) throws GeneratorException {
      int flags = 0;
      this.state.beginUndoScope();
      this.state.exitElementIfChanged(data, true);
      this.state.setState(this);
      this.source = section;
      HyperTargetNode[] imagemap = null;
      boolean pushed = false;
      if (!this.fresh) {
         if (section.getCondition().hasTrailingFilters() && (imagemap = section.getCondition().collectNodes(this.state, false)) != null) {
            this.canvas.renderElement(this, imagemap);
         }

         pushed = this.tryRenderWrapped(section.getCondition());
      }

      Layout helper = null;
      List elements = section.getElements();
      int count = elements.size();
      // true while the previous element was a frame whose style became the pending block
      boolean wasFrame = false;

      for(int i = 0; i < count; ++i) {
         ElementBase node = (ElementBase)elements.get(i);
         BaseCondition condition = ((Resolver)node).getCondition();
         switch (node.getType()) {
            case 14:
               if (condition.selectElement(this.state) != null) {
                  Layout frame = ((FrameElement)node).getStyle();
                  // An earlier pending block wins over a non-suppressed frame; when the previous
                  // element was also a frame, this frame's style is appended to that block.
                  if (this.pendingBlock != null && !frame.suppressed) {
                     if (wasFrame) {
                        this.pendingBlock.append(frame);
                     }
                     continue;
                  }

                  this.pendingBlock = frame;
                  wasFrame = true;
               }
               continue;
            case 16:
            case 17: {
               GenElement selected;
               if ((selected = condition.selectElement(this.state)) != null) {
                  // After earlier output in this section, the section separator becomes pending
                  // before the evaluation.
                  if (this.pendingBlock == null && flags != 0) {
                     if (helper == null) {
                        helper = section.getSeparator();
                     }

                     this.pendingBlock = helper;
                  }

                  this.state.beginUndoScope();
                  this.source = condition.node;
                  flags |= condition.evaluateNode(this.state, selected);
                  this.flags |= flags;
                  this.state.endUndoScope();
               }

               wasFrame = false;
               continue;
            }
            default: {
               GenElement selected;
               if ((selected = condition.selectElement(this.state)) != null) {
                  this.state.beginUndoScope();
                  this.source = condition.node;
                  this.state.mode = 0;
                  if (condition.test(this.state, selected)) {
                     this.state.mode = 2;
                     if (this.pendingBlock != null) {
                        // A pending block is written only if something was already output by this
                        // renderer or section, or the block is fixed; otherwise it is discarded so
                        // nothing leads the output.
                        if ((this.flags | flags) != 0 || this.pendingBlock.fixed) {
                           flags |= this.flushBlock(this.pendingBlock);
                        }

                        this.pendingBlock = null;
                     } else if (flags != 0) {
                        if (helper == null) {
                           helper = section.getSeparator();
                        }

                        flags |= this.flushBlock(helper);
                     }

                     this.source = condition.node;
                     flags |= condition.evaluateNode(this.state, selected);
                     this.flags |= flags;
                  } else {
                     this.state.mode = 2;
                  }

                  this.state.endUndoScope();
               }

               wasFrame = false;
               continue;
            }
         }
      }

      if (this.pendingBlock == helper) {
         this.pendingBlock = null;
      }

      // Closing mirrors opening: the link wrapper ends first, then the nested image-map part is
      // rendered, and the undo scope closes last.
      if (pushed) {
         this.finishWrapper();
      }

      if (imagemap != null) {
         this.canvas.renderNested(this, imagemap);
      }

      this.state.endUndoScope();
      return flags;
   }

   /**
    * Writes a Layout chain and returns the OR of flags from rendering it. In fresh mode each
    * item's text goes straight to the state, with a newline after line-break items, and 1 is
    * returned. Otherwise items are rendered with flag 4, or 6 for kinds 3 and 4; a chain whose
    * head has kind 0 writes nothing, and kind 0 items later in the chain are skipped.
    */
   final int flushBlock(Layout helper) throws GeneratorException {
      int changed = 0;
      if (this.fresh) {
         do {
            // kind 5 is a line break
            if (helper.kind == 5) {
               if (helper.text.length() > 0) {
                  this.state.writeText(helper.text);
               }

               this.state.writeNewline();
            } else {
               this.state.writeText(helper.text);
            }
         } while((helper = helper.next) != null);

         changed = 1;
      } else if (helper.kind != 0) {
         ValueStore oldNode = this.source;

         do {
            this.source = helper.value;
            switch (helper.kind) {
               case 1:
                  changed |= this.renderTextWithFlags(helper.text, 4);
                  break;
               case 2:
                  if (helper.text.length() > 0) {
                     changed |= this.renderTextWithFlags(helper.text, 4);
                  }
                  break;
               case 3:
                  changed |= this.renderTextWithFlags(helper.text, 6);
                  break;
               case 4:
                  changed |= this.renderTextWithFlags(helper.text, 6);
                  break;
               case 5:
                  if (helper.text.length() > 0) {
                     changed |= this.renderTextWithFlags(helper.text, 4);
                  }

                  // Inside a link wrapper the line break goes to the link handler; otherwise
                  // pending space is handed to the parent first.
                  if (this.canvas.linksActive) {
                     changed |= this.canvas.linkHandler.lineBreak();
                     break;
                  }

                  if (this.pendingSpace > 0) {
                     this.flushAndReset();
                  }

                  changed |= this.renderLineBreak();
                  break;
               default:
                  break;
            }

            helper = helper.next;
         } while(helper != null);

         // source pointed at each item's value while rendering, so it is restored here.
         this.source = oldNode;
      }

      return changed;
   }

   final void setPendingBlock(Layout frame) {
      // A suppressed frame replaces any pending block; other frames are taken only when nothing is
      // pending.
      if (this.pendingBlock == null || frame.suppressed) {
         this.pendingBlock = frame;
      }

   }

   private boolean hasPendingBlock() {
      return this.pendingBlock != null;
   }

   /**
    * Writes and clears the pending block; returns 0 when there is none.
    */
   final int flushPending() throws GeneratorException {
      int changed = 0;
      if (this.pendingBlock != null) {
         changed = this.flushBlock(this.pendingBlock);
         this.pendingBlock = null;
      }

      return changed;
   }

   /**
    * imageProvider is non-null only during this call, and handle depends on it.
    */
   public final int render(ImageProvider provider) throws GeneratorException {
      this.imageProvider = provider;
      ValueStore oldContext = this.source;
      this.source = provider;
      provider.beginNode(this.state);
      int changed = this.renderContent();
      provider.endNode(this.state);
      this.imageProvider = null;
      this.source = oldContext;
      return changed;
   }

   /**
    * Copies box, scales both sides by a percentage property, then applies optional absolute width
    * and height limits and, given a parent, limits that are percentages of the parent size. For
    * example, a scale of 50 turns 200 by 100 into 100 by 50, and a parent-width percentage of 25
    * with a parent 400 wide passes 100 to limitWidth.
    */
   protected final Size computeBox(Size box, Size parent) {
      Size size = new Size(box);
      Size result = size;
      float wp = this.getFloat(219152385) / 100.0F;
      result.width *= wp;
      result.height *= wp;
      if (this.hasEntry(219217921)) {
         result.limitWidth(this.getFloat(219217921));
      }

      if (this.hasEntry(219217922)) {
         result.limitHeight(this.getFloat(219217922));
      }

      if (parent != null) {
         // percentages of the parent size
         float pw = this.getFloat(219283457);
         float ph = this.getFloat(219283458);
         if (parent != null) {
            // A percentage of 0 or below means no parent-relative limit on that side.
            if (pw > 0.0F) {
               result.limitWidth(parent.width * pw / 100.0F);
            }

            if (ph > 0.0F) {
               result.limitHeight(parent.height * ph / 100.0F);
            }
         }
      }

      return result;
   }

   /**
    * Opens a pooled ImageMapArea on the state while imageMapTo runs with this renderer as its
    * ImageMapHandler, so handle can fill the area in; finally recycles the area and clears the
    * field even when a DSMException is rethrown as GeneratorException.
    */
   protected final void processImageMap() throws GeneratorException {
      this.state.imageMapArea = ImageMapArea.obtain();
      try {
         this.state.currentElement().imageMapTo(this);
      } catch (DSMException e) {
         throw new GeneratorException(e, this.node);
      } finally {
         this.state.imageMapArea.recycle();
         this.state.imageMapArea = null;
      }
   }

   @Override
   public final void handle(ImageAreaBase imagemap, DSMElement dse, Object[] args) throws GeneratorException {
      this.state.imageMapArea.init(imagemap, GenElement.create(this.state.getDocument(), dse), args);
      LinkTarget[] handlers;
      if ((handlers = this.imageProvider.getImageMapAreas(this.state)) != null) {
         this.emitLinks(imagemap, handlers);
      }

   }

   protected abstract int renderContent() throws GeneratorException;

   protected void emitLinks(ImageAreaBase imagemap, LinkTarget[] handlers) {
   }

   public final int getPending() {
      return this.pendingSpace;
   }

   public final void setPending(int pending) {
      this.pendingSpace = pending;
   }

   @Override
   public void onStart() {
      this.flags = 0;
   }

   @Override
   public void onFinish() {
      if (this.pendingSpace > 0) {
         ((ContainerNode)this.parent).setLimit((float)this.pendingSpace);
         this.pendingSpace = 0;
      }

   }

   /**
    * Closes the parent's current group and opens a new one after handing over pending space, then
    * clears flags, so the text written next starts a fresh group.
    */
   private void flushAndReset() {
      this.onFinish();
      ((ContainerNode)this.parent).endGroup();
      ((ContainerNode)this.parent).beginGroup();
      this.onStart();
   }

   /**
    * Returns 0 for empty text. Flag 4 is set in compact mode unless its property is present, or
    * whenever that property is true; flag 1 marks text written with links disabled; flag 2 comes
    * from a second property. With links enabled, the text is escaped unless the property that
    * tryRenderWrapped checks is true, and an active link handler receives the text instead of
    * renderRaw.
    */
   final int renderText(String text) throws GeneratorException {
      if (text.length() == 0) {
         return 0;
      } else {
         int flags = 0;
         if (this.compact && !this.hasEntry(38797315) || this.getBoolean(38797315)) {
            flags |= 4;
         }

         if (this.canvas.linksEnabled) {
            if (!this.getBoolean(85983233)) {
               text = StringUtil.escape(new StringBuffer(), text, true).toString();
            }

            if (this.canvas.linksActive) {
               return this.canvas.linkHandler.renderRaw(text, flags);
            }
         } else {
            flags |= 1;
         }

         if (this.pendingSpace > 0) {
            this.flushAndReset();
         }

         if (this.getBoolean(38797314)) {
            flags |= 2;
         }

         return this.renderRaw(text, flags);
      }
   }

   /**
    * Follows renderText's path but starts from the caller's flags, so flags passed in are kept;
    * flushBlock passes 6, and both 2 and 4 stay set whatever the properties say.
    */
   private int renderTextWithFlags(String text, int flags) throws GeneratorException {
      if (text.length() == 0) {
         return 0;
      } else {
         if ((flags & 4) == 0 && (this.compact && !this.hasEntry(38797315) || this.getBoolean(38797315))) {
            flags |= 4;
         }

         if (this.canvas.linksEnabled) {
            if (!this.getBoolean(85983233)) {
               text = StringUtil.escape(new StringBuffer(), text, true).toString();
            }

            if (this.canvas.linksActive) {
               return this.canvas.linkHandler.renderRaw(text, flags);
            }
         } else {
            flags |= 1;
         }

         if (this.pendingSpace > 0) {
            this.flushAndReset();
         }

         if ((flags & 2) == 0 && this.getBoolean(38797314)) {
            flags |= 2;
         }

         return this.renderRaw(text, flags);
      }
   }

   /**
    * An active link handler receives the links; otherwise pending space is flushed and the
    * subclass hook writes them. Afterwards isBlockMode reports false.
    */
   final void emitDocLinks(LinkTarget[] targets, boolean localOnly) throws GeneratorException {
      if (this.canvas.linksActive) {
         this.canvas.linkHandler.emitDocLinks(targets, localOnly);
      } else {
         if (this.pendingSpace > 0) {
            this.flushAndReset();
         }

         this.renderDocLinks(targets, localOnly);
      }

      this.pending = false;
   }

   /**
    * Mirrors emitDocLinks, except that isBlockMode reports true afterwards.
    */
   final void emitLinkList(LinkTarget[] targets) throws GeneratorException {
      if (this.canvas.linksActive) {
         this.canvas.linkHandler.emitLinkList(targets);
      } else {
         if (this.pendingSpace > 0) {
            this.flushAndReset();
         }

         this.renderLinkList(targets);
      }

      this.pending = true;
   }

   public final boolean isBlockMode() {
      return this.pending;
   }

   protected boolean inlineMode = false;

   /**
    * Returns text unchanged when StringUtil finds no special run; otherwise copies the plain parts
    * and passes each run from indexOfSpecial to indexOfSpecialEnd through canvas.appendEscaped,
    * with a run that has no end taking the rest of the text.
    */
   protected final String escapeText(String text) {
      int spaceIndex = 0;
      int current;
      int start;
      if ((current = StringUtil.indexOfSpecial(text, 0)) < 0) {
         return text;
      } else {
         StringBuffer result = new StringBuffer();

         do {
            result.append(text.substring(spaceIndex, current));
            if ((start = StringUtil.indexOfSpecialEnd(text, current)) < 0) {
               this.canvas.appendEscaped(result, text.substring(current));
               return result.toString();
            }

            this.canvas.appendEscaped(result, text.substring(current, start));
            spaceIndex = start;
         } while((current = StringUtil.indexOfSpecial(text, spaceIndex)) >= 0);

         result.append(text.substring(spaceIndex));
         return result.toString();
      }
   }

   @Override
   final int runChildren(BaseCondition node) throws GeneratorException {
      int changed;
      if (this.tryRenderWrapped(node)) {
         changed = node.evaluateInt(this.state);
         this.finishWrapper();
      } else {
         changed = node.evaluateInt(this.state);
      }

      return changed;
   }

   /**
    * Opens a link wrapper only when links are not yet enabled, the context allows inline output
    * and the node's property is true; it then returns true so the caller must call finishWrapper.
    * In block mode the canvas handler is reused, or a BlockLinkHandler is made, only when links
    * are forced, auto or the renderer is inline; otherwise links are enabled with no active
    * handler. Outside block mode the canvas handler is reused or a SimpleLinkHandler is made.
    */
   private boolean tryRenderWrapped(BaseCondition cond) throws GeneratorException {
      if (!this.canvas.linksEnabled && this.context.inlineAllowed && cond.node.getBoolean(85983233)) {
         boolean autoLink = cond.node.getBoolean(85983234);
         LinkHandler handler = null;
         if (this.context.blockMode) {
            if ((this.context.forceLinks || autoLink || this.inlineMode) && (handler = this.canvas.linkHandler) == null) {
               handler = new BlockLinkHandler(this.context.getBlockStyle());
            }
         } else if ((handler = this.canvas.linkHandler) == null) {
            handler = new SimpleLinkHandler();
         }

         // A pending block is written before the wrapper opens only if the condition passes in
         // mode 0; mode is set to 2 afterwards either way.
         if (this.hasPendingBlock()) {
            this.state.mode = 0;
            if (cond.test(this.state, this.state.currentElement())) {
               this.state.mode = 2;
               this.flushPending();
            } else {
               this.state.mode = 2;
            }
         }

         if (handler != null) {
            handler.attach(this, autoLink);
            this.canvas.linkHandler = handler;
            this.canvas.linksActive = true;
         }

         this.canvas.linksEnabled = true;
         this.source = cond.node;
         this.onModeChanged(!autoLink);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Finishes and deactivates any active handler and clears linksEnabled so a later
    * tryRenderWrapped can open a new wrapper; the handler object stays on the canvas for reuse.
    */
   private void finishWrapper() throws GeneratorException {
      if (this.canvas.linksActive) {
         this.canvas.linkHandler.finish();
         this.canvas.linksActive = false;
      }

      this.canvas.linksEnabled = false;
      this.onWrapperEnd();
   }

   /**
    * Receives text with the flags built by renderText or renderTextWithFlags; the return value is
    * ORed into the output flags.
    */
   public abstract int renderRaw(String text, int flags);

   public abstract int renderLineBreak();

   public void renderDocLinks(LinkTarget[] targets, boolean localOnly) {
   }

   public void renderLinkList(LinkTarget[] targets) {
   }

   protected void onModeChanged(boolean block) {
   }

   protected void onWrapperEnd() {
   }

   public void onText(String text) {
   }
}
