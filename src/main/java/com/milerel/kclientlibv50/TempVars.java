package com.milerel.kclientlibv50;

/**
 * The variables an event or expression run works with: its 100 temporary variables (values and
 * "is a string" flags), the project variables of its table prefix (shared with
 * CDadosCarregados), the current record index and the error state of the run.
 */
public class TempVars
{
	ErrorState errorState;
	String subProjectPrefix = "";
	String[] variaveisProject;
	boolean[] variaveisStringProject;
	/**
	 * Fixed at 100 slots, indexes 0..99.
	 */
	String[] m_variaveis = new String[100];
	boolean[] m_variaveisString = new boolean[100];
	int currentIndex;

	public TempVars()
	{
		// Every temporary variable starts as an empty string flagged as a string.
		for (int i = 0; i < 100; i++)
		{
			m_variaveis[i] = "";
			m_variaveisString[i] = true;
		}
	}
}
