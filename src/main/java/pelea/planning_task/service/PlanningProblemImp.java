/*
 * Turns a grounded PDDL task into indexed tables of objects, types, variables, conditions, fluents
 * and actions, each list paired with a map from element to position. The constructor fills them in
 * order: objects and types, variables, actions (registering each precondition and effect in the
 * shared conditions list), goals, initial state, metrics, then a table from variable index to
 * producing actions. Callers then add actions by condition ids, regress or advance partial states,
 * store plans, and perturb the initial state to simulate execution or failure. Inner classes
 * compare by cached text and hold indices into this instance's lists.
 */
package pelea.planning_task.service;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.agreement_technologies.common.map_grounding.Action;
import org.agreement_technologies.common.map_grounding.GroundedCond;
import org.agreement_technologies.common.map_grounding.GroundedEff;
import org.agreement_technologies.common.map_grounding.GroundedMetric;
import org.agreement_technologies.common.map_grounding.GroundedTask;
import org.agreement_technologies.common.map_grounding.GroundedVar;
import org.agreement_technologies.common.map_grounding.ValueExpression;
import org.agreement_technologies.ground.ParserPddl;

import pelea.atpa.common.enums.Enums;
import pelea.planning_task.common.PlanningProblem;
import pelea.planning_task.common.enums.T_FAILURE;
import pelea.planning_task.common.enums.T_SORT;
import pelea.planning_task.common.exceptions.UnkownActionException;
import pelea.planning_task.common.pddl.DSAction;
import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.pddl.DSDuration;
import pelea.planning_task.common.pddl.DSMetric;
import pelea.planning_task.common.pddl.DSValueExpression;
import pelea.planning_task.common.pddl.DSVariables;
import pelea.planning_task.common.pddl.Fluent;
import pelea.planning_task.common.pddl.partial_state.PS;
import pelea.planning_task.common.plan.DSPlan;
import pelea.planning_task.common.plan.DSPlanAction;
import pelea.planning_task.service.pddl.FAction;
import pelea.planning_task.service.pddl.FluentImp;
import pelea.planning_task.service.pddl.GAction;
import pelea.planning_task.service.pddl.NAction;
import pelea.planning_task.service.pddl.NVariables;
import pelea.planning_task.service.pddl.partial_state.PSImp;
import pelea.planning_task.service.plan.DPlanAction;
import pelea.planning_task.service.plan.NPlan;
import pelea.planning_task.service.plan.NPlanAction;

import tools.files.Files;

/***
 * Class wrapper of the groundedTask returned by the parserPDDL
 * Implements PlanningProblem
 * @see ParserPddl
 * @see PlanningProblem
 *
 */
public class PlanningProblemImp implements PlanningProblem{

	
	/**
	 * Set only by the one-argument constructor and returned as is by getParserPddl; the
	 * no-argument constructor leaves it null.
	 */
	protected ParserPddl parserPddl;
	protected String agentName;
	protected String[] agentNames; // for MA
	protected String domainName;
	protected String problemName;
	protected ArrayList<DSMetric> globalMetrics;

	// States
	protected ArrayList<DSCondition> initialState;
	/**
	 * Goals of the task; each is also registered in conditions, so its id can be found with
	 * getIndexCondition.
	 */
	protected ArrayList<DSCondition> globalGoalState;
	// Actions of the PlanningProblem
	protected ArrayList<DSAction> actions;
	// Plan
	protected ArrayList<DSPlan> plans;
	// Plan head in case the solvers allows for partial planning
	protected DSPlan plan_head = null;
	/**
	 * Cache for getBestPlan: the position in plans of the chosen plan, or -1 when none has been
	 * found yet; setPlan resets it so a new plan list is scanned again.
	 */
	protected int indexBestPlan=-1;
	//Variables & Values
	protected ArrayList<Fluent> fluents; // fluentCondition (VarCondition + ValueExpression)
	/**
	 * Maps each fluent to its position in fluents; addFluent appends only fluents not yet in this
	 * table, so the two stay in step.
	 */
	protected Hashtable<Fluent, Integer> fluentsIndex;
	/**
	 * The position of a condition in this list is its integer id: the Integer overloads of the
	 * action builders, conflicts on id lists, effectsIndex and the maps built by to_hash_map all
	 * resolve ids through conditions.get.
	 */
	protected ArrayList<DSCondition> conditions; // all conditions (pre, pos and goals) and effects
	/**
	 * Reverse table of conditions, used by addCondition to return the existing id instead of
	 * adding a duplicate.
	 */
	protected Hashtable<DSCondition, Integer> conditionsIndex;
	/**
	 * Holds the id of every condition that appears as an effect of a parsed action;
	 * getIndexEffects checks it before falling back to conditionsIndex.
	 */
	protected HashMap<DSCondition, Integer> effectsIndex;
	/**
	 * Besides the task's variables, this list receives the duration variables of parsed actions
	 * and any variables built later through addVariable; getVariables hides the last one named
	 * ?duration.
	 */
	protected ArrayList<DSVariables> variables; // all variables (global and local variables)
	/**
	 * Maps each variable to its position in variables; the keys of hashProducersVar, of
	 * variablesExogenousEvents and of the partial-state maps are these positions.
	 */
	protected Hashtable<DSVariables, Integer> variablesIndex;
	// variables that are affected by exogenous events only same type
	protected Hashtable<Integer, List<Integer>> variablesExogenousEvents; // variable with exogenous events

	// Objects and types
	protected String[] types;
	/**
	 * Type name to its position in types; createNewObject keeps only the given types found here.
	 */
	protected Hashtable<String, Integer> typeIndex;
	/**
	 * Value expressions store positions in this list instead of strings, and this class only
	 * appends to it, so an object's index stays fixed; numeric values met later are appended as
	 * they appear.
	 */
	protected ArrayList<String> objects;
	protected Hashtable<String, Integer> objectsIndex;
	/**
	 * Object name to its types; numbers created by this class are typed {"number"}.
	 */
	protected Hashtable<String, String[]> objectsTypes;
	/**
	 * Type name to its parent types, filled only for the types of the task's own objects;
	 * consistencyLogistic reads it to find vehicle objects.
	 */
	protected Hashtable<String, String[]> parentTypes;

	/**
	 * Requirement names of the domain, printed by toString.
	 */
	protected String[] requirements; // requirements of the domain
	/**
	 * Appends objName to objects, records its position and keeps only those of objTypes that
	 * typeIndex knows. In this class it is called from evaluateExpression only after objectsIndex
	 * has no entry for the name, so the result is the new last position; e.g. with 20 objects a
	 * new "5" gets 20.
	 */
	public int createNewObject(String objName, String[] objTypes) {
		objects.add(objName);
		int index = objects.indexOf(objName);

		objectsIndex.put(objects.get(index), index);
		ArrayList<String> types = new ArrayList<String>();

		// Unknown type names are dropped, so {"number"} is stored as an empty array unless the
		// domain declares a type named number.
		for (String t : objTypes) {
			Integer tindex = typeIndex.get(t);
			if (tindex != null) {
				types.add(this.types[tindex]);
			}
		}
		String[] types_save = new String[types.size()];
		for (int i = 0; i < types.size(); i++) {
			types_save[i] = types.get(i);
		}
		objectsTypes.put(objects.get(index), types_save);

		return index;
	}
	


	/**
	 * Action text to its position in actions; plans name actions by this text, so preprocess_plan,
	 * IsContains and creating_plan look grounding indices up here.
	 */
	protected Hashtable<String, Integer> actionsIndex;
	/**
	 * Variable index to the indices of the actions that produce it, without duplicates;
	 * addProducersVar also writes the list size into the variable's producer count.
	 */
	protected Hashtable<Integer, ArrayList<Integer>> hashProducersVar; // which action produces this var value
	/**
	 * Object name added by initializeParameters as an object of type number when the task does not
	 * already have it.
	 */
	protected String epsilon = "0.001";
	/**
	 * Created lazily by simulateFailure with the seed of its first call; later seeds are ignored,
	 * so repeated calls continue one random sequence.
	 */
	private Random random;
	
	/**
	 * Constructor of PlanningProblemImp. Stores the parser and builds the problem from its grounded task with initializeParameters.
	 * @param  parserPddl Object
	 *
	 */

	public PlanningProblemImp(ParserPddl parserPddl) {
		// Everything the class needs is copied from the grounded task here; the parser is kept
		// only to be returned by getParserPddl.
		this.parserPddl = parserPddl;
		initializeParameters(parserPddl.getGroundedTask());
	}

	/**
	 * Leaves every table null, so methods that read them fail until a subclass or caller fills the
	 * fields.
	 */
	public PlanningProblemImp() {
	}

	/**
	 * Method to initialize parameters passed by Grounded Task.
	 * @param  groundedTask Object
	 *
	 */

	private void initializeParameters(GroundedTask groundedTask) {
		
		// Parse basic information
		agentName = groundedTask.getAgentName(); // pddl_format
		// toString iterates over agentNames with no null check.
		agentNames = groundedTask.getAgentNames(); // pddl_format
		domainName = groundedTask.getDomainName();
		problemName = groundedTask.getProblemName();

		/*--- Initiliazing basic values ---*/
		// Objects and types
		objects = new ArrayList<String>(groundedTask.getObjects().length); // objects

		// For the index map objects names with index
		objectsIndex = new Hashtable<String, Integer>(objects.size()); // objects index
		objectsTypes = new Hashtable<String, String[]>(objects.size()); //objectTypes
		parentTypes = new Hashtable<String, String[]>(objects.size());

		// Objects keep the order of the grounded task. The inner for loop iterates over the value
		// returned by put, which is the types array stored by the line just before it.
		for (int i = 0; i < groundedTask.getObjects().length; i++) {
			// object name
			String obj = groundedTask.getObjects()[i];
			objects.add(obj);
			// get index of object
			int index = objects.indexOf(obj);
			// get type of object (and store it as string array, since can multiple types)
			objectsTypes.put(objects.get(index),groundedTask.getObjectTypes(objects.get(index)));
			// store the parent types of each type of the object
			for (String type : objectsTypes.put(objects.get(index), groundedTask.getObjectTypes(objects.get(index)))) {
				// Parents are stored per type name, so objects sharing a type write the same entry
				// again.
				parentTypes.put(type, groundedTask.getParentTypes(type));
			}
			// set the value object index in the Table
			objectsIndex.put(objects.get(index), index);
		}

		// add new objectEpsilon with its type and set the value object index in the Table
		int index = objects.indexOf(epsilon);
		// epsilon is appended only if absent and then takes the first index after the task's
		// objects; e.g. with 9 task objects it becomes index 9, typed number.
		if (index == -1) {
			objects.add(epsilon);
			index = objects.indexOf(epsilon);
			String[] tEpsilon = {"number"};
			objectsTypes.put(objects.get(index), tEpsilon);
			objectsIndex.put(objects.get(index), index);
		}

		requirements = groundedTask.getRequirements();

		// Types
		types = groundedTask.getTypes(); 
		int numTypes = types.length;
		typeIndex = new Hashtable<String, Integer>(numTypes);

		// For each type: [field: types] store in a indexed table the types
		for (int i = 0; i < numTypes; i++) {
			// Type i of the task is mapped to i; objects created later by createNewObject are
			// checked against this table.
			typeIndex.put(types[i], i);
		}

		/*--- Initializing complex datatypes ---*/
		variablesExogenousEvents = new Hashtable<Integer, List<Integer>>(groundedTask.getVars().length);
		variablesIndex = new Hashtable<DSVariables, Integer>(groundedTask.getVars().length);
		conditionsIndex = new Hashtable<DSCondition, Integer>();
		fluentsIndex = new Hashtable<Fluent, Integer>();
		effectsIndex = new HashMap<DSCondition, Integer>();
		hashProducersVar = new Hashtable<Integer, ArrayList<Integer>>();
		actionsIndex = new Hashtable<String, Integer>();

		variables = new ArrayList<DSVariables>(groundedTask.getVars().length);
		actions = new ArrayList<DSAction>(groundedTask.getActions().size());
		globalGoalState = new ArrayList<DSCondition>(groundedTask.getGlobalGoals().size());
		initialState = new ArrayList<DSCondition>(groundedTask.getInitialState().length);
		conditions = new ArrayList<DSCondition>();
		fluents = new ArrayList<Fluent>();
		globalMetrics = new ArrayList<DSMetric>(groundedTask.getMetrics().length);

		/*--- Creating variables with information ---*/
		creatingVariables(groundedTask); // creation of complex variables
		initializing(groundedTask); // initiliazing stuff
		// Preprocess data
		try {
			actionsPreprocess(groundedTask);
		} catch (UnkownActionException e) {
			// The trace is printed and construction goes on, so the remaining steps run over
			// whatever actions were added before the exception.
			e.printStackTrace();
		}
		goalsPreprocess(groundedTask);
		initialStatePreprocess(groundedTask);
		metricPreprocess(groundedTask);
		producersPreprocess(groundedTask);
		finish_initializing();
	}

	/**
	 * Empty hook run as the last step of construction, after the producer table is built.
	 */
	protected void finish_initializing() {
	}

	/**
	 * Each grounded variable is wrapped and registered with the position indexOf finds right after
	 * appending it.
	 */
	protected void creatingVariables(GroundedTask groundedTask) {
		GroundedVar[] vars = groundedTask.getVars();
		for (int i = 0; i < vars.length; i++) {
			NVariables var = new NVariables(vars[i]);
			variables.add(var);
			int index = variables.indexOf(var);
			variablesIndex.put(var, index);
		}
	}

	/**
	 * Empty hook run after the task's variables exist and before actions, goals or the initial
	 * state are processed.
	 */
	protected void initializing(GroundedTask groundedTask) {
	}
	
	
	// Maps each value of the variable to a unique integer: the initial true value (or "unknown") gets 0,
	// the initial false values (or the reachable values if there are none) get 1..n
	protected Hashtable<String, Integer> getHelpful(DSVariables var) {

		// Worked cases: true value a with false values [b, c] gives {a=0, b=1, c=2}; no true value
		// and no false values, with reachable values [x, y], gives {unknown=0, x=1, y=2}.
		int sizeFalseValues = var.getInitialFalseValues().size();
		String val = var.getInitialTrueValue(); //initialTrueValue is of type String
		boolean multifunc = false;
		if (val == null && sizeFalseValues == 0) {
			sizeFalseValues = var.getReachableValues().size();
			multifunc = true;
		}

		// get values from true/false/reachable and store as a hash map
		Hashtable<String, Integer> values = new Hashtable<String, Integer>(sizeFalseValues + 1);
		// Index 0 is always taken, by the true value or by the key unknown, so the other values
		// start at 1.
		if (val != null) {
			values.put(var.getInitialTrueValue(), 0);
		} else {
			values.put("unknown", 0);
		}

		if (multifunc == false) {
			for (int j = 0; j < sizeFalseValues; j++) {
				// values going from 1 (0 already added) to sizeFalse
				values.put(var.getInitialFalseValues().get(j), j + 1);
			}
		} else {
			for (int j = 0; j < sizeFalseValues; j++) {
				values.put(var.getReachableValues().get(j), j + 1);
			}
		}

		return values;
	}

	// If the variable firstPre(obj) exists, registers as affected by its exogenous events every variable
	// seconPre(o) whose object o has the type seconObj
	protected void addVarExoEvents(String obj, String firstPre, String seconObj, String seconPre) {
		// Both lookups reuse the one-element array tmp, filled first with obj and then with each
		// candidate object.
		String[] tmp = new String[1];
		tmp[0] = obj;
		DSVariables nv = new NVariables(firstPre, tmp);
		// When firstPre(obj) is not a known variable nothing is registered and any earlier list
		// stays.
		if (variablesIndex.containsKey(nv)) { // if such variable is in grounded task (meaning present in state to be able of affecting)
			int varIndex = variablesIndex.get(nv); // father var index

			List<Integer> vars = new ArrayList<Integer>();
			for (String obj1 : this.getObjects()) {
				String[] objType1 = getObjectTypes(obj1); // Type1= type secondObject
				for (String ot1 : objType1) {
					if (ot1.equals(seconObj)) {
						// Array of possible attributes to modify by exogenous events
						tmp[0] = obj1;
						nv = new NVariables(seconPre, tmp);
						// Every object of type seconObj must have a variable seconPre(o) in
						// variablesIndex; a missing one returns null, and unboxing it throws.
						int secondVarIndex = variablesIndex.get(nv);
						vars.add(secondVarIndex);
					}
				}
			}
			// Replaces any list already registered for this father variable instead of merging.
			variablesExogenousEvents.put(varIndex, vars);
		}
	}

	/**
	 * Bubble sort in place by the index of each condition's variable: MAYOR_MENOR puts higher
	 * indices first, MENOR_MAYOR lower ones. Pass i sweeps from the end down to i, carrying the
	 * extreme to position i-1; e.g. indices [3, 1, 2] with MENOR_MAYOR become [1, 3, 2] after the
	 * first pass and [1, 2, 3] after the second. Every variable must be registered, since a null
	 * index cannot be unboxed for the comparison.
	 */
	public void sortVarBurbuja(ArrayList<DSCondition> list, T_SORT orden_type) {
		int napTotal = list.size();
		DSCondition varTemp = null;
		for (int i = 1; i < napTotal; i++) {
			for (int j = napTotal - 1; j >= i; j--) {
				DSCondition var_j = list.get(j);
				DSCondition var_j_1 = list.get(j - 1);

				switch (orden_type) {
				case MAYOR_MENOR:
					if (variablesIndex.get(var_j.getFunction()) > variablesIndex.get(var_j_1.getFunction())) {
						varTemp = var_j;
						list.set(j, var_j_1);
						list.set(j - 1, varTemp);
					}
					break;
				case MENOR_MAYOR:
					if (variablesIndex.get(var_j.getFunction()) < variablesIndex.get(var_j_1.getFunction())) {
						varTemp = var_j;
						list.set(j, var_j_1);
						list.set(j - 1, varTemp);
					}
					break;

				}
			}
		}
	}

	

	@Override
	public String toString() {

		// visualize
		String objAll = "";

		// Builds a readable dump: agent, domain and problem names, objects, requirements and types
		// on one line each, then every variable and action through print.
		String t = "";

		/******************************/
		objAll += "Name agents:";
		for (String n : agentNames) {
			t += " " + n;
		}

		objAll += t;

		objAll += "\nagent: " + agentName;
		objAll += "\ndomain: " + domainName;
		objAll += "\nproblems: " + problemName;

		/******************************/
		t = "";
		for (String n : objects) {
			t += " " + n;
		}
		objAll += "\nObjects: " + t;

		/******************************/
		t = "";
		for (String n : requirements) {
			t += " " + n;
		}

		objAll += "\nRequirements: " + t;

		/******************************/
		t = "";
		for (String n : types) {
			t += " " + n;
		}

		objAll += "\nTypes: " + t;

		t = "";
		objAll += "\n\n" + "***********************" + "\n" + "variables:";
		for (DSVariables n : variables) {
			t += print(n);
		}
		objAll += t;
		/******************************/
		t = "";
		objAll += "\n\n" + "***********************" + "\n" + "Actions:";
		for (DSAction n : actions) {
			t += print(n);
		}
		objAll += t;

		return objAll;
	}

	/**
	 * Formats a variable (parameters, value types, initial true, false and reachable values) or an
	 * action (parameters, duration, conditions and effects); any other object gives only the
	 * trailing blank lines.
	 */
	private String print(Object n) {
		String t = "";
		String f = "";
		if (n instanceof DSVariables) {
			DSVariables d = (DSVariables) n;
			f = "";
			for (String p : d.getParams()) {
				f += " " + p;
			}
			t = "\n" + t + d.getName() + " " + f;

			f = "";
			for (String p : d.getValueTypes()) {
				f += " " + p;
			}
			t += " - " + f;

			t += "\n" + "initial value: " + d.getInitialTrueValue();

			// False values are optional here, while reachable values below are iterated without a
			// check.
			if (d.getInitialFalseValues() != null) {
				f = "";
				t += "\n" + "false value: ";
				for (String p : d.getInitialFalseValues()) {
					f += " " + p;
				}
				t += f;
			}

			f = "";
			t += "\n" + "reached value: ";
			for (String p : d.getReachableValues()) {
				f += " " + p;
			}
			t += f;

		}

		if (n instanceof DSAction) {
			DSAction d = (DSAction) n;
			f = "";
			for (String p : d.getParametres()) {
				f += " " + p;
			}
			t = "\n" + t + d.getName() + " " + f;

			f = "";
			// The duration is shown both as condition text and as its PDDL value expression.
			t += " [dur: " + d.getDuration().toString() + " - " + d.getDuration().toPddlValueExpression() + " ]";

			f = "\n";
			for (DSCondition p : d.getConditions()) {
				f += " " + p.toString() + " - " + p.toPddlValueExpression() + "\n";
			}
			t += " \n -> Conditions: " + f;

			f = "\n";
			for (DSCondition p : d.getEffects()) {
				f += " " + p.toString() + " - " + p.toPddlValueExpression() + "\n";
			}
			t += " \n -> Effects: " + f;

		}
		t += "\n\n";

		return t;
	}

	private void metricPreprocess(GroundedTask groundedTask) {
		// Each grounded metric keeps its optimisation code, and its expression is rebuilt over
		// object and variable indices by createValueExpression.
		GroundedMetric[] metrics = groundedTask.getMetrics();
		for (GroundedMetric metric : metrics) {
			DSMetric cond = new NMetric(metric.getCondition(),
					createValueExpression(metric.getValueExpression()));
			globalMetrics.add(cond);
		}
	}

	/**
	 * Runs after actionsPreprocess, so action i here is the one stored at position i in actions;
	 * repeated effects of one action on a variable register it once.
	 */
	protected void producersPreprocess(GroundedTask groundedTask) {
		// Each parsed action produces the variable of each of its effects.
		for (int i = 0; i < actions.size(); i++)
			for (DSCondition e : actions.get(i).getEffects())
				addProducersVar(i, e);
	}


	// store initial values as DSConditions inside initial state variable
	private void initialStatePreprocess(GroundedTask groundedTask) {
		// Variables with no underlying grounded variable are not part of the initial state.
		for (DSVariables f : variables) {
			if (f.getVariable() != null) {
				// A known true value becomes one EQUAL condition var = value, registered through
				// addCondition so it shares its id with any equal action condition.
				if (f.getInitialTrueValue() != null) {
					// Condition: variable=value -> NCondition(var, value, condition, producers, time)
					NFactCondition pe = new NFactCondition(f,
							new NValueExpression(objectsIndex.get(f.getInitialTrueValue())), DSCondition.EQUAL, 0, DSCondition.TT_NONE);
					addCondition(pe);
					initialState.add(pe);
				} else {
					// Without a true value, each initial false value gives one DISTINCT condition;
					// e.g. false values [b, c] give var <> b and var <> c. Each value must be an
					// object name, since a null index cannot be unboxed by NValueExpression.
					for (int i = 0; i < f.getInitialFalseValues().size(); i++) {
						NFactCondition pe = new NFactCondition(f,
								new NValueExpression(objectsIndex.get(f.getInitialFalseValues().get(i))), DSCondition.DISTINCT, 0, DSCondition.TT_NONE);
						initialState.add(pe);
						conditions.add(pe);
						conditionsIndex.put(pe, conditions.indexOf(pe));

					}
				}
			}
		}
	}

	
	private void goalsPreprocess(GroundedTask groundedTask) {
		for (GroundedCond prec : groundedTask.getGlobalGoals()) {

			// The goal's variable must already be in variablesIndex; the stored instance from
			// variables is used, and the goal keeps the grounded condition code and time with
			// producers 0.
			NFactCondition cond = new NFactCondition(variables.get(variablesIndex.get(new NVariables(prec.getVar()))),
					createValueExpression(prec.getValueExpression()),
					prec.getCondition(), 0, prec.getTimeSpecifier());
			addCondition(cond);
			globalGoalState.add(cond);
		}
	}

	protected void actionsPreprocess(GroundedTask groundedTask) throws UnkownActionException {
		// for each action create action NAction with all its parameters
		ArrayList<Action> acts = groundedTask.getActions();
		for (int i = 0; i < acts.size(); i++) {
			Action action = acts.get(i);
			ArrayList<DSCondition> precs = new ArrayList<DSCondition>(action.getPrecs().length);
			ArrayList<DSCondition> effs = new ArrayList<DSCondition>(action.getEffs().length);

			// Actions sharing a duration variable share one stored instance: the first one adds it
			// to variables, later ones reuse it.
			DSVariables varDur = new NVariables(action.getDuration().getVar());
			if (!variablesIndex.containsKey(varDur)) {
				variables.add(varDur);
				variablesIndex.put(varDur, variables.indexOf(varDur));
			} else {
				varDur = variables.get(variablesIndex.get(varDur));
			}

			// NDuration(var,valueExpression, condition, producers, time)
			DSDuration dur = new NDuration(varDur, createValueExpression(action.getDuration().getValueExpression()), action.getDuration().getCondition(), 0, action.getDuration().getTimeSpecifier());
				
			for (int j = 0; j < action.getPrecs().length; j++) {
				GroundedCond prec = action.getPrecs()[j];

				// The registered condition holds the fact; the action keeps its own code and time.
				DSCondition cond = conditions.get(addCondition(prec.getVar(), prec.getValueExpression(), prec.getCondition(), prec.getTimeSpecifier()));
				precs.add(new NFactCondition(cond.getFunction(), cond.getValueExpression(), prec.getCondition(), 0, prec.getTimeSpecifier()));
			}
			for (int j = 0; j < action.getEffs().length; j++) {
				GroundedEff eff = action.getEffs()[j];
				
				// Effects are registered the same way as preconditions and also recorded in
				// effectsIndex; the id stored there is the one conditionsIndex holds.
				DSCondition cond = conditions.get(addCondition(eff.getVar(), eff.getValueExpression(), eff.getCondition(), eff.getTimeSpecifier()));
				if (!effectsIndex.containsKey(cond))
					effectsIndex.put(cond, conditionsIndex.get(cond));
				effs.add(new NFactCondition(cond.getFunction(), cond.getValueExpression(), eff.getCondition(), 0, eff.getTimeSpecifier()));
			}

			// Parsed actions keep the grounded minimum time; actions added later through the add
			// methods use -1 instead.
			DSAction act = new NAction(action.getOperatorName(), action.getMinTime(), action.getParams(), precs, effs,
					dur);
			actions.add(act);
			// The text of the action is its key, so a plan naming an action must use this exact
			// text for lookups to succeed.
			actionsIndex.put(act.toString(), actions.indexOf(act));

		}
	}

	/***
	 * Add a Regular Action to the Planning problem indicating (Name, Parameters, Preconditions, Effects and Duration).
	 *
	 */

	@Override
	public Integer addRegularAction(String name, String[] params, List<DSCondition> act_precs,
			List<DSCondition> act_effs, String value) {
		// Every effect, not only the last, makes this action a producer of its variable. When
		// act_effs is empty addRAction returns -1 and this loop visits nothing, so no producer is
		// registered.
		int index = addRAction(name, params, act_precs, act_effs, value);
		for (DSCondition e : act_effs)
			addProducersVar(index, e);
		return index;
	}

	/**
	 * Returns -1 when either id list is null or the effects are empty; ids must be valid positions
	 * in conditions.
	 */
	@Override
	public Integer addRegularAction(String name, String[] params, ArrayList<Integer> act_precs,
			ArrayList<Integer> act_effs, String value) {
		int index = addRAction(name, params, act_precs, act_effs, value);
		if (index == -1)
			return index;
		for (Integer e : act_effs)
			addProducersVar(index, conditions.get(e));
		return index;
	}

	/**
	 * Maps condition ids to the registered condition objects before delegating.
	 */
	private Integer addRAction(String name, String[] params, ArrayList<Integer> precs, ArrayList<Integer> effs,
			String value) {
		if (precs == null || effs == null)
			return -1;
		ArrayList<DSCondition> act_precs = new ArrayList<DSCondition>(precs.size());
		ArrayList<DSCondition> act_effs = new ArrayList<DSCondition>(effs.size());
		for (int j : precs)
			act_precs.add(conditions.get(j));
		for (int j : effs)
			act_effs.add(conditions.get(j));
		return addRAction(name, params, act_precs, act_effs, value);
	}

	/**
	 * Requires a variable named ?duration in variablesIndex; the value string becomes the duration
	 * and is appended as a number object if new, e.g. "3" on first use. The lists are cast to
	 * ArrayList, so callers must pass ArrayList instances. Returns the new action's position.
	 */
	private Integer addRAction(String name, String[] params, List<DSCondition> act_precs, List<DSCondition> act_effs,
			String value) {
		if (act_effs.isEmpty())
			return -1;
		DSVariables varDur = variables.get(variablesIndex.get(new NVariables("?duration")));
		DSDuration dur = new NDuration(varDur, createValueExpression(value, DSValueExpression.NUMBER), DSCondition.EQUAL, 0, DSCondition.TT_NONE);
		DSAction act = new NAction(name, -1, params, (ArrayList<DSCondition>) act_precs,
				(ArrayList<DSCondition>) act_effs, dur);
		actions.add(act);
		int index = actions.indexOf(act);
		actionsIndex.put(act.toString(), index);
		return index;
	}
	
	/**
	 * Unlike regular actions, only the last effect's variable records this action as a producer;
	 * e.g. effects [e1, e2] register it for e2's variable alone.
	 */
	@Override
	public Integer addFictitiousAction(String name, String[] params, ArrayList<Integer> act_precs,
			ArrayList<Integer> act_effs, String value) {
		int index = addFAction(name, params, act_precs, act_effs, value);
		if (index == -1)
			return index;

		addProducersVar(index, conditions.get(act_effs.get(act_effs.size() - 1)));
		return index;
	}

	/**
	 * Same rule as the id-based overload: only the last effect is used for the producer table.
	 */
	@Override
	public Integer addFictitiousAction(String name, String[] params, List<DSCondition> act_precs,
			List<DSCondition> act_effs, String value) {
		int index = addFAction(name, params, act_precs, act_effs, value);
		if (index == -1)
			return index;

		addProducersVar(index, act_effs.get(act_effs.size() - 1));

		return index;
	}

	private Integer addFAction(String name, String[] params, ArrayList<Integer> precs, ArrayList<Integer> effs,
			String value) {

		if (precs == null || effs == null)
			return -1;
		ArrayList<DSCondition> act_precs = new ArrayList<DSCondition>(precs.size());
		ArrayList<DSCondition> act_effs = new ArrayList<DSCondition>(effs.size());
		for (int j : precs)
			act_precs.add(conditions.get(j));
		for (int j : effs)
			act_effs.add(conditions.get(j));
		return addFAction(name, params, act_precs, act_effs, value);

	}

	/**
	 * Same steps as addRAction but builds an FAction, which regress_normal treats as fictitious:
	 * its preconditions go to the other fluents of a partial state.
	 */
	private Integer addFAction(String name, String[] params, List<DSCondition> act_precs, List<DSCondition> act_effs,
			String value) {
		if (act_effs.isEmpty())
			return -1;
		DSVariables varDur = variables.get(variablesIndex.get(new NVariables("?duration")));
		DSDuration dur = new NDuration(varDur, createValueExpression(value, DSValueExpression.NUMBER), DSCondition.EQUAL, 0, DSCondition.TT_NONE);
		DSAction act = new FAction(name, -1, params, (ArrayList<DSCondition>) act_precs,
				(ArrayList<DSCondition>) act_effs, dur);
		actions.add(act);
		int index = actions.indexOf(act);
		actionsIndex.put(act.toString(), index);
		return index;
	}
	
	/**
	 * Grouped actions follow the fictitious pattern: i_own is handed to GAction and only the last
	 * effect registers a producer; regress later works through two actions taken from the
	 * GAction's index array.
	 */
	@Override
	public Integer addGroupedAction(int[] i_own, String name, String[] params, List<DSCondition> act_precs,
			List<DSCondition> act_effs, String value) {
		int index = addGAction(i_own, name, params, act_precs, act_effs, value);
		if (index == -1)
			return index;

		addProducersVar(index, act_effs.get(act_effs.size() - 1));

		return index;
	}

	@Override
	public Integer addGroupedAction(int[] i_own, String name, String[] params, ArrayList<Integer> act_precs,
			ArrayList<Integer> act_effs, String value) {
		int index = addGAction(i_own, name, params, act_precs, act_effs, value);
		if (index == -1)
			return index;

		addProducersVar(index, conditions.get(act_effs.get(act_effs.size() - 1)));
		return index;
	}

	private Integer addGAction(int[] i_own, String name, String[] params, ArrayList<Integer> precs,
			ArrayList<Integer> effs, String value) {
		if (precs == null || effs == null)
			return -1;
		ArrayList<DSCondition> act_precs = new ArrayList<DSCondition>(precs.size());
		ArrayList<DSCondition> act_effs = new ArrayList<DSCondition>(effs.size());
		for (int j : precs)
			act_precs.add(conditions.get(j));
		for (int j : effs) {
			act_effs.add(conditions.get(j));
		}
		return addGAction(i_own, name, params, act_precs, act_effs, value);
	}

	/**
	 * Builds a GAction with a -1 minimum time and the ?duration variable, then stores it under its
	 * text.
	 */
	private Integer addGAction(int[] i_own, String name, String[] params, List<DSCondition> act_precs,
			List<DSCondition> act_effs, String value) {
		if (act_effs.isEmpty())
			return -1;
		DSVariables varDur = variables.get(variablesIndex.get(new NVariables("?duration")));
		DSDuration dur = new NDuration(varDur, createValueExpression(value, DSValueExpression.NUMBER), DSCondition.EQUAL, 0, DSCondition.TT_NONE);
		DSAction act = new GAction(i_own, name, -1, params, (ArrayList<DSCondition>) act_precs,
				(ArrayList<DSCondition>) act_effs, dur);
		actions.add(act);
		int index = actions.indexOf(act);
		actionsIndex.put(act.toString(), index);
		return index;
	}

	/**
	 * The variable of cond must be registered. Example: actions 3 and 7 producing variable 2 give
	 * the list [3, 7] and a producer count of 2; adding 3 again changes nothing, since the list
	 * and count are written only for a new action.
	 */
	protected void addProducersVar(int index_act, DSCondition cond) {
		int index = variablesIndex.get(cond.getFunction());

		DSVariables p = variables.get(index);
		ArrayList<Integer> producers;
		if (hashProducersVar.containsKey(index)) {
			producers = hashProducersVar.get(index);
		} else {
			producers = new ArrayList<Integer>();
		}
		if (!producers.contains(index_act)) {
			producers.add(index_act);
			p.setProducers(producers.size());
			hashProducersVar.put(index, producers);
		}
	}

	/**
	 * index_action is an Integer, so List.remove removes that value rather than the element at
	 * that position; e.g. removing 7 from [3, 7] leaves [3] and sets the count to 1. Nothing
	 * happens when the variable has no producer list.
	 */
	protected void removeProducersVar(Integer index_action, DSCondition cond) {

		int index = variablesIndex.get(cond.getFunction());
		DSVariables p = variables.get(index);
		if (hashProducersVar.containsKey(index)) {
			ArrayList<Integer> producers = hashProducersVar.get(index);
			producers.remove(index_action);
			p.setProducers(producers.size());
			hashProducersVar.put(index, producers);
		}
	}

	/**
	 * Only effects on fictitious variables drop this action from their producer lists. The text
	 * key is removed before the list entry, since it is read from the action itself.
	 */
	@Override
	public void removeAction(int i_act) {

		DSAction act = actions.get(i_act);

		for (DSCondition e : act.getEffects()) {

			if (e.getFunction().isFictitious()) {

				removeProducersVar(i_act, e);

			}

		}
		actionsIndex.remove(actions.get(i_act).toString());
		actions.remove(i_act);

	}
	
	

	//overloading methods: using variable value or string value (objects)
	protected int addCondition(GroundedVar groundedVar, ValueExpression valueExpression, int condition, int time) {

		// The value expression is built first; for variable or function values this may register
		// new variables before the condition's own variable is looked up.
		DSValueExpression value = createValueExpression(valueExpression);

		// The grounded variable must already be registered; the stored instance is used, so all
		// conditions on one variable share it.
		int i_var = variablesIndex.get(new NVariables(groundedVar));
		DSVariables var = variables.get(i_var);
		// The same variable and value are also recorded as a fluent, deduplicated by addFluent.
		addFluent(i_var, var.toString(), value);
		NFactCondition cond = new NFactCondition(var, value, condition, 0, time);

		return addCondition(cond);
	}
	/**
	 * Returns the id of an equal condition if one is registered, otherwise appends cond and
	 * returns its new position.
	 */
	@Override
	public Integer addCondition(DSCondition cond) {
		if (!conditionsIndex.containsKey(cond)) {
			conditions.add(cond);
			conditionsIndex.put(cond, conditions.indexOf(cond));
		}
		return conditionsIndex.get(cond);
	}

	

	/**
	 * Returns false and changes nothing when the condition is unknown.
	 */
	@Override
	public boolean removeCondition(DSCondition cond) {
		if (conditionsIndex.containsKey(cond)) {
			conditions.remove((int) conditionsIndex.get(cond));
			conditionsIndex.remove(cond);
			return true;
		}
		return false;
	}

	/**
	 * Converts a grounded expression into an NValueExpression tree. Constants, numbers and
	 * instantiated values store the object index of their text, which must exist, since a null
	 * index cannot be unboxed by the constructor. Variable values also register their variable;
	 * functions keep only the variable with index -1; the four arithmetic types convert both
	 * operands recursively.
	 */
	protected DSValueExpression createValueExpression(ValueExpression valExp) {
		Integer numValueOrIndex = -1; // index of the value in the objects list
		DSVariables variable = null;
		DSValueExpression leftExpression = null;
		DSValueExpression rightExpression = null;

		switch (valExp.getType()) {
		case DSValueExpression.CONSTANT_OBJECT:
		case DSValueExpression.NUMBER:
		case DSValueExpression.INSTANTIATE:
			numValueOrIndex = objectsIndex.get(valExp.getValue());
			break;
		case DSValueExpression.VARIABLE:
			variable = addVariable(valExp.getVar());
			numValueOrIndex = objectsIndex.get(valExp.getValue());
			break;
		case DSValueExpression.FUNCTION:
			variable = addVariable(valExp.getVar());
			break;
		case DSValueExpression.MULT:
		case DSValueExpression.DIV:
		case DSValueExpression.PLUS:
		case DSValueExpression.MIN:
			leftExpression = createValueExpression(valExp.getLeftExpression());
			rightExpression = createValueExpression(valExp.getRightExpression());
			break;

		}
		return new NValueExpression(numValueOrIndex, variable, leftExpression, rightExpression, valExp.getType());
	}

	/**
	 * Unlike the grounded overload, a value that is not yet an object is appended as a new object
	 * of type number, whatever type is passed; e.g. with 15 objects, an unseen "2.5" gets index
	 * 15. The type argument is only stored on the expression.
	 */
	@Override
	public DSValueExpression createValueExpression(String value, int type) {
		Integer numValueOrIndex = -1; // index of the value in the objects list
		DSVariables variable = null;
		DSValueExpression leftExpression = null;
		DSValueExpression rightExpression = null;

		numValueOrIndex = objectsIndex.get(value);
		if (numValueOrIndex == null) {
			objects.add(value);
			numValueOrIndex = objects.indexOf(value);
			String[] tEpsilon = {"number"};
			objectsTypes.put(objects.get(numValueOrIndex), tEpsilon);
			objectsIndex.put(objects.get(numValueOrIndex), numValueOrIndex);
		}

		return new NValueExpression(numValueOrIndex, variable, leftExpression, rightExpression, type);
	}

	/**
	 * Returns the stored instance when an equal variable exists, so callers always work with the
	 * object kept in variables.
	 */
	@Override
	public DSVariables addVariable(String name, String value, boolean fictitious) {

		DSVariables nv = new NVariables(name, value, fictitious);
		if (variablesIndex.containsKey(nv)) {
			nv = variables.get(variablesIndex.get(nv));
		} else {
			variables.add(nv);
			variablesIndex.put(nv, variables.indexOf(nv));
		}
		return nv;

	}

	/**
	 * Does nothing for an unknown variable.
	 */
	@Override
	public void removeVariable(DSVariables nv) {

		if (variablesIndex.containsKey(nv)) {
			variables.remove((int) variablesIndex.get(nv));
			variablesIndex.remove(nv);
		}

	}

	

	/**
	 * Builds the condition name = value with code EQUAL; the value may be appended as a new number
	 * object and the variable as a new variable before the condition is registered.
	 */
	@Override
	public Integer addCondition(String name_var, String value, boolean fictitious) {

		DSCondition cond = createGroundedCondition(DSCondition.EQUAL, addVariable(name_var, value, fictitious),
				createValueExpression(value, DSValueExpression.CONSTANT_OBJECT));

		return addCondition(cond);
	}

	/**
	 * The condition's variable is removed before the condition itself; the condition is still
	 * found afterwards because it is keyed by its own text.
	 */
	@Override
	public void removeCondition(int i_cond) {

		DSCondition cond = conditions.get(i_cond);

		removeVariable(cond.getFunction());

		removeCondition(cond);

	}

	

	/**
	 * Wraps the variable index, its text and the value into a fluent and registers it.
	 */
	private int addFluent(int i_var, String s_var, DSValueExpression value) {

		Fluent f = new FluentImp(i_var, s_var, value);

		return addFluent(f);

	}

	/**
	 * Returns the position of an equal fluent if present, otherwise appends it.
	 */
	private int addFluent(Fluent cond) {

		if (!fluentsIndex.containsKey(cond)) {

			fluents.add(cond);
			fluentsIndex.put(cond, fluents.indexOf(cond));
		}
		return fluentsIndex.get(cond);
	}

	/**
	 * Removes by stored position; returns false when the fluent is unknown.
	 */
	private boolean removeFluent(Fluent cond) {
		if (fluentsIndex.containsKey(cond)) {
			fluents.remove((int) fluentsIndex.get(cond));
			fluentsIndex.remove(cond);
			return true;
		}
		return false;
	}

	

	/**
	 * Find-or-append for a grounded variable, returning the stored instance.
	 */
	private DSVariables addVariable(GroundedVar var) {
		DSVariables variable = new NVariables(var);

		if (variablesIndex.containsKey(variable)) {
			variable = variables.get(variablesIndex.get(variable));
		} else {
			variables.add(variable);
			variablesIndex.put(variable, variables.indexOf(variable));
		}
		return variable;
	}

	// GETTERS

	@Override
	public ArrayList<DSCondition> getInitialState() {
		// Returns the live list; simulateFailure, simulateExecution and the consistency helpers
		// replace its entries in place.
		return initialState;
	}

	@Override
	public ArrayList<DSCondition> getGlobalGoalState() {
		return globalGoalState;
	}

	@Override
	public ArrayList<DSMetric> getGlobalMetrics() {
		return globalMetrics;
	}

	@Override
	public ArrayList<DSCondition> getConditions() {
		return conditions;
	}

	/**
	 * Returns the live table of effect ids.
	 */
	@Override
	public HashMap<DSCondition, Integer> getEffects() {
		return effectsIndex;
	}

	@Override
	public boolean containCondition(DSCondition cond) {
		return conditionsIndex.containsKey(cond);
	}

	@Override
	public Integer getIndexCondition(DSCondition cond) {
		// Gives -1 when the condition is not registered.
		return conditionsIndex.containsKey(cond) ? conditionsIndex.get(cond) : -1;
	}

	@Override
	public int getIndexEffects(DSCondition c) {
		// The lookup uses an ASSIGN copy of the fact; if effectsIndex has no such entry, the plain
		// condition table is tried, and -1 means neither knows it. to_hash_map, regress_normal,
		// forward and conflicts rely on this to map fluents to ids.
		DSCondition temp_cond = createGroundedCondition(DSCondition.ASSIGN, c.getFunction(), c.getValueExpression());
		return effectsIndex.containsKey(temp_cond) ? effectsIndex.get(temp_cond) : getIndexCondition(c);
	}

	@Override
	public ArrayList<DSVariables> getVariables() {
		// Returns a copy, so dropping the duration entry does not touch the stored list; the
		// elements themselves are shared.
		ArrayList<DSVariables> temp = new ArrayList<DSVariables>(variables.size());
		temp.addAll(variables);

		for (int i = temp.size() - 1; i >= 0; i--) {
			// Scanning from the end and breaking at the first match removes only the last variable
			// named ?duration.
			if ("?duration".equals(temp.get(i).getName())) {
				temp.remove(i);
				break;
			}
		}

		return temp;
	}

	@Override
	public Hashtable<DSVariables, Integer> getVariablesIndex() {
		return variablesIndex;
	}

	@Override
	public ArrayList<DSAction> getActions() {
		// Returns the live list; its positions are the action indices used by plans and producer
		// lists.
		return actions;
	}

	@Override
	public String getAgentName() {
		return agentName;
	}

	@Override
	public String[] getAgentNames() {
		return agentNames;
	}

	@Override
	public String getDomainName() {
		return domainName;
	}

	@Override
	public ArrayList<String> getObjects() {
		return objects;
	}

	@Override
	public Hashtable<Integer, ArrayList<Integer>> getHashProducersVar() {
		return hashProducersVar;
	}

	@Override
	public String getProblemName() {
		return problemName;
	}

	@Override
	public String[] getRequirements() {
		return requirements;
	}

	@Override
	public String[] getTypes() {
		return types;
	}

	@Override
	public ArrayList<DSCondition> getPrivateGoals() {
		// This class keeps no private goals.
		return null;
	}

	@Override
	public Hashtable<String, Integer> getActionsIndex() {
		return actionsIndex;
	}

	@Override
	public void setPlan(ArrayList<DSPlan> planAct) {
		// Plans are stored as given, and the cached best-plan index is reset.
		plans = planAct;
		indexBestPlan = -1;
	}

	@Override
	public ArrayList<DSPlan> getPlan() {
		return plans;
	}

	@Override
	public DSPlan getBestPlan() {

		// Once a plan has been chosen, later calls return it directly until setPlan resets the
		// cache.
		if (indexBestPlan != -1)
			return plans.get(indexBestPlan);

		// Chooses the shortest plan whose domain matches exactly and whose problem matches
		// ignoring case, considering only plans with fewer than 2000 actions; ties keep the
		// earliest. E.g. matching plans of 5, 3 and 3 actions give index 1. With no match the
		// cache stays -1 and null is returned, so the next call scans again.
		int longitud = 2000;
		int index = -1;

		String domain = getDomainName();
		String problem = getProblemName().toLowerCase();

		if (plans != null) {
			for (int i = 0; i < plans.size(); i++) {
				DSPlan p = plans.get(i);
				if (p.getDomain().equals(domain))
					if (p.getProblem().toLowerCase().equals(problem))
						if (p.getActionPlan().size() < longitud) {
							longitud = p.getActionPlan().size();
							index = i;
						}
			}
			indexBestPlan=index;
			return index != -1 ? plans.get(index) : null;

		} else {
			// A null plan list returns null without touching the cache.
			return null;
		}
	}

	@Override
	public ArrayList<DSPlanAction> getCurrentOnActions() {
		// Two passes over the same plans: the first counts the ongoing actions to size the result,
		// the second collects them. Unlike getBestPlan, domain and problem names must match
		// exactly, and plans must not be null.
		int n = 0;
		for (DSPlan ps : plans) {
			if (ps.getDomain().equals(domainName))
				if (ps.getProblem().equals(problemName))
					for (DSPlanAction pa : ps.getActionPlan())
						if (pa.getTypeOngoing() == DSPlanAction.CURRENT_ONGOING)
							n++;
		}
		ArrayList<DSPlanAction> p = new ArrayList<DSPlanAction>(n);
		for (DSPlan ps : plans) {
			if (ps.getDomain().equals(domainName))
				if (ps.getProblem().equals(problemName))
					for (DSPlanAction pa : ps.getActionPlan())
						if (pa.getTypeOngoing() == DSPlanAction.CURRENT_ONGOING)
							p.add(pa);
		}
		return p;
	}

	@Override
	public String getEpsilon() {
		return epsilon;
	}

	@Override
	public String[] getObjectTypes(String objName) {
		return objectsTypes.get(objName);
	}

	@Override
	public String[] getParentTypes(String type) {
		return parentTypes.get(type);
	}


	@Override
	public DSAction createAction(String opName, String[] params, ArrayList<DSCondition> prec, ArrayList<DSCondition> eff, Double dura, int actionIndex) {
		// The new duration copies the variable, code and time of the duration of the action at
		// actionIndex, with dura as its value; Double.toString gives e.g. "2.0", appended as a
		// number object if new.
		DSAction action = getActions().get(actionIndex); 
		DSDuration dur = new NDuration(action.getDuration().getFunction(), createValueExpression(Double.toString(dura), DSValueExpression.CONSTANT_OBJECT), action.getDuration().getCondition(), 0, action.getDuration().getTime());
		// A new action is appended rather than replacing the one at actionIndex, and no producer
		// is registered for its effects.
		DSAction act = new NAction(opName, -1, params, prec, eff, dur);
		actions.add(act);
		int ind = actions.indexOf(act);
		actionsIndex.put(act.toString(), ind);

		return act;
	}

	@Override
	public DSCondition createGroundedCondition(int condition, DSVariables var, DSValueExpression value) {
		// Uses the stored instance of var, which must be registered; the four-argument constructor
		// leaves producers at 0, and the condition is not added to the tables.
		return new NFactCondition(variables.get(variablesIndex.get(var)), value, condition, DSCondition.TT_NONE);
	}

	@Override
	public ParserPddl getParserPddl() {
		return parserPddl;
	}

	/**
	 * Changes initialState in place to simulate t_action failures. BYACTION applies random
	 * applicable actions, BYVALUE changes the value of a random precondition of the first action
	 * of the best plan, and BYACT_AND_TRGS applies random applicable actions whose effects touch a
	 * variable of g_s. Each inner loop repeats until the state text differs from the snapshot
	 * taken on entry, so once it differs each outer iteration makes a single attempt.
	 */
	public void simulateFailure(T_FAILURE option, int t_action, ArrayList<DSCondition> g_s, boolean canBeInPlan, int seed) {
		int i = 0;
		if(random == null){
			random= new Random();
			random.setSeed(seed);
		}
		
		ArrayList<String> executed_act = new ArrayList<String>(t_action);
		int size = actions.size();
		String s_initState = initialState.toString();
		
		switch (option) {
		case BYACTION:

			while (i < t_action) {
				do {
					DSAction a = actions.get(random.nextInt(size)); // changing value
					String s_act = a.toString();
					// With canBeInPlan true the test reduces to not already executed; with it
					// false the action must also be absent from every plan for this domain and
					// problem. In both cases its untimed and at-start conditions must hold in the
					// current initial state.
					if ((canBeInPlan || (!executed_act.contains(s_act) && !IsContains(a, getPlan())))
							&& (!canBeInPlan || !executed_act.contains(s_act))
							&& isSupported(a.getConditions(), initialState)) { // executing normal action
						changeInitState(a);
						executed_act.add(s_act);
						i++;
					}
				} while (s_initState.equals(initialState.toString()));
			}
			break;
		case BYVALUE:
			
			ArrayList<DSPlanAction> act_exe = new ArrayList<DSPlanAction>(2);

			// For these two domains, the best-plan actions starting at the plan's current time are
			// gathered; checkingVarRovers reads them.
			if(getDomainName().toLowerCase().equals("rover") || getDomainName().toLowerCase().equals("cprint")){ // cprint
				DSPlan act_plan = this.getBestPlan();
				double current_time = act_plan.getCurrentTime();
				for (DSPlanAction act : act_plan.getActionPlan()) {
					if (act.getStartTime() == current_time) {
						act_exe.add(act);
					}
				}
			}
			
			
			while (i < t_action) {
				while(true){ // changing value init state
					int indexVar = -1;
					// The action is always the first action of the best plan, and var is one of
					// its conditions, not the initial-state entry, so the value consistency
					// compares against is the value the action needs.
					DSAction act = actions.get(getBestPlan().getActionPlan().get(0).getIndexGroundingAction());
					DSCondition var = act.getConditions().get(random.nextInt(act.getConditions().size()));
										
					// Domain filters: cprint and examplerover keep only conditions whose names
					// pass their check, while rover skips the conditions its check flags.
					if(getDomainName().toLowerCase().equals("cprint") && !checkingVarParcPrinter(var))
						continue;
					if(getDomainName().toLowerCase().equals("examplerover") && !checkingVarExampleRover(var))
						continue;	
					if(getDomainName().toLowerCase().equals("rover")){
						if(checkingVarRovers(var, act_exe))
							continue;
					}
					
					// The first initial-state entry on the same variable is the one changed;
					// conditions with no entry, or whose entry holds "false", are skipped and
					// another is drawn.
					for (int j = 0; j < initialState.size(); j++) {
						if (var.getFunction().equals(initialState.get(j).getFunction())) {
							indexVar = j;
							break;
						}
					}				

					if (indexVar == -1 || initialState.get(indexVar).getValue().equals("false")){
						continue;
					}
					
					consistency(indexVar, var, random);
					// The counter grows even when consistency leaves the state unchanged.
					i++;
					if(!s_initState.equals(initialState.toString()))
						break;
				}
			}
			
			break;
		case BYACT_AND_TRGS:
			while (i < t_action) {
				do {
					DSAction a = actions.get(random.nextInt(size));
					String s_act = a.toString();
					if ((canBeInPlan || (!executed_act.contains(s_act) && !IsContains(a, getPlan())))
							&& (!canBeInPlan || !executed_act.contains(s_act))
							&& isSupported(a.getConditions(), initialState)) { // executing normal action
						// Actions are applied only when one of their effects is on a variable of
						// g_s; this branch does not record executed actions, so an applied action
						// can be picked again.
						if(isModifiedByEffects(a.getEffects(), g_s)){
							changeInitState(a);
							i++;
						}
					}
				} while (s_initState.equals(initialState.toString()));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Substring tests on the lowercased name, so e.g. any name containing "loc" passes;
	 * simulateFailure keeps only conditions that pass.
	 */
	private boolean checkingVarExampleRover(DSCondition var) {
		if(var.getFunction().getName().toLowerCase().contains("have")  || var.getFunction().getName().toLowerCase().contains("vis")
				|| var.getFunction().getName().toLowerCase().contains("loc") || var.getFunction().getName().toLowerCase().contains("calibration_target") || var.getFunction().getName().toLowerCase().contains("link")  ){
			return true;
		}
		return false;
	}

	/**
	 * A true result makes simulateFailure skip the condition. Names in the first group always give
	 * true; a calibrated condition gives true only when an action running at the current time
	 * contains "calibrate", and have_image only when one contains "take_image".
	 */
	private boolean checkingVarRovers(DSCondition var, ArrayList<DSPlanAction> act_exe) {
		if(var.getFunction().getName().toLowerCase().contains("store_of") || var.getFunction().getName().toLowerCase().contains("equipped")
				|| var.getFunction().getName().toLowerCase().contains("supports") || var.getFunction().getName().toLowerCase().contains("calibration_target") 
					|| var.getFunction().getName().toLowerCase().contains("at_lander") || var.getFunction().getName().toLowerCase().contains("on_board") ){
			return true;
		}else if(var.getFunction().getName().toLowerCase().contains("calibrated")){
			boolean found = false;
			for(DSPlanAction act : act_exe)
				if(act.toString().contains("calibrate")){
					found = true;
					break;
				}
			return found;
		}else if(var.getFunction().getName().toLowerCase().contains("have_image")){
			boolean found = false;
			for(DSPlanAction act : act_exe)
				if(act.toString().contains("take_image")){
					found = true;
					break;
				}			
			return found;
		}
		return false;
	}

	// cprint
	private boolean checkingVarParcPrinter(DSCondition var) {
		// canTurn, is, location, stacked, SideIS
		if(var.getFunction().getName().toLowerCase().contains("canturn")  || var.getFunction().getName().toLowerCase().contains("location")
				|| var.getFunction().getName().toLowerCase().contains("is") || var.getFunction().getName().toLowerCase().contains("sideis") || var.getFunction().getName().toLowerCase().contains("stacked")  ){
			// Any name containing "is" passes, which already covers the sideis names; names
			// matching none of the five substrings are rejected.
			return true;
		}
		return false;
	}

	@Override
	public void simulateExecution() {
		// The best plan must exist. Every action starting exactly at its current time has its
		// effects applied to initialState, and the plan's current time then moves on by 1.0, e.g.
		// from 3.0 to 4.0.
		DSPlan best_plan = getBestPlan();
		ArrayList<DSPlanAction> act_plan = best_plan.getActionPlan();
		double current_time = best_plan.getCurrentTime();

		ArrayList<DSPlanAction> act_exe = new ArrayList<DSPlanAction>();
		for (DSPlanAction act : act_plan) {
			if (act.getStartTime() == current_time) {
				act_exe.add(act);
			}
		}
		// change init state simulation
		for (DSPlanAction act : act_exe) {
			DSAction a = actions.get(act.getIndexGroundingAction());
			changeInitState(a);
		}
		getBestPlan().changeCurrentTime(current_time += 1.0);

	}

	private void consistency(int index, DSCondition var, Random r) {

		// Picks a new value for the initial-state entry at index by domain name, ignoring case.
		// Each branch that draws from the initial false values needs at least one, as
		// Random.nextInt rejects a bound of 0; only the default branch checks it.
		if(getDomainName().toLowerCase().equals("driverlog")){
			// In driverlog, variables whose text contains neither package nor pos get a random
			// false value and then have the change propagated by consistencyDriverlog; the rest
			// take a parameter of a true link variable.
			if(!var.getFunction().toString().contains("package") && !var.getFunction().toString().contains("pos")){

				String changeBy = var.getFunction().getInitialFalseValues().get(r.nextInt(var.getFunction().getInitialFalseValues().size()));
				changeValue(index, changeBy);
				DSCondition changedVar = initialState.get(index);
				consistencyDriverlog(r, changedVar);

			}else{ // package or position
				consistencyDriverlogPackage(r, index, var);
			}

		}else if(getDomainName().toLowerCase().equals("logistics")){
			consistencyLogistic(r, index, var);
		}else if(getDomainName().toLowerCase().equals("cprint")){
			
			if(var.getFunction().getName().toLowerCase().contains("location")){
				consistencyParcrPrinterLocation(r, index, var); //location
			}else if(var.getFunction().getName().toLowerCase().contains("stacked")){
				consistencyParcrPrinterStacked(r, index, var); //stacked
			}else{
				// If the drawn false value equals the precondition's value, the initial true value
				// is used instead; e.g. false values [b, c], precondition value b and draw b give
				// the true value.
				String changeBy = var.getFunction().getInitialFalseValues().get(r.nextInt(var.getFunction().getInitialFalseValues().size()));
				
				if(changeBy.equals(var.getValue())){
					changeBy = var.getFunction().getInitialTrueValue();
				}
				changeValue(index, changeBy);
			}
			
			
		}else{ // normal 
			if(var.getFunction().getInitialFalseValues().size()>0){
				String changeBy = var.getFunction().getInitialFalseValues().get(r.nextInt(var.getFunction().getInitialFalseValues().size()));
				if(changeBy.equals(var.getValue())){
					changeBy = var.getFunction().getInitialTrueValue();
				}	
				changeValue(index, changeBy);
			}
		}
	}

	private void consistencyParcrPrinterLocation(Random r, int index, DSCondition affectVar) {
		 
		// Location names listed as the second parameter of a canstack entry in the initial state
		// are never chosen as the new value.
		HashSet<String> final_loc = searchingFinalLoc("canstack", 1); //param 1 for canstack that are immutable
		// Fixed moves between named locations: location_1 is left unchanged, location_2 goes to
		// location_4, 5 or 6 (nextInt(3) + 4), location_4 to 6 or 2, location_3 to 1 or 7,
		// location_5 to 7, 6 or 3. Other values redraw from the false values until one is neither
		// excluded nor the current value.
		String changeBy;
		
		// location connections
		if("location_1".equals(affectVar.getValue())){
			return;
		}else if("location_2".equals(affectVar.getValue())){
			changeBy = "location_"+(r.nextInt(3) + 4);
		}else if("location_4".equals(affectVar.getValue())){
			if(r.nextInt(2) == 1){
				changeBy= "location_6";
			}else{
				changeBy= "location_2";
			}
		}else if("location_3".equals(affectVar.getValue())){
			if(r.nextInt(2) == 1){
				changeBy= "location_1";
			}else{
				changeBy= "location_7";
			}					
		}else if("location_5".equals(affectVar.getValue())){
			int i = r.nextInt(3);
			if(i == 0){
				changeBy= "location_7";
			}else if(i == 1){
				changeBy= "location_6";
			}else{
				changeBy= "location_3";	
			}
		}else{
			do {
				changeBy = affectVar.getFunction().getInitialFalseValues().get(r.nextInt(affectVar.getFunction().getInitialFalseValues().size()));
			} while (final_loc.contains(changeBy) || changeBy.equals(affectVar.getValue()));
		}
		
		changeValue(index, changeBy);
		
	}
	
	private void consistencyParcrPrinterStacked(Random r, int index, DSCondition affectVar) {
		 
		// Redraws from the false values until one is neither a canstack second parameter nor the
		// precondition's value.
		HashSet<String> final_loc = searchingFinalLoc("canstack", 1); //param 1 for canstack that are immutable

		String changeBy;
		do {
			changeBy = affectVar.getFunction().getInitialFalseValues().get(r.nextInt(affectVar.getFunction().getInitialFalseValues().size()));
		} while (final_loc.contains(changeBy) || changeBy.equals(affectVar.getValue()));
		
		changeValue(index, changeBy);
		
	}


	/**
	 * Collects parameter indexParam of every initial-state condition whose variable name,
	 * lowercased, equals pre; pre must therefore be lowercase to match.
	 */
	private HashSet<String> searchingFinalLoc(String pre, int indexParam) {
		
		HashSet<String> temp = new HashSet<String>();
		
		for(int i=0; i<initialState.size(); i++){
			DSCondition var = initialState.get(i);
			if(var.getFunction().getName().toLowerCase().equals(pre)){
				temp.add(var.getFunction().getParams().get(indexParam));
			}
		}
		return temp;
	}
	
	protected void changeValue(int index, String changeBy) {
		DSCondition var = initialState.get(index);

		// The replacement keeps the variable, code, producers and time of the old entry and swaps
		// only the value, which is appended as an object if new.
		DSCondition newVar = new NFactCondition(var.getFunction(), this.createValueExpression(changeBy, DSValueExpression.CONSTANT_OBJECT), var.getCondition(), var.getProducers(),  var.getTime());
		initialState.set(index, newVar);
	}

	
	private int consistencyDriverlogPackage(Random r, int inVar, DSCondition var) {
		HashSet<String> lVal = new HashSet<String>();
		// Candidates are both parameters of every variable named link whose initial true value is
		// "true"; each such variable must have a true value, since it is compared without a null
		// check.
		for(int i=0; i<variables.size(); i++){
			DSVariables v = variables.get(i);
			if(v.getName().equals("link") && v.getInitialTrueValue().equals("true")){
				lVal.add(v.getParams().get(0));
				lVal.add(v.getParams().get(1));
			}
		}

		// With no candidates the entry is left unchanged; otherwise draws repeat until the value
		// differs from the precondition's. The index passed in is returned unchanged.
		if(lVal.size()>0){
			DSCondition changedVar;
			do{
				changedVar = new NFactCondition(var.getFunction(), this.createValueExpression((String) lVal.toArray()[r.nextInt(lVal.size())], DSValueExpression.CONSTANT_OBJECT), var.getCondition(), var.getProducers(), var.getTime());
			}while(changedVar.getValue().equals(var.getValue()));
			initialState.set(inVar, changedVar);
		}

		return inVar;

	}
	
	private int consistencyDriverlog(Random r, DSCondition changedVar) {

		String varName = changedVar.getFunction().getName();
		String valVar = changedVar.getValue();
		ArrayList<String> paramVar = changedVar.getFunction().getParams();
		int indexVar = -1;

		// The exogenous list of the changed variable decides what else changes. Setting empty to
		// false gives a random affected variable the first parameter of empty as its value; any
		// other value resets the affected entry holding that parameter. A variable whose text
		// contains "at(driver" and whose value contains truck sets the affected entry whose first
		// parameter is that value to false.
		List<Integer> affect = variablesExogenousEvents.get(variablesIndex.get(changedVar.getFunction()));
		// if affect exogenous var
		if (affect != null && affect.size()>0) {	

			// if no driver in truck then affect values
			if (varName.equals("empty")) {
				if (valVar.equals("false")) {
					indexVar = r.nextInt(affect.size());
					indexVar = affect.get(indexVar);
					consistencyDriverlogChangeValueEmptyFalse(indexVar, paramVar);
				} else {
					indexVar = consistencyDriverlogChangeValueEmptyTrue(affect, paramVar);
				}
				// if driver in position affect truck empty
			} else if (changedVar.getFunction().toString().contains("at(driver") && changedVar.getValue().contains("truck")) {
				consistencyDriverlogChangeValueAtDriver(affect, changedVar.getValue());
			}
		}

		// The result is a variable index in the empty-false branch, an initial-state position in
		// the other empty branch, and -1 otherwise; consistency does not read it.
		return indexVar;
	}
	
	/**
	 * Method for consistency issues on logistic problem, selects a new value for the changed condition
	 * @param inVar index of the changed condition in the initial state
	 * @param var changed condition
	 * @return int the given index inVar
	 */
	private int consistencyLogistic(Random r, int inVar, DSCondition var) {

		// For "in", candidates are objects having a type whose parent types include vehicle; a
		// direct vehicle type is not enough. Otherwise the current value's city is found through
		// the first in-city variable true for it, and candidates are all values in that city; e.g.
		// in-city(p1, c1), in-city(p2, c1) and a current p1 give {p1, p2}, and draws repeat until
		// p2.
		int indexVar = -1;
		List<String> lVal;
		
		// for "in" the candidate values are the objects whose type has "vehicle" as parent type
		if(var.getFunction().getName().equals("in")){
			lVal = new ArrayList<String>();
			for(int i=0; i<objects.size(); i++){
				String[] lTemp = getObjectTypes(objects.get(i));
				for(String v : lTemp){
					String[] lTemp2 = getParentTypes(v);
					boolean found = false;
					if(lTemp2!=null)
						for(String v2 : lTemp2){
							if(v2.equals("vehicle")){
								lVal.add(objects.get(i));
								break;
							}
						}
					if(found)
						break;
				}
			}
		}else{ // values abstracted as in-city

			for(int i=0; i<variables.size(); i++){
				DSVariables v = variables.get(i);
				if(v.getName().equals("in-city") && v.getInitialTrueValue().equals("true") && v.getParams().get(0).equals(var.getValue())){ // now only initial true
					indexVar = i;
					break;
				}
			}

			lVal = new ArrayList<String>();
			if(indexVar!=-1)
				for(int i=0; i<variables.size(); i++){
					DSVariables v = variables.get(i);
					if(v.getName().equals("in-city") && v.getInitialTrueValue().equals("true") && v.getParams().get(1).equals(variables.get(indexVar).getParams().get(1))){
						lVal.add(v.getParams().get(0));
					}
				}		
		}

		// With no candidates nothing changes; the given index is returned in both cases.
		if(lVal.size()>0){

			DSCondition changedVar;
			do{
				changedVar = new NFactCondition(var.getFunction(), createValueExpression(lVal.get(r.nextInt(lVal.size())), DSValueExpression.CONSTANT_OBJECT), var.getCondition(), var.getProducers(), var.getTime());
			}while(changedVar.getValue().equals(var.getValue()));
			initialState.set(inVar, changedVar);
		}
		
		return inVar;
	}
	/**
	 * aIndex is a variable index; its initial-state entry, if any, gets the first parameter of
	 * empty as its value.
	 */
	private void consistencyDriverlogChangeValueEmptyFalse(int aIndex, ArrayList<String> paramVar) {
		// paramVar -> driver

		int indexVar = findingVariable(aIndex);

		if (indexVar != -1) {
			// change free value for variable which requieres it
			DSCondition var = initialState.get(indexVar);
			DSCondition d = new NFactCondition(var.getFunction(), createValueExpression(paramVar.get(0), DSValueExpression.CONSTANT_OBJECT),
					var.getCondition(), var.getProducers(), var.getTime());
			initialState.set(indexVar, d);
		}

	}

	/**
	 * Finds the first initial-state entry on an affected variable whose value equals the first
	 * parameter and sets it to the constant "s0"; returns that position or -1.
	 */
	private int consistencyDriverlogChangeValueEmptyTrue(List<Integer> affect, ArrayList<String> paramVar) {

		int indexVar = -1;
		for (int i = 0; i < initialState.size(); i++) {
			DSCondition var = initialState.get(i);
			if (affect.contains(variablesIndex.get(var.getFunction()))) {
				if (var.getValue().equals(paramVar.get(0))) {
					indexVar = i;
					break;
				}
			}
		}
		if (indexVar != -1) {
			DSCondition var = initialState.get(indexVar);
			DSCondition newVar = new NFactCondition(var.getFunction(), createValueExpression("s0", DSValueExpression.CONSTANT_OBJECT),
					var.getCondition(), var.getProducers(), var.getTime());
			initialState.set(indexVar, newVar);
		}
		return indexVar;
	}

	/**
	 * Finds the first initial-state entry on an affected variable whose own first parameter equals
	 * value and sets it to "false"; returns that position or -1.
	 */
	private int consistencyDriverlogChangeValueAtDriver(List<Integer> affect, String value) {
		// value -> driver
		// get param truck which is related with at
		int indexVar = -1;
		for (int i = 0; i < initialState.size(); i++) {
			DSCondition var = initialState.get(i);
			if (affect.contains(variablesIndex.get(var.getFunction()))) {
				if (var.getFunction().getParams().get(0).equals(value)) {
					indexVar = i;
					break;
				}
			}
		}

		if (indexVar != -1) {
			DSCondition var = initialState.get(indexVar);
			DSCondition newVar = new NFactCondition(var.getFunction(), createValueExpression("false", DSValueExpression.CONSTANT_OBJECT),
					var.getCondition(), var.getProducers(), var.getTime());
			initialState.set(indexVar, newVar);
		}
		return indexVar;
	}

	/**
	 * 
	 * @param aIndex index of the variable
	 * @return position in the initial state of the condition on that variable, -1 if there is none
	 */
	private int findingVariable(int aIndex) {
		// variablesIndex.get returns an Integer compared with an int, so it is unboxed and
		// compared by value; every variable in the initial state must be registered.
		for (int i = 0; i < initialState.size(); i++) {
			if (variablesIndex.get(initialState.get(i).getFunction()) == aIndex) {
				return i;
			}
		}
		return -1;
	}

	private boolean isModifiedByEffects(ArrayList<DSCondition> effects, ArrayList<DSCondition> g_s) {
		// True as soon as one effect is on the same variable as some condition of g_s; the method
		// returns at that point, so i is never reused across effects.
		int i = -1;
		for (DSCondition e : effects) {
			for (int j = 0; j < g_s.size(); j++) {
				if (e.getFunction().equals(g_s.get(j).getFunction())) {
					i = j;
					break;
				}
			}
			// the variable is modified by effect
			if (i != -1)
				return true;
		}
		return false;
	}

	private boolean IsContains(DSAction a, ArrayList<DSPlan> plan) {
		// A probe plan action is built from the action's text and index with zero times, and each
		// plan for this domain and problem is asked whether it contains an equal one; plan must
		// not be null.
		for (DSPlan p : plan)
			if (p.getDomain().equals(this.getDomainName()))
				if (p.getProblem().equals(this.getProblemName()))
					if (p.getActionPlan().contains(new NPlanAction(a.toString(), 0, 0, 0,
							this.getActionsIndex().get(a.toString()), 0, DSPlanAction.NOT)))
						return true;
		return false;
	}

	private boolean isSupported(ArrayList<DSCondition> conditions, ArrayList<DSCondition> initialState) {
		// Supported when each condition timed 0 or 1 holds in the initial state.
		for (DSCondition c : conditions) {
			// contains relies on each condition's equals, which for NFactCondition compares text.
			if (c.getTime() == DSCondition.TT_AT_START || c.getTime() == DSCondition.TT_NONE) {
				if (!initialState.contains(c))
					return false;
			}
		}
		return true;
	}

	/**
	 * For each effect, the first initial-state entry on the same variable is overwritten with code
	 * EQUAL, but only by assignment or equality effects timed at start, at end or untimed; effects
	 * on variables absent from the state are dropped. E.g. an at-end effect at(t) = b on entry
	 * at(t) = a leaves at(t) = b.
	 */
	private void changeInitState(DSAction a) {
		int i = -1;
		for (DSCondition e : a.getEffects()) {
			for (int j = 0; j < initialState.size(); j++)
				if (e.getFunction().equals(initialState.get(j).getFunction())) {
					i = j;
					break;
				}
			if (i != -1) {
				if ((e.getTime() == DSCondition.TT_AT_START || e.getTime() == DSCondition.TT_AT_END || e.getTime() == DSCondition.TT_NONE)
						&& (e.getCondition() == DSCondition.ASSIGN || e.getCondition() == DSCondition.EQUAL)) {
					DSCondition d = new NFactCondition(e.getFunction(), e.getValueExpression(), DSCondition.EQUAL,
							e.getProducers(), e.getTime());

					if (i == initialState.size())
						initialState.add(d);
					else
						initialState.set(i, d);
				}
				// Reset so the next effect does not reuse this position.
				i = -1;
			}
		}
	}


	/**
	 * Same update as the one-argument form, applied to the given list in place; that same list is
	 * returned.
	 */
	private ArrayList<DSCondition> changeInitState(DSAction a, ArrayList<DSCondition> state) {
		int i = -1;
		for (DSCondition e : a.getEffects()) {
			for (int j = 0; j < state.size(); j++)
				if (e.getFunction().equals(state.get(j).getFunction())) {
					i = j;
					break;
				}
			if (i != -1) {
				if ((e.getTime() == DSCondition.TT_AT_START || e.getTime() == DSCondition.TT_AT_END || e.getTime() == DSCondition.TT_NONE)
						&& (e.getCondition() == DSCondition.ASSIGN || e.getCondition() == DSCondition.EQUAL)) {
					DSCondition d = new NFactCondition(e.getFunction(), e.getValueExpression(), DSCondition.EQUAL,
							e.getProducers(), e.getTime());

					if (i == state.size())
						state.add(d);
					else
						state.set(i, d);
				}
				i = -1;
			}
		}
		return state;
	}

	@Override
	public void setPlanHead(DSPlan rPlan) {
		plan_head = rPlan;
	}

	@Override
	public DSPlan getPlanHead() {
		return plan_head;
	}

	/**
	 * Concatenates every plan's toLPG_TD text and writes it to results/<domain>/plan-<problem>
	 * under the working directory, creating the directories first.
	 */
	@Override
	public void printPlan() {
		String s_plan = "";
		String sep = System.getProperty("file.separator");
		for (DSPlan plan : getPlan())
			s_plan += plan.toLPG_TD();

		String default_path = "." + sep + "results" + sep + getDomainName() + sep;
		File f = new File(default_path);
		if (!f.exists())
			f.mkdirs();

		Files files = new Files(default_path + "plan-" + getProblemName(), false);
		files.write(s_plan);
		files.close();
	}

	@Override
	public void printPlan(String path) {
		String s_plan = "";
		String sep = System.getProperty("file.separator");
		for (DSPlan plan : getPlan())
			s_plan += plan.toLPG_TD();

		// path is prefixed as is, so it must end with a separator, e.g. "out/" gives
		// out/results/<domain>/.
		String default_path = path + "results" + sep + getDomainName() + sep;
		File f = new File(default_path);
		if (!f.exists())
			f.mkdirs();

		try (FileWriter writer = new FileWriter(default_path + "plan-" + getProblemName())) {
			writer.write(s_plan);
		} catch (IOException e) {
			// A write failure only prints a message; nothing is thrown to the caller.
			System.out.println("Error saving File " + default_path + "plan-" + getProblemName()
					+ ", could not be saved.");
		}
	}

	@Override
	public String toPddl21() {

		// Writes a PDDL problem with objects, init and goal sections.
		String objAll = "";
		objAll += "(define (problem " + problemName + ")";
		objAll += "\n\t(:domain " + domainName + ")";
		objAll += "\n\t(:objects ";
		for (String n: objects) {
			String[] t = objectsTypes.get(n);
			// Objects with two or more types are written with either; untyped objects and
			// single-typed boolean or number objects are left out, so number objects added by this
			// class never reach the text. Every object must have a type entry.
			if (t.length >= 2) {
				objAll += "\n\t" + n + " - (either";
				for (String s : t) {
					objAll += " " + s;
				}
				objAll += ")";
			} else if (t.length == 0 || t[0].equals("boolean") || t[0].equals("number")) {
				continue;
			} else {
				objAll += "\n\t" + n + " - ";
				for (String s : t) {
					objAll += s;
				}
			}
		}
		objAll += "\n\t)"; //end of objects
		objAll += "\n\t(:init";
		String tmp = null;

		for(DSCondition cond : initialState){
			tmp = cond.toPddl21();
			// Conditions that render to an empty string, such as EQUAL with value false, are
			// omitted; goals of that form are omitted the same way.
			if (tmp.length() > 0)
				objAll += "\n\t" + tmp;
		}
		objAll += "\n\t)"; //end of init

		objAll += "\n\t(:goal (and";
		for(DSCondition cond : globalGoalState){
			tmp = cond.toPddl21();
			if (tmp.length() > 0)
				objAll += "\n\t" + tmp;
		}
		objAll += "\n\t))\n)";

		return objAll;
	}

	@Override
	public ArrayList<DSCondition> simulateExecution(ArrayList<DSCondition> cur_init_state_plan, DSPlanAction act) {
		// Applies the effects of the action behind a plan step to the given state in place and
		// returns that same list.
		DSAction a = actions.get(act.getIndexGroundingAction());
		return changeInitState(a, cur_init_state_plan);
	}

	@Override
	public ArrayList<DSCondition> simulateExecution(ArrayList<DSCondition> cur_init_state_plan, int act) {
		DSAction a = actions.get(act);
		return changeInitState(a, cur_init_state_plan);
	}

	@Override
	public void setAgentName(String agent) {
		agentName = agent;
	}



	/**
	 * The last check compares the two effect lists, so two actions assigning different values to
	 * one variable are mutex as well.
	 */
	@Override
	public boolean mutex(DSAction act_1, DSAction act_2) {
		// different:
		// - effect vs preconditions
		// - not same variable same value
		return conflicts(act_1.getEffects(), act_2.getConditions()) || conflicts(act_2.getEffects(), act_1.getConditions()) || conflicts(act_1.getConditions(), act_2.getConditions()) || conflicts(act_2.getEffects(), act_1.getEffects()); 
	}

	@Override
	public boolean conflicts(ArrayList<DSCondition> ps, ArrayList<DSCondition> effects_ps) {

		// An element of effects_ps conflicts when it is an assignment or equality whose value
		// differs from ps on the same variable; e.g. ps at(t) = a against at(t) = b gives true.
		// The skip test reads the registered condition's code, the value test the element's own.
		// Every element must be registered, since an id of -1 cannot be read from conditions.
		for (DSCondition effect : effects_ps) {
			int index = getIndexEffects(effect);

			// increase and decrease never conflict
			if(conditions.get(index).getCondition() == DSCondition.INCREASE || conditions.get(index).getCondition() == DSCondition.DECREASE)
				continue;

			// only the first condition of ps on the same variable is compared
			for (DSCondition c : ps) {

				// The two Integers are compared by reference; for equal variables both lookups
				// return the value stored under the same key.
				if (variablesIndex.get(c.getFunction()) == variablesIndex.get(effect.getFunction())) { // COND AND EFFECT

					if(effect.getCondition() == DSCondition.ASSIGN || effect.getCondition() == DSCondition.EQUAL){ // conflict explicit
						if (!c.getValue().equals(effect.getValue())) {
							
							return true;
						}
					}
					break;
				}						
			}
		}
		return false;
	}
		
	@Override
	public boolean conflicts(List<Integer> ps, List<Integer> ps2) {

		// Id-based variant: each id of ps2 is checked against ps by variable and value as in the
		// other overload, the scan of ps ending when it reaches the same id.
		for (Integer index : ps2) {
			// increase and decrease never conflict
			if(conditions.get(index).getCondition() == DSCondition.INCREASE || conditions.get(index).getCondition() == DSCondition.DECREASE)
				continue;
			DSCondition effect = conditions.get(index);

			// only the first condition of ps on the same variable is compared
			for (Integer c_index : ps) {
				if(c_index == index) break;
				
				DSCondition c = conditions.get(c_index);
				
				if (variablesIndex.get(c.getFunction()) == variablesIndex.get(effect.getFunction())) { // COND AND EFFECT
					
					if(effect.getCondition() == DSCondition.ASSIGN || effect.getCondition() == DSCondition.EQUAL){ // conflict explicit
						if (!c.getValue().equals(effect.getValue())) {
							return true;
						}

					}
					break;
				}						
			}
		}
		return false;
	}

	@Override
	public boolean supports_regression(ArrayList<DSCondition> ps, ArrayList<DSCondition> eff,
			ArrayList<DSCondition> cond) {
		ArrayList<Integer> gs = new ArrayList<Integer>(5);
		// ps cannot be regressed through an action with no effects or with an effect contradicting
		// ps.
		if (eff == null || conflicts(ps, eff))
			return false;

		HashMap<Integer, Integer> i_var_in_ps = toIndexVarCondition(ps);

		// gs collects the ps variables the action supports: assignment or equality effects on
		// them, or other effects whose expression equals the one in ps. With none, the action is
		// irrelevant to ps.
		for (DSCondition effect : eff) {
			int index_cond = variablesIndex.get(effect.getFunction());
			if (i_var_in_ps.containsKey(index_cond)) {
				if (effect.getCondition() == DSCondition.ASSIGN || effect.getCondition() == DSCondition.EQUAL) {
					gs.add(index_cond);
				} else {
					int index_in_ps = i_var_in_ps.get(index_cond);
					if (ps.get(index_in_ps).getValueExpression().equals(effect.getValueExpression()))
						gs.add(index_cond);
				}
			}
		}

		if (gs.size() == 0)
			return false;

		
		// Sorted so binarySearch can test membership. Each at-start, over-all or untimed condition
		// on a ps variable not supported by the action must agree with ps; e.g. ps fuel(t) = f1
		// with condition fuel(t) = f2 gives false.
		Collections.sort(gs);
		for (DSCondition c : cond) {
			if (c.getTime() == DSCondition.TT_AT_START || c.getTime() == DSCondition.TT_OVER_ALL || c.getTime() == DSCondition.TT_NONE) {
				int index_cond = variablesIndex.get(c.getFunction());
				if (i_var_in_ps.containsKey(index_cond)) {
					int t_index = Collections.binarySearch(gs, index_cond);
					if (t_index < 0) {
						DSCondition l = ps.get(i_var_in_ps.get(index_cond));
						if (!l.getValue().equals(c.getValue())) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	// Returns hash where we have the condition variable and  the position where it is inside of a ArrayList<DSCondition>
	private HashMap<Integer, Integer> toIndexVarCondition(List<DSCondition> ps) {

		// Conditions must be registered, since an id of -1 cannot be read. When several conditions
		// share a variable, the first position is kept.
		HashMap<Integer, Integer> i_var_g = new HashMap<Integer, Integer>(ps.size());
		for (int i = 0; i < ps.size(); i++) {
			int index = variablesIndex.get(conditions.get(getIndexCondition(ps.get(i))).getFunction());
			if (!i_var_g.containsKey(index))
				i_var_g.put(index, i);
		}
		return i_var_g;
	}

	///////////////// State of planning problem
	@Override
	public HashMap<Integer, PS> regress_plan(PS new_state, ArrayList<DSPlanAction> plan) {
		// Builds, for each step i, the partial state that must hold before step i: step size holds
		// new_state, and each earlier step regresses the next one through its action. Steps with
		// index -1 copy the state unchanged. E.g. three actions give keys 3, 2, 1 and 0. Elapsed
		// milliseconds are printed.
		int size = plan.size();
		HashMap<Integer, PS> goal_state = new HashMap<Integer, PS>(plan != null ? size + 1 : 0); 

		long startTime = System.currentTimeMillis();

		if (plan != null) {
			goal_state.put(size,
					new PSImp((ArrayList<DSCondition>) new_state.getFluents(), null, new ArrayList<DSPlanAction>(),
							size, size, false));

			for (int i = size - 1; i >= 0; i--) {
				int index = plan.get(i).getIndexGroundingAction();
				if (index != -1) {
					DSAction act = getActions().get(index);
					new_state = regress(new_state, act);

					goal_state.put(i, new PSImp((ArrayList<DSCondition>) new_state.getFluents(), null,
							new ArrayList<DSPlanAction>(), i, i, false));
				} else {
					goal_state.put(i, new PSImp((ArrayList<DSCondition>) new_state.getFluents(), null,
							new ArrayList<DSPlanAction>(), i, i, false));
				}
			}
		}
		long t_basic_trgs= System.currentTimeMillis() - startTime;

		System.out.println("time to translate to partial state: " + t_basic_trgs);
		return goal_state;

	}

	@Override
	public PS regress(PS goal_state, DSAction act) {

		if (act instanceof GAction) {

			// A grouped action is regressed through the action at its first index, then through
			// the one at its second.
			return regress_normal(regress_normal(goal_state, getActions().get(((GAction) act).getIndex()[0])),
					getActions().get(((GAction) act).getIndex()[1]));

		} else {

			return regress_normal(goal_state, act);

		}
	}

	private PS regress_normal(PS goal_state, DSAction act) {

		// Both maps go from variable index to condition id. An assignment or equality effect on a
		// variable in either map satisfies that fluent, which is dropped; the loop stops early
		// once both maps are empty.
		HashMap<Integer, Integer> i_own_var = to_hash_map(goal_state.getOwnFluents());
		HashMap<Integer, Integer> i_other_var = to_hash_map(goal_state.getOtherFluents());
		for (DSCondition c : act.getEffects()) {
			if (i_own_var.isEmpty() && i_other_var.isEmpty()) {
				break;
			}
			int index = getVariablesIndex().get(c.getFunction());
			if (i_own_var.containsKey(index)) {
				if (c.getCondition() == DSCondition.ASSIGN || c.getCondition() == DSCondition.EQUAL) {
					i_own_var.remove(index);
				}
			} else if (i_other_var.containsKey(index)) {
				if (c.getCondition() == DSCondition.ASSIGN || c.getCondition() == DSCondition.EQUAL) {
					i_other_var.remove(index);
				}
			}
		}

		// Preconditions timed at start, over all or untimed are then added unless either map
		// already holds the same expression for that variable; a different value already held in
		// the target map is replaced. Fictitious actions add to the other fluents, other actions
		// to their own.
		for (DSCondition c : act.getConditions()) {
			if (c.getTime() == DSCondition.TT_AT_START || c.getTime() == DSCondition.TT_OVER_ALL || c.getTime() == DSCondition.TT_NONE) {
				boolean add = true;
				int index = getVariablesIndex().get(c.getFunction());
				if (act instanceof FAction) {
					if (i_other_var.containsKey(index)
							&& conditions.get(i_other_var.get(index)).getValueExpression().equals(c.getValueExpression())) {
						add = false;
					} else if (i_own_var.containsKey(index)
							&& conditions.get(i_own_var.get(index)).getValueExpression().equals(c.getValueExpression())) {
						add = false;
					}
					if (add) {
						i_other_var.put(index, getIndexEffects(c));
					}
				} else {
					if (i_own_var.containsKey(index)
							&& conditions.get(i_own_var.get(index)).getValueExpression().equals(c.getValueExpression())) {
						add = false;
					} else if (i_other_var.containsKey(index)
							&& conditions.get(i_other_var.get(index)).getValueExpression().equals(c.getValueExpression())) {
						add = false;
					}
					if (add) {
						i_own_var.put(index, getIndexEffects(c));
					}
				}
			}
		}

		ArrayList<DSCondition> n_own_var = new ArrayList<DSCondition>(i_own_var.size());
		for (Integer i : i_own_var.values())
			n_own_var.add(getConditions().get(i));

		ArrayList<DSCondition> n_other_var = new ArrayList<DSCondition>(i_other_var.size());
		// The result is marked fictitious when any of the other fluents is on a fictitious
		// variable; own fluents are not checked.
		boolean fictitious = false;
		for (Integer i : i_other_var.values()) {
			n_other_var.add(getConditions().get(i));
			if (getConditions().get(i).getFunction().isFictitious()) {
				fictitious = true;
			}
		}

		return new PSImp(n_own_var, n_other_var, goal_state.getOperator(), goal_state.getState(),
				goal_state.getTimeInstant(), fictitious);
	}

	@Override
	public PS forward(DSAction act, PS goal_state, Enums.APPROACH pos_effects) {
		// Advances a partial state: fluents on variables mentioned by at-start, over-all or
		// untimed preconditions are consumed, then each assignment or equality effect sets the
		// fluent of its variable. With APP_POS_EFFECTS, effects whose value is false or not are
		// left out. E.g. state {at(t) = a}, precondition at(t) = a and effect at(t) = b give
		// {at(t) = b}.
		HashMap<Integer, Integer> i_fluent = to_hash_map(goal_state.getFluents());
		for (DSCondition cond : act.getConditions()) {
			if (i_fluent.isEmpty()) {
				break;
			}
			int index = getVariablesIndex().get(cond.getFunction());
			if (i_fluent.containsKey(index)) {
				if (cond.getTime() == DSCondition.TT_AT_START || cond.getTime() == DSCondition.TT_OVER_ALL || cond.getTime() == DSCondition.TT_NONE)
					i_fluent.remove(index);
			}
		}
		for (DSCondition cond : act.getEffects()) {
			if (cond.getCondition() == DSCondition.ASSIGN || cond.getCondition() == DSCondition.EQUAL) {
				if (pos_effects == Enums.APPROACH.APP_POS_EFFECTS) {
					if ("false".equals(cond.getValueExpression().toString().toLowerCase())
							|| "not".equals(cond.getValueExpression().toString().toLowerCase()))
						continue;
					i_fluent.put(getVariablesIndex().get(cond.getFunction()), getIndexEffects(cond));
				} else {
					i_fluent.put(getVariablesIndex().get(cond.getFunction()), getIndexEffects(cond));
				}
			}
		}

		ArrayList<DSCondition> n_gs = new ArrayList<DSCondition>(i_fluent.size());
		boolean fictitious = false;
		for (Integer i : i_fluent.values()) {

			n_gs.add(getConditions().get(i));
			if (getConditions().get(i).getFunction().isFictitious()) {
				fictitious = true;
			}
		}
		return new PSImp(n_gs, null, goal_state.getOperator(), goal_state.getState(), goal_state.getTimeInstant(),
				fictitious);
	}

	private HashMap<Integer, Integer> to_hash_map(List<DSCondition> t_own) {

		// Maps variable index to condition id; a later fluent on the same variable replaces an
		// earlier one, and unknown fluents are reported and skipped.
		if (t_own == null) {
			return new HashMap<Integer, Integer>(0);
		}
		HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>(t_own.size());
		for (DSCondition c : t_own) {
			int index = getIndexEffects(c);
			if (index != -1) {
				temp.put(getVariablesIndex().get(getConditions().get(index).getFunction()), index);
			} else {
				System.out.println("[ERROR - PlanningProblem] fluent is not in the planning_problem.");
			}
		}
		return temp;
	}

	@Override
	public ArrayList<DSPlan> creating_plan(ArrayList<Integer> plan, int start, int index, int current_ex) {
		// Turns a list of action indices into one plan: each action starts when the previous one
		// ends, and -1 becomes a dummy step of length 1. E.g. start 0 and [4, -1, 7] with
		// durations 2 and 3 give starts 0, 2 and 3 and a final time of 6. index numbers the steps
		// from its given value.
		ArrayList<DSPlan> l_plan = new ArrayList<DSPlan>(1);
		ArrayList<DSPlanAction> plan_act = new ArrayList<DSPlanAction>(plan.size());
		double time = start;

		for (Integer a : plan) {
			DSPlanAction p;
			double dur;

			if (a != -1) {
				DSAction n = getActions().get(a);
				// The duration text must parse as a number.
				dur = Double.parseDouble(n.getDuration().getValueExpression().toString());
				p = new NPlanAction(n.toString(), time, dur, index,
						getActionsIndex().get(n.toString()), current_ex, DSPlanAction.CURRENT_ONGOING);
			} else {
				dur = 1;
				p = new DPlanAction(time);
			}
			plan_act.add(p);
			time += dur;
			index++;
		}

		DSPlan plan_g = new NPlan(getDomainName(), getProblemName().toLowerCase(), time, current_ex, plan_act,
				-1.0,plan.size());
		l_plan.add(plan_g);
		return l_plan;
	}

	@Override
	public void preprocess_plan(ArrayList<DSPlan> plan) {
		// Rebuilds each plan action with its trimmed name, its grounding index looked up by that
		// name in actionsIndex, and start times recomputed from 0; e.g. durations 1, 2 and 1 give
		// starts 0, 1 and 3. The plans are then stored through setPlan, which resets the best-plan
		// cache.
		double startTime = 0;
		for (DSPlan plan_g : plan) {
			startTime = 0;
			for (int i = 0; i < plan_g.getActionPlan().size(); i++) {
				DSPlanAction a = plan_g.getActionPlan().get(i);
				DSPlanAction p = new NPlanAction(a.getName().trim(), startTime, a.getDuration(), (int) a.getIndex(),
						getActionsIndex().get(a.getName().trim()), -1, a.getTypeOngoing());
				plan_g.getActionPlan().set(i, p);
				startTime += a.getDuration();
			}
		}
		setPlan(plan);
	}

	/**
	 * Duration of an action: a condition on a duration variable whose value is the length. Its
	 * text is built once in the constructor and cached; equality holds against any DSDuration with
	 * the same text, and the hash is derived from that text. E.g. ?duration with no parameters,
	 * code 0 and value 2 gives "?duration() = 2".
	 */
	public class NDuration implements DSDuration {
		static final int NONE = -1;
		static final int EQUAL = 0;
		private DSVariables function;
		private DSValueExpression value;
		private int condition;
		private int producers;
		private int time;
		protected String string = null;
		protected int hashCode = 0;

		public NDuration(DSVariables var, DSValueExpression val, int co, int prod, int time) {
			condition = co;
			function = var;
			value = val;
			this.time = time;
			producers = prod;
			string = toString();
		}

		public void setProducers(int producers) {
			this.producers = producers;
		}

		public void setFunction(DSVariables v) {
			function = v;
		}

		@Override
		public DSValueExpression getValueExpression() {
			return value;
		}

		@Override
		public String toPddlValueExpression() {
			return value.toPddl();
		}

		@Override
		public DSVariables getFunction() {
			return function;
		}

		public int getType() {
			return condition;
		}

		@Override
		public int getCondition() {
			return condition;
		}

		@Override
		public int getTime() {
			return time;
		}

		@Override
		public int getProducers() {
			return producers;
		}

		@Override
		public String toString() {
			if (string != null)
				return string;
			string = "";
			int n = 0;
			string += getFunction().getName() + "(";
			for (String s : getFunction().getParams()) {
				if (n == 0)
					n++;
				else
					string += ", ";
				string += s;
			}
			if (getCondition() == EQUAL)
				string += ") = ";
			string += getValueExpression();
			return string;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof DSDuration && obj.toString().equals(toString()))
				return true;
			return false;
		}

		@Override
		public int hashCode() {
			// A computed hash of 0 is recomputed on every call, with the same result.
			if (hashCode == 0)
				hashCode = genericHash(toString().hashCode());
			return hashCode;
		}

		@Override
		public double toDouble() {
			// Parses the value text, so a non-numeric value throws NumberFormatException.
			return Double.valueOf(getValueExpression().toString());
		}

		// combines the given hashes
		private int genericHash(int... fieldHashes) {
			// With one hash h the result is 37 + h, e.g. 47 for h = 10.
			int result = 1;
			for (int hash : fieldHashes)
				result = 37 * result + hash;
			return result;
		}
	}

	/**
	 * Fact or comparison on a variable. Its text, built by update_string, drives toString, equals
	 * and hashCode, so a change of value goes through setValueExpression to keep them in step. The
	 * four-argument constructor leaves producers at 0.
	 */
	public class NFactCondition implements DSCondition {
		private DSVariables variable;
		private DSValueExpression value;
		private int condition;
		private int time;
		private int total_producers;
		protected String string = null;
		protected int hashCode = 0;

		public NFactCondition(DSVariables var, DSValueExpression val, int co, int prod, int time) {
			condition = co;
			variable = var;
			value = val;
			this.time = time;
			total_producers = prod;
			// The value text is taken from the expression now, which for arithmetic values may
			// append a new number object.
			update_string();
		}

		public NFactCondition(DSVariables var, DSValueExpression val, int co, int time) {
			condition = co;
			variable = var;
			value = val;
			this.time = time;
			update_string();
		}

		@Override
		public void setProducers(int producers) {
			total_producers = producers;
		}

		public void setFunction(DSVariables v) {
			variable = v;
		}

		@Override
		public DSValueExpression getValueExpression() {
			return value;
		}

		@Override
		public void setValueExpression(DSValueExpression v) {
			value = v;
			update_string();
		}

		@Override
		public String toPddlValueExpression() {
			return value.toPddl();
		}

		@Override
		public String getValue() {
			return value.toString();
		}

		@Override
		public DSVariables getFunction() {
			return variable;
		}

		@Override
		public int getCondition() {
			return condition;
		}

		@Override
		public int getTime() {
			return time;
		}

		@Override
		public int getProducers() {
			return total_producers;
		}

		@Override
		public String toString() {
			return "<" + string + ">";
		}

		// rebuilds the cached text of the condition and resets the cached hash
		private void update_string() {
			// Text format: name and parameters joined by hyphens, then a separator for the code,
			// then the value. E.g. at with parameter t1 and value l1 gives "at-t1,l1" for EQUAL
			// and "at-t1)<>l1" for DISTINCT; a variable with no parameters gives just its name
			// before the separator.
			string = "";
			int n = 0;
			if (getFunction().getParams().size() > 0) {
				string += getFunction().getName() + "-";
				for (String s : getFunction().getParams()) {
					if (n == 0)
						n++;
					else
						string += "-";
					string += s;
				}
			} else {
				string += getFunction().getName();
			}
			if (getCondition() == EQUAL)
				string += ",";
			else if (getCondition() == DISTINCT)
				string += ")<>";
			else if (getCondition() == ASSIGN)
				string += ",";
			else if (getCondition() == INCREASE)
				string += ")increase ";
			else if (getCondition() == DECREASE)
				string += ")decrease ";
			else if (getCondition() == MORE_EQUAL)
				string += ")>=";
			else if (getCondition() == LESS_EQUAL)
				string += ")<=";
			else if (getCondition() == MORE)
				string += ")>";
			else if (getCondition() == LESS)
				string += ")<";
			else if (getCondition() == NOT_MORE_EQUAL)
				string += ") not >= ";
			else if (getCondition() == NOT_LESS_EQUAL)
				string += ") not <= ";
			else if (getCondition() == NOT_MORE)
				string += ") not > ";
			else if (getCondition() == NOT_LESS)
				string += ") not < ";
			string += value;
			// The hash is reset so the next hashCode call uses the new text.
			hashCode = 0;
		}

		@Override
		public String toPddl21() {
			// Renders a PDDL literal: EQUAL with value false gives "", any code other than EQUAL
			// or ASSIGN and the value true give "(name params)", and other values are appended,
			// e.g. at(t1) = l1 gives "(at t1 l1)". The local string shadows the cached text field.
			String string = "";
			int n = 0;
			if (getCondition() == EQUAL && getValue().equals("false"))
				return "";
			string += "(" + getFunction().getName() + " ";
			for (String s : getFunction().getParams()) {
				if (n == 0)
					n++;
				else
					string += " ";
				string += s;
			}
			String tmp = getValue();
			if (getCondition() != EQUAL && getCondition() != ASSIGN)
				string += ")";
			else if (tmp.equals("true"))
				string += ")";
			else
				string += " " + tmp + ")";
			return string;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality is by the cached text. That text holds the variable name, its
			// parameters, the separator for the code and the evaluated value, but not the time or
			// the producers. An at-start and an at-end condition on the same fact are therefore
			// one key in conditionsIndex, and codes 0 and 4 are interchangeable.
			if (obj instanceof DSCondition && obj.toString().equals(toString()))
				return true;
			return false;
		}

		@Override
		public int hashCode() {
			if (hashCode == 0)
				hashCode = genericHash(toString().hashCode());
			return hashCode;
		}

		// combines the given hashes
		private int genericHash(int... fieldHashes) {
			int result = 1;
			for (int hash : fieldHashes)
				result = 37 * result + hash;
			return result;
		}
	}

	/**
	 * Optimisation metric: its text is "minimize " or "maximize " followed by the value, cached on
	 * first use; equality holds only against another NMetric with the same text.
	 */
	public class NMetric implements DSMetric {
		private int condition;
		private DSValueExpression value;
		protected String string = null;
		protected int hashCode = 0;

		public NMetric(int condition, DSValueExpression val) {
			this.condition = condition;
			value = val;
		}

		@Override
		public DSValueExpression getValueExpression() {
			return value;
		}

		@Override
		public int getCondition() {
			return condition;
		}

		@Override
		public String toString() {
			if (string != null)
				return string;
			string = "";
			if (getCondition() == MINIMIZE)
				string += "minimize ";
			else if (getCondition() == MAXIMIZE)
				string += "maximize ";
			string += getValue();
			return string;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof NMetric && obj.toString().equals(toString()))
				return true;
			return false;
		}

		@Override
		public int hashCode() {
			if (hashCode == 0)
				hashCode = genericHash(toString().hashCode());
			return hashCode;
		}

		@Override
		public String getValue() {
			return value.toString();
		}

		// combines the given hashes
		private int genericHash(int... fieldHashes) {
			int result = 1;
			for (int hash : fieldHashes)
				result = 37 * result + hash;
			return result;
		}
	}

	/**
	 * Expression tree over object indices. Constant, number, variable and instantiated nodes hold
	 * an object index, arithmetic nodes hold two operands, and variable or function nodes also
	 * hold their variable. The text is the name of the object the expression evaluates to,
	 * computed once and cached, and equals and hashCode compare that text.
	 */
	public class NValueExpression implements DSValueExpression {
		DSValueExpression leftExpression;
		DSValueExpression rightExpression;
		DSVariables variable;
		int numValueOrIndex;
		int type;
		protected int hashCode = 0;
		protected String string = null;
		protected String pddl = null;
		protected String grounding_pddl = null;

		/**
		 * Single-index form for a constant object; a null argument cannot be unboxed.
		 */
		public NValueExpression(Integer integer) {
			type = CONSTANT_OBJECT;
			numValueOrIndex = integer;
		}

		public NValueExpression(int numValueOrIndex, DSVariables variable, DSValueExpression leftExpression,
				DSValueExpression rightExpression, int type) {
			this.numValueOrIndex = numValueOrIndex;
			this.variable = variable;
			this.leftExpression = leftExpression;
			this.rightExpression = rightExpression;
			this.type = type;
		}

		// Evaluates the expression and returns the index of its value in the objects list;
		// computed numbers not yet known are added as new objects of type number
		private int evaluateExpression(DSValueExpression value) {
			int valor = -1;
			// Types 0 to 2 and 4 already store an object index.
			switch (value.getType()) {
			case CONSTANT_OBJECT:
			case NUMBER:
			case VARIABLE:
			case INSTANTIATE:
				return value.getValue();
			case FUNCTION: {
				System.out.println("Error function...");
				String t = Integer.toString(valor);
				return objectsIndex.get(t);
			}
			// MULT and DIV give 0 when either operand is 0, which also keeps a division by zero
			// from running; e.g. 6 / 0 gives 0 and 7 / 2 gives 3 by integer division. Operands are
			// parsed with Integer.parseInt, so texts such as 0.001 throw NumberFormatException.
			case MULT:
				if (Integer.parseInt(objects.get(evaluateExpression(value.getLeftExpression()))) != 0
						&& Integer.parseInt(objects.get(evaluateExpression(value.getRightExpression()))) != 0) {
					valor = Integer.parseInt(objects.get(evaluateExpression(value.getLeftExpression())))
							* Integer.parseInt(objects.get(evaluateExpression(value.getRightExpression())));
				} else {
					valor = 0;
				}
				break;
			case DIV:
				if (Integer.parseInt(objects.get(evaluateExpression(value.getLeftExpression()))) != 0
						&& Integer.parseInt(objects.get(evaluateExpression(value.getRightExpression()))) != 0) {
					valor = Integer.parseInt(objects.get(evaluateExpression(value.getLeftExpression())))
							/ Integer.parseInt(objects.get(evaluateExpression(value.getRightExpression())));
				} else {
					valor = 0;
				}
				break;
			// PLUS and MIN take the sum and difference of the operand values, e.g. 5 - 8 gives -3,
			// later mapped to the object "-3".
			case PLUS:
				valor = Integer.parseInt(objects.get(evaluateExpression(value.getLeftExpression())))
						+ Integer.parseInt(objects.get(evaluateExpression(value.getRightExpression())));
				break;
			case MIN:
				valor = Integer.parseInt(objects.get(evaluateExpression(value.getLeftExpression())))
						- Integer.parseInt(objects.get(evaluateExpression(value.getRightExpression())));
				break;
			default:
				break;
			}
			// Types 5 to 8 compute a number, which is mapped to its object index, and a number
			// object is created the first time: 2 + 3 gives "5", appended if absent.
			if (value.getType() >= MULT && value.getType() <= MIN) {
				String t = Integer.toString(valor);
				Integer v = objectsIndex.get(t);
				if (v == null) {
					String[] valueType = new String[1];
					valueType[0] = "number";
					valor = createNewObject(t, valueType);
				} else {
					valor = v;
				}
			}
			return valor;
		}

		@Override
		public String toString() {
			if (string != null)
				return string;
			int valor = evaluateExpression(this);
			// Evaluation may append objects, so the first toString call on an arithmetic
			// expression can grow objects.
			string = objects.get(valor);
			return string;
		}

		@Override
		public String toPddl() {
			if (pddl != null)
				return pddl;
			pddl = toPddl(this, false);
			return pddl;
		}

		public String toGroundingPddl() {
			if (grounding_pddl != null)
				return grounding_pddl;
			grounding_pddl = toPddl(this, true);
			return grounding_pddl;
		}

		// g: write the grounded value instead of the variable
		private String toPddl(DSValueExpression value, boolean g) {
			// Constants, numbers and instantiated values print their object name; variables and
			// functions print the variable's text, or with g set the object name at their stored
			// index; operands of the arithmetic types are joined by the operator with spaces, e.g.
			// "2 + 3".
			String t = "";
			switch (value.getType()) {
			case CONSTANT_OBJECT:
			case NUMBER:
			case INSTANTIATE:
				t = objects.get(value.getValue());
				break;
			case VARIABLE:
			case FUNCTION:
				if (g) {
					t = objects.get(value.getValue());
					break;
				}
				t = variables.get(variablesIndex.get(value.getVar())).toString();
				break;
			case MULT:
				t = toPddl(value.getLeftExpression(), g) + " * " + toPddl(value.getRightExpression(), g);
				break;
			case DIV:
				t = toPddl(value.getLeftExpression(), g) + " / " + toPddl(value.getRightExpression(), g);
				break;
			case PLUS:
				t = toPddl(value.getLeftExpression(), g) + " + " + toPddl(value.getRightExpression(), g);
				break;
			case MIN:
				t = toPddl(value.getLeftExpression(), g) + " - " + toPddl(value.getRightExpression(), g);
				break;
			// Other types print as an empty string.
			default:
				break;
			}
			return t;
		}

		@Override
		public boolean equals(Object obj) {
			// Equality is by evaluated text, so the constant 5 and the expression 2 + 3 are equal.
			if (obj instanceof DSValueExpression && obj.toString().equals(toString()))
				return true;
			return false;
		}

		@Override
		public int hashCode() {
			if (hashCode == 0)
				hashCode = genericHash(toString().hashCode());
			return hashCode;
		}

		// combines the given hashes
		private int genericHash(int... fieldHashes) {
			int result = 1;
			for (int hash : fieldHashes)
				result = 37 * result + hash;
			return result;
		}

		@Override
		public DSVariables getVar() {
			return variable;
		}

		@Override
		public int getType() {
			return type;
		}

		@Override
		public DSValueExpression getLeftExpression() {
			return leftExpression;
		}

		@Override
		public DSValueExpression getRightExpression() {
			return rightExpression;
		}

		@Override
		public int getValue() {
			// Returns the stored index, not the evaluated one; for arithmetic nodes built by
			// createValueExpression it is -1.
			return numValueOrIndex;
		}
	}

}
