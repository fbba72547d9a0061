/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.DeferredData): written from this
 * project's callers. A parameter value computed when first needed; setData(null) marks it
 * stale so that the operations using it compute again.
 */
package javax.media.jai;

public abstract class DeferredData {

	protected Class dataClass;
	protected Object data;

	protected DeferredData(Class dataClass) {
		this.dataClass = dataClass;
	}

	public Class getDataClass() {
		return dataClass;
	}

	public boolean isValid() {
		return data != null;
	}

	protected abstract Object computeData();

	public final synchronized Object getData() {
		if (!isValid())
			data = computeData();
		return data;
	}

	protected void setData(Object data) {
		this.data = data;
	}
}
