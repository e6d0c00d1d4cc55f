/*
 * Transformer stack for ExperimentGroup nodes that keeps each group unchanged, so peek gives the
 * innermost pushed group, or null outside any.
 */
package com.apptimize;

/*package*/ class ExperimentGroupStack extends StackedTransformer<ExperimentGroup, ExperimentGroup>
{
	public ExperimentGroupStack()
	{
		super(ExperimentGroup.class, null);
	}

	@Override
	protected ExperimentGroup evaluate(ExperimentGroup value)
	{
		return value;
	}
}
