/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.LookupTableJAI): written from this
 * project's callers. A single-band int table indexed from 0.
 */
package javax.media.jai;

public class LookupTableJAI {

	final int[] data;

	public LookupTableJAI(int[] data) {
		this.data = data;
	}
}
