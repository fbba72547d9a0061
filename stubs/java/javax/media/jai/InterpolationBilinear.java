/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.InterpolationBilinear): written from
 * this project's callers. Bilinear resampling.
 */
package javax.media.jai;

public class InterpolationBilinear extends Interpolation {
}
