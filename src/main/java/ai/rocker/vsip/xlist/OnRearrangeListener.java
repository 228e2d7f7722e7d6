/*
 * A callback that receives an item's old position and its new position after a move.
 */
package ai.rocker.vsip.xlist;

public interface OnRearrangeListener {

	public void onRearrange(int from, int to);
}
