/*
 * Plain title-and-text pair with public fields, both null until assigned.
 */
package app.model;

public class TitledText {
	public String title;
	public String text;
}
