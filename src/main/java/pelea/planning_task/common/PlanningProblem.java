package pelea.planning_task.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.agreement_technologies.ground.ParserPddl;

import pelea.atpa.common.enums.Enums;
import pelea.planning_task.common.pddl.DSAction;
import pelea.planning_task.common.pddl.DSCondition;
import pelea.planning_task.common.pddl.DSMetric;
import pelea.planning_task.common.pddl.DSValueExpression;
import pelea.planning_task.common.pddl.DSVariables;
import pelea.planning_task.common.pddl.partial_state.PS;
import pelea.planning_task.common.plan.DSPlan;
import pelea.planning_task.common.plan.DSPlanAction;

/**
 * PlanningProblem: Interfaz con los métodos encargados de obtener,modificar e interactuar con los datos del parser.
 */

public interface PlanningProblem {
	/**
	 * Obtiene el nombre del dominio.
	 * 
	 * @return nombre del dominio.
	 */
	public String getDomainName();
	/**
	 * Obtiene el nombre del problema.
	 * 
	 * @return nombre del problema.
	 */
	public String getProblemName();
	/**
	 * Obtiene el nombre del agente que resuelve el problema.
	 * 
	 * @return nombre del agente.
	 */
	public String getAgentName();
	/**
	 * Modifica el nombre del agente.
	 * 
	 * @param agent_name nombre del agente.
	 */
	public void setAgentName(String agent_name);
	/**
	 * Obtiene los agentes.
	 * 
	 * @return agentes
	 */
	public String[] getAgentNames();
	/**
	 * Obtiene los requisitos del dominio.
	 * 	@return requisitos del dominio.
	 */
	public String[] getRequirements();
	
	/**
	 * Obtiene los tipos del dominio.
	 * 	@return tipos del dominio.
	 */
	public String[] getTypes();
	
	/**
	 * Obtiene la lista de objetos del problema.
	 * 
	 * @return el listado de objetos.
	 */
	public ArrayList<String> getObjects();
	
	/**
	 * Obtiene el tipo de objeto al que hace referencia el parametro 'objName'.
	 * 
	 * @param objName objeto a buscar.
	 * @return el tipo al que hace referencia el parametro, en caso contrario vacio.
	 */
	
	public String[] getObjectTypes(String objName);

	/**
	 * Obtiene los tipos relacionado con el 'type'.
	 * 
	 * @param type el que se quiere ver que lo referencia.
	 * @return lista de tipos que referencia al parametro recibido.
	 */
	
	public String[] getParentTypes(String type);

	/**
	 * Obtiene los estados iniciales del problema.
	 * 
	 * @return el listado de estados iniciales.
	 */
	
	public ArrayList<DSCondition> getInitialState();

	/**
	 * Obtiene los estados objetivos del problema.
	 * 
	 * @return el listado de estados objetivos.
	 */
	
	public ArrayList<DSCondition> getGlobalGoalState();
	/**
	 * Returned separately from getGlobalGoalState(). Both are DSCondition lists, so either can be
	 * checked against the other with conflicts(c1, c2), which also reports true when the two are
	 * equal.
	 */
	public ArrayList<DSCondition> getPrivateGoals();

	
	/**
	 * Obtiene la lista de métricas.
	 * 
	 * @return El listado de métricas.
	 */
	
	public ArrayList<DSMetric> getGlobalMetrics();

	/**
	 * Obtiene el listado de acciones.
	 * 
	 * @return el listado de acciones.
	 */
	
	public ArrayList<DSAction> getActions();

	/**
	 * Obtiene el indice de cada action
	 * 
	 * @return el listado de indices.
	 */
	
	public Hashtable<String,Integer> getActionsIndex();
	
	/**
	 * Obtiene el listado de condiciones-hechos.
	 * 
	 * @return el listado de condiciones.
	 */
	
	public ArrayList<DSCondition> getConditions();
	
	/**
	 * Obtiene el listado de efectos.
	 * 
	 * @return el listado de efectos.
	 */
	public HashMap<DSCondition,Integer> getEffects();
	
	/**
	 * Procesa el plan recibido para su analisis.
	 * 
	 * @param plan el plan analizado.
	 */
	public void preprocess_plan(ArrayList<DSPlan> plan);

	/**
	 * Asigna el plan recibido al problema.
	 * 
	 * @param dsplan plan a asignar.
	 */
	public void setPlan(ArrayList<DSPlan> dsplan);

	/**
	 * Retorna el plan asignado.
	 * 
	 * @return el plan asociado al fichero problema.
	 */
	public ArrayList<DSPlan> getPlan();

	/**
	 * Retorna el mejor plan asignado.
	 * 
	 * @return el mejor plan asociado al fichero problema.
	 */
	
	
	public DSPlan getBestPlan();
	
	/**
	 * Asigna el plan inicial del problema de ejecución.
	 * 
	 * @param dsplan plan a asignar.
	 */
	public void setPlanHead(DSPlan dsplan);

	/**
	 * Retorna el plan inicial asignado.
	 * 	
	 * @return el plan asociado al fichero problema.
	 */
	
	public DSPlan getPlanHead();

	/**
	 * Obtiene el listado de variables.
	 * 
	 * @return el listado de variables.
	 */
	
	public ArrayList<DSVariables> getVariables();
	/**
	 * Obtiene el indice de cada variables en 'variables'
	 * 
	 * @return el listado de indices.
	 */
	
	public Hashtable<DSVariables,Integer> getVariablesIndex();
	/**
	 * Integer keys map to lists of Integer indices. As a Hashtable it accepts no null key or
	 * value, and get() returns null rather than an empty list for an absent key, so callers must
	 * check before iterating.
	 */
	public Hashtable<Integer,ArrayList<Integer>> getHashProducersVar();
	

	/**
	 * Obtiene los índices de las acciones en ejecución actualmente.
	 * 
	 * @return Lista de los índices de las acciones en ejecución.
	 */
	
	public ArrayList<DSPlanAction> getCurrentOnActions();

	/**
	 * Returned as a String, not a number. It must be parsed, for example with Double.parseDouble,
	 * before any arithmetic or comparison with the double times of DSPlanAction.
	 */
	public String getEpsilon();

	/**
	 * Verifica si las condiciones 'c1' y 'c2' se contradicen.
	 * 
	 * @param c1 Condiciones a comparar.
	 * @param c2 Condiciones a comparar.
	 * @return true si son iguales o incompatibles c1 y c2, por el contrario false.
	 */
	public boolean conflicts(ArrayList<DSCondition> c1,ArrayList<DSCondition> c2);

	/**
	 * Verifica si la acción tiene efector compartidos.
	 * 
	 * @param action Acción para verificar.
	 * @param triggers Lista de indices de otras acciones.
	 * @return true en caso de tener algún efecto o precondición compartido, en caso contrario false.
	 */
	
	public boolean conflicts(List<Integer> action,List<Integer> triggers);


	/**
	 * Dado las acciones 'a1' y 'a2' verifica si son mutuamente exclusivas.
	 * 
	 * @param a1 Acción <i>Action</i>.
	 * @param a2 Acción <i>Action</i>.
	 * @return true si las acciones son mutex, por el contrario false.
	 */
	public boolean mutex(DSAction a1,DSAction a2);

	/**
	 * Comprueba si hay variables relacionadas entre 'ps0' y 'ps_r' con respecto a 'ps1'.
	 * 
	 * @param ps0 Datos del predicado 0.
	 * @param ps_r Datos del predicado r.
	 * @param ps1 Datos del predicado 1.
	 * @return true en caso de tener objetos en común, false en caso contrario.
	 */
	public boolean supports_regression(ArrayList<DSCondition> ps0,ArrayList<DSCondition> ps_r,ArrayList<DSCondition> ps1);

	/**
	 * Regresa sobre la acción obteniendo el estado intermedio.
	 * 
	 * @param ps0 Estado final.
	 * @param action Accion para regresar.
	 * @return El estado intermedio obtenido al regresar sobre la acción.
	 */
	
	public PS regress(PS ps0, DSAction action);

	/**
	 * Dado un estado intermedio regresa sobre el plan obteniendo el estado inicial.
	 * 
	 * @param ps0 Estado intermedio.
	 * @param plan Acciones relacionadas con el plan.
	 * @return El estado inicial obtenido a partir del intermedio y el plan recibido.
	 */
	public HashMap<Integer, PS> regress_plan(PS ps0, ArrayList<DSPlanAction> plan);

	/**
	 * Aplica la acción sobre el estado obteniendo el estado siguiente.
	 * 
	 * @param action Acción a aplicar sobre <i>Partial state</i>.
	 * @param ps0 El estado intermedio.
	 * @param mode Tipo de aplicación, para los efectos o las condiciones.
	 * @return El estado obtenido al aplicar la acción.
	 */
	public PS forward(DSAction action, PS ps0,Enums.APPROACH mode);

	/**
	 * Takes the plan as an ArrayList of Integer indices. DSPlan.to_list_int() yields a
	 * List<Integer>, so its result has to be copied into an ArrayList before it can be passed
	 * here.
	 */
	public ArrayList<DSPlan> creating_plan(ArrayList<Integer> plan, int start, int index, int current_ex);

	/**
	 * Construye una condicion con la funcion y sus parametros.
	 * 
	 * @param condition
	 * @param function
	 * @param valueExpression
	 */
	public DSCondition createGroundedCondition(int condition,DSVariables function, DSValueExpression valueExpression);
	/**
	 * Construye un valor con los parametros 'value' y 'type'.
	 * 
	 * @param value
	 * @param type
	 */
	public DSValueExpression createValueExpression(String value, int type);
	/**
	 * Añade la condicion a la lista de condiciones si no existe.
	 * 
	 * @param cond
	 * @return el indice asociado a la condicion.
	 */
	public Integer addCondition(DSCondition cond);
	
	/**
	 * Elimina la condicion de la lista de condiciones.
	 * 
	 * @param cond
	 * @return true en caso de borrarlo, false en caso contrario.
	 */
	public boolean removeCondition(DSCondition cond);
	
	/**
	 * Comprueba que 'cond' existe en la lista de condiciones.
	 * 
	 * @param cond
	 * @return true si está contenida, false en caso contrario.
	 */
	public boolean containCondition(DSCondition cond);

	/**
	 * Retorna el indice de la condicion.
	 * 
	 * @param cond
	 * @return el indice de la condicion. En caso de no existir devuelve -1.
	 */
	public Integer getIndexCondition(DSCondition cond);

	/**
	 * Retorna el indice del efecto 'ef'.
	 * 
	 * @param ef
	 * @return el indice del efecto.
	 */
	public int getIndexEffects(DSCondition ef);
	
	/**
	 * Añade variable a las lista de variables.
	 * 
	 * @param name
	 * @param value
	 * @param fictitious
	 */
	
	public DSVariables addVariable(String name,String value,boolean fictitious);
	
	/**
	 * Elimina la variable de la lista de variables.
	 * 
	 * @param var
	 */

	public void removeVariable(DSVariables var);

	/**
	 * Añade condiciones a un estado con su valor (true or false)
	 * 
	 * @param name_var
	 * @param value
	 * 
	 * @return el indice asociado a la condicion.
	 */
	
	public Integer addCondition(String name_var, String value,boolean fictitious);

	/**
	 * Elimina la condicion de la lista de condiciones y verifica que no esté relacionado con el plan.
	 * 
	 * @param index indice de la condicion.
	 */
	
	public void removeCondition(int index);
	
	// --------------------------------
	// ACTIONS
	/**
	 * Construye una acción.
	 * 
	 * @param name nombre de la acción.
	 * @param nparams parametros de la acción.
	 * @param conds condiciones.
	 * @param effects efectos.
	 * @param duration duración de la acción.
	 * @return una nueva acción.
	 */
	public DSAction createAction(String name, String[] nparams,ArrayList<DSCondition> conds, ArrayList<DSCondition> effects,Double duration,int actionIndex);

	/**
	 * Se crea la acción, no forma parte de las acciones de este agente por lo que los ciclos serán de un segundo.
	 * 
	 * @param name nombre de la acción.
	 * @param parameters parametros de la acción.
	 * @param prec_var_indices lista de indices de las condiciones.
	 * @param effect_var_indices lista de indices de los efectos.
	 * @return el indice de la acción. Si ya existe devolvemos el que tiene asignado.
	 */
	public Integer addRegularAction(String name, String[] parameters,ArrayList<Integer> prec_var_indices, ArrayList<Integer> effect_var_indices,String durationAction);
	/**
	 * Se crea la acción, no forma parte de las acciones de este agente por lo que los ciclos serán de un segundo.
	 * 
	 * @param name nombre de la acción.
	 * @param parameters parametros de la acción.
	 * @param conditions lista de las condiciones.
	 * @param effects lista de los efectos.
	 * @return el indice de la acción. Si ya existe devolvemos el que tiene asignado.
	 */
	public Integer addRegularAction(String name, String[] parameters,List<DSCondition> conditions, List<DSCondition> effects,String durationAction);

	/**
	 * Añade una acción ficticia a la lista de acciones.
	 * 
	 * @param name nombre de la acción.
	 * @param params lista de parametros.
	 * @param cond_var_idxs lista de indices de las condiciones.
	 * @param effect_var_idxs lista de indices de los efectos.
	 * @param componentOf_Private_Goals_init nombre del agente.
	 * @return el indice de la acción creada.
	 */
	public Integer addFictitiousAction(String name, String[] params,ArrayList<Integer> cond_var_idxs, ArrayList<Integer> effect_var_idxs,String componentOf_Private_Goals_init);

	/**
	 * Crea una acción.
	 * 
	 * @param prec_var_idxs indice de las acciones precedentes a realizar.
	 * @param action_name nombre de la acción.
	 * @param action_params lista de parametros.
	 * @param action_conds lista de las condiciones.
	 * @param action_effs lista de los efectos.
	 * @param componentOf_Private_Goals_init nombre del agente dueño de esta acción.
	 * @return el indice de la acción, en caso de que ya exista una con los parametros devuelve este.
	 */
	public Integer addGroupedAction(int[] prec_var_idxs,String action_name, String[] action_params,ArrayList<Integer> action_conds, ArrayList<Integer> action_effs,String componentOf_Private_Goals_init);
	
	
	/**
	 * Añade una accion ficticia a la lista de acciones.
	 * 
	 * @param name nombre de la acción.
	 * @param params lista de parametros.
	 * @param conds lista de las condiciones.
	 * @param effs lista de los efectos.
	 * @param componentOf_Private_Goals_init nombre del agente dueño de esta acción.
	 * @return el indice de la acción creada.
	 */
	public Integer addFictitiousAction(String name, String[] params,List<DSCondition> conds, List<DSCondition> effs,String componentOf_Private_Goals_init);


	/**
	 * Crea una acción.
	 * 
	 * @param prec_var_idxs indice de las acciones precedentes a realizar.
	 * @param action_name nombre de la acción.
	 * @param action_params lista de parametros.
	 * @param action_conds lista de las condiciones.
	 * @param action_effs lista de los efectos.
	 * @param componentOf_Private_Goals_init nombre del agente dueño de esta acción.
	 * @return el indice de la acción, en caso de que ya exista una con los parametros devuelve este.
	 */
	public Integer addGroupedAction(int[] prec_var_idxs,String action_name, String[] action_params,List<DSCondition> action_conds, List<DSCondition> action_effs,String componentOf_Private_Goals_init);

	/**
	 * Elimina la acción de la lista de acciones.
	 * 
	 * @param action_indx indice de la acción.
	 */
	
	public void removeAction(int action_indx);

	/**
	 * Simula la ejecución del dominio.
	 * 
	 */
	public void simulateExecution();

	/**
	 * Simula la ejecución de una acción del plan.
	 * @param newState lista de condiciones 
	 * @param plan acción a realizar.
	 * @return el estado intermedio de la aplicación de las condiciones con el plan.
	 */
	public ArrayList<DSCondition> simulateExecution(ArrayList<DSCondition> newState,DSPlanAction plan);
	
	/**
	 * Ejecuta la acción indicada y devuelve la nueva lista de condiciones.
	 * 
	 * @param newState el estado inicial
	 * @param Action indice de la acción.
	 * @return el estado intermedio de la aplicación de las condiciones con el plan.
	 */
	
	public ArrayList<DSCondition> simulateExecution(ArrayList<DSCondition> newState,int Action);
	
	/**
	 * ParserAbstract sets domain, problem, name and only_own_actions as static fields of
	 * ParserPddl. They are shared by every ParserPddl instance, including the one returned here,
	 * so building a later parser overwrites them.
	 */
	public ParserPddl getParserPddl();

	public void printPlan();
	public void printPlan(String t);
	public String toPddl21();


}
