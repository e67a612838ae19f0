/*
 * An empty class with no fields or methods; only its type is carried.
 */
package app.model;

public class LocaleEvent {
}
