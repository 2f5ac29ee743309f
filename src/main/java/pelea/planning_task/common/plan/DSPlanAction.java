package pelea.planning_task.common.plan;

public interface DSPlanAction {
	static public final int NOT = 0;
	static public final int CURRENT_ONGOING = 1;
	static public final int FUTURE_ONGOING = 2;
	static public final int ORIGINAL_PLAN = 3;
	
	/*
	 * Obtiene el nombre de la acción.
	 * @return name nombre de la acción
	 */
		
	public String getName();
	
	/*
	 *	Obtiene el instante de tiempo en el que empieza a ejecutarse la acción.
	 * @return start_time instante de tiempo en el que empieza
	 */
	
	public double getStartTime();

	public double getDuration();
	public double getEndTime();
	/**
	 * Returns a double, unlike getIndexGroundingAction(), which returns an Integer.
	 */
	public double getIndex();
	public Integer getIndexGroundingAction();
	/**
	 * Returns one of NOT, CURRENT_ONGOING, FUTURE_ONGOING or ORIGINAL_PLAN.
	 */
	public int getTypeOngoing();
	public double getRemaingDuration();
}
