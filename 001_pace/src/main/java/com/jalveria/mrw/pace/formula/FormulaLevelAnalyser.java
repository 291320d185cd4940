/*
 * Assigns each formula name a calculation level from parent-to-child "uses" relations: a formula's
 * level is one more than the highest level among the formulas it uses, and a formula that uses
 * nothing gets level 1. The first call to a public method runs initFormulas, which loads the
 * relations from the parents file and derives the levels. analyseLevel then walks value models
 * recursively and records relations through addParentChild, counting each new formula or pair in
 * added. writeLevels recomputes the levels and rewrites both the levels XML and the parents file.
 * A cycle that cannot be resolved is logged and ends the process.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParserException;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.Log;
import com.jalveria.util.PropertyDescriptor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

public class FormulaLevelAnalyser
{
   private ValueApplicatorFactory valueApplicatorFactory = null;
   private PrioritySingleCalculationCalculationEngineImpl calculationEngine = null;
   /**
    * Level per formula name, cleared and rebuilt by each recalculateLevels run; written out in
    * sorted key order.
    */
   private TreeMap<String, Integer> formulaLevels = new TreeMap<String, Integer>();
   /**
    * Parent formula name to the names it uses; null means the parents file has not been loaded
    * yet, which initFormulas checks.
    */
   private TreeMap<String, Set<String>> uses = null;
   /**
    * Every known formula name; recalculateLevels works on a sorted copy of it.
    */
   private TreeSet<String> formulas = new TreeSet<String>();
   /**
    * Value models already walked by analyseLevel, so shared or cyclic model graphs are visited
    * once.
    */
   private Set<ValueModel> analysed = new HashSet<ValueModel>();
   /**
    * Dirty iterated copies whose analysis was postponed; checkToBeAnalysed retries them.
    */
   private Set<ValueModel> toBeAnalysed = new HashSet<ValueModel>();
   /**
    * Recursion depth of analyseLevel, raised on entry and lowered once its children are done.
    */
   private int analysisLevel = 0;
   /**
    * New formulas and new parent-child pairs since the last write; writeLevels skips all work
    * while it is zero unless forced.
    */
   private int added = 0;
   /**
    * Resolved by getFile, so both names must be set before the first public call.
    */
   private String levelsFile = null;
   private String parentsFile = null;

   /**
    * Reads lines such as "A=[B, C]": the brackets and spaces are removed and the rest is split on
    * commas, giving children B and C. "A=[]" leaves only an empty string, so A is registered with
    * an empty set and later gets level 1.
    */
   private void readParentFile()
   {
      BufferedReader fileReader = null;
      try
      {
         fileReader = new BufferedReader(new FileReader(
                  getFile(this.parentsFile)));
         while (fileReader.ready())
         {
            String line = fileReader.readLine();
            // Blank lines are skipped.
            if (StringUtils.isNotEmpty(line) && StringUtils.isNotBlank(line))
            {

               if (line.startsWith("parent:"))
               {
                  // An optional prefix up to the first colon is dropped before parsing.
                  line = line.substring(line.indexOf(':') + 1);
               }

               String[] values = line.split("=");
               // A line with no '=' or more than one is logged and ignored.
               if (values.length != 2)
               {
                  Log.error(this, "Line invalid '" + line + "'");
               }
               else
               {
                  String parentFormula = values[0].trim();
                  Set<String> childFormulas = uses.get(parentFormula);
                  if (childFormulas == null)
                  {
                     childFormulas = new TreeSet<String>();
                     uses.put(parentFormula, childFormulas);
                  }

                  // This reads back the "[B, C]" form that writeParentsFile produces with
                  // Arrays.toString.
                  String[] childFormulasArray = values[1]
                           .replaceAll("[\\[\\] ]", "").split(",");

                  if (childFormulasArray.length > 1
                           || StringUtils.isNotBlank(childFormulasArray[0]))
                  {
                     Log.debug(this, "Adding to " + parentFormula + " "
                              + Arrays.toString(childFormulasArray));
                     childFormulas.addAll(Arrays.asList(childFormulasArray));
                  }
               }
            }
         }
         // Only parents become known formulas here; children that are never parents are added
         // later by solveFormulasWithAllChildrenKnown.
         formulas.addAll(uses.keySet());
         Log.error(this, "Read " + uses.size() + " formula levels");
      }
      catch (IOException e)
      {
         // A missing file is a FileNotFoundException, so the analyser goes on with whatever
         // relations were read, possibly none.
         Log.error(this, e, "Could not read parents file");
      }
      finally
      {
         if (fileReader != null)
         {
            try
            {
               fileReader.close();
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Rewrites both output files, but only after something changed or when force is true.
    */
   public void writeLevels(boolean force)
   {
      initFormulas();
      // Pending postponed models mean later walks must be able to visit models again, so the
      // visited set is emptied.
      if (!this.toBeAnalysed.isEmpty())
      {
         this.analysed.clear();
      }

      if (this.added == 0 && !force)
      {
         return;
      }
      // Reset before writing, so relations added later count toward the next write.
      this.added = 0;

      // Levels are rebuilt first so the levels file matches the current relations. The parents
      // file also picks up empty sets that the rebuild adds for formulas without entries.
      recalculateLevels();
      writeLevelsFile();
      writeParentsFile();

   }

   private static void writeLine(BufferedWriter fileWriter, String line)
            throws IOException
   {

      fileWriter.append(line);
      fileWriter.newLine();
   }

   /**
    * Writes a Spring beans XML that defines one TreeMap bean, formulaLevels, holding an entry for
    * each formula name and its level. The file is overwritten each time.
    */
   private void writeLevelsFile()
   {
      BufferedWriter fileWriter = null;
      try
      {
         fileWriter = new BufferedWriter(new FileWriter(
                  getFile(this.levelsFile)));
         writeLine(fileWriter, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
         writeLine(fileWriter, "<beans xmlns=\"http://www.springframework.org/schema/beans\"");
         writeLine(fileWriter, "\t    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
         writeLine(fileWriter, "      xsi:schemaLocation=\"http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd\">");
         fileWriter.newLine();
         writeLine(fileWriter, "<bean id=\"formulaLevels\" class=\"java.util.TreeMap\">");
         writeLine(fileWriter, "   <constructor-arg>");
         writeLine(fileWriter, "      <map>");
         for (Map.Entry<String, Integer> formulaLevel : formulaLevels.entrySet())
         {
            fileWriter.append("         <entry key=\"" + formulaLevel.getKey() + "\" value=\"" + formulaLevel.getValue() + "\" />");
            fileWriter.newLine();
         }
         writeLine(fileWriter, "      </map>");
         writeLine(fileWriter, "   </constructor-arg>");
         writeLine(fileWriter, "</bean>");
         fileWriter.newLine();
         writeLine(fileWriter, "</beans>");
         fileWriter.flush();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      finally
      {
         if (fileWriter != null)
         {
            try
            {
               fileWriter.close();
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Overwrites the parents file with one "name=[child, ...]" line per parent, in the form
    * readParentFile parses.
    */
   private void writeParentsFile()
   {
      BufferedWriter fileWriter = null;
      try
      {
         fileWriter = new BufferedWriter(new FileWriter(
                  getFile(this.parentsFile)));

         for (Map.Entry<String, Set<String>> usesEntry : uses.entrySet())
         {
            fileWriter.append(usesEntry.getKey() + "="
                     + Arrays.toString(usesEntry.getValue().toArray()));
            fileWriter.newLine();
         }
         fileWriter.flush();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      finally
      {
         if (fileWriter != null)
         {
            try
            {
               fileWriter.close();
            }
            catch (IOException e)
            {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Assigns levels in rounds. For uses A→{B}, B→{}, C→{A, C}: round 1 gives B=1; round 2 gives
    * A=2; round 3 solves nothing, so the deadlock pass ignores C's use of itself and gives C=3.
    */
   private void recalculateLevels()
   {
      TreeSet<String> formulasToDo = new TreeSet<String>(formulas);

      // deadlock formulas (formulas that use themselves)
      TreeSet<String> deadLockFormulas = new TreeSet<String>();

      // Levels are always derived from scratch, never merged with earlier results.
      formulaLevels.clear();
      while (formulasToDo.size() > 0)
      {
         int numberOfCalculated = 0;

         // first solve all formulas that have all children known (good case)
         numberOfCalculated = solveFormulasWithAllChildrenKnown(formulasToDo);

         // remove all formulas whose level is known by now, every loop.
         formulasToDo.removeAll(formulaLevels.keySet());

         // for efficiency we first try to solve the formulas in the normal way
         // (through the uses tree).
         // when no solutions are found, we go for the very inefficient process
         // (iterating through
         // all formulas to do.)

         // if we don't find any formula's to solve here, there is something
         // wrong with the
         // application. (a deadlock)
         if (numberOfCalculated == 0)
         {
            // This fallback runs only when a normal round assigned no level at all.
            TreeMap<String, Integer> deadLockLevels = solveDeadLockFormulas(
                     formulasToDo, deadLockFormulas);

            if (deadLockLevels.size() > 0)
            {
               numberOfCalculated = deadLockLevels.size();
               // These levels are merged only after the whole pass, so each deadlock level rests
               // on levels from earlier rounds.
               formulaLevels.putAll(deadLockLevels);
               formulasToDo.removeAll(deadLockLevels.keySet());
            }
            else
            {
               // Logs each cycle among the unsolved formulas and their parsed definitions before
               // the process is stopped.
               logFormulas(formulasToDo);
               Log.error(this,
                        "=====================================================================");
               Log.error(this,
                        "THERE WAS A DEADLOCK IN THE TODO FORMULA'S ABOVE. ");
               Log.error(this,
                        "If this happens, in most cases you can solve it by adding an extra ");
               Log.error(this,
                        "Discriminator to the formula (most likely the formula name was not ");
               Log.error(this,
                        "enough to find the correct order of calculations).");
               Log.error(this, "");
               Log.error(this,
                        "You can solve this by adding extra DISCRIMINATOR_INIT_VALUES in ");
               Log.error(this,
                        "PrioritySingleCalculationCalculationEngineImpl.");
               Log.error(this,
                        "and remove the changed formula from the formula-parents.xml file ");
               Log.error(this, "");
               Log.error(this,
                        "It is possible that this is caused by errors in the formula-parents file.");
               Log.error(this,
                        "- Old formulas that now have DISCRIMINATOR_INIT_VALUES should be removed.");
               Log.error(this,
                        "- Faulty parent-child relations can be manually corrected in the ");
               Log.error(this, "   formula-parents.properties file");
               Log.error(this,
                        "====================================================================");
               new IllegalStateException("Could not calculate any formula level").printStackTrace();
               // Any cycle other than a formula using itself ends the JVM with status -1 here.
               System.exit(-1);
            }
         }
      }
      // Reports the formulas whose level was found while ignoring their own self-use.
      for (String deadLockFormula : deadLockFormulas)
      {
         Log.info(this, "Deadlock " + deadLockFormula + " at level "
                  + formulaLevels.get(deadLockFormula));
      }
   }

   /**
    * Traces each unsolved formula from a one-element path; only the cycles logged along the way
    * are used, and the returned sets are discarded.
    */
   private void logFormulas(TreeSet<String> formulasToDo)
   {
      for (String formula : formulasToDo)
      {
         calculateNestedDeadlockUses(formula, Collections.singletonList(formula));

      }
      logDeadlockFormulas();
   }

   /**
    * Depth-first search along children that have no level yet. With path [A, B, C] and C using B,
    * the cycle [B, C] is logged. The method returns at the first cycle found at a node, so that
    * node's remaining children are not followed.
    */
   private Set<String> calculateNestedDeadlockUses(String formula, List<String> path)
   {
      Set<String> nestedUses = new TreeSet<String>();
      Set<String> childSet = uses.get(formula);

      if (childSet != null)
      {
         for (String childFormula : childSet)
         {
            Integer level = formulaLevels.get(childFormula);

            int index = path.indexOf(childFormula);
            if (index >= 0)
            {
               nestedUses.add(childFormula);
               logFormulaSwitches(path.subList(index, path.size()));
               return nestedUses;
            }
            else if (level == null)
            {
               // Each branch gets its own copy, so siblings never see each other's additions to
               // the path.
               List<String> newPath = new ArrayList<String>(path);
               newPath.add(childFormula);
               for (String nestedDeadlockUses : calculateNestedDeadlockUses(
                        childFormula, newPath))
               {
                  nestedUses.add(childFormula + "\n  uses " + nestedDeadlockUses);
               }
            }
         }
      }
      return nestedUses;
   }

   /**
    * Cycles already logged, compared as lists element by element. The same cycle starting from a
    * different member is a different list, so it is logged again.
    */
   private Set<Collection<String>> loggedDeadlocks = new HashSet<Collection<String>>();

   /**
    * Prints a cycle one name per line, breaking names after each '|'. [B, C] prints as B, uses C,
    * uses B, repeating the first name to close the loop.
    */
   private void logFormulaSwitches(Collection<String> formulas)
   {
      // do not log the same deadlock twice.
      if (!loggedDeadlocks.add(formulas)) return;



      StringWriter output = new StringWriter();
      output.write("DEADLOCK : \n");
      boolean first =true;

      for (String formula : formulas)
      {
         if (first)
         {
            output.write(" "
                  + formula.replaceAll("\\|", "\\|\n        "));
            first =false;
         }
         else
         {
            output.write(" uses "
                  + formula.replaceAll("\\|", "\\|\n        "));
         }
         output.write("\n");
      }
      // write first again, to show it is a closed loop.
      output.write(" uses "
            + formulas.iterator().next().replaceAll("\\|", "\\|\n        ")
            + "\n");
      Log.error(this, output.toString());
   }

   /**
    * Prints the parsed definition of every formula that appears in a logged cycle. Any text from
    * the first '(' onward is cut off to get the factory key, so "X(SCENARIO_1)" is looked up as
    * "X".
    */
   private void logDeadlockFormulas()
   {
      Set<String> formulas = new TreeSet<String>();
      for(Collection<String> found: loggedDeadlocks)
      {
         formulas.addAll(found);
      }

      FormulaParser parser = FormulaParser.instance();
      StringWriter output = new StringWriter();
      try
      {


            // Without a formulaFactory bean, only "Factory not found" is written.
            FormulaFactory formulaFactory = (FormulaFactory) ApplicationContextHelper.getBean("formulaFactory");

            for (String formula : formulas)
            {


            String formulaName;
            if (formula.contains("("))
            {
               formulaName = formula.substring(0, formula.indexOf('('));
            }
            else
            {
               formulaName = formula;
            }
            output.write("\n------------------------------------------------------------\n");
            try
            {
               parser.write(output, formulaFactory.getFormulaModelMap()
                        .get(formulaName));
            }
            catch (FormulaParserException e)
            {
               // A parse failure is written in place of that definition, and the loop moves on to
               // the next formula.
               output.write(e.getMessage());
            }
            output.write("\n\n");
         }
      }
      catch (NoSuchBeanDefinitionException e)
      {
         output.write("Factory not found");
      }
      catch (IOException e)
      {
         throw new RuntimeException(e);
      }
      finally
      {
         IOUtils.closeQuietly(output);
      }
      Log.error(this, output.toString());
   }

   /**
    * Works like the normal pass, except that a child equal to the formula itself is skipped. Any
    * other child without a level leaves the formula unsolved. Results are returned, not stored, so
    * levels found here do not affect one another within the same pass.
    */
   private TreeMap<String, Integer> solveDeadLockFormulas(
            TreeSet<String> formulasToDo, TreeSet<String> deadLockFormulas)
   {
      TreeMap<String, Integer> deadLockLevels = new TreeMap<String, Integer>();
      for (String formula : formulasToDo)
      {
         Integer maxLevel = 0;
         Set<String> childSet = uses.get(formula);
         if (childSet != null)
         {
            for (String childFormula : childSet)
            {
               if (childFormula.equals(formula))
               {
                  Log.info(this, "SOLVED DEADLOCK : " + formula
                           + "  uses itself.");
                  deadLockFormulas.add(formula);
                  deadLockFormulas.add(childFormula);
               }
               else
               {
                  Integer level = formulaLevels.get(childFormula);

                  if (level == null)
                  {
                     maxLevel = null;
                     // Once maxLevel is null, the later children can no longer change it.
                     continue;
                  }
                  if (maxLevel != null && level > maxLevel)
                  {
                     maxLevel = level;
                  }
               }
            }
         }

         if (maxLevel != null) deadLockLevels.put(formula,
                  maxLevel + 1);
      }

      return deadLockLevels;
   }

   /**
    * Levels are stored as soon as they are found, so a formula later in the same sorted pass can
    * already use them. Returns how many formulas got a level.
    */
   private int solveFormulasWithAllChildrenKnown(TreeSet<String> formulasToDo)
   {
      int numberOfCalculated = 0;
      for (String formula : formulasToDo)
      {
         // Starting at 0 gives a formula without children level 1.
         Integer maxLevel = 0;
         Set<String> childSet = uses.get(formula);
         if (childSet != null)
         {
            for (String childFormula : childSet)
            {
               Integer level = formulaLevels.get(childFormula);
               if (level == null)
               {
                  // level of the child formula is not known yet.
                  if (!formulas.contains(childFormula))
                  {
                     // ugly way to establish this one in the missing formula's
                     // depth requires
                     // that levels less the 1 did exist, and are made to be the
                     // minimum value.
                     // To amend this we may set the minimum level to 2. That
                     // will ensure all previous
                     // levels exist.
                     formulas.add(childFormula);
                     formulaLevels.put(childFormula, 1);
                  }

                  // The parent waits for a later round even when the child has just been given a
                  // level.
                  maxLevel = null;
                  break;
               }
               if (level > maxLevel)
               {
                  maxLevel = level;
               }
            }
         }
         else
         {
            // Giving the formula an empty entry makes it appear in the parents file as "name=[]".
            uses.put(formula, new HashSet<String>(0));
         }

         if (maxLevel != null)
         {
            numberOfCalculated++;
            formulaLevels.put(formula, maxLevel + 1);
         }
      }
      return numberOfCalculated;
   }

   /**
    * A name starting with "/" is used as is. Otherwise it is joined to the working directory, so
    * "levels.xml" becomes user.dir + "/levels.xml".
    */
   private File getFile(String fileName)
   {
      if (fileName.startsWith("/"))
      {
         return new File(fileName);
      }
      else
      {
         String userDir = System.getProperty("user.dir");

         return new File(userDir + "/" + fileName);
      }
   }

   /**
    * Returns true only when the model was actually walked. Null inputs, already visited models and
    * postponed models all return false.
    */
   public boolean analyseLevel(ValueModel valueModel)
   {
      initFormulas();
      if (valueModel == null)
      {
         Log.error(this, "ValueModel is null : ");
         return false;
      }
      if (valueModel.getFormula() == null)
      {
         Log.error(this, "ValueModel formula is null : " + valueModel);
         return false;
      }
      if (valueModel.getFormula().getBeanName() == null)
      {
         Log.error(this, "ValueModel formula bean name is null : "
                  + valueModel);
         return false;
      }

      if (analysed.contains(valueModel)) return false;

      // Iterating value models are skipped below, so no parent-child
      // relations are registered per iteration.
      //
      // The formulaName may be different from the ModelFormula beanName,
      // because iterating formula's are united (internally)
      // within the class/bean they are created.
      //
      String parentFormulaName = calculationEngine.getFormulaName(valueModel);
      // True when the engine names this model differently from its bean, which makes the sub-model
      // walk below take only used sources.
      boolean includeOnlyUsedSources = !parentFormulaName.equals(valueModel
               .getFormula().getBeanName());

      // if value model is dirty, and self is not parent (thus an iterated copy
      // of a iterated formula
      // then postpone analysis (it may change value model structure, causing
      // value
      // models to be skipped in the list which will create problems in analysis
      // levels.)
      if (valueModel.isDirty() && includeOnlyUsedSources)
      {
         // Retried later through checkToBeAnalysed.
         toBeAnalysed.add(valueModel);
         return false;
      }
      analysisLevel++;
      // Marked before recursing, so a model reached again through its own children stops at the
      // visited check.
      analysed.add(valueModel);


      // register the formula; a new one counts as a change.
      if (formulas.add(parentFormulaName))
      {
         added++;
      }

      Map<PropertyDescriptor, ValueModel> childValueModels = valueApplicatorFactory
               .getChildValueModels(valueModel);


      for (ValueModel childVm : childValueModels.values())
      {
         // Iterating children are skipped entirely: no relation is recorded and there is no
         // recursion.
         if (childVm.isIterating()) continue;

         // The relation is recorded before recursing, so it exists even if the child turns out to
         // be already visited.
         addParentChild(parentFormulaName, calculationEngine
                  .getFormulaName(childVm));
         analyseLevel(childVm);
      }

      for (ValueModel subVm : valueApplicatorFactory.getSubValueModels(
               valueModel, includeOnlyUsedSources))
      {
         // Sub-models without a formula or bean name are skipped, because analyseLevel would
         // reject them anyway.
         if (subVm != null && subVm.getFormula() != null
                  && subVm.getFormula().getBeanName() != null)
         {
            // iterating value models are not linked as children.
            if (!subVm.isIterating())
            {
               addParentChild(parentFormulaName, calculationEngine
                        .getFormulaName(subVm));
               analyseLevel(subVm);
            }
         }
      }

      analysisLevel--;
      return true;
   }

   public void setValueApplicatorFactory(
            ValueApplicatorFactory valueApplicatorFactory)
   {
      this.valueApplicatorFactory = valueApplicatorFactory;
   }

   public void setCalculationEngine(
            PrioritySingleCalculationCalculationEngineImpl calculationEngine)
   {
      this.calculationEngine = calculationEngine;
   }

   /**
    * Mirrors each relation into the other scenario. Parent "P(SCENARIO_1)" using "C" also records
    * "P(SCENARIO_2)" using "C". A pair that mixes the two scenarios gets no mirror.
    */
   public boolean addParentChild(String parentFormula, String childFormula)
   {
      initFormulas();
      boolean changed = false;
      if(childFormula.contains("(SCENARIO_1)") && parentFormula.contains("(SCENARIO_2)")||
         childFormula.contains("(SCENARIO_2)") && parentFormula.contains("(SCENARIO_1)"))
      {
         // mixed scenarios: no mirrored relation is added.
      }
      else
      if(childFormula.contains("(SCENARIO_1)") || parentFormula.contains("(SCENARIO_1)"))
      {
         changed = addParentChildPrivate(parentFormula.replaceAll("\\(SCENARIO_1\\)", "\\(SCENARIO_2\\)"), childFormula.replaceAll("\\(SCENARIO_1\\)", "\\(SCENARIO_2\\)"));
      }
      else if(childFormula.contains("(SCENARIO_2)") || parentFormula.contains("(SCENARIO_2)"))
      {
         changed = addParentChildPrivate(parentFormula.replaceAll("\\(SCENARIO_2\\)", "\\(SCENARIO_1\\)"), childFormula.replaceAll("\\(SCENARIO_2\\)", "\\(SCENARIO_1\\)"));
      }


      // The non-short-circuit | means the given pair is always recorded; the result is true if
      // either pair was new.
      return addParentChildPrivate(parentFormula, childFormula) | changed;
   }

   /**
    * A new parent also becomes a known formula. added grows only when the child is new to that
    * parent's set.
    */
   private boolean addParentChildPrivate(String parentFormula, String childFormula)
   {
      Set<String> parentSet = uses.get(parentFormula);
      if (parentSet == null)
      {
         parentSet = new TreeSet<String>();
         uses.put(parentFormula, parentSet);
         formulas.add(parentFormula);
      }
      if (parentSet.add(childFormula))
      {
         added++;
         return true;
      }
      return false;
   }

   /**
    * Returns null for an unknown name. Relations added since the last recalculation are not
    * reflected until writeLevels runs.
    */
   public Integer getLevel(String formulaName)
   {
      initFormulas();
      return formulaLevels.get(formulaName);
   }

   public void setLevelsFile(String levelsFile)
   {
      this.levelsFile = levelsFile;
   }

   public void setParentsFile(String parentsFile)
   {
      this.parentsFile = parentsFile;
   }

   /**
    * Loads and levels the relations only once, on the first call from any public method.
    */
   private void initFormulas()
   {
      if (uses == null)
      {
         uses = new TreeMap<String, Set<String>>();
         readParentFile();
         recalculateLevels();
      }
   }

   /**
    * Works on a snapshot and clears the pending set first, so models postponed again land in a
    * fresh set. Returns true if anything was pending, so a caller can repeat until false.
    */
   public boolean checkToBeAnalysed()
   {
      Set<ValueModel> toBeAnalysedBefore = new HashSet<ValueModel>(
               toBeAnalysed);
      toBeAnalysed.clear();
      for (ValueModel vm : toBeAnalysedBefore)
      {
         analyseLevel(vm);
      }
      return !toBeAnalysedBefore.isEmpty();
   }
}
