/*
 * Three discriminator mode constants, in ordinal order NONE, ALL_JSON_OBJECTS, POLYMORPHIC.
 */
package serialization;

public enum DiscriminatorMode {
	NONE,
    ALL_JSON_OBJECTS,
    POLYMORPHIC
}
