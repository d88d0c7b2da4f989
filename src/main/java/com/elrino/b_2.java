/*
 * Declares an abstract class with no fields, methods or constructors.
 */
package com.elrino;

public abstract class b_2 {
}
