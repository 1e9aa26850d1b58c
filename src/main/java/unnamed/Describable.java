/*
 * Declares one method that returns a text describing the implementing object.
 */
package unnamed;

public interface Describable
{
	String getDescription();
}
