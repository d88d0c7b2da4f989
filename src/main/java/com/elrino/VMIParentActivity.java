/*
 * Lets a service connection hand a bound DroidVM to its activity.
 */
package com.elrino;

public interface VMIParentActivity {
	DroidVM getvm();
	void setvm(DroidVM vm);
}
