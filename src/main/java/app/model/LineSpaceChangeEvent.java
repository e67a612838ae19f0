/*
 * Has no fields or methods, so an instance carries nothing but its type.
 */
package app.model;

public class LineSpaceChangeEvent {
}
