/*
 * Stand-in for Java Advanced Imaging (javax.media.jai.InterpolationNearest): written from
 * this project's callers. Nearest-neighbour resampling.
 */
package javax.media.jai;

public class InterpolationNearest extends Interpolation {
}
