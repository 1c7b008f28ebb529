/*
 * Selects, orders and groups the elements that a for-each template element iterates over.
 * attachToTemplate must run before listItems, since it resolves the queries once, bound to the
 * parent or the target element type. listItems calls collectElements to gather elements from
 * location rules, a first/next chain or an enumeration, minus duplicates and filtered ones. It
 * then sorts them, groups consecutive equal keys, keeps only the first item when asked, and
 * registers the result against a demo limit. Per-element queries run inside an undo scope with
 * each element made current; dropped elements are released.
 */
package xyz.sellevia.generator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.ElementType;
import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.lpath.LocationRuleException;
import xyz.sellevia.util.ObjectIntMap;
import xyz.sellevia.util.StringUtil;

public final class QueryScope extends ForEachElement implements ItemSource
{
   /**
    * The generator this element belongs to; it supplies the query state, the mode, the symbol
    * lookup and the render context.
    */
   private AbstractGenerator context;
   /**
    * The condition returned by getCondition(); its describe() text serves as this element's name.
    */
   private IterationElement  condition;
   
   
   public QueryScope(AbstractGenerator context)
   {
      this.context=context;
      this.condition=new IterationElement(context,this);
   }
   
   
   @Override
   public final BaseCondition getCondition()
   {
      return condition;
   }
   
   
   @Override
   public final String getName()
   {
      return condition.describe();
   }
   
   
   // Elements with equal keys are treated as duplicates.
   private FlexQuery keyQuery=null;
   // Decides whether a later duplicate replaces the earlier one.
   private FlexQuery uniqueQuery=null;
   /**
    * Applied while collecting unless a key query exists; in that case it runs after duplicates are
    * dropped.
    */
   private FlexQuery filterQuery=null;
   /**
    * When resolved, the sort happens only if this query evaluates true.
    */
   private FlexQuery sortQuery=null;
   // Consecutive elements with equal values form one group.
   private FlexQuery groupQuery=null;
   /**
    * Used with scope 7: the first query yields the starting element, and the next query is
    * evaluated again with each element current to yield its successor.
    */
   private FlexQuery firstElementQuery=null;
   private FlexQuery nextElementQuery=null;
   /**
    * Used with scope 8, where its value is cast to an Enumeration of elements.
    */
   private FlexQuery elementsQuery=null;
   

   @Override
   public final void attachToTemplate() throws TemplateException
   {
      // Does nothing for a disabled element or one without an effective element type, which leaves
      // every query null.
      if (isDisabled() || !hasEffectiveElementType()) return;
      
      if (isInGroup()) condition.flagged=true;
      super.attachToTemplate();
      condition.loadFilters();
      
      QueryState s=context.getQueryContext();
      Element2 parent=getContext();
      
      switch (scope)
         {
            // scopes collected by location rules
            case 5 :
            case 6 :
               // Each enabled rule is evaluated once here, so a LocationRuleException surfaces at
               // attach time, wrapped as a TemplateException.
               for (LocationRule rule : rules)
               {
                  if (rule != null && !rule.isDisabled())
                  try
                  {
                     rule.evaluate(s);
                  }
                  catch (LocationRuleException x)
                  {
                     throw new TemplateException(x);
                  }
               }
               
               break;
               
               
            // scope walked by first/next element queries
            case 7 :
               // The first query is bound to the parent type; the next query is bound to the target
               // type, as it runs with a target element current.
               firstElementQuery=getFirstElementExpr().resolveQueryChecked(s,parent);
               nextElementQuery=subsequentElementExpr.resolveQueryChecked(s,targetEt);
               break;
               
               
            // scope given by an enumeration
            case 8 :
               elementsQuery=elementEnumExpr.resolveQueryChecked(s,parent);
               break;
         }
      
      // These queries run with each collected element current, so they are bound to the target
      // element type; for example, collectElements evaluates the key query once per element.
      keyQuery=uniqueKeyExpr.resolveQueryChecked(s,targetEt);
      uniqueQuery=preferenceCond.resolveQueryChecked(s,targetEt);
      filterQuery=filterExpr.resolveQueryChecked(s,targetEt);
      
      // sortingType 0 skips sorting, 1 reverses the list, and any other value sorts by sortingKey,
      // which is prepared here for the target type.
      if (sortingType != 0)
      {
         if (sortingType!=1 && sortingKey != null)
         {
            sortingKey.prepare(s,targetEt,true);
         }
         sortQuery=sortingCond.resolveQueryChecked(s,targetEt);
      }
      groupQuery=groupingKeyExpr.resolveQueryChecked(s,targetEt);
      
      // -1 means no named demo limit. In demo mode a given limit name must resolve to a symbol
      // index or the template is rejected, and demoQuery is resolved without an element type.
      demoLimitIndex=-1;
      
      // demo mode
      if (context.mode==1)
      {
         if (text != null)
         {
            demoLimitIndex=context.progress.lookupSymbol(text);
            
            if (demoLimitIndex < 0)
               throw new TemplateException
               (StringUtil.format
                ("Unknown demo limit '%1%'",text),this);
         }
         
         demoQuery=demoLimitExpr.resolveQueryChecked(s,null);
      }
   }
   
   
   private int demoLimitIndex;
   private FlexQuery demoQuery;
   
   
   /**
    * Builds the candidate list for the scope in use. An existing GenElement that is kept gets its
    * refCount raised, a GenElement created from a DSMElement is kept without that, and each
    * element dropped along the way is released.
    */
   private List collectElements(GeneratorContext s) throws GeneratorException
   {
      List    result=null;
      
      // With a key query, the filter is applied after duplicates are removed.
      FlexQuery q=(keyQuery == null ? filterQuery : null);
      
      switch (scope)
         {
            case 5 :
            case 6 :
               try
               {
                  // When q is set, the rules apply it as their filter.
                  result=s.applyRules(rules,targetEt,q);
               }
               catch (Throwable x)
               {
                  // applyRules passes its GeneratorException on undeclared: it is rewrapped so the
                  // error is attributed to this element.
                  if (x instanceof GeneratorException)
                     throw new GeneratorException((GeneratorException) x,this);
                  throw new GeneratorException(x,x,this);
               }
                  
               break;
            
            // Walks the chain from the first element. Each element goes through
            // exitElementIfChanged before the filter and the next query run against it, and a map
            // of elements already seen ends the walk when one comes round again; for example, a
            // chain a, b, a yields a and b.
            case 7 :
               result=new ArrayList();
               GenElement first=s.evaluateElement(firstElementQuery,targetEt);
               
               if (first != null)
               {
                  // The map is borrowed from RenderContext and handed back after the walk.
                  HashMap iterated=RenderContext.acquireMap();
                  // Starts true and carries each exitElementIfChanged result into the next call;
                  // every per-element loop below uses the same pattern.
                  boolean anyway=true;
                  
                  s.beginUndoScope();
                  
                  for (GenElement current=first; current != null;)
                  {
                     // Stops when an element comes round again.
                     if (iterated.containsKey(current))
                     {
                        break;
                     }
                     
                     iterated.put(current,null);
                     
                     anyway=s.exitElementIfChanged(current,anyway);
                     
                     if (s.evaluateBooleanOrTrue(q))
                     {
                        current.refCount++;
                        result.add(current);
                     }
                     
                     current=
                     s.evaluateElement(nextElementQuery,targetEt);
                  }
                  
                  s.endUndoScope();
                  RenderContext.releaseMap(iterated);
               }
               
               break;
            
            // Evaluates elementsQuery to an Enumeration and keeps its items of the target type. A
            // GenElement is taken as it is, with its refCount raised; a DSMElement is wrapped in a
            // new GenElement whose predecessor is the element current before the loop, and a
            // wrapper that is not kept is released. Items of other classes are skipped.
            case 8 :
               result=new ArrayList();
               
               Enumeration aux;
               if
               (    elementsQuery != null
                  && ((aux=(Enumeration) s.evaluateObject(elementsQuery))!=null)
               )
               {
                  GenElement predecessor=s.currentElement();
                  
                  // Without a filter no element needs to be made current, so this branch opens no
                  // undo scope.
                  if (q == null)
                  {
                     try
                     {
                        while (aux.hasMoreElements())
                        {
                           Object pick=aux.nextElement();
                           
                           if (pick instanceof GenElement)
                           {
                              GenElement qualifier=(GenElement) pick;
                              
                              if (qualifier.isOfType(targetEt))
                              {
                                 qualifier.refCount++;
                                 result.add(qualifier);
                              }
                           }
                           else
                           if (pick instanceof DSMElement)
                           {
                              GenElement creation=
                              GenElement.createWithPredecessor
                              (context.renderContext,(DSMElement) pick,predecessor);
                              
                              if (creation.isOfType(targetEt))
                              {
                                 result.add(creation);
                              }
                              else
                              creation.release();
                           }
                        }
                     }
                     catch (SelleViaException x)
                     {
                        throw new GeneratorException
                        (x,this,"When obtaining Custom Scope Elements");
                     }
                     catch (Throwable x)
                     {
                        throw new GeneratorException
                        (x,x,this,"When obtaining Custom Scope Elements");
                     }
                  }
                  else
                  {
                     boolean anyway=true;
                     
                     try
                     {
                        s.beginUndoScope();
                        
                        while (aux.hasMoreElements())
                        {
                           Object pick=aux.nextElement();
                           
                           if (pick instanceof GenElement)
                           {
                              GenElement qualifier=(GenElement) pick;
                              
                              if (qualifier.isOfType(targetEt))
                              {
                                 anyway=s.exitElementIfChanged(qualifier,anyway);
                                 
                                 if (s.evaluateBooleanOrTrue(q))
                                 {
                                    qualifier.refCount++;
                                    result.add(qualifier);
                                 }
                              }
                           }
                           else
                           if (pick instanceof DSMElement)
                           {
                              GenElement creation=
                              GenElement.createWithPredecessor
                              (context.renderContext,(DSMElement) pick,predecessor);
                              
                              if (creation.isOfType(targetEt))
                              {
                                 anyway=s.exitElementIfChanged(creation,anyway);
                                 
                                 if (s.evaluateBooleanOrTrue(q))
                                 result.add(creation);
                                 else
                                 creation.release();
                              }
                              else
                              creation.release();
                           }
                        }
                     }
                     catch (GeneratorException x)
                     {
                        throw x;
                     }
                     catch (SelleViaException x)
                     {
                        throw new GeneratorException
                        (x,this,"When obtaining Custom Scope Elements");
                     }
                     catch (Throwable x)
                     {
                        throw new GeneratorException
                        (x,x,this,"When obtaining Custom Scope Elements");
                     }
                     finally
                     {
                        s.endUndoScope();
                     }
                  }
               }
               
               break;
         }
      
      // Duplicate removal, followed by the filter held back during collection; a single element
      // needs only the filter.
      if (keyQuery != null && result.isEmpty()==false)
      {
         s.beginUndoScope();
         
         boolean anyway=true;
         
         if (result.size()==1)
         {
            if (filterQuery != null)
            {
               GenElement single=(GenElement) result.get(0);
               
               s.exitElementIfChanged(single,true);
               
               if (s.evaluateBooleanOrTrue(filterQuery)==false)
               {
                  result.clear();
                  single.release();
               }
            }
         }
         else
         {
         // Maps each key to the position in out of the element kept for it.
         ObjectIntMap accepted;

         ArrayList out;
         accepted=RenderContext.acquireSet();
         
         out=new ArrayList();
         
         // On a repeated key the preference query runs with the later element current. False drops
         // the later element; true releases the earlier one, nulls its slot in out and appends the
         // later one. For example, keys A, B, A with true give out [null, B, A2], compacted to [B,
         // A2], so the winner moves to the later position.
         if (uniqueQuery != null)
         {
            boolean removed=false;
            
            for (GenElement current : (List<GenElement>) result)
            {
               anyway=s.exitElementIfChanged(current,anyway);
               
               Object    key=s.evaluateObject(keyQuery);
               
               if (accepted.containsKey(key))
               {
                  if (s.evaluateBoolean(uniqueQuery)==false)
                  {
                     current.release();
                     continue;
                  }
                  
                  // The later duplicate replaces the earlier one.
                  ((GenElement) out.set(accepted.get(key),null)).release();
                  
                  removed=true;
               }
               
               // Stored before the add, so the value is the index the element receives.
               accepted.put(key,out.size());
               out.add(current);
            }
            
            if (removed)
            {
               ArrayList remap=new ArrayList();
               
               for (GenElement current : (ArrayList<GenElement>) out)
               {
                  if (current != null)
                  remap.add(current);
               }
               
               out=remap;
            }
         }
         else
         {
         // Keeps the first element of each key.
         for (GenElement current : (List<GenElement>) result)
         {
            anyway=s.exitElementIfChanged(current,anyway);
            
            Object    key=s.evaluateObject(keyQuery);
            
            if (accepted.containsKey(key))
            {
               current.release();
            }
            else
            {
            // Only whether the key is present matters here, so 0 is stored.
            accepted.put(key,0);
            out.add(current);
            }
         }
         }
         
         // result is emptied and refilled from out through the filter; with no filter, out simply
         // becomes the result.
         RenderContext.releaseSet(accepted);
         result.clear();
         
         if (filterQuery != null)
         {
            for (GenElement current : (ArrayList<GenElement>) out)
            {
               anyway=s.exitElementIfChanged(current,anyway);
               
               if (s.evaluateBooleanOrTrue(filterQuery))
               {
                  result.add(current);
               }
               else
               {
                  current.release();
               }
            }
         }
         else
         {
            result=out;
         }
         }
         s.endUndoScope();
      }
      
      return result;
   }

   
   private static final ScopeSorter SORTER=new ScopeSorter();
   
   
   /**
    * Wraps the current iterator and tells it whether the items are groups.
    */
   @Override
   public final GeneratorIterator openIterator(GeneratorContext s)
   {
      return GroupElementWrapper.forGroup(s.currentIterator(),groupQuery != null);
   }
   
   
   /**
    * Runs the later stages over collectElements' list in this order: sort, group, keep only the
    * first item when firstItemOnly is set, then register with the demo limit. With grouping the
    * returned items are ElementGroup objects instead of GenElements.
    */
   @Override
   public final List listItems(GeneratorContext s) throws GeneratorException
   {
      List found=collectElements(s);
      int  count=found.size();
      
      if (count > 0)
      {
         if (sortingType != 0)
         {
            // Sorting needs at least two elements and, when a sort condition exists, a true result
            // from it.
            if (count > 1 && (sortQuery == null || s.evaluateBoolean(sortQuery)))
            {
               if (sortingType == 1)
               {
                  Collections.reverse(found);
               }
               else
               if (sortingKey != null)
               {
                  // Each element's key is computed once with that element current, and ScopeSorter
                  // then sorts elements and keys in parallel.
                  s.beginUndoScope();
                  
                  boolean  anyway=true;
                  Object[] keys=new Object[count];
                  
                  for (int i=0; i<count; i++)
                  {
                     anyway=s.exitElementIfChanged((GenElement) found.get(i),anyway);
                     keys[i]=sortingKey.evaluate(s);
                  }
                  
                  SORTER.sort(sortingKey,found,keys);
                  s.endUndoScope();
               }
            }
         }
         
         if (groupQuery != null)
         {
            ArrayList groups=new ArrayList();
            
            s.beginUndoScope();
            
            boolean anyway=true;
            List    members=new ArrayList();
            Object  lastKey=null;
            
            for (int i=0; i<count; i++)
            {
               GenElement element=(GenElement) found.get(i);
               anyway=s.exitElementIfChanged(element,anyway);
               
               Object key=s.evaluateObject(groupQuery);
               
               // A new group starts wherever the key changes.
               if (key != lastKey && i > 0 && (key == null || !key.equals(lastKey)))
               {
                  groups.add(ElementGroup.create(members));
                  members=new ArrayList();
               }
               
               members.add(element);
               lastKey=key;
            }
            
            // The group still open at the end is always added, so at least one group exists here.
            groups.add(ElementGroup.create(members));
            s.endUndoScope();
            
            found=groups;
            count=found.size();
            
            if (count > 0)
            {
               // Extra groups are finished from the last down to the second, and only the first is
               // kept.
               if (firstItemOnly && count > 1)
               {
                  int i=count;
                  
                  while (--i > 0)
                  {
                     ((ElementGroup) found.get(i)).finish();
                  }
                  
                  ElementGroup element = (ElementGroup) found.get(0);
                  
                  found.clear();
                  found.add(element);
               }
               
               // With a demo limit or demo query, registration is skipped when s.mode is not 1 and
               // the state is not fresh. Otherwise the first element of each group is registered
               // with the limit's IdRegistry; when a demo query exists, it is evaluated with that
               // element current and its result is discarded.
               if (demoLimitIndex >= 0 || demoQuery != null)
               {
                  if (s.mode != 1 && s.state.fresh==false)
                  {
                     return found;
                  }
                  
                  IdRegistry counter=
                  (demoLimitIndex >= 0
                     ? context.renderContext.getLimit(demoLimitIndex)
                     : null);
                  
                  if (demoQuery != null)
                  {
                     anyway=true;
                     
                     s.beginUndoScope();
                     
                     for (ElementGroup pick : (List<ElementGroup>) found)
                     {
                        GenElement group=pick.first;
                              
                        if (counter != null)
                        counter.register(group);
                        anyway=s.exitElementIfChanged(group,anyway);
                              
                        s.evaluateObject(demoQuery);
                     }
                     
                     s.endUndoScope();
                  }
                  else
                  {
                     if (counter != null)
                     for (ElementGroup pick : (List<ElementGroup>) found)
                     {
                        counter.register(pick.first);
                     }
                  }
               }
            }
            
            return found;
         }
         
         // Without grouping, extra elements are released from the last down to index 1; for
         // example, with three elements, indices 2 and 1 are released and only index 0 remains.
         if (firstItemOnly && count > 1)
         {
            int i=count;
            while (--i > 0)
            {
               ((GenElement) found.get(i)).release();
            }
            
            GenElement element = (GenElement) found.get(0);
            
            found.clear();
            found.add(element);
            count=1;
         }
         
         // The same registration as for groups, applied to each element.
         if (demoLimitIndex >= 0 || demoQuery != null)
         {
            if (s.mode != 1 && s.state.fresh==false)
            {
               return found;
            }
            
            IdRegistry counter=
            (demoLimitIndex >= 0
               ? context.renderContext.getLimit(demoLimitIndex)
               : null);
            
            if (demoQuery != null)
            {
               boolean anyway=true;
               
               s.beginUndoScope();
               
               for (int i=0; i<count; ++i)
               {
                  GenElement group=(GenElement) found.get(i);
                              
                  if (counter != null)
                  counter.register(group);
                  anyway=s.exitElementIfChanged(group,anyway);
                              
                  s.evaluateObject(demoQuery);
               }
               
               s.endUndoScope();
            }
            else
            {
               if (counter != null)
               for (int i=0; i<count; ++i)
               {
                  counter.register((GenElement) found.get(i));
               }
            }
         }
      }
      
      return found;
   }
}
