package ai.rocker.vsip.xlist;

public abstract interface OnRearrangeListener {

	public abstract void onRearrange(int from, int to);
}
