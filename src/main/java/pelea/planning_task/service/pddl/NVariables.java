package pelea.planning_task.service.pddl;

import java.util.ArrayList;

import org.agreement_technologies.common.map_grounding.GroundedVar;

import pelea.planning_task.common.pddl.DSVariables;

/** 
 * This class refers to a variable from the problem specifications, both partial grounded and parameterized variables. 
 * For example, position = true where position is the variable and true its value. 
 * 
 */
public class NVariables implements DSVariables	{
	private GroundedVar var;
	private String name;
	private ArrayList<String> params;
	private ArrayList<String> valueTypes;
	private ArrayList<String> reachableValues;
	private ArrayList<String> initialFalseValues;
	private String initialTrueValue;
	private int producers; // number of actions that give this variable
	protected String string = null;
	protected int hashCode = 0;
	private boolean fictitious = false;
	
	/**
	 * Constructor of the class NVariables.java.
	 * @param variable: grounded variable of this object.
	 */
	public NVariables(GroundedVar variable)	{
		this.var = variable;
		this.name = variable.getFuctionName();
		this.initialTrueValue = variable.initialTrueValue();
		// Each array from the GroundedVar is copied into a fresh list.
		this.params = new ArrayList<String>(variable.getParams().length);
		for(int i=0; i<variable.getParams().length; i++)
			this.params.add(variable.getParams()[i]);
		this.valueTypes = new ArrayList<String>(variable.getDomainTypes().length);
		for(int i=0; i<variable.getDomainTypes().length; i++)
			this.valueTypes.add(variable.getDomainTypes()[i]);
		this.initialFalseValues = new ArrayList<String>(variable.initialFalseValues().length);
		for(int i=0; i<variable.initialFalseValues().length; i++)
			this.initialFalseValues.add(variable.initialFalseValues()[i]);
		this.reachableValues = new ArrayList<String>(variable.getReachableValues().length);
		for(int i=0; i<variable.getReachableValues().length; i++)
			this.reachableValues.add(variable.getReachableValues()[i]);
		// Must run after name and params are set: the text is cached and also drives hashCode and
		// equals.
		this.string = toString();
		this.fictitious = false;
	}
	/**
	 * Constructor of the class NVariables.java.
	 * @param name: name of this variable.
	 */
	public NVariables(String name) {
		// Boolean variable: initial true value "true", the only reachable value, type "boolean",
		// no parameters.
		this.initial(name, "true", "boolean");
	}
	/**
	 * Constructor of the class NVariables.java.
	 * @param name: name of this variable.
	 * @param value: value of this variable.
	 */
	public NVariables(String name, String value) {
		// Single-valued variable of type "object" whose only reachable value is the given one.
		this.initial(name, value, "object");
	}
	/**
	 * Constructor of the class NVariables.java.
	 * @param name: name of this variable.
	 * @param params: parameterized value of this variable.
	 */
	public NVariables(String name, String[] params) {
		ArrayList<String> param = new ArrayList<String>(params.length);
		for(int i=0; i<params.length; i++)
			param.add(params[i]);
		this.initial(name, param);
	}
	/**
	 * Constructor of the class NVariables.java.
	 * @param name: name of this variable.
	 * @param params: parameterized value of this variable.
	 */
	public NVariables(String name, ArrayList<String> params)	{
		// The list is stored as given, not copied. Later edits by the caller change getParams but
		// not the cached text or hash.
		this.initial(name, params);
	}
	/**
	 * Constructor for a fictitious NVariable of the class NVariables.java
	 * @param name: name of this variable.
	 * @param value: value of this variable.
	 * @param isFictitious: ipdicates wheather this variable is fictitious or not.
	 */
	public NVariables(String name, String value, boolean isFictitious) {
		// The "var-unknown" prefix keeps the text and hash apart from a real variable of the same
		// name. For example, "x" becomes "var-unknownx".
		if(isFictitious)
			name = "var-unknown" + name;
		this.initial(name, value, "object");
		// Must come after initial, which resets fictitious to false.
		this.fictitious = isFictitious;
	}
	
	/**
	 * It initializes the attributes of the object.
	 * @param name: name of this variable.
	 * @param value: value of this variable.
	 * @param valueType
	 */
	private void initial(String name, String value, String valueType) {
		// No GroundedVar backs this variable, so getVariable returns null and producers stays 0
		// unless set.
		this.var = null;
		this.name = name;
		this.initialTrueValue = value;
		this.params = new ArrayList<String>(0);
		
		this.valueTypes = new ArrayList<String>(1);
		this.valueTypes.add(valueType);
		this.initialFalseValues = new ArrayList<String>(0);
		
		this.reachableValues = new ArrayList<String>(1);
		this.reachableValues.add(value);
		this.string = toString();
		this.fictitious = false;
	}
	/**
	 * It initializes the attributes of the object.
	 * @param name: name of this variable.
	 * @param param: parameterized value of this variable.
	 */
	private void initial(String name, ArrayList<String> param) {
		this.var = null;
		this.name = name;
		this.params = param;
		
		// valueTypes and reachableValues stay empty and initialTrueValue stays null for this form.
		this.valueTypes = new ArrayList<String>(1);
		this.initialFalseValues = new ArrayList<String>(0);
		
		this.reachableValues = new ArrayList<String>(1);
		this.string = toString();
		this.fictitious = false;
	}
	public void setProducers(int producers)	{		
		this.producers = producers;		
	}
	
	public String getName()	{	
		return this.name;	
	}
	public ArrayList<String> getParams() {	
		return this.params;	
	}
	public ArrayList<String> getValueTypes() {	
		return this.valueTypes;	
	}
	public String getInitialTrueValue()	{	
		return this.initialTrueValue;
	}
	public ArrayList<String> getInitialFalseValues() {
		return this.initialFalseValues;	
	}		
	public ArrayList<String> getReachableValues() {	
		return this.reachableValues;	
	}
	public GroundedVar getVariable() {	
		return this.var;
	}
	public boolean isFictitious() {		
		return this.fictitious;		
	}
	public int getProducers() {	
		return this.producers;
	}
	
	@Override
	public String toString() {
		
		// Cached on first build. Edits made later through the returned lists do not change it or
		// the hash.
		if(this.string != null)
			return this.string;
		
		this.string = "";
		int n = 0;
		// For example, name "at" with parameters "auto1", "A" gives "at-auto1-A". With no
		// parameters it is just "at".
		if(this.getParams().size() > 0) {
			this.string += this.getName()+"-";
			for(String s : this.getParams()) {
				// n only suppresses the dash before the first parameter.
				if(n == 0) 
					n++;
				else
					this.string += "-";
				
				this.string += s;
			}
		}else {
			this.string += this.getName();
		}	
		return this.string;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality is decided by the cached text, as the hash is.
		if(obj instanceof DSVariables && obj.toString().equals(this.toString()))
			return true;
		return false;
	}
	
	@Override
	public int hashCode() {
		// 0 marks "not yet computed", as in NAction.
		if(this.hashCode == 0) 
			this.hashCode = genericHash(this.toString().hashCode());
		return this.hashCode;
	}
	
	private int genericHash(final int... fieldHashes) {
		int result = 1;
		for (int hash : fieldHashes) {
			result = ((37 * result) + hash);
		}
		return result;
	}

}
