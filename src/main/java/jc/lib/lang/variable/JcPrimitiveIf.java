package jc.lib.lang.variable;

/**
 * Marks a class that the persistence layer treats as a primitive value, not as a stored class.
 */
public interface JcPrimitiveIf {
	// marker only
}
