/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.Interpolation): written from this
 * project's callers. Marks the resampling used by the geometric operations.
 */
package javax.media.jai;

public abstract class Interpolation {
}
