/*
 * Read-only data for one grid entry: the four strings that GirlListAdapter shows.
 */
package ai.rocker.vsip.ui;

public interface ListViewModel {

	public String getModelAvatar();
	public String getModelNo();
	public String getModelName();
	public String getModelStatus();
}
