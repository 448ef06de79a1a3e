/*
 * Three bare constants, SEVERITY, DURATION and PERMANENT, with no fields.
 */
package me.ixnodex.enums;

public enum ValueType {
	SEVERITY,
	DURATION,
	PERMANENT
}
