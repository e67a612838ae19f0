/*
 * Has no fields or methods; an instance carries nothing but its type.
 */
package app.model;

public class SpeedChangeEvent {
}
