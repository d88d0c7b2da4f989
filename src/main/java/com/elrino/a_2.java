/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package com.elrino;

public abstract class a_2 {
}
