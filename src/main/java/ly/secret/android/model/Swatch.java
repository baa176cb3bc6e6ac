/*
 * Pairs a swatch name with its color string, held in public mutable fields.
 */
package ly.secret.android.model;

public class Swatch {
	public String name;
    public String color;

	public Swatch(String name, String color) {
		super();
		this.name = name;
		this.color = color;
	}

}
